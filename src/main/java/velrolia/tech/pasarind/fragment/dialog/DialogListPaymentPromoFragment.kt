/*
 * Shows a dialog listing payment methods with their promos and routes the user's choice back
 * through an ApplyPromo callback. Promo data comes from a TransactionViewModel scoped to the host
 * activity, so it is shared with the other screens of that activity. Picking a method whose only
 * promo uses the AND operand applies that promo in the view model and reports it at once. Every
 * other pick opens DialogPromoListFragment in the frameLyt container, and a wrapper callback
 * forwards its results to mCallBack. Set the callback with setInterface before showing the dialog.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.DialogListPaymentAdapter
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.ListPaymentPromoSubChild
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.SelectedPromo
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

import timber.log.Timber

class DialogListPaymentPromoFragment : DialogFragment() {
    private lateinit var transactionViewModel: TransactionViewModel
    private var orderName = ""
    private var promoList = arrayListOf<Promo>()

    /**
     * Every call on this goes through a safe call, so if setInterface is never called the buttons
     * still dismiss the dialog but nobody is notified.
     */
    var mCallBack: ApplyPromo? = null

    fun setInterface(_mCallBack: ApplyPromo) {
        this.mCallBack = _mCallBack
    }

    companion object {
        private const val ARG_ORDER_NAME = "ARG_ORDER_NAME"
        @JvmStatic
        fun newInstance(orderName: String? = "") =
            DialogListPaymentPromoFragment().apply {
                arguments = Bundle().apply {
                    // A null name leaves the key out of the bundle, so onViewCreated keeps the
                    // default empty orderName.
                    orderName?.let { putString(ARG_ORDER_NAME, it) }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_dialog_list_payment_promo,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to requireActivity returns the same TransactionViewModel instance the activity
        // and its other fragments use, so promos loaded there are visible here.
        transactionViewModel = ViewModelProvider(requireActivity())[TransactionViewModel::class.java]
        arguments?.let { arg->
            if (arg.containsKey(ARG_ORDER_NAME))
                orderName = arg.getString(ARG_ORDER_NAME) ?: ""
        }

        val promoDetailMap = transactionViewModel.listPromoPaymentOption()
        val acceptablePromoList = transactionViewModel.listAcceptablePromo()

        // The placeholder in total_acceptable_promo takes the size of the acceptable list, so
        // three acceptable promos put 3 into the text.
        requireView().findViewById<TextView>(R.id.descriptionTxt).text = getString(R.string.total_acceptable_promo, acceptablePromoList.size)

        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The adapter reports the clicked payment method id and that method's promos. A null promo
        // list makes the click do nothing.
        mRecyclerView.adapter = DialogListPaymentAdapter(requireContext(), promoDetailMap){ paymentMethodId: Int, promoList: List<ListPaymentPromoSubChild>?  ->
            promoList?.let { promoList ->
                if (promoList.size == 1) {
                    Timber.e("[DEV] MASUK - 1")
                    // For a single promo, AND is the only operand that applies the promo directly
                    // without a second list.
                    if (promoList[0].promoRewardOperand == Promo.PROMO_REWARD_AND) {
                        Timber.e("[DEV] MASUK - 11")
                        val promoDetail = transactionViewModel.getPromoDetailNullable(promoList[0].promoId)
                        // If the view model has no detail for the promo, an error naming the promo
                        // is shown. The click then returns before anything is applied or reported.
                        if (promoDetail == null) {
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.page_select_promo))
                                .setDescription(getString(R.string.err_promo_is_insuficients, promoList[0].promoName ?: ""))
                                .build()
                                .show()

                            return@DialogListPaymentAdapter
                        }

                        // The promo is applied in the shared view model before the callback fires,
                        // so the listener sees the updated state.
                        transactionViewModel.applyPromo(listOf(SelectedPromo(promoList[0].promoId)))
                        mCallBack?.onClickPayment(paymentMethodId, arrayListOf(promoList[0].promoId))
                    } else {
                        // This is still the single-promo case, so the filter leaves either that
                        // one promo or an empty list.
                        val promoDetailList = ArrayList<ListPaymentPromoSubChild>()
                        for (promo in promoList) {
                            val promoDetail = transactionViewModel.getPromoDetailNullable(promo.promoId)
                            if (promoDetail != null)
                                promoDetailList.add(promo)
                        }
                        if (promoDetailList.isEmpty()) {
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.page_select_promo))
                                .setDescription(getString(R.string.err_promo_is_insuficients))
                                .build()
                                .show()

                            return@DialogListPaymentAdapter
                        }
                        // The nested fragment replaces the content of frameLyt through the parent
                        // fragment manager. Its callback passes onCancel and onClickPayment
                        // straight to this dialog's mCallBack.
                        val fragment = DialogPromoListFragment.newInstance(paymentMethodId, promoDetailList)
                        fragment.setInterface(object : ApplyPromo {
                            override fun onCancel() {
                                super.onCancel()
                                mCallBack?.onCancel()
                            }

                            override fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {
                                super.onClickPayment(paymentMethodId, promoId)
                                mCallBack?.onClickPayment(paymentMethodId, promoId)
                            }
                        })
                        parentFragmentManager.beginTransaction().replace(R.id.frameLyt, fragment).commit()
                    }
                } else {
                    Timber.e("[DEV] MASUK - 2")
                    Timber.e("[DEV] MASUK - 2")
                    // Lists of any other size come here, including an empty one, and are passed on
                    // without the detail check used above.
                    val fragment = DialogPromoListFragment.newInstance(paymentMethodId, promoList)
                    fragment.setInterface(object : ApplyPromo {
                        override fun onCancel() {
                            super.onCancel()
                            mCallBack?.onCancel()
                        }

                        override fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {
                            super.onClickPayment(paymentMethodId, promoId)
                            mCallBack?.onClickPayment(paymentMethodId, promoId)
                        }
                    })
                    parentFragmentManager.beginTransaction().replace(R.id.frameLyt, fragment).commit()
                }
            }
        }
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // With the item animator removed, list updates are drawn with no change animation.
        mRecyclerView.itemAnimator = null
        // The safe call means the click handler is set only when the layout has a leftMenuLyt.
        // Both exits dismiss the dialog first and then report onCancel.
        requireView().findViewById<LinearLayout>(R.id.leftMenuLyt)?.setOnClickListener { dialog?.dismiss(); mCallBack?.onCancel() }
        requireView().findViewById<Button>(R.id.cancelBtn).setOnClickListener { dialog?.dismiss(); mCallBack?.onCancel() }
        // Unlike the cancel paths, choosing no promo reports onNoPromo without dismissing the
        // dialog.
        requireView().findViewById<TextView>(R.id.tidakPakaiPromoTxt).setOnClickListener { mCallBack?.onNoPromo() }

    }
}
