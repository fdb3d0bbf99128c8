/*
 * Runs as a WorkManager job that takes a printer encoded as JSON, checks that Bluetooth is
 * present, on and permitted, and looks among bonded devices for one whose address matches and
 * which advertises the Serial Port Profile UUID. When it finds one, it opens an RFCOMM socket to
 * that device on a separate thread. Results reach the app as a local broadcast with action
 * "RECEIVER_CONNECT_PRINTER", carrying a PrinterResponse under "ARG_CONNECT_PRINTER" with code -1
 * for failure or 1 for success. Socket results are first posted to a main-looper Handler, which
 * rebroadcasts them. Connected sockets are kept in BluetoothHelper's shared printerSocket list,
 * matched by device address.
 */
package velrolia.tech.pasarind.api.service

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelUuid
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import java.io.IOException
import java.util.Locale
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.response.PrinterResponse
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.helper.BluetoothHelper
import timber.log.Timber

/**
 * Worker, so doWork runs on a background thread supplied by WorkManager, and a run ends when
 * doWork returns rather than when the socket connects.
 */
class ConnectPrinterService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    val context: Context

    /**
     * Set by doWork before getListPairingPrinter runs, and read there with !! for the address
     * comparison, so that call order is required; it holds the same object that is passed along as
     * printO.
     */
    private var printer : Printer? = null

    /**
     * Filled by getListPairingPrinter; the later !! and ?. uses rely on the null check made right
     * after it is assigned.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    companion object {

        /**
         * Input-data key written by buildWorkRequest and read by doWork; both sides must use this
         * same key.
         */
        private  val ARG_PRINTER = "ARG_PRINTER"


        /**
         * printerJson should be a Gson serialization of Printer, since doWork parses it back with
         * Gson; the request has no constraints and still has to be enqueued by the caller.
         */
        fun buildWorkRequest(printerJson: String): OneTimeWorkRequest {

            val data = Data.Builder().putString(ARG_PRINTER, printerJson).build()

            return OneTimeWorkRequestBuilder<ConnectPrinterService>()
                .setInputData(data)
                .build()

        }
    }

    init {
        this.context = context
    }

    /**
     * If the key is absent, nothing is scanned or broadcast and the worker still reports success.
     */
    override fun doWork(): Result {
        val param = inputData.getString(ARG_PRINTER)
        Timber.tag("PRINTER_SERVICE").e("Masuk doWork")

        if (param != null) {
            val printer = Gson().fromJson(param, Printer::class.java)
            this.printer = printer
            printer?.let {
                getListPairingPrinter(it)
                Timber.tag("PRINTER_SERVICE").e("[ConnectPrinterService] Param Printer:$printer")
            }
        }

        // Success is returned as soon as the scan finishes and any connect thread has started, so
        // it says nothing about whether the printer actually connected.
        return Result.success()
    }

    /**
     * Each early exit below sends a single failure broadcast; only a matching bonded device leads
     * on to connectPrinter.
     */
    private fun getListPairingPrinter(printO : Printer) {

        // setup adapter buetooth
        val bluetoothManager = context.getSystemService(  Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter

        val mBluetoothAdapter = bluetoothAdapter
        // A missing adapter gets the not-supported message and a disabled adapter gets the
        // Bluetooth-off message; each branch returns before any device lookup.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled) {
            if (mBluetoothAdapter == null) {

                val bundle = Bundle().apply {
                    putParcelable(
                    "ARG_CONNECT_PRINTER",
                    PrinterResponse(
                        -1,
                        MyApplication.resourceProvider.getString(R.string.err_printer_device_not_supported_bluetooth),
                        printO
                    ))
                }

                val intent = Intent("RECEIVER_CONNECT_PRINTER").putExtras(bundle)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                return;
            }

            if (!mBluetoothAdapter.isEnabled) {
                val bundle = Bundle().apply {
                    putParcelable(
                    "ARG_CONNECT_PRINTER",
                    PrinterResponse(
                        -1,
                        MyApplication.resourceProvider.getString(R.string.err_printer_bluetooth_is_off),
                        printO
                    ))
                }
                val intent = Intent("RECEIVER_CONNECT_PRINTER").putExtras(bundle)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                return;
            }

            val bundle = Bundle().apply {
                putParcelable(
                "ARG_CONNECT_PRINTER",
                PrinterResponse(
                    -1,
                    MyApplication.resourceProvider.getString(R.string.err_printer_global),
                    printO
                ))
            }
            val intent = Intent("RECEIVER_CONNECT_PRINTER").putExtras(bundle)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            return;
        }

        // cari blueboot terpairing
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
            // An active discovery scan is heavy on the radio and slows connections, so it is
            // stopped before connecting.
            if (mBluetoothAdapter.isDiscovering) {
                bluetoothAdapter?.cancelDiscovery()
            }

            // Only devices already paired in the system settings appear here, so an unpaired
            // printer can never be found.
            val pairedDevices: Set<BluetoothDevice> = bluetoothAdapter!!.bondedDevices
            try {
                // An empty bonded set sends the "no bluetooth found" error. A non-empty set with
                // no matching device sends the same error after the loop.
                if (pairedDevices.size > 0) {
                    var isFound = false
                    for (device in pairedDevices) {
                        val deviceHardwareAddress = device.address // MAC address
                        // Every advertised service UUID is checked for the Serial Port Profile. A
                        // device with no cached UUIDs is skipped.
                        val deviceUuid = device.uuids?.firstOrNull { it.uuid.toString() == "00001101-0000-1000-8000-00805F9B34FB".lowercase(Locale.US) }?.uuid
                        Timber.e(("[ConnectPrinterService] deviceUuid:${deviceUuid}"))
                        // When no SPP UUID was found, deviceUuid is null and toString() gives
                        // "null", which never equals the UUID string, so the device is skipped.
                        if (deviceUuid.toString() == "00001101-0000-1000-8000-00805F9B34FB".lowercase(Locale.US)) {
                            // Exact string equality on the MAC address, with no case folding.
                            if (deviceHardwareAddress == printer!!.address) {
                                // lakukan koneksi
                                isFound = true
                                // connectPrinter returns at once after starting its thread, so
                                // isFound means an attempt was started, not that it succeeded.
                                connectPrinter(device, printO)
                            }
                        }
                    }
                    // Reached when bonded devices exist but none has both the SPP UUID and the
                    // stored address.
                    if (!isFound) {
                        val bundle = Bundle().apply {
                            putParcelable(
                            "ARG_CONNECT_PRINTER",
                            PrinterResponse(
                                -1,
                                MyApplication.resourceProvider.getString(R.string.err_printer_no_bluetooth_found),
                                printO
                            ))
                        }

                        val intent = Intent("RECEIVER_CONNECT_PRINTER").putExtras(bundle)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                } else {
                    // alert
                    val bundle = Bundle().apply {
                        putParcelable(
                        "ARG_CONNECT_PRINTER",
                        PrinterResponse(
                            -1,
                            MyApplication.resourceProvider.getString(R.string.err_printer_no_bluetooth_found),
                            printO
                        ))
                    }

                    val intent = Intent("RECEIVER_CONNECT_PRINTER").putExtras(bundle)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                }
            }catch (e : Exception) {
               // alert
                val bundle = Bundle().apply {
                    // Any exception from reading the bonded set, the addresses or the UUIDs, or
                    // from starting the connect thread, is reported as the global error and
                    // logged.
                    putParcelable(
                    "ARG_CONNECT_PRINTER",
                    PrinterResponse(
                        -1,
                        MyApplication.resourceProvider.getString(R.string.err_printer_global),
                        printO
                    ))
                }

                val intent = Intent("RECEIVER_CONNECT_PRINTER").putExtras(bundle)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                Timber.e("[ConnectPrinterService] ERROR::${e.message}")
                e.printStackTrace()
            }

        } else {
            // Sent when the Android 12+ permissions above are not granted.
            val bundle = Bundle().apply {
                putParcelable(
                "ARG_CONNECT_PRINTER",
                PrinterResponse(
                    -1,
                    MyApplication.resourceProvider.getString(R.string.err_printer_global),
                    printO
                ))
            }
            val intent = Intent("RECEIVER_CONNECT_PRINTER").putExtras(bundle)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

    }

    /**
     * Connects in the background and reports through the Handler below; failures that throw
     * IOException and successful connections produce a broadcast.
     */
    private fun connectPrinter(
        device: BluetoothDevice,
        printO : Printer
    ) {
        val mainLooper = Looper.getMainLooper()
        // Bound to the main looper, so broadcasts from the connect thread are sent on the main
        // thread. The classLoader is set so the PrinterResponse parcelable can be read from the
        // bundle, and it is rebroadcast under the same key and action.
        val bluetoothConnectHandler: Handler = object : Handler(mainLooper) {
            override fun handleMessage(msg: Message) {
                val bundle = msg.data
                if (bundle != null) {
                    bundle.classLoader = context.classLoader
                    val resultPrintResponse = bundle.getParcelable<PrinterResponse>("ARG_CONNECT_PRINTER")
                    if (resultPrintResponse != null) {
                        // temp state
                        val bundle = Bundle().apply {
                            putParcelable("ARG_CONNECT_PRINTER", resultPrintResponse)
                        }
                        val intent = Intent("RECEIVER_CONNECT_PRINTER").putExtras(bundle)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                }
            }
        }

        // Collects failure reasons from the connect thread; it is only appended to below.
        var bluetoothDeviceMsg = ""

        // BluetoothSocket.connect() blocks until it connects or fails, so it runs on its own
        // thread instead of inside doWork.
        Thread {
            Timber.tag("PRINTER_SERVICE").e("MENCOBA KONEK DENGAN :" + device.address)
            // A socket already stored for this address is closed first, so a reconnect does not
            // leave two open sockets to one printer; the list entry itself is kept and updated on
            // success.
            var mbtSocket = BluetoothHelper.getInstance().printerSocket.find {
                mbtSocket -> mbtSocket.printer.address == device.address
            }?.socket

            // tutup
            mbtSocket?.close()


            // On Android 12+ without BLUETOOTH_CONNECT, the thread ends here without sending any
            // broadcast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                try {

                    // This is the same Serial Port Profile UUID that the caller matched.
                    val uuid: ParcelUuid? = device.uuids?.firstOrNull { it.uuid.toString() == "00001101-0000-1000-8000-00805F9B34FB".lowercase(Locale.US) }
                    val serviceUuid = uuid?.uuid
                    if (serviceUuid != null) {
                        // Creates a secure RFCOMM socket; the channel is found through an SDP
                        // lookup of this UUID when connect() is called.
                        mbtSocket = device.createRfcommSocketToServiceRecord(serviceUuid)
                        if (mbtSocket != null) {
                            // Blocks until paired and connected; a failure throws IOException,
                            // which the catch below handles.
                            mbtSocket.connect() // Untuk memulai koneksi Bluetooth
                            Timber.tag("PRINTER_SERVICE").e("Device Connected!! : " + device.address)

                            // notify ke layer presentation
                            val msg = bluetoothConnectHandler.obtainMessage()
                            val bundle = Bundle().apply {
                                putParcelable(
                                "ARG_CONNECT_PRINTER",
                                PrinterResponse(
                                    1,
                                    MyApplication.resourceProvider.getString(R.string.success_printer_socket, printO.name?:""),
                                    printO
                                ))
                            }

                            msg.data = bundle
                            msg.sendToTarget()


                            // tambahkan socket ke list
                            val socketO =  BluetoothHelper.getInstance().printerSocket.find { mbtSocket -> mbtSocket.printer.address == device.address }
                            if (socketO != null) {
                                socketO.socket = mbtSocket
                            } else {
                                Timber.tag("PRINTER_SERVICE").e("MENAMBAHKAN SOCKET : " + Gson().toJson(printO))
                                BluetoothHelper.getInstance().addPrinterSocket(
                                    mbtSocket = mbtSocket,
                                    printer = printO
                                )
                            }

                        } else {
                            // Only the message is appended here; no broadcast is sent on this
                            // path.
                            bluetoothDeviceMsg += " mbtSocket is null "
                        }
                    } else {
                        // Reached if the device's cached UUIDs no longer contain SPP; no broadcast
                        // is sent.
                        bluetoothDeviceMsg += " uuid is null "
                    }
                } catch (e: IOException) {
                    // A failed connect closes the socket to release it. The finally block always
                    // posts a -1 response with the socket error, even when close() also throws.
                    e.printStackTrace()
                    bluetoothDeviceMsg += e.message.orEmpty()
                    Timber.tag("PRINTER_SERVICE").e("MASUK 1")
                    try {
                        mbtSocket?.close()
                        Timber.tag("PRINTER_SERVICE").e("MASUK 2")
                    } catch (closeException: IOException) {
                        bluetoothDeviceMsg += closeException.message
                        closeException.printStackTrace()
                        Timber.tag("PRINTER_SERVICE").e("MASUK 3")
                    }
                    finally {
                        Timber.tag("PRINTER_SERVICE").e("MASUK 4")
                        // notify ke layer presentation
                        val msg = bluetoothConnectHandler.obtainMessage()
                        val bundle = Bundle().apply {
                            putParcelable(
                            "ARG_CONNECT_PRINTER",
                            PrinterResponse(
                                -1,
                                MyApplication.resourceProvider.getString(R.string.err_printer_socket, printO.name?:""),
                                printO
                            ))
                        }

                        msg.data = bundle
                        msg.sendToTarget()

                    }
                }
            }


        }.start()
    }



}
