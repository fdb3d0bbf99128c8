/*
 * A point-of-sale product screen that shows outlet products as category tabs, searches them after
 * typing pauses, and shows a running total of the items held in a shared temporary transaction
 * store. On view creation, init runs four steps in order: it takes view models from the activity
 * scope so that table, customer, keyword and temporary items are shared with other screens, loads
 * any order passed in the arguments into that store, attaches observers for products, categories
 * and temporary items, and wires the clicks. Each change to the temporary items recomputes the
 * header total from their discounted subtotals plus every positive tax in taxItemList. Confirming
 * packs order, table, customer and tax into a bundle for the transaction detail screen, and the
 * shared temporary items are wiped on destroy.
 */
package velrolia.tech.pasarind.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_transaction_new.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TransactionTabViewPager
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.TaxDetail
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TaxViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber

class TransactionFragmentNew: BaseFragment() {
    /**
     * Set when a delayed search callback runs a search, and reset on each edit, so one pause in
     * typing starts at most one search for a keyword.
     */
    private var alreadyQueried = false
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var storeTableViewModel: StoreTableViewModel
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var invoiceViewModel: InvoiceViewModel
    private lateinit var taxViewModel: TaxViewModel

    /**
     * The order being edited, or null for a new sale; it comes from the PARAM_ORDER argument, is
     * replaced by the fetched detail, and is cleared when the change signal fires.
     */
    private var currentOrder:Order? = null
    private var currentOrderId: Int? = null

    private var isTabletSize: Boolean = false
    private var storeTableId: Int? = null
    private var storeTableName: String? = null
    private var customerId: Int? = null
    /**
     * taxPercent and taxValue hold the last tax with a positive percentage from the latest total;
     * only taxPercent is sent on to the detail screen.
     */
    private var taxPercent: Int = 0
    private var taxValue: Int = 0

    /**
     * True when the selected table name equals "Bayarind-Web", ignoring case; it hides the
     * customer and table rows and is passed to every product list page.
     */
    private var isSospay: Boolean = false

    private lateinit var viewPagerAdapter: TransactionTabViewPager
    /**
     * fragmentList, fragmentCategory and fragmentTitleList are parallel: index i of each describes
     * the same category tab.
     */
    private val fragmentList = ArrayList<Fragment>()
    private val fragmentCategory = ArrayList<String>()
    private val fragmentTitleList = ArrayList<String>()
    private var orderName: String = ""
    /**
     * Local copy of the latest temporary items; the temporary transaction observer refills it.
     */
    private var itemList: ArrayList<TmpTransaction> = ArrayList()
    private var taxName: String = ""
    /**
     * Taxes applied to the header total: the store's taxes for a new sale, or the order's own
     * taxes when one is being edited.
     */
    private var taxItemList: ArrayList<AssignTax> = ArrayList()

    /**
     * Page selected each time setupViewPager builds a new adapter.
     */
    private var currentTabIndex = 0

    companion object {
        /**
         * Argument key whose value is an Order parcelable to reopen for editing.
         */
        const val PARAM_ORDER = "order"
    }

    override fun provideYourFragmentView(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The parent is passed only for layout params; with attachToRoot false the caller adds the
        // view itself.
        return inflater.inflate(R.layout.fragment_transaction_new, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here, not in onCreate, because it needs the synthetic views and
        // viewLifecycleOwner, which exist only once the view is created.
        init()
    }

    override fun onResume() {
        super.onResume()
        // Cleared so stale items are not reused; the temporary transaction observer fills it again
        // when it next emits.
        itemList.clear()

        // The shared fromStoreTable flag is consumed once: the temporary items are dropped and the
        // flag reset, so later resumes keep them.
        if (storeTableViewModel.fromStoreTable) {
            transactionViewModel.deleteAllTemporary()
            storeTableViewModel.fromStoreTable = false
        }
        // Setting empty text fires afterTextChanged with an empty value, which calls search("")
        // and brings back the full category tabs.
        searchEdt?.setText("")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("DELETE TMP MASUK ON DESTROY")
        // These view models belong to the activity and outlive this fragment, so the temporary
        // items, the change signal, the back-pressed signal and the table flag are reset here so
        // that the next instance starts clean.
        transactionViewModel.deleteAllTemporary()
        itemList.clear()
        transactionViewModel.change.value = null
        transactionViewModel.backPressedTransactionDetail.value = null
        storeTableViewModel.fromStoreTable = false
    }

    private fun init() {
        // The order matters: initObject assigns the lateinit view models that every later step
        // reads, and initData loads the order before the UI observers attach.
        initObject()
        initData()
        initUI()
        eventUI()
    }

    private fun initObject() {
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        storeTableViewModel = ViewModelProvider(requireActivity()).get(StoreTableViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        customerViewModel = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)
        invoiceViewModel = ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)
        taxViewModel = ViewModelProvider(requireActivity()).get(TaxViewModel::class.java)

        // Starts each visit with an empty shared keyword, so the product pages open unfiltered.
        productOutletViewModel.searchKeyword.value = ""
    }

