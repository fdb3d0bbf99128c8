package velrolia.tech.pasarind.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.util.UserFunction

/** J46 the user's profile: the owner changes his e-mail address with the code mailed to the new one, on a phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class ProfileEmailJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    private fun awaitScreen(activity: MainActivity, destination: Int) =
        driver.await(activity.resources.getResourceName(destination)) {
            driver.innerDestination(activity) == destination && driver.innerScreen(activity)?.view != null
        }

    private fun latestDialogWith(id: Int): android.app.Dialog {
        var dialog: android.app.Dialog? = null
        driver.await("dialog with ${id}") {
            dialog = ShadowDialog.getLatestDialog()
            dialog?.isShowing == true && dialog?.findViewById<View>(id) != null
        }
        return dialog!!
    }

    @Test
    fun theOwnerChangesHisEmailWithTheMailedCode() {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, "Kemang")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        driver.await("drawer rows") { (drawer.adapter?.itemCount ?: 0) > 0 }
        awaitScreen(activity, R.id.dashboardMenuFragmentNew)
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.accountLyt).performClick()
        awaitScreen(activity, R.id.profileFragment)
        val profile = driver.innerScreen(activity)!!
        driver.await("profile filled") { profile.requireView().findViewById<TextView>(R.id.txvName).text.isNotEmpty() }

        // the e-mail row asks for the password first
        profile.requireView().findViewById<View>(R.id.lytChangeEmail).performClick()
        val ask = latestDialogWith(R.id.etPassword)
        ask.findViewById<EditText>(R.id.etPassword).setText("owner123")
        ask.findViewById<View>(R.id.btnOK).performClick()
        awaitScreen(activity, R.id.changeEmailFragment)
        val form = driver.innerScreen(activity)!!.requireView()
        form.findViewById<EditText>(R.id.et_new_email).setText("pemilik@toko.test")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        latestDialogWith(R.id.btnOk).findViewById<View>(R.id.btnOk).performClick()

        // the code goes to the new address
        awaitScreen(activity, R.id.emailDashboardValidationFragment)
        val mail = synchronized(driver.backend.store()) {
            driver.backend.store().records("outbox").single { it.get("to").asString == "pemilik@toko.test" }
        }
        assertEquals("email", mail.get("channel").asString)
        val validation = driver.innerScreen(activity)!!.requireView()
        validation.findViewById<EditText>(R.id.codeEdt).setText(mail.get("code").asString)
        validation.findViewById<View>(R.id.submitBtn).performClick()

        driver.await("back home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
        val owner = synchronized(driver.backend.store()) { driver.backend.store().account(1)!! }
        assertEquals("pemilik@toko.test", owner.get("email").asString)
        assertEquals("pemilik@toko.test", owner.get("username").asString)
    }
}
