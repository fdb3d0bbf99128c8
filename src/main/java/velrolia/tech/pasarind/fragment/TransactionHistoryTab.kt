/*
 * Shows the store's orders as a paged, filterable list grouped under date headers, and prints the
 * loaded orders to Bluetooth receipt printers. Spinners, date pickers, search boxes and a non-cash
 * payment dialog write the filter fields. refresh() then clears the paging state and rows and
 * calls loadData(), which passes those fields to OrderViewModel.search and turns each result page
 * into order rows mixed with header and footer marker rows. Two sets of controls, one inline and
 * one in a bottom sheet, share the same adapters, listeners and fields, so either set edits one
 * filter. printHistory sends the raw orders in itemListPrint to connected receipt printers, and a
 * broadcast receiver clears the cached printer socket when Bluetooth goes off or is switching on.
 */
package velrolia.tech.pasarind.fragment

import android.app.DatePickerDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.adapter.TransactionHistoryAdapterNew
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account.AccountType
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.dialog.ListUniversalDialog
import velrolia.tech.pasarind.fragment.dialog.ListUniversalDialog.Item
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterTransactionHistoryHelper
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

/**
 * Acts as the single click listener for every button, icon and date label registered in
 * onViewCreated; onClick picks the action by view id.
 */
class TransactionHistoryTab : BaseFragment(), View.OnClickListener {
    /**
     * Taken from BluetoothAdapter.getDefaultAdapter() in onViewCreated, which returns null on a
     * device without Bluetooth.
     */
    private var btAdapter: BluetoothAdapter? = null
    /**
     * Seeded from orderViewModel.currentPrinter in onViewCreated; bluetoothReceiver sets it back
     * to null when Bluetooth turns off or starts turning on.
     */
    private var btsocket: BluetoothSocket? = null
    /**
     * Null means the search applies no order-state filter; spinnerTransactionListener sets it
     * together with refundStatus.
     */
    private var orderState: Int? = null
    /**
     * Null means no refund filter; for every non-zero spinner position it is 0, 1, 2 or 3, paired
     * with orderState.
     */
    private var refundStatus: Int? = null
    /**
     * Controls the bottom sheet that holds the second set of filter controls; onViewCreated hides
     * it and skips the collapsed state, so it moves only between hidden and expanded.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<CardView>
    /**
     * refresh() resets it to 0 together with page.
     */
    private var totalPage = 0
    /**
     * Rows the adapter displays: real orders mixed with marker Orders for date headers and
     * footers. The adapter receives this same list object, so it is changed in place and followed
     * by notifyDataSetChanged.
     */
    private var itemList: ArrayList<Order> = arrayListOf()
    /**
     * Only the real orders, without marker rows, collected across loaded pages; printHistory hands
     * this list to the print helper and refresh() empties it.
     */
    private var itemListPrint: ArrayList<Order> = arrayListOf()
    /**
     * Set to true when a search starts and to false once a null, success or error result arrives.
     */
    private var isRunning = true
    /**
     * 1-based page index sent as p_index; refresh() sets it back to 1, and it only advances after
     * a non-empty successful page.
     */
    private var page = 1
    /**
     * Incremented by each loadData call; an observer applies results only if its captured value
     * still equals this field, so a slower earlier search cannot overwrite a newer one.
     */
    private var searchGeneration = 0
    /**
     * Sort keys passed as p_order; index 0 (descending) is the default and the sort menu actions
     * switch between the two.
     */
    private val categoryOrder = listOf("updatedTime-desc", "updatedTime-asc")
    private var printerList = ArrayList<Printer>()
    /**
     * Parallel to categoryBill for SpinnerAdapter; spinnerTransactionListener reads only the
     * selected position, not these ids.
     */
    private val categoryIdBill = listOf("", "3", "2", "3", "1", "2", "6")
    /**
     * Labels in the order spinnerTransactionListener expects: position n here selects case n of
     * its when.
     */
    private val categoryBill = listOf("All Transaction", "Successfull", "Cancelled", "Void", "Refund Partial", "Full Refund", "Expired")
    /**
     * Parallel to categoryPaymentMethod; spinnerPaymentListener compares the selected label, not
     * these ids.
     */
    private val categoryIdPayment = listOf("0", "1", "2")
    private val categoryPaymentMethod = listOf("All", "Cash", "Non Cash")
    /**
     * Filled by getPaymentMethod with every method whose code is not "CASH"; selectNonCashPayment
     * offers these items in a dialog.
     */
    private val listNonCashPaymentMethod = arrayListOf<Item>()
    /**
     * Kept index-aligned with categoryProduct; index 0 is the "all" placeholder, and the rest are
     * category ids as strings.
     */
    private val categoryIdProduct: ArrayList<String> = arrayListOf()
    private val categoryProduct: ArrayList<String> = arrayListOf()
    /**
     * Current sort key, changed only by the sort menu actions; resetFilter leaves it unchanged.
     */
    private var pOrder: String = categoryOrder[0]
    /**
     * Either empty (no lower bound) or a "yyyy-MM-dd" string produced by showDateDialog from the
     * picked date.
     */
    private var startDate: String = ""
    /**
     * Same format and rule as startDate, for the upper bound.
     */
    private var endDate: String = ""
    /**
     * Empty for all methods, the literal label "Cash" for cash, or the id of a method chosen in
     * selectNonCashPayment.
     */
    private var paymentType: String = ""
    /**
     * Empty for every category, otherwise the id taken from categoryIdProduct at the selected
     * spinner position.
     */
    private var categoryType: String = ""

