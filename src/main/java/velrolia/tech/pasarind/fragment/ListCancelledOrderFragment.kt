/*
 * Shows a swipe-to-refresh list of cancelled orders, optionally limited to one store table. On
 * activity creation it gets the activity-scoped OrderViewModel, connects the adapter to a list the
 * fragment keeps, and reads the table id from the arguments. Each load observes a search with
 * status 2 and switches between the list layout and an empty or error text. A load is triggered by
 * a swipe, once after the view is posted, and whenever the view model's shouldRefreshListBills
 * emits true.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.synthetic.main.fragment_list_cancelled_order.*
import kotlin.jvm.JvmStatic
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ListCancelledOrderAdapter
import velrolia.tech.pasarind.api.payload.Resource.Status
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class ListCancelledOrderFragment : BaseFragment() {
    private lateinit var adapter: ListCancelledOrderAdapter
    /**
     * Given to the adapter when it is built and then changed in place by loadData, with
     * notifyDataSetChanged after each change.
     */
    private var itemList = arrayListOf<Order>()
    private lateinit var orderViewModel: OrderViewModel
    /**
     * Stays null when the arguments carry no table id, and is passed to search as it is.
     */
    var storeTableId: Int? = null
    private var emptyDefaultText: CharSequence? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(false)
        init()
    }

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list_cancelled_order, parent, false)
    }

    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        val of = ViewModelProvider(requireActivity())
        orderViewModel = of.get(OrderViewModel::class.java)
        adapter = ListCancelledOrderAdapter(requireContext(), itemList)
        // Saved so that a later SUCCESS can put back the default text after an ERROR has replaced
        // it with a message.
        emptyDefaultText = emptyTxt?.text
        mRecyclerView?.setLayoutManager(LinearLayoutManager(mRecyclerView?.context))
        (mRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mRecyclerView?.adapter = adapter
        mSwipeRefreshLayout?.setOnRefreshListener { loadData() }
        // The post runs after init() returns, so initData has already set storeTableId before the
        // first search.
        mSwipeRefreshLayout?.post { loadData() }

        // Only a non-null true value reloads, so false or null emissions are ignored.
        orderViewModel.shouldRefreshListBills.observe(viewLifecycleOwner, { isReload ->
            if (isReload != null && isReload) {
                loadData()
            }
        })
    }

    private fun initData() {
        // The key is present only if newInstance got a non-null id, so storeTableId otherwise
        // keeps its null default.
        if (arguments != null && requireArguments().containsKey(STORE_TABLE_ID)) {
            storeTableId = requireArguments().getInt(STORE_TABLE_ID)
        }
    }

    private fun loadData() {
        mSwipeRefreshLayout?.isRefreshing = true

        // 2 = cancelled orders
        orderViewModel.search(storeTableId, 2)
            .observe(viewLifecycleOwner, { listState ->
                if (listState != null) {
                    when (listState.status) {
                        Status.LOADING -> mSwipeRefreshLayout?.isRefreshing = true
                        Status.SUCCESS -> {
                            emptyTxt?.text = emptyDefaultText
                            mSwipeRefreshLayout?.isRefreshing = false

                            // A null payload and an empty list both show emptyTxt. Only a
                            // non-empty list replaces itemList, so an empty result leaves the old
                            // rows in place behind the hidden layout.
                            listState.data?.data?.let { list ->
                                if (list.isNotEmpty()) {
                                    itemList.clear()
                                    adapter.notifyDataSetChanged()
                                    itemList.addAll(list)
                                    adapter.notifyDataSetChanged()
                                    successLyt?.visibility = View.VISIBLE
                                    emptyTxt?.visibility = View.GONE
                                } else {
                                    successLyt?.visibility = View.GONE
                                    emptyTxt?.visibility = View.VISIBLE
                                }
                            } ?: let {
                                successLyt?.visibility = View.GONE
                                emptyTxt?.visibility = View.VISIBLE
                            }
                        }
                        Status.ERROR -> {
                            successLyt?.visibility = View.GONE
                            emptyTxt?.visibility = View.VISIBLE
                            emptyTxt?.text = listState.message
                            mSwipeRefreshLayout?.isRefreshing = false
                        }
                    }
                }
            })
    }

    private fun eventUi() {

    }

    private fun initUi() {

    }

    companion object {
        private val STORE_TABLE_ID: String = "storeTableId"

        @JvmStatic
        fun newInstance(_pointId: Int?): ListCancelledOrderFragment {
            val fragment = ListCancelledOrderFragment()
            val args = Bundle()
            // With a null id nothing is stored, so the fragment still gets an empty Bundle as its
            // arguments.
            _pointId?.let { args.putInt(STORE_TABLE_ID, it) }
            fragment.arguments = args
            return fragment
        }
    }
}
