package velrolia.tech.pasarind.launcher

import android.content.Context
import android.net.ConnectivityManager
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import okhttp3.HttpUrl.Companion.toHttpUrl
import stubs.backend.BackendServer
import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.start.ScreenWatch

/**
 * Starts the app as Android would, under Robolectric: builds and starts MainActivity (launcher intent)
 * and then keeps its main looper running, printing the current navigation destination (label and
 * class, the dashboard's inner one too) and the texts on screen each time they change. The host's part
 * only: a user who allows the permissions the app asks for, and (with -Dlauncher.offline=true) a
 * device without a network.
 *
 *   mvn -q test -Dtest=Launcher [-Dlauncher.seconds=20] [-Dlauncher.offline=true] [-Dlauncher.backend=false]
 *
 * The backend stand-in (stubs/backend) starts beside the app unless one already listens on the app's address.
 *
 * Not a test: its name keeps it out of the default run.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun run() {
        val seconds = System.getProperty("launcher.seconds", "20").toLong()
        val context: Context = ApplicationProvider.getApplicationContext()
        ScreenWatch.prepareDevice()
        if (System.getProperty("launcher.offline") == "true") ScreenWatch.goOffline(context)
        val backend = startBackend()
        println("[launcher] starting MainActivity for ${seconds}s")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        if (System.getProperty("launcher.offline") == "true") {
            // what the system tells registered receivers about the connection
            context.sendBroadcast(android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        var last = ""
        ScreenWatch.runUntil(seconds * 1000) {
            if (ScreenWatch.allowRequestedPermissions(activity)) println("[launcher] the user allows the permissions asked for")
            val screen = describe(activity)
            if (screen != last) {
                println(screen)
                last = screen
            }
            activity.isFinishing
        }
        println("[launcher] done")
        controller.pause().stop().destroy()
        backend?.stop()
    }

    /**
     * The backend stand-in beside the app, on the address the app is built for, unless one already listens
     * there (started by itself) or -Dlauncher.backend=false asks for none.
     */
    private fun startBackend(): BackendServer? {
        if (System.getProperty("launcher.backend") == "false") return null
        val port = BuildConfig.API_BASE_URL.toHttpUrl().port
        return try {
            BackendServer.start(port).also { println("[launcher] backend stand-in at ${it.baseUrl()}") }
        } catch (e: java.net.BindException) {
            println("[launcher] a backend already listens on port $port")
            null
        }
    }

    private fun describe(activity: MainActivity): String {
        val outer = activity.supportFragmentManager.findFragmentById(R.id.splash_navigation) as? NavHostFragment
        val sb = StringBuilder()
        sb.append("[screen] ").append(destination(outer))
        val inner = outer?.childFragmentManager?.primaryNavigationFragment
            ?.childFragmentManager?.findFragmentById(R.id.dashboard_navigation) as? NavHostFragment
        if (inner != null) sb.append(" > ").append(destination(inner))
        val dialogs = activity.supportFragmentManager.fragments.filter { it !is NavHostFragment && it.isAdded }
        dialogs.forEach { sb.append(" + ").append(it.javaClass.simpleName) }
        sb.append("\n  texts: ").append(ScreenWatch.visibleTexts(activity.window.decorView))
        dialogs.filterIsInstance<androidx.fragment.app.DialogFragment>().forEach { d ->
            sb.append("\n  ").append(d.javaClass.simpleName).append(": ")
                .append(ScreenWatch.visibleTexts(d.dialog?.window?.decorView))
        }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            sb.append("\n  dialog: ").append(ScreenWatch.visibleTexts(dialog.window?.decorView))
        }
        return sb.toString()
    }

    private fun destination(host: NavHostFragment?): String {
        val d = host?.navController?.currentDestination ?: return "(none)"
        val cls = (d as? FragmentNavigator.Destination)?.className ?: d.javaClass.simpleName
        return "${d.label} (${cls.substringAfterLast('.')})"
    }
}
