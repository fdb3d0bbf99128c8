/*
 * Shows the result of a paid invoice and lets the user print a bill or go back for a new
 * transaction. On activity creation it reads the invoice and an optional order id from its
 * arguments. It fills in the total, payment method, amount paid and change, and observes the order
 * detail so the print button has an order to print. The printer socket comes from the
 * activity-scoped OrderViewModel. If no socket is there, the print button sets requestPrinter and
 * opens the printer list, and onResume prints once btsocket holds a socket.
 */
package velrolia.tech.pasarind.fragment

import android.bluetooth.BluetoothSocket
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class PaymentSuccessFragmentBackup : BaseFragment() {
    private lateinit var orderViewModel: OrderViewModel
    private var invoice: Invoice? = null
    private var orderId: Int? = null
    private var btsocket: BluetoothSocket? = null
    private var currentOrder: Order? = null
    /**
     * Set only when a print was asked for with no socket available. onResume resets it before
     * printing, so one request gives at most one print.
     */
    private var requestPrinter: Boolean = false
    override fun provideYourFragmentView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_payment_success, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(
            true
        )
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(
            true
        )
        (activity as AppCompatActivity).supportActionBar?.title =
            getString(R.string.page_payment_success)
        arguments?.let { args ->
            invoice = args.getParcelable(ARG_INVOICE)
            // getInt returns 0 for a missing key, so the check keeps orderId null when no id was
            // passed. With a null id no order detail is loaded.
            if (args.containsKey(ARG_ORDER_ID)) {
                orderId = args.getInt(ARG_ORDER_ID)
            }
        }
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        // Only a SUCCESS result sets currentOrder. Until one arrives, tapping print shows the
        // order-not-found dialog.
        orderId?.let { orderId ->
            orderViewModel.detail(orderId).observe(viewLifecycleOwner) { resource ->
                resource?.let { res ->
                    when (res.status) {
                        Resource.Status.SUCCESS -> {
                            val order = res.data
                            currentOrder = order
                        }
                        else -> {}
                    }
                }
            }
        }
        invoice?.let { inv ->
            val total: Int = inv.total ?: 0
            val paymentAmount: Int = inv.paymentAmount ?: 0
            // Missing amounts count as 0, so a total of 15000 with 20000 paid shows 5000, and no
            // payment amount with the same total shows -15000.
            val change: Int = paymentAmount - total
            inv.total?.let {
                requireView().findViewById<TextView>(R.id.totalTxt)?.text = Utils.rupiahFormat(it)
            } ?: run {
                requireView().findViewById<TextView>(R.id.totalTxt)?.text = "-"
            }
            inv.paymentMethod?.let {
                requireView().findViewById<TextView>(R.id.paymentOptionName)?.text = it
            } ?: run {
                requireView().findViewById<TextView>(R.id.paymentOptionName)?.text = "-"
            }
            inv.paymentAmount?.let {
                requireView().findViewById<TextView>(R.id.totalPaymentTxt)?.text = Utils.rupiahFormat(it)
            } ?: run {
                requireView().findViewById<TextView>(R.id.totalPaymentTxt)?.text = "-"
            }
            requireView().findViewById<TextView>(R.id.paymentChangeTxt)?.text = Utils.rupiahFormat(change)
        }
        requireView().findViewById<Button>(R.id.newTransactionBtn)
            ?.setOnClickListener {
                findNavController().popBackStack()
            }
        // The socket is read once, when this method runs; a printer chosen afterwards is not seen
        // until the method runs again.
        btsocket = orderViewModel.getCurrentPrinter().value
        requireView().findViewById<Button>(R.id.printBillBtn)
            ?.setOnClickListener {
                currentOrder?.let { ord ->
                    btsocket?.let { sc ->
                        val printerOrderHelper =
                            PrinterOrderHelper(requireActivity(), ord, sc)
                        printerOrderHelper.printOut()
                    } ?: run {
                        // Records the pending print so onResume can finish it after the user
                        // returns from the printer list.
                        requestPrinter = true
                        findNavController().navigate(R.id.printerListFragment)
                    }
                } ?: run {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.page_payment_success))
                        .setDescription(getString(R.string.err_order_not_found))
                        .build()
                        .show()
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Print once a printer is available after the user asked for a bill
        if (requestPrinter) {
            btsocket?.let {
                requestPrinter = false
                val printerOrderHelper =
                    PrinterOrderHelper(requireActivity(), currentOrder!!, it)
                printerOrderHelper.printOut()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view can be destroyed before onActivityCreated assigns the view model, and reading
        // an unassigned lateinit property would throw.
        if (this::orderViewModel.isInitialized) {
            // Clears the printer held by the activity-scoped view model, so later readers of
            // getCurrentPrinter get null until a printer is set again.
            orderViewModel.getCurrentPrinter().value = null
        }
    }

    companion object {
        const val ARG_INVOICE = "ARG_INVOICE"
        const val ARG_ORDER_ID = "ARG_ORDER_ID"
    }
}
