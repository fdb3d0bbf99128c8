/*
 * Collects helpers used across the app: money and date formatting, screen and system-bar
 * measurement, one shared loading dialog, ROM detection and permission-screen launching, file and
 * cache cleanup, background service starts, notification channel setup and order status labels.
 * Every member sits in the companion object, so Kotlin callers write Utils.name without an
 * instance. The only mutable shared state is loadingDialog, which showLoadingDialog,
 * showLoadingButton and hideLoadingDialog read and replace. Many helpers catch exceptions and
 * return an empty string, null or false instead of throwing, so callers must treat those values as
 * failure.
 */
package velrolia.tech.pasarind.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.common.hash.Hashing

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.Random

import kotlin.math.abs

import org.joda.time.DateTime

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.service.PostTableDataService
import velrolia.tech.pasarind.api.service.ProductElementOutletService
import velrolia.tech.pasarind.api.service.TableDataService
import velrolia.tech.pasarind.api.service.TransactionDataService
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.database.model.TYPE_UPDATE
import velrolia.tech.pasarind.helper.RomUtils

import timber.log.Timber

class Utils {
    companion object Factory {
        /**
         * Holds the dialog most recently built by showLoadingDialog. It is not cleared on
         * dismissal; it is replaced only on the next show, so the Context it was built with stays
         * referenced until then.
         */
        private var loadingDialog: Dialog? = null
        /**
         * Looks up the platform dimension by name at runtime. getIdentifier returns 0 when no such
         * resource exists, so the method then returns 0 instead of throwing.
         */
        fun getStatusBarHeight(context: Context): Int {
            var result = 0
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

        /**
         * German grouping uses a dot as the thousands separator, e.g. 1500000 gives "Rp
         * 1.500.000". Negatives format abs(v) so the minus sign sits before "Rp", e.g. -2500 gives
         * "-Rp 2.500".
         */
        fun rupiahFormat(v: Int): String {
            val df: DecimalFormat = NumberFormat.getInstance(Locale.GERMAN) as DecimalFormat
            return if (v < 0) {
                val n = df.format(abs(v))
                "-Rp $n"
            } else {
                val n = df.format(v)
                "Rp $n"
            }
        }

        /**
         * Same rule as the Int overload, for amounts beyond the Int range.
         */
        fun rupiahFormat(v: Long): String {
            val df: DecimalFormat = NumberFormat.getInstance(Locale.GERMAN) as DecimalFormat
            return if (v < 0) {
                val n = df.format(abs(v))
                "-Rp $n"
            } else {
                val n = df.format(v)
                "Rp $n"
            }
        }

        /**
         * The default number instance keeps up to three fraction digits and uses a comma as the
         * decimal separator, e.g. 1234.5 gives "Rp 1.234,5" and 0.0 gives "Rp 0".
         */
        fun rupiahFormat(v: Double): String {
            val df: DecimalFormat = NumberFormat.getInstance(Locale.GERMAN) as DecimalFormat
            return if (v < 0) {
                val n = df.format(abs(v))
                "-Rp $n"
            } else {
                val n = df.format(v)
                "Rp $n"
            }
        }

        /**
         * Same German grouping with a leading space and no currency prefix, e.g. 7000 gives "
         * 7.000". The sign is not moved here, so -7000 gives " -7.000".
         */
        fun formatNonrp(v: Int): String {
            val df: DecimalFormat = NumberFormat.getInstance(Locale.GERMAN) as DecimalFormat
            val n = df.format(v)
            return " $n"

        }

        /**
         * Resolves the theme's actionBarSize attribute and converts its complex dimension to
         * pixels with the current display metrics. If the theme does not define the attribute, the
         * result is 0.
         */
        fun getAppBarHeight(context: Context): Int {
            val result: Int
            val tv = TypedValue()
            if (context.theme.resolveAttribute(
                    android.R.attr.actionBarSize,
                    tv,
                    true
                )
            ) {
                result = TypedValue.complexToDimensionPixelSize(
                    tv.data,
                    context.resources.displayMetrics
                )
            } else {
                result = 0
            }
            return result
        }

        fun validateEmail(text: String): Boolean {
            val regex =
                """^[_A-Za-z0-9-\+]+(\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\.[A-Za-z0-9]+)*(\.[A-Za-z]{2,})$"""
            return regex.toRegex().matches(text)
        }

        /**
         * The reveal's center x is the view width minus space for action buttons right of the
         * target and for an optional overflow button; center y is half the height. That same x is
         * used as the full radius, so at full size the circle reaches the left edge.
         */
        fun circleReveal(
            context: Context,
            myView: View,
            posFromRight: Int,
            containsOverflow: Boolean,
            isShow: Boolean
        ) {
            var width = myView.width
            // The subtracted amount is (posFromRight*w - w)/2, where w is the minimum action
            // button width. For example, posFromRight 3 and w = 48px gives (144 - 48)/2 = 48px.
            if (posFromRight > 0)
                width -= (posFromRight * context.resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - context.resources.getDimensionPixelSize(
                    R.dimen.abc_action_button_min_width_material
                )) / 2
            if (containsOverflow)
                width -= context.resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)

            val height = myView.height / 2
            val anim: Animator
            // Showing grows the radius from 0 to the center x; hiding shrinks it from that x back
            // to 0.
            if (isShow)
                anim =
                    ViewAnimationUtils.createCircularReveal(
                        myView,
                        width,
                        height,
                        0f,
                        width.toFloat()
                    ) else
                anim = ViewAnimationUtils.createCircularReveal(
                    myView,
                    width,
                    height,
                    width.toFloat(),
                    0f
                )
            anim.duration = 220L

            // Only hiding needs an end action. The view stays visible while the circle shrinks and
            // becomes INVISIBLE afterwards, so it keeps its layout space.
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!isShow) {
                        super.onAnimationEnd(animation)
                        myView.visibility = View.INVISIBLE

                    }
                }
            })
            //make the view visible and start the animation
            if (isShow)
                // The view must be visible before a show reveal starts, or the growing circle
                // would have nothing to draw.
                myView.visibility = View.VISIBLE

            anim.start()
        }

        /**
         * HMAC-SHA256 over the UTF-8 bytes of data, keyed by the UTF-8 bytes of key. Guava's
         * HashCode.toString gives lowercase hex, always 64 characters long.
         */
        fun HMac256(data: String, key: String): String {
            return Hashing.hmacSha256(key.toByteArray()).newHasher()
                .putString(data, StandardCharsets.UTF_8).hash()
                .toString()
        }

        val UNICODE_TEXT = byteArrayOf(
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23,
            0x23, 0x23, 0x23
        )

        /**
         * Compares the app-usable size with the real display size. If the usable width is smaller,
         * the bar is on the side and its width is paired with the usable height. Otherwise a
         * smaller usable height means a bottom bar, e.g. real 1080x2340 and usable 1080x2214 give
         * Point(1080, 126). If neither differs, the result is Point(0, 0).
         */
        private fun getNavigationBarSize(context: Context): Point {
            val appUsableSize = getAppUsableScreenSize(context)
            val realScreenSize = getRealScreenSize(context)

            // navigation bar on the right
            if (appUsableSize.x < realScreenSize.x) {
                return Point(realScreenSize.x - appUsableSize.x, appUsableSize.y)
            }

            // navigation bar at the bottom
            return if (appUsableSize.y < realScreenSize.y) {
                Point(appUsableSize.x, realScreenSize.y - appUsableSize.y)
            } else Point()

            // navigation bar is not present
        }

        /**
         * getSize reports the area available to the app, excluding system decorations such as the
         * navigation bar.
         */
        private fun getAppUsableScreenSize(context: Context): Point {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size
        }

        /**
         * getRealSize reports the full display including decorations; the difference from
         * getAppUsableScreenSize is what getNavigationBarSize measures.
         */
        private fun getRealScreenSize(context: Context): Point {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getRealSize(size)
            return size
        }


        /**
         * Suggests cash amounts a customer might hand over: the exact amount plus amounts rounded
         * up with each denomination. Trace for 73000: 50000 is taken and 100000 is added; 20000 is
         * taken and 50000 would give 100000 again; 2000 is taken and 5000, 10000 and 20000 give
         * 75000, 80000 and 90000; 1000 is taken and 2000 gives 74000. The result is [73000, 74000,
         * 75000, 80000, 90000, 100000].
         */
        fun getMoneyProbability(money: Int): List<Int> {
            val coins = ArrayList<Int>()
            coins.add(500)
            coins.add(1000)
            coins.add(2000)
            coins.add(5000)
            coins.add(10000)
            coins.add(20000)
            coins.add(50000)
            coins.add(100000)

            val maxNumberOfCoin = coins[coins.size - 1]
            var temp = money
            var previousCoin = 0
            var coinCount = money
            val moneyProbilityList: MutableList<Int> = ArrayList()
            moneyProbilityList.add(money)
            // Whole 100000 notes are peeled off first, so every later suggestion is offset by
            // previousCoin. For example, 250000 leaves temp = 50000 with previousCoin = 200000.
            while (temp >= maxNumberOfCoin) {
                coinCount -= maxNumberOfCoin
                previousCoin += maxNumberOfCoin
                temp = coinCount
            }
            // The loop ends because each pass either lowers temp by the largest denomination that
            // fits or removes every remaining denomination. Zero or negative money returns just
            // [money].
            while (!coins.isEmpty() && temp > 0) {
                val iterator = coins.iterator()
                var defaultCoin = 0
                while (iterator.hasNext()) {
                    val coin = iterator.next()
                    // A denomination larger than the remainder rounds the paid-so-far total up. It
                    // is removed because it can never fit a smaller later remainder, and indexOf
                    // keeps duplicates out.
                    if (temp < coin) {
                        val value = (coin + previousCoin)
                        if (moneyProbilityList.indexOf(value) == -1) {
                            moneyProbilityList.add(value)
                        }
                        iterator.remove()
                        continue
                    }
                    defaultCoin = coin
                }
                // defaultCoin stays 0 only when every remaining denomination exceeded temp and was
                // removed, e.g. money 300 yields 300 plus every denomination from 500 to 100000.
                if (defaultCoin != 0) {
                    temp -= defaultCoin
                    previousCoin += defaultCoin
                }
            }
            return moneyProbilityList.sorted()
        }

        /**
         * Any dialog still showing is dismissed first, so only the newest dialog is tracked. The
         * context must be able to host a dialog window, such as an Activity.
         */
        fun showLoadingDialog(context: Context) {
            hideLoadingDialog()
            loadingDialog = Dialog(context)
            val dialog = loadingDialog!!
            val window: Window? = dialog.window
            // requestWindowFeature must run before setContentView, or the framework throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_loading)
            // Back and outside taps can dismiss the dialog without hideLoadingDialog being called,
            // so anything that must react to its end needs a dismiss listener, as
            // showLoadingButton sets.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            // The layout must contain loadingTxt; otherwise setting the typeface on the missing
            // view throws.
            val tv = dialog.findViewById<TextView>(R.id.loadingTxt)
            tv.typeface = MyApplication.robotoLight
            dialog.show()
        }

        /**
         * Shows the loading dialog for a tap on view and keeps view disabled until that dialog is
         * dismissed, so a second tap cannot start the same action twice.
         */
        fun showLoadingButton(context: Context, view: View) {
            view.isEnabled = false
            showLoadingDialog(context)
            // The listener fires on any dismissal: hideLoadingDialog, back, an outside tap, or a
            // later showLoadingDialog replacing this dialog. In each case the view is enabled
            // again.
            loadingDialog?.setOnDismissListener { view.isEnabled = true }
        }

        fun hideLoadingDialog() {
            // Does nothing when no dialog was ever shown or it is already gone. The reference is
            // kept either way.
            if (loadingDialog != null && loadingDialog!!.isShowing)
                loadingDialog!!.dismiss()
        }

        val isMIUI: Boolean
            get() {
                // The manufacturer comparison is exact and case-sensitive. Only a match leads on
                // to reading the system build.prop.
                var rom = android.os.Build.MANUFACTURER.equals("Xiaomi")
                if (rom) {
                    var prop = Properties()
                    try {
                        // The result is true only if at least one of the three ROM keys is
                        // present; a read failure gives false. The getter runs again on every
                        // access, so each read reopens the file.
                        prop.load(FileInputStream(File(Environment.getRootDirectory(), "build.prop")))
                        rom = prop.getProperty("ro.miui.ui.version.code", null as String?) != null
                                || prop.getProperty("ro.miui.ui.version.name", null as String?)!= null
                                || prop.getProperty("ro.miui.internal.storage", null as String?) != null
                    } catch (e: IOException) {
                        e.printStackTrace()
                        rom = false
                    }
                }
                return rom
            }

        /**
         * The property getter already compiles to isMIUI() on the JVM, so this function needs a
         * different JVM name to avoid a clash.
         */
        @JvmName("isMIUIFn")
        fun isMIUI() = isMIUI

        /**
         * Parses timestamp as epoch milliseconds and formats it with US month names in the
         * device's default time zone. For example, "0" in a UTC zone gives "01 Jan 1970, 00:00".
         * Non-numeric input or a bad pattern returns "".
         */
        fun timestampToDate(timestamp: String, format: String = "dd MMM yyyy, HH:mm"): String {
            return try {
                val sdf = SimpleDateFormat(format, Locale.US)
                val netDate = java.util.Date(timestamp.toLong())
                sdf.format(netDate)
            } catch (e: Exception) {
                ""
            }

        }

        /**
         * Each of the n characters is picked uniformly from A to Z, e.g. n = 4 might give "QXAB".
         * n of 0 or less returns "".
         */
        fun generateRandomLetters(n: Int): String {
            val m = Random()
            var kode = ""
            val allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            for (i in 0 until n) {
                val indexFromRandom = m.nextInt(26)
                val abc = allowedChars[indexFromRandom]
                kode += abc
            }
            return kode
        }

        /**
         * Epoch milliseconds as a decimal string, read fresh on every access; present-day values
         * have 13 digits.
         */
        val currentTimeStamp: String get() {
            return try {
                val timestamp = Date().time
                timestamp.toString()
            } catch (e: Exception) {
                ""
            }
        }

        // Opens the MIUI permission editor matching the installed MIUI version, or the app settings otherwise
        fun applyMiuiPermission(context: Context) {
            // A version of -1 (property missing or unparsable), or any value besides 5, 6 and 7,
            // falls to the app details screen. That branch starts the activity without checking
            // resolution first.
            val miuiVersion = getMiuiVersion()
            Timber.tag("Pasrind POS").e("MIUI Version:" + miuiVersion)
            if (miuiVersion == 5) {
                goToMiuiPermissionActivityV5(context)
            } else if (miuiVersion == 6) {
                goToMiuiPermissionActivityV6(context)
            } else if (miuiVersion == 7) {
                goToMiuiPermissionActivityV7(context)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = uri
                context.startActivity(intent)
            }
        }

        /**
         * Expects a value such as "V7": drops the first character and parses the rest. "V10" gives
         * 10, which has no dedicated branch above; "V12.5" fails to parse and gives -1. A null
         * property also gives -1.
         */
        private fun getMiuiVersion(): Int {
            val version =
                RomUtils.getSystemProperty("ro.miui.ui.version.name") ?: return -1
            try {
                return Integer.parseInt(version.substring(1))
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }
        }

        /**
         * Setting flags with = replaces any existing flags. NEW_TASK lets a non-Activity context
         * start the screen.
         */
        private fun goToMiuiPermissionActivityV5(context: Context) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context.packageName, null)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isIntentAvailable(intent, context)) {
                context.startActivity(intent)
            } else {
                Timber.tag("Pasrind POS").e("intent is not available!")
            }
        }

        private fun goToMiuiPermissionActivityV6(context: Context) {
            // Targets an explicit activity in the security center package and passes this app's
            // package name under extra_pkgname. Resolution is checked first because startActivity
            // throws ActivityNotFoundException when the component is absent.
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", context.packageName)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isIntentAvailable(intent, context)) {
                context.startActivity(intent)
            } else {
                Timber.tag("Pasrind POS").e("Intent is not available!")
            }
        }

        private fun goToMiuiPermissionActivityV7(context: Context) {
            // The intent is identical to the one built in goToMiuiPermissionActivityV6.
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", context.packageName)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isIntentAvailable(intent, context)) {
                context.startActivity(intent)
            } else {
                Timber.tag("Pasrind POS").e("Intent is not available!")
            }
        }


        /**
         * resolveActivity returns null when no installed activity matches the intent. Each
         * permission opener here uses it to log instead of crashing.
         */
        private fun isIntentAvailable(intent: Intent, context: Context): Boolean {
            return intent.resolveActivity(context.packageManager) != null
        }

        /**
         * getMetrics reports the app-usable area, like getAppUsableScreenSize, not the real
         * display size.
         */
        fun screenHeight(act: Activity): Int {
            val displaymetrics = DisplayMetrics()
            act.windowManager
                .defaultDisplay
                .getMetrics(displaymetrics)
            return displaymetrics.heightPixels

        }

        fun screenWidth(act: Activity): Int {
            val displaymetrics = DisplayMetrics()
            act.windowManager
                .defaultDisplay
                .getMetrics(displaymetrics)
            return displaymetrics.widthPixels
        }


        //digest
        fun convertMd5(_pass: String): String? {
            var messageDigest: MessageDigest? = null
            try {
                messageDigest = MessageDigest.getInstance("MD5")
                messageDigest!!.update(_pass.toByteArray())
                var _return = BigInteger(1, messageDigest!!.digest()).toString(16)
                while (_return.length < 32) _return = "0$_return"
                return _return
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Current local time as six digits in Joda's default zone, e.g. 14:05:09 gives "140509".
         */
        fun getHHMMSSTimestamp(): String {
            return DateTime().toString("HHmmss")
        }

        fun getRandomColor() {
            val rnd = Random()
            val r = rnd.nextInt(255)
            val g = rnd.nextInt(255)
            val b = rnd.nextInt(255)
        }

        // Delete a directory and its contents
        fun deleteDirectory(path: File): Boolean {
            if (path.exists()) {
                for (file in path.listFiles() ?: return true) {
                    if (file.isDirectory) {
                        deleteDirectory(file)
                    } else {
                        file.delete()
                    }
                }
            }
            return path.delete()
        }

        /**
         * Returns the platform's configured navigation bar height whether or not a bar is shown,
         * and 0 when the dimension is missing.
         */
        fun getNavigationBarHeight(activity: Activity): Int {
            var result = 0
            getNavigationBarSize(activity)
            val resources = activity.resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result += resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

        /**
         * Truncates toward zero, e.g. 1080px at density 2.75 is 392.7 and becomes 392.
         */
        fun convertPixelsToDp(activity: Activity, pixelValue: Float): Int {
            val displayMetrics = activity.resources.displayMetrics
            return (pixelValue / displayMetrics.density).toInt()
        }

        /**
         * Builds an HTML fragment joined with <br/>. It holds the usable size in dp and px, a size
         * bucket and a density bucket. An XLARGE layout gets the "neither" line.
         */
        fun getScreenType(activity: Activity): String {
            var version = ""
            version = Build.VERSION.SDK_INT.toString()
            var screenInfo = ""
            val manager = activity.windowManager.defaultDisplay

            val widthHeightPixels = Point()
            manager.getSize(widthHeightPixels)
            val widthDp = convertPixelsToDp(activity, widthHeightPixels.x.toFloat())
            val heightDp = convertPixelsToDp(activity, widthHeightPixels.y.toFloat())

            screenInfo += "Screen Size: " + widthDp + "dp x " + heightDp + "dp<br/>"
            screenInfo += "Screen Size: " + widthHeightPixels.x + "px x " + widthHeightPixels.y + "px<br/>"


            // Kotlin's infix and binds tighter than ==, so each test masks screenLayout before
            // comparing.
            screenInfo += (if (activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE)
                "Screen Type : Large screen" + "<br/>"
            else if (activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                "Screen Type : Normal sized screen" + "<br/>"
            else if (activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_SMALL)
                "Screen Type : Small sized screen" + "<br/>"
            else
                "Screen Type : Screen size is neither large, normal or small" + "<br/>")
            val displaymetrics = DisplayMetrics()
            activity.windowManager
                .defaultDisplay
                .getMetrics(displaymetrics)
            val densityDpi = displaymetrics.densityDpi
            Timber.e("Density:" + densityDpi)
            // Only the listed density constants add a line, so densities such as 420 or 560
            // contribute nothing.
            when (densityDpi) {
                DisplayMetrics.DENSITY_LOW -> screenInfo += "DENSITY_LOW... Density is " + densityDpi + "<br/>"
                DisplayMetrics.DENSITY_MEDIUM -> screenInfo += "DENSITY_MEDIUM... Density is " + densityDpi + "<br/>"
                DisplayMetrics.DENSITY_HIGH -> screenInfo += "DENSITY_HIGH... Density is " + densityDpi + "<br/>"
                DisplayMetrics.DENSITY_XHIGH -> screenInfo += "DENSITY_XHIGH... Density is " + densityDpi + "<br/>"
                DisplayMetrics.DENSITY_XXHIGH -> screenInfo += "DENSITY_XXHIGH... Density is " + densityDpi + "<br/>"
                DisplayMetrics.DENSITY_TV -> screenInfo += "DENSITY_TV... Density is " + densityDpi + "<br/>"
                DisplayMetrics.DENSITY_XXXHIGH -> screenInfo += "DENSITY_XXXHIGH... Density is " + densityDpi + "<br/>"
            }
            return screenInfo
        }

        /**
         * True only when the device reports neither a permanent menu key nor a hardware back key;
         * that absence is read as on-screen navigation.
         */
        fun hasNavigationScreen(context: Context): Boolean {
            val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            return !hasMenuKey && !hasBackKey
        }

        /**
         * Line terminators are dropped as lines are joined, so an asset holding "a\nb" comes back
         * as "ab". A missing asset makes open throw IOException to the caller.
         */
        fun readFromAssets(context: Context, filename: String): String {
            val s = StringBuilder()
            val br = BufferedReader(
                InputStreamReader(context.assets.open(filename))
            )

            // This will reference one line at a time
            var dataFromFileBuilder = br.readLine()
            while (dataFromFileBuilder != null) {
                s.append(dataFromFileBuilder)
                dataFromFileBuilder = br.readLine()
            }
            br.close()
            return s.toString()
        }

        fun createNotificationChannel(context: Context) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val id = "503"
                val name = context.getString(R.string.fcm_channel_name)
                val description = context.getString(R.string.fcm_channel_description)
                val importance = NotificationManager.IMPORTANCE_HIGH

                // Settings such as lights, vibration and sound must be set before
                // createNotificationChannel; after registration the system keeps them.
                // IMPORTANCE_HIGH allows heads-up display.
                val onGoingChannel =
                    NotificationChannel(id, name, importance)
                onGoingChannel.description = description
                onGoingChannel.setLightColor(Color.WHITE)
                onGoingChannel.enableLights(true)
                onGoingChannel.enableVibration(true)
                onGoingChannel.setSound(
                    Uri.parse("android.resource://" + context.packageName + "/2131886080"),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Every channel this app has registered is deleted, so after the create below only
                // channel "503" remains.
                val chNotifList = notificationManager.notificationChannels
                val size = chNotifList.size
                for (i in 0 until size) {
                    val chNotif = chNotifList[i]
                    Timber.e("DELETE NOTIFICATION CHANNEL " + chNotif.id)
                    notificationManager.deleteNotificationChannel(chNotif.id)
                }
                // Register the channel with the system

                notificationManager.createNotificationChannel(onGoingChannel)
            }
        }

        /**
         * Compares class names against the running service records and returns true on the first
         * match. From API 26, getRunningServices returns only the caller's own services, which is
         * all these checks need.
         */
        fun isServiceRunning(serviceClass: Class<*>, context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * Starts from true and turns false if any process at foreground importance lists this
         * package. No other importance level counts.
         */
        fun isAppIsInBackground(context: Context): Boolean {
            var isInBackground = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (appProcess in am.runningAppProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in appProcess.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }

            return isInBackground
        }

        fun grabDataService(context: Context) {
            val productMasterDataServices = Intent(context, ProductElementOutletService::class.java)
            // Skips startService when the service is already running, so repeated calls do not
            // send it more start commands. Starting a service while the app is in the background
            // throws on API 26+.
            if (!isServiceRunning(ProductElementOutletService::class.java, context)) {
                Timber.e("MASUK SERVICE PRODUCT ELEMENT")
                context.startService(productMasterDataServices)
            }


        }

        /**
         * Same guard as grabDataService, for TransactionDataService.
         */
        fun grabDataTransaction(context: Context) {
            val transactionService = Intent(context, TransactionDataService::class.java)
            if (!isServiceRunning(TransactionDataService::class.java, context)) {
                context.startService(transactionService)
            }
        }

        /**
         * Same guard as grabDataService, for TableDataService.
         */
        fun grabDataTable(context: Context) {
            val tableService = Intent(context, TableDataService::class.java)
            if (!isServiceRunning(TableDataService::class.java, context)) {
                context.startService(tableService)
            }
        }

        /**
         * Same guard as grabDataService, for PostTableDataService.
         */
        fun postDataTableService(context: Context) {
            val postTableServices = Intent(context, PostTableDataService::class.java)
            if (!isServiceRunning(PostTableDataService::class.java, context)) {
                context.startService(postTableServices)
            }
        }

        /**
         * Returns at once; Glide loads the image asynchronously. When the bitmap is ready,
         * createPhotoPath writes it and its absolute path is stored in UserFunction, which may be
         * null if writing failed. Callers must not read the stored path right after this call.
         */
        fun changeToBitmap(context: Context, imagePath: String) {
            try {
                Glide
                    .with(context)
                    .asBitmap()
                    .load(imagePath)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val imageFile = Utils.createPhotoPath(context, resource)
                            UserFunction.getInstance().setFileStoreLogoPath(imageFile?.absolutePath)
                            Timber.e("PATH " + UserFunction.getInstance().getFileStoreLogoPath())
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // this is called when imageView is cleared on lifecycle call or for
                            // some other reason.
                            // if you are referencing the bitmap somewhere else too other than this imageView
                            // clear it here as you can no longer have the bitmap
                        }
                    });
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        /**
         * Creates <external storage>/<package>/logo if needed, then writes a quality-100 JPEG
         * named after the current millis. Any failure while writing returns null.
         * deletePhotoFolder removes this same folder.
         */
        internal fun createPhotoPath(
            context: Context,
            bitmap: Bitmap
        ): File? {
            val imagePathNew: String
            val packageName = context.packageName
            val wm = File(
                Environment.getExternalStorageDirectory(), "$packageName/logo"
            )
            if (!wm.exists()) {
                wm.mkdirs()
            }
            imagePathNew = Environment.getExternalStorageDirectory().path + "/" + context.packageName + "/logo/" + System.currentTimeMillis() + ".jpg"

            val photo = File(imagePathNew)
            try {
                val out = FileOutputStream(photo)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.close()

                return photo
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * The cache directory itself is deleted along with its contents. Failures are logged, not
         * thrown.
         */
        fun deleteCache(context: Context) {
            try {
                val dir = context.cacheDir
                deleteDir(dir)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Stops at the first child that cannot be deleted and returns false, leaving later entries
         * in place. A null or missing path also returns false.
         */
        private fun deleteDir(dir: File?): Boolean {
            if (dir != null && dir.isDirectory) {
                val children = dir.list()
                for (i in children) {
                    val success = deleteDir(File(dir, i))
                    if (!success) {
                        return false
                    }
                }
                return dir.delete()
            } else if (dir != null && dir.isFile) {
                return dir.delete()
            } else {
                return false
            }
        }

        fun deleteTMPFolder(context: Context) {
            try {
                val packageName = context.packageName

                val state = Environment.getExternalStorageState()
                val filePath: File
                // Uses the external image folder when storage is mounted, otherwise a same-named
                // path under the app cache directory.
                if (Environment.MEDIA_MOUNTED == state) {
                    filePath = File(
                        Environment.getExternalStorageDirectory(),
                        "$packageName/image"
                    )
                    if (filePath.exists()) {
                        Utils.deleteDirectory(filePath)
                    }
                } else {
                    filePath = File(context.cacheDir, "$packageName/image")
                    if (filePath.exists()) {
                        Utils.deleteDirectory(filePath)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Removes the logo folder that createPhotoPath writes into, so a logo path saved earlier
         * by changeToBitmap will point to a file that is gone.
         */
        fun deletePhotoFolder(context: Context) {
            try {
                val packageName = context.packageName
                val state = Environment.getExternalStorageState()
                val filePath: File
                if (Environment.MEDIA_MOUNTED == state) {
                    filePath = File(
                        Environment.getExternalStorageDirectory(),
                        "$packageName/logo"
                    )
                    if (filePath.exists()) {
                        Utils.deleteDirectory(filePath)
                    }
                } else {
                    filePath = File(context.cacheDir, "$packageName/logo")
                    if (filePath.exists()) {
                        Utils.deleteDirectory(filePath)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showToast(context: Context, text: String) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }

        /**
         * An update is reported only when the server version code is above the installed one and a
         * non-empty download URL is stored. Any exception gives false.
         */
        fun isAppNeedUpdate(context: Context): Boolean {
            try {

                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                var currentAppVerCode: Long
                // From API 28, longVersionCode combines versionCodeMajor with the version code;
                // older releases have only the int versionCode.
                currentAppVerCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pInfo.longVersionCode
                } else {
                    pInfo.versionCode.toLong()
                }
                val serverAppVersionCode = UserFunction.getInstance().serverAppVersion
                var isUpdateNeeded = false
                val downloadAppUrl = UserFunction.getInstance().downloadAppUrl
                Timber.e("serverAppVersionCode:" + serverAppVersionCode)
                Timber.e("currentAppVerCode:" + currentAppVerCode)
                if (serverAppVersionCode > currentAppVerCode) {
                    val currentTime = System.currentTimeMillis()
                    val lastTimeUpdate = UserFunction.getInstance().getLastWarningAppUpdate()

                    val typeAppUpdate = UserFunction.getInstance().getTypeUpdate()
                    val selisih = (currentTime - lastTimeUpdate) / 1000

                    // Non-mandatory updates wait more than 3600 seconds since the last warning. A
                    // warning 30 minutes ago gives selisih 1800, so the result stays false. Every
                    // other type ignores the elapsed time.
                    if (typeAppUpdate == TYPE_UPDATE.TYPE_NON_MANDATORY.id) {
                        if (selisih > 3600) {
                            if (downloadAppUrl != null && downloadAppUrl.length > 0) {
                                isUpdateNeeded = true
                            }
                        }
                    } else {
                        if (downloadAppUrl != null && downloadAppUrl.length > 0) {
                            isUpdateNeeded = true
                        }
                    }
                }
                return isUpdateNeeded
            } catch (e: Exception) {
                return false
            }

        }

        /**
         * JPEG at quality 40 keeps the string small. Base64.DEFAULT inserts line breaks, so the
         * result contains newlines.
         */
        fun toBase64(bitmap: Bitmap): String {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos)
            val imageBytes = baos.toByteArray()


            return Base64.encodeToString(imageBytes, Base64.DEFAULT)
        }

        /**
         * The printer's name is placed into the formatted error string shown for a long toast.
         */
        fun showErrorPrinter(context: Context, printer: Printer) {
            Toast.makeText(
                context,
                context.getString(R.string.bluetooth_err_not_printer, printer.name),
                Toast.LENGTH_LONG
            ).show()
        }

        fun dialogCampaign(activity: Activity) {
        }

        fun playSound(context: Context) {
        }

        /**
         * Paid orders are labelled by refundStatus 0 to 3, and other states map to a fixed label.
         * A refund value outside 0 to 3, or an unmatched state, returns "".
         */
        fun getOrderStatus(orderState: Int, refundStatus: Int): String {
            var orderStatus = ""
            if (orderState == Order.State.STATE_PAID.state) {
                if (refundStatus == 0) {
                    orderStatus = "Successfull"
                } else if (refundStatus == 1) {
                    orderStatus = "Refund Partial"
                } else if (refundStatus == 2) {
                    orderStatus = "Full Refund"
                } else if (refundStatus == 3) {
                    orderStatus = "Void"
                }
            } else if (orderState == Order.State.STATE_NEW.state) {
                orderStatus = "New Transaction"
            } else if (orderState == Order.State.STATE_CONFIRM.state) {
                orderStatus = "Waiting for payment"
            } else if (orderState == Order.State.STATE_CANCELLED.state) {
                orderStatus = "Cancelled"
            } else if (orderState == Order.State.STATE_EXPIRED.state) {
                orderStatus = "Expired"
            }

            return orderStatus
        }
    }
}
