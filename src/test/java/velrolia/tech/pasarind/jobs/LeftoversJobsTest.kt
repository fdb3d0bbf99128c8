/*
 * Seeds one open order in the backend store and logs the owner in with no cashier log in the
 * session. The test opens that order from the transaction history and taps its pay action. It then
 * goes through the must-open-cashier dialog and the open-cashier dialog. Finally it checks that
 * exactly one cashier log was stored, that the session now carries that log's id, and that
 * navigation reaches the order confirmation.
 */
package velrolia.tech.pasarind.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.fragment.OrderDetailSuccessFragment
import velrolia.tech.pasarind.util.UserFunction

/**
 * The last listener copies put to work: paying an open order from its detail while no cashier is open opens the
 * cashier there (OrderDetailSuccessOpenCashierListener), and the opened log is the session's from then on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land")
class LeftoversJobsTest {

    /**
     * Created fresh before each test and stopped after it.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    @Test
    fun payingAnOpenOrderFromItsDetailOpensTheCashierAndKeepsItsLogInTheSession() {
        // Order 2001 is open (state 1) with one item; its invoice id INV-2001 is the text the test
        // looks for in the history list.
        driver.backend.store().add("orders", JsonParser.parseString("""{"orderId":2001,"storeId":1,"pointId":1,
            "orderName":"Meja 5","invoiceId":"INV-2001","created":"2024-03-04 10:00:00","updatedTime":1709521200000,
            "state":1,"fromBayarind":0,"refundStatus":0,"amountBeforeFeeAndDiscount":18000,"totalAmount":18000,
            "totalItem":1,"subOrder":[{"subOrderId":6001,"orderId":2001,"state":1,"created":"2024-03-04 10:00:00",
            "items":[{"id":8001,"subOrderId":6001,"productVariantId":101,"title":"Kopi Susu Gula Aren",
            "subtitle":"Regular","sellingPrice":18000,"requestQuantity":1,"approvedQuantity":1}]}]}""").asJsonObject)
        val activity = driver.ownerLogsInTo("Menteng")
        // A precondition: the session has no cashier log, which is what makes the app ask for a
        // cashier to be opened when paying.
        assertEquals(null, UserFunction.instance.loginSession?.cashierLog)
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }
        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        driver.await("the open order listed") { driver.rowTexts(list).any { it.contains("INV-2001") } }
        // The index comes from the row texts; scrolling there lets the list bind that row, since
        // findViewHolderForAdapterPosition returns null until the row is laid out.
        val position = driver.rowTexts(list).indexOfFirst { it.contains("INV-2001") }
        list.scrollToPosition(position)
        driver.await("row INV-2001") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        driver.await("order detail") { (driver.innerScreen(activity) as? OrderDetailSuccessFragment)?.view != null }
        val detail = driver.innerScreen(activity) as OrderDetailSuccessFragment
        var pay: View? = null
        driver.await("the pay action") {
            // Searches the whole window, not just the fragment's view, because the action sits in
            // the toolbar; the text must match exactly.
            pay = shownTextView(activity.window.decorView, "Bayar")
            pay != null
        }
        pay!!.performClick()

        // The dialog is matched by the app's own string resource, so a change to the wording
        // doesn't break the test.
        driver.await("must open the cashier") { driver.latestDialogTexts().contains(activity.getString(R.string.err_dialog_must_open_cashier)) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        var dialog: DialogFragment? = null
        driver.await("open-cashier dialog") {
            // The open-cashier dialog is a child of the detail fragment, found by the tag
            // "dialogOpenCashier", and is used only once its view exists.
            dialog = detail.childFragmentManager.findFragmentByTag("dialogOpenCashier") as DialogFragment?
            dialog?.view != null
        }
        dialog!!.requireView().findViewById<EditText>(R.id.amountEdt).setText("150000")
        dialog!!.requireView().findViewById<View>(R.id.saveBtn).performClick()

        driver.await("cashier opened on the stand-in") { driver.backend.store().records("cashierLogs").isNotEmpty() }
        // single() fails if no cashier log or more than one was stored, so this also proves
        // exactly one opening.
        val opened = driver.backend.store().records("cashierLogs").single()
        driver.await("the opened log in the session") { UserFunction.instance.loginSession?.cashierLog != null }
        // Compares the stored record's id with the session log's id, so the session holds the log
        // that was just opened.
        assertEquals(opened.get("id").asLong, UserFunction.instance.loginSession!!.cashierLog!!.id)
        driver.await("on to the order confirmation") { driver.innerDestination(activity) == R.id.orderConfirmationFragment }
    }

    /** The shown view with this text (a toolbar action is one). */
    private fun shownTextView(root: View, text: String): View? {
        // Hidden subtrees are skipped as a whole, so a matching view inside a hidden parent is
        // never returned.
        if (!root.isShown) return null
        if (root is TextView && root.text.toString() == text) return root
        // Depth-first in child order; the first match found is returned.
        if (root is ViewGroup) for (i in 0 until root.childCount) shownTextView(root.getChildAt(i), text)?.let { return it }
        return null
    }
}
