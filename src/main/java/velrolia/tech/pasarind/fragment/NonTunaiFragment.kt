/*
 * A fragment for non-cash payment: it shows three fixed payment options in a grid and collects a
 * reference number, then submits the payment through the activity-scoped InvoiceViewModel and
 * opens the payment success screen. The pay button, the discount switch and the discount fields
 * belong to the parent fragment's layout, so they are looked up there in onActivityCreated. The
 * option the user taps, stored in paymentOptionId by the adapter callback, decides how the pay
 * click is validated and whether option 1's dialog opens. While the fragment is resumed, a
 * broadcast receiver fetches pushed invoices and navigates to the success screen when an invoice
 * matches this order.
 */
package velrolia.tech.pasarind.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.PaymentOptionsAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.PaymentOptions
import velrolia.tech.pasarind.helper.AutofitRecyclerView
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import timber.log.Timber

class NonTunaiFragment : Fragment() {
    companion object {
        /**
         * These argument keys only have to match between newInstance and the reads in
         * onActivityCreated, which use the same constants.
         */
        private const val ARG_TOTAL = "ARG_TOTAL"
        private const val ARG_CUSTOMER_NAME = "ARG_CSUTOMER_NAME"
        private const val ARG_CUSTOMER_PHONE = "ARG_CUSTOMER_PHONE"
        private const val ARG_ORDER_ID = "ARG_ORDER_ID"

        /**
         * Only non-null values are put in the bundle. A missing total is later read back as 0, and
         * a missing name or phone as null.
         */
        @JvmStatic
        fun newInstance(
            _total: Int?,
            _orderId: Int?,
            _customerName: String? = null,
            _customerPhone: String? = null
        ) =
            NonTunaiFragment().apply {
                arguments = Bundle()
                        .apply {
                            _total?.let {
                                putInt(ARG_TOTAL, it)
                            }
                            _orderId?.let {
                                putInt(ARG_ORDER_ID, it)
                            }
                            _customerName?.let {
                                putString(ARG_CUSTOMER_NAME, it)
                            }
                            _customerPhone?.let {
                                putString(ARG_CUSTOMER_PHONE, it)
                            }
                        }
            }
    }

