/*
 * Reopens the open-cashier dialog whichever button is pressed, so dismissing this dialog never
 * skips opening the cashier.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.helper.DialogCustom

class TransactionFragmentDialogCustomListener(
    private val fragment: TransactionFragment
    ): DialogCustom.DialogCustomListener {
    override fun setOnOkListener() {
        fragment.openDialogOpenCashier()
    }

    override fun setOnCancelListener() {
        fragment.openDialogOpenCashier()
    }

}
