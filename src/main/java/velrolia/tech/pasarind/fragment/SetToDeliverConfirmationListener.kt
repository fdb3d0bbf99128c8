/*
 * Confirmation-dialog listener: OK asks the order fragment to set the given order id to deliver,
 * and cancel does nothing.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.helper.ConfirmationDialog

class SetToDeliverConfirmationListener(
    private val orderFragment: OrderDetailSuccessFragment,
    private val orderId:Int
):ConfirmationDialog.ConfirmationDialogListener {
    override fun setOnOkListener() {
        orderFragment.setToDeliver(orderId)

    }

    override fun setOnCancelListener() {

    }

}
