/*
 * Gathers Android helpers for decoding, saving, sharing and Base64-encoding images, plus keyboard,
 * pixel, currency, date-label and hash formatting. Image data moves from a URL, content URI or
 * Bitmap into a decoded Bitmap (uriToBitmap, DownloadImage), then into a PNG file exposed through
 * a FileProvider URI (getLocalBitmapUri) or into a Base64 string (toBase64NoWrap), with Glide
 * showing a preview. DownloadImage does its network work on one shared thread pool and delivers
 * results on the main thread, so the Fragment helpers built on it call back there too.
 * simpleDateTimeNow feeds formatted digit strings into toDay and toMonth to build localized date
 * text.
 */
package velrolia.tech.pasarind

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

import timber.log.Timber

/**
 * Wraps the string in a new Editable, so it can be passed straight to EditText.text.
 */
fun String.toEditable(): Editable{
    return Editable.Factory.getInstance().newEditable(this)
}

/**
 * Inserts the bitmap into the device's shared MediaStore image collection with a title of IMG_
 * followed by the current time text, and parses the returned content path into a Uri.
 */
fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
    val bytes = ByteArrayOutputStream()
    inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
    val path = MediaStore.Images.Media.insertImage(
        inContext.contentResolver, inImage, "IMG_" + Calendar.getInstance().time, null)
    return Uri.parse(path)
}

/**
 * Writes the bitmap as a PNG named filename plus the current milliseconds, for example
 * temp1700000000000.png, into the app's external Pictures directory. It then returns a content URI
 * that other apps can be granted access to. Returns null when writing throws an IOException.
 */
fun Context.getLocalBitmapUri(bmp: Bitmap, filename: String = "temp"): Uri? {
    var bmpUri: Uri? = null
    try {
        val file = File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename + System.currentTimeMillis() + ".png")
        val out = FileOutputStream(file)
        bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
        out.close()
        // The authority must match that of a FileProvider declared for this app, or getUriForFile
        // throws instead of returning a URI.
        bmpUri = FileProvider.getUriForFile(this, this.applicationContext.packageName + ".fileprovider", file)
    } catch (e: IOException) {
        Timber.e(e.message)
    }
    return bmpUri
}

/**
 * Returns null for a null receiver and for any decoding exception, so callers only need a null
 * check.
 */
fun Uri?.uriToBitmap(context: Context): Bitmap? {
    if (this == null) return null

    return try {
        val bitmap: Bitmap
        // ImageDecoder is only available from API 28, so older devices fall back to
        // MediaStore.Images.Media.getBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(context.getContentResolver(), this)
            bitmap = ImageDecoder.decodeBitmap(source)
        } else {
            bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, this)
        }

        bitmap
    } catch (e: Exception) {
        null
    }
}

/**
 * Downloads the image at a URL on a background thread and hands the decoded bitmap to callback on
 * the main thread; the bitmap is null when the download or the decoding fails.
 */
class DownloadImage(private val callback: (Bitmap?) -> Unit) {

    fun execute(url: String) {
        executor.execute {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                Timber.e(e, "Image download failed: %s", url)
                null
            }
            // Posting through the main Looper lets the callback touch views, even though the
            // download ran on a pool thread.
            Handler(Looper.getMainLooper()).post { callback(bitmap) }
        }
    }

    companion object {
        /**
         * Kept in the companion object so every DownloadImage instance shares one cached pool,
         * which reuses idle threads instead of starting one per download.
         */
        private val executor = Executors.newCachedThreadPool()
    }
}

/**
 * Downloads the image, caches it as share_image PNG, and opens a share chooser carrying the file
 * URI and the optional text. callback receives 1 just before the chooser starts, or 0 when the
 * download or the caching fails.
 */
