/*
 * Robolectric tests of the owner's side of the app on a landscape tablet configuration, or on a
 * portrait phone where a test's own Config says so. start seeds four orders across outlets 2 and
 * 1. ownerAtHome logs the owner in to Kemang, waits for the home screen for the layout in use and
 * then runs the services the login started, so synced data can reach the screens. The tests cover
 * the summary pages and their detail, the store QR file and share intents, the outlet switch with
 * its restart, the inbox unread count, the campaign web pages and incoming push messages. The
 * figures checked are sums of the seeded orders, for example 50000 + 25000 + 100000 = 175000 for
 * the three orders in state 3.
 */
package velrolia.tech.pasarind.jobs

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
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
import org.robolectric.shadows.ShadowToast
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.service.TransactionDataService
import velrolia.tech.pasarind.external_service.MyFirebaseMessagingService
import velrolia.tech.pasarind.fragment.FcmDialogFragment
import velrolia.tech.pasarind.fragment.SummaryFragment
import velrolia.tech.pasarind.fragment.dialog.DetailSummaryFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.toCurrency
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel

/**
 * Owner home (sales summary, its detail, banner, store QR), switch outlet, static QR, notification
 * inbox, web page, push messages. Tablet unless a test says phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land")
class OwnerHomeJobsTest {

    /**
     * A fresh AppDriver for each test; start seeds its backend store before any screen is
     * launched.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // Seeding happens before launch, so the first sync already sees these orders.
        driver = AppDriver()
        // sales the stand-in holds: at Kemang (outlet 2) two paid orders (cash, QRIS) and an open bill; at
        // Menteng (outlet 1) one paid cash order
        addOrder(11, 2, 3, 50000, 2, "CASH")
        addOrder(12, 2, 3, 25000, 1, "QRIS")
        // Order 13 is in state 0, the open bill; it counts as pending and is left out of the sales
        // figures.
        addOrder(13, 2, 0, 10000, 1, "CASH")
        addOrder(14, 1, 3, 100000, 4, "CASH")
    }

    @After
    fun stop() = driver.stop()

    private fun record(json: String): JsonObject = JsonParser.parseString(json).asJsonObject

    private fun addOrder(id: Int, outletId: Int, state: Int, amount: Int, items: Int, method: String) {
        // Every seeded order uses pointId 1 and the same created and updated times; only the
        // outlet, state, amount, item count and method differ.
        driver.backend.store().add("orders", record("""{"orderId":$id,"storeId":$outletId,"pointId":1,"state":$state,
            "totalAmount":$amount,"totalItem":$items,"paymentMethod":"$method","created":"2026-12-16 09:00:00",
            "updatedTime":"2026-12-16 09:00:00"}"""))
    }

    /** The owner has a cash drawer open (the store QR needs one). */
    private fun ownerHasAnOpenCashier() {
        // Adds an open cashierLog entry for store 2 to account 1, with a beginning cash of 100000.
        driver.backend.store().account(1).add("cashierLog",
            record("""{"id":5,"cashierId":1,"storeId":2,"open":"2026-12-16 08:00:00","beginningCash":100000.0}"""))
    }

    private fun atLoginAfterStart(): MainActivity {
        // Cleared before launch; the helper then expects the app to land on the login destination.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.awaitDestination(activity, R.id.loginFragment)
        return activity
    }

    /** The owner logs in to Kemang; Android then runs the services the login started (master data sync). */
    private fun ownerAtHome(home: Int = R.id.dashboardMenuFragment): MainActivity {
        // The order matters: log in, pick the outlet, reach the dashboard, then the inner home
        // screen, which is dashboardMenuFragment on the tablet and dashboardMenuFragmentNew on the
        // phone, and only then run the services that were started.
        val activity = atLoginAfterStart()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, "Kemang")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("owner's home") { driver.innerDestination(activity) == home }
        driver.runStartedServices()
        return activity
    }



    /**
     * Looks among the inner screen's child fragments for the SummaryFragment whose OUTLET_ID
     * argument matches and whose view exists; it is null while the pager has not built that page.
     */
    private fun summaryPage(activity: MainActivity, outletId: Int): SummaryFragment? =
        driver.innerScreen(activity)?.childFragmentManager?.fragments?.filterIsInstance<SummaryFragment>()
            ?.firstOrNull { it.arguments?.getInt(SummaryFragment.OUTLET_ID) == outletId && it.view != null }

    /**
     * Null-safe: a missing root or view gives null, so it can be compared inside await without
     * throwing.
     */
    private fun text(view: View?, id: Int): String? = view?.findViewById<TextView>(id)?.text?.toString()

    private fun tapDrawerRow(activity: MainActivity, label: String) {
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        // Waits for the drawer's adapter to have rows, then picks the laid-out row showing the
        // label; first throws if no such row is on screen.
        driver.await("drawer rows") { (drawer.adapter?.itemCount ?: 0) > 0 }
        val row = (0 until drawer.childCount).map { drawer.getChildAt(it) }
            .first { ScreenWatch.visibleTexts(it).contains(label) }
        row.performClick()
    }

    /**
     * ViewModelProvider(activity) returns the activity-scoped LoginViewModel, the same instance
     * the app's screens use for the unread count.
     */
    private fun loginViewModel(activity: MainActivity) =
        ViewModelProvider(activity).get(LoginViewModel::class.java)

    @Test
    fun theOwnersHomeShowsEachOutletsSalesItsDetailAndOpensABanner() {
        // the first running tablet banner is a web page
        driver.backend.store().find("campaigns", 2).addProperty("isActive", 0)
        val activity = ownerAtHome()

        // one summary page per outlet, the login outlet first
        val pager = activity.findViewById<ViewPager>(R.id.mViewPager)
        // Two outlets, so the pager has two pages, with the login outlet, Kemang, first.
        driver.await("a page per outlet") { pager.adapter?.count == 2 }
        assertTrue(pager.adapter!!.getPageTitle(0).toString().contains("Kemang"))
        var page: SummaryFragment? = null
        driver.await("Kemang's figures") {
            page = summaryPage(activity, 2)
            // Kemang's e-money figure is the 25000 of order 12, its only QRIS order.
            text(page?.view, R.id.emoneyTxt) == Utils.rupiahFormat(25000)
        }
        // 3 items = 2 from order 11 + 1 from order 12; the open bill 13 is not counted.
        assertEquals("3", text(page!!.view, R.id.totalProductSoldTxt))
        // 175000 = 50000 + 25000 + 100000, the three state-3 orders of both outlets, read from the
        // whole window rather than from the page.
        assertEquals(Utils.rupiahFormat(175000), text(activity.window.decorView, R.id.lytTotalInc))

        // a tap on the figures shows the sales by payment method
        page!!.requireView().findViewById<View>(R.id.mNestedScrollView).performClick()
        var detail: View? = null
        driver.await("detail") {
            // The detail's views are read from its dialog window's decor view, not from the
            // fragment view.
            detail = (page!!.childFragmentManager.fragments.firstOrNull { it is DetailSummaryFragment }
                as DialogFragment?)?.dialog?.window?.decorView
            text(detail, R.id.vTransaksiSukses) == "2"
        }
        // Cash is the 50000 of order 11 and QRIS the 25000 of order 12, shown in vKasBayarind; the
        // one pending bill is order 13.
        assertEquals(50000.0.toCurrency("Rp "), text(detail, R.id.vCash))
        assertEquals(25000.0.toCurrency("Rp "), text(detail, R.id.vKasBayarind))
        assertEquals("1", text(detail, R.id.vTransaksiPending))
        detail!!.findViewById<View>(R.id.btnDone).performClick()

        // the banner opens its page
        val banner = activity.findViewById<ViewGroup>(R.id.updateImg)
        driver.await("banner") { banner.visibility == View.VISIBLE }
        // The banner view is a container, and the click goes to its first child.
        banner.getChildAt(0).performClick()
        driver.await("web page") { driver.innerDestination(activity) == R.id.webViewFragment }
        driver.await("its title") {
            text(activity.window.decorView, R.id.titleToolbar) == "Tips kasir: buka kas sebelum berjualan"
        }
    }

    @Test
    fun theStoreQrIsDownloadedAndSharedFromTheTabletHome() {
        ownerHasAnOpenCashier()
        val activity = ownerAtHome()
        val menu = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The tablet menu has nine entries, and the test relies on the store QR being at adapter
        // position 7.
        driver.await("menu") { (menu.adapter?.itemCount ?: 0) == 9 }
        val qrItem = 7
        menu.scrollToPosition(qrItem)
        driver.await("QR item") { menu.findViewHolderForAdapterPosition(qrItem) != null }
        menu.findViewHolderForAdapterPosition(qrItem)!!.itemView.performClick()

        // The QR dialog is a plain Dialog rather than a DialogFragment, so it is read through
        // ShadowDialog.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(UserFunction.instance.loginStoreName, (dialog.findViewById<TextView>(R.id.tvTitleHeader)).text)
        dialog.findViewById<View>(R.id.downloadBtn).performClick()
        // The toast text is the only sign that the write finished.
        driver.await("downloaded") { ShadowToast.getTextOfLatestToast() == "Qr Code Berhasil terdownload" }
        // saved on external storage when it is mounted, else in the cache
        val base = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            Environment.getExternalStorageDirectory() else activity.cacheDir
        // The file is named after the store under the package's image folder.
        val file = File(base, "${activity.packageName}/image/${UserFunction.instance.loginStoreName}.jpg")
        val png = file.readBytes()
        // Bytes 1 to 3 of a PNG signature spell "PNG", so the saved image is PNG data even though
        // its name ends in .jpg.
        assertEquals("PNG", String(png, 1, 3))

        // Sharing starts a chooser that wraps the ACTION_SEND intent.
        dialog.findViewById<View>(R.id.shareBtn).performClick()
        var shared: Intent? = null
        driver.await("share sheet") { shared = shadowOf(activity).nextStartedActivity; shared != null }
        assertEquals(Intent.ACTION_CHOOSER, shared!!.action)
        val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // the image goes as a content Uri that the receiving app may read
        assertEquals("content", send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun onAPhoneTheOwnerSeesTheSummaryAndSharesTheStoreQr() {
        ownerHasAnOpenCashier()
        val activity = ownerAtHome(R.id.dashboardMenuFragmentNew)
        // The phone shows the grand total through formatNonrp, while the tablet uses rupiahFormat
        // for the same 175000.
        driver.await("totals") { text(activity.window.decorView, R.id.lytTotalInc) == Utils.formatNonrp(175000) }
        driver.await("Kemang's figures") { text(summaryPage(activity, 2)?.view, R.id.emoneyTxt) == Utils.rupiahFormat(25000) }

        // On the phone the store QR opens from qrCashierLyt instead of a menu entry, and the test
        // shares it straight away.
        activity.findViewById<View>(R.id.qrCashierLyt).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareBtn).performClick()
        var shared: Intent? = null
        driver.await("share sheet") { shared = shadowOf(activity).nextStartedActivity; shared != null }
        assertEquals(Intent.ACTION_CHOOSER, shared!!.action)
        assertEquals(Intent.ACTION_SEND, (shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
    }

    @Test
    fun theOwnerSwitchesToAnotherOutlet() {
        val activity = ownerAtHome()
        val spinner = activity.findViewById<Spinner>(R.id.changeOutletSpinner)
        // Both outlets must be loaded into the spinner before a selection means anything.
        driver.await("outlet switch") { (spinner.adapter?.count ?: 0) == 2 }
        // Position 0 is taken to be Menteng, the other outlet; selecting it asks for the owner's
        // password.
        spinner.setSelection(0)
        var dialog: android.app.Dialog? = null
        driver.await("password asked") {
            dialog = ShadowDialog.getLatestDialog()
            dialog?.findViewById<View>(R.id.changeBtnTv) != null
        }
        dialog!!.findViewById<EditText>(R.id.password).setText("owner123")
        dialog!!.findViewById<View>(R.id.changeBtnTv).performClick()

        // A correct password finishes the activity and starts MainActivity again.
        driver.await("restarted") { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The new outlet (1) is stored in UserFunction, as an Int outlet id and a String store id,
        // and in the logged-in session of the backend.
        assertEquals(1, UserFunction.instance.loginOutletId)
        assertEquals("1", UserFunction.instance.storeId)
        assertEquals(1L, driver.backend.store().sessions().single { it.isLoggedIn }.outletId())

        // the app starts again on the chosen outlet
        val again = driver.launch()
        driver.awaitDestination(again, R.id.dashboardFragment)
        driver.await("home") { driver.innerDestination(again) == R.id.dashboardMenuFragment }
        val pager = again.findViewById<ViewPager>(R.id.mViewPager)
        driver.await("Menteng first") { pager.adapter?.getPageTitle(0)?.contains("Menteng") == true }
        // 4 is the item count of order 14, Menteng's only order.
        driver.await("Menteng's figures") { text(summaryPage(again, 1)?.view, R.id.totalProductSoldTxt) == "4" }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun theStaticStoreQrOpensFromTheDrawer() {
        val activity = ownerAtHome(R.id.dashboardMenuFragmentNew)
        // The drawer row is found by the same string resource that becomes the toolbar title.
        tapDrawerRow(activity, activity.getString(R.string.page_barcode_static))
        driver.await("static QR") { driver.innerDestination(activity) == R.id.barcodeStaticFragment }
        assertEquals(activity.getString(R.string.page_barcode_static), (activity as AppCompatActivity).supportActionBar?.title)
        val qr = activity.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.barcodeImg)
        // The image is set only after the backend answers, hence the wait for a drawable.
        driver.await("QR image from the backend") { qr.drawable != null }
    }

    @Test
    fun readingAMessageLowersTheUnreadCount() {
        // Two unread messages (status 1); message 22 is the newer one.
        addMessage(21, "Pesanan baru", "Meja 1: 2 item", 11)
        addMessage(22, "Pesanan baru", "Meja 2: 1 item", 12)
        val activity = ownerAtHome()
        activity.findViewById<View>(R.id.rightMenuLyt).performClick()
        driver.await("inbox") { driver.innerDestination(activity) == R.id.notificationFragment }
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        // a date header, then the newest message first
        driver.await("messages") { (list.adapter?.itemCount ?: 0) == 3 && list.findViewHolderForAdapterPosition(1) != null }
        // Both seeded messages have status 1, so the unread count is 2.
        assertEquals(2, loginViewModel(activity).notReadMessage.value)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Meja 2: 1 item", text(row, R.id.messageTxt))

        // the message opens its order and is marked read, which leaves one unread
        row.performClick()
        driver.await("its order") { driver.innerDestination(activity) == R.id.orderDetailSuccessFragment }
        driver.await("marked read") {
            // Opening the message sets its inbox status in the backend to 3.
            synchronized(driver.backend.store()) { driver.backend.store().find("inbox", "inboxId", 22).get("status").asLong } == 3L
        }
        // Only message 21 keeps status 1.
        assertEquals(1, driver.backend.store().where("inbox") { it.get("status").asLong == 1L }.size)
    }

    private fun addMessage(id: Int, title: String, message: String, orderId: Int) {
        // The minute of created comes from id % 10 (21 gives 1, 22 gives 2), and entryTime adds
        // the id to a fixed base, so a larger id is always the newer message.
        driver.backend.store().add("inbox", record("""{"inboxId":$id,"account":"1","title":"$title",
            "message":"$message","type":"order","objectId":$orderId,"orderId":$orderId,"status":1,
            "created":"2026-12-16 09:0${id % 10}:00","entryTime":${1765875600000L + id}}"""))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun theCampaignPopupOpensItsWebPage() {
        val activity = ownerAtHome(R.id.dashboardMenuFragmentNew)
        var popup: DialogFragment? = null
        driver.await("campaign popup") {
            popup = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?
            popup?.view?.findViewById<View>(R.id.image) != null
        }
        popup!!.requireView().findViewById<View>(R.id.image).performClick()
        driver.await("web page") { driver.innerDestination(activity) == R.id.webViewFragment }
        assertEquals("Kopi pagi lebih hemat", text(activity.window.decorView, R.id.titleToolbar))
        // The web view's last loaded URL is "about:blank".
        assertEquals("about:blank", shadowOf(activity.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    /**
     * Each call builds and creates a new service instance.
     */
    private fun pushService(): MyFirebaseMessagingService =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /**
     * The pairs become the RemoteMessage data map; with none, the data map is empty.
     */
    private fun push(vararg data: Pair<String, String>) =
        pushService().onMessageReceived(RemoteMessage.Builder("pos@fcm").setData(mapOf(*data)).build())

    @Test
    fun aPushedOrderShowsItsDialogCountsTheMessageAndRefreshesTheBills() {
        val activity = ownerAtHome()
        // A new token is passed to the service; the test then waits until the logged-in backend
        // session holds it, and checks that UserFunction holds it too.
        pushService().onNewToken("token-owner-tablet")
        driver.await("token kept") {
            driver.backend.store().sessions().any { it.isLoggedIn && it.fcmToken() == "token-owner-tablet" }
        }
        assertEquals("token-owner-tablet", UserFunction.instance.fcmToken)

        // The unread count is captured before the push so the check holds whatever the sync had
        // already counted.
        val unread = UserFunction.instance.notReadMessage
        push("id" to "11", "title" to "Pesanan baru", "content" to "Meja 1: 2 item", "messageType" to "order",
            "contentType" to "text", "timestamp" to "1765875600")
        var dialog: FcmDialogFragment? = null
        driver.await("push dialog") {
            dialog = activity.supportFragmentManager.findFragmentByTag("fcmDialog") as FcmDialogFragment?
            text(dialog?.view, R.id.contentTxt) == "Meja 1: 2 item"
        }
        assertEquals(unread + 1, loginViewModel(activity).notReadMessage.value)
        // Drains Robolectric's queue of started services; generateSequence stops at the first
        // null.
        val started = generateSequence { shadowOf(driver.app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(started.contains(TransactionDataService::class.java.name))
        // The notification is posted under the id from the push data, 11, with the push title.
        val posted = shadowOf(driver.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(11)
        assertEquals("Pesanan baru", posted.extras.getString("android.title"))
    }

    @Test
    fun aPushWithoutContentStillCountsAndShowsAnEmptyDialog() {
        val activity = ownerAtHome()
        val unread = UserFunction.instance.notReadMessage
        // No content, contentType or timestamp keys are sent.
        push("id" to "12", "title" to "Tagihan", "messageType" to "invoice")
        var dialog: FcmDialogFragment? = null
        driver.await("push dialog") {
            dialog = activity.supportFragmentManager.findFragmentByTag("fcmDialog") as FcmDialogFragment?
            dialog?.view != null
        }
        // A missing content key leaves the dialog text empty rather than failing, and the count
        // still rises by one, both in UserFunction and in the view model.
        assertEquals("", text(dialog!!.view, R.id.contentTxt))
        assertEquals(unread + 1, UserFunction.instance.notReadMessage)
        assertEquals(unread + 1, loginViewModel(activity).notReadMessage.value)
        val posted = shadowOf(driver.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(12)
        assertEquals("Tagihan", posted.extras.getString("android.title"))
    }
}
