/*
 * Shows a paged history of cashier sessions, grouped under day headers, together with a panel for
 * the session that is currently open and buttons that open the open-cashier, cash-in and cash-out
 * dialogs. onViewCreated wires the list, the scroll listener and the buttons, then on first
 * display posts refresh(). refresh() resets the paging state and calls getOpenCashier(), whose
 * SUCCESS branch starts loadData() for page 1. Scrolling to the end loads further pages while page
 * <= totalPage. isRunning blocks overlapping loads, and loadGeneration discards responses that
 * arrive after a later refresh.
 */
package velrolia.tech.pasarind.ui.closecashier

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView

import java.util.Locale

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.CloseCashierHistoryAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.fragment.BaseFragment
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogCashinFragment
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogCashoutFragment
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.CashierLogViewModel

import timber.log.Timber

class CashierLogFragment : BaseFragment() {

    /**
     * Set from payload.total on page 1 and compared with page by the scroll listener; loading
     * stops once page exceeds it.
     */
    var totalPage = 0
    private lateinit var cashierLogViewModel: CashierLogViewModel
    private val itemList = ArrayList<CashierLog>()
    /**
     * True while a request is in flight, so the scroll listener starts nothing. It starts true, so
     * no scroll load happens before the first response; LOADING results leave it unchanged.
     */
    var isRunning = true
    /**
     * The next page number to request. It is incremented only after a non-empty page has been
     * appended.
     */
    var page = 1
    /**
     * Open session from getOpenCashier. While it is non-null, an empty first history page does not
     * replace the screen with the empty-cash message.
     */
    private var dataOpenCashier: CashierLog? = null
    /**
     * When false at view creation, the saved error is shown again instead of reloading. Only the
     * ERROR branch of getOpenCashier sets it false, and refresh sets it back to true.
     */
    private var isFirst = true
    /**
     * Last message shown in errorLyt; empty means there is nothing to restore when the view is
     * recreated.
     */
    private var error = ""
    /**
     * Day label of the last appended item. It is kept across pages, so page 2 continuing the same
     * day adds no new header.
     */
    private var tmpDate = ""
    /**
     * Day-level label in the "id" locale; used as the grouping key for header rows.
     */
    private val formatHeader: DateTimeFormatter = DateTimeFormat.forPattern("EEEE, dd MMM yyyy").withLocale(Locale("id"))
    /**
     * Same as formatHeader plus hours and minutes; used for the open session's date text.
     */
    private val formatHeader2: DateTimeFormatter = DateTimeFormat.forPattern("EEEE, dd MMM yyyy HH:mm").withLocale(Locale("id"))
    /**
     * Parses the "open" timestamps from the API in yyyy-MM-dd HH:mm:ss form.
     */
    private val mysqlFormat: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_close_cashier_history, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity-scoped, so the same ViewModel instance outlives this view and is shared with
        // other fragments of the activity.
        cashierLogViewModel = ViewModelProvider(requireActivity())[CashierLogViewModel::class.java]
        val rv = requireView().findViewById<KmRecyclerView>(R.id.mRecyclerView)
        val layoutManager = LinearLayoutManager(rv.context)
        rv.layoutManager = layoutManager
        (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The adapter holds itemList itself, so clearing or appending to it and then notifying
        // updates the rows. A tapped row's id is passed under "cashierLogId".
        rv.adapter = CloseCashierHistoryAdapter(itemList) {
            _, cl ->
            val b = Bundle()
            b.putLong("cashierLogId", cl.id!!)
            findNavController().navigate(R.id.cashflowSummaryFragment, b)
        }

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // True when the last item is fully visible, e.g. 25 items with last completely
                // visible position 24.
                val isScrollAtEnd = layoutManager.itemCount - 1 == layoutManager.findLastCompletelyVisibleItemPosition()
                if (!isRunning && isScrollAtEnd) {
                    if(page <= totalPage)
                        loadData()
                }
            }
        })

        // These fields live on the fragment instance, so they survive a view rebuild and the
        // screen can redraw a failure without a new request.
        if (!isFirst) {
            // orientation change
            // cek error
            if (error.isEmpty()) {
                // no erro
                requireView().findViewById<KmRecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE
            } else {
                // error
                requireView().findViewById<KmRecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.errorTxt).text = error
            }
        } else {
            // Runs the first refresh on the main thread 100 ms later, through the swipe layout's
            // post queue.
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).postDelayed({
                refresh()
            }, 100)
        }

        // Pull-to-refresh discards all loaded pages and starts again from the open-cashier
        // request.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
            refresh()
        }

        // region buka kasir
        requireView().findViewById<Button>(R.id.openCashierBtn).setOnClickListener {
            // Any dialog with the same tag is removed in the same transaction, so only one copy is
            // shown.
            val fm = childFragmentManager.beginTransaction()
            val prev = childFragmentManager.findFragmentByTag("dialogOpenCashier")
            if(prev != null){
                fm.remove(prev)
            }

            // Back then pops this transaction and closes the dialog.
            fm.addToBackStack(null)
            val df = DialogOpenCashierFragment.newInstance()

            // On success the new session is written into the login session and the session is
            // assigned back through the setter. The screen is then reloaded so the open panel
            // appears.
            df.setInterface(object : DialogOpenCashierFragment.DialogOpenCashierListener {
                override fun onSuccessSave(cashierLog: CashierLog) {
                    // update login session
                    val loginSession = UserFunction.getInstance().loginSession
                    loginSession?.cashierLog = cashierLog
                    UserFunction.getInstance().loginSession = loginSession
                    df.dismiss()
                    // refresh data
                    refresh()
                }

                // On failure only a toast is shown, and the list is left as it was.
                override fun onFailedSave(errorMsg: String) {
                    Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_LONG).show()
                    df.dismiss()
                }

            })

            df.show(fm, "dialogOpenCashier")

        }
        // endregion

        // cash in
        requireView().findViewById<Button>(R.id.cashInBtn).setOnClickListener {
            // Same single-instance dialog pattern as opening the cashier, under the tag
            // "dialogCashin".
            val fm = childFragmentManager.beginTransaction()
            val prev = childFragmentManager.findFragmentByTag("dialogCashin")
            if(prev != null){
                fm.remove(prev)
            }

            fm.addToBackStack(null)
            val df = DialogCashinFragment.newInstance()

            // Success only shows a toast; the history is not reloaded.
            df.setInterface(object : DialogCashinFragment.DialogCashinFragmentListener {
                override fun onSuccessSave(data: CashierLog) {
                    df.dismiss()
                    Toast.makeText(requireContext(), getString(R.string.success_save_cashin), Toast.LENGTH_LONG).show()
                }

                override fun onFailedSave(errorMsg: String) {
                    Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_LONG).show()
                    df.dismiss()
                }

                override fun onCancel() {
                    df.dismiss()
                }
            })

            df.show(fm, "dialogCashin")

        }

        // cash out
        requireView().findViewById<Button>(R.id.cashOutBtn).setOnClickListener {
            // Same pattern again, under the tag "dialogCashout"; success only shows a toast.
            val fm = childFragmentManager.beginTransaction()
            val prev = childFragmentManager.findFragmentByTag("dialogCashout")
            if(prev != null){
                fm.remove(prev)
            }

            fm.addToBackStack(null)
            val df = DialogCashoutFragment.newInstance()

            df.setInterface(object : DialogCashoutFragment.DialogCashoutFragmentListener {
                override fun onSuccessSave(data: CashierLog) {
                    df.dismiss()
                    Toast.makeText(requireContext(), getString(R.string.success_save_cashout), Toast.LENGTH_LONG).show()
                }

                override fun onFailedSave(errorMsg: String) {
                    Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_LONG).show()
                    df.dismiss()
                }

                override fun onCancel() {
                    df.dismiss()
                }
            })

            df.show(fm, "dialogCashout")
        }

    }

    /**
     * The list is emptied and the adapter notified before the new request, so rows from the
     * previous load never mix with the new page 1.
     */
    fun refresh(){
        dataOpenCashier = null
        page = 1
        totalPage = 0
        isRunning = true
        itemList.clear()
        view?.findViewById<KmRecyclerView>(R.id.mRecyclerView)?.adapter?.notifyDataSetChanged()
        // Any observer from an earlier loadData now sees a mismatched generation and ignores its
        // result.
        loadGeneration++
        tmpDate = ""
        error = ""
        // Lets the next view creation reload instead of restoring an error, unless getOpenCashier
        // fails again.
        isFirst = true
        getOpenCashier()
    }

    /**
     * Counter of refreshes; each loadData captures it so late responses can be told apart.
     */
    private var loadGeneration = 0

    /**
     * Requests 10 items for the current page. Each call adds a new observer tied to
     * viewLifecycleOwner, so its callbacks stop once the view is destroyed.
     */
    fun loadData(){
        isRunning = true
        val generation = loadGeneration
        cashierLogViewModel.list(10, page).observe(viewLifecycleOwner) {
            // Results from a request started before the last refresh are ignored.
            if (generation != loadGeneration) return@observe
            // A null resource is handled by the run block below as "no response".
            it?.let { res ->
                when (res.status) {
                    Resource.Status.SUCCESS -> {
                        isRunning = false
                        val payload = res.data
                        if (payload != null && payload.data != null) {
                            // get data
                            if(payload.data!!.isNotEmpty()) {
                                // The first page resets grouping and stores the page limit; later
                                // pages keep both.
                                if (page == 1) {
                                    tmpDate = ""
                                    totalPage = payload.total ?: 0
                                }
                                for (item in payload.data!!) {
                                    // create header
                                    if(mysqlFormat.parseDateTime(item.open).toString(formatHeader) != tmpDate){
                                        val tmp = CashierLog(open = item.open)
                                        tmp.viewType = CloseCashierHistoryAdapter.VIEW_TYPE_HEADER
                                        itemList.add(tmp)
                                    }
                                    itemList.add(item)
                                    tmpDate = mysqlFormat.parseDateTime(item.open).toString(formatHeader)
                                    requireView().findViewById<KmRecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
                                }

                                // Only a non-empty page advances the counter, so the next scroll
                                // asks for the following page.
                                page++
                                requireView().findViewById<KmRecyclerView?>(R.id.mRecyclerView)?.visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout?>(R.id.errorLyt)?.visibility = View.GONE

                            } else if (page == 1 && dataOpenCashier == null) {
                                requireView().findViewById<KmRecyclerView?>(R.id.mRecyclerView)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.openCashierLyt).visibility = View.GONE
                                requireView().findViewById<LinearLayout?>(R.id.errorLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<TextView?>(R.id.errorTxt)?.text = getString(R.string.err_empty_cash)
                            }

                        } else {
                            // A missing payload or data list counts as a parse error, and it is
                            // shown only on page 1.
                            if (page == 1) {
                                requireView().findViewById<KmRecyclerView?>(R.id.mRecyclerView)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.openCashierLyt).visibility = View.GONE
                                requireView().findViewById<LinearLayout?>(R.id.errorLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<TextView?>(R.id.errorTxt)?.text = getString(R.string.json_parser_error)
                            }
                        }
                    }
                    // A failed first page replaces the screen and saves the message for view
                    // recreation; failures on later pages are only logged.
                    Resource.Status.ERROR -> {
                        isRunning = false
                        if (page == 1) {
                            requireView().findViewById<KmRecyclerView?>(R.id.mRecyclerView)?.visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                            error = res.message
                            requireView().findViewById<TextView?>(R.id.errorTxt)?.text = error
                            requireView().findViewById<LinearLayout>(R.id.openCashierLyt).visibility = View.GONE
                        } else {
                            Timber.e("")
                        }
                    }
                    // isRunning was already set true at the start of loadData.
                    Resource.Status.LOADING -> {
                        // do nothing
                    }
                }
            } ?: run {
                // no response
                isRunning = false
                if (page == 1) {
                    requireView().findViewById<LinearLayout>(R.id.openCashierLyt).visibility = View.GONE
                    requireView().findViewById<KmRecyclerView?>(R.id.mRecyclerView)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout?>(R.id.errorLyt)?.visibility = View.VISIBLE
                    error = getString(R.string.failed_connect)
                    requireView().findViewById<TextView?>(R.id.errorTxt)?.text = error
                }
            }
        }
    }

    /**
     * Loads the open session first. Its SUCCESS branch then starts the history load, so the two
     * requests run in that order.
     */
    private fun getOpenCashier(){
        requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE
        cashierLogViewModel.opencashier().observe(viewLifecycleOwner, Observer {
            it?.let { r ->
                when(r.status){
                    Resource.Status.SUCCESS->{
                        isRunning = false
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false
                        val data = r.data
                        requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE
                        // History loads whether or not a session is open; the data check below
                        // only decides which panel is visible.
                        loadData()
                        if(data != null){
                            dataOpenCashier = data
                            // An open session shows its panel and hides the footer; with no
                            // session the footer is shown instead.
                            requireView().findViewById<LinearLayout>(R.id.openCashierLyt).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.footerLyt).visibility = View.GONE
                            // Name and date are filled only when the cashier object is present.
                            if (data.cashier != null) {
                                requireView().findViewById<TextView>(R.id.cashierNameTxt).text = data.cashier?.name
                                requireView().findViewById<TextView>(R.id.dateTxt).text = mysqlFormat.parseDateTime(data.open).toString(formatHeader2)
                            }
                            // The panel opens the session details under the key "cashLogId", which
                            // differs from the list's "cashierLogId".
                            requireView().findViewById<LinearLayout>(R.id.openCashierGreyLyt).setOnClickListener {
                                val b = Bundle()
                                b.putLong("cashLogId", data.id!!)
                                findNavController().navigate(R.id.detailCashFragment, b)
                            }
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.openCashierLyt).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.footerLyt).visibility = View.VISIBLE
                        }
                    }
                    // On failure no history load starts and isRunning stays true, so scrolling
                    // loads nothing until a refresh. isFirst becomes false so a rebuilt view shows
                    // this error again.
                    Resource.Status.ERROR->{
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false
                        isFirst = false
                        requireView().findViewById<KmRecyclerView?>(R.id.mRecyclerView)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.openCashierLyt).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        error = r.message
                        requireView().findViewById<TextView?>(R.id.errorTxt)?.text = error
                    }
                    // Shows the refresh spinner until SUCCESS or ERROR turns it off.
                    Resource.Status.LOADING->{
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true
                    }
                }
            }
        })
    }
}
