/*
 * Ties a confirmation dialog to outlet deletion: only OK calls deleteOutlet, and cancelling does
 * nothing.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.helper.ConfirmationDialog

class AddOutletDeleteListener(private val fragment: AddOutletFragment) : ConfirmationDialog.ConfirmationDialogListener {
    override fun setOnOkListener() {
        fragment.deleteOutlet()
    }

    override fun setOnCancelListener() {
        // No-op
    }
}
