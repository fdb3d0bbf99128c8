/*
 * Listener for a custom dialog: both buttons flag the order view model to refresh the detail
 * bills, and only OK also reloads the fragment's data at once.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.helper.DialogCustom

class SetToDeliverDialogListener(
    private val orderFragment: OrderDetailSuccessFragment
):DialogCustom.DialogCustomListener{
    override fun setOnOkListener() {
        orderFragment.orderViewModel.shouldRefreshDetailBills.value = true
        orderFragment.loadData()
    }

    override fun setOnCancelListener() {
        orderFragment.orderViewModel.shouldRefreshDetailBills.value = true

    }

}
