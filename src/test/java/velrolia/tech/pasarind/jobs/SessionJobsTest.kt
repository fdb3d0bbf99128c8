/*
 * Covers start and session under Robolectric: the intro on first run, login with and without the
 * outlet picker, the logged-in shell, restored and stale sessions, logout, and dialogs shown
 * without their caller's setup. The class runs on a 1024dp landscape layout, and tests marked with
 * a phone configuration land on other home destinations. atLoginAfterStart and ownerLogsIn are
 * chained by most tests: the first skips the intro and waits for login, the second logs the owner
 * in to the Kemang outlet. Checks read the session held by UserFunction, the Room database, the
 * services the app started and the backend's routes, which one test overrides.
 */
package velrolia.tech.pasarind.jobs

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.service.ProductElementOutletService
import velrolia.tech.pasarind.api.service.TableDataService
import velrolia.tech.pasarind.api.service.TransactionDataService
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.api.payload.response.ResStore
import velrolia.tech.pasarind.fragment.CameraSelfieFragment
import velrolia.tech.pasarind.fragment.DialogCampaign
import velrolia.tech.pasarind.fragment.DialogListStore
import velrolia.tech.pasarind.fragment.DialogUpdateOutlet
import velrolia.tech.pasarind.fragment.ForgotPasswordFragment
import velrolia.tech.pasarind.fragment.dialog.DialogNegoFragment
import velrolia.tech.pasarind.fragment.dialog.DialogShareVariantFragment
import velrolia.tech.pasarind.fragment.dialog.InputAdjustmentDialog
import velrolia.tech.pasarind.fragment.dialog.KtpDetailDialog
import velrolia.tech.pasarind.fragment.dialog.PhotoEditorDialog
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/** Start and session restore, intro, log in and choose the outlet, the logged-in shell and logout. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land")
class SessionJobsTest {

    /**
     * A new AppDriver is made before each test and stopped after it.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()


    /** From the login screen: the owner logs in to the Kemang outlet and reaches the dashboard. */
    private fun ownerLogsIn(activity: MainActivity) {
        // The owner has more than one outlet, so chooseOutlet is needed before the dashboard.
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, "Kemang")
        driver.awaitDestination(activity, R.id.dashboardFragment)
    }

    private fun atLoginAfterStart(): MainActivity {
        // Clearing the first-run flag skips the intro; only firstRunShowsTheIntroSlidesThenLogin
        // launches without it.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.awaitDestination(activity, R.id.loginFragment)
        return activity
    }

    @Test
    fun firstRunShowsTheIntroSlidesThenLogin() {
        // Without clearing the first-run flag the launch opens the intro.
        val activity = driver.launch()
        driver.awaitDestination(activity, R.id.introNewFragment)
        val pager = activity.findViewById<ViewPager>(R.id.mViewPager)
        // The intro pager holds three slides.
        assertEquals(3, pager.adapter!!.count)

        // Leaving the intro by its login button also clears the first-run flag.
        activity.findViewById<TextView>(R.id.btnLogin).performClick()
        driver.awaitDestination(activity, R.id.loginFragment)
        assertFalse(UserFunction.instance.isFirstTime)
    }

    @Test
    fun ownerLogsInChoosesAnOutletAndTheShellOpensHisHome() {
        val activity = atLoginAfterStart()
        ownerLogsIn(activity)

        // The session holds the id the backend gives the chosen outlet.
        assertEquals(2, UserFunction.instance.loginOutletId)
        assertTrue(UserFunction.instance.isLogin)
        val db = AppDatabase.getInstance(driver.app)!!
        // findFirst gives LiveData, which delivers only while observed; observeForever starts
        // delivery without a lifecycle and the await waits for the first stored account.
        assertEquals("owner@toko.test", db.accountDao().findFirst().let { live ->
            var email: String? = null
            live.observeForever { email = it?.email }
            driver.await("account stored") { email != null }
            email
        })
        // Each nextStartedService call removes one intent, so the sequence drains every service
        // started so far and ends at null.
        val started = generateSequence { shadowOf(driver.app).nextStartedService }.map { it.component!!.className }.toSet()
        assertTrue(started.containsAll(listOf(ProductElementOutletService::class.java.name,
            TableDataService::class.java.name, TransactionDataService::class.java.name)))
        // the product refresh has stored the outlet's catalogue when the service's worker is done with it
        db.openHelper.writableDatabase.execSQL("DELETE FROM ProductOutlet")
        // Empties ProductOutlet, then runs the service's handleIntent on the test thread, so rows
        // found afterwards come from this run.
        Robolectric.buildIntentService(ProductElementOutletService::class.java, Intent()).create().handleIntent()
        // The running flag is cleared once the service's work ends.
        assertFalse(UserFunction.instance.serviceProductRunning)
        assertTrue(db.openHelper.readableDatabase.query("SELECT * FROM ProductOutlet").use { it.count } > 0)
        // the app's helpers reach the running application
        assertSame(driver.app, MyApplication.instance)

        // On the tablet layout the owner's home is dashboardMenuFragment.
        driver.await("owner's home") { driver.innerDestination(activity) == R.id.dashboardMenuFragment }
        // the drawer lists the owner's rows (withdrawal is the owner's alone) and ends with logout
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        driver.await("drawer rows") { (drawer.adapter?.itemCount ?: 0) > 0 }
        val rows = ScreenWatch.visibleTexts(drawer)
        // The drawer must list the withdrawal row; its texts go into the message if it does not.
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.nav_menu_withdrawal)))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun onAPhoneTheCashierLandsOnTheTableMap() {
        val activity = atLoginAfterStart()
        // the cashier works at one outlet: no outlet picker
        driver.submitLogin(activity, "kasir@toko.test", "kasir123")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        // A cashier on a phone lands on the table map, which must show its first table.
        driver.await("cashier's home") { driver.innerDestination(activity) == R.id.storeTableFragment }
        driver.await("tables shown") { ScreenWatch.visibleTexts(activity.window.decorView).contains("Meja 1") }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun onAPhoneTheOwnerLandsOnHisPhoneHome() {
        val activity = atLoginAfterStart()
        ownerLogsIn(activity)
        // The owner's phone home is a separate destination from the tablet one.
        driver.await("owner's phone home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
        // the running popup campaign the backend holds is shown over the shell
        driver.await("campaign popup") { activity.supportFragmentManager.findFragmentByTag("dialog") is DialogCampaign }
    }

    /**
     * Android rebuilds the dialogs open when the screen turns from their arguments alone; those whose caller only
     * show() hands in close themselves instead of showing an empty form or failing.
     */
    @Test
    fun dialogsRebuiltWithoutTheirCallerCloseThemselves() {
        val activity = atLoginAfterStart()
        ownerLogsIn(activity)
        driver.await("owner's home") { driver.innerDestination(activity) == R.id.dashboardMenuFragment }
        val stores = ForgotPasswordFragment.WraperListStore(listOf(ResStore(1, "Toko Maju")))
        // Each dialog is made with its no-argument constructor and no caller setup; only
        // DialogListStore and PhotoEditorDialog get the arguments a rebuild keeps.
        val rebuilt = listOf(DialogUpdateOutlet(), DialogShareVariantFragment(), DialogNegoFragment(),
            InputAdjustmentDialog(), DialogListStore().apply { arguments = Bundle().apply { putSerializable("list", stores) } },
            PhotoEditorDialog().apply { arguments = Bundle().apply { putString("uri", "content://media/1") } },
            KtpDetailDialog(), CameraSelfieFragment())
        // Each is shown under its own tag, so none replaces another.
        rebuilt.forEachIndexed { i, dialog -> dialog.show(activity.supportFragmentManager, "rebuilt$i") }
        // The condition never holds, so the screen loop runs the full 300 ms for the dialogs to
        // start and close.
        ScreenWatch.runUntil(timeoutMs = 300) { false }
        // A dialog still added kept itself open; its class name labels the failure.
        rebuilt.forEach { assertFalse(it.javaClass.simpleName, it.isAdded) }
    }

    /** The campaign request after a good login fails; the login still ends on the dashboard. */
    @Test
    fun aFailedCampaignRequestStillEndsTheLogin() {
        val activity = atLoginAfterStart()
        // from now on the stand-in fails the campaign request
        val asked = java.util.concurrent.atomic.AtomicInteger()
        val routes = driver.routes()
        // Replaces the route's handler: every call is counted, then fails with a 500 error.
        routes["POST api/inquiry/banner"] = stubs.backend.Routes.Handler {
            asked.incrementAndGet(); throw stubs.backend.ApiError(500, "500", "Campaigns unavailable")
        }
        ownerLogsIn(activity)
        driver.await("owner's home") { driver.innerDestination(activity) == R.id.dashboardMenuFragment }
        // The app asked exactly once and did not retry the failed request.
        assertEquals(1, asked.get())
    }

    @Test
    fun aWrongPasswordIsRefusedOnTheLoginScreen() {
        val activity = atLoginAfterStart()
        driver.submitLogin(activity, "owner@toko.test", "salah")
        // The refusal is matched by either word, in any case.
        driver.await("refusal shown") { driver.latestDialogTexts().any { it.contains("password", ignoreCase = true) || it.contains("sandi", ignoreCase = true) } }
        // The outer graph stays on login and no session is set.
        assertEquals(R.id.loginFragment, driver.destination(activity))
        assertFalse(UserFunction.instance.isLogin)
    }

    @Test
    fun aStoredSessionGoesStraightToTheDashboard() {
        // The first launch stores the session; the second launch must find it.
        ownerLogsIn(atLoginAfterStart())

        val restarted = driver.launch()
        driver.awaitDestination(restarted, R.id.dashboardFragment)
        driver.await("owner's home") { driver.innerDestination(restarted) == R.id.dashboardMenuFragment }
    }

    @Test
    fun aStaleSessionSendsTheUserBackToLogin() {
        val activity = atLoginAfterStart()
        ownerLogsIn(activity)
        // the dashboard's first calls, its session check among them, are answered while the session is still known
        driver.await("owner's home") { driver.innerDestination(activity) == R.id.dashboardMenuFragment }
        // Waits for every outstanding call so the reset below cannot race with the dashboard's
        // first requests.
        driver.awaitCallsDone()

        // the backend forgets every session: the app's key is now unknown to it (code 91)
        driver.backend.reset()
        // Coming back makes the app call the backend again with its now unknown key.
        driver.leaveAndComeBack()
        driver.awaitDestination(activity, R.id.loginFragment)
        // The session flag clears after the app has returned to login.
        driver.await("logged out") { !UserFunction.instance.isLogin }
    }

    @Test
    fun logoutClearsTheLocalDataAndStartsAgainAtLogin() {
        val activity = atLoginAfterStart()
        ownerLogsIn(activity)
        // Logout finishes the activity and starts MainActivity again, as the restarted intent
        // shows.
        driver.tapLogout(activity)

        driver.await("restarted") { activity.isFinishing }
        val restart: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The access token is cleared along with the login flag.
        assertEquals("", UserFunction.instance.accessToken)
        assertFalse(UserFunction.instance.isLogin)

        val again = driver.launch()
        // The relaunch lands on login, not the intro, since the first-run flag stays cleared.
        driver.awaitDestination(again, R.id.loginFragment)
    }
}
