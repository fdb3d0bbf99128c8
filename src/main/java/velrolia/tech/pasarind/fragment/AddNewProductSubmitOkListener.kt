/*
 * Handles the two outcomes of a confirmation dialog: OK clears the fragment's form data, and
 * cancel navigates back to listProductOwnerFragment.
 */
package velrolia.tech.pasarind.fragment

import androidx.navigation.fragment.findNavController
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.ConfirmationDialog

class AddNewProductSubmitOkListener(private val fragment: AddNewProductFragment) : ConfirmationDialog.ConfirmationDialogListener {
    override fun setOnOkListener() {
        fragment.clearFormData()
    }

    override fun setOnCancelListener() {
        // Passing false keeps listProductOwnerFragment on the stack, so only the destinations
        // above it are removed.
        fragment.findNavController().popBackStack(R.id.listProductOwnerFragment, false)
    }
}
