package velrolia.tech.pasarind.jobs

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.start.ScreenWatch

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
        driver.seed("history-data.json", "orders", "qrisPayments", "withdrawals")
    }

    @After
    fun stop() = driver.stop()

    private fun screen(activity: MainActivity): Fragment = driver.innerScreen(activity)!!

    /** The invoice numbers the transaction history shows, top to bottom. */
    private fun invoices(list: RecyclerView): List<String> = driver.rowTexts(list).flatten().filter { it.startsWith("INV-") }

    private fun awaitInvoices(list: RecyclerView, expected: List<String>) {
        var shown: List<String> = emptyList()
        val held = ScreenWatch.runUntil { shown = invoices(list); shown == expected }
        assertTrue("expected $expected, shown $shown", held)
    }


    @Test
    fun anOrderOfTheHistoryOpensItsDetailWithItsInvoice() {
        val activity = driver.ownerLogsInTo("Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_transaction_history))
        driver.await("transaction history") { driver.innerDestination(activity) == R.id.transactionHistoryTab }

        val list = activity.findViewById<RecyclerView>(R.id.rv_transaction_history)
        awaitInvoices(list, listOf("INV-1004", "INV-1003", "INV-1002", "INV-1001"))
        val position = driver.rowTexts(list).indexOfFirst { it.contains("INV-1004") }
        list.scrollToPosition(position)
        driver.await("row INV-1004") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        driver.await("order detail") { driver.innerDestination(activity) == R.id.orderDetailSuccessFragment }
        val detail = screen(activity).requireView()
        var shown = emptyList<String>()
        val held = ScreenWatch.runUntil { shown = ScreenWatch.visibleTexts(detail); shown.any { it.contains("Kopi Susu Gula Aren") } }
        assertTrue("order detail shows $shown", held)
    }
}
