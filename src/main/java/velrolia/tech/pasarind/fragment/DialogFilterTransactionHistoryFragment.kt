/*
 * Presents a bottom sheet where the user picks transaction-history filters (search text, bill
 * status, payment method, product category and a start/end date range) and hands them to a
 * registered listener. Fragment arguments seed the filter state, an activity-scoped view model
 * supplies the product categories, and spinner listeners, date-picker callbacks and click handlers
 * all write into the same private fields: billType, startDate, endDate, paymentType and
 * categoryType. Setup runs once the view exists: initObject builds the adapters that initUI
 * attaches, then eventUI wires the clicks. The filter button reads those fields plus the search
 * box, calls filterParams and dismisses; reset restores the defaults.
 */
package velrolia.tech.pasarind.fragment

import android.app.DatePickerDialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.lib.RoundedBottomSheetDialogFragment
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel

/**
 * The fragment is its own click listener, so eventUI registers this for every clickable control
 * and onClick dispatches on the view id.
 */
class DialogFilterTransactionHistoryFragment : RoundedBottomSheetDialogFragment(), View.OnClickListener {
    companion object {
        /**
         * Bundle keys that initObject reads; a caller builds the arguments with these same keys to
         * preselect the filters.
         */
        const val ARG_START_DATE = "ARG_START_DATE"
        const val ARG_END_DATE = "ARG_END_DATE"
        const val ARG_BILL_TYPE = "ARG_BILL_TYPE"
        const val ARG_PAYMENT_TYPE = "ARG_PAYMENT_TYPE"
        const val ARG_CATEGORY_TYPE = "ARG_CATEGORY_TYPE"
    }

    /**
     * Stays null until setInterface is called; in that case the filter button only dismisses the
     * sheet.
     */
    private var callback: DialogFiterListener? = null

    private lateinit var productOutletViewModel: ProductOutletViewModel

    /**
     * Parallel to categoryBill: index i of the id list pairs with index i of the label list, and
     * SpinnerAdapter receives both.
     */
    private val categoryIdBill = listOf("1", "2")
    private val categoryBill = listOf("Successfull Bill", "Cancelled Bill")
    private lateinit var categoryBillAdapter: SpinnerAdapter

    /**
     * Parallel to categoryPaymentMethod, but spinnerPaymentListener maps selections by label
     * rather than by these ids.
     */
    private val categoryIdPayment = listOf("0", "1", "2")
    private val categoryPaymentMethod = listOf("All", "Cash", "Non Cash")
    private lateinit var categoryPaymentAdapter: SpinnerAdapter

    /**
     * Parallel to categoryNonCashPaymentMethod; choosing "Non Cash" in the payment spinner sends
     * the first id here as the payment value.
     */
    private val categoryIdNonCashPayment = listOf("WALLET", "CREDIT_CARD",
        "BCA KlikPay", "EDC Mechine", "ONE_KLIK", "Go Food")
    private val categoryNonCashPaymentMethod = listOf("BAYARIND WALLET", "CREDIT CARD", "BCA KlikPay",
        "EDC MECHINE", "ONE KLIK", "GOPAY")
    private lateinit var categoryNonCashPaymentAdapter: SpinnerAdapter

    /**
     * Both lists are refilled by the category observer, with index 0 reserved for the "all" entry.
     */
    private val categoryIdProduct = arrayListOf<String>()
    private val categoryProduct = arrayListOf<String>()
    private lateinit var categoryProductAdapter: SpinnerAdapter

    /**
     * 3 means the first bill option (the default) and 2 the second; an empty string in the fields
     * below means that filter is not applied.
     */
    private var billType: Int = 3
    private var startDate: String = ""
    private var endDate: String = ""
    private var paymentType: String = ""
    private var categoryType: String = ""

