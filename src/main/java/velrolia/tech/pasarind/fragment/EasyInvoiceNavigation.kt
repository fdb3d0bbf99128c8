/*
 * Opens the order detail success screen for one order, with easyInvoice set to true. It is built
 * as a zero-argument function object, so it can be passed wherever a () -> Unit callback is
 * expected.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import kotlin.jvm.internal.Lambda
import velrolia.tech.pasarind.R

internal class EasyInvoiceNavigation(private val orderId: Int, private val fragment: OrderConfirmationFragment) : Lambda<Unit>(0)
    , Function0<Unit> {
    override fun invoke() {
        val navOptions: NavOptions = NavOptions.Builder().setPopUpTo(R.id.transactionFragment, true).build()
        val orderDetailSuccessArgs = Bundle().apply {
            putInt("orderId", orderId)
            putBoolean("easyInvoice", true)
        }
        // This navigates straight to a destination id rather than an action, so the popUpTo option
        // alone clears everything down to transactionFragment.
        fragment.findNavController().navigate(R.id.orderDetailSuccessFragment, orderDetailSuccessArgs, navOptions)
    }
}
