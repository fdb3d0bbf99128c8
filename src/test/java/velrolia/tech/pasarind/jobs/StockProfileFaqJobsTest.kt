package velrolia.tech.pasarind.jobs

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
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
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/**
 * J42 purchase orders of ingredients, J43 stock adjustment, J46 the user's profile, J47 the FAQ: an owner of a
 * food-and-beverage business with two outlets (Menteng, Kemang) and his cashier, on a phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class StockProfileFaqJobsTest {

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

    private fun innerFragment(activity: MainActivity): Fragment? =
        innerHost(activity)?.childFragmentManager?.primaryNavigationFragment

    private fun texts(view: View?) = ScreenWatch.visibleTexts(view)

    /** Logs in from a fresh start and waits for the home screen the role lands on. */
    private fun logIn(username: String, password: String, outlet: String? = null): MainActivity {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, username, password)
        outlet?.let { driver.chooseOutlet(activity, it) }
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("home") { innerNav(activity)?.currentDestination != null && innerFragment(activity)?.view != null }
        return activity
    }

    /** Opens the drawer's row with this text and waits for its screen. */
    private fun openDrawerRow(activity: MainActivity, text: String, destination: Int) {
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        driver.await("drawer rows") { (drawer.adapter?.itemCount ?: 0) > 0 }
        var row: View? = null
        driver.await("drawer row $text") {
            row = (0 until drawer.childCount).map { drawer.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
            row != null
        }
        row!!.performClick()
        driver.await(activity.resources.getResourceName(destination)) {
            innerNav(activity)?.currentDestination?.id == destination && innerFragment(activity)?.view != null
        }
    }

    @Test
    fun theCashierReadsTheFaqAndOpensAnAnswer() {
        val activity = logIn("kasir@toko.test", "kasir123")
        openDrawerRow(activity, activity.getString(R.string.nav_menu_faq), R.id.faqFragment)
        val list = { innerFragment(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView) }
        driver.await("questions") { (list().adapter?.itemCount ?: 0) == 2 && list().childCount == 2 }
        val row = list().getChildAt(1)
        assertTrue(texts(row).contains("Bagaimana cara mencetak struk?"))
        assertEquals(View.GONE, row.findViewById<View>(R.id.layout_child).visibility)

        row.findViewById<View>(R.id.layout_parent).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.layout_child).visibility)
        assertTrue(texts(row).contains("\u25A0 Buka detail pesanan lalu tekan Cetak."))
    }
}
