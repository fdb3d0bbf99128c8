package velrolia.tech.pasarind.jobs

import android.app.IntentService
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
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
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.fragment.StoreTableFragment
import velrolia.tech.pasarind.fragment.TransactionFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/** J16 take an order, J18 save it as an open bill and the pending bills, B2 the catalog sync, B4 the order sync. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class OrderJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    private fun innerHost(activity: MainActivity): NavHostFragment? {
        val outer = activity.supportFragmentManager.findFragmentById(R.id.splash_navigation) as NavHostFragment
        return outer.childFragmentManager.primaryNavigationFragment
            ?.childFragmentManager?.findFragmentById(R.id.dashboard_navigation) as NavHostFragment?
    }

    private fun innerNav(activity: MainActivity): NavController? = innerHost(activity)?.navController

    private fun current(activity: MainActivity): Fragment? =
        innerHost(activity)?.childFragmentManager?.primaryNavigationFragment

    /**
     * The device's part for the IntentServices the app started (login, saves): each runs its onHandleIntent,
     * as Android does on the service's worker thread.
     */
    private fun runStartedServices() {
        val app = shadowOf(driver.app)
        generateSequence { app.nextStartedService }.forEach { intent ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<IntentService>
            val service = Robolectric.buildIntentService(type, intent).create().get()
            IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, intent)
        }
    }

    private fun texts(root: View?) = ScreenWatch.visibleTexts(root)

    /** The cashier logs in on a phone, the catalog syncs, and he opens the cashier from the table map. */
    private fun cashierAtTheTableMapWithTheCashierOpen(): MainActivity {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "kasir@toko.test", "kasir123")
        driver.await("table map") { current(activity) is StoreTableFragment }
        runStartedServices()
        driver.await("catalog synced") { UserFunction.instance.isServiceProductSuccess }

        val start = activity.findViewById<TextView>(R.id.startSoldBtn)
        driver.await("start button") { start.text.isNotEmpty() }
        start.performClick()
        var cashier: DialogFragment? = null
        driver.await("open cashier dialog") {
            cashier = current(activity)?.childFragmentManager?.findFragmentByTag("dialogOpenCashier") as DialogFragment?
            cashier?.view != null
        }
        cashier!!.requireView().findViewById<EditText>(R.id.amountEdt).setText("200000")
        cashier!!.requireView().findViewById<View>(R.id.saveBtn).performClick()
        driver.await("cashier open") { UserFunction.instance.loginSession?.cashierLog != null }
        return activity
    }

    /** A tap on a free table of the map opens the order screen for it, with the synced catalog's categories as tabs. */
    private fun openTheOrderScreen(activity: MainActivity, table: String): TransactionFragment {
        driver.await("start selling") {
            activity.findViewById<TextView>(R.id.startSoldBtn).text == activity.getString(R.string.btn_mulai_jualan)
        }
        val map = current(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        driver.await("tables") { (0 until map.childCount).any { texts(map.getChildAt(it)).contains(table) } }
        (0 until map.childCount).map { map.getChildAt(it) }.first { texts(it).contains(table) }.performClick()
        driver.await("order screen") { innerNav(activity)?.currentDestination?.id == R.id.transactionFragment }
        val screen = current(activity) as TransactionFragment
        driver.await("product rows") { productRow(screen, "Kopi Susu Gula Aren") != null }
        return screen
    }

    private fun productRow(screen: TransactionFragment, name: String): View? {
        val page = screen.childFragmentManager.fragments.firstOrNull { f ->
            f.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.let { list ->
                (0 until list.childCount).any { texts(list.getChildAt(it)).contains(name) }
            } ?: false
        } ?: return null
        val list = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(name) }
    }

    private fun topDialog(activity: MainActivity): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?

    /** Adds two large Kopi Susu Gula Aren through the variant dialog. */
    private fun addTwoLargeCoffees(activity: MainActivity, screen: TransactionFragment) {
        productRow(screen, "Kopi Susu Gula Aren")!!.performClick()
        var variants: RecyclerView? = null
        driver.await("variant dialog") {
            variants = topDialog(activity)?.view?.findViewById(R.id.mRecyclerView)
            (variants?.childCount ?: 0) == 2
        }
        val large = (0 until variants!!.childCount).map { variants!!.getChildAt(it) }.first { texts(it).contains("Large") }
        large.findViewById<View>(R.id.plusLyt).performClick()
        driver.await("one large") { topDialog(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).let { l ->
            (0 until l.childCount).any { texts(l.getChildAt(it)).contains("Large") && l.getChildAt(it).findViewById<EditText>(R.id.stockEdt).text.toString() == "1" } } }
        val list = topDialog(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Large") }
            .findViewById<View>(R.id.plusLyt).performClick()
        ScreenWatch.runUntil(200) { false }
        topDialog(activity)!!.requireView().findViewById<View>(R.id.savedBtn).performClick()
    }

    private fun cartRows(activity: MainActivity): List<List<String>> {
        val cards = activity.findViewById<android.view.ViewGroup>(R.id.cardList)
        return (0 until cards.childCount).map { ScreenWatch.visibleTexts(cards.getChildAt(it)) }
    }

    @Test
    fun theCashierTakesAnOrderAndSavesItAsAnOpenBill() {
        val activity = cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 1")
        assertEquals("Meja 1", activity.findViewById<TextView>(R.id.pilihMejaTxt).text.toString())
        addTwoLargeCoffees(activity, screen)

        // the cart: 2 × 24.000 = 48.000, plus the outlet's 10% tax (PB1) = 52.800
        driver.await("cart row") { cartRows(activity).any { row -> row.any { it.contains("Large") } } }
        val row = cartRows(activity).first { r -> r.any { it.contains("Large") } }
        assertTrue(row.toString(), row.contains("2 x"))
        driver.await("total with tax") { activity.findViewById<TextView>(R.id.totalTxt).text.toString().replace(Regex("[^0-9]"), "") == "52800" }

        // save: the bill is named and sent to the backend as an open order of the table
        activity.findViewById<View>(R.id.simpanBtn).performClick()
        var nameField: EditText? = null
        driver.await("bill name dialog") {
            nameField = ShadowDialog.getLatestDialog()?.findViewById(R.id.billNameEdt)
            nameField != null
        }
        nameField!!.setText("Bu Sari")
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btnOk).performClick()

        var saved: JsonObject? = null
        driver.await("order stored") {
            synchronized(driver.backend.store()) {
                saved = driver.backend.store().records("orders").firstOrNull()
            }
            saved != null
        }
        assertEquals("Bu Sari", saved!!.get("orderName").asString)
        assertEquals(52800L, saved!!.get("totalAmount").asLong)
        val items = saved!!.getAsJsonArray("subOrder")[0].asJsonObject.getAsJsonArray("items")
        assertEquals(1, items.size())
        assertEquals(2L, items[0].asJsonObject.get("approvedQuantity").asLong)
        assertEquals(102L, items[0].asJsonObject.get("productVariantId").asLong)
        assertEquals(1L, saved!!.get("pointId").asLong)
        // the cart is cleared for the next bill
        driver.await("cart cleared") { cartRows(activity).isEmpty() && screen.currentOrder == null }
    }
}