    /**
     * This is the order total from the arguments. It is 0 when no total was passed.
     */
    private var totalOrder = 0
    private var orderId: Int? = null
    private var customerName: String? = null
    private var customerPhone: String? = null
    /**
     * This mirrors invoiceViewModel.totalPayment. It is read once at setup and then updated by an
     * observer, so the pay click uses the latest value.
     */
    private var totalPayment = 0
    private lateinit var adapter: PaymentOptionsAdapter
    private var itemList = ArrayList<PaymentOptions>()
    /**
     * This stays null until an option is tapped, and the pay click refuses to proceed while it is
     * null.
     */
    private var paymentOptionId: Int? = null
    private var paymentOptionName: String? = null
    /**
     * These views live in the parent fragment. Each stays null if there is no parent or its view
     * lacks the id, and then every use of it is skipped through the safe calls.
     */
    private var paymentOptionPay: TextView? = null
    private var discountSwitch: SwitchCompat? = null
    private var discountPercentEdt: EditText? = null
    private var discountNameEdt: EditText? = null
    private lateinit var invoiceViewModel: InvoiceViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_non_tunai, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The ViewModel is scoped to the activity, so other fragments of the same activity that
        // ask for it get the same instance and the same totalPayment.
        invoiceViewModel =
            ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)
        // The current value is taken right away, with 0 when it is unset, so totalPayment is not
        // left at 0 until the observer first fires.
        totalPayment = invoiceViewModel.totalPayment.value ?: 0

        val mainFragment = parentFragment
        // This requires the parent fragment's view to be already inflated when this fragment's
        // onActivityCreated runs.
        paymentOptionPay = mainFragment?.view?.findViewById(R.id.paymentOptionPay)
        discountSwitch = mainFragment?.view?.findViewById(R.id.discountSwitch)
        discountNameEdt = mainFragment?.view?.findViewById(R.id.discountNameEdt)
        discountPercentEdt = mainFragment?.view?.findViewById(R.id.discountPercentEdt)

        arguments?.let {
            totalOrder = it.getInt(ARG_TOTAL)
            // getInt returns 0 for a missing key, so the key is checked first and an order
            // created without an id leaves orderId null.
            orderId = if (it.containsKey(ARG_ORDER_ID)) it.getInt(ARG_ORDER_ID) else null
            customerName = it.getString(ARG_CUSTOMER_NAME)
            customerPhone = it.getString(ARG_CUSTOMER_PHONE)
        }

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        invoiceViewModel.totalPayment.observe(viewLifecycleOwner, Observer {
            totalPayment = it
        })

        // The list is cleared first, so that running this setup again on a recreated view keeps
        // exactly three entries instead of appending duplicates.
        itemList.clear()
        itemList.add(PaymentOptions(1, "Bayarind", false))
        itemList.add(PaymentOptions(2, "EDC Mechine", false))
        itemList.add(PaymentOptions(3, "Go Food", false))

        // The callback marks only the tapped position as selected and clears all the others. For
        // example, tapping position 2 leaves entries 0 and 1 false. The whole list is then redrawn
        // so the old highlight disappears.
        adapter = PaymentOptionsAdapter(requireContext(), itemList) { position, item ->
            for (i in 0 until itemList.size) {
                if (i == position) {
                    itemList[position].selected = true
                } else {
                    itemList[i].selected = false
                }
            }

            adapter.notifyDataSetChanged()

            paymentOptionId = item.id
            paymentOptionName = item.label

            // Option 1 disables the pay button and hides and clears the reference field, and it
            // opens a dialog instead. Options 2 and 3 enable the pay button and show the reference
            // field with focus.
            when (paymentOptionId) {
                1 -> {
                    paymentOptionPay?.isEnabled = false
                    requireView().findViewById<EditText>(R.id.reffNumberEdt)?.visibility = View.GONE
                    requireView().findViewById<EditText>(R.id.reffNumberEdt)?.clearFocus()
                    requireView().findViewById<EditText>(R.id.reffNumberEdt)?.setText("")

                    val fragmentManager = fragmentManager

                    orderId?.let { id ->
                        fragmentManager?.let { manager ->
                            val transaction = manager.beginTransaction()
                            // Any dialog already tagged "dialog" is removed in the same
                            // transaction, so only one is shown. Adding to the back stack lets the
                            // back press undo the transaction.
                            val prev = manager.findFragmentByTag("dialog")

                            if (prev != null) {
                                transaction.remove(prev)
                            }
                            transaction.addToBackStack(null)

                            // Create and show the dialog.
                            val dialogPaymentOptionBayarindFragment =
                                DialogPaymentOptionBayarindFragment.newInstance(id)
                            dialogPaymentOptionBayarindFragment.show(transaction, "dialog")
                        }
                    } ?: Toast.makeText(
                        requireContext(),
                        "Data order tidak ditemukan",
                        Toast.LENGTH_LONG
                    ).show()

                }
                2 -> {
                    paymentOptionPay?.isEnabled = true
                    requireView().findViewById<EditText>(R.id.reffNumberEdt)?.visibility = View.VISIBLE
                    requireView().findViewById<EditText>(R.id.reffNumberEdt)?.requestFocus()
                }
                3 -> {
                    paymentOptionPay?.isEnabled = true
                    requireView().findViewById<EditText>(R.id.reffNumberEdt)?.visibility = View.VISIBLE
                    requireView().findViewById<EditText>(R.id.reffNumberEdt)?.requestFocus()
                }
            }
        }

        requireView().findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.setHasFixedSize(
                true
        )
        requireView().findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.itemAnimator = (
                DefaultItemAnimator()
                )

        // A second layout pass is requested 100 ms later. It uses the nullable view, so nothing
        // happens if the view is gone by then.
        Handler().postDelayed(
                {
                    view?.findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.requestLayout()
                }, 100
        )

        // The checks run in a fixed order: the discount percentage when the switch is on, then a
        // chosen option, then a reference number for any option other than 1. The first failed
        // check shows a dialog and stops. For option 1 nothing is submitted here, and that option
        // disables the button anyway.
        paymentOptionPay?.setOnClickListener {
            if (discountSwitch?.isChecked == true) {
                // The percent sign is stripped before the check, so a field holding only "%"
                // counts as empty.
                val isEmpty = discountPercentEdt?.text.toString().replace("%", "").isEmpty()
                if (isEmpty) {
                    DialogCustom.Builder(requireContext())
                            .setTitle(getString(R.string.err_dialog_title_bayar))
                            .setDescription("Please insert discount percentage")
                            .setStatus(false)
                            .build()
                            .show()
                    return@setOnClickListener
                }
            }

            if (paymentOptionId == null) {
                DialogCustom.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_bayar))
                        .setDescription(getString(R.string.err_not_empty_payment_options))
                        .setStatus(false)
                        .build()
                        .show()

                return@setOnClickListener
            }

            if (paymentOptionId != 1) {
                // Surrounding spaces are trimmed, so a reference made only of spaces is rejected
                // as empty.
                val reffNumber = requireView().findViewById<EditText>(R.id.reffNumberEdt)?.text
                        .toString().trim()
                if (reffNumber.isEmpty()) {
                    DialogCustom.Builder(requireContext())
                            .setTitle(getString(R.string.dialog_title_bayar))
                            .setDescription(getString(R.string.err_not_empty_reff_number))
                            .setStatus(false)
                            .build()
                            .show()

                    return@setOnClickListener
                } else {
                    // A missing order id is sent as 0. The
                    // third amount is the order total minus totalPayment, e.g. 50000 - 20000 =
                    // 30000.
                    invoiceViewModel.paymentCash(
                            orderId ?: 0,
                            totalOrder,
                            totalOrder - totalPayment,
                            totalPayment,
                            customerName,
                            customerPhone,
                            paymentOptionName,
                            reffNumber
                    ).observe(viewLifecycleOwner, Observer { resource ->
                        when (resource?.status) {
                            // LOADING shows the shared loading dialog. SUCCESS and ERROR both hide
                            // it before doing anything else.
                            Resource.Status.LOADING -> {
                                Utils.Factory.showLoadingDialog(requireContext())
                            }
                            Resource.Status.SUCCESS -> {
                                Utils.Factory.hideLoadingDialog()
                                // A success without invoice data is shown as an error dialog
                                // instead of navigating.
                                if (resource.data != null) {
                                    val bundle = Bundle()
                                    bundle.putParcelable("ARG_INVOICE", resource.data)
                                    bundle.putInt("ARG_ORDER_ID", orderId ?: 0)

                                    // The current destination is popped before navigating, so back
                                    // from the success screen does not return to this payment
                                    // form.
                                    findNavController().popBackStack()
                                    findNavController().navigate(
                                            R.id.paymentSuccessFragment,
                                            bundle
                                    )

                                } else {
                                    DialogCustom.Builder(requireContext())
                                            .setTitle(
                                                    getString(R.string.err_dialog_title_bayar)
                                            )
                                            .setDescription(
                                                    getString(R.string.err_dialog_invoice_not_found)
                                            )
                                            .setStatus(false)
                                            .build()
                                            .show()
                                }
                            }
                            Resource.Status.ERROR -> {
                                Utils.Factory.hideLoadingDialog()
                                // Only error code "100" calls grabDataService. The OK button of
                                // the dialog then also pops this screen. Other codes just show the
                                // message.
                                if (resource.code == "100") {
                                    Utils.Factory.grabDataService(requireContext())
                                }

                                DialogCustom.Builder(requireContext())
                                        .setTitle(getString(R.string.err_dialog_title_bayar))
                                        .setDescription(resource.message)
                                        .setStatus(false)
                                        .setListener(object :
                                                DialogCustom.DialogCustomListener {
                                            override fun setOnOkListener() {
                                                if (resource.code == "100") {
                                                    findNavController().popBackStack()
                                                }
                                            }

                                            override fun setOnCancelListener() {

                                            }
                                        })
                                        .build()
                                        .show()
                            }
                            else -> {}
                        }
                    })
                }
            }

        }
    }

    // Opens the success screen when an invoice for the current order arrives.
    private val invoiceBroadcast = object : BroadcastReceiver() {
        // This reads "invoiceId" from the extras, which gives 0 if the key is absent, and fetches
        // that invoice. It observes with the view lifecycle owner, so it relies on a live view,
        // which holds because the receiver is registered only between onResume and onPause.
        override fun onReceive(context: Context, intent: Intent) {
            Timber.e("FCM RECEIVE")

            val extras = intent.extras

            extras?.run {
                val i = getInt("invoiceId")
                invoiceViewModel.detailInvoice(i).observe(viewLifecycleOwner, Observer {
                    when (it?.status) {
                        Resource.Status.SUCCESS -> {
                            // Invoices without an order id are ignored.
                            if (it.data?.orderId == null)
                                return@Observer

                            val j = it.data?.orderId
                            // Only an invoice for this fragment's order leads anywhere. When
                            // orderId is null, the non-null j never equals it, so every invoice is
                            // ignored.
                            if (j != orderId) {
                                return@Observer
                            }

                            // As in the pay flow, this screen is popped first so the success
                            // screen replaces it.
                            findNavController().popBackStack()

                            val bundle = Bundle()
                            bundle.putParcelable("ARG_INVOICE", it.data)
                            bundle.putInt("ARG_ORDER_ID", j ?: 0)

                            findNavController().navigate(
                                R.id.paymentSuccessFragment,
                                bundle
                            )
                        }
                        // Errors and loading states are silently ignored, so a failed lookup
                        // leaves the user on this screen.
                        Resource.Status.ERROR -> {

                        }
                        Resource.Status.LOADING -> {

                        }
                        else -> {}
                    }
                })
            }
        }
    }

    /**
     * The receiver is also unregistered in onPause, so this second unregister normally throws
     * IllegalArgumentException for a receiver that is not registered. The catch absorbs that.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        try {
            activity?.unregisterReceiver(invoiceBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so invoice broadcasts are
     * handled only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()

        try {
            activity?.unregisterReceiver(invoiceBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver. Only
     * intents with the action "RECEIVER_INVOICE" are delivered.
     */
    override fun onResume() {
        super.onResume()

        activity?.let { activity ->
            activity.registerReceiver(
                invoiceBroadcast,
                IntentFilter("RECEIVER_INVOICE"),
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }
}
