/*
 * Confirming the dialog makes the registration screen request permissions. Cancelling it does
 * nothing.
 */
package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.helper.DialogCustom

class RegisterPermissionDialogListener(private val fragment: RegisterBusinessInformationFragment): DialogCustom.DialogCustomListener {
    override fun setOnOkListener() {
        fragment.requestPermissions()
    }

    override fun setOnCancelListener() {}
}
