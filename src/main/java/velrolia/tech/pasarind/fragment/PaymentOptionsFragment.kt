/*
 * Shows the payment options for one order. It reads an order id from the arguments, loads that
 * order through the activity-scoped OrderViewModel, and then hosts cash and non-cash child
 * fragments under two tabs. The order's grand total is kept in total. A text watcher normalizes
 * the discount percentage the user types, and the reduced amount is stored in
 * InvoiceViewModel.totalPayment, which also drives the red total in the title. Setup order
 * matters: onActivityCreated must create both view models and read the arguments before loadData
 * runs, and setupTabLayout runs only once a successful detail result with data arrives. Printing
 * on resume happens only when an order, a socket and a print request are all present.
 */
package velrolia.tech.pasarind.fragment

import android.bluetooth.BluetoothSocket
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_payment_options.*
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel

class PaymentOptionsFragment : BaseFragment() {

    companion object {
        /**
         * Held in the companion, so every instance of this fragment shares one reference. It is
         * assigned from the host activity's ViewModelProvider each time onActivityCreated runs,
         * and reading it before the first assignment throws.
         */
        private lateinit var orderViewModel: OrderViewModel

        const val ARG_ORDER_ID = "orderId"

        @JvmStatic
        fun newInstance(orderId: Int? = null): PaymentOptionsFragment {
            val fragment = PaymentOptionsFragment()

            val bundle = Bundle()
            // When orderId is null the key is left out, and the fragment reads it back as null.
            if (orderId != null) {
                bundle.putInt(ARG_ORDER_ID, orderId)
            }
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Undiscounted grand total of the loaded order. It stays 0 until a successful detail result
     * arrives, so a discount typed before then is computed against 0.
     */
    private var total = 0
    private var orderId: Int? = null
    /**
     * Printer connection copied once from the order view model's current printer in
     * onActivityCreated.
     */
    private var btsocket: BluetoothSocket? = null
    private var currentOrder: Order? = null
    /**
     * Together with currentOrder and btsocket, decides whether onResume prints.
     */
    private var requestPrinter = false
    /**
     * Scoped to this fragment; its totalPayment holds the amount after discount.
     */
    private lateinit var invoiceViewModel: InvoiceViewModel

    private val fragmentList = mutableListOf<Fragment>()
    private val fragmentTitleList = mutableListOf<String>()

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_payment_options, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        invoiceViewModel = ViewModelProvider(this).get(InvoiceViewModel::class.java)

        mToolbar.let {
            (activity as AppCompatActivity).setSupportActionBar(it as Toolbar)
            (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(
                false
            )
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(
                false
            )
            (activity as AppCompatActivity).supportActionBar?.title =
                getString(R.string.page_payment_options)
        }

        //Bundle Variable
        arguments?.let { bundle ->
            orderId = if (bundle.containsKey(ARG_ORDER_ID)) bundle.getInt(ARG_ORDER_ID) else null
        }

        // Scoped to the activity, so the same OrderViewModel instance and its current printer are
        // seen by other fragments of that activity.
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        // Read once as a snapshot; later changes to currentPrinter are not observed here.
        btsocket = orderViewModel.currentPrinter.value

        backMenuLyt?.let {
            it.setOnClickListener {
                requireActivity().onBackPressed()
            }
        }

        // Turning the switch off hides the input and clears it. Through the watcher, that resets
        // the field to "%" and the title to the full total.
        discountSwitch?.let {
            it.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    discountLyt?.let {
                        it.visibility = View.VISIBLE
                    }
                } else {
                    discountLyt?.let {
                        it.visibility = View.GONE
                    }
                    discountPercentEdt?.setText("")
                }
            }
        }

        discountPercentEdt?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    var percentage = s.toString().replace("%", "")

                    // The watcher detaches itself while it rewrites the text, because
                    // setTextKeepState would otherwise call afterTextChanged again and recurse. It
                    // re-attaches once the rewrite is done.
                    discountPercentEdt?.removeTextChangedListener(this)

                    if (percentage.isNotEmpty()) {
                        // For values not starting with "0", anything at or above 100 loses its
                        // last typed character, so typing "100" becomes "10%". Text that does not
                        // parse counts as 0 and is kept as typed.
                        if (percentage.substring(0, 1) != "0") {
                            if ((percentage.toFloatOrNull() ?: 0f) >= 100f) {
                                Toast.makeText(
                                    context,
                                    "Diskon tidak dapat melebihi atau 100%",
                                    Toast.LENGTH_SHORT
                                ).show()
                                percentage = percentage.substring(0, (percentage.length - 1))
                            }
                            discountPercentEdt?.setTextKeepState("$percentage%")
                        } else {
                            // For values starting with "0" without a dot, a second digit becomes a
                            // fraction, so "05" becomes "0.5". With a dot, anything longer than
                            // four characters is cut back, so "0.125" becomes "0.12", which limits
                            // leading-zero values to two decimals.
                            if (percentage.indexOf(".") < 0) {
                                if (percentage.length > 1) {
                                    percentage =
                                        "0.${percentage.substring(1)}"
                                }
                            } else {
                                if (percentage.length > 4) {
                                    percentage = percentage.substring(0, (percentage.length - 1))
                                }
                            }
                            discountPercentEdt?.setTextKeepState("$percentage%")
                        }
                    } else {
                        // An emptied field is reset to just the percent sign, so the field always
                        // keeps a "%".
                        discountPercentEdt?.setTextKeepState("%")
                    }

                    discountPercentEdt?.addTextChangedListener(this)

                    //update title
                    generatePageTitle()
                }
            })
        }

        loadData()
    }

    private fun loadData() {
        // Observes the order detail for the lifetime of the view. Each status toggles the success
        // and error layouts and the shared loading dialog.
        orderId?.also { orderId ->
            orderViewModel.detail(orderId).observe(viewLifecycleOwner, Observer { item ->
                item?.let { itResource ->
                    when (itResource.status) {
                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            successLyt?.let { it.visibility = View.VISIBLE }
                            errorLyt?.let { it.visibility = View.GONE }
                            // When a success carries no data, the loading dialog is hidden and the
                            // success layout is shown, but no tabs are built.
                            itResource.data?.let { itData ->
                                //total payment
                                total = itData.grandTotal ?: 0
                                // Set before generatePageTitle so the title starts from the full
                                // total, which generatePageTitle then reduces if a discount is
                                // already typed.
                                invoiceViewModel.totalPayment.value = total

                                //customer data
                                val customerName = itData.customer?.name
                                val customerPhone = itData.customer?.phone

                                //setup title bar
                                generatePageTitle()

                                //setup tab layout
                                setupTabLayout(itData, total, customerName, customerPhone)
                            }
                        }
                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            successLyt?.let { it.visibility = View.GONE }
                            errorLyt?.let { it.visibility = View.VISIBLE }
                            errorTxt?.let { it.text = getString(R.string.empty_order) }
                        }
                        // Shows the dialog and hides both layouts until SUCCESS or ERROR arrives.
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                            successLyt?.let { it.visibility = View.GONE }
                            errorLyt?.let { it.visibility = View.GONE }
                        }
                        else -> {}
                    }
                }
            })
        } ?: run {
            // Reached only when orderId is null, which happens when no order id was passed.
            successLyt?.let { it.visibility = View.GONE }
            errorLyt?.let { it.visibility = View.VISIBLE }
            errorTxt?.let { it.text = getString(R.string.empty_order) }
        }
    }

    private fun generatePageTitle() {
        // Reads the field without its percent sign, so a field holding only "%" yields an empty
        // string and no discount.
        val percentage = discountPercentEdt?.text.toString().replace("%", "")

        if (percentage.isNotEmpty()) {
            // For example, a total of 150000 with "10%" gives a discount of 15000 and a stored
            // total of 135000. With a total of 999, 12.5% is 124.875, which rounds to 125.
            // Unparseable text counts as a discount of 0.
            val discount = (((percentage.toFloatOrNull() ?: 0f) / 100) * total).roundToInt()

            invoiceViewModel.totalPayment.value = total - discount
        } else {
            invoiceViewModel.totalPayment.value = total
        }

        val payment = Utils.rupiahFormat(invoiceViewModel.totalPayment.value ?: 0)
        val prefixTotal = "Total : $payment"

        val ss = SpannableString(prefixTotal)
        // The span starts where the formatted amount begins in the label and runs to the end, so
        // only the amount is coloured red.
        val startIndex = prefixTotal.indexOf(payment)
        val endIndex = prefixTotal.length

        ss.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.red)),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        pageTitleTxt?.let {
            it.text = ss
        }
    }

    /**
     * Creates both child fragments once and shows the cash one first. It then adds the two tabs
     * and gives each a custom title view. The tab listener reuses these same fragment instances on
     * every switch.
     */
    private fun setupTabLayout(
        data: Order,
        total: Int,
        customerName: String?,
        customerPhone: String?
    ) {
        val tunaiFragment =
            TunaiFragment.newInstance(data, total, orderId, customerName, customerPhone)
        val nonTunaiFragment =
            NonTunaiFragment.newInstance(total, orderId, customerName, customerPhone)

        //set default page
        var fragmentManager: FragmentTransaction? =
            childFragmentManager.beginTransaction().apply {
                replace(
                    R.id.frameLyt,
                    tunaiFragment
                )
                addToBackStack(null)
            }.also {
                it.commit()
            }

        //set tab layout
        tabLayout?.let {
            it.addTab(tabLayout.newTab().setText("Tunai"), 0)
        }

        tabLayout?.let {
            it.addTab(tabLayout.newTab().setText("Non Tunai"), 1)
        }

        //listen click tab menu
        tabLayout?.let { itTabLayout ->
            itTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    (tab.customView as LinearLayout).findViewById<TextView>(R.id.tabTitleTxt)
                        .let { tabTxt ->
                            tabTxt.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.tab_title_on
                                )
                            )
                            tabTxt.typeface = MyApplication.robotoRegular
                        }

                    fragmentManager = childFragmentManager.beginTransaction()

                    // Position 0 shows the cash fragment and position 1 the non-cash one. A
                    // transaction for any other position is started but never committed.
                    when (tab.position) {
                        0 -> {
                            fragmentManager?.apply {
                                replace(R.id.frameLyt, tunaiFragment)
                                addToBackStack(null)
                            }.also {
                                it?.commit()
                            }
                        }
                        1 -> {
                            fragmentManager?.apply {
                                replace(R.id.frameLyt, nonTunaiFragment)
                                addToBackStack(null)
                            }.also {
                                it?.commit()
                            }
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    (tab.customView as LinearLayout).findViewById<TextView>(R.id.tabTitleTxt)
                        .let { tabTxt ->
                            tabTxt.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.tab_title_off
                                )
                            )
                            tabTxt.typeface = MyApplication.robotoLight
                        }
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }

        //set tab title
        for (i in 0 until tabLayout.tabCount) {
            // This local shadows the synthetic tabLayout view, so inside the loop the view itself
            // is reached through this.tabLayout.
            val tabLayout = (LayoutInflater.from(activity)
                .inflate(
                    R.layout.tab_text_layout,
                    parentTabLyt,
                    false
                ) as LinearLayout)

            tabLayout.findViewById<TextView>(R.id.tabTitleTxt).let { tabTitle ->
                tabTitle.text = this.tabLayout?.getTabAt(i)?.text.toString()
            }

            tabLayout.findViewById<View>(R.id.tabSpacer).let {
                // The spacer separates neighbouring tabs, so it is hidden on the last one.
                if (i == this.tabLayout.tabCount - 1) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                }
            }

            tabLayout.findViewById<TextView>(R.id.tabTitleTxt).let {
                // Styles each title up front to match its current selection state, because the
                // listener only restyles tabs on later selection changes.
                if (i == this.tabLayout.selectedTabPosition) {
                    it.setTextColor(ContextCompat.getColor(requireContext(), R.color.tab_title_on))
                    it.typeface = MyApplication.robotoRegular
                } else {
                    it.setTextColor(ContextCompat.getColor(requireContext(), R.color.tab_title_off))
                    it.typeface = MyApplication.robotoLight
                }
            }

            tabLayout.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -1)

            this.tabLayout?.let {
                this.tabLayout.getTabAt(i)?.customView = tabLayout
            }
        }

        //mark the selected tab's custom view
        tabLayout?.let { tabLayout?.getTabAt(it.selectedTabPosition)?.customView?.isSelected = true }
    }

    override fun onResume() {
        super.onResume()

        //printer
        currentOrder?.also { order ->
            btsocket?.also { btSocket ->
                if (requestPrinter) {
                    val printerHelper =
                        PrinterOrderHelper(requireActivity(), order, btSocket)
                    printerHelper.printOut()
                }
            }
        }
    }
}
