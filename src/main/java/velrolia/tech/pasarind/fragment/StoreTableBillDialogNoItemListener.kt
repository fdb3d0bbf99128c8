/*
 * Handles bill list dialog actions when no table is attached. Info opens the order detail by id. A
 * new order clears any selected table. Clicking an order passes the whole Order as a parcel, so
 * the transaction screen can resume it.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order

class StoreTableBillDialogNoItemListener(private val fragment: StoreTableFragment) :
    DialogListBillFragment.DialogListBillFragmentListener {
    override fun onItemInfo(itemPosition: Int, item: Order) {
        val args = Bundle()
        args.putInt("orderId", item.id!!)
        fragment.findNavController().navigate(R.id.orderDetailSuccessFragment, args)
    }

    override fun newOrder() {
        // Clearing both values keeps a table chosen earlier from carrying over into this new
        // order.
        fragment.storeTableViewModel.selectedStoreTableId.value = null
        fragment.storeTableViewModel.selectedStoreTableName.value = null
        fragment.findNavController().navigate(R.id.transactionFragment)
    }

    override fun onItemClick(itemPosition: Int, item: Order) {
        val args = Bundle()
        args.putParcelable("order", item)
        fragment.findNavController().navigate(R.id.transactionFragment, args)
    }
}
