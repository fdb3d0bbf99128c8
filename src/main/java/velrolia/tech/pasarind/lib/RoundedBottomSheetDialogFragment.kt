/*
 * Shows a Material bottom sheet dialog styled by a fixed theme resource.
 */
package velrolia.tech.pasarind.lib

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import velrolia.tech.pasarind.R

open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Builds the dialog with getTheme(), so a subclass that overrides getTheme changes the style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme)

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme2
}