    /**
     * Day label ("dd MMM yyyy") of the last order row added; it is kept between pages so a page
     * that continues the same day adds no second header, and refresh() clears it so the first row
     * gets one.
     */
    private var tmpDate = ""
    /**
     * Built in onViewCreated before initView attaches it to the RecyclerView; initView fails if
     * this order is reversed, since the lateinit field is read there.
     */
    private lateinit var adapter: TransactionHistoryAdapterNew
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var splashViewModel: SplashViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel

    /**
     * Each adapter is shared by an inline spinner and its filter-sheet twin, so both show the same
     * entries.
     */
    private lateinit var categoryBillAdapter: SpinnerAdapter
    private lateinit var categoryPaymentAdapter: SpinnerAdapter
    private lateinit var categoryProductAdapter: SpinnerAdapter

    /**
     * Maps the status spinner position to the (orderState, refundStatus) pair sent to search. For
     * example position 4 gives STATE_PAID with refundStatus 1, and position 6 gives STATE_EXPIRED
     * with 0. Both status spinners use this listener, so a choice in either one sets the same
     * fields.
     */
    private val spinnerTransactionListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (position) {
                0 -> {
                    orderState = null
                    refundStatus = null
                    // Position 0 hides the reset link even though other filters may still be
                    // active.
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.GONE
                }
                1 -> {
                    orderState = Order.State.STATE_PAID.state
                    refundStatus = 0
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
                2 -> {
                    orderState = Order.State.STATE_CANCELLED.state
                    refundStatus = 0
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
                3 -> {
                    orderState = Order.State.STATE_PAID.state
                    refundStatus = 3
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
                4 -> {
                    orderState = Order.State.STATE_PAID.state
                    refundStatus = 1
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
                5 -> {
                    orderState = Order.State.STATE_PAID.state
                    refundStatus = 2
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
                6 -> {
                    orderState = Order.State.STATE_EXPIRED.state
                    refundStatus = 0
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
            }
        }

        // Clears the status filter but leaves the reset link as it was.
        override fun onNothingSelected(parent: AdapterView<*>?) {
            orderState = null
            refundStatus = null
        }
    }

    /**
     * Chooses the payment branch by comparing the selected label with categoryPaymentMethod, so
     * the three labels and this when must stay in the same order.
     */
    private val spinnerPaymentListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when {
                // The !! expects the adapter to return a label for every position the spinner
                // reports.
                categoryPaymentAdapter.getItem(position)!! == categoryPaymentMethod[0] -> {
                    mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPayment)?.visibility = View.GONE
                    mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPaymentTab)?.visibility = View.GONE
                    // "All" hides both non-cash pickers and removes the payment filter.
                    paymentType = ""
                }
                categoryPaymentAdapter.getItem(position)!! == categoryPaymentMethod[1] -> {
                    mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPayment)?.visibility = View.GONE
                    mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPaymentTab)?.visibility = View.GONE
                    // The cash filter is sent as the label text itself, not as an id from
                    // categoryIdPayment.
                    paymentType = categoryPaymentMethod[1]
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
                else -> {
                    // "Non Cash" only shows the method pickers; paymentType is set later, when a
                    // method is picked in selectNonCashPayment.
                    mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPayment)?.visibility = View.VISIBLE
                    mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPaymentTab)?.visibility = View.VISIBLE
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPayment)?.visibility = View.GONE
            mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPaymentTab)?.visibility = View.GONE
            paymentType = ""
        }
    }

    /**
     * Turns the selected category position into an id. For example, categories with ids 5 and 9
     * give categoryIdProduct ["all", "5", "9"], so position 2 sets categoryType to "9" and
     * position 0 sets it to "".
     */
    private val spinnerCategoryProductListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when {
                position == 0 -> categoryType = ""
                else -> {
                    mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                    categoryType = categoryIdProduct[position]
                }
            }
        }
        override fun onNothingSelected(parent: AdapterView<*>?) { categoryType = "" }
    }

    /**
     * Supplies the fragment's layout; passing false for attachToRoot leaves adding the view to the
     * caller.
     */
    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_transaction_history_tab, parent, false)
    }

    /**
     * The setup order matters: the view models and the adapter must exist before initView attaches
     * the adapter and before the observers in initProductCategory and getPaymentMethod start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
        (mToolbar as Toolbar)?.let {
            (activity as AppCompatActivity).setSupportActionBar(it)
        }

        // Registered on every view creation and unregistered in onDestroyView, so the receiver's
        // lifetime matches the view's.
        context?.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        // All three view models are scoped to the activity, so their state, including
        // currentPrinter, is shared with other fragments of the same activity.
        splashViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        // The sheet starts hidden; btn_action_filter expands it and btn_action_filter_pop hides it
        // again and reloads.
        sheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.bottom_sheet_layout_filter_transaction))
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        sheetBehavior.skipCollapsed = true
        // Tapping an order row opens its detail screen with the order id under "orderId"; the !!
        // throws if that row's id is null.
        adapter = TransactionHistoryAdapterNew(requireContext(), itemList) { _, data ->
            val bundle = Bundle()
            bundle.putInt("orderId", data.id!!)
            findNavController().navigate(R.id.orderDetailSuccessFragment, bundle)
        }
        initProductCategory()
        getPaymentMethod()
        initView()
        initSpinner()

        // post defers the first load until the view's message queue runs, after onViewCreated has
        // returned.
        mFragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_transaksi)?.post {
            loadData()
        }
        // Pull-to-refresh restarts from page 1 with the current filters.
        mFragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_transaksi)?.setOnRefreshListener {
            refresh()
        }

        btAdapter = BluetoothAdapter.getDefaultAdapter()
        // Reads the printer socket currently held in the shared view model, which may be null.
        btsocket = orderViewModel.currentPrinter.value

        // Each of these views routes to onClick, which dispatches by view id.
        mFragmentView.findViewById<Button>(R.id.btn_action_print)?.setOnClickListener(this)

        mFragmentView.findViewById<Button>(R.id.btn_action_filter)?.setOnClickListener(this)
        mFragmentView.findViewById<Button>(R.id.btn_action_filter_pop)?.setOnClickListener(this)
        mFragmentView.findViewById<Button>(R.id.btn_submit_transaction)?.setOnClickListener(this)
        mFragmentView.findViewById<Button>(R.id.btn_filter_transaction)?.setOnClickListener(this)
        mFragmentView.findViewById<Button>(R.id.btn_reset_transaction)?.setOnClickListener(this)
        mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.setOnClickListener(this)
        mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date)?.setOnClickListener(this)
        mFragmentView.findViewById<TextView>(R.id.tv_start_date)?.setOnClickListener(this)
        mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date)?.setOnClickListener(this)
        mFragmentView.findViewById<TextView>(R.id.tv_end_date)?.setOnClickListener(this)
        mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setOnClickListener(this)
        mFragmentView.findViewById<TextView>(R.id.tv_start_date_filter)?.setOnClickListener(this)
        mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setOnClickListener(this)
        mFragmentView.findViewById<TextView>(R.id.tv_end_date_filter)?.setOnClickListener(this)
        mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPayment)?.setOnClickListener(this)
        mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPaymentTab)?.setOnClickListener(this)
    }

    /**
     * Unregisters the receiver registered in onViewCreated before the view is torn down.
     */
    override fun onDestroyView() {
        context?.unregisterReceiver(bluetoothReceiver)
        super.onDestroyView()
    }

    /**
     * Rebuilds both category lists on every emission, starting with the "all"/"All" placeholder so
     * spinner position 0 always means no category filter. It then installs a new adapter on the
     * inline spinner and the filter-sheet spinner.
     */
    private fun initProductCategory() {
        productOutletViewModel.getAllOutletProductCategory().observe(viewLifecycleOwner) {
            // Both lists are cleared together so ids and labels stay index-aligned on each
            // emission.
            categoryIdProduct.clear()
            categoryProduct.clear()
            categoryIdProduct.add("all")
            categoryProduct.add("All")
            // A null result leaves only the placeholder entry.
            if (it != null) {
                for (i in it.indices) {
                    // Categories without an id are skipped in both lists at once; a null label is
                    // shown as an empty string.
                    it[i].id?.let { it1 ->
                        categoryIdProduct.add(it1.toString())
                        categoryProduct.add(it[i].label?:"")
                    }
                }
            }
            // A new adapter is created for each emission, because the lists behind it were just
            // rebuilt.
            categoryProductAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, categoryIdProduct, categoryProduct)
            mFragmentView.findViewById<Spinner>(R.id.spinner_category_content)?.adapter = categoryProductAdapter
            // Tints the spinner background white using SRC_ATOP.
            mFragmentView.findViewById<Spinner>(R.id.spinner_category_content).background
                    .colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.white), BlendModeCompat.SRC_ATOP)
            mFragmentView.findViewById<Spinner>(R.id.spinner_category_content)?.onItemSelectedListener = spinnerCategoryProductListener
            mFragmentView.findViewById<Spinner>(R.id.spinner_category_content_filter)?.adapter = categoryProductAdapter
            mFragmentView.findViewById<Spinner>(R.id.spinner_category_content_filter).background
                    .colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.white), BlendModeCompat.SRC_ATOP)
            mFragmentView.findViewById<Spinner>(R.id.spinner_category_content_filter)?.onItemSelectedListener = spinnerCategoryProductListener
        }
    }

    /**
     * Adds the print and date-sort actions that onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.menuInflater?.inflate(R.menu.transaction_history_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Attaches the layout manager and the adapter built in onViewCreated, shows the reset link if
     * the filter search box already holds text, and follows connectivity.
     */
    private fun initView() {
        val mLinearLayoutManager = LinearLayoutManager(mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.context)
        // The RecyclerView's item animator must be a SimpleItemAnimator for the cast below;
        // turning off change animations stops rebound rows from cross-fading.
        mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.layoutManager = mLinearLayoutManager
        (mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.itemAnimator as SimpleItemAnimator)
                .supportsChangeAnimations = false
        mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.adapter = adapter
        // Only the filter-sheet search box is checked here; the inline box is read later in
        // loadData.
        val searchEditText = mFragmentView.findViewById<EditText>(R.id.et_search_transaction_filter)
        if (searchEditText.trim().isNotEmpty()) {
            mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
        }

        // Shows the lost-connection banner unless the connection flag is exactly true, so null
        // counts as disconnected.
        splashViewModel.isConnect().observe(viewLifecycleOwner) {
            if (it == true) {
                mFragmentView.findViewById<LinearLayout>(R.id.infoLostLyt)?.visibility = View.GONE
            } else {
                mFragmentView.findViewById<LinearLayout>(R.id.infoLostLyt)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Wires the status and payment spinners in pairs, each pair sharing one adapter and one
     * listener. A choice in either spinner of a pair sets the same field, but does not move the
     * other spinner.
     */
    private fun initSpinner() {
        categoryBillAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, categoryIdBill, categoryBill)
        mFragmentView.findViewById<Spinner>(R.id.spinner_transaction_option)?.adapter = categoryBillAdapter
        mFragmentView.findViewById<Spinner>(R.id.spinner_transaction_option).background
                .colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.white), BlendModeCompat.SRC_ATOP)
        mFragmentView.findViewById<Spinner>(R.id.spinner_transaction_option)?.onItemSelectedListener = spinnerTransactionListener

        mFragmentView.findViewById<Spinner>(R.id.spinner_transaction_option_filter)?.adapter = categoryBillAdapter
        mFragmentView.findViewById<Spinner>(R.id.spinner_transaction_option_filter).background
                .colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.white), BlendModeCompat.SRC_ATOP)
        mFragmentView.findViewById<Spinner>(R.id.spinner_transaction_option_filter)?.onItemSelectedListener = spinnerTransactionListener

        categoryPaymentAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, categoryIdPayment, categoryPaymentMethod)
        mFragmentView.findViewById<Spinner>(R.id.spinner_payment)?.adapter = categoryPaymentAdapter
        mFragmentView.findViewById<Spinner>(R.id.spinner_payment).background
                .colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.white), BlendModeCompat.SRC_ATOP)
        mFragmentView.findViewById<Spinner>(R.id.spinner_payment)?.onItemSelectedListener = spinnerPaymentListener

        mFragmentView.findViewById<Spinner>(R.id.spinner_payment_filter)?.adapter = categoryPaymentAdapter
        mFragmentView.findViewById<Spinner>(R.id.spinner_payment_filter).background
                .colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.white), BlendModeCompat.SRC_ATOP)
        mFragmentView.findViewById<Spinner>(R.id.spinner_payment_filter)?.onItemSelectedListener = spinnerPaymentListener
    }

    /**
     * Dispatches every registered click by view id; ids not listed do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_action_filter -> {
                // Opens the filter sheet fully, since skipCollapsed bypasses the collapsed state.
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            R.id.btn_action_filter_pop -> {
                sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                // Closing the sheet also reloads, so any changes made in the sheet take effect.
                refresh()
            }
            R.id.btn_submit_transaction -> {
                // Applying the inline filters reloads and then swaps the submit button for the
                // filter/reset button group.
                refresh()
                mFragmentView.findViewById<Button>(R.id.btn_submit_transaction)?.visibility = View.GONE
                mFragmentView.findViewById<LinearLayout>(R.id.lyt_filter_button)?.visibility = View.VISIBLE
            }
            R.id.btn_reset_transaction -> {
                // Clears every filter and reloads, then restores the submit button in place of the
                // button group.
                resetFilter()
                refresh()
                mFragmentView.findViewById<LinearLayout>(R.id.lyt_filter_button)?.visibility = View.GONE
                mFragmentView.findViewById<Button>(R.id.btn_submit_transaction)?.visibility = View.VISIBLE
            }
            R.id.btn_filter_transaction -> {
                refresh()
            }
            R.id.tv_reset_filter -> {
                // Clears the filters and both sets of controls without reloading; the list keeps
                // its rows until the next refresh.
                resetFilter()
                mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.GONE
            }
            R.id.icon_action_start_date -> {
                // The date icon also clears the date: when the label shows a date, the icon (a
                // close glyph after picking) empties the label, restores the calendar icon and
                // drops startDate. When the label is empty, clicking the icon does nothing.
                val tmpStartDate = mFragmentView.findViewById<TextView>(R.id.tv_start_date)?.text!!
                if (tmpStartDate.isNotEmpty()) {
                    mFragmentView.findViewById<TextView>(R.id.tv_start_date)?.text = ""
                    mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date)?.setImageResource(R.drawable.ic_date_range)
                    startDate = ""
                }
            }
            R.id.tv_start_date -> {
                // The codes 1 to 4 passed to showDateDialog pick which label, icon and field the
                // chosen date updates.
                showDateDialog(1)
            }
            R.id.icon_action_end_date -> {
                val tmpEndDate = mFragmentView.findViewById<TextView>(R.id.tv_end_date)?.text!!
                if (tmpEndDate.isNotEmpty()) {
                    mFragmentView.findViewById<TextView>(R.id.tv_end_date)?.text = ""
                    mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date)?.setImageResource(R.drawable.ic_date_range)
                    endDate = ""
                }
            }
            R.id.tv_end_date -> {
                showDateDialog(2)
            }
            R.id.icon_action_start_date_filter -> {
                // The filter-sheet version of the same clear action; it writes the same startDate
                // field as the inline control, but uses the blue icons.
                val tmpStartDate = mFragmentView.findViewById<TextView>(R.id.tv_start_date_filter)?.text!!
                if (tmpStartDate.isNotEmpty()) {
                    mFragmentView.findViewById<TextView>(R.id.tv_start_date_filter)?.text = ""
                    mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
                    startDate = ""
                }
            }
            R.id.tv_start_date_filter -> {
                showDateDialog(3)
            }
            R.id.icon_action_end_date_filter -> {
                val tmpEndDate = mFragmentView.findViewById<TextView>(R.id.tv_end_date_filter)?.text!!
                if (tmpEndDate.isNotEmpty()) {
                    mFragmentView.findViewById<TextView>(R.id.tv_end_date_filter)?.text = ""
                    mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
                    endDate = ""
                }
            }
            R.id.tv_end_date_filter -> {
                showDateDialog(4)
            }
            // Both non-cash labels open the same method picker.
            R.id.vSelectNonCashPayment, R.id.vSelectNonCashPaymentTab -> {
                selectNonCashPayment()
            }
            R.id.btn_action_print -> {
                printHistory()
            }
        }
    }

    /**
     * Handles only the first emission from the printer query and then stops observing it. A
     * missing store id is looked up as 0.
     */
    private fun printHistory() {
        // Without a login session or store nothing happens; the printers are looked up by store
        // id.
        UserFunction.instance.getLoginSession()?.store?.let {
            val printerLiveData = printerViewModel.findByStoreId(it.id?.toLong()?:0L)
            printerLiveData.observe(viewLifecycleOwner) { printer ->
                printerLiveData.removeObservers(viewLifecycleOwner)
                printerList.clear()
                // Inside this block the name printerList is the query result, which shadows the
                // field, so this.printerList below refers to the field.
                printer?.let { printerList ->
                    when {
                        // An empty printer list shows the error dialog.
                        printerList.isEmpty() -> {
                            // With no printers at all, OK opens the printer settings.
                            DialogCustom.Builder(requireContext())
                                    .setTitle(getString(R.string.dialog_title_err_empty_printer))
                                    .setDescription(getString(R.string.dialog_description_err_empty_printer))
                                    .setStatus(false)
                                    .setListener(TransactionHistoryTabNoPrinterListener(this@TransactionHistoryTab))
                                    .build().show()
                        }
                        else -> {
                            // The field takes a copy of the query result; only entries with
                            // printStruk equal to 1 are used as receipt printers.
                            this.printerList.addAll(printerList)
                            this.printerList.filter {
                                it.printStruk == 1
                            }.also {
                                if (it.isEmpty()){
                                    // No receipt printer among them: OK opens the printer
                                    // settings as well.
                                    DialogCustom.Builder(requireContext())
                                            .setTitle(getString(R.string.dialog_title_err_empty_printer))
                                            .setDescription(getString(R.string.dialog_description_err_empty_printer))
                                            .setStatus(false)
                                            .setListener(TransactionHistoryTabNoReceiptPrinterListener(this@TransactionHistoryTab))
                                            .build().show()
                                }
                                else {
                                    // For each receipt printer, an open socket is looked up by
                                    // Bluetooth address. With no socket, or with a socket that is
                                    // not connected, only the printer service is started and
                                    // nothing is printed in this call; a connected socket prints
                                    // itemListPrint. For example, with two receipt printers where
                                    // one is connected, the first prints and the second only has
                                    // its service started.
                                    it.forEach { data ->
                                        val printerSocket = BluetoothHelper.instance.getPrinterSocket()
                                                .firstOrNull { it.printer.address == data.address }
                                        when (printerSocket) {
                                            null -> BluetoothHelper.instance.startPrinterService(requireContext(), data)
                                            else -> {
                                                when (printerSocket.socket.isConnected) {
                                                    false -> BluetoothHelper.instance.startPrinterService(requireContext(), printerSocket.printer)
                                                    else -> PrinterTransactionHistoryHelper(requireActivity(), itemListPrint, printerSocket.socket).printOut()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The print action shares printHistory with the print button; each sort action sets pOrder and
     * reloads from page 1.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_print -> {
                printHistory()
                true
            }
            R.id.action_sort_date_asc -> {
                pOrder = categoryOrder[1]
                refresh()
                true
            }
            R.id.action_sort_date_desc -> {
                pOrder = categoryOrder[0]
                refresh()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns to the first page with empty lists. The adapter is notified before loading so old
     * rows disappear at once, and tmpDate is cleared so the first new row gets a date header.
     */
    private fun refresh() {
        page = 1
        totalPage = 0
        isRunning = true
        itemListPrint.clear()
        itemList.clear()
        adapter.notifyDataSetChanged()
        tmpDate = ""
        loadData()
    }

    /**
     * Searches with the current filter fields and page, and turns each result into rows. Every
     * call adds a new observer; observers from earlier calls stay registered for the view's
     * lifetime but return early because their generation no longer matches.
     */
    private fun loadData() {
        var tmpSearch = ""
        isRunning = true
        val generation = ++searchGeneration

        // The refresh spinner shows immediately; the LOADING branch below then keeps it only for
        // page 1.
        mFragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_transaksi)?.isRefreshing = true
        val et1 = mFragmentView.findViewById<EditText>(R.id.et_search_transaction)
        val et2 =  mFragmentView.findViewById<EditText>(R.id.et_search_transaction_filter)
        // The inline search box takes priority, and the filter-sheet box is used only when the
        // inline one is empty.
        if (et1?.text.toString().isNotEmpty()) {
            tmpSearch = et1?.text.toString()
        }
        else if (et2?.text.toString().isNotEmpty()) {
            tmpSearch = et2?.text.toString()
        }
        // All filters are sent together, with empty strings and nulls meaning that filter is not
        // applied; pointId is always null here.
        orderViewModel.search(
                pointId = null,
                orderState = orderState,
                refundStatus = refundStatus,
                p_order = pOrder,
                startDate = startDate,
                endDate = endDate,
                paymentMethod = paymentType,
                categoryId = categoryType,
                keyword = tmpSearch,
                p_index = page)
                .observe(viewLifecycleOwner, {
                    // Results from a search that a newer loadData call has replaced are dropped.
                    if (generation != searchGeneration) return@observe
                    when {
                        // A null result is treated as a connection failure; only on page 1 does it
                        // replace the list with the error layout, and later pages keep the rows
                        // already shown.
                        it == null -> {
                            mFragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_transaksi)?.isRefreshing = false
                            isRunning = false
                            if (page == 1) {
                                mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.visibility = View.GONE
                                mFragmentView.findViewById<Button>(R.id.btn_action_filter)?.visibility = View.GONE
                                // The print button is shown or hidden only for owner accounts,
                                // here and in the branches below; for other accounts its
                                // visibility is left untouched.
                                if (UserFunction.instance.getAccountTypeId() == AccountType.ROLE_OWNER.accountTypeId) {
                                    mFragmentView.findViewById<Button>(R.id.btn_action_print)?.visibility = View.GONE
                                }
                                mFragmentView.findViewById<LinearLayout>(R.id.lyt_error_transaction_history)?.visibility = View.VISIBLE
                                mFragmentView.findViewById<AppCompatImageView>(R.id.iv_error_transaction_history)?.setImageResource(R.drawable.ic_error_connection)
                                mFragmentView.findViewById<TextView>(R.id.tv_error_transaction_history)?.text = getString(R.string.failed_connect)
                            }
                        }
                        else -> {
                            when (it.status) {
                                Resource.Status.SUCCESS -> {
                                    // The displayed rows are rebuilt from this page alone, while
                                    // itemListPrint keeps collecting orders until refresh() clears
                                    // it.
                                    itemList.clear()
                                    isRunning = false
                                    mFragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_transaksi)?.isRefreshing = false
                                    val listData: List<Order>? = it.data
                                    when {
                                        // A null data list shows the empty-box message and hides
                                        // the filter button.
                                        listData == null -> {
                                            mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.visibility = View.GONE
                                            mFragmentView.findViewById<Button>(R.id.btn_action_filter)?.visibility = View.GONE
                                            if (UserFunction.instance.getAccountTypeId() == AccountType.ROLE_OWNER.accountTypeId) {
                                                mFragmentView.findViewById<Button>(R.id.btn_action_print)?.visibility = View.GONE
                                            }
                                            mFragmentView.findViewById<LinearLayout>(R.id.lyt_error_transaction_history)?.visibility = View.VISIBLE
                                            mFragmentView.findViewById<AppCompatImageView>(R.id.iv_error_transaction_history)?.setImageResource(R.drawable.ic_empty_box)
                                            mFragmentView.findViewById<TextView>(R.id.tv_error_transaction_history)?.text = getString(R.string.empty_bill)
                                        }
                                        // An empty first page shows the empty message but keeps
                                        // the filter button visible, so the filters can be
                                        // changed; an empty later page changes no views and does
                                        // not advance page.
                                        listData.isEmpty() -> {
                                            when (page) {
                                                1 -> {
                                                    mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.visibility = View.GONE
                                                    mFragmentView.findViewById<Button>(R.id.btn_action_filter)?.visibility = View.VISIBLE
                                                    if (UserFunction.instance.getAccountTypeId() == AccountType.ROLE_OWNER.accountTypeId) {
                                                        mFragmentView.findViewById<Button>(R.id.btn_action_print)?.visibility = View.VISIBLE
                                                    }
                                                    mFragmentView.findViewById<LinearLayout>(R.id.lyt_error_transaction_history)?.visibility = View.VISIBLE
                                                    mFragmentView.findViewById<AppCompatImageView>(R.id.iv_error_transaction_history)?.setImageResource(R.drawable.ic_empty_box)
                                                    mFragmentView.findViewById<TextView>(R.id.tv_error_transaction_history)?.text = getString(R.string.empty_bill)
                                                }
                                            }
                                        }
                                        else -> {
                                            // Reverses the returned list in place, so rows are
                                            // built in the opposite of the order in which the
                                            // search returned them; the list held by the Resource
                                            // is changed as well.
                                            Collections.reverse(listData)
                                            // For orders on days A, A, B, the rows become: header
                                            // A, order, order, footer, header B, order, end
                                            // footer.
                                            listData.forEachIndexed { index, _ ->
                                                itemListPrint.add(listData[index])
                                                // date header row when the day changes
                                                if (listData[index].created.toString().convertDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", Locale.US) != tmpDate) {
                                                    // The header is a marker Order built from the view
                                                    // type and the order's created value; the !! throws
                                                    // if created is null.
                                                    itemList.add(Order(TransactionHistoryAdapterNew.VIEW_TYPE_DATE, listData[index].created!!))
                                                }

                                                // Collects each distinct item name across all
                                                // sub-orders: "title subtitle" when the two differ,
                                                // and the title alone when they are equal.
                                                // Duplicates are found with indexOf.
                                                val itemAllTmp = ArrayList<String?>()
                                                listData[index].subOrder?.let { subOrder ->
                                                    subOrder.forEach {
                                                        it.items?.forEach { item ->
                                                            if (item.title != item.subtitle) {
                                                                // For example items (Tea, Iced), (Tea, Iced) and
                                                                // (Rice, Rice) give ["Tea Iced", "Rice"].
                                                                if (itemAllTmp.indexOf("${item.title} ${item.subtitle}") == -1) {
                                                                    "${item.title} ${item.subtitle}".also {tmp ->
                                                                        itemAllTmp.add(tmp)
                                                                    }
                                                                }
                                                            }
                                                            else {
                                                                // A null title is stored as an empty string.
                                                                if (itemAllTmp.indexOf(item.title) == -1) {
                                                                    (item.title ?: "").also { tmp ->
                                                                        itemAllTmp.add(tmp)
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                val tmp = listData[index]
                                                // Replaces nulls with defaults the row needs, such
                                                // as 0 for state and total, "" for invoice id, and
                                                // the take-away label when there is no table. The
                                                // same Order object is also held in itemListPrint,
                                                // so the print helper sees these defaults too.
                                                tmp.apply {
                                                    stateId = stateId ?: 0
                                                    storeTableName = storeTableName ?: getString(R.string.take_away)
                                                    totalPayment = totalPayment ?: 0
                                                    invoiceId = invoiceId ?: ""
                                                    var itemTmp = ""
                                                    if (itemAllTmp.size > 0) {
                                                        // joinToString with limit 2 keeps two names and ends
                                                        // with "...". For example ["A", "B", "C"] becomes
                                                        // "A, B, ..." and ["Tea Iced", "Rice"] becomes "Tea
                                                        // Iced, Rice".
                                                        itemTmp = itemAllTmp.joinToString(limit = 2)
                                                    }
                                                    itemListText = itemTmp
                                                }
                                                itemList.add(tmp)

                                                // Stores this order's day so the next order, even
                                                // one on the following page, gets a header only when
                                                // the day changes.
                                                tmpDate = listData[index].created.toString().convertDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", Locale.US)
                                                val nextIndex = index + 1
                                                if (nextIndex <= listData.size) {
                                                    when {
                                                        // closing row after the last entry
                                                        nextIndex == listData.size -> {
                                                            // The end footer is added after the last order of
                                                            // every non-empty page, not only the final page.
                                                            itemList.add(Order(TransactionHistoryAdapterNew.VIEW_TYPE_END_FOOTER))
                                                        }
                                                        // closing row before the next day starts
                                                        nextIndex < listData.size -> {
                                                            // A plain footer closes a day group when the next
                                                            // order in this page falls on a different day.
                                                            if (listData[nextIndex].created.toString().convertDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", Locale.US) != tmpDate) {
                                                                itemList.add(Order(TransactionHistoryAdapterNew.VIEW_TYPE_FOOTER))
                                                            }
                                                        }
                                                    }
                                                }
                                                // Called once per order, so a page of n orders
                                                // triggers n full rebinds.
                                                adapter.notifyDataSetChanged()
                                            }

                                            // Advances only after a non-empty page, so a later
                                            // load requests the next page.
                                            page++
                                            mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.visibility = View.VISIBLE
                                            mFragmentView.findViewById<Button>(R.id.btn_action_filter)?.visibility = View.VISIBLE
                                            if (UserFunction.instance.getAccountTypeId() == AccountType.ROLE_OWNER.accountTypeId) {
                                                mFragmentView.findViewById<Button>(R.id.btn_action_print)?.visibility = View.VISIBLE
                                            }
                                            mFragmentView.findViewById<LinearLayout>(R.id.lyt_error_transaction_history)?.visibility = View.GONE
                                        }
                                    }
                                }
                                // On page 1 an error replaces the list with the message carried by
                                // the Resource; on later pages only the refresh spinner stops.
                                Resource.Status.ERROR -> {
                                    isRunning = false
                                    if (page == 1) {
                                        mFragmentView.findViewById<RecyclerView>(R.id.rv_transaction_history)?.visibility = View.GONE
                                        mFragmentView.findViewById<Button>(R.id.btn_action_filter)?.visibility = View.GONE
                                        if (UserFunction.instance.getAccountTypeId() == AccountType.ROLE_OWNER.accountTypeId) {
                                            mFragmentView.findViewById<Button>(R.id.btn_action_print)?.visibility = View.GONE
                                        }
                                        mFragmentView.findViewById<LinearLayout>(R.id.lyt_error_transaction_history)?.visibility = View.VISIBLE
                                        mFragmentView.findViewById<AppCompatImageView>(R.id.iv_error_transaction_history)?.setImageResource(R.drawable.ic_error_connection)
                                        mFragmentView.findViewById<TextView>(R.id.tv_error_transaction_history)?.text = it.message
                                    }
                                    mFragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_transaksi)?.isRefreshing = false
                                }
                                Resource.Status.LOADING -> {
                                    // The spinner shows while loading only for the first page, and
                                    // is turned off for later pages.
                                    mFragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_transaksi)?.isRefreshing = page == 1
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Fills listNonCashPaymentMethod from a successful response, using each method's code as the
     * item id and its label as the name, and skips "CASH". A non-success emission leaves the
     * previous list as it was.
     */
    private fun getPaymentMethod() {
        productOutletViewModel.getPaymentMethod().observe(viewLifecycleOwner) {
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    listNonCashPaymentMethod.clear()
                    // The list is cleared first, so each successful emission replaces its contents
                    // instead of adding to them.
                    it.data?.paymentMethod?.forEach { method ->
                        if (method.code != "CASH") listNonCashPaymentMethod.add(Item(method.code, method.label))
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Shows the non-cash methods in a dialog. The chosen name goes into both labels and its id
     * into paymentType; nothing reloads until a refresh is triggered.
     */
    private fun selectNonCashPayment() {
        ListUniversalDialog.show(childFragmentManager, listNonCashPaymentMethod,
                getString(R.string.label_select_payment)) {
            mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPayment)?.text = it.name
            mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPaymentTab)?.text = it.name
            paymentType = it.id.toString()
            mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
        }
    }

    /**
     * Clears every filter field and both sets of controls, moving the spinners back to position 0
     * and hiding the non-cash pickers. It does not reload, and it leaves pOrder and the chosen
     * non-cash label text as they were.
     */
    private fun resetFilter() {
        startDate = ""
        endDate = ""
        paymentType = ""
        orderState = null
        refundStatus = null
        categoryType = ""
        // Both search boxes are cleared, since loadData reads either one.
        mFragmentView.findViewById<EditText>(R.id.et_search_transaction)?.text = null
        mFragmentView.findViewById<TextView>(R.id.tv_start_date)?.text = ""
        mFragmentView.findViewById<TextView>(R.id.tv_end_date)?.text = ""
        mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date)?.setImageResource(R.drawable.ic_date_range)
        mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date)?.setImageResource(R.drawable.ic_date_range)
        mFragmentView.findViewById<Spinner>(R.id.spinner_payment)?.setSelection(0)
        mFragmentView.findViewById<Spinner>(R.id.spinner_transaction_option)?.setSelection(0)
        mFragmentView.findViewById<Spinner>(R.id.spinner_category_content)?.setSelection(0)

        mFragmentView.findViewById<EditText>(R.id.et_search_transaction_filter)?.text = null
        mFragmentView.findViewById<TextView>(R.id.tv_start_date_filter)?.text = ""
        mFragmentView.findViewById<TextView>(R.id.tv_end_date_filter)?.text = ""
        mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
        mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
        mFragmentView.findViewById<Spinner>(R.id.spinner_payment_filter)?.setSelection(0)
        mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPayment)?.visibility = View.GONE
        mFragmentView.findViewById<TextView>(R.id.vSelectNonCashPaymentTab)?.visibility = View.GONE
        mFragmentView.findViewById<Spinner>(R.id.spinner_transaction_option_filter)?.setSelection(0)
        mFragmentView.findViewById<Spinner>(R.id.spinner_category_content_filter)?.setSelection(0)
    }

    /**
     * Opens a date picker that starts on today's date. txt 1 and 2 update the inline start and end
     * dates, and txt 3 and 4 the filter-sheet ones. The picked date is shown as "dd MMM yyyy" and
     * stored as "yyyy-MM-dd"; for example day 5 of month index 0 shows "05 Jan" plus the year and
     * stores year-01-05.
     */
    private fun showDateDialog(txt: Int) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val dateDialog = DatePickerDialog(
                requireContext(),
                { _, yearSelected, monthOfYear, dayOfMonth ->
                    calendar.set(Calendar.YEAR, yearSelected)
                    // Calendar months are 0-based, matching the monthOfYear the picker passes in.
                    calendar.set(Calendar.MONTH, monthOfYear)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
                    val dateParam = sdf.format(calendar.time)
                    when (txt) {
                        1 -> {
                            mFragmentView.findViewById<TextView>(R.id.tv_start_date)?.text = dateParam
                            // The label was just filled with a date, so the icon becomes the close
                            // glyph that onClick later uses to clear the date.
                            if (mFragmentView.findViewById<TextView>(R.id.tv_start_date).text.isEmpty()) {
                                mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date)?.setImageResource(R.drawable.ic_date_range)
                            }
                            else {
                                mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date)?.setImageResource(R.drawable.ic_close_white_24dp)
                            }
                            // The label text is converted back into the "yyyy-MM-dd" form that the
                            // search expects.
                            startDate = dateParam.convertDate("dd MMM yyyy", "yyyy-MM-dd", Locale.US)
                        }
                        2 -> {
                            mFragmentView.findViewById<TextView>(R.id.tv_end_date)?.text = dateParam
                            if (mFragmentView.findViewById<TextView>(R.id.tv_end_date).text.isEmpty()) {
                                mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date)?.setImageResource(R.drawable.ic_date_range)
                            }
                            else {
                                mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date)?.setImageResource(R.drawable.ic_close_white_24dp)
                            }
                            endDate = dateParam.convertDate("dd MMM yyyy", "yyyy-MM-dd", Locale.US)
                        }
                        3 -> {
                            // The filter-sheet labels use the blue icon set but write the same
                            // startDate and endDate fields as the inline ones.
                            mFragmentView.findViewById<TextView>(R.id.tv_start_date_filter)?.text = dateParam
                            if (mFragmentView.findViewById<TextView>(R.id.tv_start_date_filter).text.isEmpty()) {
                                mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
                            }
                            else {
                                mFragmentView.findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setImageResource(R.drawable.ic_close_blue_24dp)
                            }
                            startDate = dateParam.convertDate("dd MMM yyyy", "yyyy-MM-dd", Locale.US)
                        }
                        4 -> {
                            mFragmentView.findViewById<TextView>(R.id.tv_end_date_filter)?.text = dateParam
                            if (mFragmentView.findViewById<TextView>(R.id.tv_end_date_filter).text.isEmpty()) {
                                mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
                            }
                            else {
                                mFragmentView.findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setImageResource(R.drawable.ic_close_blue_24dp)
                            }
                            endDate = dateParam.convertDate("dd MMM yyyy", "yyyy-MM-dd", Locale.US)
                        }
                    }
                }, year, month, day)
        dateDialog.show()
        // Shrinks the dialog window to its content; this works only after show(), which is why it
        // runs afterwards.
        dateDialog.window?.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // The reset link appears as soon as the picker opens, even if the picker is then cancelled
        // without choosing a date.
        mFragmentView.findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
    }

    /**
     * Listens for Bluetooth state changes. When Bluetooth is off, turning off or turning on, it
     * drops the stored printer socket from the shared view model and from btsocket; STATE_ON and a
     * missing extra (read as ERROR) change nothing.
     */
    private var bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let { action ->
                if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        BluetoothAdapter.STATE_OFF,
                        BluetoothAdapter.STATE_TURNING_OFF,
                        BluetoothAdapter.STATE_TURNING_ON -> {
                            // Clearing the activity-scoped value means every screen using this
                            // view model sees no current printer.
                            orderViewModel.currentPrinter.value = null
                            btsocket = null
                        }
                    }
                }
            }
        }
    }
}
