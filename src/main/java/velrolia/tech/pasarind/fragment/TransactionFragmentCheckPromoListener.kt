/*
 * Handles the promo dialog's results for a TransactionFragment. It closes the DialogPromoFragment
 * and, when the user goes on with or without a promo, opens the order confirmation screen. Both of
 * those paths read the order name, customer, table and current order from the fragment at the
 * moment of the call, so those fields must already hold the intended values. The detail,
 * direct-payment, success and failure callbacks only call their ApplyPromo defaults.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment

class TransactionFragmentCheckPromoListener(
    val newFragment: DialogPromoFragment,
    private val fragment: TransactionFragment
) : ApplyPromo {
    override fun onDetailOrder(position: Int) {
        super.onDetailOrder(position)
    }

    override fun onDirectPayment() {
        super.onDirectPayment()
    }

    override fun onFailedPayment(message: String, code: String?) {
        super.onFailedPayment(message, code)
    }

    override fun onSuccessPayment(invoice: Invoice) {
        super.onSuccessPayment(invoice)
    }

    override fun onCancel() {
        super.onCancel()
        // Closes the dialog without navigating, so the transaction screen stays where it was.
        newFragment.dismiss()
    }

    override fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {

        // The chosen promoId list goes only to the default handler and is never put into the
        // bundle, so the confirmation screen gets the payment method id but not the promo ids.
        super.onClickPayment(paymentMethodId, promoId)
        newFragment.dismiss()
        val args = Bundle()
        args.apply {
            putInt(
                "paymentMethodId",
                paymentMethodId
            )
            putString("orderName", fragment.orderName)
            putString("ARG_CUSTOMER_NAME", fragment.customerName)
            putString("tableName", fragment.storeTableName)
            putBoolean("ARG_SOSPAY", true)
            // The table id, customer id and current order are added only when set, so for a
            // missing value the receiver finds no key at all rather than a null.
            if (fragment.storeTableId != null) putInt(
                "ARG_STORE_TABLE_ID",
                fragment.storeTableId!!
            )
            if (fragment.customerId != null) putInt(
                "ARG_CUSTOMER_ID",
                fragment.customerId!!
            )
            if (fragment.currentOrder != null) putParcelable(
                "ARG_CURRENT_ORDER",
                fragment.currentOrder
            )
            putInt("ARG_MODE", 1)
        }

        fragment.findNavController().navigate(R.id.orderConfirmationFragment, args)
    }

    override fun onNoPromo() {
        super.onNoPromo()
        newFragment.dismiss()
        // This builds the same bundle as onClickPayment, including ARG_SOSPAY, except that
        // paymentMethodId is left out, so the confirmation screen has no payment method key on
        // this path.
        val args = Bundle()
        args.apply {
            putString("orderName", fragment.orderName)
            putString("ARG_CUSTOMER_NAME", fragment.customerName)
            putString("tableName", fragment.storeTableName)
            putBoolean("ARG_SOSPAY", true)
            if (fragment.storeTableId != null) putInt(
                "ARG_STORE_TABLE_ID",
                fragment.storeTableId!!
            )
            if (fragment.customerId != null) putInt(
                "ARG_CUSTOMER_ID",
                fragment.customerId!!
            )
            if (fragment.currentOrder != null) putParcelable(
                "ARG_CURRENT_ORDER",
                fragment.currentOrder
            )
            putInt("ARG_MODE", 1)
        }

        fragment.findNavController().navigate(R.id.orderConfirmationFragment, args)
    }

}
