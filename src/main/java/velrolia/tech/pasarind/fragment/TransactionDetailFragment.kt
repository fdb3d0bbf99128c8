/*
 * Shows the items of a transaction still being built, lets the user edit them, and saves them as
 * an order. onActivityCreated runs four steps in a fixed order: get the activity-scoped view
 * models and build the adapter, read the arguments, bind the views and observe the item list, then
 * attach click handlers. Each time the item list changes, the subtotal, each tax line and the
 * grand total are worked out again. Taxes come from the current order if there is one, otherwise
 * from the store's tax list. itemList, taxItemList, taxPercent and taxName are filled by that
 * observer and read later by saveOrder, which sends the order and then either opens the summary or
 * goes back.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kotlin.math.ceil
import kotlin.math.roundToInt
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TransactionDetailAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.Items2
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.isNumeric
import velrolia.tech.pasarind.fragment.dialog.DialogNegoFragment
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.TaxViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber

class TransactionDetailFragment : BaseFragment() {
    /**
     * Bundle keys read by initData. ARG_CURRENT_ORDER holds a Parcelable Order, and its presence
     * decides whether leaving the screen saves the order first.
     */
    companion object{
        const val ARG_TAX_PERCENT = "taxPercent"
        const val ARG_TAX_NAME = "taxName"
        const val ARG_ORDER_NAME = "orderName"
        const val ARG_CUSTOMER_ID = "customerId"
        const val ARG_STORE_TABLE_ID = "storeTableId"
        const val ARG_TABLE_NAME = "tableName"
        const val ARG_CURRENT_ORDER = "ARG_CURRENT_ORDER"
    }

    private lateinit var adapter: TransactionDetailAdapter
    private lateinit var transactionViewModel : TransactionViewModel
    private lateinit var orderViewModel : OrderViewModel
    private lateinit var taxViewModel: TaxViewModel
    private var orderName : String = ""
    private var tableName : String = ""
    /**
     * Null until an order exists; a successful save in saveOrder replaces it with the order the
     * server returns.
     */
    private var currentOrder: Order? = null
    private var storeTableId: Int? = null
    private var customerId: Int? = null
    /**
     * Starts with the argument value, then each tax loop overwrites it, so after rendering it
     * holds the percentage of the last tax drawn, and saveOrder sends that value.
     */
    private var taxPercent: Int = 0
    private var taxName: String = ""
    private var taxItemList:ArrayList<AssignTax> = arrayListOf()
    private var sizeAcceptablePromo: Int = 0
    /**
     * Holds the store-tax LiveData so the next list update can remove its observer before adding a
     * new one.
     */
    private var taxLiveData: LiveData<*>? = null
    var promoIsSelected = false


    /**
     * One list instance is handed to the adapter and is cleared and refilled in place, so the
     * adapter keeps a valid reference.
     */
    private val itemList by lazy {
        arrayListOf<TmpTransaction>()
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_transaction_detail, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init(){
        initObject()
        initData()
        initUI()
        eventUI()
    }

    /**
     * Must run before initUI and eventUI, since both use the adapter and the view models; lateinit
     * access before this would throw.
     */
    private fun initObject() {
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        taxViewModel = ViewModelProvider(requireActivity()).get(TaxViewModel::class.java)

        // The adapter gets five callbacks: three change a line's quantity, one edits its note, and
        // one opens the negotiation dialog.
        adapter = TransactionDetailAdapter(
            requireContext(),
            itemList,
            {
                // Quantity already changed on the item: a positive count rewrites the line, zero
                // or less deletes it. Example: price 15,000, qty 3, discount 5,000 gives 45,000
                // before discount and 40,000 after, so the discount is one amount off the whole
                // line, not per unit.
                val qty = it.qty
                if (qty > 0){
                    transactionViewModel.updateQtyTransaction(
                        it.id!!,
                        (it.qty),
                        it.sellingPrice!!,
                        it.discount!!,
                        (it.sellingPrice!! * it.qty),
                        ((it.qty * it.sellingPrice!!) - it.discount!!),
                    )
                }else{
                    transactionViewModel.deleteTmpTransactionById(it.id!!)
                }

                // Any edit clears the assigned promo, so a promo chosen earlier has to be picked
                // again. A new timestamp makes dataUpdated always carry a fresh value for its
                // observers.
                resetPromo()
                transactionViewModel.dataUpdated.value = System.currentTimeMillis()
            },
            {
                // Unlike the callback above, this always updates and never deletes, even when qty
                // is zero.
                transactionViewModel.updateQtyTransaction(
                    it.id!!,
                    (it.qty),
                    it.sellingPrice!!,
                    it.discount!!,
                    (it.sellingPrice!! * it.qty),
                    ((it.qty * it.sellingPrice!!) - it.discount!!),
                )

                resetPromo()
                transactionViewModel.dataUpdated.value = System.currentTimeMillis()
            },
            {
                // Opens a text dialog preset with the current quantity. Input that is not numeric
                // is dropped, a positive number rewrites the line with the same price and discount
                // formulas, and zero or less deletes it.
                DialogInputText.show(
                    true,
                    getString(R.string.label_quantity),
                    "${it.qty}",
                    childFragmentManager
                ) { data ->
                    if (data.isNumeric()){
                        if (data.toInt() > 0){
                            transactionViewModel.updateQtyTransaction(
                                it.id!!,
                                (data.toInt()),
                                it.sellingPrice!!,
                                it.discount!!,
                                (it.sellingPrice!! * data.toInt()),
                                ((data.toInt() * it.sellingPrice!!) - it.discount!!),
                            )
                        }else{
                            transactionViewModel.deleteTmpTransactionById(it.id!!)
                        }
                        resetPromo()
                    }
                }
            },
            {
                // Edits the free-text note of the line; an empty existing note is shown as an
                // empty string.
                DialogInputText.show(
                    false,
                    getString(R.string.label_note),
                    it.description.orEmpty(),
                    childFragmentManager
                ) { data ->
                    transactionViewModel.updateDescriptionTransaction(
                        it.id!!,
                        data
                    )
                    transactionViewModel.dataUpdated.value = System.currentTimeMillis()
                }
            },
            {
                // The callback passed to the negotiation dialog does nothing here.
                DialogNegoFragment.show(
                    childFragmentManager,
                    it
                ) {
                }
            }
        )
    }

    /**
     * Each field is set only if its key is present, so a missing argument keeps its default ("",
     * null or 0). This guard matters for storeTableId and customerId, since getInt on a missing
     * key would give 0, not null.
     */
    private fun initData() {
        arguments?.let {
            if (it.containsKey(ARG_ORDER_NAME)){
                orderName  = it.getString(ARG_ORDER_NAME) ?: ""
            }

            if (it.containsKey(ARG_TABLE_NAME)){
                tableName  = it.getString(ARG_TABLE_NAME) ?: ""
            }

            if (it.containsKey(ARG_CURRENT_ORDER)){
                currentOrder  = it.getParcelable(ARG_CURRENT_ORDER)
            }

            if (it.containsKey(ARG_STORE_TABLE_ID)){
                storeTableId  = it.getInt(ARG_STORE_TABLE_ID)
            }

            if (it.containsKey(ARG_CUSTOMER_ID)){
                customerId  = it.getInt(ARG_CUSTOMER_ID)
            }

            if (it.containsKey(ARG_TAX_PERCENT)){
                taxPercent  = it.getInt(ARG_TAX_PERCENT)
            }

            if (it.containsKey(ARG_TAX_NAME)){
                taxName  = it.getString(ARG_TAX_NAME) ?: ""
            }
        }
    }

    private fun initUI() {
        requireView().findViewById<TextView>(R.id.orderNameTxt)?.text = orderName
        requireView().findViewById<TextView>(R.id.orderTableTxt)?.text = tableName
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()

        // Every list emission runs this again: the adapter is refreshed, an empty cart ends the
        // screen, and all totals are rebuilt from scratch.
        transactionViewModel.getAllTransaction2().observe(viewLifecycleOwner, Observer {transaction ->
            transaction?.let{list->
                itemList.clear()
                itemList.addAll(list)
                adapter.notifyDataSetChanged()

                // An empty cart signals change, then saves the existing order if there is one,
                // otherwise just goes back.
                if (itemList.isEmpty()){
                    transactionViewModel.change.value = System.currentTimeMillis()

                    currentOrder?.let {
                        saveOrder()
                    }?: run{
                        findNavController().popBackStack()
                    }

                    resetPromo()
                }

                checkPromo()

                // The subtotal is the sum of each line's after-discount total, with missing values
                // counted as 0.
                var originSubtotal = 0
                list.forEach {
                    originSubtotal += (it.subtotalAfterDiscount ?: 0)
                }

                requireView().findViewById<TextView>(R.id.subtotalLabelTxt).text = Utils.rupiahFormat(originSubtotal)
                Timber.e("MELORA -  SUBTOTAL:$originSubtotal")
                var taxTotal = 0

                // With an existing order, its own tax entries are used and copied into taxItemList
                // so saveOrder sends them. If the order has no tax list, taxTotal stays 0 and the
                // grand total equals the subtotal.
                currentOrder?.let { order ->
                    order.tax?.let { taxList ->
                        requireView().findViewById<LinearLayout>(R.id.taxLyt).removeAllViews()
                        taxItemList.clear()
                        taxList.forEach {tax->
                            taxItemList.add(AssignTax().apply {
                                id = tax.taxId
                                name = tax.taxName
                                percentage = tax.taxValue?.toInt()
                            })
                        }

                        taxItemList.forEach { tax ->
                            //add value tax to textview
                            val taxView = layoutInflater.inflate(R.layout.list_item_tax_order_confirmation, mCoordinator, false)
                            taxView!!.findViewById<TextView>(R.id.tax_name).text = getString(
                                R.string.tax_variant_label,
                                tax.name,
                                "${tax.percentage}%"
                            )
                            taxPercent = tax.percentage ?: 0
                            // ceil rounds each tax up to a whole amount. Example: 11% of 12,345 is
                            // 1,357.95, shown as 1,358. Each tax is worked out on the same
                            // subtotal and added, not compounded.
                            val taxPrice = ceil(taxPercent.toFloat() / 100 * originSubtotal).roundToInt()

                            taxView.findViewById<TextView>(R.id.tax_value).text = Utils.rupiahFormat(taxPrice)
                            requireView().findViewById<LinearLayout>(R.id.taxLyt)?.addView(taxView)
                            taxTotal += taxPrice
                        }
                    }

                    val grandTotal = originSubtotal + taxTotal
                    requireView().findViewById<TextView>(R.id.totalHargaHeader).text = Utils.rupiahFormat(grandTotal)
                    requireView().findViewById<TextView>(R.id.totalHarga).text = Utils.rupiahFormat(grandTotal)
                }?: run {
                    // The store-tax query runs inside the list observer, so without removing the
                    // previous observer each list change would add one more tax observer.
                    taxLiveData?.removeObservers(viewLifecycleOwner)
                    // Store taxes are rebuilt into taxItemList on each emission, and the tax rows
                    // are redrawn from an empty layout.
                    taxViewModel.getTaxAll(UserFunction.getInstance().getStoreId()).also { taxLiveData = it }.observe(viewLifecycleOwner, {data->
                        taxItemList.clear()
                        for (i in data.indices){
                            val taxModel = AssignTax()
                            taxModel.id = data[i].id
                            taxModel.name = data[i].name
                            taxModel.percentage = data[i].percentage
                            taxItemList.add(taxModel)
                        }

                        requireView().findViewById<LinearLayout>(R.id.taxLyt).removeAllViews()

                        taxTotal = 0
                        if(taxItemList.size > 0){
                            //Validation to prevent duplicate binding
                            val item = requireView().findViewById<LinearLayout>(R.id.taxLyt)?.findViewWithTag<View>("tax")
                            // Taxes of zero percent get no row and add nothing to the total. A
                            // percentage that is null throws here.
                            for (i in taxItemList.indices) {
                                if(taxItemList[i].percentage!! > 0){
                                    val taxView = layoutInflater.inflate(R.layout.list_item_tax_order_confirmation, mCoordinator, false)
                                    taxView.tag = "tax"
                                    taxName = (taxItemList[i].name!!)
                                    taxPercent = (taxItemList[i].percentage!!)
                                    val tvTaxName = taxView?.findViewById<TextView>(R.id.tax_name)
                                    val tvTaxValue = taxView?.findViewById<TextView>(R.id.tax_value)

                                    val taxPrice = ceil(taxPercent.toFloat()/ 100 * originSubtotal).roundToInt()
                                    tvTaxName?.text = getString(R.string.tax_variant_label, taxName, "${taxPercent}%")
                                    tvTaxValue?.text = Utils.rupiahFormat(taxPrice)

                                    taxTotal += taxPrice

                                    // Rows are added only if no view tagged "tax" was in the
                                    // layout when this loop began.
                                    if (item == null) requireView().findViewById<LinearLayout>(R.id.taxLyt)?.addView(taxView)
                                }
                            }
                        }else {
                            taxTotal = 0
                        }

                        // originSubtotal is captured from the enclosing list emission, so the
                        // grand total uses the subtotal current when this observer was added.
                        val grandTotal = originSubtotal + taxTotal
                        requireView().findViewById<TextView>(R.id.totalHargaHeader).text = Utils.rupiahFormat(grandTotal)
                        requireView().findViewById<TextView>(R.id.totalHarga).text = Utils.rupiahFormat(grandTotal)
                    })
                }
            }
        })

    }

    private fun eventUI() {
        // The left menu acts like back: save and leave if an order exists, otherwise just go back.
        // Either way the promo is cleared.
        leftMenuLyt?.setOnClickListener {
            currentOrder?.let {
                saveOrder()
            }?: run{
                findNavController().popBackStack()
            }

            resetPromo()
        }

        requireView().findViewById<TextView>(R.id.btnChoosePromo)?.setOnClickListener {
            activity?.apply {
                // Any fragment already tagged "dialog" is removed in the same transaction, so only
                // one dialog with that tag is shown.
                val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                val prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                val dialogPromoFragment = DialogPromoFragment.newInstance(dialogMode = 2, isSospay = true)
                // Choosing a promo only sets the flag. Choosing no promo clears the assignment and
                // refreshes the button and banner at once.
                dialogPromoFragment.setInterface(object: ApplyPromo {
                    override fun onClickPayment(paymentMethodId: Int, promoId: ArrayList<Int>) {
                        super.onClickPayment(paymentMethodId, promoId)
                        dialogPromoFragment.dismiss()
                        promoIsSelected = true
                    }

                    override fun onCancel() {
                        super.onCancel()
                        dialogPromoFragment.dismiss()
                    }

                    override fun onNoPromo() {
                        super.onNoPromo()
                        dialogPromoFragment.dismiss()
                        promoIsSelected = false
                        resetPromo()
                        checkPromo()
                    }
                })
                dialogPromoFragment.show(ft, "dialog")
            }
        }

        // Confirm saves and, on success, moves on to the order summary, not back.
        requireView().findViewById<Button>(R.id.btnConfirm)?.setOnClickListener {
            saveOrder(true)
        }

        // Opens the extra-charges dialog, first removing any fragment tagged "dialog".
        requireView().findViewById<TextView>(R.id.addMoreTxt)?.setOnClickListener {
            activity?.apply {
                val ft : FragmentTransaction = supportFragmentManager.beginTransaction()
                val prev : Fragment? = supportFragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                val dialogFragment =DialogExtraChargesFragment()
                dialogFragment.show(ft,"dialog")
            }
        }

        // Back presses arrive through the shared view model. The null check skips the null that
        // onDestroy writes, so a new instance does not react to a stale event.
        transactionViewModel.backPressedTransactionDetail.observe(viewLifecycleOwner, {
            it?.let {
                currentOrder?.let {
                    saveOrder()
                }?: run{
                    findNavController().popBackStack()
                }

                resetPromo()
            }
        })
    }

    /**
     * The button reads change or choose from promoIsSelected, and the promo banner shows only when
     * at least one acceptable promo exists.
     */
    fun checkPromo() {
        sizeAcceptablePromo = transactionViewModel.listAcceptablePromoSospay().size

        if (promoIsSelected){
            requireView().findViewById<TextView>(R.id.btnChoosePromo).text = resources.getString(R.string.btn_change)
        }else{
            requireView().findViewById<TextView>(R.id.btnChoosePromo).text = resources.getString(R.string.btn_choose)
        }

        if(sizeAcceptablePromo > 0){
            requireView().findViewById<LinearLayout>(R.id.bannerPromo)?.visibility = View.VISIBLE

        }else{
            requireView().findViewById<LinearLayout>(R.id.bannerPromo)?.visibility = View.GONE
        }
    }

    /**
     * Removes promo assignments stored through the view model and clears the local flag. Callers
     * follow it with checkPromo to update the UI.
     */
    fun resetPromo(){
        transactionViewModel.deleteAssignPromo()
        promoIsSelected = false
    }

    /**
     * goToNextPage false means go back after a successful save. True means open the summary with
     * the returned order.
     */
    private fun saveOrder(goToNextPage: Boolean = false){
        val items : ArrayList<Items2> = arrayListOf()
        // A variant id of -1 is sent as null, and any other value, including null, is passed on
        // unchanged. The list index is sent as each item's position.
        itemList.forEachIndexed { index, item ->
            items.add(
                Items2(
                    if (item.productVariantId == null || item.productVariantId != -1) item.productVariantId else null,
                    item.title,
                    item.subtitle,
                    item.description,
                    item.itemPrice,
                    item.sellingPrice,
                    item.qty,
                    item.subtotalBeforeDiscount,
                    item.discount,
                    item.subtotalAfterDiscount,
                    item.subOrderId,
                    item.serverId,
                    item.promoId,
                    index,
                    item.impactId
                )
            )
        }

        // The full cart is also sent as a JSON string next to the mapped items.
        val dataTemporary = Gson().toJson(itemList)

        // A null order id is sent when no order exists yet. taxPercent and taxName hold the last
        // tax drawn, while taxItemList carries every tax.
        val reqOrderCreate = ReqOrderCreate(
            currentOrder?.id,
            storeTableId,
            customerId,
            orderName,
            items,
            taxPercent,
            taxName,
            null,
            dataTemporary,
            taxItemList
        )

        orderViewModel.create(reqOrderCreate).observe(viewLifecycleOwner,{data->
            data?.let { result ->
                when(result.status){
                    // On error the server message is shown. A message containing "expired" also
                    // pops back to storeTableFragment and keeps that screen on the stack.
                    Resource.Status.ERROR -> {
                        requireContext().let {
                            DialogCustom.Builder(it)
                                .setStatus(false)
                                .setTitle(
                                    getString(
                                        R.string.dialog_title_save_transaction
                                    )
                                )
                                .setDescription(data.message)
                                .build()
                                .show()

                            if (data.message.orEmpty().contains("expired")) {
                                findNavController().popBackStack(
                                    R.id.storeTableFragment,
                                    false
                                )
                            }
                        }
                    }

                    // On success the returned order replaces currentOrder, so later saves send its
                    // id. The bills list is flagged for refresh even when the response has no
                    // data.
                    Resource.Status.SUCCESS -> {
                        val bill = data.data
                        bill?.let {
                            currentOrder = it

                            if (goToNextPage){
                                // These keys are literal copies of ARG_ORDER_NAME, ARG_TABLE_NAME
                                // and ARG_CURRENT_ORDER, so the summary screen reads them under
                                // the same names.
                                val bundle = Bundle()
                                bundle.putString("orderName", orderName)
                                bundle.putString("tableName", tableName)
                                bundle.putParcelable("ARG_CURRENT_ORDER", currentOrder)

                                findNavController().navigate(R.id.summaryOrderTransactionFragment, bundle)
                                Utils.grabDataService(requireContext())
                            }else if (!goToNextPage){
                                findNavController().popBackStack()
                            }
                        }

                        orderViewModel.getShouldRefreshListBills().value = true
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Clears any assigned promo each time the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        resetPromo()
    }

    /**
     * backPressedTransactionDetail lives in the activity-scoped view model, and LiveData replays
     * its last value to new observers. Setting it to null keeps the next instance of this screen
     * from acting on an old back press.
     */
    override fun onDestroy() {
        super.onDestroy()
        transactionViewModel.backPressedTransactionDetail.value = null
    }

}
