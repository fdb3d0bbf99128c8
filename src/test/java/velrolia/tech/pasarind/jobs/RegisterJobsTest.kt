/*
 * Drives the screens before login under Robolectric: registering a store with an email or a phone
 * number, and resetting a forgotten password, checking each step against the backend store the app
 * talks to. Small helpers wait before they act: type waits for a view to exist, tap for it to be
 * shown, choose for a spinner's adapter to offer a label. codeSentTo reads verification codes from
 * the backend's outbox records. fillRegistration, a tap on submitBtn and agreeToTheTerms run in
 * that order in both registration tests. Dialogs of the outer graph, such as the terms, the map
 * picker and the OTP, are found in the child manager of the fragment returned by screen.
 */
package velrolia.tech.pasarind.jobs

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.Json
import java.time.Duration
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.fragment.DialogListStore
import velrolia.tech.pasarind.fragment.DialogTocFragment
import velrolia.tech.pasarind.fragment.OtpFragment
import velrolia.tech.pasarind.fragment.dialog.AppAlertDialog
import velrolia.tech.pasarind.fragment.dialog.MapsDialog
import velrolia.tech.pasarind.util.UserFunction

/** Register a store (email and phone number), forgotten password. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class RegisterJobsTest {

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

    private fun atLoginAfterStart(): MainActivity {
        // Clearing the first-run flag skips the intro, so the launch lands on the login screen.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.awaitDestination(activity, R.id.loginFragment)
        return activity
    }

    /** The fragment shown by the outer graph (login, register, …). */
    private fun screen(activity: MainActivity): Fragment {
        // The hard cast and the !! make the test fail at once if the host is missing or has no
        // current destination fragment.
        val host = activity.supportFragmentManager.findFragmentById(R.id.splash_navigation) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun type(activity: MainActivity, id: Int, text: String) {
        // The resource entry name only labels the wait, so a timeout names the missing field.
        driver.await("field ${activity.resources.getResourceEntryName(id)}") { activity.findViewById<View>(id) != null }
        // Sets the text directly, with no key events.
        activity.findViewById<TextView>(id).text = text
    }

    private fun tap(activity: MainActivity, id: Int) {
        // isShown needs the view and every ancestor to be visible and attached, so a button on a
        // screen still being replaced is not tapped.
        driver.await("button ${activity.resources.getResourceEntryName(id)}") { activity.findViewById<View>(id)?.isShown == true }
        activity.findViewById<View>(id).performClick()
    }

    /** Waits for the spinner to offer [label] and picks it, as a user does from its drop-down. */
    private fun choose(activity: MainActivity, id: Int, label: String) {
        // Stays -1 until the label is found; the last value seen by the await is the one used.
        var position = -1
        driver.await("$label offered") {
            val spinner = activity.findViewById<Spinner>(id)
            @Suppress("UNCHECKED_CAST")
            position = (spinner?.adapter as ArrayAdapter<String>?)?.getPosition(label) ?: -1
            // getPosition gives -1 for an absent label, and the check also rejects position 0, so
            // a label at index 0 is never chosen.
            spinner?.isShown == true && position > 0
        }
        // Picking by position as the drop-down does; the next wait confirms the spinner took the
        // label before any following spinner is awaited.
        activity.findViewById<Spinner>(id).setSelection(position)
        driver.await("$label chosen") { activity.findViewById<Spinner>(id).selectedItem == label }
    }

    /** The code in the newest message the backend "sent" to [to], if any. */
    private fun lastCodeTo(to: String): String? =
        driver.backend.store().records("outbox").lastOrNull { Json.string(it, "to") == to }?.let { Json.string(it, "code") }

    /** Waits for a message to [to]: its code. */
    private fun codeSentTo(to: String): String {
        // Waits for the message, then reads the newest one again for its code.
        driver.await("a code sent to $to") { lastCodeTo(to) != null }
        return lastCodeTo(to)!!
    }

    /** Fills the register screens for [username] up to the terms, with a store in Mampang Prapatan, Jakarta Selatan. */
    private fun fillRegistration(activity: MainActivity, username: String, password: String) {
        // The register screen collects name, username and password; the username is the email or
        // phone number the tests use to tell the two paths apart.
        tap(activity, R.id.registerLyt)
        driver.awaitDestination(activity, R.id.registerFragment)
        type(activity, R.id.nameEdt, "Sari Wulandari")
        type(activity, R.id.usernameEdt, username)
        type(activity, R.id.passwordEdt, password)
        tap(activity, R.id.nextBtn)

        // The second screen holds the business data; each spinner is awaited for its label,
        // covering lists filled only after the previous pick.
        driver.awaitDestination(activity, R.id.registerBusinessInformationFragment)
        type(activity, R.id.storeNameEdt, "Warung Sari")
        choose(activity, R.id.businessTypeSpinner, "Restoran")
        choose(activity, R.id.provinceSpinner, "DKI Jakarta")
        choose(activity, R.id.citySpinner, "Kota Jakarta Selatan")
        choose(activity, R.id.districtSpinner, "Mampang Prapatan")
        choose(activity, R.id.zipSpinner, "12730")
        type(activity, R.id.phoneEdt, "0217190000")
        type(activity, R.id.detailAddressEdt, "Depan taman")
    }

    /** Reads the terms to the end and agrees. */
    private fun agreeToTheTerms(activity: MainActivity) {
        // The terms dialog is under the tag "dialog" in the current screen's child manager; the
        // wait also requires its text to be loaded.
        var terms: DialogTocFragment? = null
        driver.await("terms shown") {
            terms = screen(activity).childFragmentManager.findFragmentByTag("dialog") as DialogTocFragment?
            terms?.view?.findViewById<TextView>(R.id.tocTxt)?.text?.isNotEmpty() == true
        }
        val view = terms!!.requireView()
        val agree = view.findViewById<Button>(R.id.submitBtn)
        // The agree button starts disabled.
        assertFalse("agree waits until the terms are read", agree.isEnabled)
        val scroll = view.findViewById<ScrollView>(R.id.webView)
        // Scrolling to the child's height scrolls as far as the view allows, and it is repeated on
        // each poll in case the content grew after the text loaded.
        driver.await("terms read to the end") {
            scroll.scrollTo(0, scroll.getChildAt(0).height)
            // the window reports the scroll when it draws its next frame; no frame is drawn here
            ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
                .apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
            // The loop ends once reaching the end has enabled the agree button.
            agree.isEnabled
        }
        agree.performClick()
    }

    @Test
    fun anOwnerRegistersAStoreWithHisEmailVerifiesItAndThenLogsIn() {
        val activity = atLoginAfterStart()
        fillRegistration(activity, "sari@warung.test", "sari12345")

        // the map picker opens over the form; the map renders nothing here, so nothing can be picked
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        tap(activity, R.id.tapMaps)
        var maps: MapsDialog? = null
        driver.await("map picker") {
            // The picker is found by type among the screen's child fragments.
            maps = screen(activity).childFragmentManager.fragments.firstOrNull { it is MapsDialog } as MapsDialog?
            maps?.view != null
        }
        // Submitting with no place picked brings up an alert inside the picker.
        maps!!.requireView().findViewById<View>(R.id.btnSubmit).performClick()
        var alert: AppAlertDialog? = null
        driver.await("no place picked") {
            alert = maps!!.childFragmentManager.findFragmentByTag(AppAlertDialog.TAG) as AppAlertDialog?
            alert?.view != null
        }
        // The alert is closed, then the picker's dialog is backed out of, and the test waits until
        // the picker is gone.
        alert!!.requireView().findViewById<View>(R.id.btnOk).performClick()
        maps!!.requireDialog().onBackPressed()
        driver.await("map picker closed") { screen(activity).childFragmentManager.fragments.none { it is MapsDialog } }

        // Registration goes on without a place from the map.
        tap(activity, R.id.submitBtn)
        agreeToTheTerms(activity)

        driver.awaitDestination(activity, R.id.emailValidationFragment)
        // The email path ends on the validation screen with the account already stored but not yet
        // verified.
        val owner = driver.backend.store().accountByUsername("sari@warung.test")
        assertNotNull("the backend keeps the registration", owner)
        // The default true makes a missing field fail the check, not pass it.
        assertFalse(Json.bool(owner, "emailVerified", true))
        // The account's storeId leads to the outlet made with it; -1 is only the fallback when the
        // field is missing.
        val outlet = driver.backend.store().outlet(Json.number(owner, "storeId", -1))
        assertEquals("Warung Sari", Json.string(outlet, "outletName"))
        assertEquals("12730", Json.string(outlet, "zip"))

        // the code sent with the registration is not used: after the 30 s wait the owner asks for another one
        val first = codeSentTo("sari@warung.test")
        // Advances the main looper's clock 31 s, past the 30 s resend wait, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        driver.await("resend allowed") { activity.findViewById<View>(R.id.tvResendCode).isEnabled }
        tap(activity, R.id.tvResendCode)
        // Waits until the newest code to the address differs from the first one.
        driver.await("a new code sent") { lastCodeTo("sari@warung.test") != first }
        type(activity, R.id.codeEdt, codeSentTo("sari@warung.test"))
        tap(activity, R.id.submitBtn)
        driver.awaitDestination(activity, R.id.emailValidationSuccessFragment)
        // Checked on the owner object fetched before verifying, so this passes only if the store
        // changes that record in place.
        assertTrue(Json.bool(owner, "emailVerified", false))

        tap(activity, R.id.loginBtn)
        // the new owner has one outlet: no outlet picker
        driver.submitLogin(activity, "sari@warung.test", "sari12345")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        // The session's email confirms the login used the newly registered account.
        assertEquals("sari@warung.test", UserFunction.instance.loginSession?.email)
    }

    @Test
    fun aWrongOtpIsRefusedAndTheRightOneRegistersThePhoneNumber() {
        val activity = atLoginAfterStart()
        // A phone number as username takes the OTP path instead of the email screens.
        fillRegistration(activity, "081377770001", "sari12345")
        tap(activity, R.id.submitBtn)
        agreeToTheTerms(activity)

        var otpDialog: OtpFragment? = null
        driver.await("OTP dialog") {
            // The OTP dialog is under the tag "otpDialog" in the current screen's child manager.
            otpDialog = screen(activity).childFragmentManager.findFragmentByTag("otpDialog") as OtpFragment?
            otpDialog?.view != null
        }
        val otp = codeSentTo("081377770001")
        // Chooses a code sure to differ from the real one: 000000 unless the real code is 000000,
        // then 111111.
        val wrong = if (otp == "000000") "111111" else "000000"
        val pin = otpDialog!!.requireView().findViewById<TextView>(R.id.otpPinEdt)
        pin.text = wrong
        otpDialog!!.requireView().findViewById<View>(R.id.submitBtn).performClick()
        driver.await("wrong OTP refused") {
            driver.latestDialogTexts().contains(activity.getString(R.string.err_dialog_content_failed_otp_validation))
        }
        // No account exists yet, so a wrong code must not create one.
        assertEquals(null, driver.backend.store().accountByUsername("081377770001"))

        pin.text = otp
        otpDialog!!.requireView().findViewById<View>(R.id.submitBtn).performClick()
        // a verified phone number goes straight into the app: MainActivity starts again, logged in
        driver.await("app restarted") { activity.isFinishing }
        // The restart is seen as the next started activity, which must be MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNotNull(driver.backend.store().accountByUsername("081377770001"))
        // A fresh launch with the stored session must skip login and open the dashboard.
        val again = driver.launch()
        driver.awaitDestination(again, R.id.dashboardFragment)
    }

    @Test
    fun anOwnerWhoForgotHisPasswordSetsANewOne() {
        val activity = atLoginAfterStart()
        // The username is entered and verified before any code is sent.
        tap(activity, R.id.forgetLyt)
        driver.awaitDestination(activity, R.id.forgotPasswordFragment)
        type(activity, R.id.etUsername, "owner@toko.test")
        tap(activity, R.id.btnVerify)

        // the owner works at two outlets: he picks the one he resets the password for
        var rows: RecyclerView? = null
        // Waits until the store list dialog has laid out exactly two rows, one per outlet of this
        // owner.
        driver.await("store list") {
            val list = screen(activity).childFragmentManager.findFragmentByTag(DialogListStore.TAG) as DialogFragment?
            rows = list?.view?.findViewById(R.id.rcStore)
            (rows?.childCount ?: 0) == 2
        }
        // The row is picked by its store text, since row order is not relied on.
        val kemang = (0 until rows!!.childCount).map { rows!!.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txvStore).text.contains("Kemang") }
        kemang.performClick()

        // The code sent to the owner's username opens the new password form.
        type(activity, R.id.etVerification, codeSentTo("owner@toko.test"))
        tap(activity, R.id.btnVerify)
        driver.await("new password form") { activity.findViewById<View>(R.id.lytSetPassword).isShown }
        type(activity, R.id.etPassword, "rahasia-baru")
        type(activity, R.id.etConfirmPassword, "rahasia-baru")
        tap(activity, R.id.btnVerify)
        driver.await("password changed") {
            driver.latestDialogTexts().contains(activity.getString(R.string.label_success_change_password))
        }
        // The success dialog's OK leads back to login.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        driver.awaitDestination(activity, R.id.loginFragment)

        // The old password must now fail with a dialog mentioning the password.
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.await("old password refused") {
            driver.latestDialogTexts().any { it.contains("password", ignoreCase = true) }
        }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss()
        driver.submitLogin(activity, "owner@toko.test", "rahasia-baru")
        // With two outlets the picker appears after login, and the same outlet is chosen again.
        driver.chooseOutlet(activity, "Kemang")
        driver.awaitDestination(activity, R.id.dashboardFragment)
    }
}
