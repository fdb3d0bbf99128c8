/*
 * Holds OrderDetailSuccessFragment only to navigate from it to printerIndexFragment when OK is
 * pressed; findNavController throws if the fragment is no longer within a navigation host.
 */
package velrolia.tech.pasarind.fragment

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.DialogCustom

class PrintBillNoReceiptPrinterListener (
    private val orderFragment: OrderDetailSuccessFragment
):DialogCustom.DialogCustomListener{
    /**
     * Confirming opens the printer list screen. Cancelling does nothing here.
     */
    override fun setOnOkListener() {
        orderFragment.findNavController().navigate(
            R.id.printerIndexFragment
        )

    }

    override fun setOnCancelListener() {

    }

}
