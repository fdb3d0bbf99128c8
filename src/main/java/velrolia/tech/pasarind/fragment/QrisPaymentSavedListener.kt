/*
 * When a QRIS payment is saved, it closes the list dialog and sends the static QRIS payment for
 * the current order.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.ui.qris.dialog.DialogListPaymentQris

class QrisPaymentSavedListener(private val newFragment: DialogListPaymentQris, private val fragment: OrderConfirmationFragment) : DialogListPaymentQris.DialogListPaymentQrisListener {
    override fun onSaved(jalinId: Long) {
        newFragment.dismiss()
        // An order without an id is sent as order 0.
        fragment.sendPaymentQrisStatic(fragment.currentOrder.id ?: 0, jalinId)
    }
}
