package velrolia.tech.pasarind.start

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import androidx.fragment.app.FragmentActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.util.UserFunction

/**
 * The host's side of a start under Robolectric: runs the main looper while the app's background work
 * (network, database) goes on, answers the permission prompt as a user who allows it, and reads what
 * is on screen.
 */
object ScreenWatch {

    /**
     * The device's part before the app starts: its media player can play the app's sounds
     * (MainActivity creates one for R.raw.notification; Robolectric's player needs to be told what a
     * source holds).
     */
    fun prepareDevice() {
        forgetEarlierRuns()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        installContentProviders()
    }

    /**
     * Each test is a fresh install, but the app keeps process-wide singletons (UserFunction's preferences,
     * AppDatabase, the view models' factory) that Robolectric's sandbox carries from one test to the next: empty them.
     */
    private fun forgetEarlierRuns() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val prefs = UserFunction::class.java.getDeclaredField("pref").apply { isAccessible = true }
        (prefs.get(UserFunction.instance) as SharedPreferences).edit().clear().commit()
        AppDatabase.getInstance(context)!!.clearAllTables()
        answered = null
        // Each test runs in a fresh Application, but these process-wide caches still hold an earlier test's: the view
        // model factory (with its phone or tablet resources) and FileProvider's roots (under its temporary directory).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>)
            .clear()
    }

    /**
     * What Android does for a process before the app runs: it creates the content providers the manifest
     * declares, highest initOrder first (FirebaseInitProvider starts FirebaseApp, androidx.startup's
     * InitializationProvider starts WorkManager).
     */
    private fun installContentProviders() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val providers = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers ?: return
        providers.sortedByDescending { it.initOrder }.forEach { info ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<ContentProvider>
            Robolectric.buildContentProvider(type).create(info)
        }
    }

    /** The outer NavHostFragment's controller (activity_main's splash_navigation). */
    fun navController(activity: FragmentActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.splash_navigation) as NavHostFragment).navController

    /** Runs the main looper until [done] holds or [timeoutMs] passes; true when it held. */
    fun runUntil(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            // the device's clock goes on as the wall clock does, so delayed work (postDelayed) comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    private var answered: Any? = null

    /** If the app has asked for permissions (a request not answered yet), grants them and hands the result
     *  back as the system does. */
    fun allowRequestedPermissions(activity: Activity): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        if (request === answered) return false
        answered = request
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        return true
    }

    /**
     * A device without a network: its Wi-Fi is disconnected and there is no active network, as Android
     * reports it (ConnectivityManager.getActiveNetworkInfo() is null).
     */
    fun goOffline(context: Context) {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkInfo(
            ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED
            )
        )
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    /** The permissions SplashFragment asks for at start. */
    val startPermissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /** The non-empty texts of the shown TextViews (buttons and edit fields included) under [root]. */
    fun visibleTexts(root: View?): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                val t = v.text?.toString()?.trim()
                if (!t.isNullOrEmpty()) texts.add(t)
                else if (!v.hint.isNullOrEmpty()) texts.add("[" + v.hint + "]")
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        root?.let { walk(it) }
        return texts
    }
}
