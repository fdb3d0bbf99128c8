package velrolia.tech.pasarind.jobs

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Parcel
import android.os.ParcelUuid
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.repository.PrinterRepository
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.ui.closecashier.CashflowHistoryFragment
import velrolia.tech.pasarind.ui.closecashier.CashflowSummaryFragment
import velrolia.tech.pasarind.ui.closecashier.CashierLogFragment
import velrolia.tech.pasarind.ui.printer.AddBluetoothPrinterFragment
import velrolia.tech.pasarind.ui.printer.PrinterIndexFragment
import velrolia.tech.pasarind.ui.printer.PrinterSettingsFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

/**
 * Printers (list, add a Bluetooth printer, its settings), the printer connection (ConnectPrinterService) and
 * the printouts (the transaction history, an order's receipt, the cashier recap). The device is Robolectric's
 * Bluetooth: an adapter that is on and a paired receipt printer; what the app writes to the printer's socket is read
 * back as the printer would get it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = [PrinterJobsTest.PhoneBluetoothDevice::class])
class PrinterJobsTest {

    /**
     * A phone's Bluetooth device: each RFCOMM socket the app asks for is a new one (Robolectric's own shadow hands
     * out one socket for every request, so a reconnect would get the socket it has just closed). The printer at the
     * other end reads whatever reaches any of its sockets onto one paper.
     */
    @Implements(BluetoothDevice::class)
    class PhoneBluetoothDevice : ShadowBluetoothDevice() {
        @Implementation
        override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
            Shadow.newInstanceOf(BluetoothSocket::class.java).also { Paper.feedFrom(it) }
    }

    /** The printer's paper: what reaches the printer through its sockets, read as the printer reads it. */
    object Paper {
        private val received = ByteArrayOutputStream()

        fun feedFrom(socket: BluetoothSocket) {
            Thread {
                val sink = shadowOf(socket).outputStreamSink
                val buffer = ByteArray(512)
                try {
                    while (true) {
                        val n = sink.read(buffer)
                        if (n < 0) break
                        synchronized(received) { received.write(buffer, 0, n) }
                    }
                } catch (e: IOException) {
                    // the socket is closed
                }
            }.apply { isDaemon = true; start() }
        }

        fun clear() = synchronized(received) { received.reset() }
        val text: String get() = synchronized(received) { String(received.toByteArray(), Charsets.UTF_8) }
    }

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // a fresh install: WorkManager, the local broadcasts and the printer sockets of an earlier test's app go
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        BluetoothHelper.instance.getPrinterSocket().clear()
        Paper.clear()
        // the app runs in its default process, as Android starts it: the process's name is the one its ApplicationInfo
        // gives (none here), else WorkManager takes it for a secondary process and runs no work
        ShadowApplication.setProcessName(ApplicationProvider.getApplicationContext<Context>().applicationInfo.processName)
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    private val printerAddress = "66:22:B3:10:4F:2A"
    private val serialPort = "00001101-0000-1000-8000-00805F9B34FB"

    /** The device: Bluetooth and location on, a receipt printer paired with it (class: rendering, imaging, printer). */
    private fun pairedPrinter(): BluetoothDevice {
        val adapter = (driver.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(driver.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        val device = adapter.getRemoteDevice(printerAddress)
        val printerClass = Parcel.obtain().run {
            writeInt(0x040680); setDataPosition(0); BluetoothClass.CREATOR.createFromParcel(this).also { recycle() }
        }
        shadowOf(device).apply {
            setName("RPP02N")
            setUuids(arrayOf(ParcelUuid.fromString(serialPort)))
            setBondState(BluetoothDevice.BOND_BONDED)
            setBluetoothClass(printerClass)
        }
        shadowOf(adapter).setBondedDevices(setOf(device))
        return device
    }

    /**
     * The printer the outlet's staff set up on this device earlier: the printer screens save it so, after the user
     * has allowed the Bluetooth permissions they ask for.
     */
    private fun printerSavedEarlier(storeId: Long) {
        shadowOf(driver.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        PrinterRepository(driver.app).insertNew(Printer.new("RPP02N", printerAddress, serialPort, storeId))
    }

    /** Waits until the printer connections the app has asked for are done, then takes the socket the app prints to. */
    private fun connectedPrinterSocket(): BluetoothSocket {
        var socket: BluetoothSocket?
        var state = ""
        val connected = ScreenWatch.runUntil {
            val work = WorkManager.getInstance(driver.app).getWorkInfosForUniqueWork(printerAddress).get()
            socket = BluetoothHelper.instance.getPrinterSocket().find { it.printer.address == printerAddress }?.socket
            state = "work ${work.map { it.state }}, sockets ${BluetoothHelper.instance.getPrinterSocket().map { it.socket.isConnected }}"
            work.isNotEmpty() && work.all { it.state.isFinished } && socket?.isConnected == true
        }
        assertTrue("printer connected: $state", connected)
        ScreenWatch.runUntil(timeoutMs = 300) { false }
        return BluetoothHelper.instance.getPrinterSocket().first { it.printer.address == printerAddress }.socket
    }

    /** The screen the dashboard shows now, once it is the one asked for and its view is up. */
    private inline fun <reified T : Fragment> screen(activity: MainActivity): T {
        var found: T? = null
        driver.await(T::class.java.simpleName) {
            found = driver.innerHost(activity)?.childFragmentManager?.primaryNavigationFragment as? T
            found?.view != null
        }
        return found!!
    }

    /** The stand-in holds the Menteng outlet's earlier orders (src/test/resources/history-data.json). */
    private fun earlierSales() {
        val seed = JsonParser.parseString(javaClass.classLoader!!.getResource("history-data.json")!!.readText()).asJsonObject
        seed.getAsJsonArray("orders").forEach { driver.backend.store().add("orders", it.deepCopy() as JsonObject) }
    }

    /** The owner logs in to the Menteng outlet on his tablet; the order sync the login starts runs. */
    private fun ownerLogsIn(): MainActivity {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, "Menteng")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("owner's home") { driver.innerDestination(activity) == R.id.dashboardMenuFragment }
        driver.runOrderSync()
        return activity
    }

    /** The transaction history, once it lists the outlet's four earlier orders. */
    private fun openTransactionHistory(activity: MainActivity) {
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }
        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        driver.await("orders listed") { ScreenWatch.visibleTexts(list).contains("INV-1004") }
        ScreenWatch.runUntil(timeoutMs = 300) { false }
    }

    /** The owner prints the history with no printer saved, and the app says so. */
    private fun ownerPrintsTheHistoryWithoutAPrinter(): MainActivity {
        earlierSales()
        val activity = ownerLogsIn()
        openTransactionHistory(activity)
        activity.findViewById<View>(R.id.btn_action_print).performClick()
        driver.await("no-printer dialog") {
            driver.latestDialogTexts().contains(activity.getString(R.string.dialog_description_err_empty_printer))
        }
        return activity
    }

    /** From the history's print button, with no printer saved, the owner goes on to add one. */
    private fun ownerOpensTheAddPrinterScreen(): MainActivity {
        val activity = ownerPrintsTheHistoryWithoutAPrinter()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        screen<PrinterIndexFragment>(activity).requireView().findViewById<View>(R.id.addBtn).performClick()
        return activity
    }

    private fun rowOf(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        driver.await("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun printingTheHistoryWithNoPrinterSavedOffersThePrinterSetup() {
        val activity = ownerPrintsTheHistoryWithoutAPrinter()
        assertTrue(BluetoothHelper.instance.getPrinterSocket().isEmpty())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()

        driver.await("printers") { driver.innerDestination(activity) == R.id.printerIndexFragment }
        val printers = screen<PrinterIndexFragment>(activity).requireView()
        driver.await("no printer yet") { printers.findViewById<View>(R.id.errorLyt).visibility == View.VISIBLE }
        assertEquals(View.GONE, printers.findViewById<View>(R.id.mRecyclerView).visibility)
    }

    @Test
    fun withBluetoothOffTheScanAsksToTurnItOnAndAPrinterWithoutASerialPortIsNotPaired() {
        val device = pairedPrinter()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(false)
        shadowOf(adapter).setBondedDevices(emptySet())
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE)
        val activity = ownerOpensTheAddPrinterScreen()

        // the radio is off: the app asks the user to turn it on, and scans once he has
        val add = screen<AddBluetoothPrinterFragment>(activity).requireView()
        driver.await("permission asked") { ScreenWatch.allowRequestedPermissions(activity) }
        var request: Intent? = null
        driver.await("asked to turn Bluetooth on") {
            request = shadowOf(activity).peekNextStartedActivityForResult()?.intent
            request?.action == BluetoothAdapter.ACTION_REQUEST_ENABLE
        }
        assertFalse(adapter.isDiscovering)
        shadowOf(adapter).setEnabled(true)
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, null)
        driver.await("scanning") { adapter.isDiscovering }

        // a printer not yet paired answers with no serial port: no pairing, and the wait ends
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        val found = add.findViewById<RecyclerView>(R.id.mRecyclerView)
        driver.await("printer found") { add.findViewById<View>(R.id.successLyt).isShown && found.childCount == 1 }
        found.getChildAt(0).performClick()
        val waiting = ShadowDialog.getLatestDialog()
        assertTrue(waiting.isShowing)
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_UUID, arrayOf(ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB"))))
        driver.await("the wait ends") { !waiting.isShowing }
        assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
        assertEquals(R.id.addBluetoothPrinterFragment, driver.innerDestination(activity))
    }

    @Test
    fun theOwnerAddsThePairedPrinterTestsItAndRenamesIt() {
        val device = pairedPrinter()
        val activity = ownerOpensTheAddPrinterScreen()

        // the scan asks for location and Bluetooth permissions; the user allows them, the device finds the printer
        val add = screen<AddBluetoothPrinterFragment>(activity).requireView()
        driver.await("permission asked") { ScreenWatch.allowRequestedPermissions(activity) }
        val adapter = BluetoothAdapter.getDefaultAdapter()
        driver.await("scanning") { adapter.isDiscovering }
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        val found = add.findViewById<RecyclerView>(R.id.mRecyclerView)
        driver.await("printer found") { add.findViewById<View>(R.id.successLyt).isShown && found.childCount == 1 }
        assertEquals(listOf("RPP02N", printerAddress), ScreenWatch.visibleTexts(found.getChildAt(0)))
        found.getChildAt(0).performClick()

        // saved for the outlet, connected, listed
        driver.await("back to the printers") { driver.innerDestination(activity) == R.id.printerIndexFragment }
        val saved = AppDatabase.getInstance(driver.app)!!.printerDao().findByStoreIdNotObserve(1L)
        assertEquals(listOf(printerAddress to "RPP02N"), saved.map { it.address to it.name })
        assertEquals(serialPort, saved.single().uuid)
        connectedPrinterSocket()
        val list = screen<PrinterIndexFragment>(activity).requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val testPrint = { rowOf(list, 0).findViewById<TextView>(R.id.printTest) }
        driver.await("connected row") {
            testPrint().isEnabled && ScreenWatch.visibleTexts(rowOf(list, 0)).contains(activity.getString(R.string.connected))
        }

        // a test print
        Paper.clear()
        testPrint().performClick()
        driver.await("test page printed") { Paper.text.contains("== PAIRING COMPLETED ==") }
        assertTrue(Paper.text.contains("== PRINTER OK =="))

        // its settings: a new name, no automatic print on payment
        rowOf(list, 0).performClick()
        driver.await("printer settings") { driver.innerDestination(activity) == R.id.printerSettingsFragment }
        val settings = screen<PrinterSettingsFragment>(activity).requireView()
        val name = settings.findViewById<EditText>(R.id.nameEdt)
        driver.await("settings loaded") { name.text.toString() == "RPP02N" }
        assertTrue(settings.findViewById<SwitchCompat>(R.id.printStrukSwtich).isChecked)
        name.setText("Printer Kasir")
        settings.findViewById<SwitchCompat>(R.id.otomaticWhenPaymentSwtich).isChecked = false
        settings.findViewById<View>(R.id.submitBtn).performClick()
        driver.await("saved") {
            driver.latestDialogTexts().contains(activity.getString(R.string.dialog_description_success_edit_printer))
        }
        val edited = AppDatabase.getInstance(driver.app)!!.printerDao().findByStoreIdNotObserve(1L).single()
        assertEquals("Printer Kasir", edited.name)
        assertEquals(0, edited.otomaticWhenPayment)
        assertEquals(1, edited.printStruk)
    }

    @Test
    fun theHistoryAndAPaidOrdersReceiptPrintOnTheSavedPrinterTheAppConnectsAtStart() {
        pairedPrinter()
        earlierSales()
        receiptOrder()
        val activity = ownerLogsIn()
        // the bill is paid in cash at the counter (Rp50.000); the next order sync brings it in paid
        val invoiceId = driver.paidInCashAtTheCounter(1101, 50000)
        Utils.grabDataTransaction(activity)
        driver.runOrderSync()
        // the printer set up earlier: the shell connects it
        printerSavedEarlier(1L)
        connectedPrinterSocket()

        openTransactionHistory(activity)
        Paper.clear()
        activity.findViewById<View>(R.id.btn_action_print).performClick()
        driver.await("history printed") { listOf("INV-1001", "INV-1002", "INV-1003", "INV-1004").all { Paper.text.contains(it) } }
        assertTrue(Paper.text, Paper.text.contains("Kopi Susu Gula Aren"))
        assertTrue(Paper.text, Paper.text.contains("Void") && Paper.text.contains("Cancelled"))

        // no screen in this build prints an order's receipt yet (the payment screens do): print it as they do
        val orderDao = AppDatabase.getInstance(driver.app)!!.orderDao()
        var order: Order? = null
        activity.runOnUiThread { orderDao.detail(1101).observeForever { order = it } }
        driver.await("order 1101 synced") { order != null }
        ScreenWatch.runUntil(timeoutMs = 300) { false }
        Paper.clear()
        val printer = BluetoothHelper.instance.getPrinterSocket().first { it.printer.address == printerAddress }
        PrinterOrderHelper(activity, order, printer.socket).printOut()
        driver.await("receipt printed") { Paper.text.contains("** PAID **") }
        val text = Paper.text
        assertTrue(text, text.contains("Bill number: $invoiceId"))
        assertTrue(text, text.contains("Payment: Tunai"))
        assertTrue(text, text.contains("Customer: Meja 5"))
        assertTrue(text, text.contains("Kopi Susu Gula Aren Regular"))
        assertTrue(text, text.contains("  2 x 18.000"))
        assertTrue(text, text.contains("36.000"))
        assertTrue(text, text.contains("Es Teh Manis"))
        assertTrue(text, text.contains(" Total ") && text.contains("46.000"))
        assertTrue(text, text.contains(" Paying ") && text.contains("50.000"))
        assertTrue(text, text.contains(" Change ") && text.contains("4.000"))
    }

    @Test
    fun theCashierPrintsTheRecapOfTheClosingCashier() {
        pairedPrinter()
        driver.backend.store().accountByUsername("kasir@toko.test").addProperty("password", "246810")
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "kasir@toko.test", "246810")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("table map") { driver.innerDestination(activity) == R.id.storeTableFragment }
        driver.awaitCallsDone()
        printerSavedEarlier(1L)

        // open the cashier, a paid order, then to the close and its recap
        val tables = screen<Fragment>(activity)
        val open = tables.requireView().findViewById<TextView>(R.id.startSoldBtn)
        driver.await("open-cashier button") { open.text == activity.getString(R.string.btn_open_cashier) }
        open.performClick()
        var dialog: DialogFragment? = null
        driver.await("open-cashier dialog") {
            dialog = tables.childFragmentManager.findFragmentByTag("dialogOpenCashier") as DialogFragment?
            dialog?.view != null
        }
        dialog!!.requireView().findViewById<EditText>(R.id.amountEdt).setText("200000")
        dialog!!.requireView().findViewById<View>(R.id.saveBtn).performClick()
        driver.await("cashier open") { UserFunction.instance.loginSession?.cashierLog != null }
        driver.paidOrder(901, 75000, "CASH", "Kopi Susu", 3)

        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_rekap_kas))
        val recap = screen<CashierLogFragment>(activity)
        driver.await("open cashier shown") { recap.requireView().findViewById<View>(R.id.openCashierLyt).visibility == View.VISIBLE }
        recap.requireView().findViewById<View>(R.id.openCashierGreyLyt).performClick()
        val flow = screen<CashflowHistoryFragment>(activity)
        val close = flow.requireView().findViewById<View>(R.id.closeCashierBtn)
        driver.await("close button") { close.isShown }
        close.performClick()
        var pin: DialogFragment? = null
        driver.await("PIN") {
            pin = flow.childFragmentManager.findFragmentByTag("DIALOG PIN") as DialogFragment?
            pin?.view != null
        }
        listOf(R.id.vB2, R.id.vB4, R.id.vB6, R.id.vB8, R.id.vB1, R.id.vB0).forEach { pin!!.requireView().findViewById<View>(it).performClick() }
        val summary = screen<CashflowSummaryFragment>(activity).requireView()
        driver.await("summary shown") { summary.findViewById<View>(R.id.mNestedScrollView).visibility == View.VISIBLE }

        connectedPrinterSocket()
        Paper.clear()
        summary.findViewById<View>(R.id.printerLyt).performClick()
        driver.await("recap printed") { Paper.text.contains("Selisih Total") }
        val text = Paper.text
        assertTrue(text, text.contains("Kasir"))
        assertTrue(text, text.contains("ARUS KAS"))
        assertTrue(text, text.contains("Kopi Susu"))
        assertTrue(text, text.contains("75.000"))
        assertTrue(text, text.contains("200.000"))
    }

    /** An open bill of the Menteng outlet, as the order screens leave it with the backend. */
    private fun receiptOrder() {
        fun item(id: Long, variant: Long?, title: String, subtitle: String?, price: Long, quantity: Long) = JsonObject().apply {
            addProperty("id", id); addProperty("subOrderId", 5101); variant?.let { addProperty("productVariantId", it) }
            addProperty("title", title); addProperty("subtitle", subtitle ?: title); addProperty("sellingPrice", price)
            addProperty("requestQuantity", quantity); addProperty("approvedQuantity", quantity)
            addProperty("subtotalAfterDiscount", price * quantity)
        }
        val order = JsonObject().apply {
            addProperty("orderId", 1101); addProperty("storeId", 1); addProperty("orderName", "Meja 5")
            addProperty("invoiceId", "INV-1101"); addProperty("created", "2024-03-01 08:00:00")
            addProperty("updatedTime", 1709254800000); addProperty("state", 1); addProperty("refundStatus", 0)
            addProperty("amountBeforeFeeAndDiscount", 46000); addProperty("totalAmount", 46000); addProperty("totalItem", 3)
            add("subOrder", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("subOrderId", 5101); addProperty("orderId", 1101); addProperty("state", 3)
                    add("items", JsonArray().apply {
                        add(item(7101, 101, "Kopi Susu Gula Aren", "Regular", 18000, 2))
                        add(item(7102, null, "Es Teh Manis", null, 10000, 1))
                    })
                })
            })
        }
        driver.backend.store().add("orders", order)
    }
}