fun Fragment.shareImage(url: String, text: String?, callback: (Int) -> Unit) {
    Timber.e("url file: $url")
    DownloadImage {
        if (it != null) {
            Timber.e("suksess get bimap")
            val uri = this.requireContext().getLocalBitmapUri(it, "share_image")

            Timber.e("$uri")

            if (uri != null) {
                callback(1)
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM, uri)

                if (!text.isNullOrBlank()) {
                    share.putExtra(Intent.EXTRA_TEXT, text)
                }

                share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val intent = Intent.createChooser(share, "Share Image")
                val resInfoList = this.requireContext().packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                // Grants read and write access on the cached file to every package that can handle
                // the chooser, so the chosen app can open the content URI.
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    this.requireContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(intent)
            } else {
                callback(0)
            }
        } else {
            callback(0)
        }
    }.execute(url)
}

/**
 * Downloads the image and caches it as a qr_image PNG, then passes the content URI to callback, or
 * null if either step fails.
 */
fun Fragment.downloadImage(url: String, callback: (Uri?) -> Unit) {
    Timber.e("url file: $url")
    DownloadImage {
        if (it != null) {
            Timber.e("suksess get bimap")
            val uri = this.requireContext().getLocalBitmapUri(it, "qr_image")

            Timber.e("$uri")

            if (uri != null) {
                callback(uri)
            } else {
                callback(null)
            }
        } else {
            callback(null)
        }
    }.execute(url)
}

fun getImageBitmap(imageUri: Uri, context: Context): Bitmap{
    return BitmapFactory.decodeStream(context.contentResolver.openInputStream(imageUri))
}

/**
 * PNG is lossless, so Bitmap.compress ignores the quality argument here. NO_WRAP yields one
 * unbroken line.
 */
fun Bitmap.toBase64NoWrap(quality: Int = 100): String{
    val bao = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.PNG, quality, bao)
    val ba = bao.toByteArray()

    return Base64.encodeToString(ba, Base64.NO_WRAP)
}

/**
 * Base64.DEFAULT inserts line breaks into the output, unlike toBase64NoWrap.
 */
fun bitmapToBase64(bitmap: Bitmap): String {
    val byteArrayOutputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
    val byteArray = byteArrayOutputStream .toByteArray()

    return Base64.encodeToString(byteArray, Base64.DEFAULT)
}

/**
 * Returns whatever InputMethodManager reports for hiding the keyboard from this view's window, or
 * false if obtaining or calling the manager throws a RuntimeException.
 */
fun View.hideKeyboard(): Boolean {
    try {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    } catch (ignored: RuntimeException) { }
    return false
}

/**
 * Scales by target over current size on each axis, for example a 400 by 200 bitmap resized to 200,
 * 200 gets factors 0.5 and 1.0 and becomes 200 by 200. A bitmap with a zero dimension is returned
 * unchanged.
 */
fun Bitmap.resize(w: Number, h: Number): Bitmap{
    val width = this.width
    val height = this.height
    val scaleWidth = w.toFloat() / width
    val scaleHeight = h.toFloat() / height

    val matrix = Matrix()
    matrix.postScale(scaleWidth, scaleHeight)

    return if (width > 0 && height > 0) {
        Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    } else {
        this
    }
}

/**
 * Returns 1 when the original fits inside the required box. Otherwise it divides the smaller
 * original side by its required side and rounds, for example 1600 by 1200 against 800 by 800 gives
 * 1200 / 800 = 1.5, which rounds to 2.
 */
fun getScale(originalWidth: Int, originalHeight: Int, requiredWidth: Int, requiredHeight: Int): Int{
    var scale = 1
    if (originalWidth > requiredWidth || originalHeight > requiredHeight) {
        scale = Math.round(if (originalWidth < originalHeight) {originalWidth.toFloat() / requiredWidth.toFloat() } else {originalHeight.toFloat() / requiredHeight.toFloat() })
    }

    return scale
}

fun Bitmap.compress(w:Int, h: Int): Bitmap {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    options.inPreferredConfig = Bitmap.Config.RGB_565
    options.inSampleSize = getScale(options.outWidth, options.outHeight, w, h)
    options.inJustDecodeBounds = false

    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, Matrix(), true)
}

/**
 * Encodes the bitmap as no-wrap Base64 and caches it to a PNG file whose URI Glide loads into
 * imageView, center-cropped with rounded corners. The Base64 string is returned even if caching
 * yields no URI. On an IOException it shows a snackbar when rootView is given and returns an empty
 * string.
 */
