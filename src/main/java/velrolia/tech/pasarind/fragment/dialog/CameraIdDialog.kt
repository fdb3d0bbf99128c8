/*
 * Shows a full-screen dialog with a camera preview, takes a picture when the capture button is
 * pressed, rotates it against the reported rotation, passes the bitmap to the caller and closes.
 * show() stores the callback before the dialog is shown. onResume starts the camera view and
 * attaches its listeners, and onPause stops it. The picture listener runs startSavingPhoto, which
 * delivers the bitmap and then dismisses. A RenderScript context is created with the view and
 * destroyed with it.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.renderscript.RenderScript
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.fragment_camera_id.view.*
import velrolia.tech.pasarind.R

class CameraIdDialog : DialogFragment() {

    companion object {
        val TAG = "CameraIDActivity"

        /**
         * Sets the callback on the new instance before show(), so it is in place before any
         * picture can arrive. The fragment is added under TAG.
         */
        fun show(fm: FragmentManager, callback: (Bitmap) -> Unit) {
            CameraIdDialog().apply {
                this.callback = callback
            }.show(fm, TAG)
        }
    }

    /**
     * Held only in this field. If it is null, startSavingPhoto skips delivery but still dismisses.
     */
    var callback: ((Bitmap) -> Unit)? = null
    private var rs: RenderScript? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here because the dialog is created after onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is started, so the full-screen size is applied
        // here rather than in onCreate.
        dialog?.window
                ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window
                ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_camera_id, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with onDestroyView, so each view gets its own context and it is released when
        // that view goes away.
        rs = RenderScript.create(requireContext())
    }

    override fun onDestroyView() {
        rs?.destroy()
        rs = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // The camera starts on every resume, and the listeners are attached again each time.
        requireView().cameraView.start()
        setupCameraCallbacks()
    }

    override fun onPause() {
        super.onPause()

        // Stopped on every pause, which matches the start in onResume.
        requireView().cameraView.stop()
    }

    private fun setupCameraCallbacks() {

        requireView().btnCapture.setOnClickListener {
            requireView().cameraView.takePicture()
        }

        requireView().cameraView.setOnPictureTakenListener { bitmap: Bitmap, rotationDegrees: Int ->
            startSavingPhoto(bitmap, rotationDegrees)
        }

        requireView().cameraView.setOnTurnCameraFailListener { ex: Exception? ->
            Toast.makeText(requireContext(), "Switch Camera Failed. Does you device has a front camera?",
                    Toast.LENGTH_SHORT).show()
        }

        requireView().cameraView.setOnCameraErrorListener { cameraError ->
            Toast.makeText(requireContext(), cameraError.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Example: rotationDegrees 90 gives -90, so a 4000x3000 bitmap comes out 3000x4000. A value
     * such as 270 falls to else and is left unrotated.
     */
    private fun startSavingPhoto(bitmap: Bitmap, rotationDegrees: Int) {
        val matrix = Matrix()

        // Counter-rotate the picture by the reported sensor rotation
        val rotate = when (rotationDegrees) {
            0 -> 0
            90 -> -90
            -90 -> 90
            180 -> -180
            else -> 0
        }
        matrix.postRotate(rotate.toFloat())

        // Width and height stay the same, so this gives a same-sized bitmap.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)

        // Applies the rotation matrix over the whole bitmap. For ±90 the width and height swap.
        val rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                scaledBitmap.width, scaledBitmap.height, matrix, true)

        callback?.invoke(rotatedBitmap)

        // Runs whether or not a callback was delivered.
        dismiss()

    }
}
