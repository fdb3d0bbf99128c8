/*
 * Shows a paged, filterable list of QRIS payment records in a RecyclerView and switches between a
 * success layout, a search banner and an error layout. onViewCreated wires the adapter, an
 * end-of-list scroll listener, the filter dialog, the clear button and swipe refresh. All of these
 * funnel into refresh, which resets paging and calls loadData; loadData observes the view model's
 * LiveData for the current page and appends results to itemList. Paging, filter and result fields
 * are shared by every callback, written by onSaveInstanceState and read back in onCreate, so a
 * recreated view can redraw without a new request.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_qris_history.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.PendingMoneyAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.ui.qris.dialog.DialogFilterQrisPayment
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class QrisHistoryFragment : Fragment() {
    private var mCallback: QrisHistoryFragmentListener? = null

    fun setInterface(callBack: QrisHistoryFragmentListener) {
        mCallback = callBack
    }

    /**
     * Assigned in onViewCreated; loadData dereferences it, so loadData must not run before the
     * view exists.
     */
    private lateinit var transactionViewModel: TransactionViewModel
    /**
     * Set from the first record of page 1 and shown as the rupiah total; saved so a recreated view
     * shows it without refetching.
     */
    private var grandTotal = 0
    /**
     * Filter value where 0 means no issuer filter, since isSearch only counts values above 0.
     */
    internal var issuerId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only on recreation. itemList is replaced here, before onViewCreated hands it to
        // the adapter, so the restored rows show without a request.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_ITEM_LIST)) {
                itemList =
                    savedInstanceState.getParcelableArrayList<JalinPayment>(KEY_ITEM_LIST)!!
            }
            isFirst = savedInstanceState.getBoolean(KEY_IS_FIRST)
            customerName = savedInstanceState.getString(KEY_CUSTOMER_NAME) ?: ""
            grandTotal = savedInstanceState.getInt(KEY_TOTAL_PENDING_MONEY)
            page = savedInstanceState.getInt(KEY_PAGE)
            totalPage = savedInstanceState.getInt(KEY_TOTAL_PAGE)
            // error is always saved as a non-null string, so this fallback applies only when the
            // key is absent.
            error =
                savedInstanceState.getString(KEY_ERROR_MESSAGE) ?: getString(R.string.empty_notification)
            startDate = savedInstanceState.getString(KEY_START_DATE) ?: ""
            endDate = savedInstanceState.getString(KEY_END_DATE) ?: ""
            issuerId = savedInstanceState.getLong(KEY_ISSUER_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qris_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the same TransactionViewModel instance is shared with other
        // fragments of that activity and outlives this fragment's view.
        transactionViewModel =
            ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)

        val mLayoutManager = LinearLayoutManager(requireView().mRecyclerView.context)
        requireView().mRecyclerView.layoutManager = mLayoutManager
            // Updates use notifyDataSetChanged, and turning off change animations stops every
            // visible row from cross-fading on each page load.
            ; (requireView().mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The adapter keeps this same ArrayList; refresh and loadData mutate it in place with
        // clear and addAll, so it must not be reassigned after this point.
        requireView().mRecyclerView.adapter = PendingMoneyAdapter(requireContext(),itemList) { _, jalin ->
            openDialogDetailTransactionQris(jalin)
        }

        requireView().mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With 20 rows the end is reached when index 19 is fully visible. With no rows,
                // itemCount - 1 is -1, which matches the -1 the layout manager returns when no
                // item is fully visible.
                val endHasBeenReached =
                    mLayoutManager.itemCount - 1 == mLayoutManager.findLastCompletelyVisibleItemPosition()

                // isRunning blocks a second request while one is pending; it starts true, so
                // scrolling before the first response does nothing.
                if (!isRunning && endHasBeenReached) {
                    // page only grows after a non-empty page, so with totalPage 3, pages 1 to 3
                    // load and page 4 stops further calls.
                    if (page <= totalPage) {
                        loadData()
                    }
                }
            }
        })

        requireView().btn_action_filter.setOnClickListener {
            // Removes any existing sheet with the same tag so only one filter dialog exists, and
            // adds the transaction to the back stack so Back closes it.
            val ft: FragmentTransaction = childFragmentManager.beginTransaction()
            val prev: Fragment? =
                childFragmentManager.findFragmentByTag("dialogBottomSheet")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            val dialogFragment: DialogFilterQrisPayment =
                DialogFilterQrisPayment.newInstance()

            dialogFragment.setInterface(object :
                DialogFilterQrisPayment.DialogFilterQrisPaymentListener {
                // Stores all four filters before refresh so the new first page is requested with
                // them.
                override fun onSubmit(_customerName: String, _startDate: String,_endDate: String, _issuerId: Long) {
                    startDate = _startDate
                    endDate = _endDate
                    customerName = _customerName
                    issuerId = _issuerId
                    refresh()
                    dialogFragment.dismiss()
                }
            })

            dialogFragment.show(ft, "dialogBottomSheet")
        }

        // Resetting all four filters makes isSearch false, so the next page 1 shows the total
        // layout instead of the search banner.
        requireView().clearSearchLyt.setOnClickListener {
            customerName = ""
            startDate = ""
            endDate = ""
            issuerId = 0
            refresh()
        }

        // isFirst becomes false only after a non-empty first page. A restored fragment then
        // redraws from saved fields; otherwise, including after an empty or failed first load, it
        // fetches again.
        if (!isFirst) {
            if (error.isEmpty()) {
                if (itemList.isNotEmpty()) {
                    requireView().successLyt.visibility = View.VISIBLE
                    requireView().errorLyt.visibility = View.GONE
                    requireView().searcResultTxt.text = getString(R.string.label_search_result)
                    requireView().totalPendingMoneyTxt.text =
                        Utils.rupiahFormat(grandTotal)

                    if (isSearch()) {
                        requireView().searchLyt.visibility = View.VISIBLE
                        requireView().totalPendingMoneyLyt.visibility = View.GONE
                    } else {
                        requireView().searchLyt.visibility = View.GONE
                        requireView().totalPendingMoneyLyt.visibility = View.VISIBLE
                    }
                }

                requireView().successLyt.visibility = View.VISIBLE
                requireView().errorLyt.visibility = View.GONE
                if (isSearch()) {
                    requireView().searchLyt.visibility = View.VISIBLE
                    requireView().totalPendingMoneyLyt.visibility = View.GONE
                } else {
                    requireView().searchLyt.visibility = View.GONE
                    requireView().totalPendingMoneyLyt.visibility = View.VISIBLE
                }
            } else {
                requireView().successLyt.visibility = View.GONE
                requireView().errorLyt.visibility = View.VISIBLE
                requireView().errorTxt.text = error
            }
        } else {
            // Posted on the refresh layout with a 100 ms delay, so the first request starts after
            // onViewCreated has returned.
            requireView().mSwipeRefreshLayout.postDelayed({
                refresh()
            }, 100)
        }

        // Pull-to-refresh restarts from page 1 with the current filters.
        requireView().mSwipeRefreshLayout?.setOnRefreshListener {
            refresh()
        }
    }

    /**
     * Writes every field that onCreate reads back; a new saved field needs both a put here and a
     * get there.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_ITEM_LIST, itemList)
        outState.putInt(KEY_PAGE, page)
        outState.putInt(KEY_TOTAL_PAGE, totalPage)
        outState.putBoolean(KEY_IS_FIRST, isFirst)
        outState.putString(KEY_ERROR_MESSAGE, error)
        outState.putString(KEY_CUSTOMER_NAME, customerName)
        outState.putString(KEY_START_DATE, startDate)
        outState.putString(KEY_END_DATE, endDate)
        outState.putLong(KEY_ISSUER_ID, issuerId)
        outState.putInt(KEY_TOTAL_PENDING_MONEY, grandTotal)
    }

    /**
     * True from a request's start until its response arrives; the observer sets it false on each
     * emission and back to true on LOADING.
     */
    internal var isRunning = true
    internal var page = 1
    internal var totalPage = 0
    private var tmpDate = ""
    private var isFirst = true
    private var errMsg = ""
    /**
     * An empty string means no error; onViewCreated uses this to choose between the success and
     * error layouts when redrawing.
     */
    private var error = ""

    private var startDate = ""
    private var endDate = ""
    private var customerName = ""

    private var itemList = ArrayList<JalinPayment>()

    /**
     * Holds the LiveData of the latest request so the next loadData can detach from it first;
     * otherwise an older page's emissions would still append to itemList.
     */
    private var listLiveData: LiveData<*>? = null

    /**
     * Clears the list and redraws it before loading, so old rows don't show while page 1 of the
     * new query is pending. isRunning is set true so the scroll listener can't start a request in
     * between.
     */
    internal fun refresh() {
        page = 1
        totalPage=0
        isRunning = true
        itemList.clear()
        view?.mRecyclerView?.adapter?.notifyDataSetChanged()
        loadData()
    }

    /**
     * Example: empty name and dates with issuerId 0 give false; any single filter gives true.
     */
    private fun isSearch(): Boolean {
        return customerName.isNotEmpty() || startDate.isNotEmpty() || endDate.isNotEmpty() || issuerId > 0
    }

    /**
     * Requests the page held in page with the current filters and observes it with
     * viewLifecycleOwner, so it must only be called while the view exists.
     */
    internal fun loadData() {
        listLiveData?.removeObservers(viewLifecycleOwner)
        val liveData = transactionViewModel.getListPaymentQris(customerName,startDate,endDate,issuerId,page)
        listLiveData = liveData
        liveData
            .observe(viewLifecycleOwner, Observer { resource ->
                requireView().mSwipeRefreshLayout.isRefreshing = false
                isRunning = false

                resource?.let {
                    when (it.status) {
                        Resource.Status.LOADING -> {
                            isRunning = true
                            requireView().mSwipeRefreshLayout.isRefreshing = true
                        }

                        Resource.Status.ERROR -> {
                            requireView().mSwipeRefreshLayout.isRefreshing = false
                            isRunning = false
                            // Failures after page 1 keep the rows already shown. page is
                            // unchanged, so reaching the end again retries the same page.
                            if (page == 1) {
                                requireView().searchLyt.visibility = View.GONE
                                requireView().searcResultTxt.text =
                                    getString(R.string.label_search_result)
                                requireView().successLyt?.visibility = View.GONE
                                requireView().errorLyt?.visibility = View.VISIBLE
                                error = resource.message
                                requireView().errorTxt?.text = error
                            }
                        }

                        Resource.Status.SUCCESS -> {
                            // A null payload or list skips to the run block below, which shows the
                            // parse-error message.
                            resource.data?.data?.let { data ->
                                if (data.isNotEmpty()) {
                                    if (page == 1) {
                                        tmpDate = ""
                                        isFirst = false
                                        error = ""
                                        requireView().mRecyclerView.visibility = View.VISIBLE
                                        // The response total becomes the bound that the scroll
                                        // listener compares page against.
                                        totalPage = resource.data.total ?: 0
                                        requireView().successLyt.visibility = View.VISIBLE
                                        requireView().errorLyt.visibility = View.GONE
                                        requireView().searcResultTxt.text =
                                            getString(R.string.label_search_result)

                                        // The total comes from the first record of page 1 only;
                                        // later pages don't change it.
                                        grandTotal = data[0].grandTotal ?: 0
                                        requireView().totalPendingMoneyTxt.text =
                                            Utils.rupiahFormat(grandTotal)

                                        if (isSearch()) {
                                            requireView().searchLyt.visibility = View.VISIBLE
                                            requireView().totalPendingMoneyLyt.visibility = View.GONE
                                        } else {
                                            requireView().searchLyt.visibility = View.GONE
                                            requireView().totalPendingMoneyLyt.visibility = View.VISIBLE
                                        }
                                    }

                                    // Advances only after a non-empty page, so the next scroll
                                    // asks for the following page.
                                    page++
                                    itemList.addAll(data)

                                    requireView().mRecyclerView.adapter?.notifyDataSetChanged()
                                } else {
                                    // An empty later page leaves the list as it is and doesn't
                                    // advance page; only an empty first page switches to the empty
                                    // or no-results message.
                                    if (page == 1) {
                                        requireView().successLyt?.visibility = View.GONE
                                        requireView().errorLyt?.visibility = View.VISIBLE

                                        if (isSearch()) {
                                            requireView().searchLyt.visibility = View.VISIBLE
                                            requireView().searcResultTxt.text =
                                                getString(R.string.label_empty_search_result)
                                            requireView().errorTxt?.text =
                                                getString(R.string.label_empty_search_result)
                                        } else {
                                            requireView().searchLyt.visibility = View.GONE
                                            requireView().searcResultTxt.text =
                                                getString(R.string.label_search_result)
                                            requireView().errorTxt?.text =
                                                getString(R.string.empty_bill)
                                        }
                                    }
                                    // The let block evaluates to Unit on every branch, never null,
                                    // so the ?: run below runs only when resource.data or its list
                                    // is null.
                                    Unit
                                }
                            } ?: run {
                                if (page == 1) {
                                    requireView().searchLyt.visibility = View.GONE
                                    requireView().successLyt?.visibility = View.GONE
                                    requireView().errorLyt?.visibility = View.VISIBLE
                                    requireView().errorTxt?.text =
                                        getString(R.string.json_parser_error)
                                    requireView().searcResultTxt.text =
                                        getString(R.string.label_search_result)
                                }
                            }
                        }
                    }
                } ?: run {
                    // A null resource is shown on page 1 as a connection failure, and the
                    // RecyclerView is hidden.
                    isRunning = false
                    if (page == 1) {
                        requireView().searchLyt.visibility = View.GONE
                        requireView().searcResultTxt.text = getString(R.string.label_search_result)
                        requireView().mRecyclerView?.visibility = View.GONE
                        requireView().errorLyt?.visibility = View.VISIBLE
                        error = getString(R.string.failed_connect)
                        requireView().errorTxt?.text = error
                    }
                }
            })
    }

    /**
     * Same remove-then-show pattern as the filter sheet, keyed by its own tag, so a tap opens at
     * most one detail dialog.
     */
    private fun openDialogDetailTransactionQris(jalin: JalinPayment) {
        val ft: FragmentTransaction = childFragmentManager.beginTransaction()

        val prev: Fragment? =
            childFragmentManager.findFragmentByTag("DialogDetailQris")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        DialogDetailQris.newInstance(jalin).show(ft, "DialogDetailQris")
    }

    //Interface
    interface QrisHistoryFragmentListener {
        fun onSaved(jalinId: Long)
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; both sides must use the same
     * constant for each field.
     */
    companion object {
        const val KEY_PAGE = "KEY_PAGE"
        const val KEY_TOTAL_PAGE = "KEY_TOTAL_PAGE"
        const val KEY_IS_FIRST = "KEY_IS_FIRST"
        const val KEY_ITEM_LIST = "KEY_ITEM_LIST"
        const val KEY_ERROR_MESSAGE = "KEY_ERROR_MESSAGE"
        const val KEY_CUSTOMER_NAME = "KEY_CUSTOMER_NAME"
        const val KEY_TOTAL_PENDING_MONEY = "KEY_TOTAL_PENDING_MONEY"
        const val KEY_START_DATE = "KEY_START_DATE"
        const val KEY_END_DATE = "KEY_END_DATE"
        const val KEY_ISSUER_ID = "KEY_ISSUER_ID"

        /**
         * Takes no arguments; filters begin empty, and saved state comes only from the instance
         * bundle.
         */
        @JvmStatic
        fun newInstance() = QrisHistoryFragment()
    }
}
