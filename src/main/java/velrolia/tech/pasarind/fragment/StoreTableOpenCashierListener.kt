/*
 * Receives the result of the open-cashier dialog. On success it records the new cashier log in the
 * login session, closes the dialog and has the store table fragment redo its cashier check. On
 * failure it shows the error as a toast and closes the dialog.
 */
package velrolia.tech.pasarind.fragment

import android.widget.Toast

import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction

class StoreTableOpenCashierListener(
    private val dialog: DialogOpenCashierFragment,
    private val fragment: StoreTableFragment
) : DialogOpenCashierFragment.DialogOpenCashierListener {
    override fun onSuccessSave(cashierLog: CashierLog) {
        val loginSession = UserFunction.instance.loginSession
        // If there is no session, nothing is recorded and null is assigned back.
        loginSession?.cashierLog = cashierLog
        // The changed session is assigned back to UserFunction so later checks, such as the tile
        // handler's, see the open cashier.
        UserFunction.instance.loginSession = loginSession
        dialog.dismiss()
        // Runs after the dismiss, so the fragment re-checks with the updated session.
        fragment.defineOpenCloseCashier()
    }

    override fun onFailedSave(errorMsg: String) {
        Toast.makeText(fragment.requireContext(), errorMsg, Toast.LENGTH_LONG).show()
        dialog.dismiss()
    }
}
