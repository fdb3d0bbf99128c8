/*
 * Shows a small dialog where the user chooses between gallery and camera as an image source. The
 * choice goes to the callback given to show as the string "gallery" or "camera", and the dialog is
 * dismissed first.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import velrolia.tech.pasarind.R

class OpenImageSourceDialog : DialogFragment() {
    private lateinit var callback: (String) -> Unit

    companion object {
        fun show(fragmentManager: FragmentManager, callback: (String) -> Unit) {
            val openImageSourceDialog = OpenImageSourceDialog()
            openImageSourceDialog.callback = callback
            openImageSourceDialog.show(fragmentManager, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_source_photo, container, false)
    }

    /**
     * Click handlers are attached here because the view already exists at this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A recreated dialog has no caller to report to, so it closes itself.
        if (!::callback.isInitialized) {
            dismiss()
            return
        }

        requireView().findViewById<LinearLayout>(R.id.galleryLyt).setOnClickListener {
            // Dismisses before calling back, so the dialog is already closing when the caller acts
            // on the choice.
            dismiss()
            callback("gallery")
        }

        requireView().findViewById<LinearLayout>(R.id.cameraLyt).setOnClickListener {
            dismiss()
            callback("camera")
        }
    }
}
