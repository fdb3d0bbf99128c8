/*
 * Shows the details of one cashier session and lets the user print them to a Bluetooth printer.
 * The session id comes from the fragment arguments. It is loaded through an activity-scoped
 * CashierLogViewModel, and each successful result is kept in currentData before setFormData
 * renders the money figures. Printing uses the socket taken from OrderViewModel.currentPrinter,
 * and a Bluetooth state receiver clears that socket whenever the adapter leaves the on state. The
 * receiver is registered in onViewCreated and must be unregistered in onDestroyView, so the two
 * calls stay paired.
 */
package velrolia.tech.pasarind.ui.closecashier

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Locale

import kotlin.math.abs

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.CashFlow
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.fragment.BaseFragment
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CashierLogViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class DetailCashierLogFragment : BaseFragment() {
    /**
     * Parses the session's open and close strings in the stored "yyyy-MM-dd HH:mm:ss" form with an
     * English locale; formatHeader2 re-renders them with Indonesian day names, such as a weekday
     * followed by dd/MM/yyyy HH:mm.
     */
    private val mysqlFormat: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))
    private val formatHeader2: DateTimeFormatter = DateTimeFormat.forPattern("EEEE, dd/MM/yyyy HH:mm").withLocale(Locale("id"))
    /**
     * Stays null when there are no arguments, in which case loadData and both history buttons do
     * nothing; a bundle lacking the key yields 0 from getLong.
     */
    private var cashierLogId : Long? = null
    /**
     * Set only on a SUCCESS result, and the printer click checks it before printing.
     */
    private var currentData: CashierLog? = null
    private lateinit var cashierLogViewModel: CashierLogViewModel
    private lateinit var orderViewModel: OrderViewModel

    /**
     * Copied once from the shared printer LiveData when the view is created; after that only
     * bluetoothReceiver changes it, by setting it to null.
     */
    private var btsocket : BluetoothSocket? = null
    private var btAdapter : BluetoothAdapter? = null
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_detail_cashier_log, parent, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        leftMenuLyt?.setOnClickListener { requireActivity().onBackPressed() }
        // Both ViewModels are scoped to the activity, so other fragments in the same activity
        // share the printer LiveData and the cached state.
        cashierLogViewModel = ViewModelProvider(requireActivity()).get(CashierLogViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        arguments?.apply {
            cashierLogId = getLong(ARG_CASHIER_LOG_ID)
        }
        btAdapter = BluetoothAdapter.getDefaultAdapter()

        // Registered on the fragment's context here and unregistered in onDestroyView; without
        // that pairing the receiver would leak past the view's lifetime.
        context?.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
            loadData()
        }
        // Delays the first load by 100 ms; the identity check skips loading if the view was
        // destroyed or recreated in the meantime, because requireView would otherwise act on a
        // different view or throw.
        Handler(Looper.getMainLooper()).postDelayed({
            if (this@DetailCashierLogFragment.view === view) loadData()
        }, 100)

        requireView().findViewById<Button>(R.id.showHistoryBtn).setOnClickListener {
            cashierLogId?.let {
                val bundle = bundleOf("cashLogId" to it)
                findNavController().navigate(R.id.detailCashFragment, bundle)
            }
        }
        requireView().findViewById<Button>(R.id.showTransactionHistoryBtn).setOnClickListener {
            cashierLogId?.let {
                val bundle = bundleOf("cashierLogId" to it)
                findNavController().navigate(R.id.cashierTransactionHistoryFragment, bundle)
            }
        }

        // A later change to currentPrinter, for example choosing a printer on the list screen,
        // reaches this field only when the view is created again.
        btsocket = orderViewModel.currentPrinter.value
        requireView().findViewById<LinearLayout>(R.id.printerLyt).setOnClickListener {
            if(currentData != null) {
                // Prints only with a held socket and an enabled adapter; otherwise the user is
                // sent to the printer list to pick one.
                if(btsocket != null && btAdapter!!.isEnabled) {
                    val printer = PrinterOrderHelper(requireActivity(), null, btsocket!!)
                    printer.printCashFlow(currentData!!)
                }else {
                    findNavController().navigate(R.id.printerListFragment)
                }
            }else {
                // Shown when no session has loaded yet, for example while loading or after an
                // error.
                DialogCustom
                    .Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_open_cashier))
                    .setDescription(getString(R.string.err_cashierlog_notfound))
                    .build()
                    .show()
            }
        }
    }

    /**
     * Hides both the content and the error panes first, so only the refresh spinner shows until a
     * result arrives. Each call observes the LiveData returned by a new detail(id) call.
     */
    private fun loadData() {
        requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE

        cashierLogId?.let { id ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
            cashierLogViewModel.detail(id).observe(viewLifecycleOwner, Observer { res ->
                if (res != null) {
                    when (res.status) {
                        Resource.Status.SUCCESS -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
                            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.GONE
                            // Resets the error text to the generic connection message after a
                            // success, so a stale server message is not shown on the next hidden
                            // error pane.
                            requireView().findViewById<TextView>(R.id.errorTxt).text = getString(R.string.failed_connect)

                            currentData = res.data
                            setFormData()
                        }

                        Resource.Status.ERROR -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
                            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt).visibility = View.VISIBLE
                            // Shows the message carried by the error resource in place of the
                            // default text.
                            requireView().findViewById<TextView>(R.id.errorTxt).text = res.message
                        }

                        Resource.Status.LOADING -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
                        }
                    }
                }
            })
        }
    }

    /**
     * Renders currentData into the views. Every amount is a Double that is cut to Int by toInt,
     * which truncates fractions, before Utils.rupiahFormat formats it.
     */
    private fun setFormData() {
        currentData?.let { data ->
            data.cashier?.let { requireView().findViewById<TextView>(R.id.cashierNameTxt).text = it.name }
            // Joda's parseDateTime throws if the stored string does not match the "yyyy-MM-dd
            // HH:mm:ss" pattern.
            requireView().findViewById<TextView>(R.id.openDateTxt).text = mysqlFormat.parseDateTime(data.open).toString(formatHeader2)
            requireView().findViewById<TextView>(R.id.closeDateTxt).text = mysqlFormat.parseDateTime(data.close).toString(formatHeader2)

            data.store?.let { requireView().findViewById<TextView>(R.id.outletNameTxt).text = "${it.storeName} ${it.outletName}" }

            // All money fields are filled only when the cashflow list is present; with a null list
            // they keep their previous text.
            data.cashflow?.let {
                // Only the first beginning-type entry counts, and a session without one shows 0.
                val beginningCash = it.find { it.type == CashFlow.TYPE_BEGINING }?.amount ?: 0.0
                requireView().findViewById<TextView>(R.id.beginningCashTxt).text = Utils.rupiahFormat(beginningCash.toInt())

                val totalCashIn = it.filter { it.type == CashFlow.TYPE_CASH_IN }.sumOf { it.amount }
                requireView().findViewById<TextView>(R.id.totalCashInTxt).text = Utils.rupiahFormat(totalCashIn.toInt())

                val totalCashOut = it.filter { it.type == CashFlow.TYPE_CASH_OUT }.sumOf { it.amount }
                requireView().findViewById<TextView>(R.id.totalCashOutTxt).text = Utils.rupiahFormat(totalCashOut.toInt())

                // abs makes the result the same whether cash-out amounts are stored as positive or
                // negative numbers. For example, beginning 100000, cash in 50000 and cash out
                // -20000 give 130000.
                val totalCashExcludeTransaction = beginningCash + totalCashIn - abs(totalCashOut)
                requireView().findViewById<TextView>(R.id.totalCashExcludeTransactionTxt).text = Utils.rupiahFormat(totalCashExcludeTransaction.toInt())

                val totalCash = data.totalCash ?: 0.0
                requireView().findViewById<TextView>(R.id.totalCashTxt).text = Utils.rupiahFormat(totalCash.toInt())

                val totalNonCash = data.totalNonCash ?: 0.0
                val totalWallet  = data.totalWallet ?: 0.0
                // Non-cash and wallet are each truncated before being added. For 1500.7 and 2000.6
                // this shows 3500, while the transaction total below sums the Doubles first and
                // then truncates, giving 3501 when cash is 0.
                requireView().findViewById<TextView>(R.id.totalNonCashTxt).text = Utils.rupiahFormat(totalNonCash.toInt() + totalWallet.toInt())

                requireView().findViewById<TextView>(R.id.totalTransactionTxt).text = Utils.rupiahFormat((totalCash + totalNonCash + totalWallet).toInt())

                val cashInCashier = data.cashInCashier ?: 0.0
                requireView().findViewById<TextView>(R.id.cashInCashierTxt).text = Utils.rupiahFormat(cashInCashier.toInt())

                val nonCashInCashier = data.nonCashInCashier ?: 0.0
                requireView().findViewById<TextView>(R.id.nonCashInCashierTxt).text = Utils.rupiahFormat(nonCashInCashier.toInt())

                val totalCashierIncome = cashInCashier + nonCashInCashier
                requireView().findViewById<TextView>(R.id.totalCashierIncomeTxt).text = Utils.rupiahFormat(totalCashierIncome.toInt())

                val totalSystemIncome = data.totalAmountInSystem ?: 0.0
                requireView().findViewById<TextView>(R.id.totalSystemIncomeTxt).text = Utils.rupiahFormat(totalSystemIncome.toInt())

                // Cashier-counted income minus the system total. For example, 95000 - 100000 =
                // -5000 is shown in red as "-" followed by the formatted 5000, and a positive gap
                // is shown in green with "+".
                val selisih = totalCashierIncome - totalSystemIncome
                if(selisih < 0) {
                    requireView().findViewById<TextView>(R.id.selisihTxt).setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
                    // The sign is written by hand and abs is applied after toInt, so the formatter
                    // always gets a non-negative value.
                    requireView().findViewById<TextView>(R.id.selisihTxt).text = "-${Utils.rupiahFormat(abs(selisih.toInt()))}"
                }else if(selisih > 0) {
                    requireView().findViewById<TextView>(R.id.selisihTxt).text = "+${Utils.rupiahFormat(selisih.toInt())}"
                    requireView().findViewById<TextView>(R.id.selisihTxt).setTextColor(ContextCompat.getColor(requireContext(), R.color.green_2))
                }else {
                    // An exact match is shown as the formatted zero in black, with no sign.
                    requireView().findViewById<TextView>(R.id.selisihTxt).text = Utils.rupiahFormat(selisih.toInt())
                    requireView().findViewById<TextView>(R.id.selisihTxt).setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                }
            }
        }
    }

    override fun onDestroyView() {
        // Unregisters the receiver before the base class tears down the view, closing the
        // registration made in onViewCreated.
        context?.unregisterReceiver(bluetoothReceiver)
        super.onDestroyView()
    }

    companion object {
        /**
         * Argument key for the session id; the transaction-history button passes the id on under
         * the same string.
         */
        const val ARG_CASHIER_LOG_ID = "cashierLogId"
    }

    /**
     * Reacts only to adapter state changes. Any state other than fully on or error drops both the
     * shared printer and the local socket, so the next print click goes to the printer list.
     */
    private var bluetoothReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String? = intent?.action
            val extra: Bundle? = intent?.extras
            // Kotlin's String?.equals accepts a null receiver, so a null intent or action just
            // fails the check.
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra falls back to ERROR, which is ignored.
                when(intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_OFF -> {
                        // Clearing the shared LiveData too keeps other screens from reusing a
                        // socket that belongs to an adapter that is off.
                        orderViewModel.currentPrinter.value = null
                        btsocket = null
                    }
                    // Nothing is restored when Bluetooth comes back on; the socket stays null
                    // until a printer is chosen again.
                    BluetoothAdapter.STATE_ON -> {

                    }
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        orderViewModel.currentPrinter.value = null
                        btsocket = null
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        orderViewModel.currentPrinter.value = null
                        btsocket = null
                    }
                    BluetoothAdapter.ERROR -> {

                    }
                }
            }
        }
    }
}
