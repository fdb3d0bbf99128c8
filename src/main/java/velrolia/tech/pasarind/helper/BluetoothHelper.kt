/*
 * Keeps an in-memory list of open Bluetooth sockets, each paired with the printer it belongs to,
 * and shares it through one lazily created instance from the companion object. Callers add a
 * socket once it is connected and remove it when they are finished with it. Both getPrinterSocket
 * and printerSocket hand out that same live list rather than a copy. The class also starts the
 * printer connection work through WorkManager and tests discovered devices by their Bluetooth
 * class bits.
 */
package velrolia.tech.pasarind.helper

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.google.gson.Gson
import velrolia.tech.pasarind.api.service.ConnectPrinterService
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.database.model.PrinterSocket

class BluetoothHelper {

    private var printerSocketList: ArrayList<PrinterSocket> = arrayListOf()


    /**
     * No check is made for an existing entry, so adding the same printer twice leaves two entries
     * in the list.
     */
    fun addPrinterSocket(mbtSocket: BluetoothSocket, printer: Printer) {
        printerSocketList.add(PrinterSocket(printer, mbtSocket))
    }

    fun getPrinterSocket(): ArrayList<PrinterSocket> {
        return printerSocketList
    }

    val printerSocket: ArrayList<PrinterSocket>
        /**
         * The JVM name differs so that this getter does not clash with getPrinterSocket(), which
         * has the same JVM signature.
         */
        @JvmName("printerSocketOf") get() = printerSocketList


    /**
     * Removes only the first entry that is equal to the argument, and does nothing when no entry
     * matches.
     */
    fun removePrinterSocket(printerSocket: PrinterSocket) {
        printerSocketList.remove(printerSocket)
    }

    /**
     * The work is unique per printer address under KEEP, so a second call for a printer whose work
     * is still pending or running is ignored. The printer is passed into the request as a Gson
     * JSON string.
     */
    fun startPrinterService(context: Context, printer: Printer) {
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                printer.address,
                ExistingWorkPolicy.KEEP,
                ConnectPrinterService.buildWorkRequest(Gson().toJson(printer))
            )

    }

    fun isAPrinter(device: BluetoothDevice): Boolean {
        // hashCode() of a BluetoothClass is its raw class bits; the mask covers the rendering
        // service bit, the imaging major class and the printer minor bit
        return (device.bluetoothClass.hashCode() and 0x40680) == 263808
    }

    companion object Factory {
        val instance: BluetoothHelper by lazy {
            BluetoothHelper()
        }

        /**
         * Renamed on the JVM because the generated getter for instance would otherwise have the
         * same signature as this function.
         */
        @JvmName("getInstanceFn")
        fun getInstance(): BluetoothHelper {
            return instance
        }
    }

}
