/*
 * Handles choices from the bill list dialog for a TransactionFragment: showing an order's details,
 * starting a new order, or reopening the transaction screen on an existing order.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order

class TransactionFragmentDialogListBillListener(
    private val fragment: TransactionFragment
    ) : DialogListBillFragment.DialogListBillFragmentListener {
    override fun onItemInfo(itemPosition: Int, item: Order) {
        fragment.clearViewModelValue()
        val args = Bundle()
        args.putInt("orderId", item.id!!)
        // Pops the current destination first, so Back from the detail screen does not return to
        // it.
        fragment.findNavController().popBackStack()
        fragment.findNavController().navigate(R.id.orderDetailSuccessFragment, args)


    }

    override fun newOrder() {
        fragment.currentOrder = null
        fragment.currentOrderId = null
        fragment.orderName = ""
        // Emptying the arguments drops any order bundle that was passed in earlier.
        fragment.arguments?.clear()

        fragment.transactionViewModel.deleteAllTemporary()
        fragment.clearViewModel()

    }

    override fun onItemClick(itemPosition: Int, item: Order) {
        fragment.clearViewModelValue()
        val args = Bundle()
        args.putParcelable("order", item)
        // Pops transactionFragment inclusively and then navigates to it again, so a new instance
        // receives the chosen order under "order".
        fragment.findNavController().popBackStack(R.id.transactionFragment, true)
        fragment.findNavController().navigate(R.id.transactionFragment, args )
    }

}
