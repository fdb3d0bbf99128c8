/*
 * Handles bill list dialog actions for a table, and picks the transaction screen by device size.
 * When isTabletSize is false it goes to transactionFragmentNew, and when true to
 * transactionFragment. Info always opens the order detail by id. A new order stores the table's
 * server id and label in the view model before navigating, and clicking an order passes it as a
 * parcel.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.QrPoint

class StoreTableBillDialogTabletListener(
    private val fragment: StoreTableFragment,
    private val isTabletSize: Boolean, private val qrPoint: QrPoint
) : DialogListBillFragment.DialogListBillFragmentListener {
    override fun onItemInfo(itemPosition: Int, item: Order) {
        val args = Bundle()
        args.putInt("orderId", item.id!!)
        fragment.findNavController().navigate(R.id.orderDetailSuccessFragment, args)
    }

    override fun newOrder() {
        // Both branches store the same table values and differ only in destination. For example, a
        // phone (false) opens transactionFragmentNew.
        if (!isTabletSize) {
            fragment.storeTableViewModel.selectedStoreTableId.value = qrPoint.idServer!!
            fragment.storeTableViewModel.selectedStoreTableName.value = qrPoint.label
            fragment.findNavController().navigate(R.id.transactionFragmentNew)
        } else {
            // idServer must be non-null, or this throws before navigation.
            fragment.storeTableViewModel.selectedStoreTableId.value = qrPoint.idServer!!
            fragment.storeTableViewModel.selectedStoreTableName.value = qrPoint.label
            fragment.findNavController().navigate(R.id.transactionFragment)
        }
    }

    override fun onItemClick(itemPosition: Int, item: Order) {
        // The same Order parcel under "order" goes to either screen, so both must read that key.
        if (!isTabletSize) {
            val args = Bundle()
            args.putParcelable("order", item)
            fragment.findNavController().navigate(R.id.transactionFragmentNew, args)
        } else {
            val args = Bundle()
            args.putParcelable("order", item)
            fragment.findNavController().navigate(R.id.transactionFragment, args)
        }
    }
}
