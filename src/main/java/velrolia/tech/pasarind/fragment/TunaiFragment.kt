/*
 * Runs the cash payment step for one order: it shows suggested tender amounts, lets the cashier
 * type a custom amount, shows the change, prints a receipt over Bluetooth and submits the payment.
 * Order data comes from the fragment arguments. The payable total comes from the activity-scoped
 * InvoiceViewModel, whose observer rebuilds the suggestion list and resets the amounts. The fields
 * bayar, kembali and totalPayment are shared state that the text watcher, the adapter callbacks,
 * the buttons and the observer all overwrite, so the last handler to run wins. The pay, print and
 * discount views belong to the parent fragment and are looked up once, after its view exists.
 */
package velrolia.tech.pasarind.fragment

import android.app.Activity
import android.bluetooth.BluetoothSocket
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_tunai.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.NominalProbabilityAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.NominalProbability
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.extension.rupiahThousandFormat
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class TunaiFragment : Fragment() {
    private var orderId: Int? = null
    private lateinit var invoiceViewModel: InvoiceViewModel
    private lateinit var orderViewModel: OrderViewModel
    /**
     * Kept as bayar minus totalPayment by every handler after setup, so it goes negative while the
     * tendered amount is short.
     */
    private var kembali = 0
    val itemList = ArrayList<NominalProbability>()
    lateinit var adapter: NominalProbabilityAdapter
    /**
     * The payable amount from InvoiceViewModel, as opposed to totalOrder, which is read from the
     * arguments.
     */
    private var totalPayment = 0
    private var totalOrder = 0
    private var btsocket: BluetoothSocket? = null
    private var currentOrder: Order? = null
    private var customerName: String? = null
    private var customerPhone: String? = null
    /**
     * The amount currently tendered. It is set from the arguments, the typed field, a list
     * selection, the exact-amount button or the total observer, whichever ran last.
     */
    private var bayar = 0
    /**
     * These views are found in the parent fragment's layout and stay null if the parent has no
     * view or no view with that id.
     */
    private var paymentOptionPay: TextView? = null
    private var discountSwitch: SwitchCompat? = null
    private var discountNameEdt: EditText? = null
    private var discountPercentEdt: EditText? = null

    private var btnPrint: TextView? = null

    companion object {
        private const val ARG_ORDER = "ARG_ORDER"
        private const val ARG_TOTAL = "ARG_TOTAL"
        private const val ARG_ORDER_ID = "ARG_ORDER_ID"
        private const val ARG_CUSTOMER_NAME = "ARG_CSUTOMER_NAME"
        private const val ARG_CUSTOMER_PHONE = "ARG_CUSTOMER_PHONE"


        @JvmStatic
        fun newInstance(
            _order: Order?,
            _total: Int?,
            _orderId: Int?,
            _customerName: String? = null,
            _customerPhone: String? = null
        ) = TunaiFragment().apply {
            // Only non-null values are stored. When a key is missing, getInt later reads 0 and
            // getString or getParcelable read null.
            arguments = Bundle().apply {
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
                _order?.let {
                    putParcelable(ARG_ORDER, it)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tunai, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both view models are scoped to the activity, so other fragments of the same activity
        // share these instances and their LiveData.
        invoiceViewModel = ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        // A one-time read of the printer socket: a printer chosen after this point is not seen by
        // this fragment.
        btsocket = orderViewModel.currentPrinter.value

        totalPayment = invoiceViewModel.totalPayment.value ?: 0
        paymentOptionPay = parentFragment?.view?.findViewById(R.id.paymentOptionPay)
        discountSwitch = parentFragment?.view?.findViewById(R.id.discountSwitch)
        discountNameEdt = parentFragment?.view?.findViewById(R.id.discountNameEdt)
        discountPercentEdt = parentFragment?.view?.findViewById(R.id.discountPercentEdt)
        btnPrint = parentFragment?.view?.findViewById(R.id.btnPrint)

        arguments?.let {
            // A missing ARG_ORDER_ID reads as 0 rather than null, so orderId is only null when
            // there are no arguments at all.
            totalOrder = it.getInt(Companion.ARG_TOTAL)
            bayar = it.getInt(Companion.ARG_TOTAL)
            orderId = it.getInt(Companion.ARG_ORDER_ID)
            currentOrder = it.getParcelable(Companion.ARG_ORDER)
            customerName = it.getString(Companion.ARG_CUSTOMER_NAME)
            customerPhone = it.getString(Companion.ARG_CUSTOMER_PHONE)
            kembali = totalPayment - bayar
        }

        btnPrint?.setOnClickListener {
            // Copies the current amounts into the order before printing. For example, bayar 100000
            // and totalPayment 85000 give a paymentChange of 15000.
            currentOrder?.grandTotal = totalPayment
            currentOrder?.totalPayment = bayar
            currentOrder?.paymentChange = bayar - totalPayment
            // Without a connected socket the user is sent to pick a printer instead of printing.
            if (btsocket == null) {
                this.findNavController().navigate(R.id.printerListFragment)
            } else {
                PrinterOrderHelper(requireActivity(), currentOrder, btsocket).printOut()
            }
        }

        requireView().jmlhLainEdt?.addTextChangedListener(object :
            TextWatcher {

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val str = p0.toString()
                // Only a dollar-style string skips reformatting. The "Rp …,-" text this watcher
                // writes never matches, so every edit runs the branch below.
                if (!Regex("""^\$(\d{1,3}(,\d{3})*|(\d+))(\.\d{2})?$""").matches(str)) {
                    // Strips everything except digits. Typing 5 before ",-" in "Rp 12.500,-" gives
                    // "Rp 12.5005,-", which becomes "125005".
                    val strClean = str.replace(Regex("""[^\d]"""), "")

                    val etInput = requireView().jmlhLainEdt
                    // Detached while the text is rewritten so that setTextKeepState does not
                    // re-enter this watcher; it is reattached at the end of the branch.
                    etInput?.removeTextChangedListener(this)

                    if (strClean.isNotEmpty()) {
                        bayar = strClean.toInt()
                        // Caps the value at eight digits by dropping the last one typed. For
                        // example, 123456789 becomes 12345678.
                        if (bayar > 99999999) {
                            bayar = strClean.substring(0, strClean.length - 1).toInt()
                        }

                        bayar.let {

                            val formatter =
                                NumberFormat.getInstance(Locale.US) as DecimalFormat
                            // Groups digits with commas in the US locale, and the commas are then
                            // swapped for dots. For example, 12500 becomes "12,500" and then "Rp
                            // 12.500,-".
                            formatter.applyPattern("#,###,###,###")
                            val strFormatted = formatter.format(it.toLong())

                            requireView().jmlhLainEdt?.setTextKeepState(
                                "Rp ${strFormatted.replace(
                                    ",", "."
                                )},-"
                            )

                        }
                    } else {
                        requireView().jmlhLainEdt?.setTextKeepState("Rp 0,-")
                    }
                    kembali = bayar - totalPayment
                    requireView().kembalianTxt?.text = Utils.rupiahFormat(kembali)

                    // Puts the cursor before the trailing ",-" so the next typed digit lands
                    // inside the number.
                    Selection.setSelection(
                        requireView().jmlhLainEdt?.text as Spannable?,
                        requireView().jmlhLainEdt?.text.toString().length - 2
                    )
                    requireView().jmlhLainEdt?.addTextChangedListener(this)
                }
            }

        })

        // Setting the raw total fires the watcher above, which reformats it and sets bayar to that
        // total.
        requireView().jmlhLainEdt?.setText(totalPayment.toString())
        requireView().kembalianTxt?.text = Utils.rupiahFormat(kembali)


        // The first lambda marks only the clicked item as selected and tenders its nominal. The
        // trailing lambda switches from the suggestion list to the typed-amount field, prefilled
        // with the total.
        adapter = NominalProbabilityAdapter(requireContext(), itemList, true,
            { position, item ->
                itemList.forEachIndexed { index, nominalProbability ->
                    if (index == position) {
                        itemList[position].selected = true
                    } else {
                        nominalProbability.selected = false
                    }
                }
                bayar = item.nominal
                kembali = bayar - totalPayment
                requireView().kembalianTxt?.text = Utils.rupiahFormat(kembali)
                adapter.notifyDataSetChanged()
            }) {
            // The watcher reformats this text and sets bayar, and the lines below then set bayar
            // again to the total.
            requireView().jmlhLainEdt?.setText(totalPayment.toString())
            requireView().jumlahLainLyt?.visibility = View.VISIBLE
            requireView().mRecyclerView?.visibility = View.GONE
            requireView().jmlhLainEdt?.isFocusable = true
            // Guards the selection, since a text shorter than two characters would give a negative
            // cursor index.
            if (requireView().jmlhLainEdt?.text.toString().length >= 2) {
                Selection.setSelection(
                    requireView().jmlhLainEdt?.text as Spannable?,
                    requireView().jmlhLainEdt?.text.toString().length - 2
                )
            }
            requireView().jmlhLainEdt?.requestFocus()
            bayar = totalPayment
            kembali = bayar - totalPayment
            requireView().kembalianTxt?.text = Utils.rupiahFormat(kembali)
        }

        // Each new total rebuilds the suggestions and resets the tender to the exact total with
        // zero change. Entry 0 is labelled "Uang Pas" and is the only one preselected.
        invoiceViewModel.totalPayment.observe(viewLifecycleOwner, {
            val orderItems = Utils.getMoneyProbability(it)

            totalPayment = it
            bayar = it
            kembali = 0
            requireView().kembalianTxt?.text = Utils.rupiahFormat(kembali)
            requireView().jmlhLainEdt?.setText(it.toString())
            itemList.clear()
            for (i in orderItems.indices) {
                itemList.add(
                    NominalProbability(
                        orderItems[i],
                        if (i == 0) {
                            "Uang Pas"
                        } else {
                            orderItems[i].toString().rupiahThousandFormat()
                        },
                        i == 0
                    )
                )
            }
            // Guarded because the list may change before the adapter exists; notifyDataSetChanged
            // would throw on an uninitialized lateinit.
            if (this::adapter.isInitialized) {
                adapter.notifyDataSetChanged()
            }

        })

        requireView().mRecyclerView?.adapter = adapter
        requireView().mRecyclerView?.setHasFixedSize(true)
        requireView().mRecyclerView?.itemAnimator = DefaultItemAnimator()
        // Forces a second layout pass after 200 ms. It uses view? so nothing happens if the view
        // is already gone by then.
        Handler().postDelayed({
            view?.mRecyclerView?.requestLayout()
        }, 200)

        // Returns to the suggestion list, hides the keyboard and selects entry 0, so the tender
        // equals the total and the change is 0.
        requireView().uangPasBtn.setOnClickListener {
            requireView().jumlahLainLyt?.visibility = View.GONE
            requireView().mRecyclerView?.visibility = View.VISIBLE
            //close keyboard
            activity?.let { activity ->
                try {
                    // hideSoftInputFromWindow needs a window token, which is taken from the
                    // focused view. With nothing focused, the keyboard is left as it is.
                    val currentFocus: View? = activity.currentFocus
                    var binder: IBinder? = null
                    if (currentFocus != null) {
                        binder = currentFocus.windowToken
                    }
                    if (binder != null) {
                        val imm = activity
                            .getSystemService(Activity.INPUT_METHOD_SERVICE)
                                as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binder,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                requireView().jmlhLainEdt?.clearFocus()
            }
            itemList.forEachIndexed { index, _ ->
                itemList[index].selected = index == 0
            }
            bayar = totalPayment
            kembali = 0
            requireView().kembalianTxt?.text = Utils.rupiahFormat(kembali)
            adapter.notifyDataSetChanged()
        }

        paymentOptionPay?.isEnabled = true
        paymentOptionPay?.setOnClickListener {

            // With the discount switch on and the percent field empty after removing "%", an error
            // dialog is shown and no request is sent.
            if (discountSwitch?.isChecked == true && discountPercentEdt?.text.toString()
                    .replace("%", "").isEmpty()
            ) {
                DialogCustom.Builder(requireContext())
                    .setTitle(getString(R.string.err_dialog_title_bayar))
                    .setDescription("Please insert discount percentage")
                    .setStatus(false).build().show()
                return@setOnClickListener
            }

            // orderId!! throws only when the fragment had no arguments. The third argument is the
            // order total minus the payable total; for example, 100000 and 90000 give 10000.
            invoiceViewModel.paymentCash(
                orderId!!,
                totalOrder,
                totalOrder - totalPayment,
                bayar,
                customerName,
                customerPhone
            ).observe(viewLifecycleOwner, { res ->
                if (res != null) {
                    // LOADING shows the loading dialog, and SUCCESS and ERROR both hide it before
                    // reacting.
                    when (res.status) {
                        Resource.Status.SUCCESS -> {

                            Utils.hideLoadingDialog()

                            val invoice = res.data
                            if (invoice != null) {

                                val bundle = Bundle().apply {
                                    putParcelable("ARG_INVOICE", invoice)
                                    putInt("ARG_ORDER_ID", orderId ?: 0)
                                }
                                // The current destination is popped before the success screen
                                // opens, so Back from that screen does not return here.
                                findNavController().popBackStack()
                                findNavController().navigate(
                                    R.id.paymentSuccessFragment,
                                    bundle
                                )
                            } else {
                                DialogCustom.Builder(requireContext())
                                    .setTitle(getString(R.string.err_dialog_title_bayar))
                                    .setDescription(getString(R.string.err_dialog_invoice_not_found))
                                    .setStatus(false).build().show()
                            }

                        }
                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            // Error code "100" also triggers grabDataService, and pressing OK in
                            // the dialog then pops back; other error codes leave the user on this
                            // screen.
                            if (res.code == "100") {
                                Utils.grabDataService(requireContext())
                            }
                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.err_dialog_title_bayar))
                                .setDescription(res.message)
                                .setStatus(false)
                                .setListener(object : DialogCustom.DialogCustomListener {
                                    override fun setOnOkListener() {
                                        if (res.code == "100") {
                                            findNavController().popBackStack()
                                        }
                                    }

                                    override fun setOnCancelListener() {
                                    }
                                }).build().show()
                        }
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }
                    }
                }
            })
        }
    }


}
