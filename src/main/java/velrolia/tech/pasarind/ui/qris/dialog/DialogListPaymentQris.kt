/*
 * Shows a full-screen dialog that lists QRIS payments from TransactionViewModel page by page and
 * lets the user pick one, which is returned through DialogListPaymentQrisListener.onSaved. refresh
 * resets the paging state and calls loadData. loadData observes one request at a time and appends
 * each successful page into itemList, the same list instance the adapter was built on, adding day
 * headers, separators and an end marker. The scroll listener calls loadData for the next page once
 * the last row is fully visible, no request is running and pages remain. Filter values from
 * DialogFilterQrisPayment or from the clear button feed the next query, and the list and paging
 * counters are carried across recreation in the saved-state bundle.
 */
package velrolia.tech.pasarind.ui.qris.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.synthetic.main.dialog_list_payment_qris.view.*
import org.joda.time.format.DateTimeFormat
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ListPaymentQrisAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils.Factory
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber
import java.util.Locale

class DialogListPaymentQris : DialogFragment() {
  companion object {
    /**
     * The KEY_ constants name entries in the saved-state bundle. ARG_GRAND_TOTAL names the
     * optional argument read in onViewCreated.
     */
    const val KEY_ITEM_LIST = "KEY_ITEM_LIST"
    const val KEY_PAGE = "KEY_PAGE"
    const val KEY_TOTAL_PAGE = "KEY_TOTAL_PAGE"
    const val KEY_IS_FIRST = "KEY_IS_FIRST"
    const val KEY_ERROR_MESSAGE = "KEY_ERROR_MESSAGE"
    const val KEY_ERROR = "KEY_ERROR"

    const val ARG_GRAND_TOTAL = "ARG_GRAND_TOTAL"

    @JvmStatic
    fun newInstance(_totalAmount: Int? = null): DialogListPaymentQris {
      return DialogListPaymentQris().also { fragment ->
        Bundle().also { data ->
          if (_totalAmount != null) {
            data.putInt(ARG_GRAND_TOTAL, _totalAmount)
          }
        }.let {
          fragment.arguments = it
        }
      }
    }
  }

  private lateinit var transactionViewModel: TransactionViewModel

  /**
   * If this is never set, tapping save with a selected row does nothing.
   */
  private var mCallback: DialogListPaymentQrisListener? = null

  fun setInterface(callBack: DialogListPaymentQrisListener) {
    this.mCallback = callBack
  }

  interface DialogListPaymentQrisListener {
    fun onSaved(jalinId: Long)
  }

  private var totalAmount: Int? = null

  /**
   * Holds the id of the tapped row. refresh clears it to null, and the save button shows an error
   * dialog while it is null.
   */
  private var jalinId: Long? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // The dialog built by super is discarded. The returned dialog uses the bottom-up style, and
    // its window background is transparent so only the inflated layout is visible.
    super.onCreateDialog(savedInstanceState)
    return Dialog(requireContext(), R.style.DialogBottomUpStyle).also {
      it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
  }

  override fun onStart() {
    // The window exists by onStart, so this is where it is stretched to match the screen in both
    // directions and centered.
    super.onStart()
    dialog?.window?.apply {
      setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
    }
    dialog?.window?.setGravity(Gravity.CENTER)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    return inflater.inflate(
      R.layout.dialog_list_payment_qris,
      container, false
    )
  }

