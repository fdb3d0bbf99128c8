package velrolia.tech.pasarind.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.net.toUri
import com.google.android.material.snackbar.Snackbar
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

class AddNewProductFragment : BaseFragment() {
    companion object {
        // 38829: photo taken with the camera, 28829: photo picked from the gallery
        private fun onActivityRequestCode(fragment: AddNewProductFragment, integer: Int?) {
            if (integer == 38829) {
                val resultCode = fragment.mViewModel.resultCodeActivityResult.value
                // Any non-OK result code counts as a cancelled capture. A Snackbar needs a view,
                // so a Toast on the activity is shown when the fragment has none.
                if (resultCode != Activity.RESULT_OK) {
                    fragment.view?.let { v ->
                        Snackbar.make(
                            v,
                            fragment.getString(R.string.err_cancel_take_camera),
                            Snackbar.LENGTH_LONG
                        ).show()
                    } ?: kotlin.run {
                        Toast.makeText(
                            fragment.lifecycleActivity as Context,
                            fragment.getString(R.string.err_cancel_take_camera),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // The rotate dialog reads urifromCamera with !!, so this call must come first
                    // and a null URI afterwards throws.
                    fragment.takeCamera.apply {
                        onResultCamera(
                            fragment.mCoordinator as ViewGroup,
                            null,
                            800,
                            800,
                            TakeCamera.SQUARE
                        )
                    }
                    RotateImageFragment.show(
                        fragment.childFragmentManager,
                        2,
                        fragment.takeCamera.urifromCamera!!.toUri(),
                        CameraRotatedHandler(fragment)
                    )
                }
            } else if (integer == 28829) {
                val resultCode = fragment.mViewModel.resultCodeActivityResult.value
                if (resultCode != Activity.RESULT_OK) {
                    fragment.view?.let { v ->
                        Snackbar.make(
                            v,
                            fragment.getString(R.string.err_cancel_get_photo_from_gallery),
                            Snackbar.LENGTH_LONG
                        ).show()
                    } ?: kotlin.run {
                        Toast.makeText(
                            fragment.lifecycleActivity as Context,
                            fragment.getString(R.string.err_cancel_get_photo_from_gallery),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // The picked image URI is the data of the stored result Intent, and a missing
                    // Intent throws here.
                    RotateImageFragment.show(
                        fragment.childFragmentManager,
                        2,
                        fragment.mViewModel.dataActivityResult.value!!.data,
                        PhotoRotatedHandler(fragment)
                    )
                }
            }
        }

        private fun onSkuScanned(fragment: AddNewProductFragment, s: String?) {
            // A null scan result leaves the SKU field untouched. A non-null one needs the fragment
            // view to exist, or view!! throws.
            if (s!=null) {
                fragment.view!!.findViewById<EditText>(R.id.skuEdt)?.setText(s)
            }
        }

        // 64207: permission request finished
        private fun onPermissionRequestCode(fragment: AddNewProductFragment, integer: Int?) {
            if (integer != null && integer == 64207) {
                fragment.permissionResult()
            }
        }

    }
    private lateinit var takeCamera: TakeCamera
    private lateinit var mViewModel: SplashViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel

    @Throws(IOException::class)
    fun convertBitmapToFile(bitmap: Bitmap): File {
        // The file name is fixed, so each call overwrites the same cache file. createNewFile
        // returning false for an existing file is ignored, and FileOutputStream truncates it.
        val file = File(context?.cacheDir, "image")
        file.createNewFile()
        val bs = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument 0 is ignored by the compressor.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bs)
        val bitmapdata = bs.toByteArray()
        val fos =  FileOutputStream(file)
        fos.write(bitmapdata)
        fos.flush()
        fos.close()
        return file
    }



    private fun getDetailProduct(productId: Int){
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. It throws if
        // called before the view exists.
        productOutletViewModel.detail(productId).observe(
            viewLifecycleOwner,
            { resource -> onDetailProductResource(this, resource) })
    }

}
