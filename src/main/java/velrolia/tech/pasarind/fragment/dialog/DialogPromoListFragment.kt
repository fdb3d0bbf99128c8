/*
 * Lists the promos offered for one payment method, lets the user pick promos and their reward
 * items, and applies the choice through the activity-scoped TransactionViewModel. newInstance
 * packs the arguments, and onViewCreated unpacks them, builds one row per promo that has a known
 * detail, and hands that same itemList to DialogPromoListAdapter. submitPromo later reads the
 * selected flags from that shared list, checks every chosen promo, applies them, and reports
 * through the ApplyPromo callback. setInterface must be called first; until then every cancel,
 * no-promo and payment callback is silently skipped.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.Serializable
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.DialogPromoListAdapter
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.model.ListPaymentPromoSubChild
import velrolia.tech.pasarind.database.model.ListPromoSelectedPayment
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.SelectedPromo
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class DialogPromoListFragment : Fragment() {

    /**
     * Bundle keys shared by newInstance and onViewCreated; the key string is only ever used
     * through these constants.
     */
    companion object {
        private const val ARG_PAYMENT_METHOD_ID = "ARG_PAYMENT_CHANNEL_ID"
        private const val ARG_LIST_PROMO = "ARG_LIST_PROMO"
        private const val ARG_IS_SOSPAY = "ARG_IS_SOSPAY"

        /**
         * The promo list is cast to Serializable, so the runtime list must implement it or the
         * cast throws ClassCastException. A null isSospay is stored as false. paymentMethodId is
         * stored only when non-null, so onViewCreated leaves it null rather than 0 when it is
         * absent.
         */
        @JvmStatic
        fun newInstance(
            _paymentMethodId: Int? = null,
            _promoList: List<ListPaymentPromoSubChild>,
            _isSospay: Boolean? = null
        ): DialogPromoListFragment {
            return DialogPromoListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_LIST_PROMO, _promoList as Serializable)
                    putBoolean(ARG_IS_SOSPAY, _isSospay ?: false)
                    _paymentMethodId?.let {
                        putInt(ARG_PAYMENT_METHOD_ID, it)
                    }
                }
            }

        }
    }

    /**
     * Filled from the arguments in onViewCreated; they keep these defaults when a key is missing.
     */
    private var paymentMethodId: Int? = null
    private var promoList: List<ListPaymentPromoSubChild>? = null
    private var isSospay: Boolean = false

    /**
     * Read from a resource bool; it only decides whether the payment image stays visible.
     */
    private var isTablet = false
    private lateinit var transactionViewModel: TransactionViewModel
    /**
     * itemList holds the rows the adapter displays, and the adapter mutates the same instance.
     * selectedPromoId is rebuilt in both onViewCreated and submitPromo.
     */
    private val itemList: ArrayList<ListPromoSelectedPayment> = ArrayList()
    private val selectedPromoId = ArrayList<SelectedPromo>()

    private var mCallBack: ApplyPromo? = null

    fun setInterface(_mCallBack: ApplyPromo) {
        mCallBack = _mCallBack
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_promo_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isTablet = resources.getBoolean(R.bool.isTablet)

        // Without this, onCreateOptionsMenu is never called and the toolbar submit item does not
        // appear.
        setHasOptionsMenu(true)

        arguments?.let {
            if (it.containsKey(ARG_LIST_PROMO)) {
                @Suppress("UNCHECKED_CAST")
                promoList = it.getSerializable(ARG_LIST_PROMO) as List<ListPaymentPromoSubChild>
            }

            if (it.containsKey(ARG_PAYMENT_METHOD_ID)) {
                paymentMethodId = it.getInt(ARG_PAYMENT_METHOD_ID)
            }

            if (it.containsKey(ARG_IS_SOSPAY)) {
                isSospay = it.getBoolean(ARG_IS_SOSPAY)
            }
        }

        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)

        // A missing payment method id is looked up as 0.
        val paymentMethod = transactionViewModel.getPaymentMethodById(paymentMethodId ?: 0)
        paymentMethod?.let {
            val url = it.image
            // Visibility is only set when an image URL exists; otherwise the layout's own default
            // visibility stays.
            if (url != null) {
                Glide.with(requireContext())
                    .load(UserFunction.Factory.getInstance().assetUrl + it.image)
                    .override(180, 100)
                    .into(requireView().findViewById<ImageView>(R.id.paymentImage))

                if (isTablet) {
                    requireView().findViewById<ImageView>(R.id.paymentImage).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.paymentImage).visibility = View.GONE
                }
            }
        }

        // Cleared so that recreating the view does not add the rows a second time.
        itemList.clear()
        selectedPromoId.clear()
        promoList?.let { list ->
            if (list.isNotEmpty()) {
                // More than one promo shows the choose-promo message; exactly one shows the
                // choose-reward message.
                if (list.size > 1) requireView().findViewById<TextView>(R.id.descriptionTxt).text = getString(R.string.silahkan_promo_yang_diinginkan)
                else if (list.size == 1) requireView().findViewById<TextView>(R.id.descriptionTxt).text = getString(R.string.silahkan_reward_yang_diinginkan)
                for (item in list) {

                    val promoReward: List<PromoDao.PromoRewardItemVariant>? = transactionViewModel.listPromoReward(item.promoId)
                    val promoDetail = transactionViewModel.getPromoDetailNullable(item.promoId)

                    // Promos without a detail in the view model are skipped and never shown.
                    promoDetail?.let {
                        val totalReward: Int = transactionViewModel.getTotalReward(item.promoId)
                        // With a single promo outside Sospay, the row starts selected and is
                        // recorded at once. Under the AND operand it is recorded with the first
                        // reward item's id, otherwise with no reward item.
                        if (list.size == 1) {
                            if (isSospay) {
                                itemList.add(ListPromoSelectedPayment(item.promoId, item.promoName, item.promoRewardTypeId, promoReward, item.promoRewardOperand, totalReward, false))
                            } else {
                                itemList.add(ListPromoSelectedPayment(item.promoId, item.promoName, item.promoRewardTypeId, promoReward, item.promoRewardOperand, totalReward, true))
                                if (promoDetail.promoRewardOperand == Promo.PROMO_REWARD_AND) {
                                    selectedPromoId.add(SelectedPromo(item.promoId, promoReward?.get(0)?.promoRewardItemId))
                                } else {
                                    selectedPromoId.add(SelectedPromo(item.promoId))
                                }
                            }
                        } else {
                            // With several promos, every row starts unselected and the user must
                            // pick.
                            itemList.add(ListPromoSelectedPayment(item.promoId, item.promoName, item.promoRewardTypeId, promoReward, item.promoRewardOperand, totalReward, false))
                        }
                    }
                }
            }
        }

        val adapter = DialogPromoListAdapter(requireContext(), itemList)
        val rv = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Disabling the animator stops change animations when rows are toggled.
        rv.itemAnimator = null

        requireView().findViewById<View>(R.id.applyBtn).setOnClickListener { submitPromo() }


        // Both the left menu and the cancel button raise onCancel; the ?. calls tolerate layouts
        // without these views.
        val leftMenu = requireView().findViewById<LinearLayout>(R.id.leftMenuLyt)
        leftMenu?.setOnClickListener { mCallBack?.onCancel() }

        val cancelBtn = requireView().findViewById<Button>(R.id.cancelBtn)
        cancelBtn?.setOnClickListener { mCallBack?.onCancel() }

        requireView().findViewById<TextView>(R.id.tidakPakaiPromoTxt)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tidakPakaiPromoTxt)?.setOnClickListener { mCallBack?.onNoPromo() }

    }

    /**
     * Rebuilds selectedPromoId from scratch, so the preselection made in onViewCreated only counts
     * if its row is still selected. For each selected row it takes the first reward item flagged
     * selected and copies that item's id, addOnDiscount and maxDiscount, plus the promo name.
     */
    private fun submitPromo() {
        selectedPromoId.clear()
        val selectedPromo = itemList.filter { it.selected }
        if (selectedPromo.isNotEmpty()) {
            for (item in selectedPromo) {

                selectedPromoId.add(
                    SelectedPromo(item.promoId,
                        item.promoRewardItem?.find { it.selected }?.promoRewardItemId,
                        item.promoRewardItem?.find { it.selected }?.addOnDiscount,
                        item.promoRewardItem?.find { it.selected }?.maxDiscount,
                        item.promoName)
                )
            }
        }

        // Nothing selected shows an error dialog and applies nothing.
        if (selectedPromoId.isEmpty()) {
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.page_select_promo))
                .setDescription(getString(R.string.err_promo_selected_is_empty))
                .build().show()
        } else {
            // All promos are validated before any apply call. For example, if two promos are
            // chosen and the second has no selected reward, that promo's dialog is shown and the
            // method returns without applying the first.
            for (promo in selectedPromoId) {
                val promoRewardItemId = promo.promoRewardItemId
                if (promoRewardItemId == null) {
                    // Promo ids here come from rows built from promoList, so a match is expected;
                    // first{} would throw NoSuchElementException otherwise.
                    val pp = promoList?.first { it.promoId == promo.promoId }
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.page_select_promo))
                        .setDescription(getString(R.string.err_promo_reward_selected_is_empty, pp?.promoName ?: ""))
                        .build().show()
                    return
                }

                // The detail is looked up again at submit time, and a promo whose detail is now
                // missing blocks the whole submission.
                val promoDetail = transactionViewModel.getPromoDetailNullable(promo.promoId)

                if (promoDetail == null) {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.page_select_promo))
                        .setDescription(getString(R.string.err_promo_is_insuficients, promo.promoName ?: ""))
                        .build().show()
                    return
                }
            }

            // The Sospay path deletes the existing promo assignment before applying the new
            // selection.
            if (isSospay) {
                transactionViewModel.deleteAssignPromo()
                transactionViewModel.applyPromoSospay(selectedPromoId)
            } else {
                transactionViewModel.applyPromo(selectedPromoId)
            }

            // Sends the payment method id, or 0 when none was given, plus the ids of the applied
            // promos in selection order.
            mCallBack?.onClickPayment(paymentMethodId ?: 0, ArrayList(selectedPromoId.map { it.promoId }))
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The item id 1 here must match the case in onOptionsItemSelected. The leading &nbsp; pads
        // the title away from the toolbar edge.
        val menuItem = menu.add(1, 1, 1, Html.fromHtml("&nbsp; " + getString(R.string.choose_toolbar_menu))
        )

        val searchIcon = context?.getDrawable(R.drawable.ic_save_white_24dp)
        searchIcon?.setTint(resources.getColor(R.color.white))

        // Shows the item, with its text, on the toolbar when there is room.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Item 1 submits the selection; any other item is still reported as handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                submitPromo()
                true
            }
            else -> {
                return true
            }
        }
    }
}
