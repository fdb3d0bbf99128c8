/*
 * Reacts to the promo dialog's choices for an OrderDetailSuccessFragment. Cancel only dismisses
 * the dialog. Choosing a payment or choosing no promo also dismisses it, then copies the
 * fragment's current order into a Bundle and navigates to the order confirmation screen. Both of
 * those paths build the same bundle, except that only the payment path adds paymentMethodId. The
 * remaining callbacks only defer to the ApplyPromo defaults.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment

import timber.log.Timber

class DialogPromoApplyListener (
    private val newFragment:DialogPromoFragment,
    private val orderFragment: OrderDetailSuccessFragment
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
     * The dialog is dismissed before anything else. If the fragment has no current order, no
     * bundle is built and no navigation happens. The promo ids are logged but never put into the
     * bundle.
     */
    override fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {
        super.onClickPayment(paymentMethodId, promoId)

        newFragment.dismiss()

        Timber.e(">> OrderDetialSuccess $paymentMethodId $promoId")

        val currentOrder = orderFragment.currentOrder

        if (currentOrder != null) {
            val bundle = Bundle()

            bundle.putInt("paymentMethodId", paymentMethodId)
            bundle.putString("orderName", currentOrder.orderName)
            bundle.putString("tableName", currentOrder.storeTableName)
            // The customer may be missing, in which case putString stores null under
            // ARG_CUSTOMER_NAME.
            bundle.putString("ARG_CUSTOMER_NAME", currentOrder.customer?.name)

            // The table id is added only when the order has a qrPoint with a server id, so
            // otherwise the ARG_STORE_TABLE_ID key is absent, not zero.
            if (orderFragment.currentOrder != null && orderFragment.currentOrder!!.qrPoint != null && orderFragment.currentOrder!!.qrPoint!!.idServer != null)
                bundle.putInt("ARG_STORE_TABLE_ID", orderFragment.currentOrder!!.qrPoint!!.idServer!!)

            // The customer id is likewise added only when it is set.
            if (orderFragment.currentOrder != null && orderFragment.currentOrder!!.customerId != null)
                bundle.putInt("ARG_CUSTOMER_ID", orderFragment.currentOrder!!.customerId!!)

            if (orderFragment.currentOrder != null)
                bundle.putParcelable("ARG_CURRENT_ORDER", currentOrder)

            // findNavController throws IllegalStateException if the fragment has no NavController,
            // for example when it is not hosted in a navigation graph.
            orderFragment.findNavController().navigate(
                R.id.orderConfirmationFragment,
                bundle
            )
        }
    }

    /**
     * Follows the same steps as onClickPayment, but no paymentMethodId is put into the bundle.
     */
    override fun onNoPromo() {
        super.onNoPromo()

        newFragment.dismiss()

        val currentOrder = orderFragment.currentOrder

        if (currentOrder != null) {
            val bundle = Bundle()
            bundle.putString("orderName", currentOrder.orderName)
            bundle.putString("tableName", currentOrder.storeTableName)
            bundle.putString("ARG_CUSTOMER_NAME", currentOrder.customer?.name)

            if (orderFragment.currentOrder != null && orderFragment.currentOrder!!.qrPoint != null && orderFragment.currentOrder!!.qrPoint!!.idServer != null)
                bundle.putInt("ARG_STORE_TABLE_ID", orderFragment.currentOrder!!.qrPoint!!.idServer!!)

            if (orderFragment.currentOrder != null && orderFragment.currentOrder!!.customerId != null)
                bundle.putInt("ARG_CUSTOMER_ID", orderFragment.currentOrder!!.customerId!!)

            if (orderFragment.currentOrder != null)
                bundle.putParcelable("ARG_CURRENT_ORDER", currentOrder)

            orderFragment.findNavController().navigate(
                R.id.orderConfirmationFragment,
                bundle
            )
        }
    }

}
