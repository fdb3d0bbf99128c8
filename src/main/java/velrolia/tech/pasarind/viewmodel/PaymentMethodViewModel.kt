/*
 * Gives payment screens direct access to payment methods through one PaymentMethodRepository: cash
 * alone, or every other method. Both return plain values that may be null, not LiveData.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.repository.PaymentMethodRepository

class PaymentMethodViewModel(application: Application) : AndroidViewModel(application) {

    private val paymentMethodRepository = PaymentMethodRepository(application)

    fun getDetailCash(): PaymentMethod? = paymentMethodRepository.getDetailCash()

    fun getPaymentMethodExceptCash(): List<PaymentMethod>? =
        paymentMethodRepository.getPaymentMethodExceptCash()
}
