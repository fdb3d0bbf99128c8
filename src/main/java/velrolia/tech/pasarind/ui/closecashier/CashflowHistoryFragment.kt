/*
 * Shows the paged cash-flow history of one cashier log and lets the user move on to closing it.
 * The log id comes from the fragment arguments and drives two requests to a view model shared with
 * the activity: one for the log's detail, which decides whether the footer shows, and one for the
 * history pages. Paging state (page, totalPage, isRunning, loadGeneration) is shared by the scroll
 * listener, refresh() and loadData(). refresh() must reset that state before loadData() runs, so
 * that results from older requests are dropped.
 */
package velrolia.tech.pasarind.ui.closecashier

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import kotlinx.android.synthetic.main.fragment_cashflow_history.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.CashFlowAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.CashFlow
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.fragment.BaseFragment
import velrolia.tech.pasarind.fragment.dialog.PINDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogCloseCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.CashierLogViewModel

import timber.log.Timber

class CashflowHistoryFragment : BaseFragment() {

    companion object {
        /**
         * Argument key read into cashierLogId in onViewCreated; openSummary builds its own bundle
         * under the key "cashierLogId" instead.
         */
        const val ARG_CASH_LOG_ID = "cashLogId"
    }

    /**
     * Obtained with requireActivity() as owner, so every fragment of the same activity gets the
     * same view model instance.
     */
    private lateinit var cashierLogViewModel : CashierLogViewModel
    /**
     * Stays null when the fragment has no arguments; loadData then requests log 0, and
     * getDetailCashierLog sends no request.
     */
    private var cashierLogId:Long? = null
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cashflow_history, parent, false)
    }
    @SuppressLint("SetTextI18n")
    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        leftMenuLyt?.setOnClickListener {
            Timber.e("KLIIKKKKK")
            findNavController().popBackStack()
        }

        cashierLogViewModel = ViewModelProvider(requireActivity()).get(CashierLogViewModel::class.java)
        arguments?.let {
            // Bundle.getLong returns 0 when the key is absent, so a bundle without this key gives
            // 0 rather than null.
            cashierLogId = it.getLong(ARG_CASH_LOG_ID)
        }

        mRecyclerView.apply {
            val linearLayoutManager  = LinearLayoutManager(context)
            layoutManager = linearLayoutManager
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = CashFlowAdapter(requireContext(), itemList)

            // load the next page once the last item is fully visible
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Example: with 10 rows loaded, lastItem is 9; once row 9 is fully on screen,
                    // isLastItem is true and the next page may be requested.
                    val lastItemValue = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    val lastItem = linearLayoutManager.itemCount-1
                    val isLastItem = lastItem == lastItemValue
                    // isRunning blocks a second request while one is in flight, because every
                    // scroll event reaches this check.
                    if (!isRunning && isLastItem) {
                        if (page <= totalPage) {
                            loadData()
                        }
                    }
                }
            })

        }

        // Rebuilds the list or error layout from the kept state instead of fetching again; on the
        // first display, both requests start 100 ms later through the swipe layout's handler.
        if (!isFirst) {
            if (error.isEmpty()) {
                errorLyt.visibility = View.GONE
                mRecyclerView.visibility = View.VISIBLE
            } else {
                mRecyclerView.visibility = View.GONE
                errorLyt.visibility = View.VISIBLE
                errorTxt.text = error
            }
        } else {
            mSwipeRefreshLayout.postDelayed({
                getDetailCashierLog()
                refresh()
            }, 100)
        }

        // Pull-to-refresh reloads the footer state and restarts paging from page 1.
        mSwipeRefreshLayout?.setOnRefreshListener {
            getDetailCashierLog()
            refresh()
        }

        closeCashierBtn.setOnClickListener {
            // The summary opens only from the PIN dialog's callback.
            PINDialog.show(childFragmentManager) {
                openSummary()
            }
        }
    }

    private fun openSummary() {
        val args = Bundle()
        args.putLong("cashierLogId", cashierLogId?:0)
        // Popping this fragment first means Back from the summary skips the history list.
        findNavController().popBackStack()
        findNavController().navigate(R.id.cashflowSummaryFragment, args)
    }

    private fun openDialogCloseCashier() {
        cashierLogId?.apply {
            val ft = childFragmentManager.beginTransaction()
            val prev = childFragmentManager.findFragmentByTag("dialogCloseCashier")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            val dialog = DialogCloseCashierFragment.newInstance(this, 0.0, 0.0, 0.0)
            dialog.setInterface(object : DialogCloseCashierFragment.DialogCloseCashierFragmentListener {
                override fun onFailedSave(errorMsg: String) {
                    dialog.dismiss()
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_close_cashier))
                        .setDescription(errorMsg)
                        .build()
                        .show()
                }

                override fun onFailedGetTotal() {
                    dialog.dismiss()
                    Toast.makeText(requireContext(), getString(R.string.failed_connect), Toast.LENGTH_LONG).show()
                }

                override fun onSuccessSave(cashierLog: CashierLog) {
                    val loginSession = UserFunction.instance?.loginSession
                    loginSession?.cashierLog = null
                    UserFunction.instance?.loginSession = loginSession

                    dialog.dismiss()
                    val args = Bundle()
                    args.putLong("cashierLogId", this@apply)
                    findNavController().popBackStack()
                    findNavController().navigate(R.id.detailCloseCashierFragment, args)
                }

            })
            dialog.show(ft, "dialogCloseCashier")
        }
    }

    private fun getDetailCashierLog() {
        cashierLogId?.apply {
            // Observed with viewLifecycleOwner, so the observer is removed when the view is
            // destroyed.
            cashierLogViewModel.detail(this).observe(viewLifecycleOwner, Observer {
                it?.let {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            val cashierLog = it.data
                            cashierLog?.apply {
                                // The footer is shown only while the log's close value is null; an
                                // error also hides it.
                                if (close == null) footerLyt?.visibility = View.VISIBLE
                                else footerLyt?.visibility = View.GONE
                            }
                        }
                        Resource.Status.ERROR -> {
                            footerLyt?.visibility = View.GONE
                        }
                        else -> {}
                    }
                }
            })
        }
    }

    private fun refresh() {
        // Order matters: paging state and the list are reset and the adapter is notified before
        // loadGeneration is bumped and page 1 is requested. Example: a page-3 request started
        // under generation 2 returns after a refresh has set generation 3; its observer sees 2 !=
        // 3 and discards the result.
        page = 1
        totalPage = 0
        isRunning = true
        itemList.clear()
        mRecyclerView?.adapter?.notifyDataSetChanged()
        loadGeneration++
        loadData()
    }

    /**
     * Starts as true, so the scroll listener cannot trigger a load before the first refresh.
     */
    var isRunning = true
    var page = 1
    var totalPage = 0
    private var isFirst = true
    private var error = ""
    private val itemList = arrayListOf<CashFlow>()
    private var loadGeneration = 0

    fun loadData() {
        isRunning = true
        // Captured per call so each observer can compare it with the current generation when its
        // result arrives.
        val generation = loadGeneration
        cashierLogViewModel.cashflowHistory(cashierLogId?:0, 10, page).observe(
            viewLifecycleOwner, Observer {
                // Results from a request started before the last refresh are ignored.
                if (generation != loadGeneration) return@Observer
                // Runs for every status, LOADING included, so the spinner stops as soon as any
                // current result arrives.
                mSwipeRefreshLayout.isRefreshing = false
                // Set only by a handled status; a null resource leaves it false and falls through
                // to the connection-error branch below.
                var success = false
                it?.let {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            isRunning = false
                            val data = it.data?.data
                            if (!data.isNullOrEmpty()) {
                                if (page == 1) {
                                    // The total is read only from the first page's response and is
                                    // later compared with page by the scroll listener; a missing
                                    // total gives 0.
                                    totalPage = (it.data as ResPagination<CashFlow>).total ?: 0
                                }
                                itemList.addAll(data)
                                mRecyclerView.adapter?.notifyDataSetChanged()
                                // page moves forward only when rows arrived; after an empty later
                                // page it stays put, and the list keeps its rows.
                                page++

                                mRecyclerView?.visibility = View.VISIBLE
                                errorLyt?.visibility = View.GONE
                            } else {
                                // The empty-data message replaces the list only on page 1; an
                                // empty later page changes nothing on screen.
                                if (page == 1) {
                                    mRecyclerView?.visibility = View.GONE
                                    errorLyt?.visibility = View.VISIBLE
                                    errorTxt?.text = getString(R.string.json_parser_error)
                                }
                            }

                            success = true
                        }
                        Resource.Status.ERROR -> {
                            isRunning = false
                            if (page == 1) {
                                mRecyclerView?.visibility = View.GONE
                                errorLyt?.visibility = View.VISIBLE
                                // The message is kept in error so the branch at the top of
                                // onViewCreated can show it again.
                                error = it.message
                                errorTxt?.text = error
                            }

                            success = true
                        }

                        // isRunning stays true while loading, so the scroll listener does not
                        // start a duplicate request.
                        Resource.Status.LOADING -> {
                            success = true
                        }
                    }
                }

                if (!success) {
                    isRunning = false
                    // As with other errors, the error layout appears only for page 1; a failed
                    // later page only clears isRunning, so scrolling can try again.
                    if (page == 1) {
                        mRecyclerView?.visibility = View.GONE
                        errorLyt?.visibility = View.VISIBLE
                        error = getString(R.string.failed_connect)
                        errorTxt?.text = error
                    }
                }
            })
    }

}
