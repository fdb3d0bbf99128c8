/*
 * Shows a payment screen that asks for a reference number, submits the current order to the
 * server, and then records payment for the order the server returns. newInstance packs the order,
 * the payment method name and code, and an amount into the arguments. onActivityCreated reads
 * these back, builds the item list from two transaction streams, keeps a JSON copy of a third
 * stream, and wires up the buttons. Pressing pay runs saveOrder, which creates the order first and
 * only then calls paymentCash with the created order's id. Results go to the ApplyPromo callback,
 * which must be set through setInterface before the user acts; otherwise nothing is reported.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.Items2
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class DialogPaymentEdc : DialogFragment(){

    /**
     * All view models are scoped to the activity, so selections and temporary transactions are
     * shared with the screens that opened this dialog.
     */
    private lateinit var invoiceViewModel: InvoiceViewModel
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var storeTableViewModel: StoreTableViewModel

    companion object {
        const val ARG_CURRENT_ORDER = "ARG_CURRENT_ORDER"
        const val ARG_GRAND_TOTAL = "ARG_GRAND_TOTAL"
        const val ARG_PAYMENT_METHOD_NAME = "ARG_PAYMENT_METHOD_NAME"
        const val ARG_PAYMENT_METHOD_CODE = "ARG_PAYMENT_METHOD_CODE"
        /**
         * The integer amount is stored under ARG_GRAND_TOTAL and is read back only for display;
         * the order must be Parcelable because it travels in the arguments Bundle.
         */
        @JvmStatic
        fun newInstance(
            _currentOrder: Order,
            _paymentMethodName: String,
            _paymentMethodCode: String,
            _jmlhYgDibayarCustomer: Int
        ) = DialogPaymentEdc().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_CURRENT_ORDER, _currentOrder)
                putString(ARG_PAYMENT_METHOD_NAME, _paymentMethodName)
                putString(ARG_PAYMENT_METHOD_CODE, _paymentMethodCode)
                putInt(ARG_GRAND_TOTAL, _jmlhYgDibayarCustomer)
            }
        }
    }

    /**
     * The dialog returned by super is discarded, and a plain Dialog with the fade style is built
     * in its place. The transparent window background lets the layout's own background show
     * through.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return Dialog(requireContext(), R.style.DialogFragmentStyleFade).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onStart() {
        super.onStart()
        // Sizing runs in onStart because by then the dialog and its window exist; MATCH_PARENT on
        // both axes makes the dialog fill the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

        /**
         * Set only when ARG_CURRENT_ORDER is present; saveOrder reads it without checking, so
         * newInstance is the expected way to create this dialog.
         */
        private lateinit var currentOrder: Order
        private var customerName: String? = null
        private var customerPhone: String? = null
        /**
         * Stays null until getAllTransaction2 emits a non-null list, and is sent as-is in the
         * create request.
         */
        private var detailPromo: String? = null
        /**
         * Only shown on screen; the payment call uses the server's grandTotal, not this value.
         */
        private var jmlhYgHarusDibayar = 0
        private var paymentMethodName = ""
        private var paymentMethodCode = ""
        /**
         * Rebuilt by the observers in onActivityCreated; its order decides the idx given to each
         * item in saveOrder.
         */
        private val tmpItemList = ArrayList<TmpTransaction?>()
        /**
         * Holds the trimmed text from the reference field, captured on each pay press and passed
         * to paymentCash.
         */
        private var reffNumber = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_payment_edc, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        invoiceViewModel = ViewModelProvider(requireActivity())[InvoiceViewModel::class.java]
        transactionViewModel = ViewModelProvider(requireActivity())[TransactionViewModel::class.java]
        orderViewModel = ViewModelProvider(requireActivity())[OrderViewModel::class.java]
        customerViewModel = ViewModelProvider(requireActivity())[CustomerViewModel::class.java]
        storeTableViewModel = ViewModelProvider(requireActivity())[StoreTableViewModel::class.java]

            // Each emission overwrites detailPromo with a Gson serialization of the whole list, so
            // the latest list at pay time is the one sent.
            transactionViewModel.getAllTransaction2().observe(viewLifecycleOwner
            ) { items -> if (items != null) detailPromo = Gson().toJson(items) }
            // Fetched once so the same LiveData instance can have its observer removed and added
            // again on each allTransaction4 emission.
            val allTransaction5 = transactionViewModel.getAllTransaction5()
            transactionViewModel.getAllTransaction4().observe(viewLifecycleOwner){ items ->
                tmpItemList.clear()
                if (items != null) {
                    tmpItemList.addAll(items)
                    // Registered inside the allTransaction4 observer, so allTransaction5 items are
                    // appended after allTransaction4 items, and the list is rebuilt from both
                    // whenever either emits.
                    allTransaction5.removeObservers(viewLifecycleOwner)
                    // The lambda captures the items from the latest allTransaction4 emission. For
                    // example, 2 items from allTransaction4 and 1 from allTransaction5 give a list
                    // of 3, with the allTransaction4 items at positions 0 and 1.
                    allTransaction5.observe(viewLifecycleOwner){ items2 ->
                        tmpItemList.clear()
                        tmpItemList.addAll(items)
                        if (items2 != null) {
                            tmpItemList.addAll(items2)
                        }
                    }
                }
            }

        // Each key is optional; a missing key leaves the field at its declared default.
        arguments?.let {
            if (it.containsKey(ARG_CURRENT_ORDER)){
                currentOrder = it.getParcelable(ARG_CURRENT_ORDER)!!
                if (currentOrder.customer != null){
                    customerName = currentOrder.customer!!.name
                    customerPhone = currentOrder.customer!!.phone
                }
            }
            if (it.containsKey(ARG_GRAND_TOTAL)){
                jmlhYgHarusDibayar = it.getInt(ARG_GRAND_TOTAL)
            }
            if (it.containsKey(ARG_PAYMENT_METHOD_NAME)){
                // The string template turns a null value into the text "null" instead of leaving
                // the field empty.
                paymentMethodName = "${it.getString(ARG_PAYMENT_METHOD_NAME)}"
            }
            if (it.containsKey(ARG_PAYMENT_METHOD_CODE)){
                paymentMethodCode = "${it.getString(ARG_PAYMENT_METHOD_CODE)}"
            }
        }

        this.requireView().findViewById<TextView>(R.id.totalTxt).text = Utils.rupiahFormat(jmlhYgHarusDibayar)
        this.requireView().findViewById<TextView>(R.id.paymentNameTxt).text = paymentMethodName

        // Cancel only notifies the callback; this code does not dismiss the dialog itself.
        this.requireView().findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            mCallBack?.onCancel()
        }

        this.requireView().findViewById<Button>(R.id.payBtn).setOnClickListener {
            reffNumber = this.requireView().findViewById<EditText>(R.id.reffNumberEdt)?.text.toString().trim()
            // A blank or whitespace-only reference shows an error dialog and stops here, so no
            // request is sent.
            if (reffNumber.isEmpty()){
                DialogCustom.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_bayar))
                    .setDescription(getString(R.string.err_not_empty_reff_number))
                    .setStatus(false)
                    .build().show()
                return@setOnClickListener
            }

            saveOrder()
        }

    }

    /**
     * Converts each temporary item into an Items2, builds the create request, and chains the
     * payment call onto a successful create.
     */
    private fun saveOrder(){
        val dataItems = ArrayList<Items2>()
        // idx is the item's position in tmpItemList. With 2 allTransaction4 items and 1
        // allTransaction5 item, they get idx 0, 1 and 2.
        tmpItemList.forEachIndexed { index, model ->
            dataItems.add(
                Items2(
                    productVariantId = model!!.productVariantId,
                    title = model.title,
                    subtitle = model.subtitle,
                    description = model.description,
                    itemPrice = model.itemPrice,
                    sellingPrice = model.sellingPrice,
                    qty = model.qty,
                    subtotalBeforeDiscount = model.subtotalBeforeDiscount,
                    discount = model.discount,
                    subtotalAfterDiscount = model.subtotalAfterDiscount,
                    subOrderId = model.subOrderId,
                    serverId = model.serverId,
                    promoId = model.promoId,
                    idx = index,
                    impactId = model.impactId
                )
            )
        }

        // Tax comes from the current order and no discount id is assigned; promo detail travels
        // only as the JSON string.
        var createRequest = ReqOrderCreate(
            orderId = currentOrder.id,
            qrPointId = currentOrder.qrPoint?.idServer,
            customerId = currentOrder.customerId,
            orderName = currentOrder.orderName,
            items = dataItems,
            taxPercent = currentOrder.taxPercent,
            taxName = currentOrder.taxName,
            assignDiscountId = null,
            detailPromo = detailPromo
        )

        // The loading dialog is hidden in the SUCCESS and ERROR branches of the payment, and in
        // the ERROR branch of the create or when the create returns no data.
        Utils.showLoadingDialog(requireContext())

        // The payment call is nested inside the create observer because it needs the id of the
        // order the server returns.
        orderViewModel.create(createRequest).observe(viewLifecycleOwner){
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        if (it.data != null){
                            val data = it.data as Order

                            // customerPayment and totalOrder are both the server's grandTotal and
                            // the discount is 0, so the exact amount is recorded. A grandTotal of
                            // 50000 sends 50000 twice; a null grandTotal sends 0.
                            invoiceViewModel.paymentCash(
                                orderId = data.id!!,
                                customerPayment = data.grandTotal ?: 0,
                                discount = 0,
                                totalOrder = data.grandTotal ?: 0,
                                customerName = customerName,
                                customerPhone = customerPhone,
                                paymentOptionName = paymentMethodCode.uppercase(Locale.US),
                                reffNumber = reffNumber
                            ).observe(viewLifecycleOwner){  it ->
                                if (it != null){
                                    when (it.status) {
                                        Resource.Status.SUCCESS -> {
                                            Utils.hideLoadingDialog()
                                            // Failure is reported when the invoice data is null;
                                            // if no callback is set, neither outcome is reported.
                                            var isSuccess = false
                                            if (it.data != null){
                                                val data = it.data as Invoice

                                                // Temporary transactions and customer and table
                                                // selections are cleared before the callback runs,
                                                // so the callback already sees them reset.
                                                clearAllData()

                                                if (mCallBack != null) {
                                                    mCallBack?.onSuccessPayment(data)
                                                    isSuccess = true
                                                }
                                            }

                                            if (!isSuccess) {
                                                if (mCallBack != null) {
                                                    mCallBack?.onFailedPayment(getString(R.string.err_dialog_title_bayar))
                                                }
                                            }
                                        }
                                        Resource.Status.ERROR -> {
                                            Utils.hideLoadingDialog()
                                            // Code "100" makes Utils.grabDataService run before
                                            // the failure is reported, and the code is passed on
                                            // with the message.
                                            if (it.code == "100"){
                                                Utils.grabDataService(requireContext())
                                            }
                                            mCallBack?.onFailedPayment(it.message, it.code)
                                        }

                                        else -> {

                                        }
                                    }
                                }
                            }
                        } else {
                            // A successful create that returns no order data is treated as a
                            // payment failure with a generic message.
                            Utils.hideLoadingDialog()
                            mCallBack?.onFailedPayment(getString(R.string.err_dialog_title_bayar))
                        }

                        // Set on every successful create, with or without data, before the payment
                        // result arrives.
                        orderViewModel.shouldRefreshListBills.value = true
                    }
                    // A create error passes on only the message, without a code, unlike a payment
                    // error.
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        mCallBack?.onFailedPayment(it.message)
                    }

                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Removes all temporary transactions and resets the shared customer and table selections to
     * null so the next order starts empty.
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
     * Stays null until setInterface is called; every report goes through a safe call, so with no
     * callback set, the results are silently dropped.
     */
    private var mCallBack:ApplyPromo? = null
    fun setInterface(_mCallBack: ApplyPromo){
        this.mCallBack = _mCallBack
    }
}
