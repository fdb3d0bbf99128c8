/*
 * Shows a paged, pull-to-refresh list of orders for one bill type, fetched through the
 * activity-scoped OrderViewModel. loadData requests the current page. On success it appends each
 * order to itemList, puts a date header row before it whenever its day differs from tmpDate, and
 * then advances page. A scroll listener calls loadData again while isRunning is false and page has
 * not passed totalPage, and refresh resets all paging state. loadGeneration lets the fragment drop
 * results from observers that were registered before a refresh.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_transaction_history_list.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TransactionHistoryAdapterNew
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class TransactionHistoryListFragmentNew : Fragment() {
    /**
     * Optional filter passed to search; stays null when the fragment has no arguments.
     */
    private var billTypeId: Int? = null
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var adapter: TransactionHistoryAdapterNew
    private val itemList = ArrayList<Order>()

    /**
     * True while a page request is in flight; starting as true keeps the scroll listener from
     * loading before the first request has finished.
     */
    private var isRunning = true
    /**
     * Next page to request, starting at 1; it only advances after a non-empty page arrives.
     */
    private var page = 1
    /**
     * Upper bound for page, read from ResPagination.total on the first page and lowered to page -
     * 1 when a page comes back empty, which stops further scroll loads.
     */
    private var totalPage = 0
    /**
     * Day text of the last order appended, in dd MMM yyyy form; a header row is inserted whenever
     * the next order's day differs, including across page boundaries.
     */
    var tmpDate = ""
    /**
     * Bumped by refresh so that observers from earlier loadData calls ignore their results.
     */
    private var loadGeneration = 0

    companion object {
        @JvmStatic
        fun newInstance(_billTypeId: Int) = TransactionHistoryListFragmentNew().apply {
            arguments = Bundle().apply {
                putInt("ARG_BILL_TYPE", _billTypeId)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_transaction_history_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MyApplication.getInstance().getViewsByTag(requireContext(), view as ViewGroup)
        arguments?.let {
            billTypeId = it.getInt("ARG_BILL_TYPE")
        }
        // Scoped to the activity, so this view model instance is shared with other fragments of
        // the same activity.
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        // Tapping an order opens the detail screen with the order's id as the orderId argument.
        adapter = TransactionHistoryAdapterNew(requireContext(), itemList) { _, data ->
            val bundle = Bundle()
            bundle.putInt("orderId", data.id!!)
            findNavController().navigate(R.id.orderDetailSuccessFragment, bundle)
        }

        val manager = LinearLayoutManager(mRecyclerView?.context)
        mRecyclerView?.layoutManager = manager
        (mRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mRecyclerView?.adapter = adapter
        var count = 0
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val totalItemCount = manager.itemCount
                val lastVisibleItem = manager.findFirstVisibleItemPosition()
                // Loads once no request is running and the item count is within 100 of the first
                // visible position; e.g. 120 items with position 25 visible gives 120 <= 125, so
                // the next page is requested.
                if (!isRunning && totalItemCount <= (lastVisibleItem + 100)) {
                    if (page <= totalPage) {
                        count += 1
                        loadData()
                    }
                }
            }
        })
        mSwipeRefreshLayout?.setOnRefreshListener {
            refresh()
        }
        // Posting defers the first load until the swipe layout runs its queued runnable, after the
        // setup above has finished.
        mSwipeRefreshLayout?.post { loadData() }
    }

    private fun refresh() {
        //resetEndlessScroll
        page = 1
        totalPage = 0
        isRunning = true
        // Invalidates in-flight observers before the list is cleared, so a late page from the old
        // sequence cannot be appended to the new one.
        loadGeneration += 1
        itemList.clear()
        adapter.notifyDataSetChanged()
        // Clearing tmpDate makes the first order of the reloaded list get a date header.
        tmpDate = ""
        loadData()
    }

    private fun loadData() {
        isRunning = true
        val generation = loadGeneration
        // Each call observes a new LiveData from search; the generation captured above ties this
        // observer to the current refresh cycle.
        orderViewModel.search(null, billTypeId, null, page).observe(viewLifecycleOwner) {
            if (generation != loadGeneration) return@observe
            it?.let { result ->
                when (result.status) {
                    Resource.Status.SUCCESS -> {
                        isRunning = false
                        mSwipeRefreshLayout?.isRefreshing = false
                        result.data?.data?.let { list ->
                            if (list.isNotEmpty()) {
                                // Only the first page sets totalPage, so later pages cannot change
                                // the bound.
                                if (page == 1) {
                                    totalPage = (result.data as ResPagination).total ?: 0
                                }

                                for (i in list.indices) {
                                    // a new day starts: insert a date header row
                                    if (list[i].created.toString()
                                            .convertDate(
                                                "yyyy-MM-dd HH:mm:ss",
                                                "dd MMM yyyy",
                                                Locale.US
                                            ) != tmpDate
                                    ) {
                                        // The header is an Order built from the date view type and
                                        // the raw created value, placed just before the order it
                                        // dates.
                                        itemList.add(Order(TransactionHistoryAdapterNew.VIEW_TYPE_DATE, list[i].created!!))
                                        adapter.notifyDataSetChanged()
                                    }

                                    // Collects distinct item labels across all sub-orders: title
                                    // plus subtitle when they differ (case-sensitive), otherwise
                                    // title alone, e.g. Tea/Large gives Tea Large and Rice/Rice
                                    // gives Rice.
                                    val tmpItem = ArrayList<String?>()
                                    list[i].subOrder?.let {
                                        for (j in it.indices) {
                                            it[j].items?.let {
                                                for (k in it.indices) {
                                                    if (!it[k].title.equals(
                                                            it[k].subtitle,
                                                            false
                                                        )
                                                    ) {
                                                        if (tmpItem.indexOf("${it[k].title} ${it[k].subtitle}") == -1)
                                                            tmpItem.add("${it[k].title} ${it[k].subtitle}")
                                                    } else {
                                                        if (tmpItem.indexOf(it[k].title ?: "") == -1)
                                                            tmpItem.add("${it[k].title ?: ""}")
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Fills display defaults in place: a missing table name
                                    // becomes the take-away text, a missing payment becomes 0 and
                                    // a missing invoice id becomes empty.
                                    list[i].apply {
                                        this.storeTableName = list[i].storeTableName
                                            ?: getString(R.string.take_away)
                                        this.totalPayment = list[i].totalPayment ?: 0
                                        this.invoiceId = list[i].invoiceId ?: ""
                                        // joinToString with limit 2 keeps the first two labels and
                                        // appends ..., so Rice, Tea Large, Cake shows as Rice, Tea
                                        // Large, ....
                                        this.itemListText = if (tmpItem.size > 0)
                                            tmpItem.joinToString(limit = 2) else ""
                                    }
                                    itemList.add(list[i])
                                    tmpDate =
                                        list[i].created.toString()
                                            .convertDate(
                                                "yyyy-MM-dd HH:mm:ss",
                                                "dd MMM yyyy",
                                                Locale.US
                                            )
                                    adapter.notifyDataSetChanged()
                                }
                                // Advanced only after appending, so the scroll listener requests
                                // the following page.
                                page += 1
                                mRecyclerView?.visibility = View.VISIBLE
                                errorLyt?.visibility = View.GONE
                            } else {
                                // An empty page marks the end: totalPage drops below page, so the
                                // scroll condition page <= totalPage fails.
                                totalPage = page - 1
                                // An empty first page means there are no orders at all, so the
                                // empty-state layout replaces the list.
                                if (page == 1) {
                                    mRecyclerView?.visibility = View.GONE
                                    errorLyt?.visibility = View.VISIBLE
                                    errorIconImg?.setImageResource(R.drawable.ic_empty_box)
                                    errorTxt?.text = getString(R.string.empty_bill)
                                }
                            }
                        } ?: run {
                            // Null data is treated like an empty first page; on later pages the
                            // list is left as it is.
                            if (page == 1) {
                                mRecyclerView?.visibility = View.GONE
                                errorLyt?.visibility = View.VISIBLE
                                errorIconImg?.setImageResource(R.drawable.ic_empty_box)
                                errorTxt?.text = getString(R.string.empty_bill)
                            }
                        }
                    }
                    Resource.Status.LOADING -> {
                        // The spinner shows only while the first page loads; later pages load
                        // without it.
                        mSwipeRefreshLayout?.isRefreshing = page == 1
                    }
                    Resource.Status.ERROR -> {
                        // Clearing isRunning lets scrolling retry the same page, since page was
                        // not advanced.
                        isRunning = false
                        // Errors replace the list only on the first page; errors on later pages
                        // keep the orders already loaded visible.
                        if (page == 1) {
                            mRecyclerView?.visibility = View.GONE
                            errorLyt?.visibility = View.VISIBLE
                            errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                            errorTxt?.text = result.message
                        }
                        mSwipeRefreshLayout?.isRefreshing = false
                    }
                }
            } ?: run {
                // A null resource is handled as a connection failure.
                mSwipeRefreshLayout?.isRefreshing = false
                isRunning = false
                if (page == 1) {
                    mRecyclerView?.visibility = View.GONE
                    errorLyt?.visibility = View.VISIBLE
                    errorIconImg?.setImageResource(R.drawable.ic_error_connection)
                    errorTxt?.text = getString(R.string.failed_connect)
                }
            }
        }
    }
}
