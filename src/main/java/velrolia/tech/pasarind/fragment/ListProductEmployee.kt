/*
 * Shows the products of one category as a list on phones or a three-column grid on tablets, filled
 * by observing the category search from the activity-scoped product view model. Taps on an item go
 * through the adapter callbacks. Items with more than one variant open a variant picker dialog,
 * and the others are written as pending transaction lines through the transaction view model.
 * Quantity changes first require a cashier log in the login session, and without one they lead the
 * user into opening the cashier. The item list, error flag and message survive recreation through
 * the saved instance state bundle.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Locale

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.adapter.ProductEmployeeAdapter
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductVariantOutletViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

import timber.log.Timber

class ListProductEmployee : BaseFragment() {

    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var productVariantOutletViewModel: ProductVariantOutletViewModel
    private lateinit var adapter: ProductEmployeeAdapter
    /**
     * Stays 0 when the arguments carry no category id, and that value is passed unchanged to
     * searchOnTransaction.
     */
    private var categoryId: Int = 0
    private var keyWords: String? = null
    private var isTabletSize = false
    /**
     * Handed to the adapter at construction and later refilled in place by loadData, so the same
     * list object is kept rather than replaced.
     */
    private var itemList: ArrayList<ProductOutletDao.VariantOutlet2> = arrayListOf()
    /**
     * Read from the arguments before the adapter is built, then passed to the adapter and to every
     * variant dialog.
     */
    private var isSospay = false

    /**
     * Set by loadData: true when a search returns an empty list, with errMsg holding the formatted
     * not-found text; both are saved and restored with the instance state.
     */
    private var isError: Boolean = false
    var isFirst: Boolean = true


    private var errMsg: String = ""

    private var mCallback: ListProductEmployeeInterface? = null

    interface ListProductEmployeeInterface {
        fun onItemClick()
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_list_product_employee, parent, false)
    }

    fun setListener(callback: ListProductEmployeeInterface) {
        mCallback = callback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        init()
    }

    /**
     * Restores the fields written by onSaveInstanceState before the view exists, so init builds
     * the adapter on the restored list; the !! assumes the key, when present, holds a non-null
     * list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            if (it.containsKey(KEY_ITEM_LIST)) {
                itemList = it.getParcelableArrayList(KEY_ITEM_LIST)!!
            }
            isError = it.getBoolean(KEY_IS_ERROR)
            errMsg = it.getString(KEY_ERR_MSG) ?: ""
            isFirst = it.getBoolean(KEY_IS_FIRST)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_ITEM_LIST, itemList)
        outState.putBoolean(KEY_IS_ERROR, isError)
        outState.putString(KEY_ERR_MSG, errMsg)
        outState.putBoolean(KEY_IS_FIRST, isFirst)
    }

    /**
     * Order matters: arguments are read first because isSospay goes into the adapter, and the view
     * models and adapter must exist before loadData and initUi use them. Also called again after a
     * cashier is opened, which re-reads the arguments, builds a new adapter and subscribes to the
     * search again.
     */
    fun init() {
        initData()
        initObject()
        eventUi()
        initUi()
    }

    private fun initObject() {
        // Read from a resource value that can differ by configuration; it decides between the list
        // and grid layout in initUi.
        isTabletSize = resources.getBoolean(R.bool.isTablet)
        // Scoped to the activity, so these view models are shared with other fragments of the same
        // activity rather than owned by this one.
        productOutletViewModel =
            ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        productVariantOutletViewModel = ViewModelProvider(requireActivity()).get(ProductVariantOutletViewModel::class.java)

        adapter = ProductEmployeeAdapter(
            requireContext(),
            itemList = this.itemList,
            isSospay,
            onItemClick = { _, item ->
                if (item.totalVariant > 1) {
                    // Items with more than one variant open the variant dialog instead of being
                    // added directly. Any fragment already shown under the "dialog" tag is removed
                    // in the same transaction, and the back stack entry lets Back dismiss the new
                    // one. Nothing happens if the fragment has no activity.
                    activity?.supportFragmentManager?.let {
                        val ft: FragmentTransaction = it.beginTransaction()
                        val prev: Fragment? = it.findFragmentByTag("dialog")
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        ft.addToBackStack(null)
                        DialogVariantFragment.newInstance(
                            item.id,
                            item.name,
                            item.image,
                            item.categoryName ?: "",
                            isSospay
                        )
                            .show(ft, "dialog")
                    }
                } else {
                    // A single-variant item is added straight to the pending transaction with the
                    // item's own variant id and selling price.
                    transactionViewModel.addNewTmpTransaction(
                        item.id,
                        item.variantId,
                        item.categoryId,
                        item.name,
                        item.variantName,
                        "",
                        item.sellingPrice,
                        item.image
                    )
                }
            },
            onItemQtyClick = { qty, item ->
                // Changing quantities requires an open cashier session
                if (UserFunction.Factory.getInstance().getLoginSession()?.cashierLog == null) {
                    // Without a cashier log, a notice dialog is shown and both its OK and cancel
                    // paths lead to openDialogOpenCashier; the return ends the lambda, so no
                    // quantity change is made.
                    val builder = DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_open_cashier).uppercase(Locale.US))
                        .setDescription(getString(R.string.err_dialog_must_open_cashier))
                        .setListener(object : DialogCustom.DialogCustomListener {
                            override fun setOnOkListener() {
                                openDialogOpenCashier()
                            }

                            override fun setOnCancelListener() {
                                openDialogOpenCashier()
                            }
                        })
                        .setPositiveButton(resources.getString(R.string.btn_dialog_ok))
                        .build()
                    builder.show()
                    return@ProductEmployeeAdapter
                }

                if (item.totalVariant > 1) {
                    // Same variant-dialog path as a plain tap, so multi-variant items ignore the
                    // quantity passed in.
                    activity?.supportFragmentManager?.let {
                        val ft: FragmentTransaction = it.beginTransaction()
                        val prev: Fragment? = it.findFragmentByTag("dialog")
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        ft.addToBackStack(null)
                        DialogVariantFragment.newInstance(
                            item.id,
                            item.name,
                            item.image,
                            item.categoryName ?: "",
                            isSospay
                        )
                            .show(ft, "dialog")
                    }
                } else {
                    // A positive quantity is passed on as is, for example qty 3 calls
                    // addNewTmpTransactionByQty with 3. Zero or a negative value removes the line
                    // for this variant id instead.
                    if (qty > 0) {
                        transactionViewModel.addNewTmpTransactionByQty(
                            item.id,
                            item.variantId,
                            item.categoryId,
                            item.name,
                            item.variantName,
                            "",
                            item.sellingPrice,
                            item.image,
                            qty
                        )
                    } else {
                        transactionViewModel.deleteTmpTransactionByVariantId(item.variantId)
                    }
                }
            }
        )
    }

    /**
     * Uses the child fragment manager, unlike the variant dialog, and replaces any earlier dialog
     * shown under the same tag.
     */
    fun openDialogOpenCashier() {
        childFragmentManager.beginTransaction().let { ft ->
            val prev: Fragment? = childFragmentManager.findFragmentByTag("dialogOpenCashier")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            val dialogOpen = DialogOpenCashierFragment.newInstance()
            dialogOpen.setInterface(object : DialogOpenCashierFragment.DialogOpenCashierListener {
                // Stores the new cashier log in the login session and saves the session, so the
                // check in the quantity callback passes from then on. It then re-runs init to
                // rebuild the adapter and reload the list.
                override fun onSuccessSave(cashierLog: CashierLog) {
                    val savedLsApp = UserFunction.Factory.getInstance().getLoginSession()
                    savedLsApp?.cashierLog = cashierLog
                    UserFunction.Factory.getInstance().setLoginSession(savedLsApp)

                    dialogOpen.dismiss()
                    init()
                }

                // Shows the error and closes the dialog without changing the session, so the next
                // quantity change asks again.
                override fun onFailedSave(errorMsg: String) {
                    Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_LONG).show()

                    dialogOpen.dismiss()
                }
            })
            dialogOpen.show(ft, "dialogOpenCashier")
        }
    }

    /**
     * Missing keys fall back to category 0, isSospay false and no keyword, so a fragment built
     * with search keeps isSospay false. With no arguments at all, the fields keep their current
     * values.
     */
    private fun initData() {
        arguments?.also {
            categoryId = if (it.containsKey(CATEGORY_ID)) {
                it.getInt(CATEGORY_ID)
            } else {
                0
            }
            isSospay = if (it.containsKey(IS_SOSPAY)) {
                it.getBoolean(IS_SOSPAY)
            } else {
                false
            }

            keyWords = if (it.containsKey(KEYWORD)) {
                it.getString(KEYWORD)
            } else {
                null
            }
        }
    }

    private fun eventUi() {
        loadData()
    }

    private fun initUi() {
        // Phones get a single-column vertical list and tablets a vertical grid of three columns.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter

        if (!isTabletSize) {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
                DefaultItemAnimator()
        } else {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                GridLayoutManager(
                    requireContext(),
                    3,
                    GridLayoutManager.VERTICAL,
                    false
                )
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
                DefaultItemAnimator()
            // The spacing decoration is added only when none is present, so running initUi again
            // after init repeats does not stack extra spacing.
            if (requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemDecorationCount == 0) {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.addItemDecoration(
                    ItemDecorationAlbumColumns(
                        resources.getDimensionPixelSize(R.dimen.spacer_grid_view_20dp),
                        3
                    )
                )
            }
        }
    }

    fun loadData() {
        // Observed with the view lifecycle owner, so updates stop once the view is destroyed. A
        // null result is ignored. An empty one hides the list and shows the not-found message
        // built from the current search keyword, and itemList keeps its previous contents.
        productOutletViewModel.searchOnTransaction(categoryId)
            .observe(viewLifecycleOwner, {
                Timber.e("TRANSAKSI SUKSES " + Gson().toJson(it))
                it?.also {
                    if (it.isNotEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.GONE
                        // Clearing and refilling keeps the same list instance that was handed to
                        // the adapter, and notifyDataSetChanged redraws every row because no finer
                        // change set is computed.
                        itemList.clear()
                        itemList.addAll(it)
                        adapter.notifyDataSetChanged()
                        System.gc()
                        isError = false
                    } else {
                        Timber.e("TRANSAKSI ERROR")
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.VISIBLE
                        errMsg = getString(
                            R.string.search_not_found,
                            productOutletViewModel.searchKeyword.value
                        )
                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = errMsg
                        isError = true
                    }
                }
            })
    }

    companion object {
        @JvmStatic
        fun search(categoryId: Int): ListProductEmployee {
            return ListProductEmployee().apply {
                arguments = Bundle().apply {
                    putInt(CATEGORY_ID, categoryId)
                }
            }
        }

        @JvmStatic
        fun newInstance(categoryId: Int, isSospay: Boolean? = false): ListProductEmployee {
            return ListProductEmployee().apply {
                arguments = Bundle().apply {
                    putInt(CATEGORY_ID, categoryId)
                    putBoolean(IS_SOSPAY, isSospay ?: false)
                }
            }
        }

        /**
         * CATEGORY_ID, KEYWORD and IS_SOSPAY are argument keys, while the KEY_ prefixed ones are
         * used only for the saved instance state.
         */
        const val CATEGORY_ID = "CATEGORY_ID"
        const val KEYWORD = "KEYWORD"
        const val KEY_ITEM_LIST = "KEY_ITEM_LIST"
        const val KEY_IS_ERROR = "KEY_IS_ERROR"
        const val KEY_ERR_MSG = "KEY_ERR_MSG"
        const val KEY_IS_FIRST = "KEY_IS_FIRST"
        const val IS_SOSPAY = "IS_SOSPAY"
    }

    /**
     * Clears Glide's memory cache whenever the view is torn down, releasing product images held in
     * memory.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let {
            Glide.get(it).clearMemory()
        }
    }
}