    private fun initData() {
        isTabletSize = resources.getBoolean(R.bool.isTablet)
        // Any non-null change value drops the edited order and the temporary items; it is then set
        // back to null, because LiveData hands its last value to every new observer and would
        // otherwise fire again.
        transactionViewModel.change.observe(viewLifecycleOwner, Observer{
            if (it != null) {
                currentOrder = null
                currentOrderId = null
                orderName = ""
                // Clears the arguments so that a recreated view does not load the same order
                // again.
                arguments?.clear()
                transactionViewModel.deleteAllTemporary()
                transactionViewModel.change.value = null
            }
        })

        val bundle = this.arguments
        if (bundle != null && bundle.containsKey(PARAM_ORDER))
            currentOrder = bundle.getParcelable(PARAM_ORDER)

        // The table observer is attached before checkCurrentOrder writes the selected table and
        // customer from the order.
        getTableInfo()
        checkCurrentOrder()
    }

    private fun initUI() {
        getProductOutlet()
        temporaryTransaction()
    }

    private fun eventUI() {
        backMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }

        searchEdt?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // s is null only in unusual cases; q keeps the raw text so the clear button knows
                // whether there is anything to clear.
                if (s == null) return
                q = s.toString()
                if (s.isNotEmpty()) {
                    // Each edit stamps its time and posts its own check; only a check that finds
                    // the text idle runs a search.
                    lastTextEdit = System.currentTimeMillis()
                    alreadyQueried = false
                    // Search only once typing has paused
                    Handler().postDelayed(Runnable {
                        // Each check fires idleMin (1000 ms) after its edit and searches only if
                        // more than 500 ms have passed since the latest edit. Example: edits at
                        // t=0 and t=800 ms; the first check at 1000 sees 1000 > 1300 as false and
                        // skips, while the second at 1800 passes and searches.
                        if (System.currentTimeMillis() > lastTextEdit + idleMin - 500) {
                            if (searchEdt != null) {
                                keyword = searchEdt.trim()
                                // A keyword equal to the last one searched, or blank after
                                // trimming, is skipped.
                                if (keyword != lastKeywords && keyword.isNotEmpty()) {
                                    if (!alreadyQueried) {
                                        alreadyQueried = true
                                        lastKeywords = keyword
                                        search(keyword)
                                    } else alreadyQueried = false
                                } else {
                                    alreadyQueried = false
                                }
                            }
                        } else {
                            alreadyQueried = false
                        }
                    }, idleMin)

                    // While there is text, the icon becomes a close mark, which the click handler
                    // below uses to clear the search.
                    searchDrawable?.setImageResource(R.drawable.ic_close_black_24dp)
                } else {
                    // Empty text restores the category tabs and forgets the last keyword, so
                    // typing the same word again searches anew.
                    search("")
                    searchDrawable?.setImageResource(R.drawable.search_icon)
                    alreadyQueried = false
                    lastKeywords = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        searchDrawableLyt?.setOnClickListener {
            // Acts only when there is text; clearing it leads to search("") through the watcher.
            if (q.isNotEmpty()) {
                searchEdt?.setText("")
                searchEdt?.clearFocus()
                hideKeyboard()
            }
        }

        btnConfirm?.setOnClickListener {
            saveAndClear()
        }

        addProductBtn?.setOnClickListener {
            // The shared flag is set before navigating, for the screen that opens next.
            productOutletViewModel.toUpdateProduct = true
            findNavController().navigate(R.id.listCategoryProductFragment)
        }
    }

