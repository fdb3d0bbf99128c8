/*
 * Shows an order's items, subtotal, tax rows and grand total, then takes the user through a
 * payment flow chosen from the order's payment method. The item list comes from an activity-scoped
 * TransactionViewModel; each update refills itemList, which the RecyclerView adapter shares, and
 * recomputes grandTotal from the taxes on currentOrder. payOrder picks the route: a payment
 * options dialog, a cash or EDC dialog, QRIS checks, easy invoice, or a direct save. Most routes
 * first create the order on the server through saveOrder or paymentOther and then act on the
 * returned order id. Results go to success, pending or order detail screens. Invoices announced by
 * broadcast while the screen is resumed also lead to the success screen.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.downloader.PRDownloader
import com.google.gson.Gson
import java.io.File
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.jvm.internal.Ref
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.OrderConfirmationAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.Items2
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.database.model.Store
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.copyText
import velrolia.tech.pasarind.fragment.dialog.AppAlertDialog
import velrolia.tech.pasarind.fragment.dialog.DialogEasyInvoice
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentCashOptions
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentEdc
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentOptionQris
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentOptionsFragment
import velrolia.tech.pasarind.fragment.dialog.DialogQris
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.ui.qris.dialog.DialogListPaymentQris
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TaxViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber

/**
 * Reads its arguments in onViewCreated, so every field filled from arguments has its final value
 * only after that method runs.
 */
class OrderConfirmationFragment : BaseFragment() {
    private lateinit var transactionViewModel : TransactionViewModel
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var storeTableViewModel: StoreTableViewModel
    /**
     * Scoped to the activity, so setting shouldRefreshListBills here reaches any other screen that
     * observes the same view model instance.
     */
    lateinit var orderViewModel: OrderViewModel
    private lateinit var invoiceViewModel: InvoiceViewModel
    /**
     * Must be present in the arguments under ARG_CURRENT_ORDER; the transaction observer,
     * saveOrder, paymentOther and every success navigation read it, and a lateinit read before
     * assignment throws.
     */
    lateinit var currentOrder : Order
    /**
     * Set only when ARG_PAYMENT_METHOD_ID is in the arguments; used once in onViewCreated to look
     * up detailPayment.
     */
    private var paymentMethodId : Int? = null
    /**
     * Chooses the back stack cleanup on success: 1 pops up to and including transactionFragment,
     * and any other value, including null, pops up to and including orderDetailSuccessFragment.
     */
    var mode: Int? = null
    /**
     * Non-null only when a preset payment method id was found; when null, payOrder opens the
     * all-options dialog instead of a method-specific flow.
     */
    private var detailPayment : PaymentMethod? = null
    /**
     * JSON of the latest transaction list; only paymentOther sends it with the order request,
     * while saveOrder sends null.
     */
    private var detailPromo : String? = null
    private lateinit var taxViewModel: TaxViewModel
    private lateinit var outletViewModel: OutletViewModel

    /**
     * The same list instance is handed to OrderConfirmationAdapter, so it is cleared and refilled
     * in place rather than replaced, keeping the adapter pointed at live data.
     */
    private val itemList = ArrayList<TmpTransaction>()

    /**
     * storeTableId and customerId are read from the arguments but no method here reads them
     * afterwards; customerName and customerPhone are passed to the payment call in paymentOther.
     */
    private var storeTableId: Int? = null
    private var customerId: Int? = null
    private var customerName : String? = null
    private var customerPhone: String? = null

    /**
     * Kept so the broadcast receiver, the dialog callbacks and failedPayment can dismiss the
     * dialog they did not create.
     */
    private var dialogPaymentAll: DialogPaymentOptionsFragment? = null
    private var dialogPaymentBayarind: DialogPaymentOptionBayarindFragment? = null
    /**
     * Set from detailPayment in payOrder and later passed to invoiceViewModel.paymentCash in
     * paymentOther, so payOrder must run first.
     */
    private var paymentMethodCode: String? = null

    /**
     * Stays 0 until the transaction observer runs with a non-null transaction list. The
     * cash, EDC, all-options and static QRIS dialogs all receive this value.
     */
    private var grandTotal = 0
    /**
     * Both hold the values of the last tax row processed by the observer, not a sum; with rows of
     * 10% and 5%, taxPercent ends as 5.
     */
    private var taxPercent = 0
    private var taxValue = 0
    /**
     * When true the pay button becomes a copy button, the payment section is hidden, and payOrder
     * skips all payment methods and saves the order as ORDER_SOSPAY.
     */
    private var isSospay = false

    private var orderName = ""
    private var tableName = ""

    /**
     * Filled by the easy invoice dialog callback just before saveOrder runs, and read later by
     * createEasyInvoice when the created order id is known.
     */
    private var inputEasyInvoice = ""

    /**
     * Returns the live list, not a copy; the adapter keeps this reference.
     */
    fun getItemList(): ArrayList<TmpTransaction> {
        return itemList
    }

