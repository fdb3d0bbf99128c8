/*
 * Callback contract for a promo and payment flow; every method has an empty default body, so
 * implementers override only the events they handle.
 */
package velrolia.tech.pasarind.api.private_interface

import java.util.ArrayList

import velrolia.tech.pasarind.database.model.Invoice

interface ApplyPromo {
    fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {}
    fun onNoPromo() {}
    fun onSuccessPayment(invoice: Invoice) {}
    fun onFailedPayment(message: String, code: String? = null) {}
    fun onCancel() {}
    fun onDirectPayment() {}
    fun onDetailOrder(orderId: Int) {}
}