    /**
     * Takes one of three paths. An order with both subOrder and discounts rebuilds the temporary
     * items at once; any other order is fetched by id through getDetailOrder; with no order, the
     * store's taxes fill taxItemList.
     */
    private fun checkCurrentOrder() {
        if (currentOrder != null) {
            Timber.e("CURRENT ORDER " + Gson().toJson(currentOrder))
            if (currentOrder != null) {
                currentOrderId = currentOrder!!.id
                orderName = currentOrder!!.orderName ?: ""
                val qrPoint = currentOrder!!.qrPoint
                if (qrPoint != null) {
                    // Writes the order's table and customer into the shared selections, or null
                    // when absent, so that a selection from an earlier sale does not carry over.
                    storeTableViewModel.selectedStoreTableId.value = qrPoint.idServer
                    storeTableViewModel.selectedStoreTableName.value = qrPoint.label
                } else {
                    storeTableViewModel.selectedStoreTableId.value = null
                    storeTableViewModel.selectedStoreTableName.value = null
                }
                val customer = currentOrder!!.customer
                if (customer != null) {
                    customerViewModel.selectedCustomerId.value = customer.id
                    customerViewModel.selectedCustomerName.value = customer.name
                } else {
                    customerViewModel.selectedCustomerId.value = null
                    customerViewModel.selectedCustomerName.value = null
                }
                if (currentOrder!!.subOrder != null && currentOrder!!.discounts != null) {
                    if (currentOrder?.subOrder != null) {
                        Timber.e("DELETE TMP SUB ORDER TIDAK NULL")
                        // The store is emptied first, so reopening an order does not add its items
                        // twice.
                        transactionViewModel.deleteAllTemporary()
                        for (suborder in currentOrder?.subOrder!!) {
                            val items = suborder.items ?: continue
                            for (item in items) {
                                // Skips cancelled items and items that carry a promoId; everything
                                // else is copied. The quantity is approvedQuantity, with 0 when it
                                // is null.
                                if ((item.itemState == null || item.itemState != OrderItem.State.STATE_CANCELLED.state) && item.promoId == null) {
                                    Timber.e("DELETE TMP ADD TRANSACTION SINGLE SUB ORDER != NULL")
                                    val transaction = TmpTransaction(null,
                                            item.productVariantId,
                                            item.title,
                                            item.subtitle,
                                            item.notes,
                                            "",
                                            item.approvedQuantity ?: 0,
                                            item.basicPrice,
                                            item.sellingPrice,
                                            item.totalDiscount,
                                            item.subtotalBeforeDiscount,
                                            item.subtotalAfterDiscount,
                                            item.subOrderId,
                                            item.id,
                                            item.itemState)
                                    transactionViewModel.addTransactionSingle(transaction)
                                }
                            }
                        }
                    }

                    // Only when the order carries a tax list does it replace taxItemList;
                    // otherwise the list keeps its current contents.
                    currentOrder!!.tax?.let(::takeOrderTaxes)
                } else {
                    Timber.e("DELETE TMP SUB ORDER NULL")
                    // This path requires the order to have a non-null id.
                    getDetailOrder(currentOrder!!.id!!)
                }
            }
        } else {
            // For a new sale, each emission of the store's taxes rebuilds taxItemList. Totals
            // computed before this arrives use whatever the list holds at that moment.
            taxViewModel.getTaxAll(UserFunction.instance.storeId).observe(viewLifecycleOwner, {
                taxItemList.clear()
                for (tax in it.indices) {
                    val taxItem = AssignTax()
                    taxItem.id = it[tax].id
                    taxItem.name = it[tax].name
                    taxItem.percentage = it[tax].percentage
                    taxItemList.add(taxItem)
                }
            })
        }
    }

