/*
 * Drives the app under Robolectric as a kitchen account and as a cashier, then checks what the
 * screens show and what the backend store holds. In the first test the kitchen account logs in and
 * sees one seeded order as a card. Its item rows are read from RecyclerViews nested inside the
 * outer list of cards, one item is ticked and marked done, and the stored item states are checked.
 * Because each card's timer keeps the main looper busy, the kitchen steps pump the looper through
 * pumpUntil, while the other tests use driver.await. The shipping check test adds a destination to
 * the inner navigation graph at runtime and navigates to it.
 */
package velrolia.tech.pasarind.jobs

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.fragment.CheckOngkirFragment
import velrolia.tech.pasarind.fragment.KitchenFragment
import velrolia.tech.pasarind.fragment.StoreTableFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/** The kitchen display and the shipping cost check. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land")
class KitchenJobsTest {

    /**
     * Built anew in start before each test and stopped in stop, so no driver or app state is
     * shared between tests through this field.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    /**
     * Null when the driver finds no inner nav host; callers here apply !! to it, so a missing host
     * fails the test at that point.
     */
    private fun innerNav(activity: MainActivity): NavController? = driver.innerHost(activity)?.navController

    private fun texts(root: View?) = ScreenWatch.visibleTexts(root)

    /**
     * Runs the main looper task by task as the device's clock goes on. Each order card's timer posts itself again
     * at once, so the looper never goes idle while cards are shown and the shared wait (which idles it) can't be
     * used on this screen.
     */
    private fun pumpUntil(what: String, done: () -> Boolean) {
        // Shadow of the main looper, used to run its queued tasks one at a time instead of waiting
        // for it to go idle.
        val looper = shadowOf(Looper.getMainLooper())
        // A 15 second wall-clock budget; once it runs out, the assertion in the loop fails with
        // the step's name as its message.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue(what, System.currentTimeMillis() < deadline)
            // Each round sets the clock 10 ms past the current uptime, so delayed posts such as
            // the card timers fall due bit by bit.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 10)
            var ran = 0
            // Runs at most 500 tasks per round, so a timer that posts itself again can't trap the
            // loop; done() is checked again after each round.
            while (!looper.isIdle && ran++ < 500) looper.runOneTask()
            // A short real sleep lets work on other threads move forward before the next round.
            Thread.sleep(5)
        }
    }

    private fun kitchenLogsIn(): MainActivity {
        // Set before launch so the launched activity reads the value false.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "dapur@toko.test", "dapur123")
        return activity
    }

    /** The order cards' item rows, each with its texts. */
    private fun itemRows(activity: MainActivity): List<View> {
        // Returns an empty list while the kitchen screen isn't the inner screen, so a polling
        // caller just sees no rows yet.
        val screen = driver.innerScreen(activity) as? KitchenFragment ?: return emptyList()
        val cards = screen.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Only children that are laid out are visited, in the outer list of cards and in each
        // card's own list (which has the same id), so rows scrolled off screen are left out.
        return (0 until cards.childCount).flatMap { c ->
            val items = cards.getChildAt(c).findViewById<RecyclerView>(R.id.mRecyclerView)
            (0 until items.childCount).map { items.getChildAt(it) }
        }
    }

    /**
     * Matches by substring on any text of the row, so "Kopi Susu" finds the row titled "Kopi Susu
     * Gula Aren".
     */
    private fun itemRow(activity: MainActivity, name: String): View? =
        itemRows(activity).firstOrNull { row -> texts(row).any { it.contains(name) } }

    @Test
    fun theKitchenSeesTheOrdersSentToItAndMarksAnItemDone() {
        // a bill the cashier took at table 1 of the kitchen's outlet, as the order stand-in keeps it
        synchronized(driver.backend.store()) {
            driver.backend.store().add("orders", JsonParser.parseString(
                """{"orderId": 51, "storeId": 1, "pointId": 1, "orderName": "Bu Sari", "state": 1,
                   "created": "2026-01-05 10:00:00", "updatedTime": 1767600000000, "totalAmount": 73000, "totalItem": 3,
                   "subOrder": [{"subOrderId": 11, "orderId": "51", "state": 0, "created": "2026-01-05 10:00:00",
                     "items": [
                       {"id": "11-1", "subOrderId": 11, "productVariantId": 102, "title": "Kopi Susu Gula Aren", "subtitle": "Large",
                        "requestQuantity": 2, "approvedQuantity": 2, "notes": "less sugar", "itemState": 0},
                       {"id": "11-2", "subOrderId": 11, "productVariantId": 401, "title": "Nasi Goreng Kampung",
                        "subtitle": "Nasi Goreng Kampung", "requestQuantity": 1, "approvedQuantity": 1, "itemState": 0}]}]}""").asJsonObject)
        }
        val activity = kitchenLogsIn()
        pumpUntil("kitchen home") { driver.innerScreen(activity) is KitchenFragment }
        // The card is shown once the fried-rice item row has been laid out.
        pumpUntil("order card") { itemRow(activity, "Nasi Goreng Kampung") != null }
        val card = texts(driver.innerScreen(activity)!!.requireView())
        // Each expected entry must be one whole visible text: pointId 1 as the table label,
        // requestQuantity 2 as "2X", the coffee's title joined with its subtitle, and its notes.
        assertTrue(card.toString(), card.containsAll(listOf("Meja 1", "Bu Sari", "1.", "2X", "Kopi Susu Gula Aren Large", "less sugar")))

        // the cook ticks the fried rice and marks it done
        itemRow(activity, "Nasi Goreng Kampung")!!.performClick()
        pumpUntil("ticked") { true }
        activity.findViewById<View>(R.id.doneBtn).performClick()
        // Items at index 1 (fried rice) and 0 (coffee) follow the seeded order; this passes only
        // once item 1 is stored with state 2 and item 0 is still 0, so only the ticked item was
        // changed.
        pumpUntil("item done") {
            synchronized(driver.backend.store()) {
                val items = driver.backend.store().find("orders", "orderId", 51)!!
                    .getAsJsonArray("subOrder")[0].asJsonObject.getAsJsonArray("items")
                items[1].asJsonObject.get("itemState").asInt == 2 && items[0].asJsonObject.get("itemState").asInt == 0
            }
        }
        // the list comes again: the fried rice is on its way, the coffee still waiting
        pumpUntil("states shown") {
            itemRow(activity, "Nasi Goreng Kampung")?.let { texts(it).contains("Delivering") } == true &&
                itemRow(activity, "Kopi Susu")?.let { texts(it).contains("Waiting list") } == true
        }
    }

    @Test
    fun aKitchenWithNoOrdersSaysSo() {
        val activity = kitchenLogsIn()
        // The shared await works here because with no cards there is no timer posting itself
        // again, so the looper can go idle.
        driver.await("kitchen home") { driver.innerScreen(activity) is KitchenFragment }
        val empty = activity.findViewById<TextView>(R.id.emptyTxt)
        // Waits for both conditions together: the empty text is visible and holds exactly the
        // kitchen's empty string.
        driver.await("empty text") { empty.visibility == View.VISIBLE && empty.text == activity.getString(R.string.text_empty_kitchen) }
        assertEquals(0, itemRows(activity).size)
    }

    /**
     * No screen or menu of the app leads to the shipping cost check, so it is opened here as a destination
     * added to the dashboard's graph. The origin city field suggests the cities the start stored.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun theShippingCheckSuggestsTheStoredCities() {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "kasir@toko.test", "kasir123")
        driver.await("table map") { driver.innerScreen(activity) is StoreTableFragment }

        val nav = innerNav(activity)!!
        // A freshly generated id can't clash with the graph's existing destination ids.
        val check = View.generateViewId()
        // The destination is built by the graph's FragmentNavigator from the fragment's class name
        // and added to the graph already in use, so navigating to its id opens the screen.
        nav.graph.addDestination(nav.navigatorProvider.getNavigator(FragmentNavigator::class.java).createDestination().apply {
            id = check
            setClassName(CheckOngkirFragment::class.java.name)
        })
        nav.navigate(check)
        driver.await("shipping check") { driver.innerScreen(activity) is CheckOngkirFragment }

        val city = activity.findViewById<AutoCompleteTextView>(R.id.cityAsalEdt)
        // A count above zero means the stored cities have been loaded into the field's adapter.
        driver.await("cities loaded") { (city.adapter?.count ?: 0) > 0 }
        // With threshold 3, suggestions begin at three typed characters, which is exactly the
        // length of "Jak".
        assertEquals(3, city.threshold)
        city.requestFocus()
        city.setText("Jak")
        // After filtering, only the two cities containing the typed prefix remain in the adapter.
        driver.await("suggestions") { city.adapter.count == 2 }
        // Sorted before comparing, so the order the adapter gives them in doesn't matter.
        assertEquals(listOf("Kota Jakarta Pusat", "Kota Jakarta Selatan"), (0 until city.adapter.count).map { city.adapter.getItem(it).toString() }.sorted())

        // Tapping this view in the shipping screen returns to the table map, which the next await
        // checks.
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.pointer_options).performClick()
        driver.await("back") { driver.innerScreen(activity) is StoreTableFragment }
    }
}
