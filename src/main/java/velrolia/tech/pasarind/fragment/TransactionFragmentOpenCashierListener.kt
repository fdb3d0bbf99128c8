/*
 * Handles the open-cashier dialog's save result. On success it stores the new CashierLog in the
 * login session, closes the dialog and runs the fragment's init again. On failure it shows the
 * error in a long toast and closes the dialog without calling init.
 */
package velrolia.tech.pasarind.fragment

import android.widget.Toast

import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction

class TransactionFragmentOpenCashierListener(
    private val dialogFragment: DialogOpenCashierFragment,
    private val fragment: TransactionFragment
): DialogOpenCashierFragment.DialogOpenCashierListener{
    override fun onSuccessSave(cashierLog: CashierLog) {
        val loginSession = UserFunction.getInstance().getLoginSession()
        // With no session, loginSession stays null and null is saved back.
        loginSession?.cashierLog = cashierLog
        UserFunction.getInstance().setLoginSession(loginSession)
        dialogFragment.dismiss()
        fragment.init()
    }

    /**
     * requireContext throws if the fragment is detached when the failure arrives.
     */
    override fun onFailedSave(errorMsg: String) {
        Toast.makeText(
            fragment.requireContext(),
            errorMsg,
            Toast.LENGTH_LONG
        ).show()
        dialogFragment.dismiss()
    }

}