    /**
     * Search state: keyword is the trimmed text under check, q is the raw text, lastTextEdit is
     * the time of the latest edit in ms, idleMin is the pause length, and lastKeywords is the last
     * keyword searched.
     */
    private var keyword: String = ""
    private var q: String = ""
    private var lastTextEdit: Long = 0
    private val idleMin: Long = 1000
    private var lastKeywords: String = ""
    /**
     * A non-empty keyword replaces every tab with one "Result" page built with category -1; an
     * empty keyword restores the category tabs. viewPagerAdapter is lateinit and is assigned only
     * in setupViewPager, so the category pager must be built before a non-empty search runs.
     */
    private fun search(keyword: String) {
        if (keyword.isNotEmpty()) {
            productOutletViewModel.searchKeyword.value = keyword
            viewPagerAdapter.clearAll()
            val listProductEmployee = ListProductEmployee.newInstance(-1, isSospay)
            listProductEmployee.isFirst = true
            viewPagerAdapter.add(listProductEmployee, "Result")
            viewPagerAdapter.notifyDataSetChanged()
        } else {
            productOutletViewModel.searchKeyword.value = ""
            setupViewPager()
        }
    }

    private fun temporaryTransaction() {
        Timber.e("DELETE TMP TEREKSEKUSI")
        // Recomputes the header each time the shared temporary items change. The list is hidden
        // when it is null or empty.
        transactionViewModel.temporaryTransaction.observe(viewLifecycleOwner, {
            if (it != null) {
                if (it.isNotEmpty()) {
                    Timber.e("DELETE TMP ITEMLIST " + Gson().toJson(it))
                    itemList.clear()
                    itemList.addAll(it)
                    var totalHarga = 0
                    val res = itemList.size
                    val totalItemSize = "$res items"

                    for (item in it) {
                        // The subtotal after discount is summed for each item, with null counted
                        // as 0.
                        totalHarga += item.subtotalAfterDiscount ?: 0
                    }

                    var totalTax = 0
                    // Each tax whose percentage is above 0 adds ceil(percent / 100 × total), so
                    // fractions round up. Example: 11% of 10,050 is 1,105.5, which adds 1,106.
                    // Every percentage and the name of a positive tax must be non-null.
                    for (i in taxItemList.indices) {
                        if (taxItemList[i].percentage!! > 0) {
                            // When there are several positive taxes, taxName and taxPercent end up
                            // holding the last one in the list.
                            taxName = taxItemList[i].name!!
                            taxPercent = taxItemList[i].percentage!!
                            taxValue = ceil(taxPercent.toFloat() / 100 * totalHarga).roundToInt()
                            totalTax += taxValue
                        }
                    }

                    headerBsm?.visibility = View.VISIBLE
                    totalHeader?.text = totalItemSize
                    // The header shows the item count and the total including all taxes.
                    totalHargaHeader?.text = Utils.rupiahFormat(totalHarga + totalTax)
                } else {
                    Timber.e("DELETE TMP NULL 2")
                    headerBsm?.visibility = View.GONE
                }
            } else {
                Timber.e("DELETE TMP NULL")
                headerBsm?.visibility = View.GONE
            }
        })
    }

    private fun getTableInfo() {
        storeTableViewModel.selectedStoreTableName.observe(viewLifecycleOwner, {
            storeTableName = it
            storeTableId = storeTableViewModel.selectedStoreTableId.value
            // Kotlin's nullable equals returns false for a null name, so no table selected means
            // isSospay is false.
            isSospay = storeTableName.equals("Bayarind-Web", true)
            if (isSospay) {
                customerLyt?.visibility = View.GONE
                tableLyt?.visibility = View.GONE
            }
        })
    }

    /** The order's own taxes replace taxItemList. */
    private fun takeOrderTaxes(taxData: List<TaxDetail>) {
        taxItemList.clear()
        taxData.mapTo(taxItemList) { it.toAssignTax() }
    }

