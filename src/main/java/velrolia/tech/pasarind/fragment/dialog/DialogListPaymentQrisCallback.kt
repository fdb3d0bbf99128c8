/*
 * When the QRIS payment list dialog reports a save, this dismisses that dialog and sends a static
 * QRIS payment for the fragment's current order.
 */
package velrolia.tech.pasarind.fragment.dialog

import velrolia.tech.pasarind.ui.qris.dialog.DialogListPaymentQris

class DialogListPaymentQrisCallback (
    private val newFragment: DialogListPaymentQris,
    private val fragment: DialogPaymentOptionsFragment
): DialogListPaymentQris.DialogListPaymentQrisListener {

    override fun onSaved(jalinId: Long) {

        newFragment.dismiss()

        // A null order id is sent as 0.
        fragment.sendPaymentQrisStatic(
            orderId = fragment.currentOrder.id ?: 0,
            jalinId = jalinId
        )
    }

}
