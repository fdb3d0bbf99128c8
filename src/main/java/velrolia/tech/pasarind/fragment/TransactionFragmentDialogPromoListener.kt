/*
 * Closes the DialogPromoFragment and, when the user goes on with or without a promo, opens the
 * order confirmation screen. The bundle is built from the TransactionFragment's order, customer
 * and table fields. Unlike the check-promo listener in this package, it never puts ARG_SOSPAY in
 * the bundle. The other ApplyPromo callbacks only call their defaults.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment

class TransactionFragmentDialogPromoListener(
    val newFragment: DialogPromoFragment,
    private val fragment: TransactionFragment
): ApplyPromo {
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
        newFragment.dismiss()
    }

    /**
     * promoId goes only to the default handler; the bundle carries the payment method id but not
     * the promo ids.
     */
    override fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {
        super.onClickPayment(paymentMethodId, promoId)
        newFragment.dismiss()
        val args = Bundle()
        args.apply{
            putInt("paymentMethodId", paymentMethodId)
            putString("orderName", fragment.orderName)
            putString("ARG_CUSTOMER_NAME", fragment.customerName)
            putString("tableName", fragment.storeTableName)
            // Nullable fields are added only when set, so for a missing value the receiver finds
            // no key rather than a null.
            if(fragment.storeTableId!=null) putInt("ARG_STORE_TABLE_ID", fragment.storeTableId!!)
            if(fragment.customerId!=null)putInt("ARG_CUSTOMER_ID", fragment.customerId!!)
            if(fragment.currentOrder!=null) putParcelable("ARG_CURRENT_ORDER", fragment.currentOrder)

            putInt("ARG_MODE", 1)
        }


        fragment.findNavController().navigate(R.id.orderConfirmationFragment, args)
    }

    /**
     * Builds the same bundle as onClickPayment, minus paymentMethodId.
     */
    override fun onNoPromo() {
        super.onNoPromo()
        newFragment.dismiss()
        val args = Bundle()
        args.apply{
            putString("orderName", fragment.orderName)
            putString("ARG_CUSTOMER_NAME", fragment.customerName)
            putString("tableName", fragment.storeTableName)
            if(fragment.storeTableId!=null) putInt("ARG_STORE_TABLE_ID", fragment.storeTableId!!)
            if(fragment.customerId!=null)putInt("ARG_CUSTOMER_ID", fragment.customerId!!)
            if(fragment.currentOrder!=null) putParcelable("ARG_CURRENT_ORDER", fragment.currentOrder)

            putInt("ARG_MODE", 1)
        }


        // Navigation goes through the transaction fragment's controller, not through the dismissed
        // dialog's.
        fragment.findNavController().navigate(R.id.orderConfirmationFragment, args)

    }

}
