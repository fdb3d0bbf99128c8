/*
 * Shows the screen after a payment: amounts and change come from an invoice argument, and the
 * order is loaded by id so receipts can be printed to Bluetooth printers. onViewCreated reads the
 * arguments first and then observes the order detail. Each successful result stores currentOrder
 * and schedules an automatic print shortly after. The print button reuses the same currentOrder.
 * Both print paths look up the store's printers and match them by address against the helper's
 * open sockets: connected sockets print, and otherwise the printer service is started. A campaign
 * dialog is also shown a limited number of times, with the count kept in the stored access record.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.AccessCampaign
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class PaymentSuccessFragment : BaseFragment() {

    /**
     * Read from ARG_INVOICE and used only to fill the amount fields.
     */
    private var invoice: Invoice? = null
    /**
     * Stays null when ARG_ORDER_ID is absent; then no detail is requested and currentOrder is
     * never set.
     */
    private var orderId: Int? = null
    private lateinit var orderViewModel: OrderViewModel
    /**
     * Set by the detail observer and passed to PrinterOrderHelper by both printing paths; while it
     * is null the print button shows an error dialog instead.
     */
    private var currentOrder: Order? = null

    /**
     * Cleared at the start of every printer-list emission, and refilled only by printBill's
     * observer.
     */
    private val printerList: ArrayList<Printer> = arrayListOf()

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_payment_success, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if mToolbar is not a Toolbar, and every activity cast below throws if
        // the host is not an AppCompatActivity.
        val toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title =
            getString(R.string.page_payment_success)

        arguments?.let {
            invoice = it.getParcelable(ARG_INVOICE)

            // Bundle.getInt returns 0 for a missing key, so the containsKey check keeps orderId
            // null rather than asking for order 0.
            if (it.containsKey(ARG_ORDER_ID)) {
                orderId = it.getInt(ARG_ORDER_ID)
            }
        }

        // Scoped to the activity, so the same OrderViewModel instance is shared with other
        // fragments of that activity.
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        // The observer is bound to viewLifecycleOwner; every SUCCESS emission replaces
        // currentOrder and schedules another automatic print.
        orderId?.let { orderViewModel.detail(it).observe(viewLifecycleOwner, { resource ->
            resource?.let {
                when(resource.status) {
                    Resource.Status.SUCCESS -> {
                        currentOrder = resource.data

                        // The 100 ms post runs after the callback returns; the view check skips
                        // printing if the view was destroyed meanwhile, because
                        // automaticPrintWhenSuccess needs viewLifecycleOwner and requireContext.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (this@PaymentSuccessFragment.view != null) automaticPrintWhenSuccess()
                        }, 100)
                    }
                    else -> {
                    }
                }
            }
        }) }

        invoice?.let { invoice ->
            val paymentAmount = invoice.paymentAmount ?: 0
            val total = invoice.total ?: 0
            requireView().findViewById<TextView>(R.id.totalTxt)?.text = invoice.total?.let { Utils.rupiahFormat(it) } ?: "-"
            // Underscores become spaces, e.g. "BANK_TRANSFER" is shown as "BANK TRANSFER".
            requireView().findViewById<TextView>(R.id.paymentOptionName)?.text = invoice.paymentMethod?.replace("_", " ") ?: "-"
            requireView().findViewById<TextView>(R.id.totalPaymentTxt)?.text = invoice.paymentAmount?.let { Utils.rupiahFormat(it) } ?: "-"
            requireView().findViewById<TextView>(R.id.paymentChangeTxt)?.text = Utils.rupiahFormat(paymentAmount - total)
        }

        requireView().findViewById<Button>(R.id.newTransactionBtn)?.setOnClickListener {
            findNavController().navigate(R.id.action_paymentSuccessFragment_to_storeTableFragment)
        }
        requireView().findViewById<Button>(R.id.printBillBtn)?.setOnClickListener {
            currentOrder?.let { printBill() } ?: run {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.page_payment_success))
                    .setDescription(getString(R.string.err_order_not_found))
                    .build().show()
            }
        }

        // Show the campaign dialog while it has been seen at most a few times
        val accessCampaign = UserFunction.getInstance().accessCampaign
        val campaign = UserFunction.getInstance().campaign
        // The campaign dialog is shown only for the stored campaign id, or when no record exists
        // yet.
        if (campaign != null) {
            if (accessCampaign != null) {
                if(accessCampaign.campaignId == campaign.id) {
                    // Trace: the first visit creates the record with used 1 and shows the dialog;
                    // the next visits raise used 1→2, 2→3 and 3→4, showing each time; at 4 it
                    // stops, so the dialog appears four times. A record for another campaign id
                    // shows nothing and is not replaced.
                    if(accessCampaign.used <= 3) {
                        accessCampaign.used += 1
                        UserFunction.getInstance().accessCampaign = accessCampaign
                        showCampaign()
                    }
                }
            } else {
                UserFunction.getInstance().accessCampaign = AccessCampaign(campaign.id, 1, true)
                showCampaign()
            }
        } else {
            // Clearing the record lets the next campaign start counting from scratch.
            UserFunction.getInstance().accessCampaign = null
        }
    }

    /**
     * Looks up the logged-in store's printers (id 0 if the store id is null). If there are none,
     * or none marked printStruk == 1, a dialog offers the printer list on OK. Otherwise each bill
     * printer prints if its socket is connected; a matched but disconnected socket starts the
     * service with the socket's printer, and a printer with no socket starts it with the stored
     * printer.
     */
    private fun printBill(){
        UserFunction.getInstance().loginSession?.store?.let {
            printerViewModel.findByStoreId(it.id?.toLong() ?: 0).observe(viewLifecycleOwner, {
                printerList.clear()

                it?.let {
                    printerList.addAll(it)
                    if (printerList.isEmpty()) {
                        DialogCustom.Builder(requireContext())
                            .setTitle(getString(R.string.dialog_title_err_empty_printer))
                            .setDescription(getString(R.string.dialog_description_err_empty_printer))
                            .setStatus(false)
                            .setListener(object : DialogCustom.DialogCustomListener {
                                override fun setOnCancelListener() {

                                }

                                override fun setOnOkListener() {
                                    findNavController().navigate(R.id.printerIndexFragment)
                                }

                            }).build().show()
                    } else {
                        // printStruk == 1 marks the printers that take bills; an empty result gets
                        // the same dialog as having no printers at all.
                        val printerBills = printerList.filter { it.printStruk == 1 }

                        if (printerBills.isEmpty()) {
                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_err_empty_printer))
                                .setDescription(getString(R.string.dialog_description_err_empty_printer))
                                .setStatus(false)
                                .setListener(object : DialogCustom.DialogCustomListener {
                                    override fun setOnCancelListener() {

                                    }

                                    override fun setOnOkListener() {
                                        findNavController().navigate(R.id.printerIndexFragment)
                                    }

                                }).build().show()
                        } else {
                            printerBills.forEach { item ->
                                BluetoothHelper.getInstance().printerSocket.find { it.printer.address == item.address }
                                    ?.let {
                                        if (it.socket.isConnected) {
                                            PrinterOrderHelper(requireActivity(), currentOrder, it.socket).printOut()
                                        } else {
                                            BluetoothHelper.getInstance().startPrinterService(requireContext(), it.printer)
                                        }

                                }   ?: kotlin.run {
                                    BluetoothHelper.getInstance().startPrinterService(requireContext(), item)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Runs without user action, so it shows no dialogs. Printers with no matching socket are
     * skipped, and an empty list does nothing. The flags are checked separately, so a printer with
     * both otomaticWhenPayment and kitchenWhenPayment set to 1 gets a receipt and then a kitchen
     * ticket.
     */
    private fun automaticPrintWhenSuccess(){
        UserFunction.getInstance().loginSession?.store?.let { store ->
            printerViewModel.findByStoreId(store.id?.toLong() ?: 0).observe(viewLifecycleOwner, { printerEntities ->
                printerList.clear()
                printerEntities?.let { items ->
                    if(items.isNotEmpty()) {
                        items.filter { it.otomaticWhenPayment == 1 }.forEach {printer ->
                            BluetoothHelper.getInstance().printerSocket.find { it.printer.address == printer.address }
                                ?.let {

                                    if (it.socket.isConnected) {
                                        PrinterOrderHelper(requireActivity(), currentOrder, it.socket).printOut()
                                    } else {
                                        BluetoothHelper.getInstance().startPrinterService(requireContext(), it.printer)
                                    }

                                }
                        }

                        // Kitchen tickets use printKitchen rather than printOut, with the same
                        // connect-or-start-service rule.
                        items.filter { it.kitchenWhenPayment == 1 }.forEach { printer ->
                            BluetoothHelper.getInstance().printerSocket.find { it.printer.address == printer.address }
                                ?.let {

                                    if (it.socket.isConnected) {
                                        PrinterOrderHelper(requireActivity(), currentOrder, it.socket).printKitchen()
                                    } else {
                                        BluetoothHelper.getInstance().startPrinterService(requireContext(), it.printer)
                                    }

                                }
                        }
                    }
                }
            })
        }
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction before the new one
     * is shown, so only one stays under that tag. The transaction goes on the back stack, and
     * show(ft, tag) commits it. The transaction is null when the fragment has no activity, and
     * then nothing is shown.
     */
    private fun showCampaign() {
        val ft: FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
        val prev: Fragment? = activity?.supportFragmentManager?.findFragmentByTag("dialog")
        if (prev != null) {
            ft?.remove(prev)
        }
        ft?.addToBackStack(null)

        val dialogCampaign = DialogCampaign.newInstance()
        dialogCampaign.setInterface(object : DialogCampaign.DialogCampaignListener {
            // The dialog is dismissed first; 100 ms later the web view is opened with the title
            // and URL under ARG_TITLE and ARG_URL.
            override fun onCampaignClick(url: String, title: String) {
                dialogCampaign.dismiss()

                Handler(Looper.getMainLooper()).postDelayed({
                    val data = Bundle()
                    data.putString("ARG_TITLE", title)
                    data.putString("ARG_URL", url)
                    findNavController().navigate(R.id.webViewFragment, data)
                }, 100)
            }

        })

        ft?.let { dialogCampaign.show(it, "dialog") }
    }


    /**
     * Argument keys for this fragment: ARG_INVOICE fills the amounts and ARG_ORDER_ID is optional.
     */
    companion object {
        const val ARG_INVOICE = "ARG_INVOICE"
        const val ARG_ORDER_ID = "ARG_ORDER_ID"
    }

}
