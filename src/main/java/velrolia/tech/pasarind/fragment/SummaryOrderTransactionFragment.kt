/*
 * Shows a summary of the current order: its lines, subtotal, one row per tax, and the total after
 * tax. It also lets the user copy a payment link for the order. init runs once the activity
 * exists; it takes view models scoped to the activity, reads the arguments, binds the views and
 * wires the clicks. Each emission of the transaction list recomputes the subtotal and taxes. Taxes
 * come from the store's tax list when no order was passed, and from the passed order's own tax
 * entries otherwise. A receiver that is registered only while the fragment is resumed turns an
 * invoice id into a jump to the payment success screen.
 */
package velrolia.tech.pasarind.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kotlin.math.ceil
import kotlin.math.roundToInt
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.OrderConfirmationAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Invoice
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.copyText
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.TaxViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber

class SummaryOrderTransactionFragment : BaseFragment(){
    companion object{
        const val ARG_CURRENT_ORDER = "ARG_CURRENT_ORDER"
        const val ARG_ORDER_NAME = "orderName"
        const val ARG_TABLE_NAME = "tableName"
    }
    /**
     * The view models come from requireActivity(), so other fragments of the same activity share
     * their state and their LiveData values.
     */
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var invoiceViewModel: InvoiceViewModel
    private lateinit var taxViewModel: TaxViewModel
    private lateinit var adapter: OrderConfirmationAdapter

    /**
     * taxPercent and taxName are overwritten for each tax row, so after a pass they hold only the
     * last row's values.
     */
    private var taxPercent: Int = 0
    private var orderName = ""
    private var tableName = ""

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced, and notifyDataSetChanged then redraws it.
     */
    private val itemList = ArrayList<TmpTransaction>()
    private var taxItemList: ArrayList<AssignTax> = arrayListOf()
    /**
     * Holds the store tax LiveData so the next transaction emission can remove its observer before
     * observing again. Without that, observers would pile up and each would redraw the tax rows
     * with its own stale subtotal.
     */
    private var taxLiveData: LiveData<*>? = null
    private var taxName = ""
    /**
     * When non-null, this selects the order's own taxes as the tax source, and it is the only
     * source of the id the copy button needs.
     */
    private var currentOrder: Order? = null

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_summary_order_transaction, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * The order matters: initObject sets the lateinit fields that initUI and eventUI read, and
     * initData must fill the names and currentOrder before initUI shows or uses them.
     */
    private fun init(){
        initObject()
        initData()
        initUI()
        eventUI()
    }

