/*
 * Passes the QR URL and order id from the QRIS options dialog to the confirmation fragment's share
 * routine.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.fragment.dialog.DialogPaymentOptionQris

class QrShareListener(private val fragment: OrderConfirmationFragment) : DialogPaymentOptionQris.DialogPaymentOptionQrisListener {
    override fun onShare(qrUrl: String, orderId: Int) {
        fragment.shareQrDynamic(qrUrl, orderId)
    }
}
