/*
 * When the confirmation dialog is accepted, clears the temporary view-model data and the item
 * list, calls Utils.grabDataService, and deletes the current order if there is one; cancel does
 * nothing.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.util.Utils

class TransactionFragmentConfirmationListener(
    private val fragment: TransactionFragment
) : ConfirmationDialog.ConfirmationDialogListener {
    override fun setOnOkListener() {
        fragment.transactionViewModel.deleteAllTemporary()
        // context!! throws if the fragment is no longer attached.
        Utils.grabDataService(fragment.context!!)
        fragment.itemList.clear()
        if (fragment.currentOrder != null) fragment.deleteOrder(fragment.currentOrder!!.id!!)
    }

    override fun setOnCancelListener() {

    }

}
