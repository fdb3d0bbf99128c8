/*
 * Collects a cash payment for an order in a full-screen dialog and submits it. The order and the
 * amount due arrive as arguments from newInstance. onActivityCreated reads them and wires
 * observers that keep the promo JSON and the combined item list current. It also sets up a grid of
 * suggested amounts and a typed-amount field; both update the paid amount and the change. Pay goes
 * ahead only when the paid amount covers the amount due: saveOrder creates the order, records the
 * cash payment, clears temporary data and reports through the ApplyPromo callback.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.adapter.NominalProbabilityAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.Items2
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.NominalProbability
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.rupiahThousandFormat
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class DialogPaymentCashOptions : DialogFragment() {
    /**
     * Receives cancel, success and failure results; calls on it are null-safe, so a dialog shown
     * without setInterface still works but reports nothing.
     */
    private var mCallBack: ApplyPromo? = null
    private lateinit var invoiceViewModel: InvoiceViewModel
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var storeTableViewModel: StoreTableViewModel

    private lateinit var currentOrder: Order
    private var customerName: String? = null
    private var customerPhone: String? = null
    /**
     * Backs the suggested-amount grid; at most one entry has selected set, and entry 0 is the
     * exact-amount option.
     */
    val itemList  = ArrayList<NominalProbability>()
    /**
     * Amount due, read from ARG_GRAND_TOTAL; paid and change below are always derived against it.
     */
    private var jmlhYgHarusDibayar = 0
    private var jmlhYgDibayarCustomer = 0
    /**
     * Change, computed as paid minus due; it goes negative while the typed amount is short.
     */
    private var kembali = 0
    /**
     * JSON of the latest non-null getAllTransaction2 emission, sent as the last ReqOrderCreate
     * argument.
     */
    private var detailPromo: String? = null
    /**
     * Concatenation of firstItemList then secondItemList, rebuilt whenever either source emits;
     * saveOrder reads only this list.
     */
    private val tmpItemList = ArrayList<TmpTransaction>()
    private val firstItemList = ArrayList<TmpTransaction>()
    private val secondItemList = ArrayList<TmpTransaction>()

    fun setInterface(_mCallBack: ApplyPromo) {
        this.mCallBack = _mCallBack
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_payment_cash_options, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Builds a plain Dialog with the fade style instead of the default, so the inflated layout
        // is the whole dialog content.
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)

        // Transparent window background
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Stretches the window to fill the screen; this has to happen in onStart, once the dialog
        // window exists.
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // All view models are activity-scoped, so selections cleared in clearAllData are the ones
        // other screens of the activity observe.
        invoiceViewModel = ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        customerViewModel = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)
        storeTableViewModel = ViewModelProvider(requireActivity()).get(StoreTableViewModel::class.java)
        // Alias for the fragment, used inside the observer lambdas.
        val context = this

        transactionViewModel.getAllTransaction2().observe(viewLifecycleOwner) { data ->
            if (data != null){
                context.detailPromo = Gson().toJson(data)
            }
        }

        transactionViewModel.getAllTransaction4().observe(viewLifecycleOwner) { data ->
            context.firstItemList.clear()
            if (data != null){
                context.firstItemList.addAll(data)
            }
            context.rebuildTmpItemList()
        }
        transactionViewModel.getAllTransaction5().observe(viewLifecycleOwner) {data2 ->
            context.secondItemList.clear()
            if (data2 != null){
                context.secondItemList.addAll(data2)
            }
            context.rebuildTmpItemList()
        }

        // grab value from parcelable
        if (arguments != null) {
            // newInstance always puts both keys; saveOrder reads the lateinit currentOrder, so the
            // order argument must be present before Pay is used.
            if (requireArguments().containsKey(ARG_CURRENT_ORDER)) {
                currentOrder = requireArguments().getParcelable(ARG_CURRENT_ORDER)!!
                currentOrder.customer?.let {
                    customerName = it.name
                    customerPhone = it.phone
                }
            }

            if (requireArguments().containsKey(ARG_GRAND_TOTAL)) {
                jmlhYgHarusDibayar = requireArguments().getInt(ARG_GRAND_TOTAL)
                jmlhYgDibayarCustomer = jmlhYgHarusDibayar
                // Starts with the customer paying exactly the amount due, so the change starts at
                // 0.
                kembali = jmlhYgHarusDibayar - jmlhYgDibayarCustomer
            }
        }

        requireView().findViewById<TextView>(R.id.totalTxt).text = Utils.rupiahFormat(jmlhYgHarusDibayar)
        val jmlhLainEdt = requireView().findViewById<EditText>(R.id.jmlhLainEdt)
        jmlhLainEdt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // The field's own text is written as "Rp …,-", which this pattern does not match,
                // so each edit is stripped to digits and reformatted below.
                val pattern = "^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$"
                if (!s.toString().matches(pattern.toRegex())) {
                    var userInput = s.toString().replace("[^\\d]".toRegex(), "")
                    // Detached while the text is rewritten, otherwise setTextKeepState would fire
                    // this watcher again and recurse; it is reattached after the caret moves.
                    requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.removeTextChangedListener(this)

                    if (userInput.isNotEmpty()) {
                        // At most 9 digits keeps toInt within Int range; a value above 99,999,999
                        // then loses its last digit. For example, 123456789 becomes 12345678.
                        if (userInput.length > 9) userInput = userInput.substring(0, 9)
                        jmlhYgDibayarCustomer = userInput.toInt()

                        if (jmlhYgDibayarCustomer > 99999999) {
                            userInput = userInput.substring(0, userInput.length - 1)
                            jmlhYgDibayarCustomer = userInput.toInt()
                        }

                        // Groups with commas in US format, then swaps them for dots. Example:
                        // typing 5 before ",-" in "Rp 15.000,-" gives digits 150005, shown as "Rp
                        // 150.005,-".
                        val df = NumberFormat.getInstance(Locale.US) as DecimalFormat
                        df.applyPattern("#,###,###,###")
                        val formattedString = df.format(jmlhYgDibayarCustomer)

                        //setting text after format to EditText
                        requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.setTextKeepState("Rp " + formattedString.replace(",", ".") + ",-")
                    } else {
                        // Deleting every digit leaves "Rp 0,-" and a paid amount of 0, so the
                        // change shows minus the amount due.
                        jmlhYgDibayarCustomer = 0
                        requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.setTextKeepState("Rp 0,-")
                    }

                    kembali = jmlhYgDibayarCustomer - jmlhYgHarusDibayar
                    requireView().findViewById<TextView>(R.id.kembalianTxt)?.text = Utils.rupiahFormat(kembali)

                    // Puts the caret just before the two-character ",-" suffix so the next typed
                    // digit lands in the number.
                    Selection.setSelection(requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.text, requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.text.toString().length - 2)
                    requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.addTextChangedListener(this)
                }
            }
        })

        requireView().findViewById<TextView>(R.id.kembalianTxt)?.text = Utils.rupiahFormat(kembali)

        // Only the list of amounts from Utils.getMoneyProbability is used here; entry 0 is
        // labelled "Uang Pas" and starts selected, the rest show their formatted nominal.
        val listOfUangPas = Utils.getMoneyProbability(jmlhYgHarusDibayar)
        for (i in listOfUangPas.indices) {
            itemList.add(NominalProbability(listOfUangPas[i], if (i == 0) "Uang Pas" else listOfUangPas[i].toString().rupiahThousandFormat(), if (i == 0) true else false))
        }

        // Four columns, matching the column count given to the spacing decoration.
        val gridLayoutManager = GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.setHasFixedSize(true)
            it.itemAnimator = DefaultItemAnimator()
            it.layoutManager = gridLayoutManager

            val itemDecoration: RecyclerView.ItemDecoration = ItemDecorationAlbumColumns(
                it.resources.getDimensionPixelSize(R.dimen.spacer_grid_view_20dp),
                4
            )
            it.addItemDecoration(itemDecoration)
            // Tapping a nominal makes it the only selected entry, sets the paid amount to it and
            // recomputes change; notifyDataSetChanged redraws the selection marks.
            it.adapter = NominalProbabilityAdapter(requireContext(), itemList, true, { position: Int, item: NominalProbability ->
                for (i in itemList.indices) {
                    if (i == position) {
                        itemList[position].selected = true
                    } else {
                        itemList[i].selected = false
                    }
                }

                jmlhYgDibayarCustomer = item.nominal
                kembali = jmlhYgDibayarCustomer - jmlhYgHarusDibayar
                requireView().findViewById<TextView>(R.id.kembalianTxt)?.text = Utils.rupiahFormat(kembali)
                it.adapter?.notifyDataSetChanged()
            }) {
                // Second adapter callback: shows the typed-amount field in place of the grid.
                // Setting the text runs the watcher, which reformats it into "Rp …,-".
                requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.setText(jmlhYgDibayarCustomer.toString())
                requireView().findViewById<LinearLayout>(R.id.jumlahLainLyt)?.visibility = LinearLayout.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.isFocusable = true

                // The length check keeps the caret index from going negative on text shorter than
                // the suffix.
                if (requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.text.toString().length >= 2) Selection.setSelection(
                    requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.text,
                    requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.text.toString().length - 2
                )
                requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.requestFocus()
                // The paid amount is reset to the amount due after the field is filled, so the
                // change shows 0 until the user edits.
                jmlhYgDibayarCustomer = jmlhYgHarusDibayar
                kembali = jmlhYgDibayarCustomer - jmlhYgHarusDibayar
                requireView().findViewById<TextView>(R.id.kembalianTxt)?.text = Utils.rupiahFormat(kembali)
            }
        }

        // re-layout the list after a short delay
        Handler().postDelayed({ view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.requestLayout() }, 200)

        requireView().findViewById<View>(R.id.cancelBtn).setOnClickListener {
            mCallBack?.onCancel()
        }

        // Returns to the grid with the exact-amount entry selected and the paid amount equal to
        // the amount due.
        requireView().findViewById<Button>(R.id.uangPasBtn).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.jumlahLainLyt)?.visibility = LinearLayout.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
            if (activity != null) {
                try {
                    // The keyboard is hidden only when some view in the activity holds focus; the
                    // call is wrapped so a failure is only logged.
                    activity?.currentFocus?.windowToken?.let { f ->
                        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!.hideSoftInputFromWindow(
                            f,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                requireView().findViewById<EditText>(R.id.jmlhLainEdt)?.clearFocus()
            }

            for (i in itemList.indices) itemList[i].selected = (i == 0)
            jmlhYgDibayarCustomer = jmlhYgHarusDibayar
            kembali = 0
            requireView().findViewById<TextView>(R.id.kembalianTxt)?.text = Utils.rupiahFormat(kembali)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        }

        requireView().findViewById<View>(R.id.payBtn).setOnClickListener {
            // Example: due 47,000 and paid 50,000 goes on to saveOrder; paid 45,000 shows the
            // error dialog and nothing is sent.
            if (jmlhYgDibayarCustomer >= jmlhYgHarusDibayar) {
                saveOrder()
            } else {
                DialogCustom.Builder(requireContext())
                    .setStatus(false).setTitle(getString(R.string.dialog_title_other_amount))
                    .setDescription("Wrong amount!, amount less than bill amount")
                    .build().show()
            }
        }
    }

    /**
     * Two chained requests: order creation, then on success a cash payment against the returned
     * bill. The loading dialog shown first is hidden by the payment success branch and by either
     * error branch.
     */
    private fun saveOrder() {
        val records = ArrayList<Items2>()
        for (j in tmpItemList.indices) {
            // Each line item is copied field by field, with its index in tmpItemList passed as its
            // position.
            records.add(
                Items2(
                    tmpItemList[j].productVariantId, tmpItemList[j].title, tmpItemList[j].subtitle, tmpItemList[j].description, tmpItemList[j].itemPrice, tmpItemList[j].sellingPrice,
                    tmpItemList[j].qty, tmpItemList[j].subtotalBeforeDiscount, tmpItemList[j].discount, tmpItemList[j].subtotalAfterDiscount, tmpItemList[j].subOrderId,
                    tmpItemList[j].serverId, tmpItemList[j].promoId, j, tmpItemList[j].impactId
                )
            )
        }

        val requestOrderCreate = ReqOrderCreate(
            currentOrder.id, currentOrder.qrPoint?.idServer, currentOrder.customerId, currentOrder.orderName, records, currentOrder.taxPercent, currentOrder.taxName, null, detailPromo
        )

        Utils.showLoadingDialog(requireContext())
        orderViewModel.create(requestOrderCreate).observe(viewLifecycleOwner) { resOrder ->
            if (resOrder != null) {
                when (resOrder.status) {
                    Resource.Status.SUCCESS -> {
                        val bill = resOrder.data
                        if (bill != null) {
                            // Pays the returned bill's id for its grand total (0 when null) with
                            // the amount the customer handed over and the stored customer name and
                            // phone.
                            invoiceViewModel.paymentCash(bill.id!!, bill.grandTotal ?: 0, 0, jmlhYgDibayarCustomer, customerName, customerPhone).observe(viewLifecycleOwner) { resInv ->
                                if (resInv != null) {
                                    when (resInv.status) {
                                        Resource.Status.SUCCESS -> {
                                            Utils.hideLoadingDialog()
                                            if (resInv.data != null){
                                                // Temporary data is cleared before onSuccessPayment,
                                                // so the receiver sees emptied selections.
                                                clearAllData()
                                                mCallBack?.onSuccessPayment(resInv.data)
                                            }else{
                                                mCallBack?.onFailedPayment(getString(R.string.err_failed_payment))
                                            }
                                        }
                                        Resource.Status.ERROR -> {
                                            Utils.hideLoadingDialog()
                                            // Error code "100" also starts Utils.grabDataService
                                            // before the failure is reported.
                                            if (resInv.code == "100"){
                                                Utils.grabDataService(requireContext())
                                            }
                                            mCallBack?.onFailedPayment(resInv.message, resInv.code)
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                        // Set whenever order creation succeeds, before and regardless of the
                        // payment outcome, so bill lists refresh either way.
                        orderViewModel.shouldRefreshListBills.value = true
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        mCallBack?.onFailedPayment(resOrder.message)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Called from both item observers, so the result reflects the latest emission of each source
     * in a fixed order.
     */
    private fun rebuildTmpItemList() {
        tmpItemList.clear()
        tmpItemList.addAll(firstItemList)
        tmpItemList.addAll(secondItemList)
    }

    private fun clearAllData(){
        // delete all temp item after success
        transactionViewModel.deleteAllTemporary()

        // clear customer, table
        customerViewModel.selectedCustomerId.value = null
        customerViewModel.selectedCustomerName.value = null
        customerViewModel.selectedCustomerId.value = null
        customerViewModel.selectedCustomerName.value = null
        // The selected table is cleared too, along with the customer selection.
        storeTableViewModel.selectedStoreTableId.value = null
        storeTableViewModel.selectedStoreTableName.value = null
    }

    companion object {
        const val ARG_CURRENT_ORDER = "ARG_CURRENT_ORDER"
        const val ARG_GRAND_TOTAL = "ARG_GRAND_TOTAL"

        @JvmStatic
        fun newInstance(_currentOrder: Order, _jmlhYgDibayarCustomer: Int): DialogPaymentCashOptions {
            val fragment = DialogPaymentCashOptions()
            val args = Bundle()

            args.putParcelable(ARG_CURRENT_ORDER, _currentOrder)
            args.putInt(ARG_GRAND_TOTAL, _jmlhYgDibayarCustomer)

            fragment.arguments = args
            return fragment
        }
    }
}
