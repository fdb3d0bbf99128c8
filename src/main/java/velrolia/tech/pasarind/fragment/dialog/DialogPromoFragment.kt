/*
 * Shows a full-screen dialog with a transparent background that places one of two child screens in
 * its frame, chosen by the mode passed to newInstance. Mode 1 shows the payment-and-promo list.
 * Mode 2 converts the promos that the activity-scoped TransactionViewModel accepts and shows the
 * promo picker. Whichever child is shown, its ApplyPromo events are relayed to the callback given
 * through setInterface. That callback lives only in a field and not in the arguments, so it must
 * be set on this instance. Any other mode leaves the frame empty.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.ListPaymentPromoSubChild
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber

class DialogPromoFragment : DialogFragment() {

    /**
     * Defaults to 1, so a dialog without arguments falls into the payment-and-promo branch.
     */
    private var dialogMode = 1
    /**
     * Only read in mode 2, where it picks which view-model promo list is used.
     */
    private var isSospay = false
    private var orderName: String = ""

    /**
     * When unset, every forwarded event is dropped silently through the safe calls.
     */
    private var mCallBack: ApplyPromo? = null
    fun setInterface(_mCallBack: ApplyPromo) {
        mCallBack = _mCallBack
    }

    companion object {
        const val ARG_MODE = "dialogMode"
        const val ARG_IS_SOSPAY = "isSospay"
        const val ARG_ORDER_NAME = "orderName"

        @JvmStatic
        fun newInstance(dialogMode: Int, isSospay: Boolean? = null, orderName: String? = "") =
            DialogPromoFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_MODE, dialogMode)
                    // A null isSospay is stored as false.
                    putBoolean(ARG_IS_SOSPAY, isSospay ?: false)
                    // A null orderName is not stored, so the field keeps its empty default when
                    // read back.
                    orderName?.let {
                        putString(ARG_ORDER_NAME, orderName)
                    }
                }
            }
    }

    private lateinit var transactionViewModel: TransactionViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_dialog_promo, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog built by super is discarded in favour of one with the fade style.
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        // A transparent window lets the inflated layout draw its own backdrop.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the dialog and its window exist, to stretch the window over the
        // whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each key overrides its field's default only when present in the bundle.
        arguments?.let { a ->
            if (a.containsKey(ARG_MODE)) dialogMode = a.getInt(ARG_MODE)
            if (a.containsKey(ARG_ORDER_NAME)) orderName = a.getString(ARG_ORDER_NAME) ?: ""
            if (a.containsKey(ARG_IS_SOSPAY)) isSospay = a.getBoolean(ARG_IS_SOSPAY)
        }

        // Scoped to the activity, so this fragment shares one TransactionViewModel instance with
        // other fragments of that activity.
        transactionViewModel = ViewModelProvider(requireActivity())[TransactionViewModel::class.java]

        Timber.e(">> dialogMode $dialogMode")
        when (dialogMode) {
            1 -> {
                // show select payment / payment by promo list
                val f = DialogListPaymentPromoFragment.newInstance()
                // Each event runs the interface's own default body first, then goes to mCallBack
                // unchanged.
                f.setInterface(object : ApplyPromo {
                    override fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {
                        super.onClickPayment(paymentMethodId, promoId)

                        mCallBack?.onClickPayment(paymentMethodId, promoId)
                    }

                    override fun onNoPromo() {
                        super.onNoPromo()
                        mCallBack?.onNoPromo()
                    }

                    override fun onCancel() {
                        super.onCancel()
                        mCallBack?.onCancel()
                    }
                })
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameLyt, f)
                        .commit()
            }
            2 -> {
                // show select promo
                val promoList = when (isSospay) {
                    // false reads the standard acceptable promos and true reads the Sospay ones.
                    false -> transactionViewModel.listAcceptablePromo()
                    else -> transactionViewModel.listAcceptablePromoSospay()
                }

                val promoListAdpt = ArrayList<ListPaymentPromoSubChild>()
                // Every promo must have a non-null id. The last constructor field is always an
                // empty string.
                promoList.forEach { p ->
                    promoListAdpt.add(ListPaymentPromoSubChild(p.id!!, p.promoRewardTypeId, p.promoRewardOperand, p.name, ""))
                }

                // The first argument is null. The converted list and the Sospay flag go in as
                // named arguments.
                val f = DialogPromoListFragment.newInstance(null, _promoList = promoListAdpt, _isSospay = isSospay)
                // Forwards the same three events as mode 1, in the same way.
                f.setInterface(object : ApplyPromo {
                    override fun onCancel() {
                        super.onCancel()
                        mCallBack?.onCancel()
                    }

                    override fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {
                        super.onClickPayment(paymentMethodId, promoId)
                        mCallBack?.onClickPayment(paymentMethodId, promoId)
                    }

                    override fun onNoPromo() {
                        super.onNoPromo()
                        mCallBack?.onNoPromo()
                    }
                })
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameLyt, f)
                        .commit()
            }
            else -> {}
        }

    }

}
