/*
 * Shows a paged list of QRIS payment records with a header, plus a filter panel for customer name,
 * date range and issuer. The filter values live in fields. refresh resets paging and empties the
 * list, then loadData asks TransactionViewModel for the current page and, on success, appends it
 * to the same list PendingMoneyAdapter was given. Scrolling to the last row requests the next page
 * once the previous response has cleared isRunning. The list, paging and filters go into the
 * saved-state bundle, so a recreated fragment redraws from them instead of asking for page 1
 * again. The issuer spinner is filled from QrisViewModel, with a placeholder at index 0 that means
 * no issuer.
 */
package velrolia.tech.pasarind.fragment

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.PendingMoneyAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.QrisViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class QrisHistoryTabFragment : BaseFragment() {

    /**
     * Next page to request. It starts at 1, is reset by refresh and goes up by one after each
     * non-empty page is appended.
     */
    private var page: Int = 1
    /**
     * Stays true until a non-empty first page arrives. While it is true, onViewCreated requests
     * data instead of redrawing from the saved fields.
     */
    private var isFirst = true
    /**
     * Text for the error layout, set when a first page fails or no resource comes back. It is not
     * put in the saved bundle, so a recreated instance starts with it empty.
     */
    private var error = ""
    /**
     * Blocks scroll-triggered paging while a request is pending. It starts true, so scrolling
     * cannot page until the first observer callback clears it.
     */
    private var isRunning = true
    /**
     * Holds the `total` value from the first page's response. Paging goes on while page <=
     * totalPage.
     */
    private var totalPage = 0
    /**
     * Read from the first item of page 1 and shown rupiah-formatted in the header when no filter
     * is active.
     */
    private var grandTotal = 0
    private var customerName = ""
    /**
     * Backing list handed to PendingMoneyAdapter. After onViewCreated it is only cleared and
     * appended in place; assigning a new list to the field would not change the list the adapter
     * was given.
     */
    private var itemList = ArrayList<JalinPayment>()
    /**
     * Restored with the empty-notification string as default when the bundle lacks the key.
     */
    private var errMsg = ""
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var qrisViewModel: QrisViewModel
    /**
     * Parallel to issuerNameList: the id at index i belongs to the name at index i. Index 0 is the
     * placeholder, with an empty id.
     */
    private val issuerIdList = ArrayList<String>()
    private val issuerNameList = ArrayList<String>()
    private lateinit var issuerIdAdapter: velrolia.tech.pasarind.adapter.SpinnerAdapter
    /**
     * startDate and endDate are in yyyy-MM-dd form; an empty string means no bound.
     */
    private var startDate = ""
    private var endDate = ""
    /**
     * 0 means no issuer filter; isSearch counts only values above 0.
     */
    private var issuerId: Long = 0
    /**
     * Display format: day, full English month name, four-digit year. The fixed English locale
     * makes parsing and printing independent of the device language.
     */
    private val format = DateTimeFormat.forPattern("dd MMMM yyyy").withLocale(Locale("en"))
    private val mysqlFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withLocale(Locale("en"))
    /**
     * Cleared whenever a non-empty first page arrives.
     */
    private var tmpDate : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Present only when the fragment is recreated. Missing keys fall back to Bundle defaults
        // (0, false, or the given default string).
        savedInstanceState?.let {
            if (it.containsKey(KEY_ITEM_LIST))
                // If the key is absent, itemList stays the fresh empty list.
                itemList = it.getParcelableArrayList<JalinPayment>(KEY_ITEM_LIST) as ArrayList<JalinPayment>
            isFirst = it.getBoolean(KEY_IS_FIRST)
            customerName = it.getString(KEY_CUSTOMER_NAME, "")
            grandTotal = it.getInt(KEY_TOTAL_PENDING_MONEY)
            page = it.getInt(KEY_PAGE)
            totalPage = it.getInt(KEY_TOTAL_PAGE)
            errMsg = it.getString(KEY_ERROR_MESSAGE, getString(R.string.empty_notification))
            startDate = it.getString(KEY_START_DATE, "")
            endDate = it.getString(KEY_END_DATE, "")
            issuerId = it.getLong(KEY_ISSUER_ID)
        }
    }

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_qris_history_tab, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both ViewModels are scoped to the activity, so they outlive this fragment's view and are
        // shared with anything else that gets them from the same activity.
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        qrisViewModel = ViewModelProvider(requireActivity()).get(QrisViewModel::class.java)
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val manager = LinearLayoutManager(mRecyclerView.context)
        mRecyclerView.layoutManager = manager
        (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // A tapped row opens the detail dialog for its payment; the position argument is ignored.
        mRecyclerView.adapter = PendingMoneyAdapter(requireContext(), itemList) { _, jalinPayment ->
            openDialogDetailTransactionQris(jalinPayment)
        }
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // load the next page once the last item is fully shown
                val isLastItemVisible = manager.itemCount - 1 == manager.findLastCompletelyVisibleItemPosition()
                // isRunning stops repeated scroll events from sending duplicate requests for one
                // page. page <= totalPage stops paging at the end. Example: with totalPage 3, page
                // is 4 after three pages, so no fourth request goes out.
                if (!isRunning && isLastItemVisible && page <= totalPage)
                    loadData()
            }
        })

        // Copies the widget values into the filter fields, shows the reset button and reloads from
        // page 1.
        requireView().findViewById<Button>(R.id.btn_action_filter).setOnClickListener{
            val spinner = requireView().findViewById<Spinner>(R.id.issuerIdSpinner)
            // Position 0 is the placeholder, whose empty id would throw in toLong, so it maps to
            // 0L. Example: position 2 takes issuerIdList[2] and converts that id string.
            issuerId = if (spinner.selectedItemPosition > 0)
                issuerIdList[spinner.selectedItemPosition].toLong()
            else
                0L

            customerName = requireView().findViewById<AppCompatEditText>(R.id.customerNameTxt).text.toString()
            // The fields show dates in the English "dd MMMM yyyy" form. The request needs
            // "yyyy-MM-dd". An empty start field leaves the earlier start unchanged; an empty end
            // field (a new start date clears it) sends no end date.
            if (requireView().findViewById<TextView>(R.id.startDateTxt).text.toString().isNotEmpty())
                // The date dialogs fill these fields with the same display format, so the text
                // parses back before it is rewritten as yyyy-MM-dd.
                startDate = format.parseDateTime(requireView().findViewById<TextView>(R.id.startDateTxt)
                        .text
                        .toString()).toString(mysqlFormat)
            endDate = if (requireView().findViewById<TextView>(R.id.endDateTxt).text.toString().isNotEmpty())
                format.parseDateTime(requireView().findViewById<TextView>(R.id.endDateTxt)
                        .text
                        .toString()).toString(mysqlFormat)
            else ""

            // The separator and reset button are shown only after a filter has been applied; both
            // reset paths hide them again.
            requireView().findViewById<View>(R.id.separatorView).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.resendBtn).visibility = View.VISIBLE
            refresh()
        }

        // Clears all four filter fields and their widgets, hides the reset controls and reloads
        // without filters.
        requireView().findViewById<Button>(R.id.resendBtn).setOnClickListener {
            customerName = ""
            startDate = ""
            endDate = ""
            issuerId = 0
            requireView().findViewById<TextView>(R.id.startDateTxt).text = ""
            requireView().findViewById<TextView>(R.id.endDateTxt).text = ""
            requireView().findViewById<AppCompatEditText>(R.id.customerNameTxt).setText("")
            // Selecting index 0 puts the spinner back on the placeholder; the spinner listener
            // then recolours its text.
            requireView().findViewById<Spinner>(R.id.issuerIdSpinner).setSelection(0,true)
            requireView().findViewById<View>(R.id.separatorView).visibility = View.GONE
            requireView().findViewById<Button>(R.id.resendBtn).visibility = View.GONE
            refresh()
        }

        // Does the same reset as the reset button, from the clear-search area.
        requireView().findViewById<LinearLayout>(R.id.clearSearchLyt).setOnClickListener {
            customerName = ""
            startDate = ""
            endDate = ""
            issuerId = 0
            requireView().findViewById<TextView>(R.id.startDateTxt).text = ""
            requireView().findViewById<TextView>(R.id.endDateTxt).text = ""
            requireView().findViewById<AppCompatEditText>(R.id.customerNameTxt).setText("")
            requireView().findViewById<Spinner>(R.id.issuerIdSpinner).setSelection(0,true)
            requireView().findViewById<View>(R.id.separatorView).visibility = View.GONE
            requireView().findViewById<Button>(R.id.resendBtn).visibility = View.GONE
            refresh()
        }

        // A restored instance that already showed a non-empty first page redraws the header from
        // its fields and skips the request. error keeps a value here only if the same instance
        // rebuilds its view.
        if (!isFirst) {
            if (error.isEmpty()) {
                if (itemList.isNotEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.successLyt).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE

                    requireView().findViewById<TextView>(R.id.searcResultTxt).text = getString(R.string.label_search_result)
                    requireView().findViewById<TextView>(R.id.totalPendingMoneyTxt).text = Utils.rupiahFormat(grandTotal)

                    if (isSearch()){
                        requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.totalPendingMoneyLyt).visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.totalPendingMoneyLyt).visibility = View.VISIBLE
                    }
                }

                // With or without restored items, the success layout is shown and the header
                // follows isSearch.
                requireView().findViewById<RelativeLayout>(R.id.successLyt).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE

                if (isSearch()){
                    requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.totalPendingMoneyLyt).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.totalPendingMoneyLyt).visibility = View.VISIBLE
                }

            } else {
                // Shows the last error text in place of the list.
                requireView().findViewById<RelativeLayout>(R.id.successLyt).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.errorTxt).text = error
            }
        } else {
            // The first load is posted with a 100 ms delay, so refresh runs from the message queue
            // after onViewCreated has returned.
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).postDelayed({
                refresh()
            }, 100)
        }

        // Pull-to-refresh resets to page 1 with the current filters.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
            refresh()
        }

        // Rebuilds the issuer spinner each time the view is created.
        definePjspSpinner()

        requireView().findViewById<LinearLayout>(R.id.startDateLyt).setOnClickListener {
            startDateDialog()
        }

        // The end-date dialog parses the start-date text for its minimum, and an empty string
        // would not parse, so it opens only after a start date is chosen.
        requireView().findViewById<LinearLayout>(R.id.endDateLyt).setOnClickListener {
            val startDate = requireView().findViewById<TextView>(R.id.startDateTxt).text
            if (startDate.isNotEmpty())
                endDateDialog()
            else Toast.makeText(requireContext(), getString(R.string.label_choose_start_date), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the list, the paging position, the filters and the header values, so onCreate can
     * restore them and onViewCreated can skip the first request.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_ITEM_LIST, itemList)
        outState.putInt(KEY_PAGE, page)
        outState.putInt(KEY_TOTAL_PAGE, totalPage)
        outState.putBoolean(KEY_IS_FIRST, isFirst)
        outState.putString(KEY_ERROR_MESSAGE, errMsg)
        outState.putString(KEY_CUSTOMER_NAME, customerName)
        outState.putInt(KEY_TOTAL_PENDING_MONEY, grandTotal)
        outState.putString(KEY_START_DATE, startDate)
        outState.putString(KEY_END_DATE, endDate)
        outState.putLong(KEY_ISSUER_ID, issuerId)
    }

    /**
     * Resets paging before loadData so the request asks for page 1 and the page == 1 branches
     * redraw the header. Setting isRunning keeps scroll paging off until the response arrives.
     */
    private fun refresh(){
        page = 1
        totalPage = 0
        isRunning = true
        itemList.clear()
        loadData()
    }

    /**
     * True if any filter is set. It chooses between the search header and the total header.
     * Example: only issuerId 5 set gives true.
     */
    private fun isSearch(): Boolean = customerName.isNotEmpty() || startDate.isNotEmpty()
            || endDate.isNotEmpty() || issuerId > 0

    /**
     * Each call observes the LiveData returned for the current filters and page, tied to the
     * view's lifecycle. Every callback first clears the refresh spinner and isRunning. The status
     * branch may then set them again.
     */
    fun loadData(){
        transactionViewModel.getListPaymentQris(customerName, startDate, endDate, issuerId, page).observe(viewLifecycleOwner, { resource ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
            isRunning = false

            // flag is false only when the resource itself is null. Every status branch yields true
            // or leaves the callback early.
            val flag = resource?.let {
                when (it.status){
                    Resource.Status.LOADING -> {
                        // Keeps paging blocked and the spinner showing until a final status
                        // arrives.
                        isRunning = true
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
                        true
                    }

                    Resource.Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
                        isRunning = false
                        // Only a failed first page replaces the screen with the error. A later
                        // failed page keeps the list, and page is not advanced, so the next scroll
                        // to the end asks for the same page again.
                        if (page == 1){
                            requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.searcResultTxt).text = getString(R.string.label_search_result)
                            requireView().findViewById<RelativeLayout>(R.id.successLyt)
                                ?.visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)
                                ?.visibility = View.VISIBLE

                            error = resource.message

                            requireView().findViewById<TextView>(R.id.errorTxt)
                                ?.text = error

                        }
                        true
                    }

                    Resource.Status.SUCCESS -> {
                        val item = resource.data
                        item?.data?.let { data ->
                            if (data.isNotEmpty()) {
                                // The header, totalPage and grandTotal come only from the first
                                // page. Example: a null grandTotal on the first item shows 0.
                                if (page == 1) {
                                    tmpDate = ""
                                    isFirst = false
                                    totalPage = (resource.data as ResPagination<*>).total ?: 0

                                    requireView().findViewById<RelativeLayout>(R.id.successLyt).visibility = View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE

                                    requireView().findViewById<TextView>(R.id.searcResultTxt).text = getString(R.string.label_search_result)
                                    grandTotal = data[0].grandTotal  ?: 0
                                    requireView().findViewById<TextView>(R.id.totalPendingMoneyTxt).text = Utils.rupiahFormat(grandTotal)

                                    if (isSearch()){
                                        requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.VISIBLE
                                        requireView().findViewById<LinearLayout>(R.id.totalPendingMoneyLyt).visibility = View.GONE
                                    } else {
                                        requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.totalPendingMoneyLyt).visibility = View.VISIBLE
                                    }
                                }

                                // Advanced before the next request. After page 1 is appended, the
                                // next scroll asks for page 2.
                                page++
                                itemList.addAll(data)
                                // without an adapter the parser error below is shown
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged() ?: return@let

                            } else {
                                // An empty first page shows either the empty-search text or the
                                // empty-bill text, depending on isSearch. An empty later page
                                // changes nothing and leaves page as it was.
                                if (page == 1) {
                                    requireView().findViewById<RelativeLayout>(R.id.successLyt)?.visibility = View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE

                                    if (isSearch()){
                                        requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.searcResultTxt).text = getString(R.string.label_empty_search_result)
                                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.label_empty_search_result)
                                    }
                                    else {
                                        requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.GONE
                                        requireView().findViewById<TextView>(R.id.searcResultTxt).text = getString(R.string.label_search_result)
                                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.empty_bill)
                                    }
                                }
                            }
                            // Leaves the callback here, so neither the parser-error block below
                            // nor the flag check runs after a page with a data list.
                            return@observe
                        }

                        // Reached when the success payload or its data list is null. On the first
                        // page this shows the parser-error message.
                        if (page == 1){
                            requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.successLyt)?.visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.json_parser_error)
                            requireView().findViewById<TextView>(R.id.searcResultTxt).text = getString(R.string.label_search_result)
                        }
                        true
                    }
                }
            } ?: false

            // Runs only when the resource is null. On the first page it replaces the list with the
            // connection-failure message.
            if (!flag) {
                isRunning = false
                if (page == 1) {
                    requireView().findViewById<LinearLayout>(R.id.searchLyt).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.searcResultTxt).text = getString(R.string.label_search_result)
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                    error = getString(R.string.failed_connect)
                    requireView().findViewById<TextView>(R.id.errorTxt)?.text = error
                }
            }
        })
    }

    /**
     * Both lists are reset to the single placeholder before issuers are added, so rebuilding the
     * view does not duplicate entries. The adapter and listener are attached only once the issuers
     * arrive, so the listener never runs before issuerIdAdapter is set.
     */
    private fun definePjspSpinner(){
        issuerIdList.run {
            clear()
            add("")
        }

        issuerNameList.run {
            clear()
            add(getString(R.string.label_choose_pjsp))
        }

        qrisViewModel.getAllIssuer().observe(viewLifecycleOwner, { items ->
            items?.let{
                for (item in items){
                    issuerIdList.add(item.id.toString())
                    // Upper-casing with Locale.US keeps the result the same whatever the device
                    // locale is.
                    issuerNameList.add(item.name.toUpperCase(Locale.US))
                }

                // The adapter gets the parallel id and name lists, placeholder first.
                issuerIdAdapter = velrolia.tech.pasarind.adapter.SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, issuerIdList, issuerNameList)
                requireView().findViewById<Spinner>(R.id.issuerIdSpinner).adapter = issuerIdAdapter

                requireView().findViewById<Spinner>(R.id.issuerIdSpinner).onItemSelectedListener = issuerSpinnerListener
            }
        })
    }

    /**
     * Tells the adapter the selected position and colours the shown text. A real issuer (position
     * above 0) gets white; the placeholder gets the normal edit-text colour. view can be null, so
     * the colouring is skipped then.
     */
    private val issuerSpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            issuerIdAdapter.setCurrentSelectedPosition(position)
            if (view != null) {
                val spinnerTxt = view.findViewById<TextView>(R.id.textview)
                if (position > 0)
                    spinnerTxt?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                else
                    spinnerTxt?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_font_color))
            }
        }

        // Passes -1 to the adapter to mean nothing is selected, and resets the shown text colour.
        override fun onNothingSelected(parent: AdapterView<*>) {
            issuerIdAdapter.setCurrentSelectedPosition(-1)
            requireView().findViewById<Spinner>(R.id.issuerIdSpinner)
                    ?.selectedView
                    ?.findViewById<TextView>(R.id.textview)
                    ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_font_color))
        }
    }

    /**
     * Removes any dialog already shown under the same tag, so only one detail dialog is open. The
     * transaction goes on the back stack, so Back closes the dialog; show commits the transaction.
     */
    private fun openDialogDetailTransactionQris(item: JalinPayment){
        val fragmentTransaction = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("DialogDetailQris")
        if (prev != null)
            fragmentTransaction.remove(prev)
        fragmentTransaction.addToBackStack(null)
        val dialog = DialogDetailQris.newInstance(item)
        dialog.show(fragmentTransaction, "DialogDetailQris")
    }

    /**
     * Opens on the current start date, or on today if the field is empty. Joda months run 1–12
     * while DatePicker months run 0–11, hence month - 1 here and p2 + 1 in the callback. Example:
     * March is 3 in Joda, 2 in the picker, and 3 again after the callback.
     */
    private fun startDateDialog() {
        val tmp = if (requireView().findViewById<TextView>(R.id.startDateTxt).text.toString().isNotEmpty())
            format.parseDateTime(requireView().findViewById<TextView>(R.id.startDateTxt).text.toString())
        else
            DateTime()
        val year = tmp.year
        val month = tmp.monthOfYear
        val day = tmp.dayOfMonth
        val datePickerDialog =
                DatePickerDialog(requireActivity(), { _, p1, p2, p3 ->

                    val tmp1 = DateTime()
                            .withYear(p1)
                            .withMonthOfYear(p2 + 1)
                            .withDayOfMonth(p3)
                    // Starts from the current DateTime, so the time of day is kept. Only the field
                    // text in display format matters, because the filter step parses it back to a
                    // date.
                    requireView().findViewById<TextView>(R.id.startDateTxt).text = tmp1.toString(format)
                    // Picking a new start clears the end date, so a stale end is never kept with a
                    // new start; the filter step then sends no end date.
                    requireView().findViewById<TextView>(R.id.endDateTxt).text = ""

                }, year, month - 1, day)

        val max = DateTime()
        // The picker's lower bound is a fixed calendar day parsed with mysqlFormat; the upper
        // bound is the current moment.
        val min = mysqlFormat.parseDateTime("2018-01-01")

        datePickerDialog.datePicker.minDate = min.millis
        datePickerDialog.datePicker.maxDate = max.millis
        datePickerDialog.setTitle(getString(R.string.dialog_title_custom_date))
        datePickerDialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        datePickerDialog.show()
    }

    /**
     * The caller guarantees the start field is not empty. The dialog opens on the current end
     * date, or else on the start date.
     */
    private fun endDateDialog() {
        val d = requireView().findViewById<TextView>(R.id.startDateTxt).text.toString()
        val n = requireView().findViewById<TextView>(R.id.endDateTxt).text.toString()
        val tmp = if (n.isNotEmpty())
            format.parseDateTime(n)
        else
            format.parseDateTime(d)
        val year = tmp.year
        val month = tmp.monthOfYear
        val day = tmp.dayOfMonth

        val datePickerDialog =
                DatePickerDialog(requireActivity(), { _, p1, p2, p3 ->
                    val tmp1 = DateTime()
                            .withYear(p1)
                            .withMonthOfYear(p2 + 1)
                            .withDayOfMonth(p3)
                    requireView()
                            .findViewById<TextView>(R.id.endDateTxt)
                            .text = tmp1.toString(format)
                }, year, month - 1, day)

        // The start date parses to the start of its day, so the end may be the same day as the
        // start but no earlier, and no later than now.
        val min = format.parseDateTime(d)
        val max = DateTime()
        datePickerDialog.datePicker.minDate = min.millis
        datePickerDialog.datePicker.maxDate = max.millis
        datePickerDialog.setTitle(getString(R.string.dialog_title_custom_date))
        datePickerDialog.show()
    }

    /**
     * Enables the filter button when any of the four filter widgets holds a value, with the
     * spinner counting only above the placeholder.
     */
    private fun checkButtonEnabled(){
        requireView()
                .findViewById<Button>(R.id.btn_action_filter)
                .isEnabled = requireView()
                .findViewById<TextView>(R.id.startDateTxt)
                .text
                .isNotEmpty() || requireView()
                .findViewById<TextView>(R.id.endDateTxt)
                .text.isNotEmpty() || requireView()
                .findViewById<AppCompatEditText>(R.id.customerNameTxt)
                .text
                .toString()
                .isNotEmpty() || requireView()
                .findViewById<Spinner>(R.id.issuerIdSpinner)
                .selectedItemPosition > 0
    }

    /**
     * newInstance takes no arguments. Each KEY_ string below is used both to save and to restore
     * the field of the same name.
     */
    companion object {
        @JvmStatic
        fun newInstance(): QrisHistoryTabFragment {
            return QrisHistoryTabFragment()
        }

        const val KEY_ITEM_LIST = "KEY_ITEM_LIST"
        const val KEY_IS_FIRST = "KEY_IS_FIRST"
        const val KEY_CUSTOMER_NAME = "KEY_CUSTOMER_NAME"
        const val KEY_TOTAL_PENDING_MONEY = "KEY_TOTAL_PENDING_MONEY"
        const val KEY_PAGE = "KEY_PAGE"
        const val KEY_TOTAL_PAGE = "KEY_TOTAL_PAGE"
        const val KEY_ERROR_MESSAGE = "KEY_ERROR_MESSAGE"
        const val KEY_START_DATE = "KEY_START_DATE"
        const val KEY_END_DATE = "KEY_END_DATE"
        const val KEY_ISSUER_ID = "KEY_ISSUER_ID"
    }
}
