/*
 * Handles bill list dialog actions for a chosen table. Info opens the order detail by id. A new
 * order stores the table's server id and label in the view model before opening the transaction
 * screen. Clicking an existing order hands the Order to that screen to continue it.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.QrPoint

class StoreTableBillDialogSelectListener(
    private val fragment: StoreTableFragment,
    private val qrPoint: QrPoint
) : DialogListBillFragment.DialogListBillFragmentListener {
    override fun onItemInfo(itemPosition: Int, item: Order) {
        val args = Bundle()
        args.putInt("orderId", item.id!!)
        fragment.findNavController().navigate(R.id.orderDetailSuccessFragment, args)
    }

    override fun newOrder() {
        // Throws if the table has no server id. Both values are set before navigating so the
        // transaction screen finds them.
        fragment.storeTableViewModel.selectedStoreTableId.value = qrPoint.idServer!!
        fragment.storeTableViewModel.selectedStoreTableName.value = qrPoint.label
        fragment.findNavController().navigate(R.id.transactionFragment)
    }

    override fun onItemClick(itemPosition: Int, item: Order) {
        val args = Bundle()
        // The whole Order is passed, not just its id, so the transaction screen starts with its
        // contents.
        args.putParcelable("order", item)
        fragment.findNavController().navigate(R.id.transactionFragment, args)
    }
}
