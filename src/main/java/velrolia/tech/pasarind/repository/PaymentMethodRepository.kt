/*
 * Reads payment methods from the local database, with the cash entry fetched on its own and every
 * other method returned together as a list.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.PaymentMethod

class PaymentMethodRepository(application: Application) {
    private val service = DataSource.Private.getPaymentMethodOnService()
    /**
     * The !! throws NullPointerException at construction if the database instance is null.
     */
    private val paymentMethodDao = AppDatabase.getInstance(application)!!.paymentMethodDao()

    /**
     * The result is nullable, so callers must handle a missing cash entry.
     */
    fun getDetailCash(): PaymentMethod? {
        return paymentMethodDao.getDetailCash()
    }

    fun getPaymentMethodExceptCash(): List<PaymentMethod>? {
        return paymentMethodDao.getPaymentMethodExceptCash()
    }
}
