/*
 * After OTP verification succeeds, closes the OTP dialog and continues registration; the otp value
 * is ignored.
 */
package velrolia.tech.pasarind.fragment

class RegisterOtpSuccessListener(private val otpFragment: OtpFragment, private val fragment: RegisterBusinessInformationFragment): OtpFragment.OtpFragmentInterface {
    override fun onSuccess(otp: String) {
        otpFragment.dismiss()
        fragment.register()
    }
}
