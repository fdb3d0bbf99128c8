/*
 * Runs the order detail screen under Robolectric with the owner logged in to one outlet. Orders
 * seeded from two JSON resources are found in the transaction history and opened, and each test
 * takes one action: the bill preview, delivery, cancelling with a reason, continuing an open bill
 * to confirmation, paying it by a sent payment link, or printing to a Bluetooth printer set up
 * through Robolectric shadows. Before each test, static singletons of WorkManager, AppInitializer
 * and LocalBroadcastManager and the printer socket list are reset so the app starts with none of
 * them carried over. After each test the looper runs briefly before the driver stops.
 * openFromHistory and continueOpenBill chain the shared steps, and results are checked both on
 * screen and in the backend store's records.
 */
package velrolia.tech.pasarind.jobs

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Parcel
import android.os.ParcelUuid
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.fragment.BillPreviewFragment
import velrolia.tech.pasarind.fragment.OrderConfirmationFragment
import velrolia.tech.pasarind.fragment.OrderDetailSuccessFragment
import velrolia.tech.pasarind.fragment.dialog.DialogEasyInvoice
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentOptionsFragment
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.repository.PrinterRepository
import velrolia.tech.pasarind.start.ScreenWatch

/**
 * Order detail: the owner opens orders of the Menteng outlet from the transaction history
 * (src/test/resources/history-data.json, order-detail-data.json: an open bill INV-1201 and a paid order INV-1202 to
 * be delivered to an address); the detail screen loads each from the backend stand-in and takes its actions: the
 * bill preview, marking delivered, cancelling, continuing the open bill, printing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land")
class OrderDetailJobsTest {

    /**
     * A new driver for each test, created in start only after the static state is reset.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // a fresh install: WorkManager (started again by AppDriver), the local broadcasts and the printer sockets of an
        // earlier test's app go; the app runs in its default process, so WorkManager runs its work (the printers')
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // Both static instance fields are set to null by reflection, so the next
            // WorkManager.getInstance builds a new instance for this test's application instead of
            // returning one from an earlier test.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // Clearing the startup singleton lets the library's initializers run again for the new
        // application.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // A new LocalBroadcastManager is created on next use, so receivers registered by an
        // earlier test's app don't get this test's broadcasts.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // Emptied so a socket left from an earlier test can't satisfy the connected check in the
        // print test.
        BluetoothHelper.instance.getPrinterSocket().clear()
        ShadowApplication.setProcessName(ApplicationProvider.getApplicationContext<Context>().applicationInfo.processName)
        driver = AppDriver()
        // history-data.json fills orders, QRIS payments and withdrawals; order-detail-data.json
        // then adds further orders, among them the two this file's comments describe.
        driver.seed("history-data.json", "orders", "qrisPayments", "withdrawals")
        driver.seed("order-detail-data.json", "orders")
    }

    @After
    fun stop() {
        try {
            // Runs the looper for up to 500 ms with a condition that is never true, so queued work
            // finishes before teardown; finally makes sure stop runs even if that throws.
            ScreenWatch.runUntil(500) { false }
        } finally {
            driver.stop()
        }
    }

    /**
     * Throws if the driver finds no inner screen, so a caller fails at once instead of carrying on
     * with null.
     */
    private fun screen(activity: MainActivity): Fragment = driver.innerScreen(activity)!!

    /**
     * Read under the store's lock and deep-copied, so the assertions work on a snapshot, not on
     * the live record.
     */
    private fun stored(orderId: Long) = synchronized(driver.backend.store()) { driver.backend.store().find("orders", "orderId", orderId)!!.deepCopy() }

    /** Waits until the view shows a text containing each of these. */
    private fun awaitTexts(root: View, vararg parts: String) {
        var shown = emptyList<String>()
        // shown keeps the last read of the visible texts, so a failed wait reports what was
        // actually on screen.
        val held = ScreenWatch.runUntil { shown = ScreenWatch.visibleTexts(root); parts.all { p -> shown.any { it.contains(p) } } }
        assertTrue("expected ${parts.toList()} in $shown", held)
    }

    /** The owner opens the order with this invoice number from the transaction history; its detail is loaded. */
    private fun openFromHistory(activity: MainActivity, invoice: String, shows: String): View {
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }
        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        // Waiting for the invoice first keeps indexOfFirst from returning -1 on the next line.
        driver.await("row $invoice") { driver.invoices(list).contains(invoice) }
        val position = driver.rowTexts(list).indexOfFirst { it.contains(invoice) }
        list.scrollToPosition(position)
        driver.await("row $invoice shown") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        driver.await("order detail") { screen(activity) is OrderDetailSuccessFragment && screen(activity).view != null }
        val detail = screen(activity).requireView()
        awaitTexts(detail, shows)
        // Runs 300 ms more after the expected text appears, so work posted after the first render
        // settles before the caller acts.
        ScreenWatch.runUntil(300) { false }
        return detail
    }

    /** Taps OK in the plain dialog the app shows last. */
    private fun okInLatestDialog() {
        // Both the showing state and an OK button are required, so a dialog without btnOk isn't
        // tapped.
        driver.await("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
    }

    /**
     * On the open bill INV-1201 the owner taps Pay in the menu; with no cashier open he opens one at 100.000 as the
     * app asks, and the bill's items go to the order confirmation.
     */
    private fun continueOpenBill(activity: MainActivity): OrderConfirmationFragment {
        val detail = openFromHistory(activity, "INV-1201", "Nasi Goreng Kampung")
        val toolbar = detail.findViewById<Toolbar>(R.id.mToolbar)
        // The pay item is added to the menu only after the order loads; performIdentifierAction
        // then fires it as if it were chosen.
        driver.await("pay in the menu") { toolbar.menu.findItem(Order.Menu.BAYAR.menuId) != null }
        toolbar.menu.performIdentifierAction(Order.Menu.BAYAR.menuId, 0)

        // Confirms the notice that a cashier must be opened first.
        okInLatestDialog()
        // The detail fragment is captured here because the open-cashier dialog is one of its child
        // fragments.
        val orderDetail = screen(activity)
        var cashier: DialogFragment? = null
        driver.await("open cashier dialog") {
            cashier = orderDetail.childFragmentManager.findFragmentByTag("dialogOpenCashier") as DialogFragment?
            cashier?.view != null
        }
        cashier!!.requireView().findViewById<EditText>(R.id.amountEdt).setText("100000")
        cashier!!.requireView().findViewById<View>(R.id.saveBtn).performClick()

        driver.await("order confirmation") { screen(activity) is OrderConfirmationFragment && screen(activity).view != null }
        return screen(activity) as OrderConfirmationFragment
    }

    @Test
    fun anOrderOfTheHistoryOpensItsDetailWithItsInvoice() {
        val activity = driver.ownerLogsInTo("Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }

        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        // Waits until these six invoices are listed in exactly this order.
        driver.awaitInvoices(list, listOf("INV-1202", "INV-1201", "INV-1004", "INV-1003", "INV-1002", "INV-1001"))
        val position = driver.rowTexts(list).indexOfFirst { it.contains("INV-1004") }
        list.scrollToPosition(position)
        driver.await("row INV-1004") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        driver.await("order detail") { driver.innerDestination(activity) == R.id.orderDetailSuccessFragment }
        awaitTexts(screen(activity).requireView(), "Kopi Susu Gula Aren")
    }

    @Test
    fun aPaidOrderShowsItsBillPreview() {
        val activity = driver.ownerLogsInTo("Menteng")
        val detail = openFromHistory(activity, "INV-1004", "Kopi Susu Gula Aren")
        // Waits until the bill button is shown, since the click happens only after the detail has
        // loaded.
        driver.await("bill button") { detail.findViewById<View>(R.id.sendBillBtn).isShown }
        detail.findViewById<View>(R.id.sendBillBtn).performClick()

        driver.await("bill preview") { screen(activity) is BillPreviewFragment && screen(activity).view != null }
        val preview = screen(activity).requireView()
        // The amount is matched with its thousands separator, as the screen formats it.
        awaitTexts(preview, "Kopi Susu Gula Aren", "24.000")
    }

    @Test
    fun aPaidOrderForAnAddressIsMarkedDelivered() {
        val activity = driver.ownerLogsInTo("Menteng")
        val detail = openFromHistory(activity, "INV-1202", "Jl. Cikini Raya No. 27")
        val deliver = detail.findViewById<View>(R.id.deliveryBtn)
        driver.await("deliver button") { deliver.isShown }
        deliver.performClick()

        // the confirmation, then the result
        okInLatestDialog()
        driver.await("delivered dialog") {
            driver.latestDialogTexts().contains(activity.getString(R.string.dialog_content_success_order_delivered))
        }
        okInLatestDialog()

        val shipping = stored(1202).getAsJsonObject("shipping")
        // After delivery the stored order's shipping status reads -2 and its deliveryStatus reads
        // 2.
        assertEquals(-2, shipping.get("status").asInt)
        assertEquals(2, stored(1202).get("deliveryStatus").asInt)
        awaitTexts(detail, "Dewi Lestari")
        // Once delivered, the footer with the actions is hidden and the receiver's name is filled
        // in.
        driver.await("footer gone, receiver shown") {
            !detail.findViewById<View>(R.id.footerLyt).isShown && detail.findViewById<TextView>(R.id.receiverNameTxt).text.contains("Dewi Lestari")
        }
    }

    @Test
    fun anOpenBillIsCancelledWithAReason() {
        val activity = driver.ownerLogsInTo("Menteng")
        val detail = openFromHistory(activity, "INV-1201", "Nasi Goreng Kampung")
        detail.findViewById<View>(R.id.btnCancel).performClick()

        var dialog: DialogFragment? = null
        driver.await("cancel dialog") {
            // Unlike the open-cashier dialog, the cancel dialog lives in the activity's fragment
            // manager, under the tag "dialogCancelled".
            dialog = activity.supportFragmentManager.findFragmentByTag("dialogCancelled") as DialogFragment?
            dialog?.view != null
        }
        dialog!!.requireView().findViewById<EditText>(R.id.reasonEdt).setText("Pelanggan batal pesan")
        dialog!!.requireView().findViewById<View>(R.id.btnSubmit).performClick()

        // The stored state is compared with the app's own cancelled enum value, and the typed
        // reason must be saved unchanged.
        driver.await("cancelled on the stand-in") { stored(1201).get("state").asInt == Order.State.STATE_CANCELLED.state }
        assertEquals("Pelanggan batal pesan", stored(1201).get("reason").asString)
        awaitTexts(detail, Order.State.STATE_CANCELLED.stateName, "Pelanggan batal pesan")
    }

    @Test
    fun anOpenBillIsContinuedToItsConfirmation() {
        val activity = driver.ownerLogsInTo("Menteng")
        val confirmation = continueOpenBill(activity)
        awaitTexts(confirmation.requireView(), "Bu Sari", "Teh Tarik", "Nasi Goreng Kampung")
        // The quantities in the confirmation keep the bill's item order: 2, then 1.
        assertEquals(listOf(2, 1), confirmation.getItemList().map { it.qty })
    }

    /** An open bill whose detail carries no tax list is confirmed at its subtotal. */
    @Test
    fun anOpenBillWithoutATaxListIsConfirmedAtItsSubtotal() {
        // The tax key is removed from the stored order before login, so the detail loads with no
        // tax list at all.
        synchronized(driver.backend.store()) { driver.backend.store().find("orders", "orderId", 1201)!!.remove("tax") }
        val activity = driver.ownerLogsInTo("Menteng")
        val view = continueOpenBill(activity).requireView()
        driver.await("subtotal") { view.findViewById<TextView>(R.id.subtotalTxt).text.contains("58.000") }
        // With no tax list the grand total text equals the subtotal, here 58.000.
        assertEquals(view.findViewById<TextView>(R.id.subtotalTxt).text.toString(), view.findViewById<TextView>(R.id.grandTotalTxt).text.toString())
    }

    /** The open bill is paid by a payment link sent to the customer; the detail then shows the bill with it. */
    @Test
    fun anOpenBillIsSentAsAnEasyInvoice() {
        val activity = driver.ownerLogsInTo("Menteng")
        val confirmation = continueOpenBill(activity)
        awaitTexts(confirmation.requireView(), "Teh Tarik")
        confirmation.requireView().findViewById<View>(R.id.bayarBtn).performClick()

        var options: DialogPaymentOptionsFragment? = null
        var easyInvoice: View? = null
        val listed = ScreenWatch.runUntil {
            options = activity.supportFragmentManager.findFragmentByTag("dialog") as? DialogPaymentOptionsFragment
            // the easy invoice is the last group of the list
            options?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.let { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
            easyInvoice = options?.view?.let { v -> driver.allViews(v).firstOrNull { it is TextView && it.text.toString() == "Easy Invoice" } }
            easyInvoice != null
        }
        assertTrue("payment options: ${activity.supportFragmentManager.fragments} ${ScreenWatch.visibleTexts(options?.view)}", listed)
        easyInvoice!!.performClick()
        var input: DialogEasyInvoice? = null
        driver.await("easy invoice dialog") {
            // The payment-link dialog is a child of the payment options dialog, so it is looked up
            // in that dialog's child fragment manager.
            input = options!!.childFragmentManager.fragments.filterIsInstance<DialogEasyInvoice>().firstOrNull()
            input?.view != null
        }
        input!!.requireView().findViewById<EditText>(R.id.vInput).setText("sari@pelanggan.test")
        input!!.requireView().findViewById<View>(R.id.btnSend).performClick()
        // Sending fills in the address; the options dialog's pay button then submits the payment.
        options!!.requireView().findViewById<View>(R.id.payBtn).performClick()

        driver.await("success alert") { driver.latestDialogTexts().contains(activity.getString(R.string.desc_success_easy_invoice)) }
        okInLatestDialog()

        driver.await("order detail") { screen(activity) is OrderDetailSuccessFragment && screen(activity).view != null }
        // Exactly one invoice record must exist, for order 1201 and sent to the address typed
        // above.
        val invoice = synchronized(driver.backend.store()) { driver.backend.store().records("invoices").single() }
        assertEquals(1201, invoice.get("orderId").asInt)
        assertEquals("sari@pelanggan.test", invoice.get("sendTo").asString)
        val sent = synchronized(driver.backend.store()) { driver.backend.store().records("outbox").single() }
        assertEquals("sari@pelanggan.test", sent.get("to").asString)
        // The outbox message must contain the invoice's own idEasyInvoice, linking the sent text
        // to the stored invoice.
        assertTrue(sent.get("text").asString.contains(invoice.get("idEasyInvoice").asString))
        val detail = screen(activity).requireView()
        awaitTexts(detail, "Nasi Goreng Kampung", invoice.get("id").asString)
        // After the link is sent the order's state is the confirmed one, and the add-order menu is
        // hidden.
        assertEquals(Order.State.STATE_CONFIRM.state, stored(1201).get("state").asInt)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tambahOrderMenu).visibility)
    }

    /** The order detail's print goes to the saved receipt printer, which the screen connects. */
    @Test
    @Config(shadows = [PrinterJobsTest.PhoneBluetoothDevice::class])
    fun aPaidOrderIsPrintedFromItsDetail() {
        // the device: Bluetooth on, a receipt printer paired (class: rendering, imaging, printer)
        val address = "66:22:B3:10:4F:2A"
        val serialPort = "00001101-0000-1000-8000-00805F9B34FB"
        // The shadowed adapter is turned on so the app treats Bluetooth as available.
        val adapter = (driver.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(address)
        // Builds a BluetoothClass by writing the int into a Parcel and reading it back through
        // CREATOR, then recycles the Parcel.
        val printerClass = Parcel.obtain().run {
            writeInt(0x040680); setDataPosition(0); BluetoothClass.CREATOR.createFromParcel(this).also { recycle() }
        }
        shadowOf(device).apply {
            setName("RPP02N"); setUuids(arrayOf(ParcelUuid.fromString(serialPort)))
            setBondState(BluetoothDevice.BOND_BONDED); setBluetoothClass(printerClass)
        }
        // The device is listed as bonded, as the app would see a paired printer.
        shadowOf(adapter).setBondedDevices(setOf(device))

        val activity = driver.ownerLogsInTo("Menteng")
        // the receipt printer the outlet's staff set up on this device earlier (the printer screens save it so)
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        // Saves the printer row with the same address and UUID the shadowed device reports.
        PrinterRepository(driver.app).insertNew(Printer.new("RPP02N", address, serialPort, 1L))
        val detail = openFromHistory(activity, "INV-1202", "Americano")
        var state = ""
        val connected = ScreenWatch.runUntil {
            // The connection runs as unique work named after the printer's address; its states and
            // the sockets are kept in state for the failure message.
            val work = androidx.work.WorkManager.getInstance(driver.app).getWorkInfosForUniqueWork(address).get()
            state = "work ${work.map { it.state }}, sockets ${BluetoothHelper.instance.getPrinterSocket().map { it.printer.address to it.socket.isConnected }}"
            // The printer counts as connected only when a socket for this address reports
            // isConnected.
            BluetoothHelper.instance.getPrinterSocket().any { it.printer.address == address && it.socket.isConnected }
        }
        assertTrue("printer connected: $state", connected)
        ScreenWatch.runUntil(300) { false }

        // Cleared so only what this print writes is checked.
        PrinterJobsTest.Paper.clear()
        detail.findViewById<View>(R.id.printBtn).performClick()
        // Waits for the paid marker, which shows the receipt reached the printed text.
        val printed = ScreenWatch.runUntil { PrinterJobsTest.Paper.text.contains("** PAID **") }
        assertTrue("receipt printed: ${PrinterJobsTest.Paper.text}", printed)
        val text = PrinterJobsTest.Paper.text
        assertTrue(text, text.contains("Bill number: 1202"))
        assertTrue(text, text.contains("Americano Dingin"))
        // The leading spaces are part of the printed line; 2 x 22.000 gives the 44.000 total
        // checked next.
        assertTrue(text, text.contains("  2 x 22.000"))
        assertTrue(text, text.contains(" Total ") && text.contains("44.000"))
    }
}
