package velrolia.tech.pasarind.jobs

import android.app.Application
import android.app.IntentService
import android.app.Service
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer
import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.service.TransactionDataService
import velrolia.tech.pasarind.fragment.OrderConfirmationFragment
import velrolia.tech.pasarind.fragment.StoreTableFragment
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentOptionsFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/**
 * The jobs' side of a run: the backend stand-in on the address the app is built for, a device whose user
 * allows the app's permissions, and the steps a user takes on screen.
 */
class AppDriver {

    val app: Application = ApplicationProvider.getApplicationContext()
    val backend: BackendServer = BackendServer.start(BuildConfig.API_BASE_URL.toHttpUrl().port)

    init {
        ScreenWatch.prepareDevice()
        ScreenWatch.startPermissions.forEach { shadowOf(app).grantPermissions(it) }
    }

    /** The stand-in's routes ("POST path" to handler), for a test that counts or fails one route's requests. */
    @Suppress("UNCHECKED_CAST")
    fun routes() = stubs.backend.Routes::class.java.getDeclaredField("handlers").apply { isAccessible = true }
        .get(backend.routes()) as MutableMap<String, stubs.backend.Routes.Handler>

    /**
     * Ends the run: the app's calls still under way finish first, so that their answers are posted in this test, whose
     * main looper is cleared at its end (a late answer would otherwise land in the next test), then the stand-in stops.
     * The looper is not run here: some screens (the kitchen's timers) keep it busy for ever.
     */
    fun stop() {
        awaitCallsDone()
        // the user leaves the app: its screens stop observing, so they don't go on working in later tests
        launched.forEach { runCatching { it.pause().stop() } }
        backend.stop()
    }

    /** Waits (up to 5 s) until the app's backend calls under way have their answers; the answers are posted, not yet handled. */
    fun awaitCallsDone() {
        val client = DataSource.Private::class.java.getDeclaredField("client\$delegate")
            .apply { isAccessible = true }.get(DataSource.Private) as Lazy<*>
        if (client.isInitialized()) {
            val calls = (client.value as OkHttpClient).dispatcher
            val deadline = System.currentTimeMillis() + 5_000
            while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        }
    }