fun Context.getBase64FromBitmap(bitmap: Bitmap, rootView: ViewGroup?, imageView: ImageView): String{
    try {
        val b64 = bitmap.compress(800, 800).toBase64NoWrap(40)

            val cachedUri = getLocalBitmapUri(bitmap)
            if (cachedUri != null) {
                imageView.visibility = View.VISIBLE
                Glide.with(this)
                    .load(cachedUri)
                    .apply(
                        RequestOptions()
                            .transforms(
                                CenterCrop(),
                                RoundedCorners(resources.getDimensionPixelSize(R.dimen.corner_radius))
                            )
                            .placeholder(
                                R.drawable.default_image_2
                            )
                    )
                    .into(imageView)
            }

        return b64
    } catch (error: IOException) {
        Timber.e("error data: ${error.message}")
        if (rootView != null) {
            Snackbar.make(
                rootView, "Gagal mengambil gambar", Snackbar.LENGTH_LONG
            ).show()
        }

        return ""
    }
}

/**
 * Returns an empty string and shows a snackbar, when rootView is non-null, if the URI cannot be
 * decoded or an IOException occurs. Otherwise it returns the Base64 text and shows the image
 * itself in imageView through Glide.
 */
fun Context.getBase64FromUri(selectedImageUri: Uri, rootView: ViewGroup?, imageView: ImageView): String{
    var base64String = ""
    try {
        // convert image to bitmap
        val sourceBitmap = selectedImageUri.uriToBitmap(this)
        if (sourceBitmap != null) {
            base64String = sourceBitmap.compress(800, 800).toBase64NoWrap(40)
            imageView.visibility = View.VISIBLE

            Glide.with(this)
                .load(selectedImageUri)
                .apply(
                    RequestOptions()
                        .transforms(
                            CenterCrop(),
                            RoundedCorners(resources.getDimensionPixelSize(R.dimen.corner_radius))
                        )
                        .placeholder(
                            R.drawable.default_image_2
                        )
                )
                .into(imageView)
        } else {
            if (rootView != null) {
                Snackbar.make(
                    rootView, "Gagal mengambil gambar", Snackbar.LENGTH_LONG
                ).show()
            }
        }
    } catch (error: IOException) {
        Timber.e("error data: ${error.message}")
        if (rootView != null) {
            Snackbar.make(
                rootView, "Gagal mengambil gambar", Snackbar.LENGTH_LONG
            ).show()
        }
    }

    return base64String
}

/**
 * Converts dp to pixels with rounding, for example 10 at density 2.625 gives 10 × 2.625 + 0.5 =
 * 26.75, truncated to 26.
 */
fun Int.toPixel(context: Context): Int{
    val scale = context.resources.displayMetrics.density
    return (this * scale + 0.5f).toInt()
}

fun TextView.isNullorEmpty(): Boolean{
    return toString() != ""
}

/**
 * Formats with no decimals and turns grouping commas into dots, putting the minus sign before the
 * code. For example -1234567.0 with code Rp gives -Rp1.234.567 when the default locale groups with
 * commas.
 */
fun Double.toCurrency(code: String): String {
    return if (this < 0.0){
        val value = this.toString().replace("-", "").toDouble()
        StringBuilder("-".plus(code).plus(String.format("%,.0f", (value)))).toString().replace(",", ".")
    } else {
        StringBuilder(code.plus(String.format("%,.0f", (this)))).toString().replace(",", ".")
    }
}

/**
 * Maps 0 through 6 to Sunday through Saturday labels. Any other string yields an empty string.
 */
fun String.toDay(context: Context): String{
    return when (this) {
        "0" -> context.getString(R.string.label_sunday)
        "1" -> context.getString(R.string.label_monday)
        "2" -> context.getString(R.string.label_tuesday)
        "3" -> context.getString(R.string.label_wednesday)
        "4" -> context.getString(R.string.label_thursday)
        "5" -> context.getString(R.string.label_friday)
        "6" -> context.getString(R.string.label_saturday)
        else -> ""
    }
}