    private fun initObject(){
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        invoiceViewModel = ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)
        taxViewModel = ViewModelProvider(requireActivity()).get(TaxViewModel::class.java)
        // context!! throws if the fragment is detached, but this runs from onActivityCreated, when
        // a context exists.
        adapter = OrderConfirmationAdapter(context!!, itemList)
    }

    private fun initData(){
        arguments?.let {
            // A missing key or a null string leaves the empty default in place.
            if (it.containsKey(ARG_ORDER_NAME)) orderName = it.getString(ARG_ORDER_NAME) ?: ""
            if (it.containsKey(ARG_TABLE_NAME)) tableName = it.getString(ARG_TABLE_NAME) ?: ""
            if (it.containsKey(ARG_CURRENT_ORDER)) currentOrder = it.getParcelable<Order>(ARG_CURRENT_ORDER)
        }
    }

    /**
     * Reads the "invoiceId" extra and loads that invoice; Bundle.getInt gives 0 if the key is
     * absent. Only SUCCESS with both an invoice and its orderId acts: it pops back to
     * storeTableFragment, keeping that screen, then opens paymentSuccessFragment. Each broadcast
     * adds another observer.
     */
    private val invoiceBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.e("RECEIVE BROADCAST")
            intent.extras?.let {
                invoiceViewModel.detailInvoice(it.getInt("invoiceId")).observe(viewLifecycleOwner){ resource ->
                    resource?.let { res ->
                        when(res.status){
                            Resource.Status.SUCCESS -> {
                                val invoice = res.data ?: return@observe
                                val orderId = invoice.orderId ?: return@observe
                                // Popping first makes storeTableFragment the screen beneath
                                // payment success, so backing out from there skips this summary.
                                findNavController().popBackStack(R.id.storeTableFragment,false)
                                val bundle = Bundle()
                                bundle.putParcelable("ARG_INVOICE", invoice)
                                bundle.putInt("ARG_ORDER_ID", orderId)
                                findNavController().navigate(R.id.paymentSuccessFragment, bundle)
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    private fun initUI(){
        requireView().findViewById<TextView>(R.id.orderNameTxt)?.let {
            it.text = orderName
        }
        requireView().findViewById<TextView>(R.id.orderTableTxt)?.let {
            it.text = tableName
        }
        // The same RecyclerView is looked up three times, for the adapter, the vertical layout
        // manager and the animator; a missing view just skips the step.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.adapter = adapter
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL,
                false)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.itemAnimator = DefaultItemAnimator()
        }

        transactionViewModel.getAllTransaction2().observe(viewLifecycleOwner, { l ->
            l?.let { list->
                itemList.clear()
                itemList.addAll(list)
                adapter.notifyDataSetChanged()
                // Null subtotals count as zero; for example, lines of 10000, null and 5000 give
                // 15000.
                var subTotal = 0
                l.forEach {
                    subTotal += it.subtotalAfterDiscount ?: 0
                }

                var taxVal = 0
                requireView().findViewById<TextView>(R.id.subtotalTxt)?.let {
                    it.text = Utils.rupiahFormat(subTotal)
                }
                // No order was passed, so taxes come from the store's tax list, keyed by the
                // stored store id.
                if (currentOrder == null) {
                    taxLiveData?.removeObservers(viewLifecycleOwner)
                    taxViewModel.getTaxAll(UserFunction.getInstance().storeId)
                        .also { taxLiveData = it }.observe(viewLifecycleOwner) { list ->
                            taxItemList.clear()
                            // Copies each store tax into an AssignTax with only its id, name and
                            // percentage.
                            for (i in 0 until list.size) {
                                val taxModel = AssignTax()
                                taxModel.id = list[i].id
                                taxModel.name = list[i].name
                                taxModel.percentage = list[i].percentage
                                taxItemList.add(taxModel)
                            }
                            // Clearing the container before rebuilding keeps repeated emissions
                            // from stacking duplicate rows.
                            requireView().findViewById<LinearLayout>(R.id.taxLyt).removeAllViews()
                            var totalTax = 0
                            if (taxItemList.size > 0) {
                                val linearContainer = requireView().findViewById<LinearLayout?>(R.id.taxLyt)
                                val lastView = linearContainer?.findViewWithTag<View>("tax")
                                for (k in taxItemList.indices) {
                                    // Only positive percentages produce a row and count toward the
                                    // total; a null percentage throws here.
                                    if (taxItemList[k].percentage!! > 0) {
                                        val inflater = layoutInflater
                                        val v1 = inflater.inflate(
                                            R.layout.list_item_tax_order_confirmation,
                                            mCoordinator as ViewGroup,
                                            false
                                        )
                                        v1.tag = "tax"
                                        taxName = taxItemList[k].name!!
                                        taxPercent = taxItemList[k].percentage!!
                                        val taxNameTxt = v1?.findViewById<TextView?>(R.id.tax_name)
                                        val taxValueTxt = v1?.findViewById<TextView?>(R.id.tax_value)
                                        // The tax is rounded up to a whole amount; for example,
                                        // 25% of 1002 is 250.5, which becomes 251.
                                        taxVal =
                                            ceil((taxPercent.toFloat() / 100) * subTotal.toFloat())
                                                .roundToInt()
                                        taxNameTxt?.text = getString(
                                            R.string.tax_variant_label,
                                            taxName,
                                            "${taxPercent}%"
                                        )
                                        taxValueTxt?.text = Utils.rupiahFormat(taxVal)
                                        totalTax += taxVal
                                        // Only add the tax rows when none have been added yet
                                        if (lastView == null) {
                                            requireView().findViewById<LinearLayout>(R.id.taxLyt)
                                                ?.let {
                                                    it.addView(v1)
                                                }
                                        }
                                    }

                                }
                            }
                            // The total is the subtotal plus the sum of the per-row taxes, each
                            // rounded up on its own, so it can exceed the value of a single rate
                            // applied to the whole.
                            val totalAfterTax = subTotal + totalTax
                            requireView().findViewById<TextView>(R.id.totalHargaHeader).text =
                                Utils.rupiahFormat(totalAfterTax)
                            requireView().findViewById<TextView>(R.id.totalHarga).text =
                                Utils.rupiahFormat(totalAfterTax)
                        }
                } else {
                    // With a passed order, the order's own tax entries are used instead of the
                    // store's current list.
                    Timber.e("DETAL " + Gson().toJson(currentOrder))
                    currentOrder?.let { order ->
                        order.tax?.let { taxDetails ->
                            requireView().findViewById<LinearLayout>(R.id.taxLyt).removeAllViews()
                            taxItemList.clear()
                            taxDetails.mapTo(taxItemList) { it.toAssignTax() }


                            var totalTax = 0
                            // Unlike the store branch, every tax gets a row here, including those
                            // at zero, and a null percentage counts as 0%.
                            for (tax in taxItemList) {
                                val inflater = layoutInflater
                                val v1 = inflater.inflate(
                                    R.layout.list_item_tax_order_confirmation,
                                    mCoordinator as ViewGroup,
                                    false
                                )
                                // This local name shadows the taxName field, so the field is not
                                // updated in this branch.
                                val taxName = tax.name
                                val percentage = tax.percentage
                                v1.findViewById<TextView>(R.id.tax_name).text =
                                    getString(
                                        R.string.tax_variant_label,
                                        taxName,
                                        "${percentage}%"
                                    )

                                taxPercent = tax.percentage ?: 0
                                taxVal =
                                    ceil((taxPercent.toFloat() / 100) * subTotal.toFloat())
                                        .roundToInt()

                                v1.findViewById<TextView>(R.id.tax_value).text =
                                    Utils.rupiahFormat(taxVal)
                                requireView().findViewById<LinearLayout?>(R.id.taxLyt)?.addView(v1)
                                totalTax += taxVal
                            }

                            val totalAfterTax = subTotal + totalTax
                            requireView().findViewById<TextView>(R.id.totalHargaHeader).text =
                                Utils.rupiahFormat(totalAfterTax)
                            requireView().findViewById<TextView>(R.id.totalHarga).text =
                                Utils.rupiahFormat(totalAfterTax)
                        } ?: run {
                            val totalAfterTax = subTotal
                            requireView().findViewById<TextView>(R.id.totalHargaHeader).text =
                                Utils.rupiahFormat(totalAfterTax)
                            requireView().findViewById<TextView>(R.id.totalHarga).text =
                                Utils.rupiahFormat(totalAfterTax)
                        }
                    }
                }
            }

        })
    }

    private fun eventUI(){
        // Returns to storeTableFragment and keeps it on the stack.
        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack(R.id.storeTableFragment, false)
        }
        requireView().findViewById<Button>(R.id.btnCopy)?.setOnClickListener {
            Timber.e("CURRENT ORDER " + Gson().toJson(currentOrder))
            // Requires a passed order with an id. Without one, the tap does nothing and no request
            // is made.
            val orderId = currentOrder?.id ?: return@setOnClickListener
            // Each tap starts a new request and adds its own observer.
            invoiceViewModel.createInvoiceByNoHp(
                orderId,
                "",
                true
            )
                .observe(viewLifecycleOwner,
                    { resource: Resource<Invoice>? ->
                        resource?.let { res ->
                            when (res.status) {
                                Resource.Status.SUCCESS -> {
                                   val invoiceRes = res.data
                                   // Copies the payment link to the clipboard; if the link is null
                                   // nothing is copied, but the screen still pops back.
                                   invoiceRes?.socialPaymentUrl?.copyText(context!!,"Link Copied")
                                    findNavController().popBackStack(R.id.storeTableFragment, false)
                                }
                                // Shows the server message in an error dialog and stays on this
                                // screen so the user can retry.
                                Resource.Status.ERROR -> {
                                    DialogCustom.Builder(requireContext())
                                        .setStatus(false)
                                        .setTitle(getString(R.string.err_dialog_title_bayar))
                                        .setDescription(res.message)
                                        .build().show()
                                }
                                else -> {}
                            }
                        }
                    })
        }

        // Any non-null value pops back to the table screen; the value is reset to null in
        // onDestroyView.
        transactionViewModel.backPressedSummaryOrderTransaction.observe(viewLifecycleOwner){
            it?.let {
                findNavController().popBackStack(R.id.storeTableFragment, false)
            }
        }
    }

    /**
     * onPause has usually unregistered the receiver already, so this second call can throw; the
     * catch swallows that.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            activity?.unregisterReceiver(invoiceBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // These LiveData live in the activity-scoped view model and keep their last value. A later
        // instance of this fragment would get that value as soon as it observes, so clearing them
        // stops a stale back press from popping it at once.
        transactionViewModel.change.value = null
        transactionViewModel.backPressedSummaryOrderTransaction.value = null
    }

    /**
     * Registering here and unregistering in onPause means invoices are handled only while this
     * screen is in front. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            it.registerReceiver(
                invoiceBroadcast,
                IntentFilter("RECEIVER_INVOICE"),
                Context.RECEIVER_NOT_EXPORTED
            )
        }

    }

    /**
     * Mirrors the registration in onResume; an unregistered receiver makes this throw, and the
     * catch logs it instead.
     */
    override fun onPause() {
        super.onPause()
        try {
            activity?.unregisterReceiver(invoiceBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
