package velrolia.tech.pasarind.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import java.io.File
import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.util.Utils

/**
 * Takes a picture with the camera app or picks one from the gallery for the screen's activity, and turns the
 * result into a scaled bitmap shown in an ImageView and kept as base64Image.
 * Written from its callers: OpenCamera/OpenGallery start the intents with a request code, the screen hands the
 * result back to onResultCamera/onResultGallery.
 */
class TakeCamera(private val context: Context) {

    companion object {
        /** Scales to the asked size after a centred square cut. */
        const val SQUARE = 1
    }

    /** The last picture as base64 (JPEG), empty until one was read. */
    var base64Image: String = ""

    /** The file Uri the camera app was asked to write to, as text. */
    var urifromCamera: String? = null

    fun OpenCamera(requestCode: Int) {
        val dir = File(context.cacheDir, "${context.packageName}/image")
        dir.mkdirs()
        val file = File(dir, "camera_${System.currentTimeMillis()}.jpg")
        urifromCamera = Uri.fromFile(file).toString()
        val output = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        (context as Activity).startActivityForResult(intent, requestCode)
    }

    fun OpenGallery(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        (context as Activity).startActivityForResult(intent, requestCode)
    }

    fun onResultCamera(parent: ViewGroup?, imageView: ImageView?, width: Int, height: Int, mode: Int) {
        show(urifromCamera?.let { Uri.parse(it) }, parent, imageView, width, height, mode)
    }

    fun onResultGallery(data: Intent?, parent: ViewGroup?, imageView: ImageView?, width: Int, height: Int, mode: Int) {
        show(data?.data, parent, imageView, width, height, mode)
    }

    private fun show(uri: Uri?, parent: ViewGroup?, imageView: ImageView?, width: Int, height: Int, mode: Int) {
        val bitmap = uri?.let { read(it) }
        if (bitmap == null) {
            parent?.let { Snackbar.make(it, context.getString(R.string.err_cancel_get_photo_from_gallery), Snackbar.LENGTH_LONG).show() }
            return
        }
        val scaled = scale(bitmap, width, height, mode)
        imageView?.setImageBitmap(scaled)
        base64Image = Utils.toBase64(scaled)
    }

    private fun read(uri: Uri): Bitmap? = try {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }

    private fun scale(bitmap: Bitmap, width: Int, height: Int, mode: Int): Bitmap {
        var source = bitmap
        if (mode == SQUARE) {
            val side = minOf(bitmap.width, bitmap.height)
            source = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        }
        return Bitmap.createScaledBitmap(source, width, height, true)
    }
}
