/*
 * Shows a full-screen dialog with a live camera preview and returns one captured,
 * rotation-corrected photo through callback. The camera runs only while the dialog is resumed:
 * onResume starts it and registers the listeners, and onPause stops it. A tap on the capture
 * button asks the camera for a picture. The picture-taken listener passes the bitmap and its
 * reported rotation to startSavingPhoto, which counter-rotates it, hands it to callback and
 * dismisses the dialog. A RenderScript context is created in onActivityCreated and destroyed in
 * onDestroyView.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.renderscript.RenderScript
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.dialog_camera_selfie.*
import velrolia.tech.pasarind.R
import timber.log.Timber

class CameraSelfieDialog : DialogFragment() {
    /**
     * Assigned by show before the dialog appears; when null, the photo is dropped but the dialog
     * still dismisses.
     */
    var callback: ((bitmap: Bitmap) -> Unit)? = null

    private var frameIsProcessing = false
    private var rs: RenderScript? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, so the full-screen theme is applied here
        // rather than in onCreateView.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Fullscreen_)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then, stretching it to fill the
        // screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        dialog?.window?.statusBarColor = requireActivity().resources.getColor(R.color.blue)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window features must be requested before content is set, which happens after this view
        // is returned.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_camera_selfie, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rs = RenderScript.create(requireContext())
    }

    override fun onDestroyView() {
        // Nulled after destroy so the released context cannot be reached again.
        rs?.destroy()
        rs = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        cameraView.start()
        // Listeners are registered again on every resume, after the camera has been started.
        setupCameraCallbacks()
    }

    override fun onPause() {
        super.onPause()
        cameraView.stop()
    }

    private fun setupCameraCallbacks() {
        btnCapture.setOnClickListener {
            // The result arrives later through the picture-taken listener, not as a return value.
            cameraView.takePicture()
        }

        cameraView.setOnPictureTakenListener { bitmap: Bitmap, rotating: Int ->
            startSavingPhoto(bitmap, rotating)
        }

        cameraView.setOnTurnCameraFailListener {
            Toast.makeText(
                requireContext(),
                "Switch Camera Failed. Does you device has a front camera?",
                Toast.LENGTH_SHORT
            ).show()
        }

        cameraView.setOnCameraErrorListener {
            Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a rotation that cancels rotationDegrees, applies it to a same-size scaled bitmap, and
     * delivers the result. Example: rotationDegrees 90 gives a compensation of -90, so a 640x480
     * bitmap comes out 480x640. Any other value, including 0, leaves the compensation at 0 and the
     * image unrotated.
     */
    private fun startSavingPhoto(bitmap: Bitmap, rotationDegrees: Int) {
        Timber.e("startSavingPhoto$rotationDegrees")
        var rotationCompensation = 0
        val matrix: Matrix?

        // Undo the rotation reported by the camera
        when (rotationDegrees) {
            180 -> rotationCompensation = -180
            90 -> rotationCompensation = -90
            -90 -> rotationCompensation = 90
        }

        matrix = Matrix()
        matrix.postRotate(rotationCompensation.toFloat())

        val resultBitmap =
            Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
        resultBitmap.let {
            val bitmapMatrix = Bitmap.createBitmap(
                it,
                0,
                0,
                resultBitmap.width,
                resultBitmap.height,
                matrix,
                true
            )
            callback?.invoke(
                bitmapMatrix
            )
        }
        // Runs after the callback, so the dialog closes whether or not a callback was set.
        dismiss()
    }

    companion object {
        /**
         * Used as the fragment tag when show adds the dialog.
         */
        val TAG = "CameraIDActivity"

        fun show(fm: FragmentManager, callback: (bitmap: Bitmap) -> Unit) {
            CameraSelfieDialog().apply {
                this.callback = callback
            }.show(fm, TAG)
        }
    }
}
