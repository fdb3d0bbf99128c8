/*
 * Both OK and cancel pop the fragment's back stack once, so either button leaves the screen in the
 * same way.
 */
package velrolia.tech.pasarind.fragment

import androidx.navigation.fragment.findNavController
import velrolia.tech.pasarind.helper.DialogCustom

class AddNewProductSubmitDialogListener(private val fragment: AddNewProductFragment) : DialogCustom.DialogCustomListener {
    override fun setOnCancelListener() {
        fragment.findNavController().popBackStack()
    }

    override fun setOnOkListener() {
        fragment.findNavController().popBackStack()
    }
}