fun String.md5(): String{
    val md = MessageDigest.getInstance("MD5")
    val digested = md.digest(this.toByteArray(StandardCharsets.UTF_8))
    return bytes2Hex(digested)
}

/**
 * Returns an empty string if the platform has no SHA-256 implementation.
 */
fun String.sha256(): String{
    try {
        val md = MessageDigest.getInstance("SHA-256")
        val digested = md.digest(this.toByteArray(StandardCharsets.UTF_8))

        return bytes2Hex(digested)
    } catch (e: NoSuchAlgorithmException) {
        return ""
    }
}

/**
 * Masking with 0xFF turns negative bytes into 0 to 255 before the hex conversion, and single
 * digits get a leading zero. For example bytes -1 and 10 become ff and 0a, so every byte adds
 * exactly two characters.
 */
private fun bytes2Hex(bts: ByteArray): String {
    var des = ""
    var tmp: String?
    for (i in bts.indices) {
        tmp = Integer.toHexString((bts[i].toInt() and 0xFF))
        if (tmp!!.length == 1) {
            des += "0"
        }
        des += tmp
    }
    return des
}

/**
 * Only two-digit month strings 01 to 12 match, so 1 without its leading zero gives an empty
 * string.
 */
fun String.toMonth(context: Context): String{
    return when (this) {
        "01" -> context.getString(R.string.label_januari)
        "02" -> context.getString(R.string.label_februari)
        "03" -> context.getString(R.string.label_maret)
        "04" -> context.getString(R.string.label_april)
        "05" -> context.getString(R.string.label_mei)
        "06" -> context.getString(R.string.label_juni)
        "07" -> context.getString(R.string.label_juli)
        "08" -> context.getString(R.string.label_agustus)
        "09" -> context.getString(R.string.label_september)
        "10" -> context.getString(R.string.label_oktober)
        "11" -> context.getString(R.string.label_november)
        "12" -> context.getString(R.string.label_desember)
        else -> ""
    }
}


/**
 * Builds text such as weekday name, comma, day of month without a leading zero, month name and
 * four-digit year. Each flag set to false drops its part.
 */
fun simpleDateTimeNow(context: Context, day: Boolean = true, month: Boolean = true, year: Boolean = true): String{
    val dayOfWeek = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // "u" yields 1 (Monday) .. 7 (Sunday); toDay expects 0 for Sunday
        SimpleDateFormat("u", Locale.US).format(Date()).let { if (it == "7") "0" else it }
    } else {
        SimpleDateFormat("d", Locale.US).format(Date())
    }

    val dayOfMonth = SimpleDateFormat("d", Locale.US).format(Date())
    val monthInt = SimpleDateFormat("MM", Locale.US).format(Date())
    val yearText = SimpleDateFormat("yyyy", Locale.US).format(Date())

    // The trailing space after the day of month separates it from the month name.
    val d = if (day) dayOfWeek.toDay(context).plus(", $dayOfMonth ") else ""
    val m = if (month) monthInt.toMonth(context).plus(" ") else ""
    val y = if (year) yearText else ""

    return d + m + y
}

/**
 * Writes the bitmap as a PNG into the folder from getAppFilePath, creating the file first if
 * needed, and returns that file.
 */
fun Bitmap.saveFile(name: String): File {
    val file = File(getAppFilePath(), name)
    if (!file.exists()) {
        file.createNewFile()
    }
    val ostream = FileOutputStream(file)
    compress(Bitmap.CompressFormat.PNG, 75, ostream)
    ostream.flush()
    ostream.close()
    return file
}

/**
 * The extension and this plain function would compile to the same static saveFile(Bitmap, String)
 * signature, so a distinct JVM name avoids the clash.
 */
@JvmName("saveFileFn")
fun saveFile(bitmap: Bitmap, name: String): File = bitmap.saveFile(name)

fun getAppFilePath(): File {
    // Uses a pasarind folder at the root of shared external storage rather than an app-specific
    // directory.
    val folder = File(Environment.getExternalStorageDirectory(), "pasarind/")
    // have the object build the directory structure, if needed.
    if (!folder.exists()) {
        folder.mkdirs()
    }
    return folder
}
