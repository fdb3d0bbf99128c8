/*
 * Shows a full-screen dialog with a front-camera preview and hands one captured photo, as a
 * Bitmap, to the caller's callback. show() creates the fragment and attaches the callback. The
 * camera is opened in onResume, closed in onPause and destroyed in onDestroyView. A RenderScript
 * context lives from onActivityCreated until onDestroyView. Pressing the capture button takes a
 * picture, which is decoded to a Bitmap and passed through startSavingPhoto. That method rotates
 * it, calls the callback and dismisses the dialog.
 */
package velrolia.tech.pasarind.fragment

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.renderscript.RenderScript
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing

import velrolia.tech.pasarind.R

import timber.log.Timber

class CameraSelfieFragment: DialogFragment() {

        companion object {
            val TAG = "CameraIDActivity"
            var INTENT_CODE: Int = 213

            // launch this camera id fragment
            fun show(
                fm: FragmentManager,
                callback: ((Bitmap) -> Unit)
            ) {
                val fragment = CameraSelfieFragment()
                // The callback is held only in a field, so a fragment recreated by the system has
                // none and closes itself.
                fragment.callback = callback
                fragment.show(fm, TAG)
            }
        }

        var vi: View? = null
        private var textureView: TextureView? = null
        private var rs: RenderScript? = null
        private var frameIsProcessing = false
        var callback: ((Bitmap) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // STYLE_NORMAL is combined with a full-screen theme so the dialog has no dialog frame.
            setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
        }

        override fun onStart() {
            super.onStart()
            // The dialog window exists by onStart, and stretching it to MATCH_PARENT both ways
            // makes the preview fill the screen.
            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            if (context != null) {
                FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true
            }
            dialog?.requestWindowFeature(STYLE_NO_TITLE)
            vi = inflater.inflate(R.layout.fragment_camera_selfie, container, false)
            return vi
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // Dismissing here, before RenderScript is created, leaves rs null, so onDestroyView
            // has nothing to release.
            if (callback == null) {
                dismiss()
                return
            }
            rs = RenderScript.create(requireContext())
        }

        override fun onResume() {
            super.onResume()
            // Opening the camera on resume and closing it on pause means it is held only while the
            // dialog is in the foreground.
            requireView()?.findViewById<CameraView>(R.id.cameraView)?.open()
            requireView()?.findViewById<CameraView>(R.id.cameraView)?.facing= Facing.FRONT
            setupCameraCallbacks()
        }

        override fun onPause() {
            super.onPause()
            requireView()?.findViewById<CameraView>(R.id.cameraView)?.close()

        }

        override fun onDestroyView() {
            // the view is still available at this point
            view?.findViewById<CameraView>(R.id.cameraView)?.destroy()
            rs?.destroy()
            rs = null
            super.onDestroyView()
        }


        private fun setupCameraCallbacks() {
            requireView()?.findViewById<ImageView>(R.id.btnCapture)?.setOnClickListener {
                requireView()?.findViewById<CameraView>(R.id.cameraView)?.takePicture()
            }

            // setupCameraCallbacks runs on every onResume, so the old listener is cleared first.
            // Otherwise each resume would add another listener and a single capture would call the
            // callback more than once.
            requireView()?.findViewById<CameraView>(R.id.cameraView)?.clearCameraListeners()
            requireView()?.findViewById<CameraView>(R.id.cameraView)?.addCameraListener(object : CameraListener() {
                override fun onPictureTaken(result: PictureResult) {
                    super.onPictureTaken(result)

                    // toBitmap decodes in the background and delivers the result later. A null
                    // bitmap is ignored, and the dialog stays open.
                    result.toBitmap(){ bitmap: Bitmap? ->
                        bitmap?.let{
                            startSavingPhoto(it, 0)
                        }

                    }
                }
            })
        }

        private fun startSavingPhoto(bitmap: Bitmap, rotationDegrees: Int) {
            Timber.e("startSavingPhoto$rotationDegrees")
            val matrix = Matrix()
            // Each known angle is undone by rotating the opposite way; any other value falls back
            // to no rotation. For example, 90 gives -90, and -90 gives +90.
            when (rotationDegrees) {
                90 -> matrix.postRotate(-90F)
                0 -> matrix.postRotate(0F)
                180 -> matrix.postRotate(-180F)
                -90 -> matrix.postRotate(90F)
                else -> matrix.postRotate(0F)
            }

            // Scaling to the bitmap's own width and height leaves its size unchanged.
            val resource =
                Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)

            // With a 90 or -90 rotation, width and height swap, so 640x480 becomes 480x640. With 0
            // or 180 the size stays 640x480.
            val rotatedBitmap = Bitmap.createBitmap(
                resource, 0, 0,
                resource.width, resource.height, matrix, true
            )

            // The callback runs before dismiss, so the caller gets the photo while the dialog is
            // still showing.
            callback?.invoke(rotatedBitmap)
            this@CameraSelfieFragment.dismiss()
        }
    }
