/*
 * A full-screen crop dialog like PhotoEditorDialog: it loads an image from a URI, lets the user
 * rotate it and choose a frame, and delivers the cropped bitmap through a callback. show() writes
 * the URI, type and callbacks straight into fields instead of an arguments bundle. Nothing
 * survives recreation, so onCreate closes any restored instance that has no callback. Type 1 gives
 * a 16:10 frame, a back button closes without a result, and the window background is transparent.
 * A helper builds an android.resource URI from a resource id.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.LoadCallback
import velrolia.tech.pasarind.R
import timber.log.Timber

class PhotoEditorDialog2 : DialogFragment() {

    /**
     * lateinit and non-null: show() always assigns it, so it must be set before being read.
     */
    lateinit var cancelCallback: (() -> Unit)
    var callback: ((Bitmap) -> Unit)? = null
    private lateinit var myUri: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
        // The callbacks cannot be saved, so a recreated dialog without them is closed.
        if (savedInstanceState != null && callback == null) {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets only the inflated layout show inside the
        // full-screen window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_photo_editor, container, false)
    }

    private val mLoadCallback = object : LoadCallback {
        override fun onSuccess() {
        }

        override fun onError(e: Throwable) {
        }
    }
    private val mCropCallback = object : CropCallback {
        override fun onSuccess(cropped: Bitmap) {
            Timber.e("CROP")
        }

        override fun onError(e: Throwable) {
        }
    }
    /**
     * Plain fields with no bundle behind them, so they are reset to these defaults if the fragment
     * is recreated.
     */
    var uri: String = ""
    var type: Int = 0
    private val mCompressFormat = Bitmap.CompressFormat.JPEG

    companion object {
        val TAG = PhotoEditorDialog::class.java.simpleName


        /**
         * Every value is put on the new instance before show(), so onActivityCreated reads them
         * once the view exists.
         */
        fun show(
            type: Int,
            fm: FragmentManager,
            uri: String,
            callback: (Bitmap) -> Unit,
            cancelCallback: () -> Unit
        ) {
            val dlg = PhotoEditorDialog2()
            dlg.callback = callback
            dlg.cancelCallback = cancelCallback
            dlg.uri = uri
            dlg.type = type
            dlg.show(fm, TAG)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The parsed value is kept so the Done handler crops from the same source that is loaded
        // just below.
        myUri = Uri.parse(uri)
        requireView().findViewById<CropImageView>(R.id.cropImageView)
            .load(myUri)
            .useThumbnail(true)
            .execute(mLoadCallback)


        when (type) {
            // In CUSTOM mode the frame follows setCustomRatio: with 16 by 10, a frame 800 pixels
            // wide is 500 tall. It starts at 0.8 of the image.
            1 -> {
                requireView().findViewById<CropImageView>(R.id.cropImageView).cropMode =
                    CropImageView.CropMode.CUSTOM
                requireView().findViewById<CropImageView>(R.id.cropImageView)
                    .setInitialFrameScale(0.8f)
                requireView().findViewById<CropImageView>(R.id.cropImageView)
                    .setCustomRatio(16, 10)
            }
            // Circular crop; any type other than 0 or 1 leaves the crop mode as it was.
            0 -> {
                requireView().findViewById<CropImageView>(R.id.cropImageView).cropMode =
                    CropImageView.CropMode.CIRCLE_SQUARE
            }
        }

        requireView().findViewById<ImageView>(R.id.buttonRotateRight).setOnClickListener {
            requireView().findViewById<CropImageView>(R.id.cropImageView)
                .rotateImage(CropImageView.RotateDegrees.ROTATE_90D)
        }
        requireView().findViewById<ImageView>(R.id.buttonRotateLeft).setOnClickListener {
            requireView().findViewById<CropImageView>(R.id.cropImageView)
                .rotateImage(CropImageView.RotateDegrees.ROTATE_M90D)
        }


        requireView().findViewById<ImageButton>(R.id.buttonDone).setOnClickListener {
            // Crops asynchronously, then passes the bitmap to the caller before dismissing. A
            // failure leaves the dialog open and reports nothing.
            requireView().findViewById<CropImageView>(R.id.cropImageView)
                .crop(myUri).execute(object : CropCallback {
                    override fun onSuccess(cropped: Bitmap) {
                        callback?.let {
                            it(cropped)
                        }
                        dismiss()
                    }

                    override fun onError(e: Throwable) {
                    }
                })
        }

        // Closes the dialog without calling either callback.
        requireView().findViewById<ImageButton>(R.id.buttonBack).setOnClickListener {
            dismiss()
        }
    }

    fun getUriFromDrawableResId(context: Context, drawableResId: Int): Uri {
        val uri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.resources.getResourcePackageName(drawableResId)
                    + '/' + context.resources.getResourceTypeName(drawableResId)
                    + '/' + context.resources.getResourceEntryName(drawableResId)
        )
        return uri
    }

}