    /**
     * Called by BaseFragment to build the view; onViewCreated then fills it.
     */
    override fun provideYourFragmentView(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_order_confirmation, parent, false)
    }

    companion object {

        const val ARG_PAYMENT_METHOD_ID = "paymentMethodId"

        const val ARG_ORDER_NAME = "orderName"

        const val ARG_TABLE_NAME = "tableName"

        /**
         * Argument keys read in onViewCreated; absent keys leave the matching field at its
         * default.
         */
        const val ARG_MODE = "ARG_MODE"

        const val ARG_STORE_TABLE_ID = "ARG_STORE_TABLE_ID"

        const val ARG_CUSTOMER_ID = "ARG_CUSTOMER_ID"

        const val ARG_CUSTOMER_NAME = "ARG_CUSTOMER_NAME"

        const val ARG_CUSTOMER_PHONE = "ARG_CUSTOMER_PHONE"

        const val ARG_CURRENT_ORDER = "ARG_CURRENT_ORDER"

        const val ARG_SOSPAY = "ARG_SOSPAY"

    }

    /**
     * Order matters: view models and the adapter are set up first, then arguments are read, so
     * currentOrder is set before the transaction observer can first run and detailPayment is set
     * before any click handler calls payOrder.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        transactionViewModel = ViewModelProvider(requireActivity())[TransactionViewModel::class.java]
        customerViewModel = ViewModelProvider(requireActivity())[CustomerViewModel::class.java]
        storeTableViewModel = ViewModelProvider(requireActivity())[StoreTableViewModel::class.java]

        orderViewModel = ViewModelProvider(requireActivity())[OrderViewModel::class.java]
        // Unlike the others this view model is scoped to the parent fragment, so it is shared with
        // fragments under the same parent rather than the whole activity; requireParentFragment
        // throws if this fragment has no parent.
        invoiceViewModel =
            ViewModelProvider(requireParentFragment())[InvoiceViewModel::class.java]

        taxViewModel = ViewModelProvider(requireActivity())[TaxViewModel::class.java]
        outletViewModel = ViewModelProvider(requireActivity())[OutletViewModel::class.java]

        // mToolbar is declared outside this class; it is cast to Toolbar and made the activity's
        // action bar with an up arrow and the confirmation title.
        val mToolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(mToolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.page_order_confirmation)

        val root = requireView()

        // The adapter gets itemList itself, so later notifyDataSetChanged calls show whatever the
        // observer has put into that list.
        root.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            adapter = OrderConfirmationAdapter(
                    requireContext(),
                    getItemList()
            )
            layoutManager = LinearLayoutManager(requireContext())
            // Disables item animations so a full data set refresh redraws rows without change
            // animations.
            itemAnimator = null
        }

        val paymentMethod: PaymentMethod?
        var logoTarget: ViewTarget<*, *>? = null

        // Each key is checked with containsKey first, because Bundle.getInt would return 0 for a
        // missing key and a real id of 0 could not be told apart from an absent one.
        arguments?.let {
            if (it.containsKey(ARG_PAYMENT_METHOD_ID)) {
                paymentMethodId = it.getInt(ARG_PAYMENT_METHOD_ID)!!
            }
            if (it.containsKey(ARG_MODE)) {
                mode = it.getInt(ARG_MODE)!!
            }
            if (it.containsKey(ARG_ORDER_NAME)) {
                orderName = it.getString(ARG_ORDER_NAME) ?: ""
            }
            if (it.containsKey(ARG_TABLE_NAME)) {
                tableName = it.getString(ARG_TABLE_NAME) ?: ""
            }
            if (it.containsKey(ARG_STORE_TABLE_ID)) {
                storeTableId = it.getInt(ARG_STORE_TABLE_ID)!!
            }
            if (it.containsKey(ARG_CUSTOMER_ID)) {
                customerId = it.getInt(ARG_CUSTOMER_ID)!!
            }
            if (it.containsKey(ARG_CUSTOMER_NAME)) {
                customerName = it.getString(ARG_CUSTOMER_NAME) ?: ""
            }
            if (it.containsKey(ARG_CUSTOMER_PHONE)) {
                customerPhone = it.getString(ARG_CUSTOMER_PHONE) ?: ""
            }
            if (it.containsKey(ARG_CURRENT_ORDER)) {
                // getParcelable returns null if the key holds a null value, and the !! then
                // throws; callers must pass a real Order.
                currentOrder = it.getParcelable(ARG_CURRENT_ORDER)!!
            }
            if (it.containsKey(ARG_SOSPAY)) {
                isSospay = it.getBoolean(ARG_SOSPAY)
            }
        }

        // Runs on every change of the temporary transaction list while the view exists,
        // recomputing totals each time; grandTotal is only correct after the first non-null
        // emission.
        transactionViewModel.getAllTransaction2().observe(viewLifecycleOwner, { transactionList ->
            itemList.clear()
            // A null list leaves itemList empty but skips the adapter refresh and leaves the
            // totals and grandTotal as they were.
            if (transactionList != null) {
                itemList.addAll(transactionList)

                // The serialized list becomes detailPromo, which paymentOther sends with its order
                // request.
                val gson = Gson()
                detailPromo = gson.toJson(transactionList)

                val mAdapter = root.findViewById<RecyclerView>(R.id.mRecyclerView).adapter
                mAdapter?.notifyDataSetChanged()

                // Subtotal is the sum of each item's discounted subtotal, with a null counting as
                // 0; items of 10000 and 5000 give 15000.
                var total = 0
                for (transaction in transactionList) {
                    total += transaction.subtotalAfterDiscount ?: 0
                }

                root.findViewById<TextView>(R.id.subtotalTxt)?.text =
                    Utils.Factory.rupiahFormat(total)

                // The tax rows are built only when the order carries a tax list. Without one,
                // grandTotal and both total labels show the subtotal.
                val taxList = currentOrder.tax
                if (taxList != null) {
                    // taxItemList is rebuilt from the order's tax list on every emission, and
                    // saveOrder and paymentOther send it as the request's tax field.
                    taxItemList.clear()
                    for (i in taxList.indices) {
                        val item = AssignTax()
                        item.id = taxList[i].id
                        item.name = taxList[i].taxName
                        // This local taxValue is only the tax's raw value from the order and is
                        // truncated to an Int percentage, so 11.5 becomes 11; it hides the field
                        // only inside this loop.
                        val taxValue = taxList[i].taxValue
                        item.percentage = taxValue?.toInt()
                        taxItemList.add(item)
                    }

                    var subTotal = 0
                    // Existing tax rows are removed first so repeated emissions do not stack
                    // duplicate rows.
                    requireView().findViewById<LinearLayout>(R.id.taxLayout)?.removeAllViews()
                    for(item in taxItemList){
                        // mCoordinator is declared outside this class and serves only as the
                        // layout parent for inflating each row, which is then added to taxLayout.
                        val customView = layoutInflater.inflate(R.layout.list_item_tax_order_confirmation, mCoordinator as ViewGroup, false)
                        customView.findViewById<TextView>(R.id.tax_name).text = getString(R.string.tax_variant_label, item.name, "${item.percentage}%")
                        taxPercent = item.percentage ?: 0
                        // Each tax is taken from the item subtotal, not compounded, and rounded
                        // up: 10% of 15001 gives ceil(1500.1) = 1501, and 5% gives ceil(750.05) =
                        // 751.
                        taxValue = ceil((taxPercent.toFloat() / 100) * total).roundToInt()
                        customView.findViewById<TextView>(R.id.tax_value).text = Utils.Factory.rupiahFormat(taxValue)
                        requireView().findViewById<LinearLayout>(R.id.taxLayout)?.addView(customView)

                        // subTotal here is the running tax sum, not the item subtotal; with the
                        // two rows above it becomes 2252.
                        subTotal += taxValue
                    }

                    // Continuing the example, grandTotal = 15001 + 2252 = 17253, and both total
                    // labels show it.
                    grandTotal = total + subTotal
                    root.findViewById<TextView>(R.id.totalHarga)?.text =
                        Utils.Factory.rupiahFormat(
                            grandTotal
                        )
                    root.findViewById<TextView>(R.id.grandTotalTxt)?.text =
                        Utils.Factory.rupiahFormat(
                            grandTotal
                        )
                } else {
                    grandTotal = total
                    root.findViewById<TextView>(R.id.totalHarga)?.text = Utils.Factory.rupiahFormat(grandTotal)
                    root.findViewById<TextView>(R.id.grandTotalTxt)?.text = Utils.Factory.rupiahFormat(grandTotal)
                }
            }
        })

        // A preset method hides the chooser and shows the method's logo; its image path is
        // appended to the asset base URL.
        if (paymentMethodId != null) {
            requireView().findViewById<LinearLayout>(R.id.paymentChooseMenu)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.paymentLabelTxt)?.text = getString(R.string.text_payment)
            // The lookup may return null for an unknown id; detailPayment then stays null and
            // logoTarget is never set.
            paymentMethod = transactionViewModel.getPaymentMethodById(paymentMethodId!!)
            detailPayment = paymentMethod
            if (paymentMethod != null) {
                // Glide's into returns a non-null target, so logoTarget is non-null exactly when
                // the preset method was found.
                logoTarget = Glide.with(requireContext())
                    .load(UserFunction.Factory.getInstance().assetUrl + paymentMethod.image)
                    .fitCenter()
                    .into(requireView().findViewById<AppCompatImageView>(R.id.paymentLogo))
            }
        }
        // No logo was loaded, so let the user pick a payment method
        if (logoTarget == null) {
            requireView().findViewById<LinearLayout>(R.id.paymentChooseMenu)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.paymentLabelTxt)?.text = getString(R.string.label_select_payment)
            // detailPayment is null on every path that reaches here, so a tap opens the
            // all-options dialog, or saves a SOSPAY order when isSospay is set.
            requireView().findViewById<LinearLayout>(R.id.paymentChooseMenu)?.setOnClickListener {
                payOrder()
            }
        }

        // A non-empty customer name takes priority over the order name for the header.
        requireView().findViewById<TextView>(R.id.orderNameTxt)?.text = if (!customerName.isNullOrEmpty()){
            customerName
        } else{
            orderName
        }

        // The table row is hidden entirely when no table name was passed.
        if (tableName.isNotEmpty()){
            requireView().findViewById<TextView>(R.id.orderTableTxt)?.text = tableName
        }
        else{
            requireView().findViewById<LinearLayout>(R.id.orderTableLyt)?.visibility = View.GONE
        }

        // The same button triggers payOrder in both modes; only its label and the visible payment
        // section differ.
        if (isSospay){
            requireView().findViewById<TextView>(R.id.bayarBtnTxt)?.text = resources.getString(R.string.label_copy)
            requireView().findViewById<LinearLayout>(R.id.paymentLyt)?.visibility = View.GONE
        }
        else{
            requireView().findViewById<TextView>(R.id.bayarBtnTxt)?.text = resources.getString(R.string.btn_pay)
            requireView().findViewById<LinearLayout>(R.id.paymentLyt)?.visibility = View.VISIBLE
        }

        // Whatever the mode, the bottom button goes through payOrder, which decides the flow.
        requireView().findViewById<RelativeLayout>(R.id.bayarBtn)?.setOnClickListener {
            payOrder()
        }
    }

    /**
     * Dispatches on the payment method: preset codes first, then the method's group type; a group
     * type that matches no branch does nothing.
     */
    private fun payOrder(){
        if (!isSospay){
            // With no preset method the user chooses inside DialogPaymentOptionsFragment.
            if (detailPayment == null){
                paymentAll()
            }
            else{
                // Stored for paymentOther, which passes it to the payment call.
                paymentMethodCode = detailPayment!!.code

                Timber.e("PAYMENT METHOD CODE:" + paymentMethodCode)

                // Codes and group types are uppercased with a fixed Locale.US so the comparison
                // does not depend on the device language; "qris" and "QRIS" both match.
                when {
                    detailPayment!!.code.toUpperCase(Locale.US) == "BAYARIND" -> {
                        saveOrder("ORDER_REGULAR")
                    }
                    detailPayment!!.code.toUpperCase(Locale.US) == "QRIS" -> {
                        Timber.e("MASUK 1")
                        paymentQris()
                    }
                    detailPayment!!.code.toUpperCase(Locale.US) == "QR_STATIC" -> {
                        Timber.e("MASUK 2")
                        showDialogConfirmQrisStatic()
                    }
                    else -> {
                        // Only reached when the code is none of BAYARIND, QRIS or QR_STATIC; debit
                        // and credit cards share the EDC flow.
                        when (detailPayment!!.groupType.toUpperCase(Locale.US)) {
                            "CASH" -> {
                                paymentCash()
                                Timber.e("MASUK 3")
                            }
                            "DEBIT CARD" -> {
                                paymentEdc()
                                Timber.e("MASUK 4")
                            }
                            "CREDIT CARD" -> {
                                paymentEdc()
                                Timber.e("MASUK 5")
                            }
                            "OTHER" -> {
                                paymentOther()
                                Timber.e("MASUK 6")
                            }
                            "EASYINVOICE" -> {
                                paymentEasyInvoice()
                                Timber.e("MASUK 7")
                            }
                        }
                    }
                }
            }
        }
        else{
            // SOSPAY mode ignores any payment method and creates a payment link instead.
            saveOrder("ORDER_SOSPAY")
        }
    }

    /**
     * The entered name is stored before saveOrder so createEasyInvoice can use it once the order
     * exists.
     */
    private fun paymentEasyInvoice() {
        DialogEasyInvoice.show(childFragmentManager) { name ->
            inputEasyInvoice = name
            saveOrder("ORDER_EASY_INVOICE")
        }
    }

    /**
     * Checks the outlet's status before allowing dynamic QRIS: only a ptenStatusCode of "00"
     * creates the order, any other value opens the DialogQris notice, and a success with no data
     * shows a parse error.
     */
    private fun paymentQris() {
        // The store id is kept as a string by UserFunction and converted with toInt, which throws
        // on a non-numeric value.
        outletViewModel.getDetailOutlet(UserFunction.getInstance().storeId.toInt())
            .observe(viewLifecycleOwner) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        val data: Store? = it.data
                        if (data == null) {
                            Utils.Factory.hideLoadingDialog()
                            AlertDialog.Builder(requireContext()).apply {
                                setTitle(getString(R.string.err_dialog_title_error))
                                setMessage(getString(R.string.json_parser_error))
                                setPositiveButton(R.string.btn_dialog_ok) { dialog, i ->
                                }
                                show()
                            }
                        } else {
                            Utils.Factory.hideLoadingDialog()
                            if (data.ptenStatusCode != "00") {
                                openDialogQris()

                            } else {
                                saveOrder("ORDER_QRIS_DYNAMIC")
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()
                        AlertDialog.Builder(requireContext()).apply {
                            setTitle(getString(R.string.err_dialog_title_error))
                            setMessage(it.message)
                            setPositiveButton(R.string.btn_dialog_ok) { dialog, i ->
                            }
                            show()
                        }
                    }

                    // The loading dialog is shown on LOADING and hidden on every other outcome,
                    // including the null data case.
                    Resource.Status.LOADING -> {
                        Utils.Factory.showLoadingDialog(requireContext())
                    }
                }

            }
        }
    }

    /**
     * Shown in the child fragment manager under its own tag "dialogQris", separate from the
     * activity-level "dialog" tag the payment dialogs use.
     */
    private fun openDialogQris() {
        val qris = DialogQris.newInstance("-1", getString(R.string.fitur_qris_anda_belum_tersedia), getString(R.string.mohon_lengkapi_data_anda))
        qris.setInterface(QrisDialogCancelListener(qris))

        // Any earlier "dialogQris" fragment is removed in the same transaction that shows the new
        // one, so only one copy is on screen.
        qris.show(childFragmentManager.beginTransaction().apply {
            childFragmentManager.findFragmentByTag("dialogQris")?.let {
                remove(it)
            }
            addToBackStack(null)
        }, "dialogQris")
    }

    /**
     * Reuses the dialog_qris layout as a confirmation: the title is hidden, the description asks
     * for QRIS payment confirmation and the reload button is relabeled OK.
     */
    private fun showDialogConfirmQrisStatic() {
        val dialog = Dialog(requireContext(), R.style.AppTheme_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_qris)

        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvDescription = dialog.findViewById<TextView>(R.id.tvDescription)

        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnReload = dialog.findViewById<Button>(R.id.btnReload)

        tvTitle.visibility = View.GONE
        tvDescription.text = getString(R.string.confirmation_qris_payment)

        btnReload.text = getString(R.string.btn_dialog_ok)

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        // OK creates the order as ORDER_QRIS_STATIC, which then opens the static QRIS payment
        // list.
        btnReload.setOnClickListener {
            saveOrder("ORDER_QRIS_STATIC")
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Passes grandTotal, so it shows 0 if the transaction observer has not yet produced a list.
     */
    private fun dialogListPaymentQris() {
        val qris = DialogListPaymentQris.newInstance(grandTotal)
        qris.setInterface(QrisPaymentSavedListener(qris, this))

        // Uses the activity's fragment manager with its own tag, replacing any earlier instance in
        // one transaction.
        qris.show(requireActivity().supportFragmentManager.beginTransaction().apply {
            requireActivity().supportFragmentManager.findFragmentByTag("DialogListPaymentQris")
                ?.let {
                    remove(it)
                }
            addToBackStack(null)
        }, "DialogListPaymentQris")
    }

    /**
     * Public so other classes can trigger it; it pays a static QRIS order and, on success, clears
     * the cart and opens the success screen.
     */
    fun sendPaymentQrisStatic(orderId: Int, jalinId: Long) {
        invoiceViewModel.paymentQrisStatic(orderId, jalinId).observe(viewLifecycleOwner) {
            if (it != null){
                when(it.status){
                    Resource.Status.SUCCESS -> {
                        Utils.Factory.hideLoadingDialog()

                        val data: Invoice? = it.data
                        // A SUCCESS without an invoice shows the server message as a failure
                        // instead of navigating.
                        if (data == null){
                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.err_dialog_title_bayar))
                                .setDescription(it.message)
                                .setStatus(false)
                                .build().show()
                        }
                        else{
                            // Temporary items and selections are cleared before navigating away,
                            // so the next order starts empty.
                            clearAllData()
                            successFragmentQris(data)
                        }
                    }
                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()
                        DialogCustom.Builder(requireContext())
                            .setTitle(getString(R.string.err_dialog_title_bayar))
                            .setDescription(it.message)
                            .setStatus(false)
                            .build().show()
                    }
                    else -> {}
                }
            }
        }
    }

    // Navigates to the payment success screen after a static QRIS payment
    private fun successFragmentQris(invoice: Invoice) {
        // grabDataService is a Utils helper also called on each other success path here.
        Utils.Factory.grabDataService(requireContext())
        // The all-options dialog may still be open if this payment started from it, so it is
        // dismissed only while its dialog is showing.
        if (dialogPaymentAll != null) {
            if (dialogPaymentAll!!.dialog != null
                && dialogPaymentAll!!.dialog!!.isShowing
            ) {
                dialogPaymentAll!!.dismiss()
            }
        }

        val args = Bundle()
        args.putParcelable("ARG_INVOICE", invoice)
        // The order id comes from currentOrder, not from the invoice, and the !! requires it to be
        // set.
        args.putInt("ARG_ORDER_ID", currentOrder.id!!)

        val navOptRegularPayNetPay = NavOptions.Builder()
                .setPopUpTo(R.id.transactionFragment, true)
                .build()

        val navOptSOS = NavOptions.Builder()
                .setPopUpTo(R.id.orderDetailSuccessFragment, true)
                .build()

        // Example: mode 1 removes screens up to and including transactionFragment; mode 0 or null
        // removes up to and including orderDetailSuccessFragment.
        if(mode != null && mode == 1) {
            findNavController().navigate(R.id.action_orderConfirmationFragment_to_paymentSuccessFragment, args, navOptRegularPayNetPay)
        }else{
            findNavController().navigate(R.id.action_orderConfirmationFragment_to_paymentSuccessFragment, args, navOptSOS)
        }

        // Tells observers of the shared OrderViewModel to reload the bill list.
        orderViewModel.shouldRefreshListBills.value = true
    }


    /**
     * Receives "RECEIVER_INVOICE" broadcasts only between onResume and onPause, and turns an
     * announced invoice into navigation to the success screen.
     */
    private val invoiceBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.e("RECEIVE BROADCAST")
            val b = intent.extras
            if (b != null) {
                // Bundle.getInt returns 0 when the extra is missing, and the lookup then runs with
                // id 0.
                val invoiceId = b.getInt("invoiceId")
                invoiceViewModel.detailInvoice(invoiceId).observe(viewLifecycleOwner, { t ->
                    t?.let {
                        when (t.status) {
                            Resource.Status.SUCCESS -> {
                                val data: Invoice? = t.data
                                data?.let { invoice ->
                                    val orderId = invoice.orderId ?: return@observe
                                    // Both payment dialogs are dismissed before navigating, since
                                    // either one may be open when the invoice arrives.
                                    dialogPaymentAll?.dismiss()
                                    dialogPaymentBayarind?.dismiss()

                                    // Pops back to storeTableFragment, keeping it, and then opens
                                    // paymentSuccessFragment on top of it.
                                    findNavController().popBackStack(R.id.storeTableFragment, false)
                                    val args = Bundle()
                                    args.putParcelable("ARG_INVOICE", data)
                                    args.putInt("ARG_ORDER_ID", orderId)
                                    findNavController().navigate(R.id.paymentSuccessFragment, args)
                                }
                            }
                            else -> {}
                        }
                    }
                })
            }
        }

    }

    /**
     * Creates the order on the server from the current items and then continues the flow named by
     * type; an unknown type only refreshes the bill list.
     */
    private fun saveOrder(type : String){
        val items = ArrayList<Items2>()
        // Each item gets its position in itemList as its order index; for three items these are 0,
        // 1 and 2.
        for (index in 0 until itemList.size){
            items.add(
                    Items2(
                            itemList[index].productVariantId,
                            itemList[index].title,
                            itemList[index].subtitle,
                            itemList[index].description,
                            itemList[index].itemPrice,
                            itemList[index].sellingPrice,
                            itemList[index].qty,
                            itemList[index].subtotalBeforeDiscount,
                            itemList[index].discount,
                            itemList[index].subtotalAfterDiscount,
                            itemList[index].subOrderId,
                            itemList[index].serverId,
                            itemList[index].promoId,
                            index,
                            itemList[index].impactId
                    )
            )
        }
        // The request sends detailPromo as null and taxItemList as built by the last transaction
        // emission.
        val request = ReqOrderCreate(
                currentOrder.id,
                currentOrder.qrPoint?.idServer,
                currentOrder.customerId,
                currentOrder.orderName,
                items,
                currentOrder.taxPercent,
                currentOrder.taxName,
                assignDiscountId = null,
                detailPromo = null,
                tax = taxItemList
        )

        // Shown before the call because LOADING is ignored below; SUCCESS and ERROR hide it.
        Utils.Factory.showLoadingDialog(requireContext())
        orderViewModel.create(request).observe(viewLifecycleOwner, { t ->

            t?.let {
                when (t.status) {
                    Resource.Status.SUCCESS -> {
                        val data: Order? = t.data
                        // On a SUCCESS without an order only the loading dialog is hidden and no
                        // flow continues, but the bill list is still refreshed.
                        if (data == null) Utils.Factory.hideLoadingDialog()
                        data?.let { order ->
                            val orderId = order.id
                            Utils.Factory.hideLoadingDialog()
                            // The order id from the server response, not currentOrder.id, is
                            // passed to the next step, and the !! requires the server to return
                            // one.
                            when (type) {
                                "ORDER_REGULAR" -> {
                                    // The Bayarind dialog replaces any fragment tagged "dialog" in
                                    // a single transaction and is kept in dialogPaymentBayarind so
                                    // the broadcast receiver can dismiss it.
                                    val ft = requireActivity().supportFragmentManager.beginTransaction()
                                    requireActivity().supportFragmentManager.findFragmentByTag("dialog")?.let {
                                        ft.remove(it)
                                    }
                                    ft.addToBackStack(null)
                                    dialogPaymentBayarind = DialogPaymentOptionBayarindFragment.newInstance(orderId!!)
                                    dialogPaymentBayarind!!.show(ft, "dialog")
                                }
                                "ORDER_SOSPAY" -> {
                                    // Requests an invoice with an empty phone number and true as
                                    // its last argument, then copies the returned payment link to
                                    // the clipboard and goes back to storeTableFragment.
                                    invoiceViewModel.createInvoiceByNoHp(orderId!!, "", true).observe(viewLifecycleOwner, {
                                        if (it != null) {
                                            when (it.status) {
                                                Resource.Status.SUCCESS -> {
                                                    Utils.Factory.grabDataService(requireContext())
                                                    val data = it.data
                                                    data?.socialPaymentUrl?.copyText(requireContext(), "Link Copied")

                                                    findNavController().popBackStack(R.id.storeTableFragment, false)
                                                }
                                                Resource.Status.ERROR -> {
                                                    DialogCustom.Builder(requireContext())
                                                        .setStatus(false)
                                                        .setTitle(getString(R.string.err_dialog_title_bayar))
                                                        .setDescription(it.message)
                                                        .build().show()
                                                }
                                                else -> {}
                                            }
                                        }
                                    })
                                }
                                "ORDER_QRIS_DYNAMIC" -> {
                                    // Opens the dynamic QRIS dialog for the new order with a
                                    // QrShareListener built from this fragment.
                                    val qris = DialogPaymentOptionQris.newInstance(orderId!!)
                                    qris.setInterface(QrShareListener(this))

                                    qris.show(requireActivity().supportFragmentManager.beginTransaction().apply {
                                        requireActivity().supportFragmentManager.findFragmentByTag("dialog")
                                            ?.let {
                                                remove(it)
                                            }
                                        addToBackStack(null)
                                    }, "dialog")
                                }
                                "ORDER_EASY_INVOICE" -> {
                                    // The easy invoice name must already be in inputEasyInvoice,
                                    // set by paymentEasyInvoice before saveOrder ran.
                                    createEasyInvoice(orderId!!)
                                }
                                "ORDER_QRIS_STATIC" -> {
                                    // The static QRIS list is shown only after the order exists on
                                    // the server.
                                    dialogListPaymentQris()
                                }
                                else -> {}
                            }
                        }

                        // Runs for every SUCCESS, including one without order data.
                        orderViewModel.shouldRefreshListBills.value = true
                    }
                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()
                        DialogCustom.Builder(requireContext())
                            .setTitle(getString(R.string.err_dialog_title_bayar))
                            .setDescription(it.message)
                            .setStatus(false)
                            .build().show()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Sends the stored easy invoice name for the order; on success an alert is shown and its
     * confirm action starts EasyInvoiceNavigation for the order.
     */
    private fun createEasyInvoice(orderId : Int) {
        invoiceViewModel.createEasyInvoice(orderId, inputEasyInvoice).observe(viewLifecycleOwner, {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.Factory.hideLoadingDialog()
                        AppAlertDialog.show(childFragmentManager, getString(R.string.lbl_success),
                            getString(R.string.desc_success_easy_invoice)) {
                            EasyInvoiceNavigation(orderId, this).invoke()
                        }

                    }
                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_other_amount))
                            .setDescription(it.message)
                            .build().show()
                    }
                    // LOADING shows the loading dialog again, since saveOrder already hid it
                    // before calling here.
                    Resource.Status.LOADING -> {
                        Utils.Factory.showLoadingDialog(requireContext())
                    }
                }
            }
        })
    }

    // Download QR Dynamic
    fun shareQrDynamic(qrUrl : String, orderId : Int) {
        // The file is named after the order, so order 42 downloads to "42.jpg".
        val imageName = "$orderId.jpg"
        var path = ""

        val packageName = requireActivity().packageName

        // Saves under the package name in external storage when mounted, otherwise under the app
        // cache; missing folders are created first.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val dir = File(Environment.getExternalStorageDirectory(), "$packageName/image")
            if (!dir.exists()) dir.mkdirs()
            path =
                "${Environment.getExternalStorageDirectory().path}/$packageName/image/"
        } else {
            val dir = File(requireActivity().cacheDir, "$packageName/image")
            if (!dir.exists()) dir.mkdirs()
            path = "${requireActivity().cacheDir}/$packageName/image/"
        }

        // Progress, pause and cancel listeners are empty; completion and errors go to
        // QrDownloadListener, which gets the folder in a mutable holder, the file name and this
        // fragment.
        PRDownloader.download(qrUrl, path, imageName)
                .build()
                .setOnStartOrResumeListener {
                }.setOnPauseListener {
                }.setOnCancelListener {
                }.setOnProgressListener {
                }
                .start(QrDownloadListener(Ref.ObjectRef<String>().apply { element = path }, imageName, this))
    }

    /**
     * Asks the media scanner to index the file so media apps can find it; the scan result is
     * ignored.
     */
    fun makeSureFile(file: File) {
        MediaScannerConnection.scanFile(requireContext(), arrayOf(file.toString()), null
        ) { _, _ -> }
    }


    /**
     * Opens the cash dialog in the activity's fragment manager, replacing any fragment tagged
     * "dialog", with the current order and grandTotal.
     */
    private fun paymentCash() {
        activity?.let {
            val supportFrag: FragmentManager? = it.supportFragmentManager
            supportFrag?.let { mSupportFrag ->
                val ft = mSupportFrag.beginTransaction()
                mSupportFrag.findFragmentByTag("dialog")?.let { ft.remove(it) }
                ft.addToBackStack(null)
                val dialogPaymentCash: DialogPaymentCashOptions = DialogPaymentCashOptions.newInstance(currentOrder, grandTotal)
                dialogPaymentCash.setInterface(CashPaymentPromoListener(dialogPaymentCash, this))
                dialogPaymentCash.show(ft, "dialog")
            }
        }
    }

    // PAYMENT EDC
    private fun paymentEdc() {
        activity?.let {
            val supportFrag: FragmentManager? = it.supportFragmentManager
            supportFrag?.let { mSupportFrag ->
                val ft = mSupportFrag.beginTransaction()
                mSupportFrag.findFragmentByTag("dialog")?.let { tr ->
                    ft.remove(
                        tr
                    )
                }
                ft.addToBackStack(null)
                // The dialog title joins group type and label in upper case; group type "Debit
                // Card" and label "Main" give "DEBIT CARD MAIN". The method code uses !!, which
                // holds because payOrder only calls this when detailPayment is set.
                val dialog: DialogPaymentEdc = DialogPaymentEdc.newInstance(currentOrder, "${detailPayment?.groupType?.toUpperCase(Locale.US)} ${detailPayment?.label?.toUpperCase(
                    Locale.US)}", detailPayment!!.code, grandTotal)
                dialog.setInterface(EdcPaymentPromoListener(dialog, this))
                dialog.show(ft, "dialog")
            }
        }
    }

    // PAYMENT OTHER
    private fun paymentOther() {
        // Builds the same item list as saveOrder, but the request also carries detailPromo, the
        // JSON of the current transactions.
        val items = ArrayList<Items2>()
        for (index in 0 until itemList.size){
            items.add(
                Items2(
                    itemList[index].productVariantId,
                    itemList[index].title,
                    itemList[index].subtitle,
                    itemList[index].description,
                    itemList[index].itemPrice,
                    itemList[index].sellingPrice,
                    itemList[index].qty,
                    itemList[index].subtotalBeforeDiscount,
                    itemList[index].discount,
                    itemList[index].subtotalAfterDiscount,
                    itemList[index].subOrderId,
                    itemList[index].serverId,
                    itemList[index].promoId,
                    index,
                    itemList[index].impactId
                )
            )
        }
        val request = ReqOrderCreate(
                currentOrder.id,
                currentOrder.qrPoint?.idServer,
                currentOrder.customerId,
                currentOrder.orderName,
                items,
                currentOrder.taxPercent,
                currentOrder.taxName,
                assignDiscountId = null,
                detailPromo = detailPromo,

                tax = taxItemList
        )

        // The loading dialog stays up across both calls: order creation, then payment, and is
        // hidden when the payment call succeeds or fails, or when either call returns an error or
        // no data.
        Utils.Factory.showLoadingDialog(requireContext())
        orderViewModel.create(request).observe(viewLifecycleOwner, { t ->
            t?.let {
                when (t.status) {
                    Resource.Status.SUCCESS -> {
                        val data: Order? = t.data
                        if (data == null) Utils.Factory.hideLoadingDialog()
                        data?.let { order ->
                            val orderId = order.id
                            // Passes the server's order grandTotal (0 if null) and the locally
                            // computed grandTotal as separate values, with the customer name and
                            // phone from the arguments and the code stored by payOrder.
                            invoiceViewModel.paymentCash(orderId!!, order.grandTotal ?: 0, 0, grandTotal, customerName, customerPhone,paymentMethodCode, null).observe(viewLifecycleOwner, { t2 ->
                                t2?.let {
                                    when (t2.status) {
                                        Resource.Status.SUCCESS -> {
                                            Utils.Factory.hideLoadingDialog()
                                            val invoice: Invoice? = t2.data
                                            if (invoice != null) {
                                                clearAllData()
                                                successPayment(invoice)
                                            } else {
                                                failedPayment(getString(R.string.err_failed_payment))
                                            }
                                        }
                                        Resource.Status.ERROR -> {
                                            Utils.Factory.hideLoadingDialog()
                                            Timber.e(">>>!!! FAILED PAYMENT ${t2.message} ${t2.code}")

                                            // An error code of "100" also runs grabDataService
                                            // before the failure dialog.
                                            if (t2.code == "100") {
                                                Utils.Factory.grabDataService(requireContext())
                                            }

                                            failedPayment(t2.message, t2.code)
                                        }
                                        else -> {}
                                    }
                                }
                            })
                        }
                        // The bill list is refreshed as soon as the order is created, before the
                        // payment result arrives.
                        orderViewModel.shouldRefreshListBills.value = true
                    }
                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()
                        failedPayment(it.message)
                    }
                    else -> {}
                }
            }
        })
    }

    // Pay All
    private fun paymentAll() {
        // Opens the all-options dialog with currentOrder and grandTotal; its callbacks decide the
        // next screen, and each one dismisses the dialog only while it is showing.
        activity?.let {
            val supportFrag: FragmentManager? = it.supportFragmentManager
            supportFrag?.let { mSupportFrag ->
                val ft = mSupportFrag.beginTransaction()
                mSupportFrag.findFragmentByTag("dialog")?.let { tr ->
                    ft.remove(
                        tr
                    )
                }
                ft.addToBackStack(null)
                dialogPaymentAll = DialogPaymentOptionsFragment.newInstance(currentOrder, grandTotal)
                dialogPaymentAll!!.setInterface(object : ApplyPromo {
                    // Payment choice and no-promo only call the default ApplyPromo behaviour and
                    // do not navigate.
                    override fun onClickPayment(paymentType: Int, promos: ArrayList<Int>) {
                        super.onClickPayment(paymentType, promos)
                    }

                    override fun onNoPromo() {
                        super.onNoPromo()
                    }

                    override fun onCancel() {
                        super.onCancel()
                        dialogPaymentAll?.let { dialog ->
                            if (dialog.dialog != null && dialog.dialog!!.isShowing)
                                dialog.dismiss()
                        }
                    }

                    // Opens the order detail screen for the given order with the easyInvoice flag,
                    // removing screens up to and including transactionFragment.
                    override fun onDetailOrder(orderId: Int) {
                        super.onDetailOrder(orderId)
                        dialogPaymentAll?.let { dialog ->
                            if (dialog.dialog != null && dialog.dialog!!.isShowing)
                                dialog.dismiss()
                        }

                        val navOpt = NavOptions.Builder()
                            .setPopUpTo(R.id.transactionFragment, true)
                            .build()
                        val args = Bundle()
                        args.putInt("orderId", orderId)
                        args.putBoolean("easyInvoice", true)
                        findNavController().navigate(R.id.orderDetailSuccessFragment, args, navOpt)

                        orderViewModel.shouldRefreshListBills.value = true
                    }

                    // The failure dialog's listener gets the error code and this fragment.
                    override fun onFailedPayment(message: String, code: String?) {
                        super.onFailedPayment(message, code)
                        dialogPaymentAll?.let { dialog ->
                            if (dialog.dialog != null && dialog.dialog!!.isShowing)
                                dialog.dismiss()
                        }

                        DialogCustom.Builder(requireContext())
                            .setTitle(getString(R.string.err_dialog_title_bayar))
                            .setDescription(message)
                            .setStatus(false)
                            .setListener(PaymentAllFailedDialogListener(code, this@OrderConfirmationFragment))
                            .build().show()
                    }

                    // Direct payment opens the pending order screen without arguments, using the
                    // same mode-based back stack rules as the success screens.
                    override fun onDirectPayment() {
                        super.onDirectPayment()
                        dialogPaymentAll?.let { dialog ->
                            if (dialog.dialog != null && dialog.dialog!!.isShowing) dialog.dismiss()
                        }

                        val navOptRegularPayNetPay = NavOptions.Builder()
                            .setPopUpTo(R.id.transactionFragment, true)
                            .build()

                        val navOptSOS = NavOptions.Builder()
                            .setPopUpTo(R.id.orderDetailSuccessFragment, true)
                            .build()

                        if(mode != null && mode == 1) {
                            findNavController().navigate(R.id.action_orderConfirmationFragment_to_orderPendingFragment, null, navOptRegularPayNetPay)
                        }else{
                            findNavController().navigate(R.id.action_orderConfirmationFragment_to_orderPendingFragment, null, navOptSOS)
                        }
                        orderViewModel.shouldRefreshListBills.value = true
                    }

                    // Mirrors successPayment, but also closes this dialog before navigating.
                    override fun onSuccessPayment(invoice: Invoice) {
                        super.onSuccessPayment(invoice)
                        Utils.Factory.grabDataService(requireContext())
                        dialogPaymentAll?.let { dialog ->
                            if (dialog.dialog != null && dialog.dialog!!.isShowing)
                                dialog.dismiss()
                        }

                        val args = Bundle()
                        args.putParcelable("ARG_INVOICE", invoice)
                        args.putInt("ARG_ORDER_ID", currentOrder.id!!)

                        val navOptRegularPayNetPay = NavOptions.Builder()
                            .setPopUpTo(R.id.transactionFragment, true)
                            .build()

                        val navOptSOS = NavOptions.Builder()
                            .setPopUpTo(R.id.orderDetailSuccessFragment, true)
                            .build()

                        if(mode != null && mode == 1) {
                            findNavController().navigate(R.id.action_orderConfirmationFragment_to_paymentSuccessFragment, args, navOptRegularPayNetPay)
                        }else{
                            findNavController().navigate(R.id.action_orderConfirmationFragment_to_paymentSuccessFragment, args, navOptSOS)
                        }
                        orderViewModel.shouldRefreshListBills.value = true
                    }
                })
                dialogPaymentAll!!.show(ft, "dialog")
            }
        }
    }

    /**
     * Opens the success screen with the invoice and currentOrder.id, choosing the back stack
     * cleanup by mode as in successFragmentQris.
     */
    private fun successPayment(invoice : Invoice?) {
        Utils.Factory.grabDataService(requireContext())

        val args = Bundle()
        args.putParcelable("ARG_INVOICE", invoice)
        args.putInt("ARG_ORDER_ID", currentOrder.id!!)

        val navOptRegularPayNetPay = NavOptions.Builder()
            .setPopUpTo(R.id.transactionFragment, true)
            .build()

        val navOptSOS = NavOptions.Builder()
            .setPopUpTo(R.id.orderDetailSuccessFragment, true)
            .build()

        if(mode != null && mode == 1) {
            findNavController().navigate(R.id.action_orderConfirmationFragment_to_paymentSuccessFragment, args, navOptRegularPayNetPay)
        }else{
            findNavController().navigate(R.id.action_orderConfirmationFragment_to_paymentSuccessFragment, args, navOptSOS)
        }
        orderViewModel.shouldRefreshListBills.value = true
    }

    /**
     * A null message is shown as an empty description; the code goes to
     * FailedPaymentDialogListener for handling when the dialog closes.
     */
    private fun failedPayment(message: String?, code: String? = null) {
        // Dismisses the all-options dialog if one was ever created, without checking that it is
        // showing.
        dialogPaymentAll?.dismiss()

        DialogCustom.Builder(requireContext())
            .setTitle(getString(R.string.err_dialog_title_bayar))
            .setDescription(message ?: "")
            .setStatus(false)
            .setListener(FailedPaymentDialogListener(code, this))
            .build().show()
    }

    /**
     * Deletes the temporary transactions and clears the selected customer and table in the
     * activity-scoped view models, so other screens see an empty cart.
     */
    private fun clearAllData() {
        transactionViewModel.deleteAllTemporary()
        customerViewModel.selectedCustomerId.value = null
        customerViewModel.selectedCustomerName.value = null

        customerViewModel.selectedCustomerId.value = null
        customerViewModel.selectedCustomerName.value = null

        storeTableViewModel.selectedStoreTableId.value = null
        storeTableViewModel.selectedStoreTableName.value = null
    }

    /**
     * Pairs with registration in onResume, so broadcasts are handled only while the screen is
     * resumed.
     */
    override fun onPause() {
        super.onPause()

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is guarded and the error only printed.
        try {
            activity?.unregisterReceiver(invoiceBroadcast)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the flag requires
            // Android 13 or later when used directly like this.
            it.registerReceiver(
                invoiceBroadcast,
                IntentFilter("RECEIVER_INVOICE"),
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    /**
     * Declared last but still set up when the fragment is constructed, before onViewCreated, so
     * the observer and the order requests always find a list.
     */
    private var taxItemList = ArrayList<AssignTax>()

}
