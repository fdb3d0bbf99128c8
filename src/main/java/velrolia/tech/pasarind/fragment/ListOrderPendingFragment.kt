/*
 * Shows a searchable, paged list of pending orders grouped under date header rows, with data
 * fetched through an activity-scoped OrderViewModel. refresh() resets the paging state, clears the
 * list and calls loadData(). loadData() observes one page request and appends its rows. The scroll
 * listener calls loadData() again when the last row is visible and no request is in flight. Each
 * refresh bumps requestGeneration, so responses to requests made before it are ignored. Search
 * edits, swipe-to-refresh and a successful status update all go through refresh(), so each of them
 * restarts from page 1.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_order_pending.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.OrderPendingAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.OrderPending
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.OrderViewModel

import timber.log.Timber

class ListOrderPendingFragment : BaseFragment() {
    private lateinit var orderViewModel: OrderViewModel
    /**
     * Shared with the adapter and holds both date header rows and order rows, so its size counts
     * headers as well as orders.
     */
    private val itemList = ArrayList<OrderPending>()
    /**
     * Formatted date of the last order appended; when the next order's formatted date differs, a
     * header row is inserted first. refresh() sets it back to "" so the first order always gets a
     * header.
     */
    private var tmpDate = ""
    private lateinit var adapter: OrderPendingAdapter
    /**
     * Set from the response total on page 1 only; the scroll listener loads more only while page
     * <= totalPage.
     */
    internal var totalPage = 0
    /**
     * True while a request is pending. It starts true so scrolling cannot load anything before the
     * first refresh. SUCCESS, ERROR and a null response clear it, while LOADING leaves it set.
     */
    internal var isRunning = true
    /**
     * Next page to request; it advances only after a non-empty page has been appended.
     */
    internal var page = 1
    private var keyword = ""
    /**
     * Last raw search text; the clear button acts only when this is non-empty.
     */
    private var q = ""
    private var isFirst = true
    private var requestGeneration = 0

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
        = inflater.inflate(R.layout.fragment_order_pending, parent, false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tablets show the title in the support action bar with an up button; other devices write
        // it into the toolbar's titleToolbar TextView, if that view exists.
        val isTablet = resources.getBoolean(R.bool.isTablet)
        val toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        if (isTablet) {
            (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.order_pending_text)
        }else {
            requireView().findViewById<TextView?>(R.id.titleToolbar)?.text = getString(R.string.order_pending_text)
        }

        MyApplication.getInstance().getViewsByTag(requireContext(), requireView() as ViewGroup)

        // get viewModel
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        // The first callback asks for confirmation before changing the order's status, using 0
        // when the item id is null. The second opens the detail screen with orderId, which must be
        // non-null here or the !! throws.
        adapter = OrderPendingAdapter(
            itemList,
            { _, item ->
                confirmationDialog(item.id ?: 0)
            },
            { _, item ->
                val bundle = Bundle()
                bundle.putInt("orderId", item.orderId!!)
                findNavController().navigate(R.id.orderDetailSuccessFragment, bundle)
            }
        )

        val layoutManager = LinearLayoutManager(rv_order_pending?.context)
        rv_order_pending?.layoutManager = layoutManager
        (rv_order_pending?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_order_pending?.adapter = adapter
        // Loads the next page once the last item becomes visible
        rv_order_pending?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: page 3, totalPage 5, not running, 12 rows including headers, and the
                // last visible position is 11, so page 3 is requested. isRunning is set before
                // loadData() so further scroll events do not request the same page again.
                if (!isRunning && page <= totalPage &&
                    layoutManager.findLastVisibleItemPosition() == itemList.size - 1
                ) {
                    isRunning = true
                    loadData()
                }
            }
        })

        // Posting waits until the swipe layout is attached, so its spinner can show. Once a
        // non-empty page has loaded, isFirst is false; destroying the view sets it back, so a
        // recreated view reloads from page 1.
        swipe_pending_order?.post {
            if (isFirst)
                refresh()
        }

        swipe_pending_order?.setOnRefreshListener {
            refresh()
        }

        searchEdt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit, including clearing the text, sets keyword and calls refresh(), so each
            // keystroke starts a new page-1 request. Only the newest request's responses reach the
            // list.
            override fun afterTextChanged(s: Editable?) {
                s?.let { input ->
                    q = input.toString()
                    if (q.isNotEmpty()) {
                        keyword = q
                        refresh()
                    } else {
                        keyword = ""
                        refresh()
                    }
                }
            }

        })


        // Setting empty text fires afterTextChanged, which resets keyword and reloads the
        // unfiltered list.
        searchDrawableLyt?.setOnClickListener {
            if (q.isNotEmpty()) {
                searchEdt?.setText("")
                hideKeyboard()
                searchEdt?.clearFocus()
            }
        }
    }


    private fun hideKeyboard() {
        try {
            // When no view has focus there is no window token, and the keyboard is left as it is.
            val binder: IBinder? = activity?.currentFocus?.windowToken
            binder?.let { token ->
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun confirmationDialog(id: Int) {
        ConfirmationDialog.Builder(requireContext())
            .setTitle(getString(R.string.dialog_title_change_status_pending_order))
            .setDescription(getString(R.string.question_change_status_pending_order))
            .setOkText(getString(R.string.btn_dialog_default_yes))
            .setCancelText(getString(R.string.btn_dialog_default_no))
            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                override fun setOnOkListener() {
                    // Sends the single id as a one-element list. On success the list reloads from
                    // page 1, and on error the response message is shown in a dialog; LOADING is
                    // ignored.
                    orderViewModel.updatePendingOrder(listOf(id), 3)
                        .observe(viewLifecycleOwner, { responseUpdate ->
                            responseUpdate?.let { res ->
                                when(res.status) {
                                    Resource.Status.SUCCESS -> {
                                        refresh()
                                    }
                                    Resource.Status.ERROR -> {
                                        DialogCustom.Builder(requireContext())
                                            .setStatus(false)
                                            .setTitle(getString(R.string.dialog_title_change_status_pending_order))
                                            .setDescription(res.message)
                                            .build().show()
                                    }
                                    else -> { }
                                }
                            }
                        })
                }

                override fun setOnCancelListener() {

                }

            })
            .build()
            .show()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // With isFirst reset, the posted block in onActivityCreated reloads when the view is
        // recreated.
        page = 1
        isFirst = true
    }

    override fun onDestroy() {
        super.onDestroy()
        page = 1
    }

    /**
     * The generation is bumped first, so observers of requests still in flight drop their results.
     * The rows are cleared and the adapter notified before loading, so old rows never mix with new
     * ones.
     */
    private fun refresh() {
        requestGeneration += 1
        page = 1
        totalPage = 0
        isRunning = true
        itemList.clear()
        adapter.notifyDataSetChanged()

        tmpDate = ""
        loadData()
    }

    internal fun loadData() {
        Timber.e("PAGE $page")
        // Captured per request and compared with requestGeneration in the observer below.
        val generation = requestGeneration
        orderViewModel.getPendingListOrder(keyword, page)
            .observe(viewLifecycleOwner, Observer { response ->
                if (generation != requestGeneration) return@Observer
                response?.let { res ->
                    when (res.status) {
                        Resource.Status.SUCCESS -> {
                            isRunning = false
                            swipe_pending_order?.isRefreshing = false
                            res.data?.data?.let { list ->
                                if (list.isNotEmpty()) {
                                    // Later pages keep the total from page 1.
                                    if (page == 1)
                                        totalPage = res.data?.total ?: 0
                                    for (item in list) {
                                        // Orders from one day followed by an order from the next
                                        // day produce header, order, order, header, order. The
                                        // comparison uses the date text reformatted to day
                                        // precision.
                                        if (
                                            item.dateCreated.toString().convertDate(
                                                "yyyy-MM-dd HH:mm:ss",
                                                "dd MMM yyyy",
                                                Locale.US
                                            ) != tmpDate
                                        ) {
                                            // Header rows carry VIEW_TYPE_DATE and the raw
                                            // dateCreated text, leaving its display format to the
                                            // adapter.
                                            itemList.add(
                                                OrderPending(OrderPendingAdapter.VIEW_TYPE_DATE,
                                                    item.dateCreated.toString())
                                            )
                                        }

                                        itemList.add(item)

                                        tmpDate = item.dateCreated.toString().convertDate(
                                            "yyyy-MM-dd HH:mm:ss",
                                            "dd MMM yyyy",
                                            Locale.US
                                        )

                                        // Runs once per appended order, each time redrawing the
                                        // whole list.
                                        adapter.notifyDataSetChanged()

                                    }

                                    // An empty page does not advance page, so the same page number
                                    // would be requested again.
                                    page += 1

                                    rv_order_pending?.visibility = View.VISIBLE
                                    lyt_error_order_pending?.visibility = View.GONE
                                    // Once cleared, the posted first-load check no longer reloads
                                    // until the view is destroyed.
                                    isFirst = false
                                } else {
                                    // An empty result hides the list and shows the empty-box
                                    // state; isFirst stays unchanged.
                                    rv_order_pending?.visibility = View.GONE
                                    lyt_error_order_pending?.visibility = View.VISIBLE
                                    iv_error_order_pending?.setImageResource(R.drawable.ic_empty_box)
                                    tv_error_order_pending?.text =
                                        getString(R.string.text_empty_order)
                                }
                            } ?: run {
                                // A response with no data list is treated like an empty one.
                                rv_order_pending?.visibility = View.GONE
                                lyt_error_order_pending?.visibility = View.VISIBLE
                                iv_error_order_pending?.setImageResource(R.drawable.ic_empty_box)
                                tv_error_order_pending?.text =
                                    getString(R.string.text_empty_order)
                            }
                        }

                        Resource.Status.ERROR -> {
                            isRunning = false
                            // Errors on later pages keep the rows already loaded and only stop the
                            // spinner.
                            if (page == 1) {
                                rv_order_pending?.visibility = View.GONE
                                lyt_error_order_pending?.visibility = View.VISIBLE
                                iv_error_order_pending?.setImageResource(R.drawable.ic_error_connection)
                                tv_error_order_pending?.text =
                                    res.message
                            }
                            swipe_pending_order?.isRefreshing = false
                        }

                        Resource.Status.LOADING -> {
                            // The spinner shows only for the first page; later pages load without
                            // it.
                            swipe_pending_order?.isRefreshing = page == 1
                        }

                    }

                } ?: run {
                    // A missing response is shown as a connection failure
                    isRunning = false
                    swipe_pending_order?.isRefreshing = false

                    // As with ERROR, only a first-page failure replaces the list with the
                    // connection-error state, here with the app's own failure text.
                    if (page == 1) {
                        rv_order_pending?.visibility = View.GONE
                        lyt_error_order_pending?.visibility = View.VISIBLE
                        iv_error_order_pending?.setImageResource(R.drawable.ic_error_connection)
                        tv_error_order_pending?.text =
                            getString(R.string.failed_connect)
                    }

                }

            })
    }

}
