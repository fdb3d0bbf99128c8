/*
 * Walks the owner's and the cashier's history screens under Robolectric, on a tablet with a drawer
 * by default or on a phone where a test overrides the qualifiers. start seeds the orders,
 * qrisPayments and withdrawals collections from a resource file before each test, so every screen
 * reads those records through the app's own backend calls; a test needing an extra record adds it
 * to the store before login. Waits go through AppDriver polling and ScreenWatch.runUntil, and
 * pickers or lists the app opens as dialogs are reached as Robolectric's latest dialog. Filter
 * checks compare the invoice ids, payer names or counts the list shows with those expected.
 */
package velrolia.tech.pasarind.jobs

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.fragment.DialogDetailQris
import velrolia.tech.pasarind.fragment.HistoryFragment
import velrolia.tech.pasarind.fragment.QrisHistoryFragment
import velrolia.tech.pasarind.fragment.WithdrawalHistoryFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/**
 * Transaction history, QRIS payments history, withdrawal history: the owner opens them from the drawer
 * (tablet) or from his phone home, over the earlier sales of the Menteng outlet that the backend stand-in holds
 * (src/test/resources/history-data.json); the Kemang outlet has none.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land")
class HistoryJobsTest {

    /**
     * Rebuilt and seeded before every test, stopped after it.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
        // Only these three collections are loaded from history-data.json; everything else in the
        // store stays as AppDriver sets it up.
        driver.seed("history-data.json", "orders", "qrisPayments", "withdrawals")
    }

    @After
    fun stop() = driver.stop()

    /**
     * Whatever the dashboard shows right now; !! fails the test if nothing is there.
     */
    private fun screen(activity: MainActivity): Fragment = driver.innerScreen(activity)!!

    /** Picks a day in the date picker the app has just opened. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        // Assumes the click just before opened a DatePickerDialog and that it is the newest dialog
        // Robolectric recorded; any other dialog fails the cast.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months count from zero here, so callers pass one less than the calendar month they mean.
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A predicate that is never true makes runUntil wait out its whole 200 ms, giving the date
        // callback time to reach the screen before the next step.
        ScreenWatch.runUntil(timeoutMs = 200) { false }
    }

    @Test
    fun theTransactionHistoryListsTheOutletsOrdersByDayNewestFirstAndSortsOldestFirst() {
        val activity = driver.ownerLogsInTo("Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }

        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        // Waits until the list shows these invoices in this order; the default order is newest
        // first.
        driver.awaitInvoices(list, listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))
        val rows = driver.rowTexts(list).flatten()
        // one header per day, each order with its state, total and items
        assertTrue(rows.toString(), rows.containsAll(listOf("Sun, March 03, 2024", "Sat, March 02, 2024", "Fri, March 01, 2024")))
        assertTrue(rows.toString(), rows.containsAll(listOf("Void", "Successfull", "Cancelled", "Rp 64.000")))
        // An order with two items lists their titles joined by a comma and a space.
        assertTrue(rows.toString(), rows.contains("Kopi Susu Gula Aren Regular, Kopi Susu Gula Aren Large"))

        // The sort is an item of the activity's options menu, so it is clicked through the shadow
        // activity.
        shadowOf(activity).clickMenuItem(R.id.action_sort_date_asc)
        driver.awaitInvoices(list, listOf("INV-1001", "INV-1002", "INV-1003", "INV-1004"))
    }

    @Test
    fun theTransactionHistoryFiltersByStateAndByDate() {
        val activity = driver.ownerLogsInTo("Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }
        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        driver.awaitInvoices(list, listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))

        // the cancelled ones only
        activity.findViewById<Spinner>(R.id.spinner_transaction_option).setSelection(2)
        // setSelection delivers its item-selected callback later through the message queue, so the
        // main thread has to run before submit reads the choice.
        ScreenWatch.runUntil(timeoutMs = 200) { false }
        activity.findViewById<View>(R.id.btn_submit_transaction).performClick()
        driver.awaitInvoices(list, listOf("INV-1002"))

        // back to all states, then the orders of 2 and 3 March
        activity.findViewById<View>(R.id.btn_reset_transaction).performClick()
        driver.awaitInvoices(list, listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))
        activity.findViewById<View>(R.id.tv_start_date).performClick()
        pickDate(2024, 2, 2)
        activity.findViewById<View>(R.id.tv_end_date).performClick()
        pickDate(2024, 2, 3)
        // Checks pickDate took effect on the screen before the filter is submitted.
        assertEquals("02 Mar 2024", activity.findViewById<TextView>(R.id.tv_start_date).text.toString())
        activity.findViewById<View>(R.id.btn_submit_transaction).performClick()
        // Both bounds are inclusive: orders of the start day and of the end day are both listed.
        driver.awaitInvoices(list, listOf("INV-1004", "INV-1003"))
    }

    @Test
    fun theTransactionHistoryFiltersByTheCategoryOfTheOrdersFirstItem() {
        // besides the seeded orders of Kopi Susu Gula Aren (Kopi), an order of Teh Tarik (Non-Kopi) paid on 4 March
        driver.backend.store().add("orders", JsonParser.parseString("""{"orderId": 1005, "storeId": 1, "orderName": "Meja 1",
            "invoiceId": "INV-1005", "created": "2024-03-04 08:00:00", "updatedTime": 1709514000000, "state": 3, "refundStatus": 0,
            "paymentMethod": "CASH", "totalAmount": 15000, "totalItem": 1, "subOrder": [{"subOrderId": 5005, "orderId": 1005,
            "state": 3, "items": [{"id": 7007, "subOrderId": 5005, "productVariantId": 301, "title": "Teh Tarik",
            "subtitle": "Teh Tarik", "sellingPrice": 15000, "requestQuantity": 1}]}]}""").asJsonObject)
        val activity = driver.ownerLogsInTo("Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }
        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        driver.awaitInvoices(list, listOf("INV-1005", "INV-1004", "INV-1003", "INV-1002", "INV-1001"))

        val categories = activity.findViewById<Spinner>(R.id.spinner_category_content)
        fun pick(label: String) {
            // The category items arrive from the backend after the screen opens, so the position
            // is looked up by label each time rather than fixed.
            fun position() = (0 until (categories.adapter?.count ?: 0)).firstOrNull { categories.adapter.getItem(it) == label }
            driver.await("category $label") { position() != null }
            categories.setSelection(position()!!)
            // Lets the spinner's selection callback run before a button reads the choice.
            ScreenWatch.runUntil(timeoutMs = 200) { false }
        }
        pick("Non-Kopi")
        // The first category is applied with btn_submit_transaction, the later ones with
        // btn_filter_transaction; each leads to a reloaded list.
        activity.findViewById<View>(R.id.btn_submit_transaction).performClick()
        driver.awaitInvoices(list, listOf("INV-1005"))
        pick("Kopi")
        activity.findViewById<View>(R.id.btn_filter_transaction).performClick()
        // Every seeded order falls under Kopi, so these four return.
        driver.awaitInvoices(list, listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))
        pick("All")
        activity.findViewById<View>(R.id.btn_filter_transaction).performClick()
        // All lifts the category filter and brings back all five.
        driver.awaitInvoices(list, listOf("INV-1005", "INV-1004", "INV-1003", "INV-1002", "INV-1001"))
    }

    /** A search in the list of non-cash methods narrows that opening alone: the next one lists all five again. */
    @Test
    fun theNonCashMethodsAreAllListedAgainAfterASearchInThem() {
        val activity = driver.ownerLogsInTo("Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }
        driver.awaitInvoices(activity.findViewById(R.id.rv_transaction_history), listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))
        // Position 2 of the payment spinner is the choice under which the non-cash method picker
        // below is used.
        activity.findViewById<Spinner>(R.id.spinner_payment).setSelection(2)
        ScreenWatch.runUntil(timeoutMs = 200) { false }
        // Looks only at the newest dialog while it is showing, so a closed method list reads as
        // null.
        fun methods(): RecyclerView? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(R.id.vRecycler)

        activity.findViewById<View>(R.id.vSelectNonCashPaymentTab).performClick()
        // The adapter holds the full list of five methods.
        driver.await("five methods") { methods()?.adapter?.itemCount == 5 }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.searchEdt).setText("Kartu")
        // childCount counts the rows laid out after the search; two methods match Kartu.
        driver.await("the two cards") { methods()?.childCount == 2 }
        // Choosing the first match closes the list and puts the method's name on the tab.
        methods()!!.getChildAt(0).performClick()
        driver.await("debit chosen") { activity.findViewById<TextView>(R.id.vSelectNonCashPaymentTab).text == "Kartu Debit" }

        activity.findViewById<View>(R.id.vSelectNonCashPaymentTab).performClick()
        driver.await("the list again") { methods() != null }
        ScreenWatch.runUntil(timeoutMs = 200) { false }
        // After reopening, the adapter holds all five again, so the earlier search no longer
        // narrows it.
        assertEquals(5, methods()!!.adapter!!.itemCount)
    }

    /** The owner at Menteng opens the QRIS history, once it lists the outlet's three payments. */
    private fun ownerOpensTheQrisHistory(): MainActivity {
        val activity = driver.ownerLogsInTo("Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_pending_money))
        driver.await("QRIS history") { driver.innerDestination(activity) == R.id.qrisHistoryTab }
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Three payments is the seeded count for this outlet; both QRIS tests start from this
        // state.
        driver.await("payments") { (list.adapter?.itemCount ?: 0) == 3 }
        return activity
    }

    @Test
    fun theQrisHistoryShowsThePaymentsReceivedTheirTotalAndDetailAndFiltersByPayer() {
        val activity = ownerOpensTheQrisHistory()
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        val rows = driver.rowTexts(list)
        // The first text of each row is the payer's name, in the list's own order.
        assertEquals(listOf("Andi Wijaya", "Sari Dewi", "Rina Kartika"), rows.map { it.first() })
        assertTrue(rows.toString(), rows[2].containsAll(listOf("GoPay", "RRN240302001", "Rp 64.000")))
        // 119000 is the sum of the three payments, so with 64000 and 35000 among them the third is
        // 20000.
        assertEquals("Rp 119.000", activity.findViewById<TextView>(R.id.totalPendingMoneyTxt).text.toString())

        // a payment's detail
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        var detail: DialogFragment? = null
        driver.await("payment detail") {
            // The detail is a DialogFragment in the current screen's child manager; the wait lasts
            // until its dialog is actually showing, not merely added.
            detail = screen(activity).childFragmentManager.findFragmentByTag("DialogDetailQris") as DialogFragment?
            detail?.dialog?.isShowing == true
        }
        assertTrue(detail is DialogDetailQris)
        // Read from the dialog window's decor view, since a dialog's views are not part of the
        // activity's hierarchy.
        val texts = ScreenWatch.visibleTexts(detail!!.dialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Sari Dewi", "OVO", "Rp 35.000", "RRN240304001")))
        detail!!.dialog!!.findViewById<View>(R.id.btnClose).performClick()

        // the payments of one payer
        activity.findViewById<EditText>(R.id.customerNameTxt).setText("rina")
        activity.findViewById<View>(R.id.btn_action_filter).performClick()
        driver.await("filtered") { (list.adapter?.itemCount ?: 0) == 1 }
        assertEquals("Rina Kartika", driver.rowTexts(list).single().first())
        // searchLyt is still visible after the filter is applied.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchLyt).visibility)
    }

    @Test
    fun theQrisHistoryFiltersByDatesAndANewStartDateDropsTheEndDate() {
        val activity = ownerOpensTheQrisHistory()
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)

        // 1 to 2 March
        activity.findViewById<View>(R.id.startDateLyt).performClick()
        pickDate(2024, 2, 1)
        activity.findViewById<View>(R.id.endDateLyt).performClick()
        pickDate(2024, 2, 2)
        activity.findViewById<View>(R.id.btn_action_filter).performClick()
        // Only one payment falls within these two days.
        driver.await("filtered") { (list.adapter?.itemCount ?: 0) == 1 }
        assertEquals("Rina Kartika", driver.rowTexts(list).single().first())

        // from 29 February of a leap year on: the new start clears the end, and no end is asked for
        activity.findViewById<View>(R.id.startDateLyt).performClick()
        pickDate(2024, 1, 29)
        // The start date shows the day, the full month name and the year; the picked day exists
        // only because the year is a leap year.
        assertEquals("29 February 2024", activity.findViewById<TextView>(R.id.startDateTxt).text.toString())
        assertEquals("", activity.findViewById<TextView>(R.id.endDateTxt).text.toString())
        activity.findViewById<View>(R.id.btn_action_filter).performClick()
        // With no end date the filter runs from the start onward, bringing back all three.
        driver.await("all from 29 February") { (list.adapter?.itemCount ?: 0) == 3 }
    }

    @Test
    fun theWithdrawalHistoryListsTheOwnersWithdrawalsByDayWithTheirState() {
        val activity = driver.ownerLogsInTo("Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_withdrawal_histories))
        driver.await("withdrawal history") { driver.innerDestination(activity) == R.id.withdrawalHistoryFragment }

        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        // newest first: 5 March (one), 2 March (two); each day a header and a closing row
        driver.await("withdrawals") { (list.adapter?.itemCount ?: 0) == 7 }
        val rows = driver.rowTexts(list)
        // Withdrawal rows are told apart by a text starting with Rp; headers and closing rows
        // carry none.
        val withdrawals = rows.filter { it.any { text -> text.startsWith("Rp") } }
        // The last text of each withdrawal row is its state, in list order.
        assertEquals(listOf("Failed", "Waiting", "Success"), withdrawals.map { it.last() })
        assertEquals(listOf("Rp 40.000", "Rp 25.000", "Rp 50.000"), withdrawals.map { row -> row.first { it.startsWith("Rp") } })
        assertTrue(rows.toString(), withdrawals.all { it.containsAll(listOf("BCA - Budi Santoso", "1234567890")) })
        // Headers are the rows with a single text ending in the year.
        assertEquals(listOf("05 Mar 2024", "02 Mar 2024"), rows.filter { it.size == 1 && it[0].endsWith("2024") }.map { it[0] })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun onAPhoneTheOwnersHistoryHasTransactionQrisAndWithdrawalTabs() {
        val activity = driver.ownerLogsInTo("Menteng")
        // On a phone the owner's home is dashboardMenuFragmentNew, and the histories are reached
        // through its historyMenu instead of the drawer.
        driver.await("phone home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
        activity.findViewById<View>(R.id.historyMenu).performClick()
        driver.await("history") { driver.innerDestination(activity) == R.id.historyFragment }

        val history = screen(activity) as HistoryFragment
        val tabs = history.requireView().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf(activity.getString(R.string.page_transaction), activity.getString(R.string.page_pending_money),
            activity.getString(R.string.page_withdrawal)), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        driver.awaitInvoices(history.requireView().findViewById(R.id.rv_transaction_history), listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))

        val pager = history.requireView().findViewById<ViewPager>(R.id.viewPager)
        // Setting currentItem switches the ViewPager page; its fragments live in the history's
        // child manager, so they are found there by type.
        pager.currentItem = 1
        driver.await("QRIS page") { history.childFragmentManager.fragments.any { it is QrisHistoryFragment && it.view != null } }
        val qris = history.childFragmentManager.fragments.first { it is QrisHistoryFragment }
        val payments = qris.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        driver.await("payments") { (payments.adapter?.itemCount ?: 0) == 3 }
        assertEquals("Rp 119.000", qris.requireView().findViewById<TextView>(R.id.totalPendingMoneyTxt).text.toString())
        // the filter sheet: the payments of one payer
        qris.requireView().findViewById<View>(R.id.btn_action_filter).performClick()
        var sheet: DialogFragment? = null
        driver.await("filter sheet") {
            // On a phone the filter opens as a bottom sheet under the tag dialogBottomSheet in the
            // QRIS fragment's child manager.
            sheet = qris.childFragmentManager.findFragmentByTag("dialogBottomSheet") as DialogFragment?
            sheet?.view != null
        }
        sheet!!.requireView().findViewById<EditText>(R.id.customerNameTxt).setText("sari")
        sheet!!.requireView().findViewById<View>(R.id.submitBtn).performClick()
        // Waits for both the list narrowed to one and the sheet dismissed after submit.
        driver.await("filtered") { (payments.adapter?.itemCount ?: 0) == 1 && sheet?.isAdded != true }
        assertEquals("Sari Dewi", driver.rowTexts(payments).single().first())

        pager.currentItem = 2
        driver.await("withdrawal page") { history.childFragmentManager.fragments.any { it is WithdrawalHistoryFragment && it.view != null } }
        val withdrawals = history.childFragmentManager.fragments.first { it is WithdrawalHistoryFragment }
            .requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The same seven rows as on the tablet: headers, closing rows and three withdrawals.
        driver.await("withdrawals") { (withdrawals.adapter?.itemCount ?: 0) == 7 }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun onAPhoneTheCashiersHistoryHasNoWithdrawalTab() {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "kasir@toko.test", "kasir123")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        // A cashier chooses no outlet and lands on storeTableFragment.
        driver.await("cashier's home") { driver.innerDestination(activity) == R.id.storeTableFragment }
        driver.runOrderSync()
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("history") { driver.innerDestination(activity) == R.id.historyFragment }

        val history = screen(activity) as HistoryFragment
        val tabs = history.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Only two tabs for a cashier: there is no withdrawal page.
        assertEquals(listOf(activity.getString(R.string.page_transaction), activity.getString(R.string.page_pending_money)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        driver.awaitInvoices(history.requireView().findViewById(R.id.rv_transaction_history), listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))
        // printing the history is the owner's
        assertEquals(View.GONE, history.requireView().findViewById<View>(R.id.btn_action_print).visibility)
    }

    @Test
    fun anOutletWithoutSalesShowsEmptyHistories() {
        // Kemang has no seeded records, so every history should fall back to its empty state.
        val activity = driver.ownerLogsInTo("Kemang")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }
        driver.await("no transactions") {
            activity.findViewById<View>(R.id.lyt_error_transaction_history)?.visibility == View.VISIBLE &&
                activity.findViewById<TextView>(R.id.tv_error_transaction_history).text == activity.getString(R.string.empty_bill)
        }
        // The list itself is hidden while the empty message shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_transaction_history).visibility)

        driver.openFromDrawer(activity, activity.getString(R.string.nav_pending_money))
        driver.await("QRIS history") { driver.innerDestination(activity) == R.id.qrisHistoryTab }
        driver.await("no QRIS payments") {
            // The QRIS and withdrawal screens use the same errorLyt and errorTxt ids; each wait
            // runs only after its own destination has become current.
            activity.findViewById<View>(R.id.errorLyt)?.visibility == View.VISIBLE &&
                activity.findViewById<TextView>(R.id.errorTxt).text == activity.getString(R.string.empty_bill)
        }

        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_withdrawal_histories))
        driver.await("withdrawal history") { driver.innerDestination(activity) == R.id.withdrawalHistoryFragment }
        driver.await("no withdrawals") {
            // Withdrawals use empty_withdrawal as their empty message rather than empty_bill.
            activity.findViewById<View>(R.id.errorLyt)?.visibility == View.VISIBLE &&
                activity.findViewById<TextView>(R.id.errorTxt).text == activity.getString(R.string.empty_withdrawal)
        }
    }
}
