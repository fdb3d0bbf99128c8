package velrolia.tech.pasarind.jobs

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.external_service.MyFirebaseMessagingService
import velrolia.tech.pasarind.fragment.SummaryOrderTransactionFragment
import velrolia.tech.pasarind.fragment.TransactionDetailFragment
import velrolia.tech.pasarind.fragment.TransactionFragmentNew
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel

/** The tablet checkout: the order screen, the order's detail, its summary, and the payment result. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land")
class TabletCheckoutJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    /** The app's delayed work (syncs, the receipt's printer check) finishes in this test, not in the next one. */
    @After
    fun stop() {
        try {
            ScreenWatch.runUntil(1000) { false }
        } finally {
            driver.stop()
        }
    }

    private fun texts(root: View?) = ScreenWatch.visibleTexts(root)

    private fun digits(view: TextView) = view.text.toString().replace(Regex("[^0-9-]"), "")

    /**
     * The cashier opens the cashier and the tablet order screen for Meja 4, and taps Teh Tarik (one variant,
     * Rp15.000) twice. Nothing on screen opens TransactionFragmentNew (its openers, StoreTableItemClickHandler and
     * StoreTableBillDialogTabletListener, have no caller), so it is opened for the table as they open it.
     */
    private fun twoTehTarikOnTheTabletOrderScreen(): MainActivity {
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val tables = ViewModelProvider(activity)[StoreTableViewModel::class.java]
        tables.selectedStoreTableId.value = 4
        tables.selectedStoreTableName.value = "Meja 4"
        tables.fromStoreTable = true
        driver.innerHost(activity)!!.navController.navigate(R.id.transactionFragmentNew)
        driver.await("tablet order screen") { (driver.innerScreen(activity) as? TransactionFragmentNew)?.view != null }
        val screen = driver.innerScreen(activity) as TransactionFragmentNew
        driver.await("product tabs") { screen.requireView().findViewById<ViewPager>(R.id.viewPager).adapter?.count ?: 0 > 1 }
        // Teh Tarik sits on the second tab (Non-Kopi)
        screen.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        driver.await("Teh Tarik row") { driver.productRow(screen, "Teh Tarik") != null }
        driver.productRow(screen, "Teh Tarik")!!.performClick()
        driver.productRow(screen, "Teh Tarik")!!.performClick()
        // 2 × 15.000 plus the outlet's 10% tax (PB1)
        driver.await("total with tax") { digits(screen.requireView().findViewById(R.id.totalHargaHeader)) == "33000" }
        return activity
    }

    /** On to the detail, where the cashier confirms: the bill is saved and its summary shows. */
    private fun confirmedOnTheDetail(activity: MainActivity): SummaryOrderTransactionFragment {
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        driver.await("detail") { (driver.innerScreen(activity) as? TransactionDetailFragment)?.view != null }
        val detail = driver.innerScreen(activity)!!.requireView()
        val lines = detail.findViewById<RecyclerView>(R.id.mRecyclerView)
        driver.await("detail lines") { lines.childCount == 1 && digits(detail.findViewById(R.id.totalHarga)) == "33000" }
        assertTrue(texts(lines.getChildAt(0)).toString(), texts(lines.getChildAt(0)).contains("2 x"))
        assertEquals("30000", digits(detail.findViewById(R.id.subtotalLabelTxt)))
        val tax = texts(detail.findViewById<LinearLayout>(R.id.taxLyt))
        assertEquals(tax.toString(), listOf("PB1 (10%)", "3000"), listOf(tax[0], tax[1].replace(Regex("[^0-9]"), "")))
        assertEquals("Meja 4", detail.findViewById<TextView>(R.id.orderTableTxt).text.toString())

        detail.findViewById<View>(R.id.btnConfirm).performClick()
        driver.await("summary") { (driver.innerScreen(activity) as? SummaryOrderTransactionFragment)?.view != null }
        return driver.innerScreen(activity) as SummaryOrderTransactionFragment
    }

    private fun storedOrder(): JsonObject = synchronized(driver.backend.store()) { driver.backend.store().records("orders").single() }

    /** The push the backend sends the outlet's devices for a paid invoice, handed to the app as Firebase hands it. */
    private fun invoicePaidPush(invoiceId: Long) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("pos@fcm").setData(mapOf(
                "id" to invoiceId.toString(), "messageType" to "invoice", "title" to "Pembayaran diterima",
                "content" to "Tagihan Meja 4 sudah dibayar", "timestamp" to System.currentTimeMillis().toString()
            )).build()
        )

    @Test
    fun theCashierChecksOutOnTheTabletAndSeesThePayment() {
        val activity = twoTehTarikOnTheTabletOrderScreen()
        val summary = confirmedOnTheDetail(activity).requireView()
        driver.await("summary total") { digits(summary.findViewById(R.id.totalHarga)) == "33000" }
        assertEquals("30000", digits(summary.findViewById(R.id.subtotalTxt)))

        // the stand-in holds the bill as the app showed it: the table, the two teas and the tax
        val order = storedOrder()
        assertEquals(4L, order.get("pointId").asLong)
        assertEquals(33000L, order.get("totalAmount").asLong)
        assertEquals(3000L, order.get("taxValue").asLong)
        assertEquals(1L, order.get("state").asLong)

        // the customer pays Rp50.000 in cash at the counter; the payment's push reaches the tablet
        val invoiceId = driver.paidInCashAtTheCounter(order.get("orderId").asLong, 50000)
        invoicePaidPush(invoiceId)

        driver.await("payment result") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        driver.await("receipt") { activity.findViewById<TextView>(R.id.paymentChangeTxt)?.text?.isNotEmpty() == true }
        assertEquals("33000", digits(activity.findViewById(R.id.totalTxt)))
        assertEquals("50000", digits(activity.findViewById(R.id.totalPaymentTxt)))
        assertEquals("17000", digits(activity.findViewById(R.id.paymentChangeTxt)))
        val paid = storedOrder()
        assertEquals(3L, paid.get("state").asLong)
        assertEquals(invoiceId, paid.getAsJsonObject("invoice").get("id").asLong)
        assertEquals(33000L, paid.get("totalAmount").asLong)
        assertEquals(17000L, paid.get("paymentChange").asLong)

        // leaving the receipt goes back to the table map (the summary was taken off the way back)
        driver.newTransactionFromTheReceipt(activity)
    }

    /** Back on the summary (MainActivity hands the press to the screen) leaves the bill open and shows the tables. */
    @Test
    fun backOnTheSummaryGoesToTheTablesWithTheBillOpen() {
        val activity = twoTehTarikOnTheTabletOrderScreen()
        confirmedOnTheDetail(activity)
        activity.onBackPressed()
        driver.await("back to the tables") {
            driver.innerDestination(activity) == R.id.storeTableFragment && driver.innerScreen(activity)?.view != null
        }
        ScreenWatch.runUntil(500) { false }
        assertEquals(R.id.storeTableFragment, driver.innerDestination(activity))
        assertEquals(1L, storedOrder().get("state").asLong)
    }
}
