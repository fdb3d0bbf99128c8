package velrolia.tech.pasarind.jobs

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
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
import velrolia.tech.pasarind.api.service.TransactionDataService
import velrolia.tech.pasarind.fragment.DialogDetailQris
import velrolia.tech.pasarind.fragment.HistoryFragment
import velrolia.tech.pasarind.fragment.QrisHistoryFragment
import velrolia.tech.pasarind.fragment.WithdrawalHistoryFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/**
 * J25 order detail: the owner opens an earlier order of the Menteng outlet (src/test/resources/history-data.json)
 * from the transaction history; the detail screen loads it from the backend stand-in and shows its invoice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land")
class OrderDetailJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
        seedEarlierSales()
    }

    @After
    fun stop() = driver.stop()

    /** The stand-in holds the Menteng outlet's earlier orders, QRIS payments and withdrawals. */
    private fun seedEarlierSales() {
        val text = javaClass.classLoader!!.getResource("history-data.json")!!.readText()
        val seed = JsonParser.parseString(text).asJsonObject
        val store = driver.backend.store()
        synchronized(store) {
            for (name in listOf("orders", "qrisPayments", "withdrawals")) {
                seed.getAsJsonArray(name).forEach { store.add(name, it.deepCopy() as JsonObject) }
            }
        }
    }

    private fun innerHost(activity: MainActivity): NavHostFragment? {
        val outer = activity.supportFragmentManager.findFragmentById(R.id.splash_navigation) as NavHostFragment
        return outer.childFragmentManager.primaryNavigationFragment
            ?.childFragmentManager?.findFragmentById(R.id.dashboard_navigation) as NavHostFragment?
    }

    private fun innerDestination(activity: MainActivity): Int? = innerHost(activity)?.navController?.currentDestination?.id

    private fun screen(activity: MainActivity): Fragment = innerHost(activity)!!.childFragmentManager.primaryNavigationFragment!!

    /** The owner logs in to the named outlet; the order sync the login starts (B4) runs as Android would run it. */
    private fun ownerLogsInTo(outlet: String): MainActivity {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, outlet)
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("owner's home") { innerDestination(activity) in setOf(R.id.dashboardMenuFragment, R.id.dashboardMenuFragmentNew) }
        runOrderSync()
        return activity
    }

    private fun runOrderSync() {
        val started = generateSequence { shadowOf(driver.app).nextStartedService }.toList()
        val sync: Intent = started.first { it.component!!.className == TransactionDataService::class.java.name }
        Robolectric.buildIntentService(TransactionDataService::class.java, sync).create().handleIntent()
        ScreenWatch.runUntil(timeoutMs = 1_000) { false }
    }

    /** Taps the drawer row with this text. */
    private fun openFromDrawer(activity: MainActivity, text: String) {
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        driver.await("drawer rows") { (drawer.adapter?.itemCount ?: 0) > 0 }
        val rows = (0 until drawer.adapter!!.itemCount).map { i ->
            drawer.scrollToPosition(i)
            driver.await("drawer row $i") { drawer.findViewHolderForAdapterPosition(i) != null }
            ScreenWatch.visibleTexts(drawer.findViewHolderForAdapterPosition(i)!!.itemView)
        }
        val position = rows.indexOfFirst { it.contains(text) }
        assertTrue("no drawer row $text in $rows", position >= 0)
        drawer.scrollToPosition(position)
        driver.await("drawer row $text") { drawer.findViewHolderForAdapterPosition(position) != null }
        drawer.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The texts of every row of the list, in order (each row scrolled into view in turn). */
    private fun rowTexts(list: RecyclerView): List<List<String>> =
        (0 until (list.adapter?.itemCount ?: 0)).map { i ->
            list.scrollToPosition(i)
            driver.await("row $i") { list.findViewHolderForAdapterPosition(i) != null }
            ScreenWatch.visibleTexts(list.findViewHolderForAdapterPosition(i)!!.itemView)
        }

    /** The invoice numbers the transaction history shows, top to bottom. */
    private fun invoices(list: RecyclerView): List<String> = rowTexts(list).flatten().filter { it.startsWith("INV-") }

    private fun awaitInvoices(list: RecyclerView, expected: List<String>) {
        var shown: List<String> = emptyList()
        val held = ScreenWatch.runUntil { shown = invoices(list); shown == expected }
        assertTrue("expected $expected, shown $shown", held)
    }

    /** Picks a day in the date picker the app has just opened. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ScreenWatch.runUntil(timeoutMs = 200) { false }
    }

    @Test
    fun anOrderOfTheHistoryOpensItsDetailWithItsInvoice() {
        val activity = ownerLogsInTo("Menteng")
        openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { innerDestination(activity) == R.id.transactionHistoryTab }

        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        awaitInvoices(list, listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))
        val position = rowTexts(list).indexOfFirst { it.contains("INV-1004") }
        list.scrollToPosition(position)
        driver.await("row INV-1004") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        driver.await("order detail") { innerDestination(activity) == R.id.orderDetailSuccessFragment }
        val detail = screen(activity).requireView()
        var shown = emptyList<String>()
        val held = ScreenWatch.runUntil { shown = ScreenWatch.visibleTexts(detail); shown.any { it.contains("Kopi Susu Gula Aren") } }
        assertTrue("order detail shows $shown", held)
    }
}
