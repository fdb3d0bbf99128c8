package velrolia.tech.pasarind.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import velrolia.tech.pasarind.BuildConfig
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Takes a picture for a form: from the camera (into a file of the app's cache) or from the gallery. The
 * activity's onActivityResult hands the result back to the screen, which calls onResultCamera / onResultGallery:
 * the picture is scaled to fit the given size (cropped to a square for SQUARE), shown in the image view and kept
 * as a base64 JPEG in base64Image.
 */
class TakeCamera(private val context: Context) {

    var base64Image: String = ""
    var urifromCamera: File? = null

    fun OpenGallery(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        (context as Activity).startActivityForResult(intent, requestCode)
    }

    fun OpenCamera(requestCode: Int) {
        val dir = File(context.cacheDir, "${context.packageName}/image").apply { mkdirs() }
        val file = File(dir, "camera_${System.currentTimeMillis()}.jpg")
        urifromCamera = file
        val uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        (context as Activity).startActivityForResult(intent, requestCode)
    }

    fun onResultCamera(parent: ViewGroup?, imageView: ImageView?, width: Int, height: Int, shape: Int) {
        val bitmap = urifromCamera?.let { BitmapFactory.decodeFile(it.absolutePath) }
        show(bitmap, parent, imageView, width, height, shape)
    }

    fun onResultGallery(data: Intent?, parent: ViewGroup?, imageView: ImageView?, width: Int, height: Int, shape: Int) {
        val bitmap = data?.data?.let { uri: Uri ->
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
        show(bitmap, parent, imageView, width, height, shape)
    }

    private fun show(source: Bitmap?, parent: ViewGroup?, imageView: ImageView?, width: Int, height: Int, shape: Int) {
        if (source == null) {
            base64Image = ""
            parent?.let { Snackbar.make(it, "Gambar tidak dapat dibaca", Snackbar.LENGTH_SHORT).show() }
            return
        }
        var bitmap: Bitmap = source
        if (shape == SQUARE) {
            val side = minOf(bitmap.width, bitmap.height)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        }
        val scale = minOf(1f, width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        }
        imageView?.setImageBitmap(bitmap)
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes)
        base64Image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    companion object {
        const val SQUARE = 1
        const val FREE = 0
    }
}
