package velrolia.tech.pasarind.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TransactionTabViewPager
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TaxViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class TransactionFragment : BaseFragment() {

    companion object {
        const val PARAM_ORDER = "order"
        const val PARAM_STORE_TABLE_ID = "storeTableId"
        const val PARAM_STORE_TABLE_NAME = "storeTableName"
    }

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var storeTableViewModel: StoreTableViewModel
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var invoiceViewModel: InvoiceViewModel
    private lateinit var taxViewModel: TaxViewModel
    lateinit var transactionViewModel: TransactionViewModel
    private lateinit var productViewModel: ProductViewModel

    /**
     * Stays null unless the arguments carry an order under PARAM_ORDER.
     */
    var currentOrder: Order? = null

    var alreadyQueried = false
    var currentOrderId: Int? = null
    var customerId: Int? = null
    var customerName: String? = null
    var storeTableId: Int? = null
    var storeTableName: String? = null
    private var currentTabIndex = 0

    private lateinit var mViewModel: SplashViewModel
    private var businessGroup = 0
    private var isTabletSize = false

    private var requestPermission = false

    private lateinit var sheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var viewPagerAdapter: TransactionTabViewPager

    private val fragmentList = ArrayList<Fragment>()
    private val fragmentCategory = ArrayList<String>()
    private val fragmentTitleList = ArrayList<String>()

    var itemList = ArrayList<TmpTransaction>()
    private var taxItemList = ArrayList<AssignTax>()
    var orderName = ""
    private var taxName = ""
    private var taxPercent = 0
    private var taxValue = 0
    private var totalProduct = 0

    var keyword = ""
    private var q = ""
    var lastTextEdit = 0L
    val idleMin = 1000L
    var lastKeywords = ""
    private var assignToDiscount = ArrayList<Discount>()

    // Refreshes the bills list and reloads the current order when it is the one in the message
    private val fcmBroadCast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The bills list is flagged for refresh on every message, even ones with no id.
            orderViewModel.shouldRefreshListBills.value = true
            intent.extras?.let { extras ->
                if (extras.containsKey("id")) {
                    // The open order is reloaded only when the message's id matches it. The
                    // containsKey check stops a missing id from being read as 0.
                    currentOrder?.let { order ->
                        if (extras.getInt("id") == order.id) {
                            getDetailOrder(extras.getInt("id"))
                        }
                    }
                }
            }
        }
    }

    private val productBroadCast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // getView() is null before the view is created and after it is destroyed. A broadcast
            // arriving then is ignored, so nothing reloads without a view.
            if (view != null) {
                Utils.hideLoadingDialog()
                getTotalProductOutlet()
                getTemporaryTransaction()
            }
        }
    }

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_transaction, parent, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        init()
    }

    /**
     * initObject must run first. initData and later steps read the lateinit view models, which
     * throw if read before they are assigned.
     */
    fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        productOutletViewModel =
            ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        transactionViewModel = ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)
        storeTableViewModel = ViewModelProvider(requireActivity()).get(StoreTableViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        customerViewModel = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)
        invoiceViewModel = ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)
        taxViewModel = ViewModelProvider(requireActivity()).get(TaxViewModel::class.java)
        productViewModel = ViewModelProvider(requireActivity()).get(ProductViewModel::class.java)
        // The search keyword lives in an activity-scoped view model and would otherwise keep the
        // last search from another screen.
        productOutletViewModel.searchKeyword.value = ""
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
    }

    /**
     * The order is cancelled with an empty string as the last argument. On success the temporary
     * items are cleared. LOADING shows the dialog, and both SUCCESS and ERROR hide it.
     */
    fun deleteOrder(orderId: Int) {
        orderViewModel.cancelOrder(
            orderId,
            UserFunction.getInstance().loginAccountId,
            ""
        )
            .observe(viewLifecycleOwner) {
                it?.let { res ->
                    when (res.status) {
                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            transactionViewModel.deleteAllTemporary()
                        }
                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_delete_order))
                                .setDescription(res.message)
                                .build().show()
                        }
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }
                        else -> {}
                    }
                }
            }
    }

    private fun initData() {
        isTabletSize = resources.getBoolean(R.bool.isTablet)
        // Falls back to 0 when there is no store session or business type.
        businessGroup =
            UserFunction.getInstance().getLoginStoreSession()?.businessType?.businessGroupId
                ?: 0

        // Each key is checked before it is read because getInt returns 0 for a missing key. This
        // keeps storeTableId null instead of 0 when no table was passed.
        arguments?.let {
            if (it.containsKey(PARAM_ORDER))
                currentOrder = it.getParcelable(PARAM_ORDER)
            if (it.containsKey(PARAM_STORE_TABLE_ID))
                storeTableId = it.getInt(PARAM_STORE_TABLE_ID)
            if (it.containsKey(PARAM_STORE_TABLE_NAME))
                storeTableName = it.getString(PARAM_STORE_TABLE_NAME)
        }

        // Temporary items are cleared before the order's items are copied in. Without this, items
        // left over from an earlier transaction would mix with this order.
        transactionViewModel.deleteAllTemporary()

        // When no order was passed in, the store's taxes are loaded instead.
        currentOrder?.let {
            currentOrderId = it.id
            orderName = it.orderName ?: ""
            // These view models are scoped to the activity and keep their values between
            // fragments. A missing table or customer is written as null so a previous selection
            // does not carry over.
            it.qrPoint?.let { qrPoint ->
                storeTableViewModel.selectedStoreTableId.value = qrPoint.idServer
                storeTableViewModel.selectedStoreTableName.value = qrPoint.label
            } ?: run {
                storeTableViewModel.selectedStoreTableId.value = null
                storeTableViewModel.selectedStoreTableName.value = null
            }

            it.customer?.let { customer ->
                customerViewModel.selectedCustomerId.value = customer.id
                customerViewModel.selectedCustomerName.value = customer.name
            } ?: run {
                customerViewModel.selectedCustomerId.value = null
                customerViewModel.selectedCustomerName.value = null
            }

            // The order is rebuilt locally only when it carries both sub-orders and discounts.
            // Otherwise the full detail is fetched by id, and id must be non-null there or `!!`
            // throws.
            if (it.subOrder != null && it.discounts != null) {
                it.subOrder?.let { subOrders ->
                    subOrders.forEach { subOrder ->
                        subOrder.items?.let { items ->
                            for (i in items.indices) {
                                // Cancelled items are left out, so they never reach the temporary
                                // transaction or its totals.
                                if (items[i].itemState == OrderItem.State.STATE_CANCELLED.state) continue

                                // Only items without a promoId are copied. Promo items are not
                                // added here, and a missing approvedQuantity becomes a qty of 0.
                                if (items[i].promoId == null) {
                                    transactionViewModel.addTransactionSingle(
                                        TmpTransaction(
                                            id = null,
                                            productId = items[i].productVariantId,
                                            title = items[i].title,
                                            subtitle = items[i].subtitle,
                                            notes = items[i].notes,
                                            priceAlias = "",
                                            qty = items[i].approvedQuantity ?: 0,
                                            basicPrice = items[i].basicPrice,
                                            price = items[i].sellingPrice,
                                            totalDiscount = items[i].totalDiscount,
                                            subTotalBeforeDiscount = items[i].subtotalBeforeDiscount,
                                            subTotal = items[i].subtotalAfterDiscount,
                                            subOrderId = items[i].subOrderId,
                                            itemId = items[i].id,
                                            state = items[i].itemState
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                // The discount list is replaced rather than appended to, so running this again
                // never duplicates discounts.
                it.discounts?.let { discounts ->
                    assignToDiscount.clear()
                    assignToDiscount.addAll(discounts)
                }
            } else {
                getDetailOrder(it.id!!)
            }
        } ?: getTaxAll(UserFunction.getInstance().storeId)


        mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
        turnOnAllPrinter()
    }

}
