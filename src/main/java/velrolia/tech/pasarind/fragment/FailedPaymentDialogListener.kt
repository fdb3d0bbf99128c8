/*
 * Handles the buttons of a payment error dialog. OK pops the confirmation screen off the back
 * stack only when the code is "100".
 */
package velrolia.tech.pasarind.fragment

import androidx.navigation.fragment.findNavController
import velrolia.tech.pasarind.helper.DialogCustom

class FailedPaymentDialogListener(private val code: String?,private val fragment: OrderConfirmationFragment) : DialogCustom.DialogCustomListener {
    override fun setOnOkListener() {
        // A null code or any other code leaves the screen where it is.
        if (code == "100") {
            fragment.findNavController().popBackStack()
        }
    }

    override fun setOnCancelListener() {

    }
}
