/*
 * Function with no arguments that passes its captured order id to the fragment's onDetailOrder
 * callback, if a callback is set.
 */
package velrolia.tech.pasarind.fragment.dialog

internal class CreateEasyInvoiceCallback (
    private val fragment: DialogPaymentOptionsFragment,
    private val orderId: Int
): Function0<Unit> {
    override operator fun invoke() {
        fragment.mCallBack?.onDetailOrder(this.orderId)
    }

}
