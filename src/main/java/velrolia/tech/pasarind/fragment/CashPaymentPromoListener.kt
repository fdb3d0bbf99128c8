/*
 * Connects the cash payment options dialog to the order confirmation screen through the ApplyPromo
 * callbacks. Every callback closes the dialog first. On success, it calls a data service, opens
 * the payment-success screen with the invoice and the order id, and marks the bill list for
 * refresh. On failure, it logs the message and code, then shows an error dialog whose OK handler
 * gets the failure code.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentCashOptions
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import timber.log.Timber

class CashPaymentPromoListener(private val newFragment: DialogPaymentCashOptions, private val fragment: OrderConfirmationFragment) : ApplyPromo {
    override fun onCancel() {
        super.onCancel()
        newFragment.dismiss()
    }

    override fun onSuccessPayment(invoice: Invoice) {
        super.onSuccessPayment(invoice)
        Utils.grabDataService(fragment.requireContext())
        newFragment.dismiss()
        val paymentSuccessArgs = Bundle().apply {
            putParcelable("ARG_INVOICE", invoice)
            // The !! throws if the current order has no id, and it throws before any navigation
            // starts.
            putInt("ARG_ORDER_ID", fragment.currentOrder.id!!)
        }
        val navOptions: NavOptions = NavOptions.Builder().setPopUpTo(R.id.transactionFragment, true).build()
        val orderNavOptions: NavOptions = NavOptions.Builder().setPopUpTo(R.id.orderDetailSuccessFragment, true).build()
        // Both branches use the same action and arguments. Mode 1 clears the back stack up to and
        // including transactionFragment, and any other mode clears it up to
        // orderDetailSuccessFragment.
        if (fragment.mode != 1) {
            fragment.findNavController().navigate(R.id.action_orderConfirmationFragment_to_paymentSuccessFragment, paymentSuccessArgs, orderNavOptions)
        } else {
            fragment.findNavController().navigate(R.id.action_orderConfirmationFragment_to_paymentSuccessFragment, paymentSuccessArgs, navOptions)
        }
        // This is set on the shared order view model, so screens that observe it reload their
        // bills.
        fragment.orderViewModel.shouldRefreshListBills.value = true
    }

    override fun onFailedPayment(message: String, code: String?) {
        super.onFailedPayment(message, code)
        Timber.e(">>> FAILED PAYMENT $message $code")
        newFragment.dismiss()
        DialogCustom
            .Builder(fragment.requireContext())
            .setTitle(fragment.getString(R.string.err_dialog_title_bayar))
            .setDescription(message)
            .setStatus(false)
            .setListener(PaymentCashFailedDialogListener(code, fragment))
            .build()
            .show()
    }
}
