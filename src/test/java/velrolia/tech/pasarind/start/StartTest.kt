/*
 * Launches MainActivity under Robolectric with no backend listening, no stored token, and the
 * first-run flag off. It then follows SplashFragment's navigation. One test answers the permission
 * prompt, waits for the connection error, and checks that retry shows loading and then the error
 * again. The other pre-grants permissions, goes offline and sends a connectivity broadcast, then
 * expects the login screen.
 */
package velrolia.tech.pasarind.start

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.util.UserFunction

/**
 * The program starts as Android starts it: MainActivity, its NavHostFragment, the splash screen, and
 * on from there as SplashFragment's code goes. No backend listens in these tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun noStoredSession() {
        // This must come before the two assignments below, because prepareDevice clears
        // UserFunction's preferences and would wipe them.
        ScreenWatch.prepareDevice()
        // An empty token means there is no stored session.
        UserFunction.instance.accessToken = ""
        UserFunction.instance.isFirstTime = false
    }

    @Test
    fun startsAtTheSplashScreenAndShowsTheConnectionErrorWithRetryWhenNoBackendAnswers() {
        // setup() takes the activity through create, start and resume, so the splash destination
        // is already current.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = ScreenWatch.navController(activity)
        assertEquals(R.id.splashFragment, nav.currentDestination?.id)

        // The splash screen asks for its permissions first; the user allows them.
        assertTrue(ScreenWatch.runUntil { ScreenWatch.allowRequestedPermissions(activity) })

        // Looked up anew on each call; findViewById gives null while the view is not in the
        // hierarchy, which the ?. checks allow for.
        val errorLyt = { activity.findViewById<View>(R.id.errorLyt) }
        // runUntil's default timeout is 15 s.
        assertTrue("connection error shown", ScreenWatch.runUntil { errorLyt()?.visibility == View.VISIBLE })
        assertEquals(R.id.splashFragment, nav.currentDestination?.id)
        assertEquals(context.getString(R.string.failed_connect), activity.findViewById<TextView>(R.id.errorTxt).text.toString())
        val retry = activity.findViewById<Button>(R.id.refreshBtn)
        assertEquals(View.VISIBLE, retry.visibility)

        // Retry checks the session again: loading, then the same error while nothing answers.
        retry.performClick()
        // Checked without running the looper, so hiding the error and showing loading must happen
        // within the click itself.
        assertEquals(View.GONE, errorLyt()!!.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loadingLyt).visibility)
        assertTrue("error again after retry", ScreenWatch.runUntil { errorLyt()?.visibility == View.VISIBLE })
    }

    @Test
    fun offlineWithoutAStoredTokenGoesOnToTheLoginScreen() {
        // Granted before launch, so there is no prompt to answer in this test.
        ScreenWatch.startPermissions.forEach { shadowOf(context as android.app.Application).grantPermissions(it) }
        // Offline before the activity starts, so the splash screen never sees an active network.
        ScreenWatch.goOffline(context)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = ScreenWatch.navController(activity)
        assertEquals(R.id.splashFragment, nav.currentDestination?.id)

        // The system tells the registered receivers about the (lost) connection.
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))

        assertTrue("login screen reached", ScreenWatch.runUntil { nav.currentDestination?.id == R.id.loginFragment })
        // The login screen's views exist only once its fragment has a view, which can come after
        // the destination changes.
        assertTrue(ScreenWatch.runUntil { activity.findViewById<View>(R.id.submitBtn) != null })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.usernameEdt).visibility)
    }
}
