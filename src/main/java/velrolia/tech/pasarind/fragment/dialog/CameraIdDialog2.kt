/*
 * Shows a full-screen capture dialog with two camera views. The primary `camera` follows the view
 * lifecycle and takes GL snapshots. If that camera reports an error, Listener hides it, shows and
 * starts `cameraView`, and sets a flag. From then on the flag sends resume, pause and capture to
 * the fallback view. Either path hands a bitmap to the callback from show() and dismisses.
 * Pictures from the fallback view are counter-rotated first, while primary pictures are passed on
 * as decoded.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Preview
import kotlinx.android.synthetic.main.dialog_camera_id_.view.*
import velrolia.tech.pasarind.R
import timber.log.Timber

class CameraIdDialog2 : DialogFragment() {

    /**
     * Only show() sets this; a dialog built any other way closes without delivering its picture.
     */
    private lateinit var callback: (Bitmap) -> Unit

    // Set when the primary camera fails and the fallback camera view is used instead
    private var errorXiaomi = false

    companion object {

        /**
         * The callback is set before show(), and the dialog is added with an empty tag.
         */
        fun show(fragmentManager: FragmentManager, callback: (Bitmap) -> Unit) {
            CameraIdDialog2().apply {
                this.callback = callback
            }.show(fragmentManager, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_camera_id_, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onResume() {
        super.onResume()
        // Only the fallback view is started by hand here, because the primary camera follows
        // viewLifecycleOwner.
        if (errorXiaomi) {
            requireView().cameraView?.start()
        }
        // The fallback listeners are attached on every resume, even while the primary camera is in
        // use, so they are ready if a switch happens.
        setupCameraCallbacks()
    }

    override fun onPause() {
        if (errorXiaomi) {
            view?.cameraView?.stop()
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The primary camera is bound to the view lifecycle and stops itself; only the fallback
        // view, started by hand, needs stopping on pause and here.
        if(errorXiaomi){
            view?.cameraView?.stop()

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        CameraLogger.setLogLevel(CameraLogger.LEVEL_ERROR)
        // Binds the primary camera to the view lifecycle so it opens and closes with the view.
        requireView().camera.setLifecycleOwner(viewLifecycleOwner)
        requireView().camera.addCameraListener(Listener())
        // The flag chooses which view captures.
        requireView().btnCapture?.setOnClickListener {
            if (!errorXiaomi) {
                capturePictureSnapshot()

            } else {
                requireView().cameraView?.takePicture()

            }
        }
    }



    private fun capturePictureSnapshot() {
        // Returns without doing anything while a capture is already running or when the preview is
        // not GL_SURFACE, so a button press then has no effect.
        if (requireView().camera.isTakingPicture) return
        if (requireView().camera.preview != Preview.GL_SURFACE) {
            return
        }
        requireView().camera.takePictureSnapshot()
    }

    private fun setupCameraCallbacks() {


        requireView().cameraView?.setOnPictureTakenListener { bitmap: Bitmap, rotationDegrees: Int ->
            startSavingPhoto(bitmap, rotationDegrees)
        }

        requireView().cameraView?.setOnTurnCameraFailListener { ex: Exception? ->
            Toast.makeText(requireContext(), "Switch Camera Failed. Does you device has a front camera?",
                    Toast.LENGTH_SHORT).show()
        }

        // Shows the user a fixed message and logs the full error, serialized by Gson, through
        // Timber.
        requireView().cameraView?.setOnCameraErrorListener { cameraError ->
            Toast.makeText(requireContext(), "Gagal memuat kamera, silahkan kontak dengan CS kami agar dapat segera diperbaiki",
                    Toast.LENGTH_SHORT).show()
            Timber.e("_ERROR CAMERA ${Gson().toJson(cameraError)}")
        }
    }

    /**
     * Used only by the fallback view. Example: 180 becomes -180, a half turn that keeps the
     * dimensions.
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

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)

        val rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                scaledBitmap.width, scaledBitmap.height, matrix, true)

        // The check avoids UninitializedPropertyAccessException when show() was not used. The
        // dialog is still dismissed.
        if (::callback.isInitialized) callback.invoke(rotatedBitmap)

        dismiss()

    }

    /**
     * An inner class, so it can reach the view, the flag and the callback.
     */
    private inner class Listener : CameraListener() {

        override fun onCameraError(exception: CameraException) {
            super.onCameraError(exception)
            // The flag is set before the switch, so later onResume, onPause, onDestroy and button
            // presses use the fallback view.
            errorXiaomi = true

            requireView().camera.visibility = View.GONE
            requireView().cameraView?.visibility = View.VISIBLE
            requireView().cameraView?.start()
            // Attaches the listeners again, in case the error arrives after onResume has already
            // run.
            setupCameraCallbacks()

        }

        override fun onPictureTaken(result: PictureResult) {
            super.onPictureTaken(result)
            // toBitmap reports its result through a callback. If the bitmap is null, nothing is
            // delivered and the dialog stays open.
            result.toBitmap { bitmap ->
                if (bitmap != null) {
                    if (::callback.isInitialized) callback.invoke(bitmap)
                    dismiss()
                }
            }
        }
    }

}
