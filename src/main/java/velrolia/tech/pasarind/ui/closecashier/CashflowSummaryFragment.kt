/*
 * Shows the cash summary of one cashier shift, picked by a cashierLogId argument, and lets the
 * user close that shift or print the summary. onViewCreated wires the controls and schedules
 * loadData, which observes CashierLogViewModel.detail. On success, loadData stores the result in
 * currentData and calls setFormData to fill every section. currentData is the shared state: the
 * close-cashier dialog takes its totals from it, and printBill sends it to each connected receipt
 * printer, along with the cash-in and cash-out totals that setFormData wrote into it. After a
 * successful close, the session's cashier log is cleared and the data is reloaded.
 */
package velrolia.tech.pasarind.ui.closecashier

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.CashFlow
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.fragment.BaseFragment
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogCloseCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CashierLogViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class CashflowSummaryFragment : BaseFragment() {
    /**
     * Shift id read from the arguments; it stays null when the fragment has no arguments, and then
     * loadData and the close dialog do nothing.
     */
    private var cashierLogId: Long? = null
    /**
     * Only inflates the layout; all views are looked up by id later through requireView(), so
     * every such access needs the fragment's view to exist.
     */
    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_cashflow_summary, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // leftMenuLyt comes from the base fragment and may be null, so the back handler is
        // attached only when it exists.
        leftMenuLyt?.setOnClickListener {
            requireActivity().onBackPressed()
        }
        // Both view models are scoped to the activity, so they are shared with other fragments of
        // that activity rather than tied to this fragment.
        cashierLogViewModel = ViewModelProvider(requireActivity()).get(CashierLogViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        arguments?.let {
            // Bundle.getLong returns 0 when the key is missing, so arguments without
            // "cashierLogId" give an id of 0, not null.
            cashierLogId = requireArguments().getLong("cashierLogId")
        }

        // Each pull-to-refresh calls loadData again, which starts another observation of detail().
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
            loadData()
        }
        // The first load waits 100 ms on the main thread; the identity check skips it if the view
        // was destroyed or replaced meanwhile, since loadData calls requireView(), which throws
        // without a view.
        Handler(Looper.getMainLooper()).postDelayed({
            if (this@CashflowSummaryFragment.view === view) loadData()
        }, 100)

        requireView().findViewById<Button>(R.id.closeCashierBtn).setOnClickListener {
            openDialogCloseCashier()
        }

        // Printing works from currentData, so a tap before the first successful load does nothing.
        requireView().findViewById<LinearLayout>(R.id.printerLyt).setOnClickListener {
            printBill()
        }
    }

    private fun openDialogCloseCashier() {
        // Nothing opens until the shift id is known; the totals passed below fall back to 0.0
        // while currentData has not loaded yet.
        cashierLogId?.let { it ->
            val xId = it
            childFragmentManager.run {
                val transaction = beginTransaction()
                // A dialog still attached under the same tag is removed in the same transaction,
                // so repeated taps do not stack two close dialogs.
                val prev = findFragmentByTag("dialogCloseCashier")
                if (prev != null) {
                    transaction.remove(prev)
                }
                // Putting the transaction on the back stack lets Back dismiss the dialog by
                // popping it.
                transaction.addToBackStack(null)

                // Arguments go in this order: shift id, cashier income, non-cash amount in the
                // cashier, then the total amount in the system.
                val fragment = DialogCloseCashierFragment.newInstance(
                    xId,
                    currentData?.cashierIncome ?: 0.0,
                    currentData?.nonCashInCashier ?: 0.0,
                    currentData?.totalAmountInSystem ?: 0.0,
                )
                fragment.setInterface(object : DialogCloseCashierFragment.DialogCloseCashierFragmentListener {
                    override fun onSuccessSave(result: CashierLog) {
                        // The session is read, its cashierLog set to null, and the session written
                        // back, so the session held by UserFunction no longer carries this shift's
                        // log.
                        val loginSession = UserFunction.getInstance().loginSession
                        loginSession?.cashierLog = null
                        UserFunction.getInstance().loginSession = loginSession

                        fragment.dismiss()
                        // Reloading fetches the log again; if the server now returns a close time,
                        // setFormData swaps the footer for the closed layout.
                        loadData()
                    }

                    // On a save error the server's message appears in a failure dialog; no reload
                    // happens, so the screen keeps its open-shift state.
                    override fun onFailedSave(message: String) {
                        fragment.dismiss()
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_close_cashier))
                            .setDescription(message)
                            .build().show()
                    }

                    // Raised when the dialog cannot fetch its totals; only a generic connection
                    // toast is shown.
                    override fun onFailedGetTotal() {
                        fragment.dismiss()
                        Toast.makeText(requireContext(), getString(R.string.failed_connect), Toast.LENGTH_LONG)
                            .show()
                    }
                })

                // show() commits the prepared transaction, so the removal, the back-stack entry
                // and the add take effect together.
                fragment.show(transaction, "dialogCloseCashier")
            }
        }
    }

    /**
     * Hides both the content and the error panel before requesting; the observer then drives the
     * spinner and panels for each status the LiveData emits.
     */
    private fun loadData() {
        requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE
        // With no shift id nothing is requested, and both panels stay hidden.
        cashierLogId?.let {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
            cashierLogViewModel.detail(it)
                .observe(viewLifecycleOwner) { resource ->
                    when (resource?.status) {
                        Resource.Status.SUCCESS -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
                            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE
                            // Puts the generic connection text back into errorTxt, replacing any
                            // server message from an earlier error.
                            requireView().findViewById<TextView>(R.id.errorTxt).text = getString(R.string.failed_connect)

                            // currentData must be set before setFormData, which reads only this
                            // field.
                            currentData = resource.data
                            setFormData()
                        }
                        // The error panel shows resource.message, and the content stays hidden.
                        Resource.Status.ERROR -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
                            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.errorTxt).text = resource.message
                        }
                        // LOADING only keeps the spinner on; the panels stay as loadData left
                        // them.
                        Resource.Status.LOADING -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
                        }
                        else -> {}
                    }
                }
        }

    }

    /**
     * Last log loaded successfully; null until the first success. setFormData writes totalCashIn
     * and totalCashOut back into it, and printBill and the close dialog read it.
     */
    private var currentData: CashierLog? = null
    /**
     * setFormData rebuilds every section from currentData. The inflated row containers are emptied
     * first, so a refresh does not append duplicate rows.
     */
    @SuppressLint("SetTextI18n")
    private fun setFormData() {
        currentData?.let {
            // A null close time means the shift is still open: footerLyt and its bottom spacer
            // show; otherwise closedLyt replaces them.
            if (it.close == null) {
                requireView().findViewById<LinearLayout>(R.id.footerLyt).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.closedLyt).visibility = View.GONE
                requireView().findViewById<View>(R.id.spacerBottomLyt).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.footerLyt).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.closedLyt).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.spacerBottomLyt).visibility = View.GONE
            }

            it.cashier?.let { cashier ->
                requireView().findViewById<TextView>(R.id.cashierNameTxt).text = cashier.name
            }

            // open must match yyyy-MM-dd HH:mm:ss to be parsed and reformatted with the Indonesian
            // header pattern.
            requireView().findViewById<TextView>(R.id.openDateTxt).text = mysqlFormat.parseDateTime(it.open).toString(
                formatHeader2
            )

            // For an open shift the close date shows the device's current time; this check also
            // counts an empty close string as open, while the footer check above tests only for
            // null.
            if (it.close.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.closeDateTxt).text = DateTime().toString(formatHeader2)
            } else {
                requireView().findViewById<TextView>(R.id.closeDateTxt).text = mysqlFormat.parseDateTime(it.close).toString(formatHeader2)
            }

            it.store?.let { store ->
                requireView().findViewById<TextView>(R.id.outletNameTxt).text = "${store.storeName} ${store.outletName}"
            }

            //======================================payment==========================
            requireView().findViewById<LinearLayout>(R.id.infalterPenjualanLyt).removeAllViews()
            // Both payment views start hidden, so they stay hidden when listPayment is null; an
            // empty list still shows them with a total of 0.
            requireView().findViewById<LinearLayout>(R.id.totalTransactionLyt).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.infalterPenjualanLyt).visibility = View.GONE
            it.listPayment?.let { listPayment ->
                var total = 0.0
                for (payment in listPayment) {
                    // Each row is inflated without a parent and then added to the container; the
                    // quantity field shows the method's transaction count.
                    val view = LayoutInflater.from(requireContext()).inflate(R.layout.list_item_cashflow_payment_method, null)
                    view.findViewById<TextView>(R.id.paymentNameTxt).text = payment.paymentName
                    view.findViewById<TextView>(R.id.paymentValueTxt).text = Utils.rupiahFormat(payment.totalExcludeTax)
                    view.findViewById<TextView>(R.id.paymentQtyTxt).text = payment.transaction.toString()
                    requireView().findViewById<LinearLayout>(R.id.infalterPenjualanLyt).addView(view)
                    // The total adds each method's totalExcludeTax: two methods with 150000 and
                    // 50000 give 200000.
                    total += payment.totalExcludeTax
                }
                requireView().findViewById<LinearLayout>(R.id.totalTransactionLyt).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.infalterPenjualanLyt).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.totalTransactionByPaymentMethodTxt).text = Utils.rupiahFormat(total)
            }


            //=====================================cash_flow===============================
            it.cashflow?.let { cashFlowService ->
                val shiftMoney = cashFlowService.find { x -> x.type == CashFlow.TYPE_BEGINING }?.amount ?: 0.0
                // The beginning balance is the amount of the first TYPE_BEGINING entry, or 0 if
                // there is none; cash figures are truncated with toInt before formatting, so
                // 1500.75 shows as 1500.
                requireView().findViewById<TextView>(R.id.beginningCashTxt).text = Utils.rupiahFormat(shiftMoney.toInt())

                val totalCashIn = cashFlowService.filter { x -> x.type == CashFlow.TYPE_CASH_IN }.sumOf { x -> x.amount }
                requireView().findViewById<TextView>(R.id.totalCashInTxt).text = Utils.rupiahFormat(totalCashIn.toInt())
                // Stored on the log object, which printBill later passes to printCashFlow.
                it.totalCashIn = totalCashIn

                val totalCashout = cashFlowService.filter { x -> x.type == CashFlow.TYPE_CASH_OUT }.sumOf { x -> x.amount }
                requireView().findViewById<TextView>(R.id.totalCashOutTxt).text = Utils.rupiahFormat(totalCashout.toInt())
                it.totalCashOut = totalCashout

                // Cash-out is subtracted by absolute value, so negative or positive stored amounts
                // reduce the balance the same way: beginning 100000, cash in 50000 and cash out
                // -20000 give 130000.
                val cashExcludeTransaction = shiftMoney.plus(totalCashIn).minus(kotlin.math.abs(totalCashout))
                requireView().findViewById<TextView>(R.id.totalCashExcludeTransactionTxt).text = Utils.rupiahFormat(cashExcludeTransaction.toInt())

                // Missing cash and non-cash counts default to 0.0.
                val cashInCashier = it.cashInCashier ?: 0.0
                requireView().findViewById<TextView>(R.id.cashInCashierTxt).text = Utils.rupiahFormat(cashInCashier.toInt())

                val nonCashInCashier = it.nonCashInCashier ?: 0.0
                requireView().findViewById<TextView>(R.id.nonCashInCashierTxt).text = Utils.rupiahFormat(nonCashInCashier.toInt())

                // Cashier income is cash plus non-cash, e.g. 500000 + 200000 = 700000.
                val totalCashier = cashInCashier.plus(nonCashInCashier)
                requireView().findViewById<TextView>(R.id.totalCashierIncomeTxt).text = Utils.rupiahFormat(totalCashier.toInt())

                val systemData = it.totalAmountInSystem ?: 0.0
                requireView().findViewById<TextView>(R.id.totalSystemIncomeTxt).text = Utils.rupiahFormat(systemData.toInt())

                // The difference is cashier income minus the system amount: 700000 against 750000
                // gives -50000. A shortfall is shown in red with a minus before the formatted
                // absolute value, a surplus in green with a plus, and zero in black.
                val selisih = totalCashier.minus(systemData)
                if (selisih < 0) {
                    requireView().findViewById<TextView>(R.id.selisihTxt).setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
                    requireView().findViewById<TextView>(R.id.selisihTxt).text = "-${Utils.rupiahFormat(kotlin.math.abs(selisih.toInt()))}"
                } else if (selisih > 0) {
                    requireView().findViewById<TextView>(R.id.selisihTxt).text = "+${Utils.rupiahFormat(selisih.toInt())}"
                    requireView().findViewById<TextView>(R.id.selisihTxt).setTextColor(ContextCompat.getColor(requireContext(), R.color.green_2))
                } else {
                    requireView().findViewById<TextView>(R.id.selisihTxt).text = Utils.rupiahFormat(selisih.toInt())
                    requireView().findViewById<TextView>(R.id.selisihTxt).setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                }
            }

            //=================== tax and disc ====================
            requireView().findViewById<TextView>(R.id.totalTaxTxt).text = Utils.rupiahFormat(it.totalTax ?: 0.0)
            // Tax and discount are formatted as Double and default to 0.0, unlike the cash figures
            // above, which are truncated to Int first.
            requireView().findViewById<TextView>(R.id.totalDiskonTxt).text = Utils.rupiahFormat(it.totalDiscount ?: 0.0)


            //=================list item/product========================
            requireView().findViewById<LinearLayout>(R.id.infalterProductLyt).removeAllViews()
            // The product list starts hidden; it is shown only when listItem has at least one
            // entry.
            requireView().findViewById<LinearLayout>(R.id.infalterProductLyt).visibility = View.GONE
            val listItem = it.listItem
            // A null list and an empty list end the same way: a total of 0 and a hidden list.
            if (listItem == null) {
                requireView().findViewById<TextView>(R.id.totalSummaryProductTxt).text = Utils.rupiahFormat(0)
                requireView().findViewById<LinearLayout>(R.id.infalterProductLyt).visibility = View.GONE
            } else if (listItem.isNotEmpty()) {
                var totalProduct = 0.0
                listItem.forEach { item ->
                    val view = LayoutInflater.from(requireContext()).inflate(R.layout.list_item_cashflow_payment_method, null)
                    view.findViewById<TextView>(R.id.paymentNameTxt).text = item.itemName
                    view.findViewById<TextView>(R.id.paymentValueTxt).text = Utils.rupiahFormat(item.amount)
                    // Product rows reuse the payment-method row layout, with the item name, amount
                    // and a count such as "3x" in its fields.
                    view.findViewById<TextView>(R.id.paymentQtyTxt).text = "${item.transaction}x"
                    requireView().findViewById<LinearLayout>(R.id.infalterProductLyt).addView(view)

                    // The product total sums item.amount, so items of 30000 and 20000 give 50000.
                    totalProduct += item.amount
                }

                requireView().findViewById<LinearLayout>(R.id.infalterProductLyt).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.totalSummaryProductTxt).text = Utils.rupiahFormat(totalProduct)
            } else {
                requireView().findViewById<TextView>(R.id.totalSummaryProductTxt).text = Utils.rupiahFormat(0)
                requireView().findViewById<LinearLayout>(R.id.infalterProductLyt).visibility = View.GONE
            }


            //===================void =======================
            requireView().findViewById<LinearLayout>(R.id.infalterVoidRefundLyt).removeAllViews()
            // Void and refund rows follow the same pattern as products, using title, qty and
            // subtotal in the same row layout.
            val refundItems = it.refundItems
            if (refundItems == null) {
                requireView().findViewById<TextView>(R.id.totalVoidRefundTxt).text = Utils.rupiahFormat(0)
                requireView().findViewById<LinearLayout>(R.id.infalterVoidRefundLyt).visibility = View.GONE
            } else if (refundItems.isNotEmpty()) {
                var totalRefund = 0.0
                refundItems.forEach { item ->
                    val view = LayoutInflater.from(requireContext()).inflate(R.layout.list_item_cashflow_payment_method, null)
                    view.findViewById<TextView>(R.id.paymentNameTxt).text = item.title
                    view.findViewById<TextView>(R.id.paymentQtyTxt).text = item.qty.toString()
                    view.findViewById<TextView>(R.id.paymentValueTxt).text = Utils.rupiahFormat(item.subtotal)
                    requireView().findViewById<LinearLayout>(R.id.infalterVoidRefundLyt).addView(view)

                    totalRefund += item.subtotal
                }

                // The total sums each refund's subtotal, e.g. 10000 + 5000 = 15000.
                requireView().findViewById<TextView>(R.id.totalVoidRefundTxt).text = Utils.rupiahFormat(totalRefund)
                requireView().findViewById<LinearLayout>(R.id.infalterVoidRefundLyt).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.totalVoidRefundTxt).text = Utils.rupiahFormat(0)
                requireView().findViewById<LinearLayout>(R.id.infalterVoidRefundLyt).visibility = View.GONE
            }
        }
    }

    /**
     * Header format: the full weekday name in Indonesian, then dd/MM/yyyy and 24-hour HH:mm.
     */
    private val formatHeader2 = DateTimeFormat.forPattern("EEEE, dd/MM/yyyy HH:mm").withLocale(Locale("id"))
    /**
     * Parses server timestamps; the English locale keeps parsing independent of the device locale.
     */
    private val mysqlFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))

    //=====================================printer===========================
    private val printerList: ArrayList<Printer> = arrayListOf()

    /**
     * Prints the loaded summary on the logged-in store's printers flagged for receipts. It needs
     * currentData, a login session and its store, or it does nothing; a null store id queries
     * store 0.
     */
    private fun printBill() {
        currentData?.let { data ->
            UserFunction.getInstance().loginSession?.let { session ->
                session.store?.let { store ->
                    printerViewModel.findByStoreId((store.id ?: 0).toLong()).observe(viewLifecycleOwner) { printers ->
                        printerList.clear()
                        // printerList is cleared and refilled at each emission, so it mirrors the
                        // latest result; a null emission leaves it empty and shows nothing.
                        if (printers != null) {
                            printerList.addAll(printers)

                            if (printerList.isNotEmpty()) {
                                // Only printers whose printStruk equals 1 are printed to here.
                                val printStruk = printerList.filter { x -> x.printStruk == 1 }
                                val printKitchen = printerList.filter { x -> x.kitchenWhenPayment == 1 }

                                // Printers without the receipt flag lead to the same dialog as
                                // having no printers at all; OK opens the printer settings screen.
                                if (printStruk.isEmpty()) {
                                    DialogCustom.Builder(requireContext())
                                        .setTitle(getString(R.string.dialog_title_err_empty_printer))
                                        .setDescription(getString(R.string.dialog_description_err_empty_printer))
                                        .setStatus(false)
                                        .setListener(object : DialogCustom.DialogCustomListener {
                                            override fun setOnOkListener() {
                                                findNavController().navigate(R.id.printerIndexFragment)
                                            }

                                            override fun setOnCancelListener() {}
                                        }).build().show()
                                    // Returns from the observer lambda only, ending this
                                    // emission's handling.
                                    return@observe
                                } else {
                                    //================ printer struk ===================
                                    if (printStruk.isNotEmpty()) {
                                        printStruk.forEach { printer ->
                                            val printService =
                                                BluetoothHelper.getInstance().printerSocket.find { x -> x.printer.address == printer.address }

                                            // A printer is printed to only when BluetoothHelper
                                            // already holds a connected socket for its address;
                                            // otherwise the printer service is started for it, and
                                            // this tap does not print to it.
                                            if (printService != null) {
                                                if (printService.socket.isConnected) {
                                                    // Each connected receipt printer gets its own
                                                    // PrinterOrderHelper on its socket and prints the
                                                    // same data.
                                                    PrinterOrderHelper(requireActivity(), null, printService.socket).printCashFlow(data)
                                                } else {
                                                    //=========== reconnect ===========================
                                                    BluetoothHelper.getInstance().startPrinterService(requireContext(), printService.printer)
                                                }
                                            } else {
                                                //=========== reconnect ===========================
                                                BluetoothHelper.getInstance().startPrinterService(requireContext(), printer)
                                            }
                                        }
                                    }
                                }// end if empty
                            } else {
                                DialogCustom.Builder(requireContext())
                                    .setTitle(getString(R.string.dialog_title_err_empty_printer))
                                    .setDescription(getString(R.string.dialog_description_err_empty_printer))
                                    .setStatus(false)
                                    .setListener(object : DialogCustom.DialogCustomListener {
                                        override fun setOnOkListener() {
                                            findNavController().navigate(R.id.printerIndexFragment)
                                        }

                                        override fun setOnCancelListener() {}
                                    }).build().show()
                            }
                        } // end if printers not null
                    } // end observer printer
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Calls the base fragment's turnOnAllPrinter every time the fragment resumes, including on
        // return from the printer settings screen.
        turnOnAllPrinter()
    }

    /**
     * Assigned in onViewCreated before any listener or delayed load that uses it is set up, so
     * loadData never sees it uninitialised.
     */
    private lateinit var cashierLogViewModel: CashierLogViewModel
    private lateinit var orderViewModel: OrderViewModel
}
