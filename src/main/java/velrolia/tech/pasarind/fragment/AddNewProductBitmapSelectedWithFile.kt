/*
 * Does the same work as AddNewProductBitmapSelected and also keeps the bitmap in the fragment's
 * fileImage field.
 */
package velrolia.tech.pasarind.fragment

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.util.Utils

class AddNewProductBitmapSelectedWithFile(private val fragment: AddNewProductFragment) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        fragment.selectedBitmap = bitmap
        fragment.requireView().findViewById<ImageView>(R.id.productImg)?.visibility = View.VISIBLE
        fragment.requireView().findViewById<ImageView>(R.id.productImg)?.setImageBitmap(bitmap)
        fragment.base64Image = Utils.toBase64(bitmap)
        // After this line, selectedBitmap and fileImage point to the same Bitmap object rather
        // than to two copies.
        fragment.fileImage = bitmap
    }
}
