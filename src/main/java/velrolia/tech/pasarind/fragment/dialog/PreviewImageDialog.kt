/*
 * A borderless dialog shows an image from a URL argument in a circular view. onCreateDialog
 * supplies a plain dialog with a transparent background, and onActivityCreated reads the URL and
 * has Glide load it, centre-cropped, into that view.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView
import velrolia.tech.pasarind.R

class PreviewImageDialog : DialogFragment() {
    /**
     * Stays empty when there are no arguments, and becomes empty when the key is missing or null.
     */
    private var url: String = ""
    companion object {
        /**
         * The bundle key under which callers must put the image URL.
         */
        const val ARG_IMAGE_URL = "ARG_IMAGE_URL"
    }

    /**
     * The dialog built by super is discarded. A bare Dialog with a transparent window is returned
     * instead, so only the circular image shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_preview_image_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read here, after the view exists, because the URL is used right away to fill the image
        // view.
        arguments?.let {
            url = it.getString(ARG_IMAGE_URL) ?: ""
        }
        // context!! throws if the fragment is detached. centerCrop scales the image to fill the
        // circle and trims the overflow.
        Glide.with(context!!)
            .load(url)
            .apply(RequestOptions().centerCrop())
            .centerCrop().into(requireView().findViewById<CircleImageView>(R.id.imgPreview))
    }
}
