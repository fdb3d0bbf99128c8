package velrolia.tech.pasarind.fragment

import velrolia.tech.pasarind.extension.isNumeric

/**
 * Both choices close the terms dialog. On agree, fragment.username must be non-null, or !! throws.
 */
class RegisterTocAgreeListener(private val newFragment: DialogTocFragment, private val fragment: RegisterBusinessInformationFragment): DialogTocFragment.DialogTocFragmentInterface {
    override fun onAgree() {
        newFragment.dismiss()
        // A numeric username is a phone number and needs OTP verification first
        if(fragment.username!!.isNumeric()) {
            fragment.sendOtpRequest(fragment.username!!)
        } else {
            fragment.register()
        }
    }

    override fun onCancel() {
        newFragment.dismiss()
    }
}
