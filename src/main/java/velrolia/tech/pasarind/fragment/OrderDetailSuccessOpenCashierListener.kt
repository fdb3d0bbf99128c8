/*
 * Handles the open-cashier dialog's outcome for an OrderDetailSuccessFragment. On success it
 * stores the new cashier log in the login session, and on failure it shows the error as a long
 * toast. Both outcomes close the dialog.
 */
package velrolia.tech.pasarind.fragment

import android.widget.Toast

import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.util.UserFunction

open class OrderDetailSuccessOpenCashierListener(
    private val dialog: DialogOpenCashierFragment,
    private val orderFragment: OrderDetailSuccessFragment
    ):DialogOpenCashierFragment.DialogOpenCashierListener{
    override fun onSuccessSave(cashierLog: CashierLog) {
        var session = UserFunction.getInstance().loginSession

        session?.cashierLog = cashierLog
        // The session is assigned back through the UserFunction setter rather than only changed in
        // place. When no session exists, null is assigned and the cashier log is not kept.
        UserFunction.getInstance().loginSession = session


        dialog.dismiss()
    }

    override fun onFailedSave(errorMsg: String) {
        Toast.makeText(orderFragment.requireContext(), errorMsg, Toast.LENGTH_LONG).show()
        dialog.dismiss()
    }


}
