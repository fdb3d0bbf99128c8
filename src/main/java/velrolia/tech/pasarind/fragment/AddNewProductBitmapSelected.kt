/*
 * Takes a picked bitmap, stores it on the fragment, makes the product image view visible and shows
 * the picture in it.
 */
package velrolia.tech.pasarind.fragment

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.util.Utils

class AddNewProductBitmapSelected(private val fragment: AddNewProductFragment) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        fragment.selectedBitmap = bitmap
        fragment.requireView().findViewById<ImageView>(R.id.productImg)?.visibility = View.VISIBLE
        fragment.requireView().findViewById<ImageView>(R.id.productImg)?.setImageBitmap(bitmap)
        // Also keeps a Base64 string of the same bitmap, made by Utils.toBase64, on the fragment.
        fragment.base64Image = Utils.toBase64(bitmap)
    }
}
