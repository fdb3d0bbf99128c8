/*
 * A full-screen dialog loads an image from a URI string into a crop view, lets the user rotate it
 * and set a crop frame, and hands the cropped bitmap to the caller before closing. show() keeps
 * the callbacks in fields and puts the URI and crop type into the arguments bundle. onCreateView
 * reads that bundle back, and onActivityCreated then loads the image, picks the crop mode and
 * wires the buttons. The arguments survive recreation, but the callback fields do not.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.LoadCallback
import velrolia.tech.pasarind.R

class PhotoEditorDialog : DialogFragment() {

    var cancelCallback: (() -> Unit)? = null
    /**
     * Gets the cropped bitmap once, from the Done handler. It is null on a recreated instance, and
     * onActivityCreated checks for that.
     */
    var callback: ((Bitmap) -> Unit)? = null
    /**
     * Set in onActivityCreated before any button is wired, so the Done handler can reuse it for
     * crop() without an initialization error.
     */
    private lateinit var myUri: Uri
    var uri : String? = ""
    /**
     * Bundle.getInt returns 0 for a missing key, so a missing type falls to the circular crop
     * branch.
     */
    var type : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; this stretches it to fill
        // the screen on top of the full-screen style.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (context != null) {
            // Crashlytics collection is switched on each time the view is created, but only while
            // the fragment has a context.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        }
        // Read the arguments passed to show()
        arguments?.let {
            // Kept in arguments rather than only in fields, so these values are read again after
            // the fragment is recreated.
            uri = it.getString("uri")
            type = it.getInt("type")
        }
        return inflater.inflate(R.layout.dialog_photo_editor, container, false)
    }

    /**
     * Both load outcomes are ignored; the callback only satisfies execute().
     */
    private val mLoadCallback = object : LoadCallback {
        override fun onSuccess() {
        }

        override fun onError(e: Throwable) {
        }
    }

    companion object {
        val TAG = PhotoEditorDialog::class.java.simpleName

        /**
         * The callbacks are assigned before show() so they are in place when the dialog's
         * lifecycle reaches onActivityCreated.
         */
        fun show(type: Int,fm: FragmentManager, uri : String, callback: (Bitmap) -> Unit, cancelCallback: (() -> Unit)? = null) {
            val dlg = PhotoEditorDialog()
            dlg.callback = callback
            dlg.cancelCallback = cancelCallback
            val args = Bundle()
            args.putString("uri", uri)
            args.putInt("type",type)
            dlg.arguments = args
            dlg.show(fm, TAG)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A recreated dialog has no caller to report to, so it closes itself.
        if (callback == null) {
            dismiss()
            return
        }

        // The parsed value is kept so the later crop reads from the same source that was loaded
        // here.
        myUri = Uri.parse(uri)
        requireView().findViewById<CropImageView>(R.id.cropImageView)
            .load(myUri)
            .useThumbnail(true)
            .execute(mLoadCallback)


        // 0: circular crop, 1: 4:3 frame
        when(type){
            // The frame is held to 4:3 and starts at 0.75 of the image. A type other than 0 or 1
            // matches no branch and leaves the view's crop mode unchanged.
            1 -> {
                requireView().findViewById<CropImageView>(R.id.cropImageView).cropMode = CropImageView.CropMode.RATIO_4_3
                requireView().findViewById<CropImageView>(R.id.cropImageView).setInitialFrameScale(0.75f)
            }
            0 -> {
                requireView().findViewById<CropImageView>(R.id.cropImageView).cropMode = CropImageView.CropMode.CIRCLE_SQUARE
            }
        }

        requireView().findViewById<ImageView>(R.id.buttonRotateRight).setOnClickListener {
            requireView().findViewById<CropImageView>(R.id.cropImageView).rotateImage(CropImageView.RotateDegrees.ROTATE_90D)
        }
        requireView().findViewById<ImageView>(R.id.buttonRotateLeft).setOnClickListener {
            requireView().findViewById<CropImageView>(R.id.cropImageView).rotateImage(CropImageView.RotateDegrees.ROTATE_M90D)
        }
        requireView().findViewById<ImageButton>(R.id.buttonDone).setOnClickListener {
            // Cropping runs through the library's async execute. On success, the bitmap goes to
            // the caller before dismiss(), so the caller gets it while the dialog is still
            // attached.
            requireView().findViewById<CropImageView>(R.id.cropImageView).crop(myUri).execute(object : CropCallback {
                override fun onSuccess(cropped: Bitmap) {
                    callback?.let {
                        it(cropped)
                    }
                    dismiss()
                }
                // A failed crop reports nothing and leaves the dialog open.
                override fun onError(e: Throwable) {
                }
            })
        }
    }
}