  /**
   * This runs before onViewCreated, so a restored itemList replaces the field before the adapter
   * is created around it. Filters, the selection and totalAmount are not part of the bundle.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(KEY_ITEM_LIST)) {
        itemList = savedInstanceState.getParcelableArrayList(KEY_ITEM_LIST)!!
      }
      isFirst = savedInstanceState.getBoolean(KEY_IS_FIRST)
      page = savedInstanceState.getInt(KEY_PAGE)
      totalPage = savedInstanceState.getInt(KEY_TOTAL_PAGE)
      errMsg = savedInstanceState.getString(KEY_ERROR_MESSAGE)
        ?: getString(R.string.empty_notification)
      error = savedInstanceState.getString(KEY_ERROR) ?: ""
    }

  }

  /**
   * Day headings are built by parsing a row's date with mysqlFormat and printing it with this
   * pattern in Indonesian. Rows whose printed text is equal belong to the same group.
   */
  private val formatHeader =
    DateTimeFormat.forPattern("EEEE, dd MMM yyyy").withLocale(Locale("id"))
  private val mysqlFormat =
    DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))

  /**
   * isRunning starts as true so the scroll listener cannot start a load before the first response.
   * Each observer emission other than LOADING sets it to false.
   */
  internal var isRunning = true
  /**
   * page is the next page to request. totalPage is read from the response total, and page is
   * compared against it as the last page number.
   */
  internal var page = 1
  internal var totalPage = 0

  /**
   * tmpDate holds the heading text of the last appended row. Because it is kept between pages, a
   * day that continues onto the next page gets no second header.
   */
  private var tmpDate = ""
  /**
   * isFirst stays true until page 1 returns rows. If it is false at recreation, onViewCreated
   * shows the restored state instead of refetching.
   */
  private var isFirst = true
  private var errMsg = ""
  private var error = ""

  /**
   * An empty string or 0 means no filter, which is the rule isSearch checks.
   */
  internal var startDate = ""
  internal var endDate = ""
  internal var customerName = ""
  internal var issuerId = 0L

  /**
   * The adapter keeps this instance, so every change to it must be followed by an adapter notify.
   */
  private var itemList = ArrayList<JalinPayment>()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The ViewModel is scoped to the activity, so it is shared with other fragments of the same
    // activity.
    transactionViewModel = ViewModelProvider(requireActivity()).get(
      TransactionViewModel::class.java
    )

    arguments?.also {
      if (it.containsKey(ARG_GRAND_TOTAL)) {
        totalAmount = it.getInt(ARG_GRAND_TOTAL)
      }
    }

    val manager = LinearLayoutManager(requireView().mRecyclerView.context)
    requireView().mRecyclerView.also {
      it.layoutManager = manager
      (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
      // Selection is single: every row is cleared, the tapped row is marked, all rows are rebound,
      // save is enabled and the id is kept. A null item throws.
      it.adapter = ListPaymentQrisAdapter(requireContext(), itemList) { _, item ->
        itemList.forEach {
          it.selected = false
        }
        item!!.selected = true
        requireView().mRecyclerView.adapter?.notifyDataSetChanged()
        requireView().saveBtn.isEnabled = true

        jalinId = item.id
      }
      it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)
          // For example, with 20 rows the bottom is reached when row 19 is the last fully visible
          // row.
          val isScrollToLast =
            manager.itemCount - 1 == manager.findLastCompletelyVisibleItemPosition()
          // page has already been advanced past the last loaded page. With totalPage 3, loading
          // page 3 sets page to 4, so scrolling stops requesting.
          if (!isRunning && isScrollToLast && page <= totalPage) {
            loadData()
          }
        }
      })
    }

    // After recreation, the restored rows or the stored error are shown without a new request. On
    // the first show, refresh is posted 100 ms later on the swipe layout.
    if (!isFirst) {
      if (error.isEmpty()) {
        requireView().mRecyclerView.visibility = View.VISIBLE
        requireView().errorLyt.visibility = View.GONE
      } else {
        requireView().mRecyclerView.visibility = View.GONE
        requireView().errorLyt.visibility = View.VISIBLE
        requireView().errorTxt.text = error
      }
    } else {
      requireView().mSwipeRefreshLayout.postDelayed({
        refresh()
      }, 100)
    }

    requireView().mSwipeRefreshLayout?.setOnRefreshListener {
      refresh()
    }

    if (totalAmount != null) {
      // The grand total is shown as rupiah text from Factory.rupiahFormat.
      requireView().totalPembayaranTxt.text = Factory.rupiahFormat(totalAmount!!)
      requireView().totalPembayaranTxt.visibility = View.VISIBLE
    } else {
      requireView().totalPembayaranTxt.visibility = View.GONE
    }

    requireView().leftMenuLyt.setOnClickListener {
      dialog?.dismiss()
    }

    requireView().saveBtn.setOnClickListener {
      // jalinId is only set by a row tap. The dialog is not dismissed here, so closing it is left
      // to the listener.
      if (jalinId != null) {
        mCallback?.onSaved(jalinId!!)
      } else {
        DialogCustom.Builder(requireContext()).setStatus(false)
          .setTitle(getString(R.string.title_error))
          .setDescription(getString(R.string.dialog_content_payment_qris))
          .build().show()
      }
    }

    requireView().filterMenuLyt.setOnClickListener {
      // Any earlier fragment tagged dialogBottomSheet is removed in the same transaction. The
      // transaction goes on the back stack before the filter dialog is shown with it.
      childFragmentManager.beginTransaction().also {
        childFragmentManager.findFragmentByTag("dialogBottomSheet")?.also { data ->
          it.remove(data)
        }
        it.addToBackStack(null)
      }.also { transaction ->
        DialogFilterQrisPayment.newInstance().also {
          it.setInterface(object : DialogFilterQrisPayment.DialogFilterQrisPaymentListener {
            // The submitted filters replace the current ones, the list reloads from page 1, and
            // the filter dialog closes.
            override fun onSubmit(_customerName: String, _startDate: String, _endDate: String,
                                  _issuerId: Long) {
              startDate = _startDate
              endDate = _endDate
              customerName = _customerName
              issuerId = _issuerId

              Timber.e("NOVA - customerName:$customerName")
              Timber.e("NOVA - startDate:$startDate")
              Timber.e("NOVA - endDate:$endDate")
              Timber.e("NOVA - issuerId:$issuerId")

              refresh()

              it.dismiss()
            }
          })
        }.show(transaction, "dialogBottomSheet")
      }
    }

    // Resetting to the no-filter values makes isSearch false, so the reload hides the search bar.
    requireView().clearSearchLyt.setOnClickListener {
      customerName = ""
      startDate = ""
      endDate = ""
      issuerId = 0

      refresh()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // itemList may also hold the header, separator and end-marker rows, and they are restored
    // along with the data rows.
    outState.putParcelableArrayList(KEY_ITEM_LIST, itemList)
    outState.putInt(KEY_PAGE, page)
    outState.putInt(KEY_TOTAL_PAGE, totalPage)
    outState.putBoolean(KEY_IS_FIRST, isFirst)
    outState.putString(KEY_ERROR_MESSAGE, errMsg)
    outState.putString(KEY_ERROR, error)
  }

  /**
   * The list is cleared and the adapter is notified before loading, so stale rows vanish at once.
   * Setting isRunning to true blocks scroll-triggered loads until the response arrives.
   */
  internal fun refresh() {
    page = 1
    totalPage = 0
    isRunning = true
    jalinId = null
    error = ""
    itemList.clear()
    view?.mRecyclerView?.adapter?.notifyDataSetChanged()
    loadData()
  }

  /**
   * isSearch returns true when any filter is set. It decides whether the search-result bar is
   * shown.
   */
  private fun isSearch(): Boolean {
    return customerName.isNotEmpty() || startDate.isNotEmpty() || endDate.isNotEmpty() || issuerId > 0L
  }

  /**
   * listLiveData keeps the last requested LiveData so its observers can be detached before the
   * next request. Otherwise an older page's emissions would keep appending to itemList.
   */
  private var listLiveData: LiveData<*>? = null

  internal fun loadData() {
    listLiveData?.removeObservers(viewLifecycleOwner)
    transactionViewModel.getListPaymentQris(
      customerName, startDate, endDate, issuerId, page)
      .also { listLiveData = it }
      .observe(viewLifecycleOwner, Observer {
        // Every emission first stops the spinner. LOADING turns it back on.
        requireView().mSwipeRefreshLayout.isRefreshing = false

        isRunning = false

        it?.apply {
          when (it.status) {
            Resource.Status.SUCCESS -> {
              it.data?.data?.also { it2 ->
                if (it2.isNotEmpty()) {
                  if (page == 1) {
                    // Clearing tmpDate guarantees that the first row of a fresh list gets a
                    // header.
                    tmpDate = ""
                    isFirst = false

                    // A null total becomes 0. Then page 2 is already greater than 0, so the end
                    // marker is added and paging stops after page 1.
                    totalPage = ((it.data as ResPagination).total) ?: 0
                    requireView().saveLyt.visibility = View.VISIBLE
                    requireView().successLyt.visibility = View.VISIBLE
                    requireView().filterMenuLyt.visibility = View.VISIBLE
                    requireView().errorLyt.visibility = View.GONE
                    requireView().searcResultTxt.text = getString(R.string.label_search_result)
                    if (isSearch()) {
                      requireView().searchLyt.visibility = View.VISIBLE
                    } else {
                      requireView().searchLyt.visibility = View.GONE
                    }
                  }

                  // page is advanced before the loop, so the page > totalPage check inside it
                  // means this was the last page. For example, with totalPage 2, loading page 2
                  // makes page 3, and the end marker follows the last row.
                  page++

                  it2.forEachIndexed { index, jalinPayment ->

                    val tempDate = mysqlFormat.parseDateTime(jalinPayment.date)
                      .toString(formatHeader)

                    // A new day starts a new group: separator (type 3) then date header (type 1)
                    if (tempDate != tmpDate) {
                      // A separator is added only between groups, never before the first header.
                      if (itemList.isNotEmpty()) {
                        itemList.add(JalinPayment(viewType = JalinPayment.VIEW_TYPE_FOOTER))
                      }
                      itemList.add(
                          JalinPayment(
                              viewType = JalinPayment.VIEW_TYPE_HEADER,
                              date = jalinPayment.date))
                    }

                    itemList.add(jalinPayment)
                    tmpDate = mysqlFormat.parseDateTime(jalinPayment.date)
                      .toString(formatHeader)
                    // The adapter is notified after each appended row. Any end marker added after
                    // the final notify is picked up by the next notify.
                    requireView().mRecyclerView.adapter?.notifyDataSetChanged()

                    // End-of-list marker (type 4) after the last item of the last page
                    if (page > totalPage) {
                      if (index == it2.size - 1) {
                        itemList.add(JalinPayment(viewType = JalinPayment.VIEW_TYPE_END_FOOTER))
                      }
                    }
                  }
                } else {
                  // An empty page 1 shows the error layout, with an empty-search message when
                  // filters are set and the empty_bill message otherwise. An empty later page
                  // changes no views.
                  if (page == 1) {
                    requireView().saveLyt.visibility = View.VISIBLE
                    requireView().filterMenuLyt.visibility = View.INVISIBLE
                    requireView().successLyt?.visibility = View.GONE
                    requireView().errorLyt?.visibility = View.VISIBLE
                    if (isSearch()) {
                      requireView().searchLyt.visibility = View.VISIBLE
                      requireView().searcResultTxt.text =
                        getString(R.string.label_empty_search_result)
                      requireView().errorTxt?.text = getString(R.string.label_empty_search_result)
                    } else {
                      requireView().searchLyt.visibility = View.GONE
                      requireView().searcResultTxt.text = getString(R.string.label_search_result)
                      requireView().errorTxt?.text = getString(R.string.empty_bill)
                    }
                  }
                }
              } ?: run {
                // A successful response without a data list is shown as a parse error, but only on
                // page 1.
                if (page == 1) {
                  requireView().searchLyt.visibility = View.GONE
                  requireView().saveLyt.visibility = View.GONE
                  requireView().filterMenuLyt.visibility = View.INVISIBLE
                  requireView().successLyt?.visibility = View.GONE
                  requireView().errorLyt?.visibility = View.VISIBLE
                  requireView().errorTxt?.text = getString(R.string.json_parser_error)
                  requireView().searcResultTxt.text = getString(R.string.label_search_result)
                }
              }
            }
            // On page 1 the message is stored in error, so recreation shows it again. Errors on
            // later pages leave the loaded rows in place.
            Resource.Status.ERROR -> {
              requireView().mSwipeRefreshLayout.isRefreshing = false
              isRunning = false
              if (page == 1) {
                requireView().searchLyt.visibility = View.GONE
                requireView().searcResultTxt.text = getString(R.string.label_search_result)
                requireView().saveLyt.visibility = View.GONE
                requireView().filterMenuLyt.visibility = View.INVISIBLE
                requireView().successLyt?.visibility = View.GONE
                requireView().errorLyt?.visibility = View.VISIBLE
                error = it.message
                requireView().errorTxt?.text = error
              }
            }
            Resource.Status.LOADING -> {
              isRunning = true
              requireView().mSwipeRefreshLayout.isRefreshing = true
            }
          }
        } ?: run {
          // A null resource is treated as a connection failure on page 1. The list is hidden and
          // failed_connect is stored in error.
          isRunning = false
          if (page == 1) {
            requireView().searchLyt.visibility = View.GONE
            requireView().searcResultTxt.text = getString(R.string.label_search_result)
            requireView().filterMenuLyt.visibility = View.INVISIBLE
            requireView().mRecyclerView?.visibility = View.GONE
            requireView().errorLyt?.visibility = View.VISIBLE
            error = getString(R.string.failed_connect)
            requireView().errorTxt?.text = error
          }
        }
      })
  }
}