    /**
     * Receives the field values exactly as they stand at the moment the filter button is pressed.
     */
    interface DialogFiterListener {
        fun filterParams(
            searchKeywordFilter: String,
            billTypeFilter: Int,
            startDateFilter: String,
            endDateFilter: String,
            paymentTypeFilter: String,
            categoryTypeFilter: String)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setInterface(callback: DialogFiterListener) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_transaction_history_filter, container, false)
    }

    /**
     * Setup waits until here because onCreateView has already inflated the layout, so the
     * requireView calls inside init succeed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        init()
    }

    /**
     * Order matters: initUI uses the lateinit adapters that initObject creates, and would fail if
     * it ran first.
     */
    private fun init() {
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject() {
        // Missing keys fall back to empty strings, meaning no date, payment or category filter.
        arguments?.let { arg ->
            startDate = arg.getString(ARG_START_DATE, "")
            endDate = arg.getString(ARG_END_DATE, "")
            billType = arg.getInt(ARG_BILL_TYPE, 0)
            paymentType = arg.getString(ARG_PAYMENT_TYPE, "")
            categoryType = arg.getString(ARG_CATEGORY_TYPE, "")
        }

        // Scoped to the hosting activity, so the fragment shares that activity's
        // ProductOutletViewModel instance instead of creating its own.
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        // Every emission rebuilds both lists from scratch and reattaches a fresh adapter;
        // observing with viewLifecycleOwner stops updates once the sheet's view is destroyed.
        productOutletViewModel.getAllOutletProductCategory().observe(viewLifecycleOwner, { categories ->
            categoryIdProduct.clear()
            categoryProduct.clear()

            // Position 0 is always the "all" entry, which spinnerCategoryProductListener turns
            // into an empty categoryType.
            categoryIdProduct.add("all")
            categoryProduct.add("All")

            categories?.let {
                for (i in categories.indices) {
                    // Categories with a null id are skipped entirely, so categoryIdProduct and
                    // categoryProduct stay aligned by index. A null label is shown as an empty
                    // string.
                    categories[i].id?.let {
                        categoryIdProduct.add(it.toString())
                        categoryProduct.add(categories[i].label ?: "")
                    }
                }
            }

            // Example: categories with ids 7, null and 9 produce ids "all", "7", "9", so picking
            // position 2 sets categoryType to "9".
            categoryProductAdapter = SpinnerAdapter(requireActivity(),
                android.R.layout.simple_list_item_1, categoryIdProduct, categoryProduct)
            requireView().findViewById<Spinner>(R.id.spinner_category_content_filter)?.adapter = categoryProductAdapter
            requireView().findViewById<Spinner>(R.id.spinner_category_content_filter).background.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white),
                PorterDuff.Mode.SRC_ATOP)
            requireView().findViewById<Spinner>(R.id.spinner_category_content_filter)?.onItemSelectedListener = spinnerCategoryProductListener
        })

        // The bill and payment adapters use fixed lists, so they are built once here, ahead of
        // initUI.
        categoryBillAdapter = SpinnerAdapter(requireActivity(),
            android.R.layout.simple_list_item_1, categoryIdBill, categoryBill)
        categoryPaymentAdapter = SpinnerAdapter(requireActivity(),
            android.R.layout.simple_list_item_1, categoryIdPayment, categoryPaymentMethod)
        categoryNonCashPaymentAdapter = SpinnerAdapter(requireActivity(),
            android.R.layout.simple_list_item_1, categoryIdNonCashPayment, categoryNonCashPaymentMethod)
    }

    private fun initUI() {
        requireView().findViewById<Spinner>(R.id.spinner_transaction_option_filter)?.adapter = categoryBillAdapter
        // Tints the spinner background white with SRC_ATOP, recolouring the drawable's visible
        // pixels while keeping its shape.
        requireView().findViewById<Spinner>(R.id.spinner_transaction_option_filter).background.setColorFilter(resources.getColor(R.color.white),
            PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<Spinner>(R.id.spinner_transaction_option_filter)?.onItemSelectedListener = spinnerTransactionListener

        requireView().findViewById<Spinner>(R.id.spinner_payment_filter)?.adapter = categoryPaymentAdapter
        requireView().findViewById<Spinner>(R.id.spinner_payment_filter).background.setColorFilter(resources.getColor(R.color.white),
            PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<Spinner>(R.id.spinner_payment_filter)?.onItemSelectedListener = spinnerPaymentListener
    }

    /**
     * Compares the selected label with the first bill label: a match gives 3, anything else gives
     * 2 and reveals the reset link.
     */
    private val spinnerTransactionListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val category = categoryBillAdapter.getItem(position) as String
            if (category == categoryBill[0]) {
                billType = 3
            } else {
                billType = 2
                requireView().findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            billType = 3
        }
    }

    /**
     * Maps the label to a payment value: "All" gives an empty string, "Cash" sends the label
     * itself, and "Non Cash" sends the first non-cash id.
     */
    private val spinnerPaymentListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val category = categoryPaymentAdapter.getItem(position) as String
            if (category == categoryPaymentMethod[0]) {
                paymentType = ""
            } else {
                if (categoryPaymentAdapter.getItem(position) as String == categoryPaymentMethod[1]) {
                    paymentType = categoryPaymentMethod[1]
                    requireView().findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                } else {
                    // Example: selecting position 2, "Non Cash", sets paymentType to "WALLET".
                    paymentType = categoryIdNonCashPayment[0]
                    requireView().findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            paymentType = ""
        }
    }

    private val spinnerNonCashPaymentListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            paymentType = categoryIdNonCashPayment[position]
            requireView().findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            paymentType = categoryIdNonCashPayment[0]
        }
    }

    /**
     * Uses the position as an index into categoryIdProduct, which stays aligned with the adapter
     * because both lists are rebuilt together.
     */
    private val spinnerCategoryProductListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (position == 0)
                categoryType = ""
            else {
                requireView().findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
                categoryType = categoryIdProduct[position]
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            categoryType = ""
        }
    }

    /**
     * Restores the same defaults the fields start with and clears the search box, the date texts
     * and the date icons.
     */
    private fun resetFilter() {
        startDate = ""
        endDate = ""
        paymentType = ""
        billType = 3
        categoryType = ""

        requireView().findViewById<EditText>(R.id.et_search_transaction_filter)?.setText("")
        requireView().findViewById<TextView>(R.id.tv_start_date_filter)?.text = ""
        requireView().findViewById<TextView>(R.id.tv_end_date_filter)?.text = ""
        requireView().findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
        requireView().findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)

        // If this changes a spinner's selection, its listener fires for position 0 and writes the
        // same default value again.
        requireView().findViewById<Spinner>(R.id.spinner_payment_filter)?.setSelection(0)
        requireView().findViewById<Spinner>(R.id.spinner_transaction_option_filter)?.setSelection(0)
        requireView().findViewById<Spinner>(R.id.spinner_category_content_filter)?.setSelection(0)
    }

    // dateType 3 sets the start date, 4 sets the end date
    private fun showDateDialog(dateType: Int) {
        // The picker opens on today's date; the same Calendar is then overwritten with the date
        // the user picks.
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val date = cal.get(Calendar.DAY_OF_MONTH)

        // DatePickerDialog and Calendar both count months from zero, so the picked month can be
        // stored without adjusting it.
        val dpd = DatePickerDialog(requireContext(), { view, year, month, dayOfMonth ->
            cal[Calendar.YEAR] = year
            cal[Calendar.MONTH] = month
            cal[Calendar.DAY_OF_MONTH] = dayOfMonth

            // Display pattern, for example "05 Mar 2024"; Locale.US keeps the month abbreviation
            // in English on any device.
            val myFormat = "dd MMM yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.US)

            val fullDate = sdf.format(cal.time)
            when (dateType) {
                3 -> {
                    requireView().findViewById<TextView>(R.id.tv_start_date_filter)?.text = fullDate
                    // fullDate is never empty here, so in practice the icon switches to the close
                    // icon, which onClick then treats as a clear-date button.
                    if (requireView().findViewById<TextView>(R.id.tv_start_date_filter).text.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
                    } else {
                        requireView().findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setImageResource(R.drawable.ic_close_blue_24dp)
                    }
                    // The filter value uses the "yyyy-MM-dd" pattern, converted from the displayed
                    // text with convertDate.
                    startDate = fullDate.convertDate(myFormat, "yyyy-MM-dd", Locale.US)
                }
                4 -> {
                    requireView().findViewById<TextView>(R.id.tv_end_date_filter)?.text = fullDate
                    if (requireView().findViewById<TextView>(R.id.tv_end_date_filter).text.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
                    } else {
                        requireView().findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setImageResource(R.drawable.ic_close_blue_24dp)
                    }
                    endDate = fullDate.convertDate(myFormat, "yyyy-MM-dd", Locale.US)
                }
            }
        }, year, month, date)

        // The window size is changed after show(), once the dialog's window has been set up.
        dpd.show()
        dpd.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The reset link appears as soon as the picker opens, even if no date is then chosen.
        requireView().findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.VISIBLE
    }

    private fun eventUI() {
        requireView().findViewById<Button>(R.id.btn_action_filter_pop)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_reset_filter)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_start_date_filter)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_end_date_filter)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_action_filter_pop -> {
                // The search text is read only at this moment; typing does not update any field.
                callback?.filterParams(
                    requireView().findViewById<EditText>(R.id.et_search_transaction_filter)?.text.toString(),
                    billType,
                    startDate,
                    endDate,
                    paymentType,
                    categoryType)
                dialog?.dismiss()
            }
            R.id.tv_reset_filter -> {
                resetFilter()
                requireView().findViewById<TextView>(R.id.tv_reset_filter)?.visibility = View.GONE
            }
            // The icon only clears an existing date. When the date is empty, tapping it does
            // nothing, and the picker opens only through the date text.
            R.id.icon_action_start_date_filter -> {
                val dateFilter = requireView().findViewById<TextView>(R.id.tv_start_date_filter).text
                if (dateFilter.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_start_date_filter)?.text = ""
                    requireView().findViewById<ImageView>(R.id.icon_action_start_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
                    startDate = ""
                }
            }
            R.id.tv_start_date_filter -> {
                // 3 selects the start-date branch in showDateDialog, and 4 below selects the
                // end-date branch.
                showDateDialog(3)
            }
            R.id.icon_action_end_date_filter -> {
                val dateFilter = requireView().findViewById<TextView>(R.id.tv_end_date_filter).text
                if (dateFilter.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_end_date_filter)?.text = ""
                    requireView().findViewById<ImageView>(R.id.icon_action_end_date_filter)?.setImageResource(R.drawable.ic_date_range_blue)
                    endDate = ""
                }
            }
            R.id.tv_end_date_filter -> {
                showDateDialog(4)
            }
        }
    }
}