    /**
     * Only a SUCCESS result is used; every other status is ignored.
     */
    private fun getDetailOrder(orderId: Int) {
        orderViewModel.detail(orderId).observe(viewLifecycleOwner, {
            if (it != null) {
                when(it.status) {
                    Resource.Status.SUCCESS -> {
                        val fetchOrder = it.data
                        // currentOrder is replaced even when data is null, in which case the
                        // selections below are cleared.
                        currentOrder = fetchOrder
                        Timber.e("DELETE TMP CURRENT ORDER " + Gson().toJson(currentOrder))
                        if (fetchOrder != null) {
                            if (fetchOrder.tax != null) {
                                takeOrderTaxes(fetchOrder.tax!!)
                            }
                            if (fetchOrder.subOrder != null) {
                                val deleteAll = transactionViewModel.deleteAllTemporary()
                                Timber.e("DELETE TMP ALL " + deleteAll)
                                for (suborder in fetchOrder.subOrder!!) {
                                    if (suborder.items != null) {
                                        for (item in suborder.items!!) {
                                            if ((item.itemState == null || item.itemState != OrderItem.State.STATE_CANCELLED.state) && item.promoId == null) {
                                                Timber.e("DELETE TMP ADD TRANSACTION SINGLE DETAIL ORDER")
                                                itemList.clear()
                                                val transaction = TmpTransaction(null,
                                                        item.productVariantId,
                                                        item.title,
                                                        item.subtitle,
                                                        item.notes,
                                                        "",
                                                        item.approvedQuantity ?: 0,
                                                        item.basicPrice,
                                                        item.sellingPrice,
                                                        item.totalDiscount,
                                                        item.subtotalBeforeDiscount,
                                                        item.subtotalAfterDiscount,
                                                        item.subOrderId,
                                                        item.id,
                                                        item.itemState)

                                                transactionViewModel.addTransactionSingle(transaction)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // As in checkCurrentOrder, the shared table and customer selections mirror
                        // the fetched order.
                        val qrPoint = currentOrder?.qrPoint
                        if (qrPoint != null) {
                            storeTableViewModel.selectedStoreTableId.value = qrPoint.idServer
                            storeTableViewModel.selectedStoreTableName.value = qrPoint.label
                        } else {
                            storeTableViewModel.selectedStoreTableId.value = null
                            storeTableViewModel.selectedStoreTableName.value = null
                        }
                        val customer = currentOrder?.customer
                        if (customer != null) {
                            customerViewModel.selectedCustomerId.value = customer.id
                            customerViewModel.selectedCustomerName.value = customer.name
                        } else {
                            customerViewModel.selectedCustomerId.value = null
                            customerViewModel.selectedCustomerName.value = null
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    private fun getProductOutlet() {
        loadingPgr?.visibility = View.VISIBLE
        // The spinner stays visible until the product count arrives, and then one of the states
        // below is shown.
        productOutletViewModel.getTotalProductOutlet().observe(viewLifecycleOwner, { totalItemCount ->
            loadingPgr?.visibility = View.GONE
            if (UserFunction.instance.isServiceProductSuccess()) {
                // A cashier with no products gets a separate empty layout; other roles with no
                // products see the general one.
                if (totalItemCount == 0 && UserFunction.instance.accountTypeId == Account.AccountType.ROLE_CASHIER.accountTypeId) {
                    successLyt?.visibility = View.GONE
                    emptyProductLyt?.visibility = View.GONE
                    emptyProductCashierLyt?.visibility = View.VISIBLE
                } else if (totalItemCount == 0) {
                    successLyt?.visibility = View.GONE
                    emptyProductLyt?.visibility = View.VISIBLE
                    emptyProductCashierLyt?.visibility = View.GONE
                } else {
                    successLyt?.visibility = View.VISIBLE
                    emptyProductLyt?.visibility = View.GONE
                    emptyProductCashierLyt?.visibility = View.GONE
                    // Tabs are built only when there is at least one product.
                    setupViewPager()
                }
            } else {
                // When the product service flag reports failure, only the error layout is made
                // visible.
                errorLyt?.visibility = View.VISIBLE
            }
        })
    }

    private fun saveAndClear() {
        val calendar = Calendar.getInstance()
        val time = calendar.time
        val format = SimpleDateFormat("HH:mm", Locale.US)
        val clock = format.format(time)
        // The order name is always overwritten as "Guest" plus the current time; for example 14:05
        // gives "Guest 14:05". Locale.US keeps the digits ASCII.
        orderName = "Guest $clock"

        val bundle = Bundle()
        bundle.putString("orderName", orderName)
        bundle.putString("tableName", storeTableName)
        // currentOrder is null for a new sale. A missing table or customer id is sent as 0.
        bundle.putParcelable("ARG_CURRENT_ORDER", currentOrder)
        bundle.putInt("storeTableId", storeTableId ?: 0)
        customerId = customerViewModel.selectedCustomerId.value
        bundle.putInt("customerId", customerId ?: 0)
        bundle.putInt("taxPercent", taxPercent)
        bundle.putString("taxName", taxName)
        // Only navigates; the temporary items stay in the shared store for the detail screen.
        findNavController().navigate(R.id.transactionDetailFragment, bundle)
    }

    private fun setupViewPager() {
        // Each emission clears the three lists and builds a new adapter. A category with a null id
        // gets no tab, so the lists stay aligned.
        productOutletViewModel.getAllOutletProductCategory().observe(viewLifecycleOwner, {
            if (it != null) {
                fragmentList.clear()
                fragmentTitleList.clear()
                fragmentCategory.clear()
                for (category in it.indices) {
                    val categoryId = it[category].id
                    if (categoryId != null) {
                        val fragment = ListProductEmployee.newInstance(categoryId, isSospay)
                        fragmentList.add(fragment)
                        val label = it[category].label
                        fragmentTitleList.add(label ?: "")
                        fragmentCategory.add(categoryId.toString())
                    }
                }
                viewPagerAdapter = TransactionTabViewPager(childFragmentManager, fragmentList, fragmentTitleList)
                viewPager?.adapter = viewPagerAdapter
                viewPager?.pageMargin = 20
                // Keeps up to three pages on each side of the current one alive, so nearby
                // category lists are not rebuilt on every swipe.
                viewPager?.offscreenPageLimit = 3
                viewPager?.currentItem = currentTabIndex
                setupTabLayout(viewPager)
            }
        })

    }

    /**
     * Returns at once when the fragment is detached. setupWithViewPager builds the tabs from the
     * adapter's titles, and then each tab gets a custom view whose title color shows whether it is
     * selected.
     */
    private fun setupTabLayout(viewPager: ViewPager) {
        val theContext = context ?: return
        tabLayout.setupWithViewPager(viewPager, true)
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // The cast holds because the loop below gives every tab a LinearLayout custom
                // view.
                val tabTitle: TextView = (tab.customView as LinearLayout).findViewById(R.id.tabTitleTxt)
                tabTitle.setTextColor(ContextCompat.getColor(theContext, R.color.tab_title_off))
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabTitle: TextView? = tab.customView?.findViewById(R.id.tabTitleTxt)
                if (isTabletSize) {
                    // The selected title is black on tablets and white otherwise; unselected
                    // titles use tab_title_off.
                    tabTitle?.setTextColor(ContextCompat.getColor(theContext, R.color.black))
                } else {
                    tabTitle?.setTextColor(ContextCompat.getColor(theContext, R.color.white))
                }
            }
        })

        val tabCount: Int = tabLayout.tabCount
        for (i in 0 until tabCount) {
            // The custom view copies the tab's title text and takes its starting color from
            // whether the tab is the selected one.
            val tabOne = LayoutInflater.from(activity).inflate(R.layout.tab_text_layout, parentTabLyt, false) as LinearLayout
            val tabTwo: TextView = tabOne.findViewById(R.id.tabTitleTxt) as TextView
            tabTwo.text = tabLayout.getTabAt(i)?.text.toString()
            if (i==tabLayout.selectedTabPosition) {
                if (isTabletSize) {
                    tabTwo.setTextColor(ContextCompat.getColor(theContext, R.color.black))
                } else {
                    tabTwo.setTextColor(ContextCompat.getColor(theContext, R.color.white))
                }
            } else {
                tabTwo.setTextColor(ContextCompat.getColor(theContext, R.color.tab_title_off))
            }
            tabOne.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            tabLayout.getTabAt(i)?.customView = tabOne
        }

        // Marks the selected tab's custom view as selected, so that drawables based on selection
        // state match from the first draw.
        tabLayout.getTabAt(tabLayout.selectedTabPosition)?.customView?.isSelected = true
    }

    private fun hideKeyboard() {
        // Does nothing when no view has focus; any exception is printed and swallowed, so hiding
        // the keyboard never stops the clear action.
        try {
            val windowToken = this.activity?.currentFocus?.windowToken
            if (windowToken != null) {
                val imm: InputMethodManager = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
