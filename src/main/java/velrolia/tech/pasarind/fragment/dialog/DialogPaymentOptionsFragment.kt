/*
 * Runs the checkout payment picker for an existing order. It lists cash amounts and the other
 * payment methods, grouped by method group, in a nested grid. The user's choice, plus an amount,
 * reference number or invoice input, is kept in fragment fields. Paying first calls
 * orderViewModel.create with the cart rows gathered from two transaction LiveData streams and the
 * store's taxes. The resulting order id then goes to the handler for the chosen method: cash and
 * card invoice, easy invoice, a QRIS or Bayarind dialog, or static QRIS. Outcomes go to the host
 * through the ApplyPromo callback (success, failure or cancel), and clearAllData resets the shared
 * cart, customer and table state after a successful payment.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.Items2
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Customer
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.database.model.ListPaymentAll
import velrolia.tech.pasarind.database.model.ListPaymentAllChild
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.addIdrFormatEvent
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.rupiahThousandFormat
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.DialogPaymentOptionBayarindFragment
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.shareImage
import velrolia.tech.pasarind.ui.qris.dialog.DialogListPaymentQris
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.PaymentMethodViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TaxViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class DialogPaymentOptionsFragment : DialogFragment() {

    /**
     * Set from ARG_CURRENT_ORDER in onViewCreated; saveOrder reads its id, qrPoint, customer, name
     * and tax fields, so it must be set before any pay path runs.
     */
    lateinit var currentOrder: Order

    companion object {
        const val ARG_CURRENT_ORDER = "ARG_CURRENT_ORDER"
        const val ARG_GRAND_TOTAL = "ARG_GRAND_TOTAL"
        /**
         * Packs the order and the amount to pay into the arguments bundle, so both are restored
         * from the bundle when the fragment is recreated rather than kept as constructor state.
         */
        @kotlin.jvm.JvmStatic
        fun newInstance(_currentOrder: Order, _jmlhYgDibayarCustomer: Int) =
            DialogPaymentOptionsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_CURRENT_ORDER, _currentOrder)
                    putInt(ARG_GRAND_TOTAL, _jmlhYgDibayarCustomer)
                }
            }
    }

    /**
     * Host callback for cancel, success and failure; every call is null-safe, so results are
     * silently dropped if setInterface was never called.
     */
    var mCallBack: ApplyPromo? = null
    fun setInterface(_mCallBack: ApplyPromo) {
        mCallBack = _mCallBack
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_payment_options, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The custom fade style and transparent window background let the inflated layout draw its
        // own rounded panel and dimming.
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is shown, so the full-screen size and centring
        // are applied here rather than in onCreateDialog.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    /**
     * All view models except OutletViewModel are taken from the activity, so cart, customer, table
     * and bill state is shared with the screens that opened this dialog.
     */
    private lateinit var invoiceViewModel: InvoiceViewModel
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var storeTableViewModel: StoreTableViewModel
    private lateinit var paymentMethodViewModel: PaymentMethodViewModel
    private lateinit var taxViewModel: TaxViewModel
    private lateinit var outletViewModel: OutletViewModel
    /**
     * Looked up on each tile tap; it is filled but not read anywhere in this class.
     */
    private var detailPayment: PaymentMethod? = null
    /**
     * JSON form of the latest getAllTransaction2 emission, sent as detailPromo in the order
     * request; it stays null until a non-null emission arrives.
     */
    private var detailPromo: String? = null
    /**
     * Code of the chosen method; null means nothing is selected yet, and the pay button refuses to
     * continue. Cash tiles store "CASH", other tiles store the child's own code.
     */
    private var paymentMethodCode: String? = null
    private var paymentMethodGroupCode: String? = null
    private var customerName: String? = null
    private var customerPhone: String? = null
    /**
     * Amount the customer hands over; starts at the grand total and is replaced by the tapped cash
     * tile or the other-amount entry.
     */
    private var jmlhYgDibayarCustomer: Int = 0
    /**
     * Grand total from the arguments; it stays fixed and is the floor for the other-amount check.
     */
    private var jmlhYgHarusDibayar: Int = 0
    /**
     * Reference number typed in the card dialog; sendPaymentCash passes it along with every
     * payment it sends.
     */
    private var reffNumber: String? = null
    /**
     * Parent rows shown by ListPaymentAdapter; the click handler and the popup dialogs change
     * their selected flags in place and then refresh the adapter.
     */
    private val itemList = ArrayList<ListPaymentAll>()
    /**
     * Cart rows that saveOrder turns into Items2; rebuilt whenever either transaction stream
     * emits.
     */
    private val tmpItemList = ArrayList<TmpTransaction>()
    /**
     * Written by the DialogEasyInvoice listener and read by createEasyInvoice; if the user never
     * entered anything, the empty initial value is sent.
     */
    var inputEasyInvoice: String = ""
    private var taxItemList = ArrayList<AssignTax>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        invoiceViewModel = ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        customerViewModel = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)
        storeTableViewModel = ViewModelProvider(requireActivity()).get(StoreTableViewModel::class.java)
        paymentMethodViewModel = ViewModelProvider(requireActivity()).get(PaymentMethodViewModel::class.java)
        taxViewModel = ViewModelProvider(requireActivity()).get(TaxViewModel::class.java)
        // Scoped to this fragment instead of the activity, so the outlet lookup does not outlive
        // this dialog.
        outletViewModel = ViewModelProvider(this).get(OutletViewModel::class.java)

        transactionViewModel.getAllTransaction2().observe(viewLifecycleOwner, Observer { _object ->
            if (_object != null) {
                detailPromo = Gson().toJson(_object)
            }
        })

        val allTransaction5 = transactionViewModel.getAllTransaction5()
        // The list becomes stream 4's rows followed by stream 5's rows, e.g. 2 rows plus 1 row
        // gives 3 items in that order. A null from stream 4 leaves the list empty.
        transactionViewModel.getAllTransaction4().observe(viewLifecycleOwner, Observer { _object ->
            tmpItemList.clear()
            if (_object != null) {
                tmpItemList.addAll(_object)
                // Stream 5 is re-observed on every stream-4 emission, so old observers are removed
                // first to keep only one; their callbacks would otherwise add rows several times.
                allTransaction5.removeObservers(viewLifecycleOwner)
                allTransaction5.observe(viewLifecycleOwner, Observer { _object2 ->
                    if (_object2 != null) {
                        // Rebuilt from scratch on each stream-5 emission so rows from an earlier
                        // emission are not kept; a null from stream 5 keeps only stream 4's rows.
                        tmpItemList.clear()
                        tmpItemList.addAll(_object)
                        tmpItemList.addAll(_object2)
                    }
                })
            }
        })

        taxViewModel.getTaxAll(
            UserFunction.instance.getStoreId()
        ).observe(viewLifecycleOwner, Observer { _object ->
            taxItemList.clear()
            val listData = _object
            listData.forEachIndexed { _, element ->
                taxItemList.add(AssignTax().apply {
                    this.id = element.id
                    this.name = element.name
                    this.percentage = element.percentage
                })
            }
        })

        // The grand total sets both amounts, so a non-cash method pays exactly the bill unless a
        // cash tile or other amount changes jmlhYgDibayarCustomer.
        if (arguments != null) {
            if (requireArguments().containsKey(ARG_CURRENT_ORDER)) {
                (requireArguments().getParcelable<Order>(ARG_CURRENT_ORDER) as Order).let { order: Order ->
                    currentOrder = order
                    order.customer?.let { customer: Customer ->
                        customerName = customer.name
                        customerPhone = customer.phone
                    }
                }
            }

            if (requireArguments().containsKey(ARG_GRAND_TOTAL)) {
                requireArguments().getInt(ARG_GRAND_TOTAL).let {
                    jmlhYgHarusDibayar = it
                    jmlhYgDibayarCustomer = it
                }
            }
        }

        requireView().findViewById<TextView>(R.id.totalTxt).text = Utils.rupiahFormat(jmlhYgHarusDibayar)

        // Both are read at once rather than observed, so the tiles reflect the methods present
        // when the view is created.
        val pCash = paymentMethodViewModel.getDetailCash()
        val pOther = paymentMethodViewModel.getPaymentMethodExceptCash()

        if (pCash != null) {
            // Suggested cash amounts; the first one is the exact bill amount
            val listChild = ArrayList<ListPaymentAllChild>()
            // Each cash child keeps the amount as its paymentCode string, which the click handler
            // parses back to an Int. For example, a suggestion of 50000 becomes code "50000" shown
            // with the thousand format, while index 0 shows the exact-amount label.
            Utils.getMoneyProbability(jmlhYgHarusDibayar).forEachIndexed { idx, element ->
                listChild.add(
                    ListPaymentAllChild(
                        element.toString(),
                        "cash",
                        if (idx == 0) getString(R.string.uang_pas) else element.toString().rupiahThousandFormat()
                    )
                )
            }

            // "otherCash" is a sentinel code; the click handler detects it and opens the
            // free-amount dialog instead of taking a fixed amount.
            listChild.add(ListPaymentAllChild(
                "otherCash",
                "cash",
                getString(R.string.other_amount)
            ))

            itemList.add(
                ListPaymentAll(pCash.code, pCash.label, pCash.groupType, "", listChild, false)
            )
        }

        if (pOther != null) {
            // groupBy keeps the order in which groups first appear, and each parent uses the first
            // method's code. For example, methods A and B in group "debit card" and C in "qris"
            // give parents "DEBIT CARD" (A, B) and "QRIS" (C).
            val groupBy: Map<String, List<PaymentMethod>> = pOther.groupBy { it.groupType }

            groupBy.forEach {
                itemList.add(
                    ListPaymentAll(
                        paymentCode = it.value[0].code,
                        label = it.key.toUpperCase(Locale.US),
                        groupType = it.key.toUpperCase(Locale.US),
                        reffNumber = "",
                        child = ArrayList<ListPaymentAllChild>().apply {
                            (it.value).forEach { p ->
                                add(ListPaymentAllChild(p.code, p.groupType, p.label))
                            }
                        },
                        selected = false
                    )
                )
            }
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.itemAnimator = DefaultItemAnimator()
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            // Runs for every child tile tap; _list is the tapped child, and the parent position
            // argument is ignored.
            it.adapter = ListPaymentAdapter(itemList) { _, _list ->
                val find2 = itemList.find { check -> check.selected }

                itemList.map { listPayment ->
                    listPayment.selected = false
                }

                // Only the first parent whose group matches the tapped child, ignoring case, is
                // highlighted.
                itemList.find { find -> find.groupType.toLowerCase(Locale.US) == _list.groupType.toLowerCase(Locale.US) }?.let {
                    it.selected = true
                }

                // Every child is unselected, then in each parent the first child whose code equals
                // the tapped code is selected.
                itemList.forEachIndexed { _, element ->
                    element.child.map {
                        it.selected = false
                    }

                    element.child.find { find ->
                        find.paymentCode == _list.paymentCode
                    }.let {
                        if (it != null) {
                            it.selected = true
                        }
                    }
                }

                // A parent's reffNumber is dropped when the user moves to another group, and also
                // when reselecting within cash, so an old reference does not stay with a new
                // choice.
                if (find2 != null) {
                    if (_list.groupType.toLowerCase(Locale.US) != find2.groupType.toLowerCase(Locale.US)) {
                        find2.reffNumber = ""
                    } else {
                        if (find2.groupType.toLowerCase(Locale.US) == "cash"){
                            find2.reffNumber = ""
                        }
                    }
                }
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()

                // Cash tiles carry the amount in their code, e.g. tapping "50000" on a 47000 bill
                // sets the paid amount to 50000; any other group pays exactly the bill.
                when (_list.groupType.toUpperCase(Locale.US)) {
                    "CASH" -> {
                        paymentMethodCode = "CASH"
                        jmlhYgDibayarCustomer = _list.paymentCode.getIntVal()
                    }
                    else -> {
                        paymentMethodCode = _list.paymentCode
                        jmlhYgDibayarCustomer = jmlhYgHarusDibayar
                    }
                }

                paymentMethodGroupCode = _list.groupType.toUpperCase(Locale.US)
                // paymentMethodCode.toString() turns a null into the text "null", so the lookup
                // always gets a string.
                detailPayment = transactionViewModel.getPaymentMethodByCode(paymentMethodCode.toString())

                // Choosing "Other amount" clears the method again, so the pay button refuses until
                // the amount dialog applies and sets "CASH" itself.
                if (_list.paymentCode == "otherCash") {
                    paymentMethodCode = null
                    showOtherAmountDialog()
                    return@ListPaymentAdapter
                }

                // Card groups need a reference number before saving, and easy invoice collects its
                // input; other groups wait for the pay button.
                when (_list.groupType.toUpperCase(Locale.US)) {
                    "DEBIT CARD" -> {
                        showReffNumberDialog()
                    }
                    "CREDIT CARD" -> {
                        showReffNumberDialog()
                    }
                    "EASYINVOICE" -> {
                        DialogEasyInvoice.show(childFragmentManager, easyInvoiceListener(this@DialogPaymentOptionsFragment))
                    }
                }
            }
        }

        // Cancel only notifies the host; this fragment does not dismiss itself here.
        requireView().findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            mCallBack?.onCancel()
        }

        requireView().findViewById<LinearLayout>(R.id.leftMenuLyt)?.let {
            it.setOnClickListener {
                mCallBack?.onCancel()
            }
        }

        // QRIS goes through the outlet check first, and every other code saves the order directly.
        requireView().findViewById<View>(R.id.payBtn).setOnClickListener {
            if (paymentMethodCode == null) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.page_payment_options))
                    .setDescription(getString(R.string.err_payment_selected_empty))
                    .build()
                    .show()
                return@setOnClickListener
            }

            when (paymentMethodCode!!.toUpperCase(Locale.US)) {
                "QRIS" -> getDetailStore()
                else -> saveOrder()
            }
        }
    }

    /**
     * Called from saveOrder once the order exists; the invoice is built from that order id and the
     * text last stored in inputEasyInvoice.
     */
    private fun createEasyInvoice(orderId: Int) {
        invoiceViewModel.createEasyInvoice(orderId, inputEasyInvoice).observe(viewLifecycleOwner, Observer { _obj ->
            when (_obj?.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()
                    // The cart and selections are cleared only when the user confirms the success
                    // alert, and then CreateEasyInvoiceCallback is invoked with the order id.
                    AppAlertDialog.show(childFragmentManager,  getString(R.string.lbl_success), getString(R.string.desc_success_easy_invoice),
                        okAction = {
                        clearAllData()
                        CreateEasyInvoiceCallback(this, orderId).invoke()
                    })
                }
                Resource.Status.LOADING -> {
                    Utils.showLoadingDialog(requireContext())
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_other_amount))
                        .setDescription(_obj.message)
                        .build()
                        .show()
                }
                else -> {}
            }
        })
    }

    /**
     * Reuses the QRIS dialog layout with the order number hidden; OK moves on to the static QRIS
     * list dialog, and cancel just closes it with the order already created.
     */
    private fun showDialogConfirmQrisStatic() {
        val dialog = Dialog(requireContext(), R.style.AppTheme_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_qris)

        val orderNumber = dialog.findViewById<TextView>(R.id.orderNumber)
        val warning2 = dialog.findViewById<TextView>(R.id.warning2)
        val cancelBtn = dialog.findViewById<Button>(R.id.cancelQrisBtn)
        val okBtn = dialog.findViewById<Button>(R.id.closeQrisBtn)

        orderNumber.visibility = View.GONE
        warning2.text = getString(R.string.confirmation_qris_payment)
        okBtn.text = getString(R.string.btn_dialog_ok)

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        okBtn.setOnClickListener {
            dialog.dismiss()
            dialogListPaymentQris()
        }

        dialog.show()
    }

    /**
     * Lets the user type a cash amount. On apply it saves the order directly, without waiting for
     * the pay button.
     */
    private fun showOtherAmountDialog() {
        context?.let {
            val dialog = Dialog(it, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_other_amount)

            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val _closeBtn = dialog.findViewById<LinearLayout>(R.id.closeBtn)
            val _applyBtn = dialog.findViewById<TextView>(R.id.applyBtn)
            val _cancelBtn = dialog.findViewById<TextView>(R.id.cancelBtn)
            val _otherAmountTxt = dialog.findViewById<EditText>(R.id.otherAmountTxt)

            // Formats the field as rupiah while typing; getIntVal below reads the number back.
            _otherAmountTxt.addIdrFormatEvent()

            // Close, the cancel button and a back or outside-touch cancel each clear every
            // highlight. dismiss() does not fire the cancel listener, so the buttons repeat that
            // cleanup themselves.
            _closeBtn.setOnClickListener {
                dialog.dismiss()

                itemList.map { item ->
                    item.selected = false
                }

                itemList.map { item ->
                    item.child.map { child ->
                        child.selected = false
                    }
                }

                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
            }

            dialog.setOnCancelListener {
                itemList.map { item ->
                    item.selected = false
                }

                itemList.map { item ->
                    item.child.map { child ->
                        child.selected = false
                    }
                }

                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
            }

            _cancelBtn.setOnClickListener {
                dialog.dismiss()

                itemList.map { item ->
                    item.selected = false
                }

                itemList.map { item ->
                    item.child.map { child ->
                        child.selected = false
                    }
                }

                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
            }

            _applyBtn.setOnClickListener {
                if (_otherAmountTxt.text.isEmpty()) {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_other_amount))
                        .setDescription(getString(R.string.err_amount_empty))
                        .build()
                        .show()
                    return@setOnClickListener
                }

                // Anything equal to or above the bill is accepted. For example, on a 47000 bill,
                // 50000 passes and 40000 is rejected with the message.
                jmlhYgDibayarCustomer = _otherAmountTxt.getIntVal()
                if (jmlhYgDibayarCustomer < jmlhYgHarusDibayar) {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_other_amount))
                        .setDescription("Wrong amount!, amount less than bill amount")
                        .build()
                        .show()
                    return@setOnClickListener
                }

                dialog.dismiss()
                // Set here because the tile tap left it null for the other-amount case.
                paymentMethodCode = "CASH"
                saveOrder()
            }

            dialog.show()
        }
    }

    /**
     * Asks for a card reference number. On apply it saves the order, which is then paid through
     * sendPaymentCash with that reference.
     */
    private fun showReffNumberDialog() {
        context?.let {
            val dialog = Dialog(it, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_input_reff_number)

            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val _closeBtn = dialog.findViewById<LinearLayout>(R.id.closeBtn)
            val _applyBtn = dialog.findViewById<TextView>(R.id.applyBtn)
            val _cancelBtn = dialog.findViewById<TextView>(R.id.cancelBtn)
            val _reffNumberTxt = dialog.findViewById<EditText>(R.id.reffNumberTxt)

            // Each exit path also nulls paymentMethodCode, so the pay button blocks until a tile
            // is picked again.
            _closeBtn.setOnClickListener {
                dialog.dismiss()

                itemList.map { item ->
                    item.selected = false
                }

                itemList.map { item ->
                    item.child.map { child ->
                        child.selected = false
                    }
                }

                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
                paymentMethodCode = null
            }

            dialog.setOnCancelListener {
                itemList.map { item ->
                    item.selected = false
                }

                itemList.map { item ->
                    item.child.map { child ->
                        child.selected = false
                    }
                }

                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
                paymentMethodCode = null
            }

            _cancelBtn.setOnClickListener {
                dialog.dismiss()

                itemList.map { item ->
                    item.selected = false
                }

                itemList.map { item ->
                    item.child.map { child ->
                        child.selected = false
                    }
                }

                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
                paymentMethodCode = null
            }

            _applyBtn.setOnClickListener {
                // Stored in the field before validation, so sendPaymentCash reads this value once
                // saveOrder reaches it.
                reffNumber = _reffNumberTxt.trim()
                if (reffNumber.toString().isEmpty()) {
                    DialogCustom.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_bayar))
                        .setDescription(getString(R.string.err_not_empty_reff_number))
                        .setStatus(false)
                        .build()
                        .show()
                    return@setOnClickListener
                }

                dialog.dismiss()
                saveOrder()
            }

            dialog.show()
        }
    }

    /**
     * Checks the store's outlet detail before a QRIS payment; each tap adds a new observer on a
     * fresh LiveData.
     */
    private fun getDetailStore() {
        outletViewModel.getDetailOutlet(UserFunction.instance.getStoreId().toInt()).observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    // A success with no data is reported to the host as a connection failure, and
                    // nothing is saved.
                    if (it.data == null) {
                        Utils.hideLoadingDialog()
                        mCallBack?.onFailedPayment(
                            getString(R.string.failed_connect)
                        )
                        return@Observer
                    }

                    Utils.hideLoadingDialog()
                    // Only the status "00" continues to saveOrder; any other value opens the
                    // DialogQris notice.
                    if (it.data.ptenStatusCode != "00") {
                        openDialogQris()
                    }else {
                        saveOrder()
                    }
                }
                Resource.Status.LOADING -> {
                    Utils.showLoadingDialog(requireContext())
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    mCallBack?.onFailedPayment(it.message)
                }
                else -> {}
            }
        })
    }

    /**
     * Removing any existing "dialogQris" in the same transaction keeps only one copy.
     * addToBackStack lets back navigation pop the dialog.
     */
    private fun openDialogQris() {
        var ft = childFragmentManager.beginTransaction()
        childFragmentManager.findFragmentByTag("dialogQris")?.let { ft.remove(it) }
        ft.addToBackStack(null)

        val dialog = DialogQris.newInstance("-1",
            getString(R.string.fitur_qris_anda_belum_tersedia),
            getString(R.string.mohon_lengkapi_data_anda)
        )
        // The listener is bound to this dialog instance, which it receives when created.
        dialog.setInterface(OpenDialogQrisListener(dialog))
        dialog.show(ft, "dialogQris")
    }

    /**
     * Creates the order on the server from the cart and then sends the new order id to the handler
     * for paymentMethodCode. Callers must have set paymentMethodCode, since the success branch
     * dereferences it with !!.
     */
    fun saveOrder() {
        val orderItems = ArrayList<Items2>()
        // idx records each row's position in the cart, so the first row is sent with idx 0.
        tmpItemList.forEachIndexed { indx, _tmp ->
            orderItems.add(
                Items2(
                    productVariantId =  _tmp.productVariantId,
                    title =  _tmp.title,
                    subtitle =  _tmp.subtitle,
                    description =  _tmp.description,
                    itemPrice =  _tmp.itemPrice,
                    sellingPrice =  _tmp.sellingPrice,
                    qty =  _tmp.qty,
                    subtotalBeforeDiscount =  _tmp.subtotalBeforeDiscount,
                    subtotalAfterDiscount =  _tmp.subtotalAfterDiscount,
                    discount =  _tmp.discount,
                    subOrderId =  _tmp.subOrderId,
                    serverId =  _tmp.serverId,
                    promoId =  _tmp.promoId,
                    impactId =  _tmp.impactId,
                    idx = indx
                )
            )
        }

        // id is null when the order has no qrPoint. assignDiscountId is always null.
        val request = ReqOrderCreate(
            orderId = currentOrder.id,
            qrPointId = currentOrder.qrPoint?.idServer,
            customerId = currentOrder.customerId,
            orderName = currentOrder.orderName,
            items = orderItems,
            taxPercent = currentOrder.taxPercent,
            taxName = currentOrder.taxName,
            assignDiscountId = null,
            detailPromo = detailPromo,
            tax = taxItemList
        )

        // Shown before observing, which is why the LOADING branch below does nothing; each branch
        // that ends the flow hides it.
        Utils.showLoadingDialog(requireContext())
        orderViewModel.create(request).observe(viewLifecycleOwner, Observer { _obj ->
            when (_obj?.status) {
                Resource.Status.SUCCESS -> {
                    _obj.data?.let {
                        // BAYARIND, QRIS, QR_STATIC and EASYINVOICE open their own flows. Every
                        // other code, including CASH and the card codes, goes through
                        // sendPaymentCash with the server's grandTotal, or 0 if it is absent.
                        when (paymentMethodCode!!.toUpperCase(Locale.US)) {
                            "BAYARIND" -> {
                                Utils.hideLoadingDialog()

                                var ft = requireActivity().supportFragmentManager.beginTransaction()
                                requireActivity().supportFragmentManager.findFragmentByTag("DialogPaymentOptionBayarindFragment")?.let { ft.remove(it) }
                                ft.addToBackStack(null)

                                // Opened on the activity's fragment manager, so it is not a child
                                // of this dialog; the listener is attached right after show.
                                DialogPaymentOptionBayarindFragment.newInstance(it.id!!).apply {
                                    show(ft, "DialogPaymentOptionBayarindFragment")
                                    setInterface(SaveOrderBayarindListener(this@DialogPaymentOptionsFragment))
                                }
                            }
                            "QRIS" -> {
                                Utils.hideLoadingDialog()

                                var ft = requireActivity().supportFragmentManager.beginTransaction()
                                requireActivity().supportFragmentManager.findFragmentByTag("DialogPaymentOptionQris")?.let { ft.remove(it) }
                                ft.addToBackStack(null)

                                // Here this is the fragment, since let and the Observer lambda do
                                // not change the receiver.
                                val dialog = DialogPaymentOptionQris.newInstance(it.id!!)
                                dialog.setInterface(SaveOrderQrisListener(this))
                                dialog.show(ft, "DialogPaymentOptionQris")
                            }
                            "QR_STATIC" -> {
                                Utils.hideLoadingDialog()
                                showDialogConfirmQrisStatic()
                            }
                            "EASYINVOICE" -> {
                                Utils.hideLoadingDialog()
                                // The loading dialog is hidden first because createEasyInvoice
                                // shows its own while the request is pending.
                                createEasyInvoice(it.id!!)
                            }
                            else -> sendPaymentCash(it.id!!, it.grandTotal ?: 0)
                        }
                    } ?: run {
                        // A success without order data is reported as a failed payment.
                        Utils.hideLoadingDialog()
                        mCallBack?.onFailedPayment(getString(R.string.err_failed_payment))
                    }

                    // Set on every success, including the null-data case, so bill lists held by
                    // the shared OrderViewModel are asked to refresh.
                    orderViewModel.shouldRefreshListBills.value = true
                }
                Resource.Status.LOADING -> {
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    // Error code "100" also triggers Utils.grabDataService before the failure is
                    // reported with its message and code.
                    if (_obj.code == "100") {
                        Utils.grabDataService(requireContext())
                    }

                    mCallBack?.onFailedPayment(_obj.message, _obj.code)
                }
                else -> {}
            }
        })
    }

    /**
     * Opens the static QRIS list for the fixed bill amount on the activity's manager, replacing
     * any earlier "DialogListPaymentQris".
     */
    private fun dialogListPaymentQris() {
        var ft = requireActivity().supportFragmentManager.beginTransaction()
        requireActivity().supportFragmentManager.findFragmentByTag("DialogListPaymentQris")?.let { ft.remove(it) }
        ft.addToBackStack(null)

        DialogListPaymentQris.newInstance(jmlhYgHarusDibayar).apply {
            // Inside apply, this is the list dialog; the outer fragment is passed explicitly so
            // the callback can reach both.
            setInterface(DialogListPaymentQrisCallback(this, this@DialogPaymentOptionsFragment))
            show(ft, "DialogListPaymentQris")
        }
    }

    /**
     * Records a payment on the server for an order that is already created. It is used for cash
     * and for every code not routed elsewhere in saveOrder.
     */
    private fun sendPaymentCash(orderId: Int, totalOrder: Int) {
        // The discount is always sent as 0 here. customerPayment may be above totalOrder: for
        // example, a 47000 order paid with a 50000 tile sends 47000 and 50000.
        invoiceViewModel.paymentCash(
            orderId = orderId,
            totalOrder = totalOrder,
            discount = 0,
            customerPayment = jmlhYgDibayarCustomer,
            customerName = customerName,
            customerPhone = customerPhone,
            paymentOptionName = paymentMethodCode,
            reffNumber = reffNumber
        ).observe(viewLifecycleOwner, Observer { _obj ->
            when (_obj?.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()

                    // Only a result carrying data counts as success, and it clears the cart before
                    // the host is notified; a success with null data is reported as a failure.
                    _obj.data?.let {
                        clearAllData()
                        mCallBack?.onSuccessPayment(it)
                        return@Observer
                    }

                    mCallBack?.onFailedPayment(
                        getString(R.string.err_failed_payment)
                    )
                }
                // Nothing happens here because the loading dialog is still up from saveOrder.
                Resource.Status.LOADING -> {
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()

                    if (_obj.code == "100") {
                        Utils.grabDataService(requireContext())
                    }

                    mCallBack?.onFailedPayment(_obj.message, _obj.code)
                }
                else -> {}
            }
        })
    }

    /**
     * Public and called with an order id and jalinId; it marks a static QRIS payment and reports
     * the result to the host like sendPaymentCash, but without the code-"100" handling.
     */
    fun sendPaymentQrisStatic(orderId: Int, jalinId: Long) {
        invoiceViewModel.paymentQrisStatic(orderId, jalinId).observe(viewLifecycleOwner, Observer { _obj ->
            when (_obj?.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()

                    _obj.data?.let {
                        clearAllData()
                        mCallBack?.onSuccessPayment(it)
                        return@Observer
                    }

                    mCallBack?.onFailedPayment(
                        getString(R.string.err_failed_payment)
                    )
                }
                Resource.Status.LOADING -> {
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    mCallBack?.onFailedPayment(_obj.message)
                }
                else -> {}
            }
        })
    }

    /**
     * Resets shared state after a finished payment: temporary cart rows are deleted, and the
     * selected customer and table LiveData are nulled in the activity-scoped view models.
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

    fun shareQrDynamic(qrUrl: String) {
        // A result of 0 from shareImage is shown as a failed share; other results show nothing.
        shareImage(qrUrl, "") {
            if (it == 0) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle("Qr Code")
                    .setDescription("Failed Share Image")
                    .build()
                    .show()
            }
        }
    }

    /**
     * Builds the DialogEasyInvoice callback that stores the user's input on the given fragment, to
     * be read later by createEasyInvoice.
     */
    private fun easyInvoiceListener(fragment: DialogPaymentOptionsFragment): (String) -> Unit = { input ->
        fragment.inputEasyInvoice = input
    }

    /**
     * Outer list of payment groups. Each row hosts a 3-column grid of its children and forwards a
     * child tap together with the row position.
     */
    class ListPaymentAdapter(
        private val itemList: List<ListPaymentAll>,
        private val onItemClick: ((Int, ListPaymentAllChild) -> Unit)? = null
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object Factory {
            const val VIEW_TYPE_DEFAULT = 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_all, parent, false)
            return DefaultViewHolder(view)
        }

        override fun getItemCount(): Int = itemList.size

        /**
         * A new child adapter is built on every bind, so notifyDataSetChanged on this adapter
         * redraws the children with their current selected flags.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is DefaultViewHolder) {
                holder.bindItem(position, itemList[position], onItemClick)
            }
        }

        override fun getItemViewType(position: Int): Int = VIEW_TYPE_DEFAULT

        inner class DefaultViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {

            fun bindItem(
                itemPosition: Int,
                item: ListPaymentAll,
                onItemClick: ((Int, ListPaymentAllChild) -> Unit)? = null
            ) {
                containerView.findViewById<TextView>(R.id.parentNameTxt).text = item.label.toUpperCase(Locale.US)
                // The reference-number area is always hidden in this screen.
                containerView.findViewById<RelativeLayout>(R.id.reffLyt).visibility = View.GONE

                containerView.findViewById<RecyclerView>(R.id.childRecyclerView).apply {
                    adapter = ListPaymentChildAdapter(context, item.child) { _, child ->
                        onItemClick?.invoke(itemPosition, child)
                    }
                    layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                    // Child animations are turned off so a redraw after a selection change is not
                    // animated.
                    itemAnimator = null
                    // Add the spacing decoration only once, since views are recycled
                    if (itemDecorationCount == 0) {
                        addItemDecoration(
                            ItemDecorationAlbumColumns(resources.getDimensionPixelSize(R.dimen.spacer_grid_view_20dp), 3)
                        )
                    }
                }
            }
        }
    }

    /**
     * Grid of tiles for one payment group. Each tile's colours follow the child's selected flag,
     * and a tap passes the child to the callback.
     */
    class ListPaymentChildAdapter(
        private val context: Context,
        private val itemList: List<ListPaymentAllChild>,
        private val onItemClick: ((Int, ListPaymentAllChild) -> Unit)? = null
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object Factory {
            const val VIEW_TYPE_DEFAULT = 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_edc, parent, false)
            return DefaultViewHolder(view)
        }

        override fun getItemCount(): Int = itemList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is DefaultViewHolder) {
                holder.bindItem(position, itemList[position], onItemClick)
            }
        }

        override fun getItemViewType(position: Int): Int = VIEW_TYPE_DEFAULT

        inner class DefaultViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {

            fun bindItem(
                itemPosition: Int,
                item: ListPaymentAllChild,
                onItemClick: ((Int, ListPaymentAllChild) -> Unit)? = null
            ) {
                containerView.findViewById<TextView>(R.id.edcNameTxt).text = item.label

                // Both branches set the background and text colour because tiles are recycled. The
                // cast assumes the root of list_item_edc is a TextView.
                if (item.selected) {
                    containerView.setBackgroundResource(R.drawable.bg_rounded_blue)
                    (containerView as TextView).setTextColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    containerView.setBackgroundResource(R.drawable.bg_rounded_grey)
                    (containerView as TextView).setTextColor(ContextCompat.getColor(context, R.color.black))
                }

                // The listener is set again on every bind so it always refers to the item
                // currently bound to this tile.
                containerView.setOnClickListener {
                    onItemClick?.invoke(itemPosition, item)
                }
            }
        }
    }
}
