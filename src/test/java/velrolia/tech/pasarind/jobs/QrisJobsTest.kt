/*
 * Drives the app under Robolectric through the QRIS-related ways of paying an order and checks
 * both what the screens show and what the backend store records. Each test starts from an order
 * the cashier has confirmed through AppDriver, picks a payment option, then polls with
 * driver.await until the fragment or dialog it needs has appeared and been filled. Payments made
 * outside the app are simulated by calling InvoiceApi on the store. For the dynamic QR, the notice
 * that call returns is handed to the Firebase messaging service as if it had arrived by push.
 * Records are read through the backend helper, which holds the store's lock for each read.
 */
package velrolia.tech.pasarind.jobs

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.InvoiceApi
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.external_service.MyFirebaseMessagingService
import velrolia.tech.pasarind.fragment.DialogPaymentOptionBayarindFragment
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentOptionQris
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentOptionsFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.ui.qris.dialog.DialogListPaymentQris
import velrolia.tech.pasarind.util.UserFunction

/** Pay by QRIS: a dynamic QR paid by the customer's wallet, a static-QR payment matched to the order, Bayarind's bill sent to a phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class QrisJobsTest {

    /**
     * A new AppDriver is made before each test and stopped after it, so each test works against
     * its own driver.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() {
        try {
            // The condition never holds, so this keeps the screen loop running for the whole 1000
            // ms, letting queued work finish before teardown; the finally makes driver.stop run
            // even if this throws.
            ScreenWatch.runUntil(1000) { false }
        } finally {
            driver.stop()
        }
    }

    /**
     * Runs the read while holding the store's monitor, so it cannot interleave with any writer
     * that locks the same store; store() is called twice and must return the same object for the
     * lock to cover the read.
     */
    private fun <T> backend(read: (stubs.backend.Store) -> T): T = synchronized(driver.backend.store()) { read(driver.backend.store()) }

    /**
     * single throws if the flow produced no order with that name or more than one, so a duplicated
     * order fails the test here.
     */
    private fun theOrder(): JsonObject = backend { it.records("orders").single { o -> o.get("orderName")?.asString == "Bu Sari" } }

    private fun invoices(): List<JsonObject> = backend { it.records("invoices") }

    /** The payment notice the backend sends the app through Firebase messaging, as the device's FCM service hands it on. */
    private fun deliver(push: JsonObject) {
        // FCM data is a map of strings, so every member of the push's data object goes through
        // asString; a nested object or array in the data would throw here.
        val data = push.getAsJsonObject("data").entrySet().associate { it.key to it.value.asString }
        // The service goes through Robolectric's create lifecycle and onMessageReceived is called
        // directly on the test thread; the builder's address only fills the message's recipient
        // field.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("pasarind@fcm.googleapis.com").setData(data).build())
    }

    @Test
    fun aDynamicQrisIsPaidByTheCustomersWalletAndTheAppShowsTheSuccess() {
        val activity = driver.cashierConfirmsAnOrder()
        driver.payWith(activity, "QRIS")

        // Assigned inside the await lambda because the fragment exists only once the dialog has
        // been shown; later steps use the last value found.
        var qris: DialogPaymentOptionQris? = null
        driver.await("QR of the invoice") {
            qris = activity.supportFragmentManager.findFragmentByTag("DialogPaymentOptionQris") as? DialogPaymentOptionQris
            // Waits for the store name to be filled, not only for the fragment, so the assertion
            // below reads bound data rather than an empty layout.
            qris?.view?.findViewById<TextView>(R.id.storeNameTxt)?.text?.isNotEmpty() == true
        }
        // The QR dialog must show the store name held by the logged-in session.
        assertEquals(UserFunction.instance.loginStoreName, qris!!.requireView().findViewById<TextView>(R.id.storeNameTxt).text.toString())
        // the QR image comes from the stand-in, and the cashier shares it
        driver.await("QR image") { qris!!.requireView().findViewById<ImageView>(R.id.qrImg).drawable != null }
        qris!!.requireView().findViewById<View>(R.id.shareBtn).performClick()
        // nextStartedActivity removes each intent it returns, so every poll consumes one started
        // activity until the chooser is the one taken.
        driver.await("share sheet") { shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_CHOOSER }
        assertFalse(driver.latestDialogTexts().contains("Failed Share Image"))
        // Exactly one invoice must exist after showing and sharing the QR; single throws on zero
        // or on a second invoice.
        val invoice = invoices().single()
        val order = theOrder()
        // The invoice carries the order's id and its total equals the order's totalAmount, and it
        // stays unpaid until the wallet pays.
        assertEquals(order.get("orderId").asLong, invoice.get("orderId").asLong)
        assertEquals(order.get("totalAmount").asLong, invoice.get("total").asLong)
        assertFalse(invoice.get("paid").asBoolean)

        // the customer's wallet pays the QR; the backend tells the app
        deliver(InvoiceApi.payInvoice(driver.backend.store(), invoice.get("id").asLong))

        // Nothing in the app is tapped here: reaching the success screen depends only on the
        // delivered push.
        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        driver.await("receipt") { activity.findViewById<TextView>(R.id.paymentOptionName)?.text?.toString() == "QRIS" }
        // After the push the order holds state 3, the method QRIS and a link to the same invoice
        // id.
        assertEquals(3L, theOrder().get("state").asLong)
        assertEquals("QRIS", theOrder().get("paymentMethod").asString)
        assertEquals(invoice.get("id").asLong, theOrder().getAsJsonObject("invoice").get("id").asLong)
    }

    /** From the order confirmation, the cashier picks the static QR, confirms and picks the payer's payment from the list. */
    private fun paysWithTheStaticQrPaymentOf(activity: MainActivity, payer: String) {
        // Picks the option by its label as shown in the payment options.
        driver.payWith(activity, "QRIS Statis")

        // the cashier confirms the customer has paid, then picks the payment from the list
        var ok: Button? = null
        driver.await("confirmation") {
            // Only a dialog that is still showing counts, and only one holding closeQrisBtn, which
            // is the confirmation step.
            ok = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(R.id.closeQrisBtn)
            ok != null
        }
        // The confirm button must read the app's btn_dialog_ok string.
        assertEquals(activity.getString(R.string.btn_dialog_ok), ok!!.text.toString())
        ok!!.performClick()
        var list: DialogListPaymentQris? = null
        var rows: RecyclerView? = null
        // childCount counts only rows attached to the RecyclerView, so this waits until the
        // payer's row is among the rows laid out.
        driver.await("payments received") {
            list = activity.supportFragmentManager.findFragmentByTag("DialogListPaymentQris") as? DialogListPaymentQris
            rows = list?.view?.findViewById(R.id.mRecyclerView)
            rows != null && (0 until rows!!.childCount).any { ScreenWatch.visibleTexts(rows!!.getChildAt(it)).contains(payer) }
        }
        (0 until rows!!.childCount).map { rows!!.getChildAt(it) }.first { ScreenWatch.visibleTexts(it).contains(payer) }.performClick()
        // saveBtn submits the row picked above as the order's payment.
        list!!.requireView().findViewById<View>(R.id.saveBtn).performClick()
        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
    }

    @Test
    fun aStaticQrPaymentIsMatchedToTheOrder() {
        val activity = driver.cashierConfirmsAnOrder()
        // The total is read first so the second static payment below is for exactly the bill.
        val total = theOrder().get("totalAmount").asLong
        // two customers paid the outlet's printed QR: one a smaller sum, one the bill
        InvoiceApi.payStaticQr(driver.backend.store(), 1, 15000, "Dimas Pratama", "OVO")
        // The first payment is for a smaller sum and must be left unmatched; this one for the
        // order's total is kept to look it up by id afterwards.
        val payment = InvoiceApi.payStaticQr(driver.backend.store(), 1, total, "Rina Kartika", "GoPay")
        paysWithTheStaticQrPaymentOf(activity, "Rina Kartika")
        val order = theOrder()
        assertEquals(3L, order.get("state").asLong)
        // A static QR payment records QR_STATIC on the order, not QRIS.
        assertEquals("QR_STATIC", order.get("paymentMethod").asString)
        // The picked payment now carries the order's id.
        val matched = backend { it.find("qrisPayments", "id", payment.get("id").asLong) }
        assertEquals(order.get("orderId").asLong, matched.get("orderId").asLong)
        // JsonObject.get returns null only when the member is absent; a JSON null member would
        // give JsonNull, so the smaller payment must have no orderId member at all.
        assertTrue(backend { it.records("qrisPayments") }.single { it.get("customerName").asString == "Dimas Pratama" }.get("orderId") == null)
    }

    @Test
    fun bayarindSendsTheBillToTheCustomersPhone() {
        // the outlet takes Bayarind (its payment link) as well
        backend { it.add("paymentMethods", com.google.gson.JsonParser.parseString(
            """{"id": 7, "code": "BAYARIND", "groupType": "BAYARIND", "label": "Bayarind", "image": ""}""").asJsonObject) }
        // The extra payment method is added before the order is confirmed, so the payment options
        // offer it.
        val activity = driver.cashierConfirmsAnOrder()
        driver.payWith(activity, "Bayarind")

        var bayarind: DialogPaymentOptionBayarindFragment? = null
        // Waits for the sharing area to be visible, which is when the dialog has its barcode to
        // share.
        driver.await("Bayarind dialog with its barcode") {
            bayarind = activity.supportFragmentManager.findFragmentByTag("DialogPaymentOptionBayarindFragment") as? DialogPaymentOptionBayarindFragment
            bayarind?.view?.findViewById<View>(R.id.sharingQr)?.visibility == View.VISIBLE
        }
        driver.await("barcode image") { bayarind!!.requireView().findViewById<ImageView>(R.id.qrImage).drawable != null }
        // The phone number is set as text directly, without key events.
        bayarind!!.requireView().findViewById<TextView>(R.id.noHpEdt).text = "081234567890"
        bayarind!!.requireView().findViewById<View>(R.id.kirimTagihanBtn).performClick()

        // The confirmation is found by any latest-dialog text containing the number.
        driver.await("bill sent") { driver.latestDialogTexts().any { it.contains("081234567890") } }
        val invoice = invoices().single()
        assertEquals(theOrder().get("orderId").asLong, invoice.get("orderId").asLong)
        // The invoice records the phone number it was sent to as msisdn.
        assertEquals("081234567890", invoice.get("msisdn").asString)
        // single requires exactly one outbox message with purpose invoice.
        val sms = backend { it.records("outbox") }.single { it.get("purpose").asString == "invoice" }
        assertEquals("081234567890", sms.get("to").asString)
        // The message text must include the invoice's payment URL.
        assertTrue(sms.get("text").asString.contains(invoice.get("socialPaymentUrl").asString))

        // the bill waits for the customer's payment among the pending ones
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btnOk).performClick()
        // Closing the confirmation leads to the pending orders, not to the success screen.
        driver.await("pending orders") { driver.innerDestination(activity) == R.id.orderPendingFragment }
        // The order must not have reached state 3, which the paid tests end in.
        assertTrue("still open", theOrder().get("state").asLong != 3L)
    }

    /** An outlet whose QRIS is not active yet (status 01): the app says so and makes no invoice. */
    @Test
    fun anOutletWithoutQrisGetsTheNoticeAndNoInvoice() {
        // Set before the order is confirmed, so the app meets this status from its first calls.
        backend { it.outlet(1).addProperty("ptenStatusCode", "01") }
        val activity = driver.cashierConfirmsAnOrder()
        driver.payWith(activity, "QRIS")

        // The payment options dialog is held under the tag "dialog"; the hard cast fails the test
        // if another fragment holds that tag.
        val options = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogPaymentOptionsFragment
        var notice: androidx.fragment.app.DialogFragment? = null
        driver.await("QRIS notice") {
            // The notice is a child of the options dialog, so it is looked up in that dialog's
            // child manager.
            notice = options.childFragmentManager.findFragmentByTag("dialogQris") as? androidx.fragment.app.DialogFragment
            notice?.view != null
        }
        assertEquals(activity.getString(R.string.fitur_qris_anda_belum_tersedia),
            notice!!.requireView().findViewById<TextView>(R.id.ptenTitleTxt).text.toString())
        // The save button is hidden, leaving close as the only way out.
        assertEquals(View.GONE, notice!!.requireView().findViewById<View>(R.id.onSaveBtn).visibility)
        notice!!.requireView().findViewById<View>(R.id.closeBtn).performClick()
        // Also true when the dialog is already null after dismissal.
        driver.await("notice closed") { notice!!.dialog?.isShowing != true }
        // No invoice was made and the cashier is still on the order confirmation.
        assertTrue(invoices().isEmpty())
        assertEquals(R.id.orderConfirmationFragment, driver.innerDestination(activity))
    }

    /** The detail of an order paid by debit card shows the slip's reference, one paid by static QR its RRN. */
    @Test
    fun aPaidOrdersDetailShowsTheCardsReferenceOrTheStaticQrPaymentsRrn() {
        val activity = driver.cashierConfirmsAnOrder()
        // The first order is paid by debit card with a slip reference; the second is confirmed
        // afterwards and paid by static QR.
        driver.payByCardWithReference(activity, "Kartu Debit", "EDC-20931")
        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        driver.newTransactionFromTheReceipt(activity)
        driver.confirmsAnOrder(activity)
        // The order still in state 1 is the second, unpaid one; single fails if both or neither
        // are in that state.
        val open = backend { it.records("orders").single { o -> o.get("state").asLong == 1L } }
        // The rrn returned for the static payment is the text the second order's detail must show.
        val rrn = InvoiceApi.payStaticQr(driver.backend.store(), 1, open.get("totalAmount").asLong, "Rina Kartika", "GoPay").get("rrn").asString
        paysWithTheStaticQrPaymentOf(activity, "Rina Kartika")
        driver.newTransactionFromTheReceipt(activity)

        // the table map fetched the orders again; the history opens each paid order's detail
        driver.runOrderSync()
        // Each pair is a label found in a history row and the text the order's detail must show in
        // rrnTxt.
        for ((method, shown) in listOf("DEBIT" to "EDC-20931", "QR STATIC" to rrn)) {
            // The history is opened again on each pass because opening a detail leaves it.
            driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
            driver.await("transaction history") { driver.innerDestination(activity) == R.id.historyFragment }
            val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
            // Waits for at least the two paid orders before looking for the row.
            driver.await("two paid orders") { (list.adapter?.itemCount ?: 0) >= 2 }
            // The position is an adapter position, taken from the texts of every row, including
            // ones not yet on screen.
            val position = driver.rowTexts(list).indexOfFirst { it.contains(method) }
            // findViewHolderForAdapterPosition returns only laid-out rows, so the list is scrolled
            // first and the holder awaited before it is clicked.
            list.scrollToPosition(position)
            driver.await("row $method") { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            // Both kinds of order show their reference in the same rrnTxt view.
            driver.await("detail of the $method order") { activity.findViewById<TextView>(R.id.rrnTxt)?.text?.toString() == shown }
        }
    }
}
