package velrolia.tech.pasarind.fragment.dialog

import velrolia.tech.pasarind.fragment.DialogPaymentOptionBayarindFragment

/**
 * Passes Bayarind payment success on to the options fragment's callback as onDirectPayment, if a
 * callback is set.
 */
class SaveOrderBayarindListener(
    private val fragment: DialogPaymentOptionsFragment
): DialogPaymentOptionBayarindFragment.DialogPaymentOptionBayarindFragmentListener {

    override fun onSuccess() {
        fragment.mCallBack?.onDirectPayment()
    }

}
