/*
 * Stretches each gallery bitmap to exactly 300 by 300 pixels, whatever its aspect ratio, and posts
 * it to the view model's image.
 */
package velrolia.tech.pasarind.fragment

import android.graphics.Bitmap

class AddNewProductGalleryBitmapHandler(private val fragment: AddNewProductFragment) : (Bitmap) -> Unit {
    override fun invoke(photo: Bitmap) {
        val resizeImage = Bitmap.createScaledBitmap(photo, 300, 300, true)
        fragment.productViewModel.image.value = resizeImage
    }
}
