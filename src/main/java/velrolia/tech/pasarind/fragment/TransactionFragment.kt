/*
 * Runs the point-of-sale cart screen. Products are browsed by category tabs, by search or by
 * barcode scan and collected as temporary transactions in TransactionViewModel; they are drawn as
 * cards with discount and tax rows and then saved as an order through OrderViewModel. Every view
 * model comes from the activity, so the selected table and customer, the temporary transactions
 * and the request codes are shared with the dialogs this class opens. An existing order arrives as
 * a Parcelable argument or is fetched by id, and its regular items are copied into temporary
 * transactions; the cart observer then diffs these against itemList and the cardList views. A save
 * either clears the cart for the next bill or keeps the saved order and goes on through checkPromo
 * to a promo dialog or the confirmation screen, printing on Bluetooth printers flagged for it.
 */
package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetBehavior.from
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt
import timber.log.Timber
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TransactionTabViewPager
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.Items2
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.BusinessGroupType
import velrolia.tech.pasarind.database.model.CategoryOutlet
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.TaxDetail
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.SelectedPromo
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment
import velrolia.tech.pasarind.fragment.dialog.DialogScanner
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.toPixel
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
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

    /**
     * PARAM_ keys are read from the arguments in initData. The ARG_ keys, with the literal keys
     * beside them, name the bundle sent to the order confirmation destination. DIALOG_TAG is the
     * fragment tag shared by the promo and item-detail dialogs, so opening one replaces the other.
     */
    companion object {
        const val PARAM_ORDER = "order"
        const val PARAM_STORE_TABLE_ID = "storeTableId"
        const val PARAM_STORE_TABLE_NAME = "storeTableName"

        private const val ARG_CUSTOMER_ID = "ARG_CUSTOMER_ID"
        private const val ARG_CUSTOMER_NAME = "ARG_CUSTOMER_NAME"
        private const val ARG_STORE_TABLE_ID = "ARG_STORE_TABLE_ID"
        private const val ARG_ORDER_NAME = "orderName"

        const val DIALOG_TAG = "dialog"

        /** Request code, on SplashViewModel.requestCode, of printing the temporary bill. */
        const val PRINT_TMP_BILL = 64210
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
     * The order being edited, null while a new cart is built. saveOrder sends its id; a successful
     * save-and-clear sets it back to null, and a plain save replaces it with the server's returned
     * order.
     */
    var currentOrder: Order? = null

    /**
     * Set back to false when the search box is emptied; no line in this class sets it to true.
     */
    var alreadyQueried = false
    /**
     * Mirrors currentOrder's id. It is copied whenever an order is loaded and again just before
     * each save request is built.
     */
    var currentOrderId: Int? = null
    /**
     * customerId and customerName follow customerViewModel's selection through
     * onCustomerNameChanged and go into the save request and the confirmation bundle.
     */
    var customerId: Int? = null
    var customerName: String? = null
    /**
     * storeTableId and storeTableName start from the arguments and then track
     * storeTableViewModel's selected table through the observer in initUi; null means no table.
     */
    var storeTableId: Int? = null
    var storeTableName: String? = null
    /**
     * Tab the pager returns to whenever setupViewPagerItems rebuilds it; it stays 0 in this class.
     */
    private var currentTabIndex = 0

    // Source of the pending badge count, kept so its observer can be removed when the table changes.
    private var pendingCountSource: LiveData<*>? = null

    /**
     * Activity-scoped SplashViewModel. It is read here for requestCode and grantResults, and
     * written with errType and isError when a permission is refused.
     */
    private lateinit var mViewModel: SplashViewModel
    /**
     * Business group id of the logged-in store, or 0 with no session. Only the FNB group keeps the
     * table picker and requires a table before bayarBtn saves.
     */
    private var businessGroup = 0
    private var isTabletSize = false

    /**
     * Set just before the user is sent to the system settings, so that the next onResume checks
     * the camera and storage permissions once more and then clears it.
     */
    private var requestPermission = false

    /**
     * Bottom sheet of the cart on phones. It stays null on tablets, where every use through ?.
     * does nothing.
     */
    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private lateinit var viewPagerAdapter: TransactionTabViewPager

    /**
     * Three parallel lists with one entry per category tab: the page fragment, its category id as
     * text and its title. setupViewPagerItems clears and refills all three together, so their
     * indices stay aligned.
     */
    private val fragmentList = ArrayList<Fragment>()
    private val fragmentCategory = ArrayList<String>()
    private val fragmentTitleList = ArrayList<String>()

    /**
     * Mirror of the TmpTransaction cards now in cardList, kept in the same order as the card views
     * so that an index in one matches the other. The cart observer diffs against it, and saveOrder
     * builds the request items from it.
     */
    var itemList = ArrayList<TmpTransaction>()
    /**
     * Taxes applied to the cart. A new cart gets the store's taxes from getTaxAll, and an existing
     * order gets its own taxes from takeOrderTaxes.
     */
    private var taxItemList = ArrayList<AssignTax>()
    /**
     * An empty string means the order has no name yet, so the save paths ask for one through
     * dialogOrderName first. saveOrder sends a "Guest HH:mm" name when it is still empty but
     * leaves this field empty.
     */
    var orderName = ""
    /**
     * taxName and taxPercent keep the name and percentage of the last tax row drawn with a
     * positive percentage, and saveOrder sends them beside the full taxItemList. taxValue keeps
     * that row's rounded amount.
     */
    private var taxName = ""
    private var taxPercent = 0
    private var taxValue = 0
    private var totalProduct = 0

    var keyword = ""
    /**
     * q is the latest text of the search box. The delayed search check reads it when it runs
     * rather than when it was posted, so a search always uses the newest text.
     */
    private var q = ""
    /**
     * lastTextEdit is the time of the last non-empty edit, and idleMin is the quiet period in
     * milliseconds that must pass after it before a search fires.
     */
    var lastTextEdit = 0L
    val idleMin = 1000L
    var lastKeywords = ""
    /**
     * Discounts of the current order. They are drawn as one discount row by the cart observer and
     * sent by id in saveOrder. Every path that loads an order clears the list before refilling it.
     */
    private var assignToDiscount = ArrayList<Discount>()

    // Refreshes the bills list and reloads the current order when it is the one in the message
    private val fcmBroadCast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            orderViewModel.shouldRefreshListBills.value = true
            // Any order message marks the bills list for refresh, but only an id matching the open
            // order reloads its detail.
            intent.extras?.let { extras ->
                if (extras.containsKey("id")) {
                    currentOrder?.let { order ->
                        if (extras.getInt("id") == order.id) {
                            getDetailOrder(extras.getInt("id"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onResume for the product-service broadcast. It hides the loading dialog that
     * initUi shows while isServiceProductRunning is true, then loads the product count and the
     * cart.
     */
    private val productBroadCast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each step below calls requireView, so nothing runs while the fragment has no view.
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
     * The order matters. initObject fills the lateinit view models that every later step reads,
     * and eventUi creates sheetBehavior before initUi starts the cart observer that sets its
     * state.
     */
    fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    /**
     * Every view model is scoped to the activity, so the dialogs opened from here see the same
     * selections and temporary transactions.
     */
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
        // Clears any search keyword left in the shared view model, so the product pages start
        // unfiltered.
        productOutletViewModel.searchKeyword.value = ""
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
    }

    /**
     * Cancels the order on the server under the logged-in account and shows a loading dialog while
     * it is pending. On success the local temporary transactions are wiped, which the cart
     * observer turns into an empty cart. On error the server's message is shown.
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

    /**
     * Reads the screen size, the business group and the arguments, empties the temporary
     * transactions, then fills the cart from the passed order or loads the store taxes for a new
     * cart.
     */
    private fun initData() {
        isTabletSize = resources.getBoolean(R.bool.isTablet)
        businessGroup =
            UserFunction.getInstance().getLoginStoreSession()?.businessType?.businessGroupId
                ?: 0

        // Each key is optional. storeTableId stays null, for example, when PARAM_STORE_TABLE_ID is
        // absent.
        arguments?.let {
            if (it.containsKey(PARAM_ORDER))
                currentOrder = it.getParcelable(PARAM_ORDER)
            if (it.containsKey(PARAM_STORE_TABLE_ID))
                storeTableId = it.getInt(PARAM_STORE_TABLE_ID)
            if (it.containsKey(PARAM_STORE_TABLE_NAME))
                storeTableName = it.getString(PARAM_STORE_TABLE_NAME)
        }

        // Empties the temporary transactions before any order items are added, so items from an
        // earlier cart cannot mix with this order.
        transactionViewModel.deleteAllTemporary()

        // For an existing order, the table and customer are pushed into the shared view models.
        // Their observers in initUi then update the labels, storeTableId and customerId.
        currentOrder?.let {
            currentOrderId = it.id
            orderName = it.orderName ?: ""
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

            // The parcelled order is used directly only when it carries both sub orders and
            // discounts. Otherwise its full detail is fetched by id, which must not be null.
            if (it.subOrder != null && it.discounts != null) {
                it.subOrder?.let { subOrders ->
                    subOrders.forEach { subOrder ->
                        subOrder.items?.let { items ->
                            for (i in items.indices) {
                                // Cancelled items are skipped here, and items with a promoId are
                                // skipped by the check below, so only regular items become
                                // temporary transactions. approvedQuantity falls back to 0, and
                                // serverId keeps the item's server id.
                                if (items[i].itemState == OrderItem.State.STATE_CANCELLED.state) continue

                                if (items[i].promoId == null) {
                                    transactionViewModel.addTransactionSingle(
                                        TmpTransaction(
                                            id = null,
                                            productVariantId = items[i].productVariantId,
                                            title = items[i].title,
                                            subtitle = items[i].subtitle,
                                            description = items[i].notes,
                                            image = "",
                                            qty = items[i].approvedQuantity ?: 0,
                                            itemPrice = items[i].basicPrice,
                                            sellingPrice = items[i].sellingPrice,
                                            discount = items[i].totalDiscount,
                                            subtotalBeforeDiscount = items[i].subtotalBeforeDiscount,
                                            subtotalAfterDiscount = items[i].subtotalAfterDiscount,
                                            subOrderId = items[i].subOrderId,
                                            serverId = items[i].id,
                                            itemState = items[i].itemState
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                it.discounts?.let { discounts ->
                    assignToDiscount.clear()
                    assignToDiscount.addAll(discounts)
                }

                // Only the order's own taxes are used here. The getTaxAll branch below runs only
                // when there is no order.
                it.tax?.let(::takeOrderTaxes)
            } else {
                getDetailOrder(it.id!!)
            }
        } ?: getTaxAll(UserFunction.getInstance().storeId)


        mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
        turnOnAllPrinter()
    }


    /**
     * Rebuilds the cart from currentOrder after a save that keeps the order. Discounts and
     * temporary transactions are reset, the order's regular items are added back, the table and
     * customer selections are published again, and checkPromo then moves on. With currentOrder
     * null, only the reset happens.
     */
    private fun regenerateCard() {
        assignToDiscount.clear()
        transactionViewModel.deleteAllTemporary()
        if (currentOrder != null) {
            val data = currentOrder!!
            currentOrderId = data.id
            orderName = data.orderName ?: ""
            if (data.discounts != null) assignToDiscount.addAll(data.discounts!!)
            if (data.subOrder != null) {
                for (i in data.subOrder!!.indices) {
                    if (data.subOrder!![i].items != null) {
                        // itemList and the card views are emptied so that the cart observer,
                        // finding itemList empty, adds every card again from the new temporary
                        // transactions.
                        itemList.clear()
                        requireView().findViewById<LinearLayout>(R.id.cardList)?.removeAllViews()
                        for (j in data.subOrder!![i].items!!.indices) {
                            // Same filter as initData: cancelled items and items with a promoId do
                            // not go back into the cart.
                            if (data.subOrder!![i].items!![j].itemState == OrderItem.State.STATE_CANCELLED.state
                                || data.subOrder!![i].items!![j].promoId != null
                            ) {

                            } else {
                                val result = TmpTransaction(
                                    id = null,
                                    productVariantId = data.subOrder!![i].items!![j].productVariantId,
                                    title = data.subOrder!![i].items!![j].title,
                                    subtitle = data.subOrder!![i].items!![j].subtitle,
                                    description = data.subOrder!![i].items!![j].notes,
                                    image = "",
                                    qty = data.subOrder!![i].items!![j].approvedQuantity ?: 0,
                                    itemPrice = data.subOrder!![i].items!![j].basicPrice,
                                    sellingPrice = data.subOrder!![i].items!![j].sellingPrice,
                                    discount = data.subOrder!![i].items!![j].totalDiscount,
                                    subtotalBeforeDiscount = data.subOrder!![i].items!![j].subtotalBeforeDiscount,
                                    subtotalAfterDiscount = data.subOrder!![i].items!![j].subtotalAfterDiscount,
                                    subOrderId = data.subOrder!![i].items!![j].subOrderId,
                                    serverId = data.subOrder!![i].items!![j].id,
                                    itemState = data.subOrder!![i].items!![j].itemState
                                )
                                transactionViewModel.addTransactionSingle(result)
                            }
                        }
                    }
                }
            }
            if (data.qrPoint != null) {
                storeTableViewModel.selectedStoreTableId.value = data.qrPoint!!.idServer
                storeTableViewModel.selectedStoreTableName.value = data.qrPoint!!.label
            } else {
                storeTableViewModel.selectedStoreTableId.value = null
                storeTableViewModel.selectedStoreTableName.value = null
            }

            if (data.customer != null) {
                customerViewModel.selectedCustomerId.value = data.customer!!.id
                customerViewModel.selectedCustomerName.value = data.customer!!.name
            } else {
                customerViewModel.selectedCustomerId.value = null
                customerViewModel.selectedCustomerName.value = null
            }

            // Runs last because checkPromo reads storeTableName, customerId and customerName,
            // which the observers update as the selections above are set.
            checkPromo()
        }
    }

    /** The order's own taxes replace taxItemList. */
    private fun takeOrderTaxes(taxData: List<TaxDetail>) {
        taxItemList.clear()
        // mapTo converts each TaxDetail and appends it to the emptied list, keeping the order's
        // tax order.
        taxData.mapTo(taxItemList) { it.toAssignTax() }
    }

    /**
     * Fetches the order by id. On success it becomes currentOrder, and its taxes, discounts,
     * regular items, table and customer are copied into this screen's state. A loading dialog
     * covers the request.
     */
    private fun getDetailOrder(orderId: Int) {
        // Cleared before the request, because the success branch appends the response's discounts
        // rather than replacing them.
        assignToDiscount.clear()

        orderViewModel.detail(orderId).observe(viewLifecycleOwner) {
            it ?: return@observe
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()
                    val data = it.data
                    currentOrder = data
                    if (data != null) {
                        val taxData = data.tax
                        // A response without tax leaves taxItemList as it was.
                        if (taxData != null) {
                            takeOrderTaxes(taxData)
                        }
                    }

                    if (it.data != null) {
                        if (it.data!!.discounts != null) assignToDiscount.addAll(it.data!!.discounts!!)
                    }

                    if (it.data != null) {
                        val data = it.data!!
                        if (data.subOrder != null) {
                            // The wipe sits inside the sub-order check, so an order returned
                            // without sub orders keeps whatever is already in the cart.
                            transactionViewModel.deleteAllTemporary()
                            for (i in data.subOrder!!.indices) {
                                if (data.subOrder!![i].items != null) {
                                    for (j in data.subOrder!![i].items!!.indices) {
                                        if (data.subOrder!![i].items!![j].itemState == OrderItem.State.STATE_CANCELLED.state || data.subOrder!![i].items!![j].promoId != null) {

                                        } else {
                                            val result = TmpTransaction(
                                                id = null,
                                                productVariantId = data.subOrder!![i].items!![j].productVariantId,
                                                title = data.subOrder!![i].items!![j].title,
                                                subtitle = data.subOrder!![i].items!![j].subtitle,
                                                description = data.subOrder!![i].items!![j].notes,
                                                image = "",
                                                qty = data.subOrder!![i].items!![j].approvedQuantity
                                                    ?: 0,
                                                itemPrice = data.subOrder!![i].items!![j].basicPrice,
                                                sellingPrice = data.subOrder!![i].items!![j].sellingPrice,
                                                discount = data.subOrder!![i].items!![j].totalDiscount,
                                                subtotalBeforeDiscount = data.subOrder!![i].items!![j].subtotalBeforeDiscount,
                                                subtotalAfterDiscount = data.subOrder!![i].items!![j].subtotalAfterDiscount,
                                                subOrderId = data.subOrder!![i].items!![j].subOrderId,
                                                serverId = data.subOrder!![i].items!![j].id,
                                                itemState = data.subOrder!![i].items!![j].itemState
                                            ) // ini belum convert item variant
                                            transactionViewModel.addTransactionSingle(result)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    val qr = it.data?.qrPoint
                    if (qr != null) {
                        storeTableViewModel.selectedStoreTableId.value = qr.idServer
                        storeTableViewModel.selectedStoreTableName.value = qr.label
                    } else {
                        storeTableViewModel.selectedStoreTableId.value = null
                        storeTableViewModel.selectedStoreTableName.value = null
                    }

                    val customer = it.data?.customer
                    if (customer != null) {
                        customerViewModel.selectedCustomerId.value = customer.id
                        customerViewModel.selectedCustomerName.value = customer.name
                    } else {
                        customerViewModel.selectedCustomerId.value = null
                        customerViewModel.selectedCustomerName.value = null
                    }

                }
                // The dialog shown here is hidden in the SUCCESS and ERROR branches.
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.failed_connect))
                        .setDescription(it.message)
                        .build()
                        .show()
                }
                Resource.Status.LOADING -> {
                    Utils.showLoadingDialog(requireContext())
                }
                else -> {}
            }
        }

    }

    /**
     * Wires the bottom sheet, the back button, the debounced search box and the scanner button.
     * The sheet exists only on phones.
     */
    private fun eventUi() {

        if (!isTabletSize) {
            sheetBehavior = from(requireView().findViewById(R.id.bottom_sheet_layout_transaction_item))
            // The sheet starts hidden. The cart observer collapses it when items exist and hides
            // it again when the cart empties.
            sheetBehavior?.state = STATE_HIDDEN
        }
        sheetBehavior?.addBottomSheetCallback(object :
            BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Each state gives the content a bottom padding that matches what the sheet
                    // shows. Hidden means no padding and no header or footer. Expanded means 550
                    // through toPixel with the footer shown. Collapsed means 120 with only the
                    // header summary.
                    STATE_HIDDEN -> {
                        requireView().findViewById<LinearLayout>(R.id.contentLyt)
                            ?.setPadding(0, 0, 0, 0)
                        requireView().findViewById<LinearLayout>(R.id.headerLyt)?.visibility =
                            GONE
                        requireView().findViewById<LinearLayout>(R.id.footerLyt)?.visibility =
                            GONE
                    }
                    STATE_EXPANDED -> {
                        requireView().findViewById<LinearLayout>(R.id.contentLyt)
                            ?.setPadding(0, 0, 0, 550.toPixel(context!!))
                        requireView().findViewById<LinearLayout>(R.id.headerLyt)?.visibility =
                            GONE
                        requireView().findViewById<LinearLayout>(R.id.footerLyt)?.visibility =
                            VISIBLE
                    }
                    STATE_COLLAPSED -> {
                        requireView().findViewById<LinearLayout>(R.id.contentLyt)
                            ?.setPadding(0, 0, 0, 120.toPixel(context!!))
                        requireView().findViewById<LinearLayout>(R.id.headerLyt)?.visibility =
                            VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.footerLyt)?.visibility =
                            GONE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Leaving the screen drops the selected customer and table from the shared view models
        // before popping back.
        requireView().findViewById<LinearLayout>(R.id.backMenuLyt)?.setOnClickListener {
            clearViewModelValue()
            findNavController().popBackStack()
        }

        requireView().findViewById<EditText>(R.id.searchEdt)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    q = s.toString()
                    if (q.isNotEmpty()) {
                        lastTextEdit = System.currentTimeMillis()

                        // searches only once typing has been idle for idleMin
                        val inputFinishChecker = object : Runnable {
                            override fun run() {
                                // Each keystroke posts its own check. Typing at 0 ms and at 400 ms
                                // posts checks that run at 1000 and 1400. The first sees 1000 <
                                // 400 + 1000 and skips. The second passes and searches with the
                                // current q.
                                if (System.currentTimeMillis() >= lastTextEdit + idleMin) {
                                    search(q)
                                }
                            }
                        }
                        // A new main-looper Handler is made for each edit. Posted checks are never
                        // removed, so stale ones simply fail the time test.
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(inputFinishChecker, idleMin)

                        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)
                            ?.setImageResource(R.drawable.ic_close_black_24dp)
                    } else {
                        // An emptied box searches at once, with no delay, which restores the
                        // category tabs.
                        search("")
                        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)
                            ?.setImageResource(R.drawable.search_icon)
                        alreadyQueried = false
                    }
                }
            }
        })

        // The icon clears the box only while q is not empty, when it shows the close icon.
        // Clearing fires afterTextChanged with empty text, which resets the search.
        requireView().findViewById<LinearLayout>(R.id.searchDrawableLyt)?.setOnClickListener {
            if (q.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.searchEdt)?.setText("")
                requireView().findViewById<EditText>(R.id.searchEdt)?.clearFocus()
                hideKeyboard()
            }
        }

        // The scanner needs camera and storage permission. Without it, the request goes out with
        // code 64207, which onPermissionRequestResult watches for on mViewModel.requestCode.
        requireView().findViewById<LinearLayout>(R.id.scannerBtn)?.setOnClickListener {
            if (checkPermission()) openDialogBarcode()
            else requestPermission()
        }

    }

    /**
     * Removes any earlier scanner dialog with the same tag and shows a new one on the back stack.
     * A scanned SKU goes to getDetailVariant, and the dialog closes on success or failure.
     */
    private fun openDialogBarcode() {
        val fm = activity?.supportFragmentManager
        if (fm != null) {
            val ft = fm.beginTransaction()
            val prev = fm.findFragmentByTag("DialogScanner")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            val newFragment = DialogScanner.newInstance()
            newFragment.setInterface(object: DialogScanner.DialogScannerListener {
                override fun onSuccess(sku: String) {
                    getDetailVariant(sku)
                    newFragment.dismiss()
                }

                override fun onFailed() {
                    newFragment.dismiss()
                }

            })
            newFragment.show(ft, "DialogScanner")
        }
    }

    /**
     * A non-empty keyword is stored in productOutletViewModel.searchKeyword, and the tabs are
     * replaced by one "Result" page for category -1, flagged when the table is the web table. An
     * empty keyword clears the stored keyword and rebuilds the category tabs. viewPagerAdapter
     * must already have been created by setupViewPagerItems.
     */
    fun search(keyWords: String) {
        if (keyWords.isNotEmpty()) {
            productOutletViewModel.searchKeyword.value = keyWords
            // Replace all category tabs with a single search result tab
            viewPagerAdapter.clearAll()
            val listProduct = ListProductEmployee.newInstance(-1,
                storeTableName.equals("Bayarind-Web", true))
            listProduct.isFirst = true
            viewPagerAdapter.add(listProduct, "Result")
            viewPagerAdapter.notifyDataSetChanged()
        } else {
            productOutletViewModel.searchKeyword.value = ""
            setupViewPager()
        }
    }

    /**
     * Hides the soft keyboard for whatever view has focus in the activity. With no focused view or
     * no window token there is nothing to hide, and any exception is only printed.
     */
    private fun hideKeyboard() {
        try {
            val view: View? = activity?.currentFocus
            var windowToken: IBinder? = null

            if (view != null) windowToken = view.windowToken
            if (windowToken != null) {
                val imm = requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }

    }



    /**
     * Binds the header to the logged-in account and starts the product and cart observers, or
     * waits for the product service. It then wires the table, customer, save, pay and bill
     * controls and listens on mViewModel.requestCode.
     */
    private fun initUi() {
        // The avatar path is appended to the asset base URL. A null or empty avatar falls back to
        // the grey placeholder, and both are cropped to a circle.
        loginViewModel.currenAccount.observe(viewLifecycleOwner, Observer { account ->
            account?.let {
                it.account?.let { user ->
                    val avatar = user.avatar
                    val imgAvatar = requireView().findViewById<ImageView>(R.id.avatarHeaderImg)
                    imgAvatar?.let { image ->
                        if (avatar != null && avatar.isNotEmpty()) {
                            val assetUrl = UserFunction.getInstance().assetUrl + user.avatar
                            Glide.with(requireActivity())
                                .load(assetUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(image)
                        } else {
                            Glide.with(requireActivity())
                                .load(R.drawable.avatar_grey)
                                .apply(RequestOptions.circleCropTransform())
                                .into(image)
                        }
                    }
                    val name = requireView().findViewById<TextView>(R.id.loginNameTxt)
                    name?.let { view ->
                        view.text = user.name + " (${user.accountTypeName})"
                    }
                }

                it.store?.let { outlet ->
                    val store = requireView().findViewById<TextView>(R.id.outletNameTxt)
                    store?.let { view ->
                        view.text = outlet.outletName
                    }
                }
            }
        })

        // Only the FNB business group keeps the table picker.
        if (businessGroup != BusinessGroupType.FNB.id)
            requireView().findViewById<View>(R.id.tableLyt).visibility = View.GONE

        // The cards start empty, so the first cart emission adds every item through the
        // itemList.isEmpty branch.
        itemList.clear()
        requireView().findViewById<LinearLayout>(R.id.cardList)?.removeAllViews()
        // While the product service is still running, the loading dialog stays up and
        // productBroadCast later loads the products and the cart. Otherwise both load now.
        val isServiceProductRunning = UserFunction.getInstance().isServiceProductRunning
        if (isServiceProductRunning) {
            Utils.showLoadingDialog(requireContext())
        } else {
            Utils.hideLoadingDialog()
            getTotalProductOutlet()
            getTemporaryTransaction()
        }

        // The clear-all button shows while at least one temporary transaction has no sub order id.
        // A null count falls back to whether an order is open.
        transactionViewModel.getTotalTransactionSubOrderIdIsNull().observe(viewLifecycleOwner, Observer { count ->
            count?.let {
                if (count > 0) {
                    requireView().findViewById<View>(R.id.hapusTransactionBtn)?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.hapusTransactionBtn)?.visibility = View.GONE
                }
            } ?: run {
                if (currentOrder != null) {
                    requireView().findViewById<View>(R.id.hapusTransactionBtn)?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.hapusTransactionBtn)?.visibility = View.GONE
                }
            }
        })

        val hapusTransactionBtn = requireView().findViewById<View>(R.id.hapusTransactionBtn)
        // The answer to the confirmation is handled by TransactionFragmentConfirmationListener,
        // which is given this fragment.
        hapusTransactionBtn?.setOnClickListener {
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_all_transaction))
                .setDescription(getString(R.string.dialog_description_delete_all_transaction))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(TransactionFragmentConfirmationListener(this))
                .build()

                .show()
        }

        val tableLyt = requireView().findViewById<View>(R.id.tableLyt)
        // Opens DialogListTableFragment under the shared "dialog" tag. The chosen table is picked
        // up by the selectedStoreTableName observer below.
        tableLyt?.setOnClickListener {
            val fm = activity?.supportFragmentManager
            if (fm != null) {
                val ft = fm.beginTransaction()
                val prev = fm.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                val newFragment = DialogListTableFragment()
                newFragment.show(ft, "dialog")
            }
        }

        // Reacts to every table selection. storeTableId is read from selectedStoreTableId at this
        // moment, so the id must be set before the name, as each setter in this class does.
        storeTableViewModel.selectedStoreTableName.observe(viewLifecycleOwner, Observer { table ->
            table?.let {
                storeTableName = it
                storeTableId = storeTableViewModel.selectedStoreTableId.value

                // The web table turns the pay button into Next and hides saving and the table and
                // customer pickers. Any other table restores them.
                if (storeTableName.equals("Bayarind-Web", true)) {
                    requireView().findViewById<Button>(R.id.simpanBtn)?.visibility = View.GONE
                    requireView().findViewById<Button>(R.id.bayarBtn)?.text = getString(R.string.btn_next)
                    requireView().findViewById<TextView>(R.id.tambahTagihanTxt)?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.tableLyt)?.visibility = View.GONE
                    requireView().findViewById<View>(R.id.customerLyt)?.visibility = View.GONE
                } else {
                    requireView().findViewById<Button>(R.id.simpanBtn)?.visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.bayarBtn)?.text = getString(R.string.btn_pay)
                    requireView().findViewById<TextView>(R.id.tambahTagihanTxt)?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.tableLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.customerLyt)?.visibility = View.VISIBLE
                }

                view?.let { view ->
                    requireView().findViewById<TextView>(R.id.pilihMejaTxt)?.text = it
                    requireView().findViewById<ImageView>(R.id.checkTable)?.visibility = View.VISIBLE
                    // The previous badge source is detached before a new one is observed;
                    // otherwise switching tables would leave several observers writing to the same
                    // badge.
                    pendingCountSource?.removeObservers(viewLifecycleOwner)
                    // Needs a non-null id. A table name published without its id would throw here.
                    val pendingSource = orderViewModel.getTotalPendingTransaction(storeTableId!!)
                    pendingCountSource = pendingSource
                    pendingSource.observe(
                        viewLifecycleOwner,
                        Observer { count ->
                            if (count > 0) {
                                requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.pendingTransactionTxt).text =
                                    count.toString()
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)?.visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.pendingTransactionTxt).text = ""
                            }
                        }
                    )
                }
            } ?: run {
                // With no table, the label shows the empty answer, both table fields are cleared,
                // and the badge counts orders without a table instead.
                requireView().findViewById<TextView>(R.id.pilihMejaTxt)?.text = getString(R.string.empty_answer)
                requireView().findViewById<ImageView>(R.id.checkTable)?.visibility = View.GONE
                storeTableName = null
                storeTableId = null

                pendingCountSource?.removeObservers(viewLifecycleOwner)
                val noTableSource = orderViewModel.getTotalNoTableTransaction()
                pendingCountSource = noTableSource
                noTableSource.observe(viewLifecycleOwner,
                    Observer { count ->
                        if (count > 0) {
                            requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.pendingTransactionTxt).text =
                                count.toString()
                        } else {
                            // Here a zero count makes the badge INVISIBLE, keeping its space,
                            // whereas the table branch uses GONE.
                            requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)?.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.pendingTransactionTxt).text = ""
                        }
                    }
                )
            }
        })

        val customerLyt = requireView().findViewById<View>(R.id.customerLyt)
        customerLyt?.setOnClickListener {
            onShowCustomerDialog(it)
        }

        customerViewModel.selectedCustomerName.observe(viewLifecycleOwner, Observer{customerName->
            onCustomerNameChanged(customerName)
        })

        requireView().findViewById<View>(R.id.extraChargesBtn)?.setOnClickListener {
            onExtraChargesClick()
        }

        requireView().findViewById<View>(R.id.retryBtn)?.setOnClickListener {
            onProductOutletRefresh(it)
        }

        // btnSaveHeader, btnSaveFooter, simpanBtn and tambahTagihanTxt all call
        // onSaveAndClearClick to save the order and empty the cart. The three buttons first put a
        // loading state on themselves.
        val btnSaveHeader = requireView().findViewById<Button>(R.id.btnSaveHeader)
        btnSaveHeader?.setOnClickListener {

            Utils.showLoadingButton(requireContext(), it)

            onSaveAndClearClick()
        }

        val btnSaveFooter = requireView().findViewById<Button>(R.id.btnSaveFooter)
        btnSaveFooter?.setOnClickListener {

            Utils.showLoadingButton(requireContext(), it)

            onSaveAndClearClick()
        }

        val simpanBtn = requireView().findViewById<Button>(R.id.simpanBtn)
        simpanBtn?.setOnClickListener {

            Utils.showLoadingButton(requireContext(), it)
            onSaveAndClearClick()
        }

        // The header and footer pay buttons go straight to onSaveClick, without the table check
        // that bayarBtn applies for the FNB group.
        val btnPayHeader = requireView().findViewById<Button>(R.id.btnPayHeader)
        btnPayHeader?.setOnClickListener {
            onSaveClick()
        }

        val btnPayFooter = requireView().findViewById<Button>(R.id.btnPayFooter)
        btnPayFooter?.setOnClickListener {
            onSaveClick()
        }

        val bayarBtn = requireView().findViewById<Button>(R.id.bayarBtn)
        bayarBtn?.setOnClickListener {
            if (businessGroup == BusinessGroupType.FNB.id) {
                // In the FNB group an order cannot be paid without a table; the alert is shown and
                // nothing is saved. Paying saves the order, then the promo check leads on to the
                // confirmation.
                if (storeTableName == null || storeTableName?.isEmpty() == true) {
                    AlertBottomSheetDialog.Builder(requireContext())
                        .setTitle(getString(R.string.message_select_table))
                        .setDescription(getString(R.string.default_success_message))
                        .setOkText(getString(R.string.default_ok))
                        .show()
                } else {
                    onSaveClick()
                }
            } else {
                onSaveClick()
            }
        }

        val pending = requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)
        pending?.setOnClickListener {
            onListBillClick()
        }

        // Opens the scanner directly, without the permission check that scannerBtn makes.
        val addProductBtn = requireView().findViewById<Button>(R.id.addProductBtn)
        addProductBtn?.setOnClickListener {
            openDialogBarcode()
        }

        val tambahTagihanTxt = requireView().findViewById<TextView>(R.id.tambahTagihanTxt)
        tambahTagihanTxt?.setOnClickListener {
            // Adding a bill saves this one and clears the cart for the next.
            onSaveAndClearClick()
        }

        // Reloads the cart and the product count on demand.
        val refreshBtn = requireView().findViewById<Button>(R.id.refreshBtn)
        refreshBtn?.setOnClickListener {
            getTemporaryTransaction()
            getTotalProductOutlet()
        }

        // PRINT_TMP_BILL prints currentOrder when the shared transaction list has entries or the
        // order has orderDetail; with no open order nothing prints. Any other code goes to
        // onPermissionRequestResult.
        mViewModel.requestCode.observe(viewLifecycleOwner, Observer { code ->
            code?.let {
                when (it) {
                    PRINT_TMP_BILL -> {
                        mViewModel.transaction.value?.let { transaction ->
                            if (transaction.size > 0 || currentOrder?.orderDetail != null)
                                currentOrder?.let { order -> printBill(order) }
                        }
                    }
                    else -> onPermissionRequestResult(it)
                }
            }
        })
        // Reset right after observing. The observer only runs once the view is started, so a code
        // left over from an earlier screen arrives as null and is ignored instead of replaying a
        // print or permission result.
        mViewModel.requestCode.value = null
    }

    /**
     * Removes any fragment tagged "dialog", puts the transaction on the back stack so Back closes
     * the dialog, and shows DialogSelectCustomerFragment.
     */
    private fun onShowCustomerDialog(view: View) {
        val ft = activity?.supportFragmentManager?.beginTransaction() ?: return
        val prev = activity?.supportFragmentManager?.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val fragment = DialogSelectCustomerFragment()
        fragment.show(ft, "dialog")
    }

    /**
     * A null name clears the label and both customer fields. Otherwise the name and the selected
     * id are stored. On a new cart without a name, the customer's name also becomes orderName, so
     * picking customer Ani on an empty cart saves the bill as Ani without asking.
     */
    private fun onCustomerNameChanged(name: String?) {
        if (name == null) {
            requireView().findViewById<TextView>(R.id.pilihPelangganTxt).text = getString(R.string.empty_answer)
            requireView().findViewById<ImageView>(R.id.checkCustomer)?.visibility = View.GONE
            customerName = null
            customerId = null
            return
        }

        customerName = name
        if (currentOrder != null) {
            requireView().findViewById<TextView>(R.id.pilihPelangganTxt)?.text = customerName
            requireView().findViewById<ImageView>(R.id.checkCustomer)?.visibility = View.VISIBLE
            customerId = customerViewModel.selectedCustomerId.value
        } else {
            if (orderName.isEmpty()) {
                orderName = customerName!!
            }
            requireView().findViewById<TextView>(R.id.pilihPelangganTxt)?.text = customerName
            requireView().findViewById<ImageView>(R.id.checkCustomer)?.visibility = View.VISIBLE
            customerId = customerViewModel.selectedCustomerId.value
        }
    }

    /**
     * Asks for a bill name first when none is set. The name dialog then calls saveOrder itself
     * with the same clear flag.
     */
    private fun onSaveAndClearClick() {
        if (orderName.isEmpty()) {
            dialogOrderName(true)
        } else {
            saveOrder(true)
        }
    }

    /**
     * Same flow as onSaveAndClearClick: the name dialog when orderName is empty, otherwise save
     * and clear.
     */
    private fun onSaveAndClearTapped() {
        if (orderName.isEmpty()) {
            dialogOrderName(true)
        } else {
            saveOrder(true)
        }
    }

    private fun onSaveAndClearLongTapped() {
        if (orderName.isEmpty()) {
            dialogOrderName(true)
        } else {
            saveOrder(true)
        }
    }

    /**
     * Paying needs an open cashier session. With no cashierLog, a dialog explains this and
     * TransactionFragmentDialogCustomListener receives its result. With no login session at all,
     * nothing happens. Otherwise the order is saved without clearing, after asking for a name if
     * needed.
     */
    private fun onSaveClick() {
        UserFunction.getInstance().loginSession?.let {
            if (it.cashierLog == null) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_open_cashier).uppercase(Locale.US))
                    .setDescription(getString(R.string.err_dialog_must_open_cashier))
                    .setListener(TransactionFragmentDialogCustomListener(this))
                    .setPositiveButton(this.resources.getString(R.string.btn_dialog_ok))
                    .build()
                    .show()
            } else {
                if (orderName.isEmpty()) {
                    dialogOrderName(false)
                } else {
                    saveOrder(false)
                }
            }
        }
    }

    private fun onSaveClickTapped() {
        if (orderName.isEmpty()) {
            dialogOrderName(false)
        } else {
            saveOrder(false)
        }
    }

    private fun onSaveClickLongTapped() {
        if (orderName.isEmpty()) {
            dialogOrderName(false)
        } else {
            saveOrder(false)
        }
    }

    /**
     * -1 stands for no table when storeTableId is null. The listener object is given this
     * fragment.
     */
    private fun onListBillClick() {
        val ft = activity?.supportFragmentManager?.beginTransaction() ?: return
        val prev = activity?.supportFragmentManager?.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val fragment = DialogListBillFragment.newInstance(
            storeTableId ?: -1,
            storeTableName
        )
        fragment.setListener(TransactionFragmentDialogListBillListener(this))
        fragment.show(ft, "dialog")
    }

    /**
     * Flags products for update before opening the category list.
     */
    private fun onProductCategoryClick() {
        productOutletViewModel.setToUpdateProduct(true)
        findNavController().navigate(R.id.listCategoryProductFragment)
    }

    private fun onExtraChargesClick() {
        val ft = activity?.supportFragmentManager?.beginTransaction() ?: return
        val prev = activity?.supportFragmentManager?.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val fragment = DialogExtraChargesFragment()
        fragment.show(ft, "dialog")
    }

    /**
     * Retries loading the product elements. The UserFunction service flags follow the request:
     * running while it loads and success only on SUCCESS. initUi reads these flags to decide
     * whether to wait for the product service.
     */
    private fun onProductOutletRefresh(view: View) {
        outletViewModel.getProductElementOutlet().observe(viewLifecycleOwner, {
            it?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                        UserFunction.getInstance().setServiceProductRunning(false)
                        UserFunction.getInstance().setServiceProductSuccess(true)
                        getTotalProductOutlet()
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.errorTxt).text = getString(R.string.failed_connect)
                        UserFunction.getInstance().setServiceProductRunning(false)
                        UserFunction.getInstance().setServiceProductSuccess(false)
                    }
                    Resource.Status.LOADING -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                        UserFunction.getInstance().setServiceProductRunning(true)
                        UserFunction.getInstance().setServiceProductSuccess(false)
                    }
                }
            }
        })
    }

    /**
     * 64207 is the request code that requestPermission passes to requestPermissions; other codes
     * are ignored here.
     */
    private fun onPermissionRequestResult(requestCode: Int?) {
        if (requestCode != null && requestCode == 64207) {
            permissionResult()
        }
    }

    /**
     * Uses childFragmentManager and its own tag, unlike the other dialogs here, and hands both the
     * dialog and this fragment to TransactionFragmentOpenCashierListener.
     */
    fun openDialogOpenCashier() {
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("dialogOpenCashier")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val fragment = DialogOpenCashierFragment.newInstance()
        fragment.setInterface(TransactionFragmentOpenCashierListener(fragment, this))
        fragment.show(ft, "dialogOpenCashier")
    }

    /**
     * Every emission replaces taxItemList with the store's taxes, copying only id, name and
     * percentage into new AssignTax objects. The cart totals use them the next time the cart
     * observer runs.
     */
    private fun getTaxAll(storeId: String) {
        taxViewModel.getTaxAll(storeId).observe(viewLifecycleOwner, {
            taxItemList.clear()
            for (i in it.indices) {
                val assignTax = AssignTax()
                assignTax.id = it[i].id
                assignTax.name = it[i].name
                assignTax.percentage = it[i].percentage
                taxItemList.add(assignTax)
            }
        })
    }

    /**
     * Chooses the step after a paying save. For the web table, acceptable promos open
     * DialogPromoFragment in mode 2; otherwise the confirmation opens with ARG_SOSPAY. Elsewhere,
     * a positive dialogType opens the promo dialog in that mode, acceptable promos open mode 1,
     * and with neither the confirmation screen opens directly.
     */
    private fun checkPromo() {
        // The web table goes through the Sospay promo flow
        if (storeTableName.equals("Bayarind-Web", true)) {
            if (transactionViewModel.listAcceptablePromoSospay().size > 0) {
                activity?.let {
                    val ft = it.supportFragmentManager.beginTransaction()
                    val prev = it.supportFragmentManager.findFragmentByTag("dialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)
                    val fragment = DialogPromoFragment.newInstance(2, true)
                    fragment.setInterface(TransactionFragmentCheckPromoListener(fragment, this))
                    fragment.show(ft, "dialog")
                }
            } else {
                val promos = transactionViewModel.listAcceptablePromoSospay()
                if (promos.isNotEmpty()) {
                    val promo = promos[0]
                    if (promo.promoRewardOperand == Promo.PROMO_REWARD_AND) {
                        val id = promo.id!!
                        transactionViewModel.applyPromoSospay(
                            listOf(
                                SelectedPromo(id)
                            )
                        )
                    }
                }

                // The confirmation bundle always carries the order, customer and table names and
                // ARG_MODE 1. Table id, customer id and the current order go in only when they are
                // present.
                val bundle = bundleOf(
                    ARG_ORDER_NAME to orderName,
                    ARG_CUSTOMER_NAME to customerName,
                    "tableName" to storeTableName,
                    "ARG_SOSPAY" to true
                )
                storeTableId?.let {
                    bundle.putInt(ARG_STORE_TABLE_ID, it)
                }
                customerId?.let {
                    bundle.putInt(ARG_CUSTOMER_ID, it)
                }
                currentOrder?.let {
                    bundle.putParcelable("ARG_CURRENT_ORDER", it)
                }
                bundle.putInt("ARG_MODE", 1)
                findNavController().navigate(R.id.orderConfirmationFragment, bundle)
            }
        } else {
            val dialogType = transactionViewModel.dialogType()
            if (dialogType > 0) {
                dialogPromo(dialogType)
            } else {
                if (transactionViewModel.listAcceptablePromo().isNotEmpty()) {
                    dialogPromo(1)
                } else {
                    val bundle = bundleOf(
                        ARG_ORDER_NAME to orderName,
                        ARG_CUSTOMER_NAME to customerName,
                        "tableName" to storeTableName
                    )
                    storeTableId?.let {
                        bundle.putInt(ARG_STORE_TABLE_ID, it)
                    }
                    customerId?.let {
                        bundle.putInt(ARG_CUSTOMER_ID, it)
                    }
                    currentOrder?.let {
                        bundle.putParcelable("ARG_CURRENT_ORDER", it)
                    }
                    bundle.putInt("ARG_MODE", 1)
                    findNavController().navigate(R.id.orderConfirmationFragment, bundle)
                }
            }
        }
    }

    /**
     * Shows one of three layouts from the product count. Cashiers with no products get their own
     * empty layout, other roles get the general empty layout, and a non-zero count shows the tabs
     * and builds them.
     */
    private fun getTotalProductOutlet() {
        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
        productOutletViewModel.getTotalProductOutlet().observe(viewLifecycleOwner, {
            requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
            totalProduct = it
            when {
                it == 0 && UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_CASHIER.accountTypeId -> {
                    requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductCashierLyt)?.visibility = View.VISIBLE
                }
                it == 0 && UserFunction.getInstance().accountTypeId != Account.AccountType.ROLE_CASHIER.accountTypeId -> {
                    requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductCashierLyt)?.visibility = View.GONE
                }
                else -> {
                    requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.emptyProductCashierLyt)?.visibility = View.GONE
                    setupViewPager()
                }
            }
        })
    }

    /**
     * Rebuilds the tabs from the outlet's categories each time that list emits.
     */
    private fun setupViewPager() {
        productOutletViewModel.getAllOutletProductCategory().observe(viewLifecycleOwner, { categories ->
            setupViewPagerItems(categories)
        })
    }

    /**
     * Cart observer. Each emission first puts the screen in the empty, disabled state. A non-empty
     * list then enables the buttons, syncs the cards with itemList and recomputes the totals. An
     * empty list clears everything and hides the sheet, and a null emission leaves the empty
     * state.
     */
    @SuppressLint("SetTextI18n")
    private fun getTemporaryTransaction() {
        transactionViewModel.temporaryTransaction.observe(viewLifecycleOwner, {
            Timber.e("OBSERVE DELETE")
            val items = it
            requireView().findViewById<LinearLayout>(R.id.emptyLyt)?.visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView)?.visibility = View.GONE
            requireView().findViewById<Button>(R.id.simpanBtn)?.setBackgroundResource(R.drawable.bg_rounded_grey)
            requireView().findViewById<Button>(R.id.simpanBtn)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<Button>(R.id.simpanBtn)?.isEnabled = false
            requireView().findViewById<Button>(R.id.btnSaveHeader)?.isEnabled = false
            requireView().findViewById<Button>(R.id.bayarBtn)?.setBackgroundResource(R.drawable.bg_rounded_grey)
            requireView().findViewById<Button>(R.id.bayarBtn)?.isEnabled = false
            requireView().findViewById<Button>(R.id.btnPayHeader)?.isEnabled = false

            if (!items.isNullOrEmpty()) {
                Timber.e("D $items")
                requireView().findViewById<LinearLayout>(R.id.emptyLyt)?.visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView)?.visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.simpanBtn)?.setBackgroundResource(R.drawable.bg_rounded_border_green)
                requireView().findViewById<Button>(R.id.simpanBtn)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
                requireView().findViewById<Button>(R.id.simpanBtn)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btnSaveHeader)?.isEnabled = true
                requireView().findViewById<Button>(R.id.bayarBtn)?.setBackgroundResource(R.drawable.bg_rounded_green)
                requireView().findViewById<Button>(R.id.bayarBtn)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btnPayHeader)?.isEnabled = true
                sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED


                // The first fill adds every card in order. After that, cards are matched by
                // TmpTransaction id: new ids are added, a changed quantity, subtotal after
                // discount or note is rebound in place, and cards whose id left the list are
                // removed.
                if (itemList.isEmpty()) {
                    for (i in items.indices) {
                        addItem(items[i])
                    }
                } else {
                    for (i in items.indices) {
                        val itemInRecycler = itemList.firstOrNull { items[i].id == it.id }
                        if (itemInRecycler == null) {
                            addItem(items[i])
                        } else {
                            if (itemInRecycler.qty != items[i].qty || itemInRecycler.subtotalAfterDiscount != items[i].subtotalAfterDiscount || itemInRecycler.description != items[i].description) {
                                updateItem(itemList.indexOf(itemInRecycler), items[i])
                            }
                        }
                    }
                    // Removals are collected first because itemList cannot change while it is
                    // being iterated.
                    val deleteList = arrayListOf<TmpTransaction>()
                    for (i in itemList) {
                        if (items.find { i.id == it.id } == null) {
                            val itemCardView = requireView().findViewById<LinearLayout>(R.id.cardList)?.findViewWithTag<ViewGroup>(i.id)
                            if (itemCardView != null) {
                                requireView().findViewById<LinearLayout>(R.id.cardList)?.removeView(itemCardView)
                                deleteList.add(i)
                            }
                        }
                    }
                    itemList.removeAll(deleteList)
                }

                // sum totals subtotalAfterDiscount, with null counting as 0, and totalQty adds up
                // the quantities.
                val sum = items.sumOf { it.subtotalAfterDiscount ?: 0 }
                requireView().findViewById<TextView>(R.id.totalTxt)?.text = Utils.rupiahFormat(sum)
                var totalQty = 0
                for (i in items) {
                    totalQty += i.qty
                }
                var discountTotal = 0
                // All order discounts collapse into one row tagged "discount". It is made again on
                // each emission and inserted right after the item cards, at index itemList.size.
                if (assignToDiscount.isNotEmpty()) {
                    val discountView = layoutInflater.inflate(
                        R.layout.list_item_transaction_discount, mCoordinator as ViewGroup, false
                    )
                    discountView?.tag = "discount"
                    val totalDiscountTxt = discountView?.findViewById<TextView>(R.id.totalDiscountTxt)
                    // Type 1 is a fixed amount, type 2 a percentage of the subtotal
                    for (it in assignToDiscount) {
                        when(it.discountType) {
                            Discount.TYPE_RUPIAH -> {
                                discountTotal += it.discountValue!!.toInt()
                            }
                            Discount.TYPE_PERCENT -> {
                                discountTotal += (it.discountValue!! / 100 * sum).toInt()
                            }
                            else -> {}
                        }
                    }

                    val findDiscountView = requireView().findViewById<LinearLayout>(R.id.cardList)?.findViewWithTag<View>("discount")
                    if (findDiscountView != null)
                        requireView().findViewById<LinearLayout>(R.id.cardList)?.removeView(findDiscountView)

                    // The discount is capped at the subtotal. With sum 40,000 and fixed discounts
                    // of 50,000, the row shows (40,000), a toast warns, and the amount after
                    // discount becomes 0.
                    if (discountTotal >= sum) {
                        totalDiscountTxt?.text = "(${Utils.rupiahFormat(sum)})"
                        Toast.makeText(requireContext(), "Discount telah melebihi harga beli!", Toast.LENGTH_SHORT).show()
                        discountTotal = sum
                    } else
                        totalDiscountTxt?.text = "(${Utils.rupiahFormat(discountTotal)})"

                    requireView().findViewById<LinearLayout>(R.id.cardList)?.addView(discountView, itemList.size)
                } else {
                    val findDiscountView = requireView().findViewById<LinearLayout>(R.id.cardList)?.findViewWithTag<View>("discount")
                    if (findDiscountView != null)
                        requireView().findViewById<LinearLayout>(R.id.cardList)?.removeView(findDiscountView)
                }

                val amountAfterDiscount = sum - discountTotal
                var taxAmountTotal = 0

                // The tax list is rebuilt from scratch. Because it was just emptied, findTaxView
                // is null, and each tax with a positive percentage gets its own row.
                requireView().findViewById<LinearLayout>(R.id.taxList)?.removeAllViews()
                if (taxItemList.size > 0) {
                    val findTaxView = requireView().findViewById<LinearLayout>(R.id.taxList)?.findViewWithTag<View>("tax")
                    for (i in taxItemList.indices) {
                        if (taxItemList[i].percentage!! > 0) {
                            val taxView = layoutInflater.inflate(
                                R.layout.list_item_shopping_card, mCoordinator as ViewGroup, false
                            )
                            taxView?.tag = "tax"
                            taxName = taxItemList[i].name!!
                            taxPercent = taxItemList[i].percentage!!
                            // Tax is the percentage of the amount after discount, rounded up. For
                            // example, 10% of 12,345 is 1,234.5, which becomes 1,235.
                            val taxValue = taxPercent.toFloat() / 100 * amountAfterDiscount
                            val cartTitle = taxView?.findViewById<TextView>(R.id.cardTitleTxt)
                            val cartVariant = taxView?.findViewById<TextView>(R.id.cardVariantTxt)
                            val cartPrice = taxView?.findViewById<TextView>(R.id.cardPriceTxt)
                            taxView?.findViewById<LinearLayout>(R.id.cardQtyLyt)?.visibility = View.INVISIBLE
                            // Only the "x 1" part of the label is given the accent colour, through
                            // a span that runs from its index to the end.
                            val fullText = "Pajak berlaku x 1"
                            val multiColorWord = "x 1"
                            val spannable = SpannableString(fullText)
                            val color: Int = ContextCompat.getColor(requireContext(), R.color.colorAccent)
                            spannable.setSpan(ForegroundColorSpan(color), fullText.indexOf(multiColorWord), fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            cartTitle?.text = spannable
                            cartVariant?.text =  getString(R.string.tax_variant_label, taxName, "$taxPercent%")
                            this.taxValue = ceil(taxValue.toDouble()).toFloat().roundToInt()
                            cartPrice?.text = Utils.rupiahFormat(this.taxValue)
                            taxAmountTotal += this.taxValue

                            requireView().findViewById<TextView>(R.id.pajakLabelTxt)?.visibility = View.VISIBLE
                            if (findTaxView == null)
                                requireView().findViewById<LinearLayout>(R.id.taxList)?.addView(taxView)
                        }
                    }
                }

                // totalTxt shows the amount after discount plus tax, while the header and footer
                // show sum plus tax without the discount.
                requireView().findViewById<TextView>(R.id.totalTxt)?.text = Utils.rupiahFormat(amountAfterDiscount + taxAmountTotal)
                requireView().findViewById<TextView>(R.id.totalHeader)?.text =  "$totalQty items"
                requireView().findViewById<TextView>(R.id.totalHargaHeader)?.text = Utils.rupiahFormat(sum + taxAmountTotal)
                requireView().findViewById<TextView>(R.id.totalFooter)?.text = "$totalQty items"
                requireView().findViewById<TextView>(R.id.totalHargaFooter)?.text = Utils.rupiahFormat(sum + taxAmountTotal)
            } else if (items != null) {
                requireView().findViewById<LinearLayout>(R.id.emptyLyt)?.visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView)?.visibility = View.GONE
                itemList.clear()
                requireView().findViewById<LinearLayout>(R.id.cardList)?.removeAllViews()
                requireView().findViewById<TextView>(R.id.totalTxt)?.text = Utils.rupiahFormat(0)
                requireView().findViewById<TextView>(R.id.totalHeader)?.text = "${itemList.size} items"
                requireView().findViewById<TextView>(R.id.totalFooter)?.text = "${itemList.size} items"
                requireView().findViewById<TextView>(R.id.totalHargaHeader)?.text = Utils.rupiahFormat(0)
                requireView().findViewById<TextView>(R.id.totalHargaFooter)?.text = Utils.rupiahFormat(0)
                sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        })
    }

    /**
     * Categories without an id are skipped, and a missing label becomes an empty title; a null
     * list leaves the pager as it is. A new adapter on childFragmentManager is made each time, and
     * the tab layout is then tied to it.
     */
    private fun setupViewPagerItems(data: List<CategoryOutlet>?) {
        if (data != null) {
            fragmentList.clear()
            fragmentTitleList.clear()
            fragmentCategory.clear()

            for (i in data.indices) {
                val catId = data[i].id ?: continue
                val fragment = ListProductEmployee.newInstance(
                    catId,
                    (storeTableName.equals("Bayarind-Web", true))
                )
                fragmentList.add(fragment)
                fragmentTitleList.add(data[i].label ?: "")
                fragmentCategory.add(catId.toString())
            }

            viewPagerAdapter = TransactionTabViewPager(
                childFragmentManager,
                fragmentList,
                fragmentTitleList
            )
            requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter = viewPagerAdapter
            requireView().findViewById<ViewPager>(R.id.viewPager)?.pageMargin = 20
            // Keeps up to three pages on each side of the current one alive.
            requireView().findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 3
            requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem = currentTabIndex
            setupTabLayout(requireView().findViewById(R.id.viewPager))
        }
    }

    /**
     * Gives each tab the tab_text_layout view so its title colour can follow selection: black on
     * tablets or white on phones when selected, tab_title_off otherwise. The listener recolours
     * tabs on change, the loop sets the first colours, and the selected tab's view is then marked
     * selected.
     */
    private fun setupTabLayout(viewPager: ViewPager) {
        context?.let { ctx ->
            requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager, true)
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        val tabTxt = tab.customView?.findViewById<TextView>(R.id.tabTitleTxt)
                        if (isTabletSize) {
                            tabTxt?.setTextColor(ContextCompat.getColor(ctx, R.color.black))
                        } else {
                            tabTxt?.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                        // Expects every custom tab view to be the LinearLayout inflated in the
                        // loop below.
                        val view = tab.customView as LinearLayout
                        view.findViewById<TextView>(R.id.tabTitleTxt)
                            .setTextColor(ContextCompat.getColor(ctx, R.color.tab_title_off))
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {

                    }
                })

            for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
                val layout = LayoutInflater.from(activity).inflate(
                    R.layout.tab_text_layout,
                    requireView().findViewById<LinearLayout>(R.id.parentTabLyt),
                    false
                ) as LinearLayout
                val textView = layout.findViewById<TextView>(R.id.tabTitleTxt)
                textView.text = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.text.toString()
                if (i == requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                    if (isTabletSize) {
                        textView.setTextColor(ContextCompat.getColor(ctx, R.color.black))
                    } else {
                        textView.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                    }
                } else {
                    textView.setTextColor(ContextCompat.getColor(ctx, R.color.tab_title_off))
                }
                layout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.customView = layout
            }

            val tab: TabLayout.Tab =
                requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
                    ?: return
            val v: View = tab.customView ?: return
            v.isSelected = true
        }
    }

    /**
     * Asks for a bill name, prefilled as "Guest HH:mm" from the current time, for example "Guest
     * 09:05". OK hides the keyboard. A blank trimmed name shows an error and keeps the dialog
     * open. Otherwise the name goes into orderName and saveOrder runs with the same flag before
     * the dialog closes. Cancel, a tap outside or a tap on the root layout closes it without
     * saving.
     */
    private fun dialogOrderName(saveAndClear: Boolean = false) {
        context?.let { ctx ->
            val dialog = Dialog(ctx, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_order_name)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val lyt = dialog.findViewById<LinearLayout>(R.id.linDialog)
            val billNameEdt = dialog.findViewById<EditText>(R.id.billNameEdt)
            val btnOk = dialog.findViewById<TextView>(R.id.btnOk)
            val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
            val currentTime = Calendar.getInstance().time
            billNameEdt.setText("Guest ${SimpleDateFormat("HH:mm", Locale.US).format(currentTime)}")

            btnOk.setOnClickListener({
                try {
                    val view = dialog.currentFocus
                    if (view?.windowToken != null) {
                        val imm = (ctx.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                billNameEdt.clearFocus()

                val sp = billNameEdt.text.toString().trim()
                if (sp.isEmpty()) {
                    DialogCustom.Builder(ctx)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_order_name))
                        .setDescription(getString(R.string.err_dialog_empty_order_name))
                        .build()
                        .show()
                    return@setOnClickListener
                }
                orderName = sp

                saveOrder(saveAndClear)

                dialog.dismiss()
            })

            lyt.setOnClickListener {
                dialog.dismiss()
            }

            btnCancel.setOnClickListener {
                dialog.dismiss()
            }

            btnOk.text = getString(R.string.btn_saved)

            dialog.show()
        }
    }

    /**
     * Sends the cart as an order create request: a new order when currentOrder is null, otherwise
     * the open order's id. The saved order is printed on the flagged printers. Then either the
     * cart is cleared for the next bill, or the saved order becomes currentOrder and
     * regenerateCard continues to the promo step.
     */
    private fun saveOrder(saveAndClear: Boolean = false) {
        // A local copy, so a missing name is filled with "Guest HH:mm" for this request only.
        var orderName = orderName
        if (orderName.isEmpty()) {
            val currentTime = Calendar.getInstance().time
            orderName = "Guest ${SimpleDateFormat("HH:mm", Locale.US).format(currentTime)}"
        }

        val items = arrayListOf<Items2>()
        // Items follow itemList order and carry their index as position. A productVariantId of
        // null or -1 is sent as null.
        itemList.forEachIndexed { index, element ->
            items.add(
                Items2(
                    if (element.productVariantId != null && element.productVariantId != -1) element.productVariantId else null,
                    element.title,
                    element.subtitle,
                    element.description,
                    element.itemPrice,
                    element.sellingPrice,
                    element.qty,
                    element.subtotalBeforeDiscount,
                    element.discount,
                    element.subtotalAfterDiscount,
                    element.subOrderId,
                    element.serverId,
                    element.promoId,
                    index,
                    element.impactId
                )
            )
        }

        currentOrderId = currentOrder?.id
        val gson = Gson()
        // The whole itemList is also sent as JSON beside the structured items.
        val json = gson.toJson(itemList)
        // Discounts go by id only. taxPercent and taxName are from the last tax row drawn, and
        // taxItemList is the full set.
        val reqOrderCreate = ReqOrderCreate(
            currentOrderId,
            storeTableId,
            customerId,
            orderName,
            items,
            taxPercent,
            taxName,
            assignToDiscount!!.map { it.id!! },
            json,
            taxItemList
        )
        orderViewModel.create(reqOrderCreate).observe(viewLifecycleOwner) { result ->
            if (result != null) {
                when (result.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        Utils.grabDataService(requireContext())

                        val data = result.data
                        if (data != null) {
                            printBill(data)
                            // Save and clear drops the order, its name and the arguments, so a
                            // later initData does not load it again. It also empties the temporary
                            // transactions and the customer selection and hides the sheet. The
                            // table selection is kept.
                            if (saveAndClear) {
                                currentOrder = null
                                currentOrderId = null
                                this.orderName = ""
                                arguments?.clear()
                                transactionViewModel.deleteAllTemporary()
                                clearViewModel()
                                view?.let {
                                    Snackbar.make(
                                        it,
                                        getString(R.string.success_save_transaction),
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                }
                                sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                            } else {
                                currentOrder = data
                                regenerateCard()
                            }
                        }

                        // Only a successful save marks the bills list for refresh.
                        orderViewModel.shouldRefreshListBills.value = true
                    }
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        Utils.grabDataService(requireContext())
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_save_transaction))
                            .setDescription(result.message)
                            .build()
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Clears only the customer selection; clearViewModelValue also clears the table.
     */
    fun clearViewModel() {
        customerViewModel.selectedCustomerId.value = null
        customerViewModel.selectedCustomerName.value = null
    }

    fun clearViewModelValue() {
        customerViewModel.selectedCustomerId.value = null
        customerViewModel.selectedCustomerName.value = null

        storeTableViewModel.selectedStoreTableId.value = null
        storeTableViewModel.selectedStoreTableName.value = null
    }

    /**
     * Inflates a card, binds it and tags it with the item id so that later updates and removals
     * can find it with findViewWithTag. Items without a sub order stay ahead of the rest. With
     * itemList [A, B, C] where only C has a sub order, a new item without one goes in at index 2,
     * and one with a sub order goes in at 3. The same index is used for itemList and cardList.
     */
    private fun addItem(item: TmpTransaction){
        val vInflater = layoutInflater
        val viewGroup = mCoordinator as ViewGroup
        val v = vInflater.inflate(R.layout.list_item_shopping_card, viewGroup, false)
        // Items without a sub order go right after the last such item; others go at the end
        val size: Int = if (item.subOrderId == null){
            itemList.filter { it.subOrderId == null }.lastIndex + 1
        }else{
            itemList.size
        }

        itemList.add(size,item)
        bindHolder(v,item)
        v.tag = item.id
        val cardList = requireView().findViewById<LinearLayout>(R.id.cardList)
        cardList?.addView(v, size)
    }


    /**
     * Rebinds the card found by tag and replaces the entry at itemPosition, which must be the
     * index of the item with the same id.
     */
    private fun updateItem(itemPosition: Int,item: TmpTransaction){
        val cardList = requireView().findViewById<LinearLayout>(R.id.cardList)
        val view = cardList?.findViewWithTag<ViewGroup>(item.id)
        bindHolder(view,item)
        itemList[itemPosition] = item
    }

    /**
     * Only items still in the waiting-list state can be removed; others get an error dialog. With
     * more than one item, that item is deleted from the temporary store and its card removed. The
     * last item instead asks to clear the whole cart, and confirming cancels the open order on the
     * server, or deletes the item locally when there is no order.
     */
    private fun removeItem(item: TmpTransaction){
        if ( item.itemState == null || item.itemState != OrderItem.State.STATE_WAITING_LIST.state){
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.dialog_title_delete_order))
                .setDescription(getString(R.string.err_dialog_delete_order))
                .build()
                .show()
        }else{
            if (itemList.size > 1 ){
                itemList.remove(item)

                transactionViewModel.deleteTmpTransactionById(item.id!!)
                val cardList = requireView().findViewById<LinearLayout>(R.id.cardList)
                val viewTemp = cardList?.findViewWithTag<ViewGroup>(item.id)
                itemList.remove(item)
                if  (viewTemp != null){
                    val cardList2 = requireView().findViewById<LinearLayout>(R.id.cardList)
                    cardList2?.removeView(viewTemp)
                }

            }else{

                ConfirmationDialog.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_delete_all_transaction))
                    .setDescription(getString(R.string.dialog_description_delete_all_transaction))
                    .setOkText(getString(R.string.btn_dialog_default_yes))
                    .setCancelText(getString(R.string.btn_dialog_default_no))
                    .setListener(object : ConfirmationDialog.ConfirmationDialogListener{
                        override fun setOnOkListener() {
                            transactionViewModel.deleteAllTemporary()
                            itemList.clear()
                            currentOrder?.let {
                                deleteOrder(it.id!!)
                            } ?: run {
                                transactionViewModel.deleteTmpTransactionById(item.id!!)
                            }


                        }

                        override fun setOnCancelListener() {
                        }

                    })
                    .build()
                    .show()
            }
        }

    }


    /**
     * Opens DialogPromoFragment in the given mode under DIALOG_TAG, replacing any dialog with that
     * tag. Its result goes to TransactionFragmentDialogPromoListener, which is given this
     * fragment.
     */
    private fun dialogPromo(dialogMode: Int){
        activity?.run {


            supportFragmentManager?.let { fm ->
                val ft = fm.beginTransaction()
                // Create and show the dialog.
                val prev = fm.findFragmentByTag(DIALOG_TAG)
                if (prev != null) ft.remove(prev)

                ft.addToBackStack(null)
                val dialogPromo  = DialogPromoFragment.newInstance(dialogMode)
                dialogPromo.setInterface(TransactionFragmentDialogPromoListener(dialogPromo,this@TransactionFragment))

                dialogPromo.show(ft, DIALOG_TAG)
            }

        }
    }


    /**
     * A tapped card opens its editor only while the item is in the waiting-list state; otherwise a
     * toast and a snackbar say it is already being processed. Items with no productVariantId open
     * DialogExtraChargesFragment by id. Others open DialogDetailTransactionNewFragment, whose
     * onDelete removes the item and its card.
     */
    private fun clickItem(item: TmpTransaction) {
        if ( item.itemState == null || item.itemState != OrderItem.State.STATE_WAITING_LIST.state){
            Toast.makeText(requireContext(), "This order already process by kitchen", Toast.LENGTH_LONG)
                .show()
            view?.let {
                Snackbar.make(it,"This order already process by kitchen",Snackbar.LENGTH_LONG)
                    .show()
            }


        }else{

            activity?.run {


                supportFragmentManager?.let { fm ->
                    val ft = fm.beginTransaction()
                    // Create and show the dialog.
                    val prev = fm.findFragmentByTag(DIALOG_TAG)
                    if (prev != null) ft.remove(prev)
                    ft.addToBackStack(null)

                    val dialog = DialogDetailTransactionNewFragment.newInstance(item.id!!)
                    dialog.setListener(object :
                        DialogDetailTransactionNewFragment.DialogDetailTransactionNewFragmentInterface {
                        override fun onDelete() {
                            itemList.remove(item)
                            transactionViewModel.deleteTmpTransactionById(item.id!!)
                            val cardList = requireView().findViewById<LinearLayout>(R.id.cardList)
                            val viewTemp = cardList?.findViewWithTag<ViewGroup>(item.id)
                            itemList.remove(item)
                            if  (viewTemp != null){
                                val cardList2 = requireView().findViewById<LinearLayout>(R.id.cardList)
                                cardList2?.removeView(viewTemp)
                            }
                        }

                    })

                    if (item.productVariantId == null) {
                        val dialog2 = DialogExtraChargesFragment.newInstance(item.id!!)
                        dialog2.show(ft, DIALOG_TAG)
                    } else {
                        dialog.show(ft, DIALOG_TAG)
                    }
                }

            }

        }


    }



    /**
     * Fills one card. The title is the item title with the subtitle appended when the two differ,
     * the price is subtotalBeforeDiscount, and the note is the description. Items that already
     * have a sub order id are drawn grey, and new ones black. On tablets the quantity is appended
     * to the title as ", x 3" in its own colour; on phones it goes into the separate qty field as
     * "3 x".
     */
    @SuppressLint("SetTextI18n")
    private fun bindHolder(itemView: View?, item: TmpTransaction){
        val title: TextView? = itemView?.findViewById(R.id.orderName)
        val price: TextView? = itemView?.findViewById(R.id.orderPrice)
        val note: TextView? = itemView?.findViewById(R.id.orderAddOn)
        val trash: LinearLayout? = itemView?.findViewById(R.id.trashIcon)
        val qty: TextView? = itemView?.findViewById(R.id.orderQty)

        when (isTabletSize){
            true -> {
                var billName =  "${item.title ?: ""}"
                val sizeOrColor = item.subtitle
                if ( billName != sizeOrColor ) billName+=sizeOrColor

                val xItem = "x ${item.qty}"
                var concat = "$billName, $xItem"
                val spannableString = SpannableString(concat)
                val color: Int = if (item.subOrderId != null){
                    ContextCompat.getColor(requireContext(), R.color.grey500)
                }else{
                    ContextCompat.getColor(requireContext(), R.color.colorAccent)

                }
                val redSpan = ForegroundColorSpan(color)
                spannableString.setSpan(redSpan, concat.indexOf(xItem), concat.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                title?.text = spannableString
                val billPrice: String? = item.subtotalBeforeDiscount?.let { Utils.rupiahFormat(it) }

                price?.text = billPrice

                val desc = item.description ?: ""
                note?.text = if (desc.isEmpty()) "" else desc


                if (item.subOrderId != null){
                    title?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                    price?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                    note?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                }else{
                    title?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    price?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    note?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                }

                trash?.setOnClickListener {
                    removeItem(item)
                }

                itemView?.setOnClickListener {
                    clickItem(item)
                }
            }

            false -> {
                var billName =  "${item.title ?: ""}"
                val sizeOrColor = item.subtitle
                if ( billName != sizeOrColor ) billName+=sizeOrColor
                val billQty ="${item.qty} x"


                title?.text = billName
                qty?.text = billQty
                val billPrice: String? = item.subtotalBeforeDiscount?.let { Utils.rupiahFormat(it) }

                price?.text = billPrice

                val desc = item.description ?: ""
                note?.text = if (desc.isEmpty()) "" else desc

                if (item.subOrderId != null){
                    title?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                    price?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                    note?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                }else{
                    title?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    price?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                    note?.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey500))
                }

                trash?.setOnClickListener {
                    removeItem(item)
                }

                itemView?.setOnClickListener {
                    clickItem(item)
                }
            }
        }
    }



    override fun onResume() {
        super.onResume()
        // Both receivers are registered on every resume and unregistered in onPause.
        requireActivity().registerReceiver(fcmBroadCast, IntentFilter("RECEIVER_ORDER"))
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(productBroadCast, IntentFilter("RECEIVER_SERVICE_PRODUCT_RUNNING"))
        // Empties the search box on every resume. setText runs the watcher's empty-text branch,
        // which also restores the category tabs.
        val searchEdt = requireView().findViewById<EditText>(R.id.searchEdt)
        searchEdt?.setText("")

        context?.let {
            // Runs only after a return from the settings screen. If permission is still missing,
            // an error dialog appears and the shared view model is flagged with a permission
            // error.
            if(requestPermission) {
                requestPermission = false
                if(!checkPermission()) {
                    DialogCustom.Builder(it)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.err_permission_camera))
                        .build()
                        .show()
                    mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    mViewModel.isError().value = true
                }
            }
        }
    }



    override fun onPause() {
        super.onPause()
        requireActivity().unregisterReceiver(fcmBroadCast)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(productBroadCast)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // unregisterReceiver on the activity throws when the receiver was already removed in
        // onPause; the catch absorbs that.
        try {
            customerViewModel.selectedCustomerId.value = null
            customerViewModel.selectedCustomerName.value = null
            requireActivity().unregisterReceiver(fcmBroadCast)
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(productBroadCast)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Looks up the scanned SKU among the outlet's product variants. A match is added to the cart
     * as a new temporary transaction, which the cart observer then draws. No match shows an error
     * dialog.
     */
    private fun getDetailVariant(sku: String) {
        val detailVariant = productOutletViewModel.getDetailVariantBySku(sku)
        if (detailVariant != null) {
            transactionViewModel.addNewTmpTransaction(
                detailVariant.id,
                detailVariant.variantId,
                detailVariant.categoryId,
                detailVariant.name,
                detailVariant.variantName,
                "",
                detailVariant.sellingPrice,
                detailVariant.image
            )
        } else {
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle("SCAN PRODUCT")
                .setDescription("Produk tidak tersedia!")
                .build()
                .show()
        }
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
     * granted. One denial gives -1, and two give -2.
     */
    private fun checkPermission(): Boolean {
        val result = (ContextCompat.checkSelfPermission(
            requireContext(),
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
                + ContextCompat.checkSelfPermission(
            requireContext(),
            android.Manifest.permission.CAMERA
        ))

        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The answer is not handled here; onPermissionRequestResult acts when requestCode 64207 is
     * observed.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(), arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            ), 64207
        )
    }

    /**
     * Reads the grant results from the shared view model; a missing or empty array does nothing.
     * If any permission was denied and the system still allows a rationale, the dialog offers to
     * ask again; otherwise it offers the app settings. Cancelling either dialog flags an error on
     * the shared view model. When all are granted, the scanner opens.
     */
    private fun permissionResult() {
        val grantResults = mViewModel.grantResults.value
        if (grantResults != null && grantResults.isNotEmpty()) {
            val anyPermissionDenied = grantResults.contains(PackageManager.PERMISSION_DENIED)
            if (anyPermissionDenied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        android.Manifest.permission.CAMERA
                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(
                            getString(
                                R.string.dialog_description_camera,
                                getString(R.string.app_name)
                            )
                        )
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun setOnOkListener() {
                                requestPermission()
                            }

                            override fun setOnCancelListener() {
                                mViewModel.isError().value = true
                            }

                        })
                        .build()
                        .show()
                } else {
                    // Rationale can no longer be shown, so send the user to the app settings
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(
                            getString(
                                R.string.dialog_description_camera,
                                getString(R.string.app_name)
                            )
                        )
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun setOnOkListener() {
                                directToAllowedPermissionManualy()
                            }

                            override fun setOnCancelListener() {
                                mViewModel.isError().value = true
                            }

                        })
                        .build()
                        .show()
                }
            } else {
                openDialogBarcode()
            }
        }

    }

    /**
     * Sets requestPermission so that onResume checks again on return. It then opens the MIUI
     * permission screen on MIUI devices, or the app details settings elsewhere.
     */
    private fun directToAllowedPermissionManualy() {
        val c = context
        if (c != null) {
            requestPermission = true
            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(c)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", requireActivity().packageName, null)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Loads the store's printers. Each printer flagged otomaticWhenSave prints the bill, and each
     * printer flagged kitchenWhenSave prints a kitchen ticket. A printer is used only when
     * BluetoothHelper holds a socket with its address, and a socket that is not connected starts
     * the printer service instead of printing. Without a logged-in store nothing prints.
     */
    private fun printBill(order: Order) {
        val printerList = ArrayList<Printer>()
        val userFunction = UserFunction.getInstance()
        val loginSession = userFunction.loginSession

        loginSession?.store?.let { store ->
            printerViewModel.findByStoreId((store.id ?: 0).toLong()).observe(viewLifecycleOwner) {
                printerList.clear()
                if (!it.isNullOrEmpty()) {
                    printerList.addAll(it)
                    // A printer with both flags set prints both the bill and the kitchen ticket.
                    val printBills = printerList.filter { it.otomaticWhenSave == 1 }
                    for (printerBill in printBills) {

                        val printerSocket =
                            BluetoothHelper.getInstance().getPrinterSocket().find {
                                it.printer.address == printerBill.address
                            }
                        printerSocket?.let { socket ->
                            if (socket.socket.isConnected) {
                                PrinterOrderHelper(
                                    requireActivity(),
                                    order,
                                    socket.socket
                                ).printOut()
                            } else
                                BluetoothHelper.getInstance().startPrinterService(
                                    requireContext(),
                                    socket.printer
                                )
                        }
                    }
                    val printKitchens = printerList.filter { it.kitchenWhenSave == 1 }
                    for (printerKitchen in printKitchens) {
                        val printerSocket =
                            BluetoothHelper.getInstance().getPrinterSocket().find {
                                it.printer.address == printerKitchen.address
                            }
                        printerSocket?.let { socket ->
                            if (socket.socket.isConnected) {
                                PrinterOrderHelper(
                                    requireActivity(),
                                    order,
                                    socket.socket
                                ).printKitchen()
                            } else
                                BluetoothHelper.getInstance().startPrinterService(
                                    requireContext(),
                                    socket.printer
                                )
                        }
                    }
                }
            }
        }
    }
}
