package velrolia.tech.pasarind.fragment.dialog

/**
 * Forwards each share request from the QRIS option dialog to the fragment's shareQrDynamic,
 * passing only the QR URL.
 */
class SaveOrderQrisListener(
    private val fragment: DialogPaymentOptionsFragment
): DialogPaymentOptionQris.DialogPaymentOptionQrisListener {

    override fun onShare(qrUrl: String, orderId: Int) {

        fragment.shareQrDynamic(qrUrl)

    }

}
