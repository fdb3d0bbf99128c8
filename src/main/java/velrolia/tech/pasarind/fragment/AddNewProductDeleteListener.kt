/*
 * Ties a confirmation dialog to product deletion: only OK calls deleteProduct, and cancelling
 * leaves the product as it is.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.helper.ConfirmationDialog

class AddNewProductDeleteListener(private val fragment: AddNewProductFragment) : ConfirmationDialog.ConfirmationDialogListener {
    override fun setOnOkListener() {
        fragment.deleteProduct()
    }

    override fun setOnCancelListener() {
        // No-op
    }
}
