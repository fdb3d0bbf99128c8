/*
 * Dialog listener for the receipt-printer prompt: on OK the given TransactionHistoryTab navigates
 * to printerIndexFragment, and cancel does nothing.
 */
package velrolia.tech.pasarind.fragment

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.DialogCustom

class TransactionHistoryTabNoReceiptPrinterListener(private val tab: TransactionHistoryTab) :
    DialogCustom.DialogCustomListener {
    override fun setOnOkListener() {
        tab.findNavController().navigate(R.id.printerIndexFragment)
    }

    override fun setOnCancelListener() {

    }
}
