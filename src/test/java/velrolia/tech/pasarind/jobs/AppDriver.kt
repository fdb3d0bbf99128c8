package velrolia.tech.pasarind.jobs

import android.app.Application
import android.app.IntentService
import android.app.Service
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer
import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.start.ScreenWatch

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

    fun stop() = backend.stop()

    /**
     * The device's part for the services the app started (login, saves, a change of network): an IntentService gets
     * each intent on its onHandleIntent, any other service its onStartCommand, as Android runs them.
     */
    fun runStartedServices() {
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val type = Class.forName(intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            if (IntentService::class.java.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type as Class<IntentService>, intent).create().handleIntent()
            } else {
                Robolectric.buildService(type as Class<Service>, intent).create().startCommand(0, 1)
            }
        }
    }

    private var controller: ActivityController<MainActivity>? = null

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()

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
}
