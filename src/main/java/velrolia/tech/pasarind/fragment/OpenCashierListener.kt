/*
 * Handles the result of the open-cashier dialog. On success it stores the new cashier log in the
 * login session held by UserFunction, closes the dialog and has the dashboard re-check the cashier
 * state. On failure it shows the message in a long toast and closes the dialog.
 */
package velrolia.tech.pasarind.fragment

import android.widget.Toast
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction

class OpenCashierListener(
    private val dialogFragment: DialogOpenCashierFragment,
    private val fragment: DashboardMenuFragment
) : DialogOpenCashierFragment.DialogOpenCashierListener {
    override fun onSuccessSave(cashierLog: CashierLog) {
        val loginSession = UserFunction.getInstance().loginSession
        loginSession?.cashierLog = cashierLog
        // Assigned back through the setter so the singleton holds the updated session; with no
        // session, null is assigned back.
        UserFunction.getInstance().loginSession = loginSession

        dialogFragment.dismiss()
        fragment.checkOpenCloseCashier()
    }

    override fun onFailedSave(errorMsg: String) {
        Toast.makeText(fragment.requireContext(), errorMsg, Toast.LENGTH_LONG).show()
        dialogFragment.dismiss()
    }
}
