/*
 * Reacts to actions in the bill list dialog for one table. Asking for info on an order, or
 * clicking it, opens that order's detail screen by its id. Starting a new order first stores the
 * table's server id and label in the fragment's shared view model, then opens the transaction
 * screen, which can read them there.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.QrPoint

class StoreTableBillDialogListener(
    private val fragment: StoreTableFragment,
    private val qrPoint: QrPoint
) : DialogListBillFragment.DialogListBillFragmentListener {
    override fun onItemInfo(itemPosition: Int, item: Order) {
        val args = Bundle()
        args.putInt("orderId", item.id!!)
        fragment.findNavController().navigate(R.id.orderDetailSuccessFragment, args)
    }

    override fun newOrder() {
        // idServer must be set. A null id throws here, before anything is stored or any navigation
        // happens.
        fragment.storeTableViewModel.selectedStoreTableId.value = qrPoint.idServer!!
        fragment.storeTableViewModel.selectedStoreTableName.value = qrPoint.label
        fragment.findNavController().navigate(R.id.transactionFragment)
    }

    /**
     * Same as onItemInfo, so a click also shows the read-only detail screen.
     */
    override fun onItemClick(itemPosition: Int, item: Order) {
        val args = Bundle()
        args.putInt("orderId", item.id!!)
        fragment.findNavController().navigate(R.id.orderDetailSuccessFragment, args)
    }
}
