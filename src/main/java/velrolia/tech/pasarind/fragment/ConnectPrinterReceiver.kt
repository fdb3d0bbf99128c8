/*
 * Handles a printer-connection broadcast by closing the shared loading dialog and reading a
 * PrinterResponse from the intent's ARG_CONNECT_PRINTER extra.
 */
package velrolia.tech.pasarind.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import velrolia.tech.pasarind.api.payload.response.PrinterResponse
import velrolia.tech.pasarind.util.Utils

open class ConnectPrinterReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        // Runs first, so the loading dialog closes even when the intent carries no printer result.
        Utils.hideLoadingDialog()

        // result of the printer connection
        val printerResponse = if (intent.hasExtra("ARG_CONNECT_PRINTER"))
            intent.extras?.getParcelable<PrinterResponse>("ARG_CONNECT_PRINTER")
        else
            null

        printerResponse?.code
    }

}
