package velrolia.tech.pasarind.start

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.Shadows.shadowOf
import velrolia.tech.pasarind.R

/**
 * The host's side of a start under Robolectric: runs the main looper while the app's background work
 * (network, database) goes on, answers the permission prompt as a user who allows it, and reads what
 * is on screen.
 */
object ScreenWatch {

    /** The outer NavHostFragment's controller (activity_main's splash_navigation). */
    fun navController(activity: FragmentActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.splash_navigation) as NavHostFragment).navController

    /** Runs the main looper until [done] holds or [timeoutMs] passes; true when it held. */
    fun runUntil(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** If the app has asked for permissions, grants them and hands the result back as the system does. */
    fun allowRequestedPermissions(activity: Activity): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        shadowOf(activity).resetLastRequestedPermission()
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        return true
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