    /**
     * The device's part for the services the app started (login, saves, a change of network): an IntentService gets
     * each intent on its onHandleIntent and then stops (its worker thread ends), any other service its onStartCommand,
     * as Android runs them.
     */
    fun runStartedServices() {
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val type = Class.forName(intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            if (IntentService::class.java.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type as Class<IntentService>, intent).create().handleIntent().destroy()
            } else {
                Robolectric.buildService(type as Class<Service>, intent).create().startCommand(0, 1)
            }
        }
    }

    private var controller: ActivityController<MainActivity>? = null
    private val launched = ArrayList<ActivityController<MainActivity>>()

    fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it; launched += it }.get()

    /** The user leaves the app for a moment and comes back to it. */
    fun leaveAndComeBack() {
        controller!!.pause().resume()
    }

    fun destination(activity: MainActivity): Int? = ScreenWatch.navController(activity).currentDestination?.id

    fun await(what: String, condition: () -> Boolean) = assertTrue(what, ScreenWatch.runUntil(done = condition))

    fun awaitDestination(activity: MainActivity, id: Int) =
        await(activity.resources.getResourceName(id)) { destination(activity) == id }

    /** Types the user name and password on the login screen and taps the login button. */
    fun submitLogin(activity: MainActivity, username: String, password: String) {
        awaitDestination(activity, R.id.loginFragment)
        await("login form") { activity.findViewById<View>(R.id.submitBtn) != null }
        activity.findViewById<TextView>(R.id.usernameEdt).text = username
        activity.findViewById<TextView>(R.id.passwordEdt).text = password
        activity.findViewById<View>(R.id.submitBtn).performClick()
    }

    /** In the outlet picker the login shows for an account with several outlets, taps the named outlet. */
    fun chooseOutlet(activity: MainActivity, outletName: String) {
        var rows: RecyclerView? = null
        await("outlet picker") {
            val picker = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?
            rows = picker?.dialog?.findViewById(R.id.mRecyclerView)
            (rows?.childCount ?: 0) > 0
        }
        val list = rows!!
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.outletNameTxt).text.contains(outletName) }
        row.performClick()
    }

    /** Text of the dialog the app shows last (DialogCustom and the other plain dialogs). */
    fun latestDialogTexts(): List<String> =
        ScreenWatch.visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView)

    /** The dashboard's own navigation host, inside the main one. */
    fun innerHost(activity: MainActivity): NavHostFragment? {
        val outer = activity.supportFragmentManager.findFragmentById(R.id.splash_navigation) as NavHostFragment
        return outer.childFragmentManager.primaryNavigationFragment
            ?.childFragmentManager?.findFragmentById(R.id.dashboard_navigation) as NavHostFragment?
    }

    fun innerDestination(activity: MainActivity): Int? = innerHost(activity)?.navController?.currentDestination?.id

    /** The screen the dashboard shows now. */
    fun innerScreen(activity: MainActivity): Fragment? = innerHost(activity)?.childFragmentManager?.primaryNavigationFragment

    /** Taps the drawer row with this text (rows are scrolled into view in turn until it shows). */
    fun openFromDrawer(activity: MainActivity, text: String) {
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        await("drawer rows") { (drawer.adapter?.itemCount ?: 0) > 0 }
        val seen = ArrayList<String>()
        for (position in 0 until drawer.adapter!!.itemCount) {
            drawer.scrollToPosition(position)
            await("drawer row $position") { drawer.findViewHolderForAdapterPosition(position) != null }
            val row = drawer.findViewHolderForAdapterPosition(position)!!.itemView
            if (ScreenWatch.visibleTexts(row).contains(text)) {
                row.performClick()
                return
            }
            seen += ScreenWatch.visibleTexts(row)
        }
        throw AssertionError("no drawer row $text in $seen")
    }

    /**
     * Taps logout, the drawer's last row. The menu is rebuilt while the dashboard's first calls are answered, so the
     * row is read once they are done, from the drawer that stands, and known by its label.
     */
    fun tapLogout(activity: MainActivity) {
        awaitCallsDone()
        var logout: View? = null
        await("logout row") {
            val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
            val last = (drawer?.adapter?.itemCount ?: 0) - 1
            if (last >= 0) drawer.scrollToPosition(last)
            logout = drawer?.findViewHolderForAdapterPosition(last)?.itemView
                ?.takeIf { it.findViewById<TextView>(R.id.menuNameTxt).text.toString() in listOf("Keluar", "Logout") }
            logout != null
        }
        logout!!.performClick()
    }

    /** The latest dialog, once it shows and holds the view with this id. */
    fun shownDialogWith(id: Int): android.app.Dialog {
        var dialog: android.app.Dialog? = null
        await("dialog with ${app.resources.getResourceEntryName(id)}") {
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
            dialog?.isShowing == true && dialog?.findViewById<View>(id) != null
        }
        return dialog!!
    }

    /** From the bill list a table's tile opened, the ⓘ of the named bill opens its detail. */
    fun openBillDetail(activity: MainActivity, name: String) {
        var bills: RecyclerView? = null
        await("bill list") {
            val dialog = innerScreen(activity)?.childFragmentManager?.findFragmentByTag("dialogListBill") as DialogFragment?
            bills = dialog?.view?.findViewById(R.id.mRecyclerView)
            (0 until (bills?.childCount ?: 0)).any { ScreenWatch.visibleTexts(bills!!.getChildAt(it)).contains(name) }
        }
        (0 until bills!!.childCount).map { bills!!.getChildAt(it) }.first { ScreenWatch.visibleTexts(it).contains(name) }
            .findViewById<View>(R.id.infoLyt).performClick()
        await("order detail") { innerDestination(activity) == R.id.orderDetailSuccessFragment }
    }

    /** The invoice numbers a list of orders shows, top to bottom. */
    fun invoices(list: RecyclerView): List<String> = rowTexts(list).flatten().filter { it.startsWith("INV-") }

    fun awaitInvoices(list: RecyclerView, expected: List<String>) {
        var shown: List<String> = emptyList()
        val held = ScreenWatch.runUntil { shown = invoices(list); shown == expected }
        assertTrue("expected $expected, shown $shown", held)
    }

    /** The row of the order screen's product pages (its child fragments) that shows this product. */
    fun productRow(screen: Fragment, name: String): View? {
        val page = screen.childFragmentManager.fragments.firstOrNull { f ->
            f.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.let { list ->
                (0 until list.childCount).any { ScreenWatch.visibleTexts(list.getChildAt(it)).contains(name) }
            } ?: false
        } ?: return null
        val list = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { ScreenWatch.visibleTexts(it).contains(name) }
    }

    /** The texts of every row of the list, in order (each row scrolled into view in turn). */
    fun rowTexts(list: RecyclerView): List<List<String>> =
        (0 until (list.adapter?.itemCount ?: 0)).map { i ->
            list.scrollToPosition(i)
            await("row $i") { list.findViewHolderForAdapterPosition(i) != null }
            ScreenWatch.visibleTexts(list.findViewHolderForAdapterPosition(i)!!.itemView)
        }

    /** Adds the records of the named lists of a test resource (such as history-data.json) to the stand-in. */
    fun seed(resource: String, vararg names: String) {
        val seed = JsonParser.parseString(javaClass.classLoader!!.getResource(resource)!!.readText()).asJsonObject
        val store = backend.store()
        synchronized(store) {
            for (name in names) seed.getAsJsonArray(name).forEach { store.add(name, it.deepCopy() as JsonObject) }
        }
    }

    /** The owner logs in to the named outlet; the services the login starts (catalog and order sync) run as Android runs them. */
    fun ownerLogsInTo(outlet: String): MainActivity {
        UserFunction.instance.isFirstTime = false
        val activity = launch()
        submitLogin(activity, "owner@toko.test", "owner123")
        chooseOutlet(activity, outlet)
        awaitDestination(activity, R.id.dashboardFragment)
        await("owner's home") { innerDestination(activity) in setOf(R.id.dashboardMenuFragment, R.id.dashboardMenuFragmentNew) }
        runStartedServices()
        ScreenWatch.runUntil(timeoutMs = 1_000) { false }
        return activity
    }

    /** Of the services the login started, the order sync runs, as Android would run it. */
    fun runOrderSync() {
        val sync = generateSequence { shadowOf(app).nextStartedService }.toList().first { it.component!!.className == TransactionDataService::class.java.name }
        Robolectric.buildIntentService(TransactionDataService::class.java, sync).create().handleIntent().destroy()
        ScreenWatch.runUntil(timeoutMs = 1_000) { false }
    }

    /**
     * The cashier logs in (with this password), the catalog syncs, and he opens the cashier from the table map, which
     * then offers to start selling.
     */
    fun cashierAtTheTableMapWithTheCashierOpen(password: String = "kasir123"): MainActivity {
        UserFunction.instance.isFirstTime = false
        val activity = launch()
        submitLogin(activity, "kasir@toko.test", password)
        await("table map") { innerScreen(activity) is StoreTableFragment }
        runStartedServices()
        await("catalog synced") { UserFunction.instance.isServiceProductSuccess }

        val start = activity.findViewById<TextView>(R.id.startSoldBtn)
        await("start button") { start.text.isNotEmpty() }
        start.performClick()
        var cashier: DialogFragment? = null
        await("open cashier dialog") {
            cashier = innerScreen(activity)?.childFragmentManager?.findFragmentByTag("dialogOpenCashier") as DialogFragment?
            cashier?.view != null
        }
        cashier!!.requireView().findViewById<EditText>(R.id.amountEdt).setText("200000")
        cashier!!.requireView().findViewById<View>(R.id.saveBtn).performClick()
        await("cashier open") { UserFunction.instance.loginSession?.cashierLog != null }
        await("start selling") { start.text == activity.getString(R.string.btn_mulai_jualan) }
        return activity
    }

    /** A paid order of the outlet, as the order and payment screens leave it with the backend. */
    fun paidOrder(id: Long, amount: Long, paymentMethod: String, title: String, quantity: Long) {
        val item = JsonObject().apply {
            addProperty("id", "item-$id"); addProperty("title", title); addProperty("sellingPrice", amount / quantity)
            addProperty("approvedQuantity", quantity); addProperty("subtotalAfterDiscount", amount)
        }
        val order = JsonObject().apply {
            addProperty("orderId", id); addProperty("storeId", 1); addProperty("pointId", 1); addProperty("state", 3)
            addProperty("totalAmount", amount); addProperty("paymentMethod", paymentMethod)
            addProperty("updatedTime", System.currentTimeMillis())
            add("subOrder", JsonArray().apply { add(JsonObject().apply { add("items", JsonArray().apply { add(item) }) }) })
        }
        backend.store().add("orders", order)
    }

    /**
     * The cashier logs in, opens the cashier with Rp200.000, takes large Kopi Susu Gula Aren (Rp24.000 each) at Meja 2,
     * pays the bill as "Bu Sari" and lands on the order confirmation. Five cups bring the promo dialog, where the named
     * payment method is picked; two go on with no method picked.
     */
    fun cashierConfirmsAnOrder(cups: Int = 2, method: String = "Tunai"): MainActivity =
        cashierAtTheTableMapWithTheCashierOpen().also { confirmsAnOrder(it, cups, method) }

    /** From the table map, the cashier takes the order of [cashierConfirmsAnOrder] and lands on its confirmation. */
    fun confirmsAnOrder(activity: MainActivity, cups: Int = 2, method: String = "Tunai") {
        fun rows(list: RecyclerView?) = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }.orEmpty()
        fun topDialog(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?
        val map = innerScreen(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        await("tables") { rows(map).any { ScreenWatch.visibleTexts(it).contains("Meja 2") } }
        rows(map).first { ScreenWatch.visibleTexts(it).contains("Meja 2") }.performClick()
        await("order screen") { innerDestination(activity) == R.id.transactionFragment }
        val screen = innerScreen(activity)!!
        fun product(): View? = screen.childFragmentManager.fragments.flatMap { rows(it.view?.findViewById(R.id.mRecyclerView)) }
            .firstOrNull { ScreenWatch.visibleTexts(it).contains("Kopi Susu Gula Aren") }
        await("product rows") { product() != null }
        product()!!.performClick()
        await("variant dialog") { rows(topDialog(activity)?.view?.findViewById(R.id.mRecyclerView)).size == 2 }
        repeat(cups) {
            ScreenWatch.runUntil(100) { false }
            rows(topDialog(activity)!!.view?.findViewById(R.id.mRecyclerView)).first { ScreenWatch.visibleTexts(it).contains("Large") }
                .findViewById<View>(R.id.plusLyt).performClick()
        }
        ScreenWatch.runUntil(200) { false }
        topDialog(activity)!!.requireView().findViewById<View>(R.id.savedBtn).performClick()
        val cards = activity.findViewById<android.view.ViewGroup>(R.id.cardList)
        await("cart row") { (0 until cards.childCount).any { ScreenWatch.visibleTexts(cards.getChildAt(it)).contains("$cups x") } }
        activity.findViewById<View>(R.id.bayarBtn).performClick()
        var nameField: TextView? = null
        await("bill name dialog") {
            nameField = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById(R.id.billNameEdt)
            nameField != null && org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.isShowing
        }
        nameField!!.text = "Bu Sari"
        org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btnOk).performClick()
        if (cups >= 5) {
            var choice: View? = null
            await("promo dialog") {
                choice = topDialog(activity)?.view?.let { v -> allViews(v).firstOrNull { it.id == R.id.parentLyt && ScreenWatch.visibleTexts(it).contains(method) } }
                choice != null
            }
            choice!!.performClick()
        }
        await("order confirmation") { innerDestination(activity) == R.id.orderConfirmationFragment && innerScreen(activity)?.view != null }
    }

    /** From the order confirmation, the cashier opens the payment options, picks the method with this label and pays (or not yet). */
    fun payWith(activity: MainActivity, label: String, pay: Boolean = true) {
        val confirmation = innerScreen(activity) as OrderConfirmationFragment
        await("grand total") { confirmation.requireView().findViewById<TextView>(R.id.grandTotalTxt).text.any { it.isDigit() } }
        confirmation.requireView().findViewById<View>(R.id.bayarBtn).performClick()
        var options: DialogPaymentOptionsFragment? = null
        await("payment options") {
            options = activity.supportFragmentManager.findFragmentByTag("dialog") as? DialogPaymentOptionsFragment
            (options?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.itemCount ?: 0) > 0
        }
        val groups = options!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val position = rowTexts(groups).indexOfFirst { it.contains(label) }
        assertTrue("no payment method $label", position >= 0)
        groups.scrollToPosition(position)
        await("method $label") { groups.findViewHolderForAdapterPosition(position) != null }
        val children = groups.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<RecyclerView>(R.id.childRecyclerView)
        (0 until children.childCount).map { children.getChildAt(it) as TextView }.first { it.text == label }.performClick()
        ScreenWatch.runUntil(200) { false }
        if (pay) options!!.requireView().findViewById<View>(R.id.payBtn).performClick()
    }

    /** From the payment options, the cashier picks this card and types the slip's reference number, which pays the bill. */
    fun payByCardWithReference(activity: MainActivity, label: String, reference: String) {
        payWith(activity, label, pay = false)
        val dialog = shownDialogWith(R.id.reffNumberTxt)
        dialog.findViewById<EditText>(R.id.reffNumberTxt).setText(reference)
        dialog.findViewById<View>(R.id.applyBtn).performClick()
    }

    /** The cashier reads the receipt a moment (the screen checks the printers for an automatic print), then a new transaction shows the tables. */
    fun newTransactionFromTheReceipt(activity: MainActivity) {
        ScreenWatch.runUntil(500) { false }
        activity.findViewById<View>(R.id.newTransactionBtn).performClick()
        await("back to the tables") { innerScreen(activity) is StoreTableFragment }
    }

    /** The till at the counter (another device of the outlet, in this session) takes the bill in cash: the invoice's id. */
    fun paidInCashAtTheCounter(orderId: Long, amount: Long): Long {
        val body = """{"orderId": $orderId, "totalOrder": 0, "discount": 0, "customerPayment": $amount}"""
        val request = Request.Builder().url(backend.baseUrl() + "api/payment/pos/cash")
            .header("Authorization", "Bearer " + UserFunction.instance.accessToken)
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val answer = OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        assertEquals(answer.toString(), "SUCCESS", answer.get("status").asString)
        return answer.getAsJsonObject("data").get("id").asLong
    }

    /** The view and every view below it. */
    fun allViews(root: View): List<View> =
        listOf(root) + if (root is android.view.ViewGroup) (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else emptyList()
}
