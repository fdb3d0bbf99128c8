/*
 * Shows the owner's product list in a RecyclerView, with pull-to-refresh, delayed search,
 * multi-select deletion and sharing. onActivityCreated runs init, which gets the activity-scoped
 * view models and builds the adapter and its callbacks, then wires listeners, then sets up the
 * toolbar and list. The first loadData is posted to the swipe layout; each SUCCESS result with a
 * non-empty list replaces itemList and clears the selection. Selection lives both in each
 * ProductOutlet's isSelected flag and in itemListSelected, and deletion reads product IDs from the
 * latter. Typed search text reaches the data only through searchKeyword on the shared
 * ProductOutletViewModel, which onDestroy resets to an empty string.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_list_product_owner.*
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ProductOwnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.dialog.CustomDialogShareFragment
import velrolia.tech.pasarind.fragment.dialog.DialogShareVariantFragment
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductViewModel

/**
 * Owner-side product list screen that edits, selects, deletes and shares products, gating sharing
 * on an open cashier session.
 */
class ListProductOwnerFragment : BaseFragment() {
    private lateinit var adapter: ProductOwnerAdapter
    lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var productViewModel: ProductViewModel

    /**
     * The adapter holds this same list instance, so it is always changed in place (clear and
     * addAll) rather than reassigned, followed by notifyDataSetChanged.
     */
    private val itemList = ArrayList<ProductOutlet>()
    /**
     * Kept alongside the isSelected flags; deleteMultipleProduct takes its IDs from here, while
     * getTotalItemCheck counts flags on itemList instead.
     */
    private val itemListSelected = ArrayList<ProductOutlet>()
    var keyword: String = ""
    /**
     * Raw text from the latest afterTextChanged; the clear icon acts only while this is non-empty.
     */
    private var q: String = ""

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_list_product_owner, parent, false)
    }

    /**
     * init is also called again after a cashier is opened, so every step inside it must tolerate
     * running more than once.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    fun init() {
        initObject()
        eventUi()
        initUi()
    }

    /**
     * Both view models are scoped to the activity, so state such as toUpdateProduct and
     * searchKeyword is shared with other fragments of the same activity.
     */
    private fun initObject() {
        productOutletViewModel =
            ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)

        productViewModel = ViewModelProvider(requireActivity()).get(ProductViewModel::class.java)

        // The first callback handles a row tap and the second handles the share action for that
        // row.
        adapter =
            ProductOwnerAdapter(requireContext(), itemList, { position: Int, item: ProductOutlet ->

                if (getTotalItemCheck() > 0) {
                    item.isSelected = !item.isSelected
                    if (item.isSelected) {
                        itemListSelected.add(item)
                    } else {
                        itemListSelected.remove(item)
                    }
                    adapter.notifyDataSetChanged()

                } else {
                    val bundle = Bundle()
                    bundle.putInt("ARG_PRODUCT_ID", item.id)
                    findNavController().navigate(R.id.addNewProductFragment, bundle)
                }

            }, { _: Int, item: ProductOutlet ->
                val loginSession = UserFunction.getInstance().loginSession
                // A session without a cashierLog counts as a closed cashier; both OK and cancel
                // lead to the open-cashier dialog, so dismissing still prompts to open one.
                if (loginSession == null || loginSession.cashierLog == null) {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(
                            getString(R.string.dialog_title_open_cashier).uppercase(
                                Locale.US
                            )
                        )
                        .setDescription(getString(R.string.err_dialog_must_open_cashier))
                        .setListener(object : DialogCustom.DialogCustomListener {
                            override fun setOnOkListener() {
                                openDialogOpenCashier()
                            }

                            override fun setOnCancelListener() {
                                openDialogOpenCashier()
                            }
                        })
                        .setPositiveButton(
                            resources.getString(
                                R.string.btn_dialog_ok
                            )
                        )
                        .build().show()
                } else {
                    // A null totalVariant counts as 0, taking the single-product path. With more
                    // than one variant the user first picks a variant, and the share dialog then
                    // uses that variant's name, price and payment URL but the parent item's image.
                    if ((item.totalVariant ?: 0) > 1) {
                        childFragmentManager?.let {
                            DialogShareVariantFragment.show(
                                it,
                                item.name.toString(),
                                item.image,
                                "",
                                item.variants as ArrayList<ProductVariantOutlet>
                            )
                            { product ->
                                CustomDialogShareFragment.show(
                                    it,
                                    product.name.toString(),
                                    item.image,
                                    product.sellingPrice.toString(),
                                    product.socialPaymentUrl.toString()
                                )
                            }
                        }
                    } else {
                        // Uses the first variant's payment URL; if variants is null or empty,
                        // Kotlin's toString on null passes the text "null".
                        childFragmentManager?.let {
                            CustomDialogShareFragment.show(
                                it,
                                item.name.toString(),
                                item.image,
                                item.sellingPrice.toString(),
                                item.variants?.getOrNull(0)?.socialPaymentUrl.toString()
                            )
                        }
                    }
                }
            })
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, and show(ft,
     * tag) commits it, so only one open-cashier dialog is added per call.
     */
    fun openDialogOpenCashier() {
        val ft = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialogOpenCashier")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialog = DialogOpenCashierFragment.newInstance()
        dialog.setInterface(object : DialogOpenCashierFragment.DialogOpenCashierListener {
            // Stores the new cashierLog on the session and assigns the session back, then re-runs
            // init so the screen rebuilds with the cashier open. If the session is null, null is
            // assigned back.
            override fun onSuccessSave(cashierLog: CashierLog) {
                val session = UserFunction.getInstance().loginSession
                session?.cashierLog = cashierLog
                UserFunction.getInstance().loginSession = session
                dialog.dismiss()
                init()
            }

            override fun onFailedSave(errorMsg: String) {
                Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_LONG).show()
                dialog.dismiss()
            }

        })
        dialog.show(ft, "dialogOpenCashier")
    }

    /**
     * The post defers the first load until the swipe layout has been laid out; a refresh gesture
     * reloads through the same path.
     */
    private fun eventUi() {
        mSwipeRefreshLayout?.setOnRefreshListener {
            loadData()
        }
        mSwipeRefreshLayout?.post {
            loadData()
        }

        addBtn?.setOnClickListener {
            // Flag set on the shared view model before navigating, so the category screen can read
            // it.
            productOutletViewModel.toUpdateProduct = true
            findNavController().navigate(R.id.listCategoryProductFragment)
        }

        deleteBtn?.setOnClickListener {
            showDialogDeleteProduct()
        }

        // Each non-empty edit records its time and posts a check after idleMin. The check runs
        // only if more than idleMin - 500 = 500 ms have passed since the latest edit, and it reads
        // the field's current text, not the text at posting time. E.g. "a" at 0 ms and "b" at 700
        // ms: the first check at 1000 ms fails because 1000 is not above 1200, and the second at
        // 1700 ms searches "ab".
        searchEdt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    q = s.toString()
                    when {
                        q.isNotEmpty() -> {
                            lastTextEdit = System.currentTimeMillis()
                            alreadyQueried = false
                            // A no-argument Handler posts to the current thread's looper, the main
                            // thread inside a TextWatcher callback.
                            val handler = Handler()
                            // searches only once typing has paused for idleMin
                            val input = Runnable {
                                if (System.currentTimeMillis() > lastTextEdit + idleMin - 500) {
                                    searchEdt?.let {
                                        keyword = it.trim()
                                        // Matching lastKeywords blocks setting the same keyword
                                        // twice, e.g. when a later check fires after an earlier
                                        // one already searched the same text.
                                        if (keyword != lastKeywords && keyword.isNotEmpty()) {
                                            if (!alreadyQueried) {
                                                alreadyQueried = true
                                                lastKeywords = keyword
                                                productOutletViewModel.searchKeyword.value = keyword
                                            } else {
                                                alreadyQueried = false
                                            }
                                        } else {
                                            alreadyQueried = false
                                        }
                                    }
                                } else {
                                    alreadyQueried = false
                                }
                            }
                            handler.postDelayed(input, idleMin)
                            searchDrawable?.setImageResource(R.drawable.ic_close_black_24dp)
                        }
                        else -> {
                            // Clearing the text resets the search at once, and emptying
                            // lastKeywords lets the same word be searched again after retyping.
                            productOutletViewModel.searchKeyword.value = ""
                            lastKeywords = ""
                            searchDrawable?.setImageResource(R.drawable.search_icon)
                            alreadyQueried = false
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // setText("") fires afterTextChanged with empty text, so the empty branch there does the
        // actual search reset.
        searchDrawableLyt?.setOnClickListener {
            if (q.isNotEmpty()) {
                searchEdt?.setText("")
                searchEdt?.clearFocus()
                hideKeyboard()
            }
        }
    }

    /**
     * Does nothing when no view has focus; any exception is printed and swallowed.
     */
    private fun hideKeyboard() {
        try {
            val windowToken = activity?.currentFocus?.windowToken
            if (windowToken != null) {
                val inputMethodManager =
                    requireActivity().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initUi() {

        // Phones use leftMenuLyt for back navigation and an options menu for adding; tablets use
        // the action bar's home-up and title instead.
        val toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        if (!resources.getBoolean(R.bool.isTablet)) {
            leftMenuLyt?.setOnClickListener {
                findNavController().popBackStack()
            }
        } else {
            (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(
                true
            )
            (activity as AppCompatActivity).supportActionBar?.title =
                getString(R.string.page_list_product)
            MyApplication.getInstance().getViewsByTag(requireContext(), view as ViewGroup)
        }
        if (!resources.getBoolean(R.bool.isTablet)) {
            setHasOptionsMenu(true)
        }
        mRecyclerView?.apply {
            adapter = this@ListProductOwnerFragment.adapter
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            itemAnimator = DefaultItemAnimator()
        }
        // The delete button starts hidden on every init.
        deleteBtn?.visibility = View.GONE
    }

    /**
     * Adds a new observer to search() on each call. SUCCESS with a non-empty list replaces the
     * items and clears selection. An empty list shows the empty state and leaves the previous
     * itemList in place. Missing data, or an ERROR status, shows the connection-failure state.
     * LOADING shows the refresh spinner.
     */
    private fun loadData() {
        productOutletViewModel.search().observe(viewLifecycleOwner, { it ->
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        it.data?.let { list ->
                            list.data?.let { itemList ->
                                mSwipeRefreshLayout?.isRefreshing = false
                                // Selection is cleared here because the rows carrying isSelected
                                // flags are replaced.
                                if (itemList.isNotEmpty()) {
                                    this@ListProductOwnerFragment.itemList.clear()
                                    itemListSelected.clear()
                                    this@ListProductOwnerFragment.itemList.addAll(itemList)
                                    adapter.notifyDataSetChanged()
                                    errorLyt?.visibility = View.GONE
                                    successLyt?.visibility = View.VISIBLE
                                } else {
                                    errorLyt?.visibility = View.VISIBLE
                                    successLyt?.visibility = View.GONE
                                    errorTxt?.text = getString(R.string.empty_product)
                                    errorIconImg?.setImageResource(R.drawable.ic_empty_box)
                                }
                            } ?: kotlin.run {
                                errorLyt?.visibility = View.VISIBLE
                                successLyt?.visibility = View.GONE
                                errorTxt?.text = getString(R.string.failed_connect)
                                errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                            }
                        } ?: kotlin.run {
                            errorLyt?.visibility = View.VISIBLE
                            successLyt?.visibility = View.GONE
                            errorTxt?.text = getString(R.string.failed_connect)
                            errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                        }
                    }
                    Resource.Status.ERROR -> {
                        mSwipeRefreshLayout?.isRefreshing = false
                        errorLyt?.visibility = View.VISIBLE
                        successLyt?.visibility = View.GONE
                        errorTxt?.text = getString(R.string.failed_connect)
                        errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                    }
                    Resource.Status.LOADING -> {
                        mSwipeRefreshLayout?.isRefreshing = true
                    }
                }
            } else {
                mSwipeRefreshLayout?.isRefreshing = false
            }
        })

        // observed without handling the result
        productViewModel.getAllCategory(true).observe(viewLifecycleOwner) { }
    }

    /**
     * Counts isSelected flags across itemList, e.g. 3 flagged out of 5 rows returns 3. It decides
     * both tap behaviour and whether deletion may proceed.
     */
    private fun getTotalItemCheck(): Int {
        var total = 0
        for (i in 0 until itemList.size) {
            if (itemList[i].isSelected) {
                total += 1
            }
        }

        return total
    }

    /**
     * Reset so the shared view model does not keep filtering when the list is opened again. The
     * isInitialized guard covers destruction before init ever ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::productOutletViewModel.isInitialized)
            productOutletViewModel.searchKeyword.value = ""
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Menu.FIRST serves as group, id and order; onOptionsItemSelected matches the same id. The
        // menu exists only on phones, where setHasOptionsMenu(true) is called.
        menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, getString(R.string.add_toolbar_menu))
            .setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT
            )

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Search-delay state read by the posted checks: time of the latest edit, whether a search was
     * already triggered since that edit, the delay in milliseconds, and the last keyword sent.
     */
    var lastTextEdit: Long = 0
    var alreadyQueried = false
    val idleMin: Long = 1000
    var lastKeywords: String = ""
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            Menu.FIRST -> {
                // Same flow as the add button: set the shared flag, then open the category list.
                productOutletViewModel.toUpdateProduct = true
                findNavController().navigate(R.id.listCategoryProductFragment)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * With nothing selected, an error dialog is shown; otherwise the confirmation text includes
     * the selected count, and only OK triggers deletion.
     */
    private fun showDialogDeleteProduct() {
        if (getTotalItemCheck() <= 0) {
            DialogCustom.Builder(context!!)
                .setStatus(false)
                .setTitle(getString(R.string.dialog_title_delete_product))
                .setDescription(getString(R.string.err_dialog_delete_multiple_product))
                .build().show()
        } else {
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_product))
                .setDescription(
                    getString(
                        R.string.dialog_content_delete_multiple_product,
                        getTotalItemCheck()
                    )
                )
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    override fun setOnOkListener() {
                        deleteMultipleProduct()
                    }

                    override fun setOnCancelListener() {
                    }
                })
                .build()
                .show()
        }
    }

    /**
     * Sends the IDs of itemListSelected in selection order. The loading dialog is hidden on both
     * ERROR and SUCCESS, and SUCCESS reloads the list, which clears the selection when the new
     * list is non-empty.
     */
    private fun deleteMultipleProduct() {
        val listID = ArrayList<Int>()
        for (i in 0 until itemListSelected.size) {
            listID.add(itemListSelected[i].id)
        }
        productOutletViewModel.deleteMultipleProduct(listID)
            .observe(viewLifecycleOwner, { resource ->
                resource?.let {
                    when (resource.status) {
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }
                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            val err = resource.message
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_delete_product))
                                .setDescription(err)
                                .build()
                                .show()
                        }
                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            loadData()
                        }
                    }
                }
            })
    }
}
