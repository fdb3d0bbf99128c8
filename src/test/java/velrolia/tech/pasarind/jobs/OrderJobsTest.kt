/*
 * Drives the cashier and owner flows of MainActivity end to end under Robolectric on a phone-sized
 * portrait screen, with one test switching to a landscape tablet configuration. Each test builds
 * its own AppDriver and seeds the records it needs in driver.backend.store(), holding that
 * object's lock while it reads or writes them. It then reaches a screen by clicking real views and
 * polls with driver.await until the expected state appears. Results are checked in three places:
 * visible texts, the Room tables read through AppDatabase DAOs, and the JSON records the app sent
 * to the backend store. The order helpers go in a fixed sequence: openTheOrderScreen, then
 * standInForThePaymentScreen where a test needs it, then addVariant or addTwoLargeCoffees, then
 * payTheCart or the save button.
 */
package velrolia.tech.pasarind.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.fragment.StoreTableFragment
import velrolia.tech.pasarind.fragment.TransactionFragment
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/** Take an order, the promo rules, save it as an open bill (paid later from its detail) and the pending bills, the catalog sync, the order sync. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class OrderJobsTest {

    /**
     * Rebuilt before every test and stopped after it. Because it is lateinit, any use before
     * start() throws instead of reaching another test's driver.
     */
    private lateinit var driver: AppDriver

    /**
     * Each test starts from a new driver, so a test cannot see the views or backend records of an
     * earlier test through this field.
     */
    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    /**
     * Null when the activity has no inner host yet. Callers that need the graph use !! and fail at
     * that point.
     */
    private fun innerNav(activity: MainActivity): NavController? = driver.innerHost(activity)?.navController

    private fun texts(root: View?) = ScreenWatch.visibleTexts(root)

    /** A tap on a free table of the map opens the order screen for it, with the synced catalog's categories as tabs. */
    private fun openTheOrderScreen(activity: MainActivity, table: String): TransactionFragment {
        // The table map is tapped only after the start button shows the btn_mulai_jualan text.
        // Tapping earlier could reach a map that is not ready.
        driver.await("start selling") {
            activity.findViewById<TextView>(R.id.startSoldBtn).text == activity.getString(R.string.btn_mulai_jualan)
        }
        // The table map is the mRecyclerView of the current inner screen. Only children that are
        // laid out can be searched, so the table must be among the visible rows.
        val map = driver.innerScreen(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Rows bind after the data arrives, so the search is repeated until some child shows the
        // table's name. The following line then clicks the first such child.
        driver.await("tables") { (0 until map.childCount).any { texts(map.getChildAt(it)).contains(table) } }
        (0 until map.childCount).map { map.getChildAt(it) }.first { texts(it).contains(table) }.performClick()
        // The click navigates inside the inner host. The screen is cast only once the destination
        // is transactionFragment.
        driver.await("order screen") { driver.innerDestination(activity) == R.id.transactionFragment }
        val screen = driver.innerScreen(activity) as TransactionFragment
        // The screen is returned only after the catalog's rows are bound, so callers can find Kopi
        // Susu Gula Aren right away.
        driver.await("product rows") { driver.productRow(screen, "Kopi Susu Gula Aren") != null }
        return screen
    }

    /**
     * Only a fragment added under the tag "dialog" is found. A missing one gives null. A fragment
     * of another type under that tag makes the cast throw.
     */
    private fun topDialog(activity: MainActivity): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?

    /** Adds two large Kopi Susu Gula Aren through the variant dialog. */
    private fun addTwoLargeCoffees(activity: MainActivity, screen: TransactionFragment) {
        // Clicking the product row opens its variant dialog rather than adding to the cart
        // directly.
        driver.productRow(screen, "Kopi Susu Gula Aren")!!.performClick()
        // Declared outside the await lambda so the lambda can assign it and the code after the
        // wait can use the found list.
        var variants: RecyclerView? = null
        // Waits until the dialog's list shows exactly two variant rows. A dialog that is still
        // building, or one with another number of rows, keeps the wait going.
        driver.await("variant dialog") {
            variants = topDialog(activity)?.view?.findViewById(R.id.mRecyclerView)
            (variants?.childCount ?: 0) == 2
        }
        // Picks the Large row by its visible text, not by position, so the order of the variants
        // does not matter.
        val large = (0 until variants!!.childCount).map { variants!!.getChildAt(it) }.first { texts(it).contains("Large") }
        large.findViewById<View>(R.id.plusLyt).performClick()
        // The second tap waits until the Large row's stockEdt reads "1". Without this wait both
        // taps could land before the first one is counted.
        driver.await("one large") { topDialog(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).let { l ->
            (0 until l.childCount).any { texts(l.getChildAt(it)).contains("Large") && l.getChildAt(it).findViewById<EditText>(R.id.stockEdt).text.toString() == "1" } } }
        // The list and row are looked up again instead of reusing the earlier views, which the
        // first update may have rebound.
        val list = topDialog(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Large") }
            .findViewById<View>(R.id.plusLyt).performClick()
        // The condition never holds, so this simply lets the full 200 budget pass so the second
        // tap settles before saving.
        ScreenWatch.runUntil(200) { false }
        // savedBtn closes the dialog and sends the chosen quantities to the cart.
        topDialog(activity)!!.requireView().findViewById<View>(R.id.savedBtn).performClick()
    }

    /**
     * Each cart card becomes the list of its visible texts. An empty cardList gives an empty list,
     * which the cart-cleared check relies on.
     */
    private fun cartRows(activity: MainActivity): List<List<String>> {
        val cards = activity.findViewById<android.view.ViewGroup>(R.id.cardList)
        return (0 until cards.childCount).map { ScreenWatch.visibleTexts(cards.getChildAt(it)) }
    }

    @Test
    fun theCashierTakesAnOrderAndSavesItAsAnOpenBill() {
        // The driver's start state has the cashier logged in, on the table map, with the cashier
        // open.
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 1")
        // pilihMejaTxt shows the name of the table the order was opened from.
        assertEquals("Meja 1", activity.findViewById<TextView>(R.id.pilihMejaTxt).text.toString())
        addTwoLargeCoffees(activity, screen)

        // the cart: 2 × 24.000 = 48.000, plus the outlet's 10% tax (PB1) = 52.800
        driver.await("cart row") { cartRows(activity).any { row -> row.any { it.contains("Large") } } }
        // The row holds texts such as "2 x". contains checks for a whole text equal to "2 x", not
        // a substring.
        val row = cartRows(activity).first { r -> r.any { it.contains("Large") } }
        assertTrue(row.toString(), row.contains("2 x"))
        // Every non-digit is stripped before comparing, so a label such as "Rp52.800" compares as
        // "52800". Currency signs and separators do not affect the match.
        driver.await("total with tax") { activity.findViewById<TextView>(R.id.totalTxt).text.toString().replace(Regex("[^0-9]"), "") == "52800" }

        // save: the bill is named and sent to the backend as an open order of the table
        activity.findViewById<View>(R.id.simpanBtn).performClick()
        // The bill name dialog is a plain Dialog, not the tagged DialogFragment, so
        // ShadowDialog.getLatestDialog is used to find it.
        var nameField: EditText? = null
        driver.await("bill name dialog") {
            nameField = ShadowDialog.getLatestDialog()?.findViewById(R.id.billNameEdt)
            nameField != null
        }
        // The name typed here must come back as orderName on the stored order.
        nameField!!.setText("Bu Sari")
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btnOk).performClick()

        // Read under the store's lock because the app's requests write to the same store.
        var saved: JsonObject? = null
        driver.await("order stored") {
            synchronized(driver.backend.store()) {
                saved = driver.backend.store().records("orders").firstOrNull()
            }
            saved != null
        }
        // The backend total includes the tax: 48.000 + 4.800 = 52.800.
        assertEquals("Bu Sari", saved!!.get("orderName").asString)
        assertEquals(52800L, saved!!.get("totalAmount").asLong)
        // All chosen units are carried by one item line in the first subOrder: approvedQuantity 2
        // of variant 102, the variant picked above.
        val items = saved!!.getAsJsonArray("subOrder")[0].asJsonObject.getAsJsonArray("items")
        assertEquals(1, items.size())
        assertEquals(2L, items[0].asJsonObject.get("approvedQuantity").asLong)
        assertEquals(102L, items[0].asJsonObject.get("productVariantId").asLong)
        // pointId carries the table's id. The order sync test shows pointId 3 arriving locally as
        // storeTableId 3.
        assertEquals(1L, saved!!.get("pointId").asLong)
        // Right after the save the stored state is 1. The card payment below moves it to 3.
        assertEquals(1L, saved!!.get("state").asLong)
        // the cart is cleared for the next bill
        driver.await("cart cleared") { cartRows(activity).isEmpty() && screen.currentOrder == null }

        // back at the tables, the bill list's ⓘ opens the bill's detail, waiting for payment, and it is paid from there
        activity.onBackPressed()
        // Waits for the view as well, because the map's RecyclerView is read from the screen's
        // view on the next lines.
        driver.await("table map") { driver.innerScreen(activity) is StoreTableFragment && driver.innerScreen(activity)?.view != null }
        // Runs the services the app started, so the map can show the new bill. Its totalOrderTxt
        // is awaited only after this.
        driver.runStartedServices()
        val map = driver.innerScreen(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Looked up again on every call, since the map's rows can be rebound between the wait and
        // the click.
        fun meja1() = (0 until map.childCount).map { map.getChildAt(it) }.firstOrNull { texts(it).contains("Meja 1") }
        // isShown is true only when the view and all its parents are visible, so a badge that is
        // bound but hidden does not count.
        driver.await("Meja 1 has a bill") { meja1()?.findViewById<View>(R.id.totalOrderTxt)?.isShown == true }
        meja1()!!.performClick()
        driver.openBillDetail(activity, "Bu Sari")
        var pay: View? = null
        driver.await("waiting for payment, with Bayar") {
            // Searches the whole window for a shown TextView reading exactly "Bayar". The same
            // wait also needs the STATE_CONFIRM name on screen.
            pay = driver.allViews(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == "Bayar" && it.isShown }
            pay != null && texts(activity.window.decorView).contains(Order.State.STATE_CONFIRM.stateName)
        }
        pay!!.performClick()
        // Waits for the view too, since the payment helper works on the confirmation screen's
        // views.
        driver.await("order confirmation") { driver.innerDestination(activity) == R.id.orderConfirmationFragment && driver.innerScreen(activity)?.view != null }
        // a debit card on the EDC: the slip's reference number pays the bill
        driver.payByCardWithReference(activity, "Kartu Debit", "EDC-778812")
        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        // single() also checks that paying updated the existing record instead of adding a second
        // order.
        val paid = synchronized(driver.backend.store()) { driver.backend.store().records("orders").single() }
        assertEquals(3L, paid.get("state").asLong)
        // The card picked above is stored as the payment method "DEBIT". The reference number is
        // entered together with it.
        assertEquals("DEBIT", paid.getAsJsonObject("payment").get("paymentMethod").asString)
    }

    /** The payment screens are another part's (orderConfirmationFragment): a plain screen stands in for them here. */
    class PaymentScreenStandIn : Fragment()

    /**
     * Must run after the order screen is open, because it needs the inner NavController.
     */
    private fun standInForThePaymentScreen(activity: MainActivity) {
        val nav = innerNav(activity)!!
        val navigator = nav.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        /**
         * A new destination created by the FragmentNavigator is added to the graph under the
         * orderConfirmationFragment id, replacing the graph's existing entry with that id. Later
         * navigation to that id builds PaymentScreenStandIn, but the arguments are still passed,
         * which is why the tests can read them from requireArguments.
         */
        nav.graph.addDestination(navigator.createDestination().apply {
            id = R.id.orderConfirmationFragment
            setClassName(PaymentScreenStandIn::class.java.name)
        })
    }

    /** Pays the cart: the bill is named, saved, and the promo rules decide what comes next. */
    private fun payTheCart(activity: MainActivity) {
        // bayarBtn asks for the bill name first, like simpanBtn, but what follows depends on the
        // promos.
        activity.findViewById<View>(R.id.bayarBtn).performClick()
        var nameField: EditText? = null
        driver.await("bill name dialog") {
            nameField = ShadowDialog.getLatestDialog()?.findViewById(R.id.billNameEdt)
            // Also requires isShowing, since getLatestDialog can return the dialog of an earlier
            // step that is already closed.
            nameField != null && ShadowDialog.getLatestDialog()!!.isShowing
        }
        nameField!!.setText("Bu Sari")
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btnOk).performClick()
    }

    /** Every cart line, the promo lines included. */
    private fun cartInTheDatabase(): List<TmpTransaction> {
        var rows: List<TmpTransaction>? = null
        // The DAO returns LiveData. observeForever gets values without a lifecycle, and rows stays
        // null until the first value arrives, which the wait below checks.
        AppDatabase.getInstance(driver.app)!!.tmpTransactionDao().getAllTransaction2().observeForever { rows = it }
        driver.await("cart rows read") { rows != null }
        return rows!!
    }

    private fun addLargeCoffees(activity: MainActivity, screen: TransactionFragment, count: Int) =
        addVariant(activity, screen, "Kopi Susu Gula Aren", "Large", count)

    private fun addVariant(activity: MainActivity, screen: TransactionFragment, product: String, variant: String, count: Int) {
        driver.productRow(screen, product)!!.performClick()
        // As in addTwoLargeCoffees, the dialog must show exactly two variant rows before any tap.
        driver.await("variant dialog") { (topDialog(activity)?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount ?: 0) == 2 }
        // One plus tap per unit. The list is looked up again for each tap, after a 100 pause, so
        // every tap hits the current row. For example, count 5 gives five taps and a row reading
        // "5 x".
        repeat(count) {
            val list = topDialog(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            ScreenWatch.runUntil(100) { false }
            (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(variant) }
                .findViewById<View>(R.id.plusLyt).performClick()
        }
        ScreenWatch.runUntil(200) { false }
        topDialog(activity)!!.requireView().findViewById<View>(R.id.savedBtn).performClick()
        // Returns only when a cart card shows "<count> x". With the same variant added twice, this
        // would match the first card.
        driver.await("cart row") { cartRows(activity).any { row -> row.contains("$count x") } }
    }

    @Test
    fun aPromoWhoseConditionIsNotMetIsNotOffered() {
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 2")
        // Set up before paying, so the navigation after the promo check lands on a plain fragment.
        standInForThePaymentScreen(activity)
        // 2 × 24.000 = 48.000: under the promo's Rp100.000 minimum
        addLargeCoffees(activity, screen, 2)
        payTheCart(activity)

        // With no promo offered, paying goes straight to the confirmation destination.
        driver.await("on to the payment") { driver.innerDestination(activity) == R.id.orderConfirmationFragment }
        assertTrue(topDialog(activity) !is DialogPromoFragment)
        // The confirmation destination receives the bill name and the table name as arguments.
        val args = driver.innerScreen(activity)!!.requireArguments()
        assertEquals("Bu Sari", args.getString("orderName"))
        assertEquals("Meja 2", args.getString("tableName"))
        // No local cart line carries a promoId when the condition is not met.
        assertTrue(cartInTheDatabase().none { it.promoId != null })
    }

    @Test
    fun aDiscountPromoTakesItsShareOffTheCart() {
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 2")
        standInForThePaymentScreen(activity)
        // 5 × 24.000 = 120.000: the 10% promo (at most Rp25.000) applies
        addLargeCoffees(activity, screen, 5)
        payTheCart(activity)

        // the promo dialog lists the payment methods the promo runs with; the cashier picks cash
        var methods: View? = null
        // Polls with the default budget and no failure of its own. The assertTrue below then fails
        // with a clear message if the dialog never showed cash.
        ScreenWatch.runUntil {
            val dialog = topDialog(activity) as? DialogPromoFragment
            // Finds the parentLyt row whose texts include "Tunai", which is the cash method.
            methods = dialog?.view?.let { v -> driver.allViews(v).firstOrNull { it.id == R.id.parentLyt && texts(it).contains("Tunai") } }
            methods != null
        }
        assertTrue("promo dialog", methods != null)
        // Picking a method applies the promo to the cart and continues to payment.
        methods!!.performClick()

        driver.await("on to the payment") { driver.innerDestination(activity) == R.id.orderConfirmationFragment }
        // the promo's condition takes one item from any category: 10% of 24.000 comes off as its own line
        val rows = cartInTheDatabase()
        // The discount is a separate line with promoId 1. 10% of one item at 24.000 is 2.400,
        // under the 25.000 cap.
        val discount = rows.single { it.promoId == 1 }
        assertEquals(rows.toString(), 2400, discount.discount)
        // All lines added together: 120.000 − 2.400 = 117.600, so the discount is counted once.
        assertEquals(rows.toString(), 117600, rows.sumOf { it.subtotalAfterDiscount ?: 0 })
        // The five coffees stay at quantity 5 in total, whether they sit on one line or several.
        assertEquals(5, rows.filter { it.productVariantId == 102 }.sumOf { it.qty })
    }

    @Test
    fun aRewardItemPromoAddsTheFreeProduct() {
        // a second promo of the outlet: two Americano bring a Pisang Goreng Keju for free
        synchronized(driver.backend.store()) {
            // The promo is seeded before the app starts, so the catalog sync picks it up with the
            // outlet's own promo.
            val store = driver.backend.store()
            fun add(list: String, json: String) = store.add(list, com.google.gson.JsonParser.parseString(json).asJsonObject)
            add("promos", """{"id": 2, "businessId": 1, "accountId": "1", "name": "Beli 2 Americano gratis Pisang Goreng",
                "created": "2024-01-02 09:00:00", "modified": "2024-01-02 09:00:00",
                "promoConditionTypeId": 1, "promoRewardTypeId": 1, "promoConditionOperand": 1, "promoRewardOperand": 1,
                "paymentChannelId": "0", "minPurchase": 0.0, "dateStart": "2024-01-01", "dateFinish": "2099-12-31",
                "timeStart": "00:00:00", "timeFinish": "23:59:59", "dateDay": "1,2,3,4,5,6,7", "isMultiple": 0, "maxPromo": 1}""")
            // The condition needs two of product 2. The reward gives one of variant 501 of product
            // 5, and promoStores ties the promo to store 1.
            add("promoConditionItems", """{"id": 2, "promoId": 2, "promoConditionTypeId": 1, "qty": 2, "productId": 2, "variantId": 0, "categoryId": null}""")
            add("promoRewardItems", """{"id": 2, "promoId": 2, "promoRewardTypeId": 1, "qty": 1, "productId": 5, "variantId": 501,
                "discountType": null, "discountValue": 0.0, "addOnDiscount": null, "maxDiscount": null}""")
            add("promoStores", """{"promoId": 2, "storeId": 1}""")
        }
        // The outlet's existing promo still applies, but the cart built below is too small for it.
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 3")
        standInForThePaymentScreen(activity)
        // Two hot Americano at 20.000 each, 40.000 in total.
        addVariant(activity, screen, "Americano", "Panas", 2)
        payTheCart(activity)

        // a promo of every channel ("0") is offered with every method but cash
        var methods: View? = null
        // Waits for a method row showing "Kartu Debit". Per the comment above, cash is not offered
        // for this promo.
        driver.await("promo dialog") {
            val dialog = topDialog(activity) as? DialogPromoFragment
            methods = dialog?.view?.let { v -> driver.allViews(v).firstOrNull { it.id == R.id.parentLyt && texts(it).contains("Kartu Debit") } }
            methods != null
        }
        // only the reward-item promo is offered: the cart is under the discount promo's minimum
        assertTrue(texts(topDialog(activity)!!.view).none { it.contains("Diskon 10%") })
        // Picking the debit card applies the reward promo.
        methods!!.performClick()

        driver.await("on to the payment") { driver.innerDestination(activity) == R.id.orderConfirmationFragment }
        val rows = cartInTheDatabase()
        // The free product is its own line with promoId 2: variant 501, quantity 1, subtotal 0.
        val free = rows.single { it.promoId == 2 }
        assertEquals(rows.toString(), 501, free.productVariantId)
        assertEquals(rows.toString(), 1, free.qty)
        assertEquals(rows.toString(), 0, free.subtotalAfterDiscount)
        // 2 × 20.000 + 0 = 40.000, so the free item adds nothing to the total.
        assertEquals(rows.toString(), 40000, rows.sumOf { it.subtotalAfterDiscount ?: 0 })
    }

    /** A category's condition counts every variant of the category in the cart, with their amounts. */
    @Test
    fun aCategoryPromoCountsEveryVariantOfTheCategory() {
        // Rp25.000 off two coffees (any of the Kopi category); a discount in rupiah also asks that the category's items
        // in the cart cost at least as much
        synchronized(driver.backend.store()) {
            // Seeded before login, like the reward promo. This one has a category condition
            // (categoryId 1, qty 2) and a rupiah discount of 25.000.
            val store = driver.backend.store()
            fun add(list: String, json: String) = store.add(list, com.google.gson.JsonParser.parseString(json).asJsonObject)
            add("promos", """{"id": 3, "businessId": 1, "accountId": "1", "name": "Dua kopi hemat Rp25.000",
                "created": "2024-01-02 09:00:00", "modified": "2024-01-02 09:00:00",
                "promoConditionTypeId": 2, "promoRewardTypeId": 2, "promoConditionOperand": 1, "promoRewardOperand": 1,
                "paymentChannelId": "0", "minPurchase": 0.0, "dateStart": "2024-01-01", "dateFinish": "2099-12-31",
                "timeStart": "00:00:00", "timeFinish": "23:59:59", "dateDay": "1,2,3,4,5,6,7", "isMultiple": 0, "maxPromo": 1}""")
            add("promoConditionItems", """{"id": 3, "promoId": 3, "promoConditionTypeId": 2, "qty": 2, "productId": null, "variantId": null, "categoryId": 1}""")
            add("promoRewardItems", """{"id": 3, "promoId": 3, "promoRewardTypeId": 2, "qty": 0, "productId": null, "variantId": null,
                "discountType": 1, "discountValue": 25000.0, "addOnDiscount": null, "maxDiscount": null}""")
            add("promoStores", """{"promoId": 3, "storeId": 1}""")
        }
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 3")
        standInForThePaymentScreen(activity)
        // one large Kopi Susu Gula Aren (24.000) and one hot Americano (20.000): two coffees, 44.000
        addVariant(activity, screen, "Kopi Susu Gula Aren", "Large", 1)
        addVariant(activity, screen, "Americano", "Panas", 1)
        // Two separate cart cards, each showing "1 x". The condition has to count both variants
        // toward its qty of 2.
        driver.await("two cart rows") { cartRows(activity).count { it.contains("1 x") } == 2 }
        payTheCart(activity)

        // Waits for either outcome, so a missing promo fails at the assertion below instead of
        // timing out.
        driver.await("promo dialog or payment") {
            topDialog(activity) is DialogPromoFragment || driver.innerDestination(activity) == R.id.orderConfirmationFragment
        }
        assertTrue("promo dialog", topDialog(activity) is DialogPromoFragment)
        // Checks for the promo by its name in the dialog's texts, since another promo can share
        // the dialog.
        driver.await("the promo offered") { texts(topDialog(activity)?.view).any { it.contains("Dua kopi hemat") } }
    }

    /** On a tablet: the same order screen without the bottom sheet; a single-variant product goes straight in. */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    fun onATabletTheCashierAddsAProductWithOneTap() {
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 4")
        // Teh Tarik sits on the second tab (Non-Kopi)
        screen.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        driver.await("Teh Tarik row") { driver.productRow(screen, "Teh Tarik") != null }
        // Each tap on a single-variant product adds one unit with no dialog, so two taps give two
        // units.
        driver.productRow(screen, "Teh Tarik")!!.performClick()
        driver.productRow(screen, "Teh Tarik")!!.performClick()
        // On this layout the quantity text reads "x 2" and sits in the same text as the name, so
        // both are matched in one string.
        driver.await("cart row") { cartRows(activity).any { row -> row.any { it.contains("Teh Tarik") && it.contains("x 2") } } }
        // 2 × 15.000 = 30.000 plus 10% tax
        driver.await("total with tax") { activity.findViewById<TextView>(R.id.totalTxt).text.toString().replace(Regex("[^0-9]"), "") == "33000" }
    }

    /** A cart row's quantity and note are changed in its detail dialog, and an extra charge is added. */
    @Test
    fun theCashierChangesARowAndAddsAnExtraCharge() {
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 5")
        addLargeCoffees(activity, screen, 2)

        val cards = activity.findViewById<android.view.ViewGroup>(R.id.cardList)
        (0 until cards.childCount).map { cards.getChildAt(it) }.first { texts(it).contains("2 x") }.performClick()
        var detail: View? = null
        // The wait assigns detail, and ends only once the plus control exists in that dialog.
        driver.await("row dialog") { detail = topDialog(activity)?.view; detail?.findViewById<View>(R.id.plusLyt) != null }
        // One plus tap raises the row from 2 to 3. The note is saved together with the quantity.
        detail!!.findViewById<View>(R.id.plusLyt).performClick()
        detail!!.findViewById<EditText>(R.id.descriptionEdt).setText("tanpa gula")
        detail!!.findViewById<View>(R.id.simpanBtn).performClick()
        // Both the new quantity and the note must appear on the same card.
        driver.await("row changed") { cartRows(activity).any { it.contains("3 x") && it.contains("tanpa gula") } }

        activity.findViewById<View>(R.id.extraChargesBtn).performClick()
        var extra: View? = null
        // The extra-charge dialog is told apart from the row dialog by its hargaEdt field.
        driver.await("extra charge dialog") { extra = topDialog(activity)?.view; extra?.findViewById<View>(R.id.hargaEdt) != null }
        extra!!.findViewById<EditText>(R.id.descriptionEdt).setText("Ongkos antar")
        // The price is entered as plain digits, 5000.
        extra!!.findViewById<EditText>(R.id.hargaEdt).setText("5000")
        extra!!.findViewById<View>(R.id.saveBtn).performClick()
        driver.await("extra charge row") { cartRows(activity).any { row -> row.any { it.contains("Ongkos antar") } } }

        // 3 × 24.000 + 5.000 = 77.000, plus 10% tax
        driver.await("total") { activity.findViewById<TextView>(R.id.totalTxt).text.toString().replace(Regex("[^0-9]"), "") == "84700" }
    }

    /** Error path: the bill is refused (the backend no longer knows the open cashier); the cart stays. */
    @Test
    fun aRefusedSaveShowsTheReasonAndKeepsTheCart() {
        val activity = driver.cashierAtTheTableMapWithTheCashierOpen()
        val screen = openTheOrderScreen(activity, "Meja 6")
        addLargeCoffees(activity, screen, 1)
        // the cashier log is closed elsewhere (another device) before the save
        synchronized(driver.backend.store()) {
            // Each cashier log in the store gets a close time, so the open-cashier check fails on
            // save.
            driver.backend.store().records("cashierLogs").forEach { it.addProperty("close", "2026-01-05 12:00:00") }
        }
        activity.findViewById<View>(R.id.simpanBtn).performClick()
        driver.await("bill name dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.billNameEdt) != null }
        // OK is tapped with the name field left as it is, since the refusal comes from the
        // backend.
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btnOk).performClick()

        // The backend's reason is shown in a dialog under the save-transaction title.
        driver.await("refusal shown") { driver.latestDialogTexts().any { it.contains("Open the cashier first") } }
        assertTrue(driver.latestDialogTexts().contains(activity.getString(R.string.dialog_title_save_transaction)))
        // The cart still holds its one line after the failed save.
        assertTrue(cartRows(activity).any { it.contains("1 x") })
        synchronized(driver.backend.store()) { assertTrue(driver.backend.store().records("orders").isEmpty()) }
    }

    /** The services the login starts fill the catalog, the promos, the payment methods and the outlet's tax. */
    @Test
    fun theCatalogSyncFillsTheLocalTables() {
        // Set before launch so the app starts with this flag off. The login then leads to the
        // table map.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "kasir@toko.test", "kasir123")
        driver.await("table map") { driver.innerScreen(activity) is StoreTableFragment }
        // The sync runs only when the started services are run here.
        driver.runStartedServices()
        driver.await("catalog synced") { UserFunction.instance.isServiceProductSuccess }

        val db = AppDatabase.getInstance(driver.app)!!
        var products = 0
        // The product count comes from LiveData, and its null case is read as 0.
        db.productOutletDao().getTotalProductOutlet().observeForever { products = it ?: 0 }
        driver.await("products") { products == 5 }
        // the promos and payment methods come in calls of their own, after the products
        driver.await("promos") { db.promoDao().getPromoList(1).map { it.name } == listOf("Diskon 10% belanja Rp100.000") }
        // getAll leaves cash out
        driver.await("payment methods") { db.paymentMethodDao().getAll().size == 5 && db.paymentMethodDao().getByListCode(listOf("CASH")).size == 1 }
        var taxes: List<velrolia.tech.pasarind.database.model.Tax>? = null
        db.taxStoreDao().getTaxAll("1").observeForever { taxes = it }
        driver.await("tax") { taxes != null }
        // The outlet's single tax is PB1 at 10%, which matches the 10% added in the cart totals.
        assertEquals(listOf("PB1" to 10), taxes!!.map { it.name to it.percentage })
    }

    /** The order sync brings the outlet's orders (one taken on another device) into the local table. */
    @Test
    fun theOrderSyncPullsTheOutletsOrders() {
        synchronized(driver.backend.store()) {
            // The order is seeded before login, as if taken on another device. Its pointId of 3 is
            // what becomes storeTableId.
            driver.backend.store().add("orders", com.google.gson.JsonParser.parseString(
                """{"orderId": 41, "storeId": 1, "pointId": 3, "orderName": "Pak Joko", "state": 1,
                   "created": "2026-01-05 10:00:00", "updatedTime": 1767600000000, "totalAmount": 33000, "totalItem": 2,
                   "subOrder": []}""").asJsonObject)
        }
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "kasir@toko.test", "kasir123")
        driver.await("table map") { driver.innerScreen(activity) is StoreTableFragment }
        driver.runStartedServices()

        val orders = AppDatabase.getInstance(driver.app)!!.orderDao()
        var synced: velrolia.tech.pasarind.database.model.Order? = null
        // Observed by orderId 41. The wait ends when the synced row first arrives.
        orders.detail(41).observeForever { synced = it }
        driver.await("order synced") { synced != null }
        assertEquals("Pak Joko", synced!!.orderName)
        // pointId from the backend is stored locally as storeTableId.
        assertEquals(3, synced!!.storeTableId)
    }

    /** The phone owner's pending bills (drawer "Bill") list the open bills; one is marked done. */
    @Test
    fun theOwnerMarksAPendingBillDone() {
        synchronized(driver.backend.store()) {
            // An order with a single subOrder in state 0 and one item line: 2 × Americano at
            // 20.000.
            driver.backend.store().add("orders", com.google.gson.JsonParser.parseString(
                """{"orderId": 42, "storeId": 2, "pointId": 7, "orderName": "Bu Rina", "state": 1,
                   "created": "2026-01-05 10:00:00", "updatedTime": 1767600000000, "totalAmount": 44000, "totalItem": 2,
                   "subOrder": [{"subOrderId": 9, "orderId": "42", "state": 0, "created": "2026-01-05 10:00:00",
                     "items": [{"id": "9-1", "subOrderId": 9, "productVariantId": 201, "title": "Americano", "subtitle": "Panas",
                       "approvedQuantity": 2, "sellingPrice": 20000, "subtotalAfterDiscount": 40000, "itemState": 0}]}]}""").asJsonObject)
        }
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        // The owner account has to choose an outlet before reaching its home screen.
        driver.chooseOutlet(activity, "Kemang")
        driver.await("owner's home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }

        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        val bill = activity.getString(R.string.dashboard_menu_bill)
        // The drawer row is found by the dashboard_menu_bill string rather than by position.
        driver.await("bill row") { (0 until drawer.childCount).any { texts(drawer.getChildAt(it)).contains(bill) } }
        (0 until drawer.childCount).map { drawer.getChildAt(it) }.first { texts(it).contains(bill) }.performClick()
        driver.await("pending bills") { driver.innerDestination(activity) == R.id.orderPendingFragment }

        val list = activity.findViewById<RecyclerView>(R.id.rv_order_pending)
        driver.await("the bill listed") { (0 until list.childCount).any { texts(list.getChildAt(it)).contains("2 x Americano") } }
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("2 x Americano") }
        // The pending row shows the table name next to the items. The seeded order itself only
        // carries pointId 7.
        assertTrue(texts(row).toString(), texts(row).contains("Meja 1"))
        // The done button asks for confirmation, and the change is sent only after OK.
        row.findViewById<View>(R.id.btn_order_done).performClick()
        driver.await("confirmation") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnOk) != null }
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btnOk).performClick()

        driver.await("marked done") {
            synchronized(driver.backend.store()) {
                // Marking done sets the subOrder's state to 3 in the backend record. find() is
                // expected to return the seeded order, hence !!.
                driver.backend.store().find("orders", "orderId", 42)!!.getAsJsonArray("subOrder")[0].asJsonObject.get("state").asLong == 3L
            }
        }
        // The row leaves the list once the bill is done.
        driver.await("list emptied") { (0 until list.childCount).none { texts(list.getChildAt(it)).contains("2 x Americano") } }
    }
}
