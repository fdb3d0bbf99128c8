/*
 * Drives the app's cashier work end to end under Robolectric: each test logs in through AppDriver,
 * opens the cashier from the table map or the owner's home, then moves through the cash recap
 * screens, checking both what the views show and what the backend's store recorded. The private
 * helpers wrap AppDriver.await polling so a fragment or dialog is touched only once its view
 * exists. screen reads the primary navigation fragment of the dashboard's inner host, and dialogOf
 * finds a DialogFragment by tag in a host's child manager. Tests share the UserFunction.instance
 * singleton, and each test gets a new AppDriver in start and releases it in stop.
 */
package velrolia.tech.pasarind.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Json
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.ui.closecashier.CashflowHistoryFragment
import velrolia.tech.pasarind.ui.closecashier.CashflowSummaryFragment
import velrolia.tech.pasarind.ui.closecashier.CashierLogFragment
import velrolia.tech.pasarind.ui.closecashier.CashierTransactionHistoryFragment
import velrolia.tech.pasarind.ui.closecashier.DetailCashierLogFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

/** Open the cashier, cash in and out, close the cashier and its recap (and logout while it is open). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class CashierJobsTest {

    /**
     * Rebuilt before every test by start and stopped after it; every helper goes through it to
     * launch, wait and reach the backend store.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    /** The screen the dashboard shows now, once it is the one asked for and its view is up. */
    private inline fun <reified T : Fragment> screen(activity: MainActivity): T {
        // Assigned inside the await predicate so the fragment seen when the condition held is the
        // one returned; the reified as? cast yields null while another screen is current, which
        // keeps the wait going.
        var found: T? = null
        driver.await(T::class.java.simpleName) {
            // The host inside the dashboard rather than the activity's own, because every screen
            // these tests use is nested within the dashboard destination.
            found = driver.innerHost(activity)?.childFragmentManager?.primaryNavigationFragment as? T
            found?.view != null
        }
        // Non-null whenever the predicate held, since that predicate required found's view to be
        // non-null.
        return found!!
    }

    /** The dialog a screen shows under [tag], once its view is up. */
    private fun dialogOf(host: Fragment, tag: String): DialogFragment {
        var found: DialogFragment? = null
        driver.await(tag) {
            // Looked up only among the host's child fragments, so the app must have shown the
            // dialog through that host's childFragmentManager under exactly this tag.
            found = host.childFragmentManager.findFragmentByTag(tag) as DialogFragment?
            found?.view != null
        }
        return found!!
    }

    /**
     * setText runs any TextWatcher the app has attached to the field, just as typing would, so
     * derived values such as the difference on the close dialog update.
     */
    private fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /**
     * Returns the text as displayed, formatting included, which is why the assertions compare it
     * with Utils.rupiahFormat output rather than raw numbers.
     */
    private fun textOf(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** The cashier logs in from the login screen and lands on the table map. */
    private fun cashierLogsIn(password: String = "kasir123"): MainActivity {
        // Cleared before launch so the app skips its first-time path; the flag sits on a shared
        // singleton and would otherwise carry over from whatever set it.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        // Tests that need another password change the account in the store first, then pass that
        // password here.
        driver.submitLogin(activity, "kasir@toko.test", password)
        driver.awaitDestination(activity, R.id.dashboardFragment)
        // Reaching dashboardFragment alone is not enough: the cashier's screen inside it must be
        // storeTableFragment, which openCashierOnTableMap works on.
        driver.await("table map") { driver.innerDestination(activity) == R.id.storeTableFragment }
        // the dashboard's first calls (its session check among them) answered, so a late session cannot undo an
        // opening made after this
        driver.awaitCallsDone()
        return activity
    }

    /** On the table map: the open-cashier button, the opening amount, save. */
    private fun openCashierOnTableMap(activity: MainActivity, amount: String) {
        // Fragment as the type accepts whatever the dashboard shows, which after cashierLogsIn is
        // the table map.
        val tables = screen<Fragment>(activity)
        val button = tables.requireView().findViewById<TextView>(R.id.startSoldBtn)
        // The label reflects the cashier state, btn_open_cashier while no log is open and
        // btn_mulai_jualan after opening, so waiting on it keeps the click from coming before that
        // state has loaded.
        driver.await("open-cashier button") { button.text == activity.getString(R.string.btn_open_cashier) }
        button.performClick()
        val dialog = dialogOf(tables, "dialogOpenCashier")
        type(dialog.requireView(), R.id.amountEdt, amount)
        dialog.requireView().findViewById<View>(R.id.saveBtn).performClick()
        // The opening counts as done once the login session holds a cashierLog; every later check
        // against the store relies on this wait.
        driver.await("cashier open") { UserFunction.instance.loginSession?.cashierLog != null }
    }

    /**
     * Read directly from the backend store's cashierLogs collection rather than through the app,
     * so assertions see exactly what the app wrote.
     */
    private fun logs(): List<JsonObject> = driver.backend.store().records("cashierLogs")

    @Test
    fun theCashierOpensTheCashierOnTheTableMapAndMaySellThen() {
        val activity = cashierLogsIn()
        openCashierOnTableMap(activity, "250000")

        // single fails if the save wrote zero or several logs, so this also checks one log per
        // opening.
        val log = logs().single()
        assertEquals(250000L, Json.number(log, "beginningCash"))
        assertNull(Json.string(log, "close"))
        // The session's log and the stored log share the same id.
        assertEquals(Json.number(log, "id"), UserFunction.instance.loginSession!!.cashierLog!!.id)
        // the table map's button now starts selling
        val button = screen<Fragment>(activity).requireView().findViewById<TextView>(R.id.startSoldBtn)
        driver.await("start selling") { button.text == activity.getString(R.string.btn_mulai_jualan) }
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    fun theOwnerOpensTheCashierFromHisHomeOnATablet() {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        // An owner chooses an outlet after login; the choice here is what puts storeId 2 on the
        // new log below.
        driver.chooseOutlet(activity, "Kemang")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        // On a tablet the owner lands on dashboardMenuFragment, which has its own startSoldBtn
        // with the same labels as the table map's.
        driver.await("owner's home") { driver.innerDestination(activity) == R.id.dashboardMenuFragment }

        val home = screen<Fragment>(activity)
        val button = home.requireView().findViewById<TextView>(R.id.startSoldBtn)
        driver.await("open-cashier button") { button.text == activity.getString(R.string.btn_open_cashier) }
        button.performClick()
        val dialog = dialogOf(home, "dialogOpenCashier")
        type(dialog.requireView(), R.id.amountEdt, "100000")
        dialog.requireView().findViewById<View>(R.id.saveBtn).performClick()

        driver.await("cashier open") { UserFunction.instance.loginSession?.cashierLog != null }
        val log = logs().single()
        // cashierId comes from the logged-in owner's account and storeId from the chosen outlet.
        assertEquals(1L, Json.number(log, "cashierId"))
        assertEquals(2L, Json.number(log, "storeId"))
        assertEquals(100000L, Json.number(log, "beginningCash"))
        driver.await("start selling") { button.text == activity.getString(R.string.btn_mulai_jualan) }
    }

    @Test
    fun theCashierRecordsCashInAndCashOutWithANote() {
        val activity = cashierLogsIn()
        openCashierOnTableMap(activity, "200000")
        // The drawer entry is found by its visible label, hence the string resource rather than a
        // literal.
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_rekap_kas))
        driver.await("cash recap") { driver.innerDestination(activity) == R.id.closeCashierHistoryFragment }
        val recap = screen<CashierLogFragment>(activity)
        // openCashierLyt becomes visible only after the recap has loaded the open log, so the name
        // check below waits for it.
        driver.await("open cashier shown") { recap.requireView().findViewById<View>(R.id.openCashierLyt).visibility == View.VISIBLE }
        assertEquals("Andi Pratama", textOf(recap.requireView(), R.id.cashierNameTxt))

        recap.requireView().findViewById<View>(R.id.cashInBtn).performClick()
        val cashIn = dialogOf(recap, "dialogCashin")
        type(cashIn.requireView(), R.id.amountEdt, "50000")
        type(cashIn.requireView(), R.id.noteEdt, "Tambah uang kembalian")
        cashIn.requireView().findViewById<View>(R.id.saveBtn).performClick()
        // The toast text is the only sign the save finished, so the wait compares it with
        // success_save_cashin before moving on to the cash out.
        driver.await("cash in saved") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.success_save_cashin) }

        recap.requireView().findViewById<View>(R.id.cashOutBtn).performClick()
        val cashOut = dialogOf(recap, "dialogCashout")
        type(cashOut.requireView(), R.id.amountEdt, "20000")
        type(cashOut.requireView(), R.id.noteEdt, "Beli es batu")
        cashOut.requireView().findViewById<View>(R.id.saveBtn).performClick()
        driver.await("cash out saved") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.success_save_cashout) }

        // In insertion order: the opening amount is stored as a type 1 flow with no note, the cash
        // in as type 2 and the cash out as type 3.
        val flows = driver.backend.store().records("cashFlows").map { Json.number(it, "type") to Json.string(it, "note") }
        assertEquals(listOf(1L to null, 2L to "Tambah uang kembalian", 3L to "Beli es batu"), flows)
        // The log keeps running totals, each here equal to its single entry: 50000 in and 20000
        // out.
        assertEquals(50000L, Json.number(logs().single(), "totalCashIn"))
        assertEquals(20000L, Json.number(logs().single(), "totalCashOut"))

        // the open log's cash flow lists the three entries
        recap.requireView().findViewById<View>(R.id.openCashierGreyLyt).performClick()
        driver.await("cash flow") { driver.innerDestination(activity) == R.id.detailCashFragment }
        val history = screen<CashflowHistoryFragment>(activity)
        val rows = history.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Three rows: the opening, the cash in and the cash out.
        driver.await("cash flow rows") { rows.childCount == 3 }
        assertTrue(ScreenWatch.visibleTexts(rows).containsAll(listOf(activity.getString(R.string.cash_in), "Beli es batu")))
    }

    /** The cash flow comes ten entries a page, and the list goes on to the next page at its end. */
    @Test
    fun theCashFlowListGoesOnToItsSecondPage() {
        val activity = cashierLogsIn()
        openCashierOnTableMap(activity, "200000")
        // eleven cash-ins beside the opening amount: twelve entries, two pages
        val store = driver.backend.store()
        // Done under the store's lock, so these additions cannot interleave with other code
        // synchronized on the same store.
        synchronized(store) {
            // The opening flow is copied so each new entry keeps its log and store fields; only
            // id, type and note change.
            val opening = store.records("cashFlows").single()
            (1..11).forEach { n ->
                store.add("cashFlows", opening.deepCopy().apply {
                    // nextId gives each copy a new id; type 2 is the cash-in type the previous
                    // test saw stored.
                    addProperty("id", store.nextId("cashFlows", "id")); addProperty("type", 2); addProperty("note", "Kas $n")
                })
            }
        }
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_rekap_kas))
        val recap = screen<CashierLogFragment>(activity)
        driver.await("open cashier shown") { recap.requireView().findViewById<View>(R.id.openCashierLyt).visibility == View.VISIBLE }
        recap.requireView().findViewById<View>(R.id.openCashierGreyLyt).performClick()
        val rows = screen<CashflowHistoryFragment>(activity).requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // At least ten rather than exactly ten, so the wait also passes if the second page has
        // already arrived.
        driver.await("first page") { (rows.adapter?.itemCount ?: 0) >= 10 }
        // Scrolling to the last loaded row is what makes the list ask for its next page.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        // 1 opening + 11 cash-ins = 12 rows, so both pages are in.
        driver.await("both pages") { rows.adapter?.itemCount == 12 }
    }

    @Test
    fun theCashierClosesTheCashierAndSeesTheRecapFromWhatTheBackendHolds() {
        // the PIN the close asks for is the account's password: this cashier's is six digits
        driver.backend.store().accountByUsername("kasir@toko.test").addProperty("password", "246810")
        // The account now holds 246810 in the store, so login uses it and the keypad entry below
        // must match it.
        val activity = cashierLogsIn("246810")
        openCashierOnTableMap(activity, "200000")
        // The summary figures below come from these two orders: 75000 in cash with 3 of one
        // product, 30000 by debit with 2 of another.
        driver.paidOrder(901, 75000, "CASH", "Kopi Susu", 3)
        driver.paidOrder(902, 30000, "DEBIT", "Roti Bakar", 2)

        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_rekap_kas))
        val recap = screen<CashierLogFragment>(activity)
        driver.await("open cashier shown") { recap.requireView().findViewById<View>(R.id.openCashierLyt).visibility == View.VISIBLE }
        recap.requireView().findViewById<View>(R.id.openCashierGreyLyt).performClick()
        val history = screen<CashflowHistoryFragment>(activity)
        val close = history.requireView().findViewById<View>(R.id.closeCashierBtn)
        // isShown needs the view and all its ancestors visible, so this waits until the screen has
        // laid out the close button.
        driver.await("close button") { close.isShown }
        close.performClick()

        // the PIN on the keypad
        val pin = dialogOf(history, "DIALOG PIN")
        // Pressed digit by digit as 2, 4, 6, 8, 1, 0; no confirm key is pressed, so the sixth
        // digit alone leads on to the summary.
        listOf(R.id.vB2, R.id.vB4, R.id.vB6, R.id.vB8, R.id.vB1, R.id.vB0).forEach {
            pin.requireView().findViewById<View>(it).performClick()
        }
        driver.await("cash summary") { driver.innerDestination(activity) == R.id.cashflowSummaryFragment }
        val summary = screen<CashflowSummaryFragment>(activity)
        val view = summary.requireView()
        driver.await("summary shown") { view.findViewById<View>(R.id.mNestedScrollView).visibility == View.VISIBLE }
        // opening 200.000 + cash sales 75.000 + debit 30.000
        assertEquals(Utils.rupiahFormat(200000), textOf(view, R.id.beginningCashTxt))
        assertEquals(Utils.rupiahFormat(305000), textOf(view, R.id.totalSystemIncomeTxt))
        // Both the by-method and by-product totals are 75000 + 30000 = 105000, the orders without
        // the opening; the Double overload of rupiahFormat is used to match how these fields are
        // formatted.
        assertEquals(Utils.rupiahFormat(105000.0), textOf(view, R.id.totalTransactionByPaymentMethodTxt))
        assertEquals(Utils.rupiahFormat(105000.0), textOf(view, R.id.totalSummaryProductTxt))
        assertTrue(ScreenWatch.visibleTexts(view).containsAll(listOf("Kopi Susu", "3x", "DEBIT")))

        view.findViewById<View>(R.id.closeCashierBtn).performClick()
        val dialog = dialogOf(summary, "dialogCloseCashier")
        // the debit sales are filled in as non-cash; the cashier counts the cash
        assertEquals("Rp 30.000,-", dialog.requireView().findViewById<EditText>(R.id.nonCashEdt).text.toString())
        // 280.000 counted with it is 5.000 more than the system holds: a surplus, not a shortage
        type(dialog.requireView(), R.id.cashEdt, "280000")
        // The difference is counted cash plus non-cash minus the system total: 280000 + 30000 −
        // 305000 = +5000.
        assertEquals("+" + Utils.rupiahFormat(5000.0), textOf(dialog.requireView(), R.id.valueSelisihTxt))
        // This second amount is the one saved, so the stored difference becomes a shortage.
        type(dialog.requireView(), R.id.cashEdt, "270000")
        dialog.requireView().findViewById<View>(R.id.saveBtn).performClick()

        // closedLyt appears once the close has gone through; the session's log is expected to be
        // cleared by then.
        driver.await("closed") { view.findViewById<View>(R.id.closedLyt).isShown }
        assertNull(UserFunction.instance.loginSession!!.cashierLog)
        val log = logs().single()
        assertNotNull(Json.string(log, "close"))
        assertEquals(270000L, Json.number(log, "cashInCashier"))
        assertEquals(30000L, Json.number(log, "nonCashInCashier"))
        // counted 300.000 against 305.000 in the system
        assertEquals("-" + Utils.rupiahFormat(5000), textOf(view, R.id.selisihTxt))

        // back from the summary (its toolbar's back button), the recap lists the closed log
        view.findViewById<View>(R.id.pointer_options).performClick()
        driver.await("cash recap") { driver.innerDestination(activity) == R.id.closeCashierHistoryFragment }
        val list = screen<CashierLogFragment>(activity).requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The closed log's row shows its system total of 305000.
        driver.await("closed log listed") { ScreenWatch.visibleTexts(list).contains(Utils.rupiahFormat(305000)) }

        // the closed log's detail and its transactions: no view of the app leads there now (only
        // CashflowHistoryFragment's own close dialog, which nothing opens, navigates there); go as it does
        driver.innerHost(activity)!!.navController.navigate(R.id.detailCloseCashierFragment,
            androidx.core.os.bundleOf(DetailCashierLogFragment.ARG_CASHIER_LOG_ID to Json.number(log, "id")))
        // The detail splits income into cash sales of 75000 and non-cash of 30000 and repeats the
        // −5000 difference saved at close.
        val detail = screen<DetailCashierLogFragment>(activity).requireView()
        driver.await("closed log detail") { detail.findViewById<View>(R.id.mNestedScrollView).isShown }
        assertEquals(Utils.rupiahFormat(75000), textOf(detail, R.id.totalCashTxt))
        assertEquals(Utils.rupiahFormat(30000), textOf(detail, R.id.totalNonCashTxt))
        assertEquals("-" + Utils.rupiahFormat(5000), textOf(detail, R.id.selisihTxt))
        detail.findViewById<View>(R.id.showTransactionHistoryBtn).performClick()
        driver.await("cashier transactions") { driver.innerDestination(activity) == R.id.cashierTransactionHistoryFragment }
        val transactions = screen<CashierTransactionHistoryFragment>(activity).requireView()
        driver.await("transactions shown") { transactions.findViewById<View>(R.id.mNestedScrollView).isShown }
        assertTrue(ScreenWatch.visibleTexts(transactions).containsAll(listOf("Tunai", "Debit", "Meja 1", "2x")))
        // The transaction screen's total is the two orders' 105000, without the opening amount.
        assertEquals(Utils.rupiahFormat(105000.0), textOf(transactions, R.id.totalTransactionQrTxt))
    }

    @Test
    fun closingWithAnEmptyCashAmountIsRefused() {
        // Same approach as the close test: a digits-only password set before login doubles as the
        // keypad PIN.
        driver.backend.store().accountByUsername("kasir@toko.test").addProperty("password", "135790")
        val activity = cashierLogsIn("135790")
        openCashierOnTableMap(activity, "100000")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_rekap_kas))
        val recap = screen<CashierLogFragment>(activity)
        driver.await("open cashier shown") { recap.requireView().findViewById<View>(R.id.openCashierLyt).visibility == View.VISIBLE }
        recap.requireView().findViewById<View>(R.id.openCashierGreyLyt).performClick()
        val history = screen<CashflowHistoryFragment>(activity)
        val close = history.requireView().findViewById<View>(R.id.closeCashierBtn)
        driver.await("close button") { close.isShown }
        close.performClick()
        val pin = dialogOf(history, "DIALOG PIN")
        // The keypad digits of 135790, matching the password set above.
        listOf(R.id.vB1, R.id.vB3, R.id.vB5, R.id.vB7, R.id.vB9, R.id.vB0).forEach {
            pin.requireView().findViewById<View>(it).performClick()
        }
        val summary = screen<CashflowSummaryFragment>(activity)
        val closeButton = summary.requireView().findViewById<View>(R.id.closeCashierBtn)
        driver.await("close button") { closeButton.isShown }
        closeButton.performClick()
        val dialog = dialogOf(summary, "dialogCloseCashier")
        // cashEdt is left empty before save.
        dialog.requireView().findViewById<View>(R.id.saveBtn).performClick()

        // The refusal arrives as a dialog rather than a toast, so the wait reads the newest
        // dialog's texts for err_cashin_amount.
        driver.await("refusal shown") { driver.latestDialogTexts().contains(activity.getString(R.string.err_cashin_amount)) }
        // The log still has no close value and the session still holds it, so the refused save
        // changed nothing.
        assertNull(Json.string(logs().single(), "close"))
        assertNotNull(UserFunction.instance.loginSession!!.cashierLog)
    }

    @Test
    fun logoutIsRefusedWhileTheCashierIsOpenAndLeadsToItsCashFlow() {
        val activity = cashierLogsIn()
        openCashierOnTableMap(activity, "150000")
        // Keluar is the drawer's logout label; with a log open, the app answers with an alert
        // instead of logging out.
        driver.openFromDrawer(activity, "Keluar")

        driver.await("refusal") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        // The alert's positive button leads to the open log's cash flow instead of only dismissing
        // it.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.await("cash flow") { driver.innerDestination(activity) == R.id.detailCashFragment }
        assertTrue(UserFunction.instance.isLogin)
        val rows = screen<CashflowHistoryFragment>(activity).requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The 150000 opening amount among the rows shows that the cash flow opened is the current
        // log's.
        driver.await("opening cash row") { ScreenWatch.visibleTexts(rows).contains(Utils.rupiahFormat(150000)) }
    }
}
