/*
 * Decides what tapping a table tile does. If the table may have orders (count null or non-zero),
 * the open cashier session is checked and a bill list dialog is shown for that table. If the count
 * is zero, the table is stored in the view model and a new transaction opens straight away,
 * through the fragment's cashier check.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.util.UserFunction

class StoreTableItemClickHandler(
    private val isTabletSize: Boolean,
    private val fragment: StoreTableFragment
) : (Int, QrPoint) -> Unit {
    override fun invoke(postion: Int, item: QrPoint) {
        // Only zero counts as empty. For example, totalOrder 3 or null shows the bill list, while
        // 0 starts a new order.
        if (item.totalOrder == null || item.totalOrder != 0) {
            // Without a login session the tap is ignored silently.
            val loginSession = UserFunction.instance.loginSession ?: return
            // A session with no cashier log means no cashier shift is open, so the user is asked
            // to open one instead of seeing bills.
            if (loginSession.cashierLog == null) {
                fragment.dialogOpenCloseCashier()
            } else {
                // The activity can be null if the fragment is detached, and then nothing is shown.
                val activity = fragment.activity
                activity?.let {
                    val fm = activity.supportFragmentManager
                    val ft = fm.beginTransaction()
                    // Removing any earlier fragment tagged "dialog" in the same transaction keeps
                    // only one bill dialog on screen.
                    val prev = fm.findFragmentByTag("dialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    // With the transaction on the back stack, Back pops it and so closes the
                    // dialog.
                    ft.addToBackStack(null)
                    val dialogFragment = DialogListBillFragment.newInstance(item.idServer, item.label)
                    dialogFragment.setListener(
                        StoreTableBillDialogTabletListener(fragment, isTabletSize, item)
                    )
                    dialogFragment.show(ft, "dialog")
                }
            }
        } else {
            if (!isTabletSize) {
                fragment.storeTableViewModel.selectedStoreTableId.value = item.idServer!!
                fragment.storeTableViewModel.selectedStoreTableName.value = item.label
                // fromStoreTable is set only on the phone path. The tablet branch leaves any
                // earlier value unchanged.
                fragment.storeTableViewModel.fromStoreTable = true
                // The table is stored first, so it is ready whichever screen the cashier check
                // leads to.
                fragment.checkOpenCloseCashier(R.id.transactionFragmentNew)
            } else {
                fragment.storeTableViewModel.selectedStoreTableId.value = item.idServer!!
                fragment.storeTableViewModel.selectedStoreTableName.value = item.label
                fragment.checkOpenCloseCashier(R.id.transactionFragment)
            }
        }
    }

}
