/*
 * Robolectric tests that drive the app on a phone-sized screen through an AppDriver, which holds
 * both the app and a backend whose JSON store the tests seed and inspect. start() builds a new
 * driver before each test and stop() ends it after. The helpers seed the store under its lock, log
 * in, and tap tiles. Robolectric only records started services, so runStartedService and
 * runStartedServices run the sync by hand. Assertions check the backend store, the local table
 * rows and the screen, often after a sync step.
 */
package velrolia.tech.pasarind.jobs

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import velrolia.tech.pasarind.api.service.PostTableDataService
import velrolia.tech.pasarind.api.service.TableDataService
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.fragment.DialogAddTableFragment
import velrolia.tech.pasarind.fragment.DialogListBillFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel

/**
 * The table map and a table's bills, manage tables, table sync down, table sync up: a food-and-beverage
 * outlet (Kedai Kopi Nusantara Menteng, tables Meja 1-6), on a phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class TableJobsTest {

    /**
     * Every helper reaches the app and backend through this driver, so it must be built before any
     * helper runs.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    /**
     * Runs after each test whether it passed or failed.
     */
    @After
    fun stop() = driver.stop()

    /** The dashboard's inner NavHostFragment, whose destinations are the screens behind the drawer. */

    private fun innerNav(activity: MainActivity): NavController? = driver.innerHost(activity)?.navController

    /**
     * Reads the texts under the activity window's root view on every call, so each await poll sees
     * the current screen.
     */
    private fun texts(activity: MainActivity) = ScreenWatch.visibleTexts(activity.window.decorView)

    /** The account's cashier drawer was opened earlier today (the session the login hands back carries it). */
    private fun cashierHasOpenedTheDrawer(username: String) {
        // Every read and write of the backend store here is done under a lock on the store object,
        // so these edits do not interleave with other code that takes the same lock.
        synchronized(driver.backend.store()) {
            // Throws if the seeded account is missing. The log's cashierId is copied from the
            // account's own id and stored on the account under "cashierLog".
            val account = driver.backend.store().accountByUsername(username)!!
            account.add("cashierLog", JsonParser.parseString(
                """{"id": 1, "cashierId": ${account.get("id")}, "storeId": 1, "open": "2024-03-01 08:00:00", "cashInCashier": 200000}"""))
        }
    }

    /**
     * Malformed JSON throws at parse time, before the store is touched.
     */
    private fun addOrder(json: String) {
        synchronized(driver.backend.store()) {
            driver.backend.store().add("orders", JsonParser.parseString(json).asJsonObject)
        }
    }

    /**
     * Keeps only rows whose storeId, read as a long, equals outletId. For example,
     * backendTables(1) gives the outlet's tables.
     */
    private fun backendTables(outletId: Long): List<JsonObject> = synchronized(driver.backend.store()) {
        driver.backend.store().where("tables") { it.get("storeId").asLong == outletId }
    }

    /** Logs in from a fresh start and waits for the home screen (a cashier's or supervisor's table map). */
    private fun logIn(username: String, password: String, outlet: String? = null): MainActivity {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, username, password)
        // Only the supervisor logins pass an outlet to choose; the cashier logins pass none and
        // skip this step.
        outlet?.let { driver.chooseOutlet(activity, it) }
        // The waits run in order: outer dashboard, then the inner table map, then a visible tile
        // label, so callers can tap tiles at once.
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("table map") { driver.innerDestination(activity) == R.id.storeTableFragment }
        driver.await("tables shown") { texts(activity).contains("Meja 1") }
        return activity
    }

    /** Taps the tile of the named table on the table map. */
    private fun tapTable(activity: MainActivity, label: String) {
        // Only child views currently attached to the grid are searched, so a tile not laid out
        // makes first throw NoSuchElementException.
        val grid = driver.innerScreen(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val tile = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { ScreenWatch.visibleTexts(it).contains(label) }
        tile.performClick()
    }

    /** What Android does with a started service: creates it and hands it the intent (Robolectric only records it). */
    private fun runStartedService(type: Class<*>) {
        // Drains the recorded queue until it returns null and keeps the last intent for the wanted
        // class. If the service was started twice, the later intent is used, and every other
        // drained intent is dropped.
        val started = generateSequence { shadowOf(driver.app).nextStartedService }
            .lastOrNull { it.component?.className == type.name }
        assertNotNull("${type.simpleName} started", started)
        // create() then startCommand with flags 0 and startId 1 follows the platform's order of
        // service calls.
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(type as Class<android.app.Service>, started).create().startCommand(0, 1)
    }

    /** The add-table dialog (name form) once it shows. */
    private fun addTableDialog(activity: MainActivity): DialogAddTableFragment {
        // Polls until a fragment tagged "dialog" exists and has a view. The cast throws if another
        // fragment type holds that tag.
        var add: DialogAddTableFragment? = null
        driver.await("add table dialog") {
            add = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogAddTableFragment?
            add?.view != null
        }
        return add!!
    }

    /**
     * Reads all local rows directly rather than through an observer, so each poll gets fresh rows.
     * Rows marked isDeleted are included.
     */
    private fun localTables(): List<QrPoint> = AppDatabase.getInstance(driver.app)!!.storeTableDao().getAllNotObserve()

    @Test
    fun theCashierOpensATablesOpenAndCancelledBills() {
        cashierHasOpenedTheDrawer("kasir@toko.test")
        // Order 501 has state 1 and counts as open; order 502 below has state 2, with a cancel
        // reason and canceller. Both are on pointId 1 of store 1.
        addOrder("""{"orderId": 501, "storeId": 1, "pointId": 1, "orderName": "Bill Andi", "state": 1, "totalAmount": 45000,
            "totalItem": 2, "created": "2024-03-01 12:00:00", "updatedTime": 1709269200000}""")
        addOrder("""{"orderId": 502, "storeId": 1, "pointId": 1, "orderName": "Bill Budi", "state": 2, "totalAmount": 30000,
            "totalItem": 1, "created": "2024-03-01 11:00:00", "updatedTime": 1709265600000,
            "cancelDate": "2024-03-01 11:30:00", "reason": "Pelanggan pergi", "cancelBy": {"name": "Sari"}}""")
        val activity = logIn("kasir@toko.test", "kasir123")
        // Meja 1 has one open bill: its tile shows the count
        driver.await("bill count on Meja 1") { texts(activity).contains("1") }

        tapTable(activity, "Meja 1")
        // The bill list is looked up in the inner screen's child fragment manager under the tag
        // "dialogListBill".
        var bills: DialogListBillFragment? = null
        driver.await("bill list") {
            bills = driver.innerScreen(activity)?.childFragmentManager?.findFragmentByTag("dialogListBill") as DialogListBillFragment?
            bills?.view != null
        }
        // Re-reads the pager's pages on each call because they may be created after the dialog
        // shows. Index 0 is the open bills and index 1 the cancelled ones.
        val pages = { bills!!.childFragmentManager.fragments.map { it.view } }
        driver.await("open bill listed") { ScreenWatch.visibleTexts(pages()[0]).contains("Bill Andi") }
        // The open page must not list the cancelled bill.
        assertTrue(!ScreenWatch.visibleTexts(pages()[0]).contains("Bill Budi"))

        val pager = bills!!.requireView().findViewById<ViewPager>(R.id.viewPager)
        // Selecting tab 1 must move the pager to item 1. The await checks both the position and
        // that page's contents, including its reason and canceller.
        bills!!.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        driver.await("cancelled bill listed") {
            pager.currentItem == 1 && ScreenWatch.visibleTexts(pages()[1]).let {
                it.contains("Bill Budi") && it.contains("Pelanggan pergi") && it.contains("Sari") && !it.contains("Bill Andi")
            }
        }
    }

    @Test
    fun aTableWithoutBillsStartsAnOrderForIt() {
        cashierHasOpenedTheDrawer("kasir@toko.test")
        val activity = logIn("kasir@toko.test", "kasir123")
        val nav = innerNav(activity)!!
        // the order screen comes with the orders' part of the app: until then a plain stand-in holds its place
        if (nav.graph.findNode(R.id.transactionFragment) == null) {
            // A FragmentNavigator destination with a plain Fragment class lets navigation to
            // transactionFragment complete. It is added only when the graph lacks that id, so an
            // existing node is left alone.
            val navigator = nav.navigatorProvider.getNavigator(FragmentNavigator::class.java)
            nav.graph.addDestination(navigator.createDestination().apply {
                id = R.id.transactionFragment
                setClassName(Fragment::class.java.name)
            })
        }

        tapTable(activity, "Meja 2")
        driver.await("order screen") { nav.currentDestination?.id == R.id.transactionFragment }
        // The view model is scoped to the activity, so it holds what the table map stored when
        // Meja 2 was tapped: id 2 and its label.
        val tables = ViewModelProvider(activity).get(StoreTableViewModel::class.java)
        assertEquals(2, tables.selectedStoreTableId.value)
        assertEquals("Meja 2", tables.selectedStoreTableName.value)
    }

    @Test
    fun theCashierAddsATableFromTheTableMap() {
        // Set before login so the menu action adds the next table at once. Meja 7 follows the six
        // seeded tables.
        UserFunction.instance.addTableSetting = true
        val activity = logIn("kasir@toko.test", "kasir123")

        shadowOf(activity).clickMenuItem(R.id.actionAddTable)
        driver.await("Meja 7 on the map") { texts(activity).contains("Meja 7") }
        assertTrue(backendTables(1).any { it.get("label").asString == "Meja 7" })
        // A non-null idServer shows the local row was sent to the backend, not only stored.
        assertTrue(localTables().any { it.label == "Meja 7" && it.idServer != null })
    }

    @Test
    fun theSupervisorManagesTablesAddsRenamesAndSharesAQr() {
        val activity = logIn("supervisor@toko.test", "super123", "Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_manage_table))
        driver.await("manage tables") { driver.innerDestination(activity) == R.id.manageTableFragment }
        val grid = { driver.innerScreen(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView) }
        // An adapter count of 6 means the six seeded tables have loaded.
        driver.await("table QRs") { (grid().adapter?.itemCount ?: 0) == 6 }

        // with "add tables automatically" on, the add button makes the next table at once
        UserFunction.instance.addTableSetting = true
        // The setting was switched on after the screen opened, so this relies on it being read
        // when the button is clicked.
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.addBtn).performClick()
        driver.await("Meja 7 added") { (grid().adapter?.itemCount ?: 0) == 7 }
        assertTrue(backendTables(1).any { it.get("label").asString == "Meja 7" })

        // rename Meja 1
        val meja1 = localTables().first { it.label == "Meja 1" }
        // A view holder exists only once the grid has laid out that position. Waiting avoids a
        // null holder.
        driver.await("first tile") { grid().findViewHolderForAdapterPosition(0) != null }
        grid().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.editLyt).performClick()
        var rename: Dialog? = null
        driver.await("rename dialog") {
            // Takes the latest shown dialog and waits until it is the one with the name field.
            rename = ShadowDialog.getLatestDialog()
            rename?.findViewById<EditText>(R.id.tableNameEdt) != null
        }
        rename!!.findViewById<EditText>(R.id.tableNameEdt).setText("Meja Teras")
        rename!!.findViewById<View>(R.id.okBtn).performClick()
        // Matched by idLocal, because the label is what changes.
        driver.await("renamed") { localTables().first { it.idLocal == meja1.idLocal }.label == "Meja Teras" }

        // delete the second table; the sync up takes both changes to the backend
        driver.await("second tile") { grid().findViewHolderForAdapterPosition(1) != null }
        // Position 1 is the second table. Its delete asks for confirmation through a dialog with
        // btnOk.
        grid().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.deleteLyt).performClick()
        driver.shownDialogWith(R.id.btnOk).findViewById<View>(R.id.btnOk).performClick()
        var gone: QrPoint? = null
        // The delete is soft on the device: the row stays with isDeleted 1 until the sync up sends
        // it.
        driver.await("deleted here") { gone = localTables().firstOrNull { it.isDeleted == 1 }; gone != null }
        // Runs the services the rename and delete started, which carry both changes to the
        // backend.
        driver.runStartedServices()
        driver.await("sent") { backendTables(1).none { it.get("label").asString == gone!!.label } }
        // The renamed backend row keeps meja1's server id as its pointId, so the rename updated
        // that table rather than creating a new one.
        assertEquals(meja1.idServer, backendTables(1).single { it.get("label").asString == "Meja Teras" }.get("pointId").asInt)

        // a table's QR: tap its thumbnail, then share
        grid().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.thumbImg).performClick()
        var zoom: Dialog? = null
        driver.await("QR dialog") {
            zoom = ShadowDialog.getLatestDialog()
            zoom?.findViewById<View>(R.id.shareQrCode) != null
        }
        zoom!!.findViewById<View>(R.id.shareQrCode).performClick()
        driver.await("share sheet") {
            // Sharing goes through a chooser intent. nextStartedActivity consumes the recorded
            // starts, so the poll moves through them in order.
            shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_CHOOSER
        }

        // and download it: saved, offered to open, and handed to the download manager
        zoom!!.findViewById<View>(R.id.downloadBtn).performClick()
        driver.await("download done") { driver.latestDialogTexts().any { it.contains("successfully downloaded") } }
        val downloads = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Exactly one request must have been handed to the download manager.
        assertEquals(1, shadowOf(downloads).requestCount)

        // on the next start the sync down keeps both changes
        val again = driver.launch()
        driver.await("table map") { driver.innerDestination(again) == R.id.storeTableFragment }
        driver.runStartedServices()
        driver.await("tiles after the sync") { texts(again).contains("Meja Teras") && !texts(again).contains(gone!!.label) }
        // Neither the deleted table's label nor the old name Meja 1 may remain in the local rows.
        assertTrue(localTables().none { it.label == gone!!.label || it.label == "Meja 1" })
    }

    @Test
    fun aTableWithAnEmptyNameIsRefused() {
        val activity = logIn("supervisor@toko.test", "super123", "Menteng")
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_manage_table))
        driver.await("manage tables") { driver.innerDestination(activity) == R.id.manageTableFragment }
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.addBtn).performClick()
        val add = addTableDialog(activity)
        // A name of only spaces must be treated as empty and refused.
        add.requireView().findViewById<EditText>(R.id.tableNameEdt).setText("   ")
        add.requireView().findViewById<View>(R.id.submitBtn).performClick()

        val refusal = activity.getString(R.string.err_dialog_empty_table_name)
        driver.await("refusal shown") { driver.latestDialogTexts().contains(refusal) }
        // Both counts stay at the six seeded tables, so nothing was stored locally or sent.
        assertEquals(6, localTables().size)
        assertEquals(6, backendTables(1).size)
    }

    @Test
    fun tablesAreSyncedDownIntoTheDatabase() {
        logIn("kasir@toko.test", "kasir123")
        // another device adds a table to the outlet
        synchronized(driver.backend.store()) {
            // Added straight to the backend after login, with pointId 40 on store 1.
            driver.backend.store().add("tables", JsonParser.parseString(
                """{"pointId": 40, "storeId": 1, "label": "Meja Bar", "qr": "/api/qr/point?data=POINT-40", "updatedTime": "2024-03-01 09:00:00"}""").asJsonObject)
        }
        // the login started the table sync
        runStartedService(TableDataService::class.java)
        // idServer 40 ties the local row to the backend's pointId.
        driver.await("Meja Bar stored") { localTables().any { it.label == "Meja Bar" && it.idServer == 40 } }
        // Seven is the six seeded tables plus the new one.
        assertEquals(7, localTables().size)
    }

    @Test
    fun tablesAddedOnTheDeviceAreSentToTheBackend() {
        val activity = logIn("supervisor@toko.test", "super123", "Menteng")
        // the table map's add button asks for a name
        shadowOf(activity).clickMenuItem(R.id.actionAddTable)
        val add = addTableDialog(activity)
        add.requireView().findViewById<EditText>(R.id.tableNameEdt).setText("Meja Taman")
        add.requireView().findViewById<View>(R.id.submitBtn).performClick()
        // kept on the device first, without a server id
        driver.await("kept offline") { localTables().any { it.label == "Meja Taman" && it.idServer == null } }

        // Runs the sync up that the add recorded.
        runStartedService(PostTableDataService::class.java)
        driver.await("sent") { localTables().any { it.label == "Meja Taman" && it.idServer != null } }
        val sent = backendTables(1).first { it.get("label").asString == "Meja Taman" }
        // The backend's pointId must come back as the local row's idServer.
        assertEquals(sent.get("pointId").asInt, localTables().first { it.label == "Meja Taman" }.idServer)
        // After the sync no local row is left without a server id.
        assertTrue(localTables().none { it.idServer == null })
    }
}
