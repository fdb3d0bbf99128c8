/*
 * Holds a Printer together with its BluetoothSocket; both fields are replaceable.
 */
package velrolia.tech.pasarind.database.model

import android.bluetooth.BluetoothSocket

class PrinterSocket(
        var printer : Printer,
        var socket : BluetoothSocket
)
