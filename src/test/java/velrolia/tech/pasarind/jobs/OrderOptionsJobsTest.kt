/*
 * Robolectric tests that drive the cashier through an order's options on a portrait phone
 * configuration: choosing a customer for the order, setting a negotiated price that only the
 * cashier's PIN accepts, and paying an open bill through the promo dialog opened from the order
 * detail. Each test seeds the backend store through the driver, logs the cashier in to the table
 * map, taps a table and then clicks real views. Between steps it polls with driver.await until the
 * asynchronous UI settles. Results are checked on screen, in the backend's order records and in
 * the local cart table, so cashierAtTheOrderScreenOf must run before addTehTarik, and addTehTarik
 * before any cart or total check.
 */
package velrolia.tech.pasarind.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.fragment.DialogSelectCustomerFragment
import velrolia.tech.pasarind.fragment.TransactionFragment
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment
import velrolia.tech.pasarind.start.ScreenWatch

/** The order's options: the customer chosen for it and a negotiated price behind the PIN. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class OrderOptionsJobsTest {

    /**
     * A new AppDriver for each test; the backend store, the app context and the waiting all go
     * through it.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    /**
     * Visible texts of a view subtree; rows and dialogs are found by the labels they show rather
     * than by position.
     */
    private fun texts(root: View?) = ScreenWatch.visibleTexts(root)

    /**
     * The nullable cast gives null when no fragment has the tag "dialog", but throws if the tagged
     * fragment is not a DialogFragment.
     */
    private fun topDialog(activity: MainActivity): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?

    /** A tap on the named table of the map: the order screen of a free table, the bill list of a table with bills. */
    private fun tapTable(activity: MainActivity, table: String) {
        val map = driver.innerScreen(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Matching is by substring, so the first row whose texts contain the name is taken; -1
        // means the map has no such table.
        val row = driver.rowTexts(map).indexOfFirst { it.contains(table) }
        assertTrue("no table $table", row >= 0)
        // RecyclerView binds only rows near the viewport, so the row is scrolled in and its holder
        // polled for, since it stays null until the next layout pass.
        map.scrollToPosition(row)
        driver.await("table $table") { map.findViewHolderForAdapterPosition(row) != null }
        map.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /**
     * The default password must match the seeded cashier account; the PIN test passes the password
     * it has just set in the store.
     */
    private fun cashierAtTheOrderScreenOf(table: String, password: String = "kasir123"): MainActivity {
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen(password)
        tapTable(activity, table)
        driver.await("order screen") { driver.innerDestination(activity) == R.id.transactionFragment }
        return activity
    }

    /**
     * One direct child of cardList per cart line; an empty cart gives an empty list.
     */
    private fun cartRows(activity: MainActivity): List<View> {
        val cards = activity.findViewById<ViewGroup>(R.id.cardList)
        return (0 until cards.childCount).map { cards.getChildAt(it) }
    }

    /**
     * Every non-digit is stripped, so "Rp 16.500" becomes "16500" and totals are compared as plain
     * digit strings.
     */
    private fun total(activity: MainActivity) =
        activity.findViewById<TextView>(R.id.totalTxt).text.toString().replace(Regex("[^0-9]"), "")

    /** Teh Tarik (one variant, Rp15.000) sits on the second tab: one tap puts it in the cart. */
    private fun addTehTarik(activity: MainActivity) {
        // The cast fails unless the inner screen is the order screen, so this helper only works
        // after cashierAtTheOrderScreenOf.
        val screen = driver.innerScreen(activity) as TransactionFragment
        // Page index 1 is the second tab of the product pager.
        screen.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        var row: View? = null
        driver.await("Teh Tarik row") {
            // The product lists live in the pager's child fragments, and a page may not have been
            // created yet, so each poll searches the laid-out rows of every list that exists.
            row = screen.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .firstOrNull { texts(it).contains("Teh Tarik") }
            row != null
        }
        // One tap on the product row adds one unit of its single variant.
        row!!.performClick()
        // The tap is only taken as done once a cart row shows a quantity of "1 x".
        driver.await("cart row") { cartRows(activity).any { texts(it).contains("1 x") } }
    }

    private fun cart(): List<TmpTransaction> {
        var rows: List<TmpTransaction>? = null
        // The DAO delivers its rows through LiveData; the observer stores the first list it
        // receives and the await polls until that happens.
        AppDatabase.getInstance(driver.app)!!.tmpTransactionDao().getAllTransaction2().observeForever { rows = it }
        driver.await("cart read") { rows != null }
        return rows!!
    }

    @Test
    fun theCustomerChosenForTheOrderGoesWithItToTheBackend() {
        // The store is locked while seeding, as the other store reads in these tests also do.
        synchronized(driver.backend.store()) {
            // Two customers of business 1; the second one has a null email, and it is the one the
            // cashier picks.
            driver.backend.store().add("customers", JsonParser.parseString(
                """{"id": 7, "businessId": 1, "name": "Bu Hartini", "email": "hartini@contoh.test", "phone": "081311112222"}""").asJsonObject)
            driver.backend.store().add("customers", JsonParser.parseString(
                """{"id": 8, "businessId": 1, "name": "Pak Joko", "email": null, "phone": "081399990000"}""").asJsonObject)
        }
        val activity = cashierAtTheOrderScreenOf("Meja 1")
        addTehTarik(activity)

        // the customer row of the order screen opens the stand-in's customers; the cashier picks one
        activity.findViewById<View>(R.id.customerLyt).performClick()
        var list: RecyclerView? = null
        // Waits until exactly the two seeded customers are laid out; a dialog of another type
        // leaves list null and the count at 0.
        driver.await("customer list") {
            list = (topDialog(activity) as? DialogSelectCustomerFragment)?.view?.findViewById(R.id.mRecyclerView)
            (list?.childCount ?: 0) == 2
        }
        val rows = driver.rowTexts(list!!)
        // The first row shows the name and then the phone, and Bu Hartini comes first.
        assertEquals(listOf("Bu Hartini", "081311112222"), rows[0].take(2))
        // The row is found by its text, and the click goes to its parentLyt child rather than to
        // the row itself.
        list!!.findViewHolderForAdapterPosition(rows.indexOfFirst { it.contains("Pak Joko") })!!
            .itemView.findViewById<View>(R.id.parentLyt).performClick()
        driver.await("customer shown") { activity.findViewById<TextView>(R.id.pilihPelangganTxt).text.toString() == "Pak Joko" }

        // saved: the bill takes the customer's name and goes to the backend with the customer
        activity.findViewById<View>(R.id.simpanBtn).performClick()
        var saved: JsonObject? = null
        // Polls the backend's "orders" records until the saved bill arrives; the first record is
        // taken because the test starts with none.
        driver.await("order stored") {
            saved = synchronized(driver.backend.store()) { driver.backend.store().records("orders").firstOrNull() }
            saved != null
        }
        // 8 is the id seeded for Pak Joko, so the order carries the picked customer's id, a
        // customer object with that name, and the same name as its orderName.
        assertEquals(8L, saved!!.get("customerId").asLong)
        assertEquals("Pak Joko", saved!!.getAsJsonObject("customer").get("name").asString)
        assertEquals("Pak Joko", saved!!.get("orderName").asString)
        assertEquals(1L, saved!!.get("pointId").asLong)
    }

    @Test
    fun aNegotiatedPriceChangesTheLineAndTheTotalOnlyWithTheRightPin() {
        // the PIN asked for is the cashier's password, here six digits
        synchronized(driver.backend.store()) {
            // The six-digit password is written to the account in the store before login, so the
            // same digits both log in and unlock the PIN pad.
            driver.backend.store().accountByUsername("kasir@toko.test").addProperty("password", "246810")
        }
        val activity = cashierAtTheOrderScreenOf("Meja 2", "246810")
        addTehTarik(activity)
        // 15000 for one tea plus 10% tax gives 16500.
        driver.await("total with tax") { total(activity) == "16500" }

        // the cart row's dialog: a negotiated price of Rp12.000 for the Rp15.000 tea
        cartRows(activity).first { texts(it).contains("1 x") }.performClick()
        var detail: DialogFragment? = null
        // Polls until the top dialog is the row dialog, recognised by its hargaNegoEdt field.
        driver.await("row dialog") { detail = topDialog(activity); detail?.view?.findViewById<View>(R.id.hargaNegoEdt) != null }
        detail!!.requireView().findViewById<EditText>(R.id.hargaNegoEdt).setText("12000")
        // The field formats itself while typed: "12000" is shown as "Rp 12.000,-".
        assertEquals("Rp 12.000,-", detail!!.requireView().findViewById<EditText>(R.id.hargaNegoEdt).text.toString())
        detail!!.requireView().findViewById<View>(R.id.simpanBtn).performClick()

        // a wrong PIN is refused: the message shows, the PIN is cleared and the line keeps its price
        var pin: DialogFragment? = null
        // The PIN dialog is a child of the row dialog under the tag "DIALOG PIN", not an
        // activity-level dialog.
        driver.await("PIN dialog") { pin = detail!!.childFragmentManager.findFragmentByTag("DIALOG PIN") as DialogFragment?; pin?.view != null }
        // Clicks the PIN pad buttons in the order given.
        fun type(vararg keys: Int) = keys.forEach { pin!!.requireView().findViewById<View>(it).performClick() }
        // Six presses of key 1 do not match the password 246810.
        type(R.id.vB1, R.id.vB1, R.id.vB1, R.id.vB1, R.id.vB1, R.id.vB1)
        val error = pin!!.requireView().findViewById<TextView>(R.id.vErrorMessage)
        driver.await("refused") { error.visibility == View.VISIBLE && error.text.isNotEmpty() }
        // After a refusal the PIN field is emptied, and the cart line still holds the list price
        // of 15000.
        assertEquals("", pin!!.requireView().findViewById<EditText>(R.id.vPin).text.toString())
        assertEquals(listOf(15000), cart().map { it.sellingPrice })

        // the right PIN: the line is sold at Rp12.000 and the total follows (plus the 10% tax)
        type(R.id.vB2, R.id.vB4, R.id.vB6, R.id.vB8, R.id.vB1, R.id.vB0)
        // 12000 plus 10% tax gives 13200.
        driver.await("total with the negotiated price") { total(activity) == "13200" }
        val line = cart().single()
        // sellingPrice takes the negotiated 12000 while itemPrice keeps the list price of 15000;
        // with one unit, subtotalAfterDiscount equals the selling price.
        assertEquals(12000, line.sellingPrice)
        assertEquals(15000, line.itemPrice)
        assertEquals(12000, line.subtotalAfterDiscount)
        // The row's texts are passed as the failure message; the row must show "12.000" somewhere.
        assertTrue(texts(cartRows(activity).single()).toString(), texts(cartRows(activity).single()).any { it.contains("12.000") })
    }

    /** From the order detail: an open bill is paid with a promo; the payment method chosen in the promo dialog goes on to the payment. */
    @Test
    fun theOrderDetailsPromoTakesTheChosenPaymentMethodToThePayment() {
        // an open bill of Meja 3 waiting for payment: 5 × 24.000 = 120.000 meets the promo's Rp100.000 minimum
        synchronized(driver.backend.store()) {
            // An open bill (state 1) of Meja 3 with one item line: 5 × 24000 = 120000, and 120000
            // plus 10% gives the totalAmount of 132000.
            driver.backend.store().add("orders", JsonParser.parseString(
                """{"orderId": 43, "storeId": 1, "pointId": 3, "orderName": "Pak Budi", "state": 1, "fromBayarind": 0,
                   "created": "2026-01-05 10:00:00", "updatedTime": 1767600000000, "totalAmount": 132000, "totalItem": 5,
                   "subOrder": [{"subOrderId": 11, "orderId": "43", "state": 0, "created": "2026-01-05 10:00:00",
                     "items": [{"id": "11-1", "subOrderId": 11, "productVariantId": 102, "title": "Kopi Susu Gula Aren",
                       "subtitle": "Large", "approvedQuantity": 5, "basicPrice": 24000, "sellingPrice": 24000, "totalDiscount": 0,
                       "subtotalBeforeDiscount": 120000, "subtotalAfterDiscount": 120000, "itemState": 0}]}]}""").asJsonObject)
        }
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        tapTable(activity, "Meja 3")
        // Opens the bill list of the table and then the detail of the bill named "Pak Budi".
        driver.openBillDetail(activity, "Pak Budi")

        // "Bayar" in the detail's toolbar: the promo dialog offers the payment methods the promo runs with
        var pay: View? = null
        driver.await("pay action") {
            // The toolbar action is found by its exact text among all views of the window, and
            // only if it is shown.
            pay = driver.allViews(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == "Bayar" && it.isShown }
            pay != null
        }
        pay!!.performClick()
        var cash: View? = null
        driver.await("promo dialog") {
            val dialog = topDialog(activity) as? DialogPromoFragment
            // Inside the promo dialog the payment method row is the parentLyt whose texts include
            // "Tunai".
            cash = dialog?.view?.let { v -> driver.allViews(v).firstOrNull { it.id == R.id.parentLyt && texts(it).contains("Tunai") } }
            cash != null
        }
        cash!!.performClick()

        // Choosing the method goes straight to the confirmation screen, whose arguments carry the
        // order.
        driver.await("on to the payment") { driver.innerDestination(activity) == R.id.orderConfirmationFragment }
        val args = driver.innerScreen(activity)!!.requireArguments()
        // The confirmation gets payment method id 1 for the chosen cash row, the bill's name, the
        // order with id 43, and table id 3, which matches the seeded pointId.
        assertEquals(1, args.getInt("paymentMethodId"))
        assertEquals("Pak Budi", args.getString("orderName"))
        assertEquals(43, args.getParcelable<velrolia.tech.pasarind.database.model.Order>("ARG_CURRENT_ORDER")!!.id)
        assertEquals(3, args.getInt("ARG_STORE_TABLE_ID"))
    }

}
