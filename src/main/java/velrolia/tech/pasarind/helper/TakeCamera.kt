package velrolia.tech.pasarind.helper

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import java.io.ByteArrayOutputStream
import java.io.File
import velrolia.tech.pasarind.R

/**
 * Takes a picture with the device's camera app or picks one from its gallery: the activity result comes back
 * through the activity (the request code given), and onResultCamera / onResultGallery then show the picture,
 * scaled to fit the size asked for (SQUARE: cut to its centre square first), and keep it JPEG-encoded in
 * base64Image.
 */
class TakeCamera(private val context: Context) {

    companion object {
        const val SQUARE = 1
    }

    var base64Image: String = ""

    private val photoFile: File
        get() = File(context.cacheDir, "camera/take_camera.jpg")

    fun OpenGallery(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        activity()?.startActivityForResult(intent, requestCode)
    }

    fun OpenCamera(requestCode: Int) {
        photoFile.parentFile?.mkdirs()
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", photoFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity()?.startActivityForResult(intent, requestCode)
    }

    fun onResultGallery(data: Intent?, coordinator: CoordinatorLayout?, imageView: ImageView, width: Int, height: Int, mode: Int) {
        val uri: Uri? = data?.data
        val bitmap = uri?.let { context.contentResolver.openInputStream(it)?.use { input -> BitmapFactory.decodeStream(input) } }
        show(bitmap, coordinator, imageView, width, height, mode, R.string.err_cancel_get_photo_from_gallery)
    }

    fun onResultCamera(coordinator: CoordinatorLayout?, imageView: ImageView, width: Int, height: Int, mode: Int) {
        val bitmap = if (photoFile.exists()) BitmapFactory.decodeFile(photoFile.path) else null
        show(bitmap, coordinator, imageView, width, height, mode, R.string.err_cancel_take_camera)
    }

    private fun show(picture: Bitmap?, coordinator: CoordinatorLayout?, imageView: ImageView, width: Int, height: Int, mode: Int, error: Int) {
        if (picture == null) {
            base64Image = ""
            coordinator?.let { Snackbar.make(it, context.getString(error), Snackbar.LENGTH_SHORT).show() }
            return
        }
        var bitmap: Bitmap = picture
        if (mode == SQUARE) {
            val side = minOf(bitmap.width, bitmap.height)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        }
        val scale = minOf(1f, width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        }
        imageView.setImageBitmap(bitmap)
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes)
        base64Image = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)
    }

    private fun activity(): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
