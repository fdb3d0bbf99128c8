/*
 * Shows a full-screen selfie dialog whose layout holds two cameras: a snapshot camera
 * (R.id.camera) and a legacy CameraView (R.id.cameraView). The snapshot camera follows the view
 * lifecycle, while the legacy view is started in onResume and stopped in onPause. Capture taps go
 * to the snapshot camera until its listener reports an error. That error sets errorXiaomi, hides
 * the snapshot camera, shows and starts the legacy view, and sends every later tap to legacy
 * takePicture. Either path ends by passing a bitmap to callback and dismissing. Only show assigns
 * callback, so each use first checks isInitialized.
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
import com.google.android.cameraview.CameraView
import com.google.gson.Gson
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Preview
import velrolia.tech.pasarind.R
import timber.log.Timber
import com.otaliastudios.cameraview.CameraView as SnapshotCameraView

class CameraSelfieDialog2 : DialogFragment() {
    private lateinit var callback : (bitmap:Bitmap) -> Unit
    /**
     * Set to true only in Listener.onCameraError and never cleared; it picks the capture path and
     * decides whether onDestroy stops the legacy view.
     */
    private var errorXiaomi = false
    companion object {
        fun show(fragmentManager: FragmentManager, callback: (bitmap: Bitmap) -> Unit) {
            CameraSelfieDialog2().apply {
                this.callback = callback
            }.show(fragmentManager, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_camera_selfie_, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onResume() {
        super.onResume()
        // The legacy view is started on every resume, even while the snapshot camera is the
        // visible one.
        val cameraView = requireView().findViewById<CameraView>(R.id.cameraView)
        cameraView?.start()
        setupCameraCallbacks()
    }

    override fun onPause() {
        view?.findViewById<CameraView>(R.id.cameraView)?.stop()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (errorXiaomi){
            view?.findViewById<CameraView>(R.id.cameraView)?.stop()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Limits the snapshot camera library's logging to errors.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_ERROR)
        // Binding to viewLifecycleOwner lets the library open and close this camera itself, so
        // onResume and onPause leave it alone.
        requireView().findViewById<SnapshotCameraView>(R.id.camera).setLifecycleOwner(viewLifecycleOwner)
        requireView().findViewById<SnapshotCameraView>(R.id.camera).addCameraListener(Listener())
        requireView().findViewById<View>(R.id.btnCapture)?.apply {
            setOnClickListener {
                // Fall back to the legacy camera once the snapshot camera has failed
                if (!errorXiaomi){
                    capturePictureSnapshot()
                }else{
                    requireView().findViewById<CameraView>(R.id.cameraView)?.takePicture()
                }
            }
        }
    }

    private fun capturePictureSnapshot() {
        // Returns without effect when a capture is already running or the preview is not
        // GL_SURFACE; snapshots are taken only with that preview.
        if (requireView().findViewById<SnapshotCameraView>(R.id.camera).isTakingPicture) return
        if (requireView().findViewById<SnapshotCameraView>(R.id.camera).preview != Preview.GL_SURFACE) {
            return
        }
        requireView().findViewById<SnapshotCameraView>(R.id.camera).takePictureSnapshot()
    }

    private fun setupCameraCallbacks() {
        val cameraView = requireView().findViewById<CameraView>(R.id.cameraView)
        cameraView?.setOnPictureTakenListener { bitmap: Bitmap, rotating: Int ->
            startSavingPhoto(bitmap, rotating)
        }
        cameraView?.setOnTurnCameraFailListener {
            Toast.makeText(
                requireContext(),
                "Switch Camera Failed. Does you device has a front camera?",
                Toast.LENGTH_SHORT
            ).show()
        }
        cameraView?.setOnCameraErrorListener {
            Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
            // Logs the whole error object serialized to JSON with Gson.
            Timber.e("_ERROR CAMERA ${Gson().toJson(it)}")
        }
    }

    /**
     * Same correction as the legacy path. Example: rotationDegrees -90 gives a compensation of
     * +90, so a 480x640 bitmap becomes 640x480; values other than 180, 90 and -90 leave it
     * unrotated. The dialog dismisses even when callback was never set.
     */
    private fun startSavingPhoto(bitmap: Bitmap, rotationDegrees: Int) {
        var rotationCompensation = 0
        val matrix: Matrix?

        // Undo the rotation reported by the camera
        when(rotationDegrees) {
            180 -> rotationCompensation = -180
            90 -> rotationCompensation = -90
            -90 -> rotationCompensation = 90
        }

        matrix = Matrix()
        matrix.postRotate(rotationCompensation.toFloat())

        val resultBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
        resultBitmap.let {
            val bitmapMatrix = Bitmap.createBitmap(it, 0, 0,
                resultBitmap.width, resultBitmap.height,
                matrix, true
            )
            if (::callback.isInitialized) callback.invoke(
                bitmapMatrix
            )
        }
        dismiss()
    }

    private inner class Listener : CameraListener() {

        override fun onCameraError(exception: CameraException) {
            super.onCameraError(exception)
            Timber.e("__ERROR CAMERA ${exception.reason}")
            // The flag is set before the views are swapped, so the next tap goes to the legacy
            // camera.
            errorXiaomi = true
            requireView().findViewById<SnapshotCameraView>(R.id.camera).visibility = View.GONE
            requireView().findViewById<CameraView>(R.id.cameraView)?.visibility = View.VISIBLE
            requireView().findViewById<CameraView>(R.id.cameraView)?.start()
            // The legacy view was only just started here, so its listeners are registered again
            // for it.
            setupCameraCallbacks()
        }

        override fun onPictureTaken(result: PictureResult) {
            super.onPictureTaken(result)
            // toBitmap decodes asynchronously; a null bitmap leaves the dialog open with no
            // callback.
            result.toBitmap { bitmap->
                if (bitmap != null) {
                    if (::callback.isInitialized) callback.invoke(bitmap)
                    dismiss()
                }
            }
        }
    }

}
