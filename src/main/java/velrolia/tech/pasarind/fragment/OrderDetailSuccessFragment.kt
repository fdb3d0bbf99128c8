/*
 * Shows the detail of one order, fetched by the id passed in the arguments, and offers the actions
 * that fit its state. loadData observes OrderViewModel.detail, stores the result in currentOrder,
 * fills the views for the confirm, paid, cancelled or expired state, and then adds refund,
 * shipping and menu details. Paying, adding items, cancelling, sending the bill and printing all
 * read currentOrder, so they only work fully after a load has succeeded. Paying first needs an
 * open cashier log. regenerateCard then copies the order's items into temporary transactions, and
 * checkPromo opens a promo dialog or the confirmation screen. Broadcasts registered in onResume
 * and onAttach trigger reloads or end the printing wait.
 */
package velrolia.tech.pasarind.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_order_detail_success.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.OrderItemAdapter
import velrolia.tech.pasarind.adapter.RefundAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.private_interface.ApplyPromo
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.Payment
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.database.model.Product
import velrolia.tech.pasarind.database.model.ProductVariant
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.Shipping
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.fragment.dialog.AppAlertDialog
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.DialogShare
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.util.Utils.Factory
import velrolia.tech.pasarind.viewmodel.InvoiceViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber

/**
 * Order detail screen. It is driven by the activity-scoped view models and by broadcasts, and it
 * keeps the loaded order in currentOrder for its actions.
 */
class OrderDetailSuccessFragment : BaseFragment() {
    /**
     * Read from the arguments. When true, each successful load empties the options menu and hides
     * the add-order button, whatever the order's state.
     */
    private var fromEasyInvoice = false
    /**
     * Created in onViewCreated over itemList. It must exist before loadData runs, because loadData
     * notifies it.
     */
    private lateinit var adapter: OrderItemAdapter
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var splasViewModel: SplashViewModel
    /**
     * Assigned only in onCreateOptionsMenu. loadData checks isInitialized before touching it, and
     * the state-specific rendering is skipped until it has been set.
     */
    private lateinit var menu: Menu
    /**
     * Taken from the arguments. Bundle.getInt returns 0 when the key is absent, so this is null
     * only when there are no arguments at all. In that case loads, delivery and sharing do
     * nothing.
     */
    private var orderId: Int? = null

    internal lateinit var orderViewModel: OrderViewModel
    /**
     * The latest order from a successful detail load. It is null before then, and it is also set
     * to null when a success carries no data. Send bill, add, cancel, print and regenerateCard all
     * read it.
     */
    internal var currentOrder: Order? = null
    private var currentOrderId: Int? = null

    private val tmpItemList = mutableListOf<TmpTransaction>()

    /**
     * Set only for orders with storeTableId 0 and shipping data. It is passed to the shipping
     * detail screen and stays null for other orders.
     */
    private var shipping: Shipping? = null
    /**
     * Shared by reference with the adapter. Each load clears and refills it in place, so the
     * adapter never needs replacing.
     */
    private var itemList = mutableListOf<OrderItem>()
    private var isTablet: Boolean = false

    private lateinit var transactionViewModel: TransactionViewModel
    /**
     * Empty until a paid order is loaded. It then holds the mapped payment method name that is
     * passed to the bill preview.
     */
    private var payMethod = ""

    private var printerList:MutableList<Printer> = arrayListOf()

    /**
     * Kept from the order's invoice and only overwritten when a new load carries an invoice. The
     * invoice broadcast reloads the screen only when its id matches this value.
     */
    private var invoiceId: Int? = null
    private lateinit var invoiceViewModel: InvoiceViewModel

    /**
     * Argument keys read in onViewCreated: the order id and the easy-invoice flag.
     */
    companion object {
        const val ARG_ORDER_ID = "orderId"
        const val FROM_EASY_INVOICE = "easyInvoice"
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the caller attaches the returned view to the parent.
        return inflater.inflate(R.layout.fragment_order_detail_success, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this, onCreateOptionsMenu is never called, menu stays uninitialised, and
        // loadData skips its whole state section.
        setHasOptionsMenu(true)
        Order.setContext(requireContext())

        // This resource boolean decides the toolbar setup and which menu items the confirm state
        // adds.
        isTablet = resources.getBoolean(R.bool.isTablet)

        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        // Tablets get an up arrow and a title on the toolbar. Both branches pop the back stack
        // when leftMenuLyt is tapped.
        if (isTablet) {
            (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(
                true
            )
            (activity as AppCompatActivity).supportActionBar?.setTitle(getString(R.string.page_detail_order_success))

            leftMenuLyt?.setOnClickListener {  findNavController().popBackStack()  }
        } else {
            Timber.e("ALEX 1")
            leftMenuLyt?.setOnClickListener { findNavController().popBackStack() }
        }

        // getInt defaults to 0 and getBoolean defaults to false when a key is missing.
        arguments?.let {
            orderId = it.getInt(ARG_ORDER_ID)
            fromEasyInvoice = it.getBoolean(FROM_EASY_INVOICE)
        }

        // All view models are scoped to the activity. The refresh flags observed below are
        // therefore shared with other screens hosted by the same activity.
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        splasViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)

        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        invoiceViewModel = ViewModelProvider(requireActivity()).get(InvoiceViewModel::class.java)

        transactionViewModel =
            ViewModelProvider(requireActivity()).get(TransactionViewModel::class.java)

        // The adapter renders itemList directly, and loadData fills that list.
        adapter = OrderItemAdapter(requireContext(), itemList)

        mRecyclerView?.layoutManager = LinearLayoutManager(mRecyclerView?.context)
        (mRecyclerView?.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        mRecyclerView?.adapter = adapter

        // Pull-to-refresh runs the same full reload as the first load.
        mSwipeRefreshLayout?.setOnRefreshListener {
            loadData()
        }

        // Posting defers the first load until the refresh layout is attached and laid out. The
        // LOADING state can then show the spinner on it.
        mSwipeRefreshLayout?.post(Runnable {
            loadData()
        })

        // Another screen or the order broadcast sets this flag to true, which causes a full
        // reload. The flag is not reset here, so a new view that observes it while it is still
        // true reloads again.
        orderViewModel.shouldRefreshListBills.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                loadData()
            }
        })

        // When true, only the network-only detail fetch runs. Its observer leaves the views
        // untouched.
        orderViewModel.shouldRefreshDetailBills.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                loadDataOnlyFromInternet()
            }
        })

        // The bill preview gets the loaded order, which may still be null, and the payMethod set
        // by a paid load.
        sendBillBtn?.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelable("ARG_ORDER", currentOrder)
            bundle.putString("payMethod", payMethod)
            findNavController().navigate(R.id.billPreviewFragment, bundle)
        }

        // The loading dialog opened here is closed by printBill on its error paths and after
        // printing. When a printer service has to be started, receiverConnectPrinter closes it.
        printBtn?.setOnClickListener {
            Utils.Factory.showLoadingDialog(requireContext())
            printBill()
        }

        shareInvoiceBtn?.setOnClickListener {
            showDialogShare()
        }

        // The footer add and cancel buttons share their handlers with the matching menu items.
        tambahOrderMenu?.setOnClickListener {
            addMenu()
        }

        btnCancel?.setOnClickListener {
            cancelMenu()
        }

        cancelBtn?.setOnClickListener {
            cancelMenu()
        }

        // The confirmation dialog opens only when orderId is set. What happens on OK is up to
        // SetToDeliverConfirmationListener, which gets this fragment and the id.
        deliveryBtn?.setOnClickListener {
            orderId?.let { orderId ->
                val listener = SetToDeliverConfirmationListener(this, orderId)

                ConfirmationDialog.Builder(requireContext())
                    .setTitle(getString(R.string.page_detail_order_success))
                    .setDescription(getString(R.string.dialog_content_delivery_order))
                    .setOkText(getString(R.string.btn_dialog_default_yes))
                    .setCancelText(getString(R.string.btn_dialog_default_no))
                    .setListener(listener)
                    .build()
                    .show()
            }
        }

        // The order id is added only when present, and the shipping may be null if the order has
        // not been loaded as an e-commerce order.
        btnShipping?.setOnClickListener {
            val bundle = Bundle()
            orderId?.let { bundle.putInt("ARG_ORDER_ID", it) }
            bundle.putParcelable("ARG_SHIPPING", shipping)
            findNavController().navigate(R.id.detailShippingFragment, bundle)
        }

        // The print URL request is observed for the view's lifetime. A null response counts as
        // ERROR. On success, the relative url from the response is appended to a fixed host string
        // and opened in the web view screen with the print flag set.
        btnPrintResi?.setOnClickListener {
            orderViewModel.getUrlPrint(orderId.toString()).observe(viewLifecycleOwner, androidx.lifecycle.Observer { res ->
                when(res?.status ?: Resource.Status.ERROR) {
                    Resource.Status.SUCCESS -> {
                        Utils.Factory.hideLoadingDialog()
                        res.data?.let {
                            val title = getString(R.string.cetak_resi)
                            val url = "https://devstag.shop.example:2020"+it.url
                            Timber.e("_ $url")
                            val bundle = Bundle().apply {
                                putString("ARG_TITLE", title)
                                putString("ARG_URL", url)
                                putBoolean("ARG_PRINT", true)
                            }
                            findNavController().navigate(R.id.webViewFragment, bundle)
                        }

                    }
                    Resource.Status.LOADING -> {
                        Utils.Factory.showLoadingDialog(requireContext())
                    }
                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()
                        AppAlertDialog.show(childFragmentManager, "Oops", res.message, true)
                    }
                }
            })
        }
    }

    /**
     * Marks the order as delivered. On success, either dialog button flags the detail for a refresh
     * and OK also reloads the order. It returns early when no activity is attached.
     */
    fun setToDeliver(orderId: Int) {
        val activity = activity ?: return
        Utils.Factory.showLoadingDialog(activity)
        orderViewModel.setDeliveryOrder(orderId)
            .observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                // A null status or LOADING falls to else. The loading dialog opened above stays up
                // until SUCCESS or ERROR arrives.
                when (it?.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.Factory.hideLoadingDialog()
                        val listener = SetToDeliverDialogListener(this)

                        DialogCustom.Builder(activity).setStatus(true)
                            .setTitle(getString(R.string.page_detail_order_success))
                            .setDescription(getString(R.string.dialog_content_success_order_delivered))
                            .setListener(listener)
                            .build().show()
                    }
                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()
                        DialogCustom.Builder(activity).setStatus(false)
                            .setTitle(getString(R.string.page_detail_order_success))
                            .setDescription(it.message)
                            .build().show()
                    }
                    else -> {}
                }
            })
    }

    /**
     * Every optional row is hidden before the fetch so rows from a previously rendered state do
     * not linger. Each state branch below shows its own rows again.
     */
    internal fun loadData() {
        cancelLyt?.visibility = View.GONE
        cancelledByLyt?.visibility = View.GONE
        cancelledDateLyt?.visibility = View.GONE
        cancelledReasonLyt?.visibility = View.GONE

        paymentMethodLyt?.visibility = View.GONE
        paymentDateLyt?.visibility = View.GONE
        totalPaymentLyt?.visibility = View.GONE
        paymentChangeLyt?.visibility = View.GONE
        cashierNameLyt?.visibility = View.GONE

        refundRv?.visibility = View.GONE

        orderId?.let { orderId ->
            orderViewModel.detail(orderId).observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                when (it?.status) {
                    Resource.Status.SUCCESS -> {
                        // Assigned before the null check. A success without data therefore clears
                        // currentOrder and renders nothing, and the spinner keeps its previous
                        // state.
                        currentOrder = it.data
                        currentOrder?.let { data ->

                            mSwipeRefreshLayout?.isRefreshing = false
                            errorLyt?.visibility = View.GONE
                            successLyt?.visibility = View.VISIBLE

                            // An order with fromBayarind equal to 1 hides the share button here.
                            if(data.fromBayarind == 1) {
                                shareInvoiceBtn.visibility = View.GONE
                            }

                            // Converts the server timestamp pattern into a day, abbreviated month
                            // and year display. Locale.US keeps the month names in English.
                            orderDateTxt?.text = data.created.toString().convertDate(
                                "yyyy-MM-dd HH:mm:ss",
                                "dd MMM yyyy",
                                Locale.US
                            )

                            // Stored for matching the RECEIVER_INVOICE broadcast.
                            data.invoice?.let { invoice ->
                                invoiceId = invoice.id
                            }

                            // The issuer row appears only when the order carries jalin payment
                            // detail, and is hidden otherwise.
                            data.jalin?.let { jalinPayDetail ->
                                issuerLyt.visibility = View.VISIBLE
                                issuerNameTxt.text = jalinPayDetail.issuerName
                            }?: run {
                                issuerLyt.visibility = View.GONE
                            }

                            // Without a payment record the payment type reads "-".
                            data.payment?.let { payment ->
                                if (payment.paymentMethod == Payment.PaymentOption.CASH.name) {
                                    paymentTypeTxt?.text = Payment.PaymentOption.CASH.name
                                } else {
                                    paymentTypeTxt?.text = Payment.PaymentOption.NON_CASH.name
                                }
                                paymentTypeTxt?.text = payment.paymentMethod
                            }?: run {
                                paymentTypeTxt?.text = "-"
                            }

                            // Both amounts are formatted as rupiah. A missing total payment shows
                            // "-" and a missing change shows an empty text.
                            customerPaymentTxt?.text = data.totalPayment?.let {
                                Factory.rupiahFormat(it)
                            }?: run {
                                "-"
                            }

                            data.paymentChange?.let {
                                paymentChangeTxt?.text = Factory.rupiahFormat(it)
                            }?: run {
                                paymentChangeTxt?.text = ""
                            }

                            data.orderName?.let { name ->
                                billNameTxt?.text = name
                            }?: run {
                                billNameTxt?.text = "-"
                            }

                            // The list is cleared and the adapter notified first, so the list
                            // shows empty when subOrder is null. Otherwise items from every
                            // sub-order are appended in order: sub-orders with 2 and 3 items give
                            // 5 rows. Each row is a new OrderItem holding the listed fields, and
                            // unlisted fields keep their defaults.
                            itemList.clear()
                            adapter.notifyDataSetChanged()
                            data.subOrder?.let { subOrder ->
                                for (i in subOrder.indices) {
                                    subOrder[i].items?.let { items ->
                                        for (j in items.indices) {
                                            itemList.add(
                                                OrderItem(
                                                    id = items[j].id,
                                                    subOrderId = items[j].subOrderId,
                                                    productVariantId = items[j].productVariantId,
                                                    title = items[j].title,
                                                    subtitle = items[j].subtitle,
                                                    notes = items[j].notes,
                                                    basicPrice = items[j].basicPrice,
                                                    sellingPrice = items[j].sellingPrice,
                                                    requestQuantity = items[j].requestQuantity,
                                                    rejectedQuantity = items[j].rejectedQuantity,
                                                    approvedQuantity = items[j].approvedQuantity,
                                                    subtotalBeforeDiscount = items[j].subtotalBeforeDiscount,
                                                    totalDiscount = items[j].totalDiscount,
                                                    subtotalAfterDiscount = items[j].subtotalAfterDiscount,
                                                    discountDetail = items[j].discountDetail,
                                                    itemState = items[j].itemState
                                                )
                                            )
                                        }
                                    }
                                }

                                adapter.notifyDataSetChanged()
                            }

                           // Requires data.total to be non-null. The !! throws otherwise.
                           totalBeforeDiscountTxt?.text =
                                Factory.rupiahFormat(data.total!!)

                            // Old tax rows are removed so repeated loads do not stack them. Each
                            // tax whose taxValue truncates to an int above 0 gets a row with its
                            // name, value and percent sign, plus its amount. A tax below that
                            // hides the layout only if no row has been added yet. taxValue and
                            // taxAmount must be non-null for any tax reached.
                            taxLyt?.removeAllViews()
                            data.tax?.let { taxList ->
                                for (code in taxList.indices) {
                                    if (((taxList[code].taxValue!!).toInt()) > 0) {
                                        taxLyt?.visibility = View.VISIBLE
                                        val view =
                                            layoutInflater.inflate(R.layout.list_item_tax_order, mCoordinator as ViewGroup?, false)
                                        view.findViewById<TextView>(R.id.tax_name).text = getString(
                                            R.string.tax_variant_label, taxList[code].taxName, taxList[code].taxValue.toString()+"%"
                                        )
                                        view.findViewById<TextView>(R.id.tax_value).text =
                                            Factory.rupiahFormat((taxList[code].taxAmount!!).toInt())
                                        taxLyt?.addView(view)
                                    } else if (taxLyt?.childCount == 0) {
                                        taxLyt?.visibility = View.GONE
                                    }
                                }
                            }

                            // The same grand total fills both the body and the header, with "Rp 0"
                            // when it is missing.
                            grandTotalTxt?.text =
                                data.grandTotal?.let { it1 -> Factory.rupiahFormat(it1) } ?: "Rp 0"

                            grandTotalHeaderTxt?.text =
                                data.grandTotal?.let { it1 -> Factory.rupiahFormat(it1) } ?: "Rp 0"

                            // The fee row is hidden first and shown only for a fee above 0, so a
                            // zero or null fee leaves it hidden.
                            additionalLyt?.visibility = View.GONE
                            data.additionalFee?.let { fee ->
                                if (fee > 0) {
                                    additionalLyt?.visibility = View.VISIBLE
                                    additionalTxt?.text =
                                        Factory.rupiahFormat(fee)
                                }
                            }

                            // The customer's name is shown when a customer is set, otherwise the
                            // order name. Table label: a QR point's label is used when present.
                            // With no invoice transaction type the order is shown as take away. A
                            // QR dynamic type, compared ignoring case, shows the QR cashier label.
                            // Any other case hides the table row.
                            customerNameTxt?.text = data.customer?.name ?: data.orderName
                            data.qrPoint?.let {
                                tableNameTxt?.text = it.label
                            } ?: run {
                                if(data.invoice?.transactionType.isNullOrEmpty()) {
                                    tableNameTxt?.text = getString(R.string.take_away)
                                }else{
                                    if (data.invoice?.transactionType.equals(getString(R.string.qr_dynamic), true)) {
                                        tableNameTxt?.text = getString(R.string.qr_cashier)
                                    }
                                    else {
                                        if ((data.storeTableId?:-5) == 0) {
                                            tableNameLyt?.visibility = View.GONE
                                        }else{
                                            tableNameLyt?.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                            // Picks one of two fixed source labels from the fromBayarind flag.
                            orderFromTxt?.text =
                                if (data.fromBayarind == 1) "Bayarind Apps" else "Cashier"

                            if (::menu.isInitialized) {
                                // Items from the previous load are removed before this state adds
                                // its own, so reloads never duplicate menu entries.
                                menu.clear()

                                // Shows the invoice id or "-". The RRN row stays hidden unless the
                                // paid branch shows it.
                                invoiceTxt.text = (data.invoice?.id ?: "-").toString()
                                rrnLyt.visibility = View.GONE
                                when (data.stateId) {
                                    // Confirm state. For orders with fromBayarind 0, tablets add
                                    // add, pay and share items, and phones add only pay. Tablets
                                    // also always add cancel. The cashier row is shown only in the
                                    // fromBayarind 0 case.
                                    Order.State.STATE_CONFIRM.state -> {
                                        if (isTablet) {
                                            if (data.fromBayarind == 0) {
                                                var menuItem: MenuItem? = menu.add(
                                                    1,
                                                    Order.Menu.TAMBAH.menuId,
                                                    Menu.FIRST + 0,
                                                    Order.Menu.TAMBAH.menuName
                                                )
                                                // Of the tablet items, only pay is shown in the
                                                // toolbar when there is room (with its text). The
                                                // others go to the overflow.
                                                menuItem!!.setIcon(R.drawable.ic_add_white_24dp)
                                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

                                                menuItem = menu.add(
                                                    1,
                                                    Order.Menu.BAYAR.menuId,
                                                    Menu.FIRST + 1,
                                                    Order.Menu.BAYAR.menuName
                                                )
                                                menuItem!!.setIcon(R.drawable.ic_payment_white_24dp)
                                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)

                                                menuItem = menu.add(
                                                    1,
                                                    Order.Menu.SHARE.menuId,
                                                    Menu.FIRST + 2,
                                                    Order.Menu.SHARE.menuName
                                                )
                                                menuItem!!.setIcon(R.drawable.ic_payment_white_24dp)
                                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

                                                cashierNameLyt?.visibility = View.VISIBLE
                                                cashierTxt?.text = data.cashier?.name ?: ""
                                            }

                                            // The cancel item is added on tablets whatever the
                                            // order's source, with the same ordering value as
                                            // share.
                                            var menuItem: MenuItem? = menu.add(
                                                1,
                                                Order.Menu.BATALKAN.menuId,
                                                Menu.FIRST + 2,
                                                Order.Menu.BATALKAN.menuName
                                            )
                                            menuItem!!.setIcon(R.drawable.ic_close_white_24dp)
                                            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

                                            orderStatusTxt?.text = Order.State.STATE_CONFIRM.stateName


                                        } else {
                                            if (data.fromBayarind == 0) {
                                                var menuItem: MenuItem? = menu.add(
                                                    1,
                                                    Order.Menu.BAYAR.menuId,
                                                    Menu.FIRST + 1,
                                                    Order.Menu.BAYAR.menuName
                                                )
                                                // On phones the pay item is the only menu entry in
                                                // this state.
                                                menuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
                                                cashierNameLyt?.visibility = View.VISIBLE
                                                cashierTxt?.text = data.cashier?.name ?: ""
                                            }

                                            orderStatusTxt?.text = Order.State.STATE_CONFIRM.stateName
                                        }
                                        // An open order can be shared as an invoice but has no
                                        // bill to send yet.
                                        shareInvoiceBtn?.visibility = View.VISIBLE
                                        sendBillBtn?.visibility = View.GONE
                                    }

                                    // Paid state: shows the cashier and the payment method mapped
                                    // through Order.replacePaymentOption. That mapped value is
                                    // also kept in payMethod for the bill preview.
                                    Order.State.STATE_PAID.state -> {
                                        orderStatusTxt?.text = Order.State.STATE_PAID.stateName
                                        cashierNameLyt?.visibility = View.VISIBLE
                                        cashierTxt?.text = data.cashier?.name ?: ""

                                        payMethod = data.payment?.paymentMethod ?: "-"

                                        payMethod = Order.replacePaymentOption(payMethod)

                                        paymentMethodTxt?.text = payMethod
                                        paymentMethodLyt?.visibility = View.VISIBLE


                                        // entryTime is turned into a string before conversion, so
                                        // a missing entry time passes the text "null".
                                        paymentDateTxt?.text =
                                            Factory.timestampToDate(data.payment?.entryTime.toString())

                                        // Uses the payment's rrn, then its paymentReference, then
                                        // "-".
                                        val rrn = data.payment?.rrn ?: data.payment?.paymentReference
                                        rrnTxt?.text = rrn ?: "-"
                                        rrnLyt.visibility = View.VISIBLE

                                        paymentMethodLyt?.visibility = View.VISIBLE

                                        // The total and change texts are filled, but their rows
                                        // are hidden for paid orders.
                                        totalPaymentTxt?.text = data.totalPayment?.let {
                                            Factory.rupiahFormat(it)
                                        }?: run {
                                            "-"
                                        }
                                        totalPaymentLyt?.visibility = View.GONE

                                        data.paymentChange?.let {
                                            paymentChangeCustomerTxt?.text =
                                                Factory.rupiahFormat(it)
                                        } ?: run {
                                            paymentChangeCustomerTxt?.text =
                                                ""
                                        }
                                        paymentChangeLyt?.visibility = View.GONE

                                        // A paid order can no longer get items or be cancelled
                                        // from the footer. It can send its bill but not share an
                                        // invoice.
                                        tambahOrderMenu?.visibility = View.GONE
                                        btnCancel?.visibility = View.GONE

                                        shareInvoiceBtn?.visibility = View.GONE
                                        sendBillBtn?.visibility = View.VISIBLE
                                    }

                                    // Cancelled state: hides printing and the footer, and shows
                                    // who cancelled, when and why. The date uses a day, month,
                                    // year and time pattern, with "-" when missing.
                                    Order.State.STATE_CANCELLED.state -> {

                                        printBillLyt?.visibility = View.GONE

                                        orderStatusTxt?.text =
                                            Order.State.STATE_CANCELLED.stateName

                                        cancelledByTxt?.text = data.cancelBy?.name ?: ""
                                        val cancelDate = data.cancelDate

                                        cancelDate?.let { date ->
                                            cancelledDateTxt?.text = date.convertDate(
                                                "yyyy-MM-dd HH:mm:ss",
                                                "dd MMM yyyy HH:mm",
                                                Locale.US
                                            )
                                        } ?: run {
                                            cancelledDateTxt?.text = "-"
                                        }
                                        cancelledReasonTxt?.text = data.reason ?: ""

                                        cancelledByLyt?.visibility = View.VISIBLE
                                        cancelledDateLyt?.visibility = View.VISIBLE
                                        cancelledReasonLyt?.visibility = View.VISIBLE
                                        sendBillBtn?.visibility = View.VISIBLE
                                        cancelLyt?.visibility = View.VISIBLE
                                        tambahOrderMenu?.visibility = View.GONE
                                        btnCancel?.visibility = View.GONE
                                        shareInvoiceBtn?.visibility = View.GONE
                                        footerLyt?.visibility = View.GONE
                                    }

                                    // Expired state: the same rows as cancelled, only with the
                                    // expired status name.
                                    Order.State.STATE_EXPIRED.state -> {
                                        printBillLyt?.visibility = View.GONE
                                        orderStatusTxt?.text = Order.State.STATE_EXPIRED.stateName
                                        cancelledByTxt?.text = data.cancelBy?.name ?: ""
                                        val cancelDate = data.cancelDate

                                        cancelDate?.let { date ->
                                            cancelledDateTxt?.text = date.convertDate(
                                                "yyyy-MM-dd HH:mm:ss",
                                                "dd MMM yyyy HH:mm",
                                                Locale.US
                                            )

                                        } ?: run {
                                            cancelledDateTxt?.text = "-"
                                        }
                                        cancelledReasonTxt?.text = data.reason ?: ""

                                        cancelledByLyt?.visibility = View.VISIBLE
                                        cancelledDateLyt?.visibility = View.VISIBLE
                                        cancelledReasonLyt?.visibility = View.VISIBLE
                                        sendBillBtn?.visibility = View.VISIBLE
                                        cancelLyt?.visibility = View.VISIBLE
                                        tambahOrderMenu?.visibility = View.GONE
                                        btnCancel?.visibility = View.GONE
                                        shareInvoiceBtn?.visibility = View.GONE
                                        footerLyt?.visibility = View.GONE
                                    }
                                }

                                // A refund status overrides the state name: 1 shows partial
                                // refund, 2 full refund and 3 void. Any other value keeps the
                                // state text. For example, a paid order with refundStatus 2 reads
                                // "Full Refund".
                                when (data.refundStatus) {
                                    1 -> orderStatusTxt?.text = "Refund Partial"
                                    2 -> orderStatusTxt?.text = "Full Refund"
                                    3 -> orderStatusTxt?.text = "Void"
                                }
                            }

                            // Adding items is never offered for fromBayarind 1 orders or
                            // storeTableId -3, in any state.
                            if (data.fromBayarind == 1 || data.storeTableId == -3) {
                                tambahOrderMenu?.visibility = View.GONE
                            }

                            // Orders linked to an easy invoice lose the whole menu built above,
                            // along with the add button.
                            if (data.invoice?.idEasyInvoice != null) {
                                if (::menu.isInitialized) menu.clear()
                                tambahOrderMenu?.visibility = View.GONE
                            }

                            if (fromEasyInvoice) {
                                if (::menu.isInitialized) menu.clear()
                                tambahOrderMenu?.visibility = View.GONE
                            }

                            // E-commerce case: storeTableId 0 together with shipping data. The
                            // adapter switches to its e-commerce rendering, and the shipping is
                            // kept for the shipping detail screen.
                            if (data.storeTableId == 0 && data.shipping != null) {
                                shipping = data.shipping
                                adapter.isEcommerce = true
                                adapter.notifyDataSetChanged()

                                // For paid orders the footer depends on the shipping status. 1 to
                                // 3 show only the shipping details button. 0 or -1 keep the footer
                                // without that button. -2 hides the footer and shows the receiver
                                // name. Any other value hides the footer. Unpaid orders never show
                                // it.
                                if (data.stateId == Order.State.STATE_PAID.state &&
                                    data.storeTableId == 0
                                ) {
                                    footerLyt?.visibility = View.VISIBLE
                                    when (data.shipping?.status) {
                                        1,2,3 -> {
                                            btnShipping?.visibility = View.VISIBLE
                                            cancelBtn?.visibility = View.GONE
                                            deliveryBtn?.visibility = View.GONE
                                        }
                                        0, -1 -> {
                                            footerLyt?.visibility = View.VISIBLE
                                            btnShipping?.visibility = View.GONE
                                        }
                                        -2 -> {
                                            footerLyt?.visibility = View.GONE
                                            receiverNameTxt?.visibility = View.VISIBLE
                                        }
                                        else -> {
                                            footerLyt?.visibility = View.GONE
                                        }
                                    }
                                }else {
                                    footerLyt?.visibility = View.GONE
                                }

                                // Shipping
                                data.shipping?.let { shipping ->
                                    deliveryLyt?.visibility = View.VISIBLE
                                    // The waybill print button, address, contact, receiver label
                                    // and status text are filled from the shipping. A null status
                                    // is passed to Order.deliveryStatus as 0.
                                    btnPrintResi?.visibility = View.VISIBLE
                                    addressTxt?.text = shipping.address
                                    personTxt?.text = shipping.name
                                    phoneTxt?.text = shipping.phone
                                    receiverNameTxt?.let {
                                        it.text = StringBuilder().apply {
                                            append(getString(R.string.label_penerima))
                                            append(" ")
                                            append(shipping.detail?.receiverName?:"")
                                        }
                                    }
                                    shippingStatusTxt?.text = Order.deliveryStatus(shipping.status?:0)

                                    // Shipping orders hide the customer payment and change rows.
                                    paymentChangeLyt2?.visibility = View.GONE
                                    customerPaymentLyt?.visibility = View.GONE
                                }?: run {
                                    deliveryLyt?.visibility = View.GONE
                                    deliveryStatusLyt?.visibility = View.GONE
                                    paymentChangeLyt2?.visibility = View.VISIBLE
                                    customerPaymentLyt?.visibility = View.VISIBLE
                                }
                            } else {
                                // Orders that are not e-commerce hide every delivery section and
                                // the footer.
                                deliveryLyt?.visibility = View.GONE
                                deliveryStatusLyt?.visibility = View.GONE
                                footerLyt?.visibility = View.GONE
                            }

                            // Refund
                            data.refunds?.let { refundList ->
                                if (refundList.isNotEmpty()) {
                                    // A fresh RefundAdapter is set on each load with a non-empty
                                    // list. A null or empty list leaves refundRv hidden from the
                                    // reset at the top.
                                    refundRv?.visibility = View.VISIBLE
                                    refundRv?.let {
                                        it.adapter = RefundAdapter(requireContext(), refundList)
                                        it.layoutManager = LinearLayoutManager(it.context)
                                        (it.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(
                                            false
                                        )
                                    }
                                }
                            }

                        }
                    }

                    // While loading, both content layouts are hidden and only the spinner shows.
                    Resource.Status.LOADING -> {
                        mSwipeRefreshLayout?.isRefreshing = true
                        errorLyt?.visibility = View.GONE
                        successLyt?.visibility = View.GONE
                    }
                    // A failed load replaces the content with the error layout.
                    Resource.Status.ERROR -> {
                        mSwipeRefreshLayout?.isRefreshing = false
                        errorLyt?.visibility = View.VISIBLE
                        successLyt?.visibility = View.GONE
                    }
                    else -> {}
                }
            })
        }?: run {
            // With no orderId nothing is fetched, and only the spinner is stopped.
            mSwipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Fetches the detail from the network only. The empty observer exists just to keep the
     * returned LiveData observed.
     */
    private fun loadDataOnlyFromInternet() {
        orderId?.let { orderId ->
            orderViewModel.detailOnlyFromInternet(orderId).observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            })
        }
    }

    /**
     * Keeps the menu for loadData, which adds all items itself. State items appear only on a load
     * that finishes after this has run.
     */
    override fun onCreateOptionsMenu(_menu: Menu, inflater: MenuInflater) {
        this.menu = _menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for every item, so nothing is passed on to the activity, matched or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if(id == Order.Menu.TAMBAH.menuId){
            addMenu()
        }else if(id == Order.Menu.BAYAR.menuId){
            // With no login session, pay does nothing. Without a cashier log, both dialog buttons
            // open the open-cashier dialog. Otherwise the cart is rebuilt at once.
            val loginData = UserFunction.Factory.getInstance().loginSession
            loginData?.let {
                if (it.cashierLog == null) {
                    DialogCustom.Builder(requireContext()).setStatus(false)
                        .setTitle(getString(R.string.dialog_title_open_cashier).uppercase(Locale.US))
                        .setDescription(getString(R.string.err_dialog_must_open_cashier))
                        .setListener(object : DialogCustom.DialogCustomListener {
                            override fun setOnOkListener() {
                                openDialogOpenCashier()
                            }

                            override fun setOnCancelListener() {
                                openDialogOpenCashier()
                            }

                        })
                        .setPositiveButton(resources.getString(R.string.btn_dialog_ok))
                        .build()
                        .show()
                }else{
                    regenerateCard()
                }
            }
        }else if(id == Order.Menu.BATALKAN.menuId){
            cancelMenu()
        }else if(id == Order.Menu.SHARE.menuId) {
            showDialogShare()
        }
        return true
    }

    /**
     * Any earlier dialog with the same tag is removed first, so only one is shown. Adding it to
     * the back stack lets Back dismiss it. On success the opened log is kept in the session and the
     * cart is rebuilt. The other callback leaves this screen.
     */
    private fun openDialogOpenCashier() {
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("dialogOpenCashier")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialog = DialogOpenCashierFragment.newInstance()
        // Both callbacks call the listener's own handling before acting here.
        dialog.setInterface(object : OrderDetailSuccessOpenCashierListener(dialog, this@OrderDetailSuccessFragment){
            override fun onSuccessSave(data: CashierLog) {
                super.onSuccessSave(data)
                regenerateCard()
            }

            override fun onFailedSave(errorMsg: String) {
                super.onFailedSave(errorMsg)
                findNavController().navigateUp()
            }
        })
        dialog.show(ft, "dialogOpenCashier")
    }

    /**
     * Hands the loaded order, or null before any load, to the transaction screen for adding items.
     */
    private fun addMenu() {
        val bundle = Bundle()
        bundle.putParcelable("order", currentOrder)
        findNavController().navigate(R.id.transactionFragment, bundle)
    }

    /**
     * Uses the activity's fragment manager under the "dialogCancelled" tag, so an earlier cancel
     * dialog is removed first. currentOrder must be loaded, because the !! throws otherwise.
     */
    private fun cancelMenu() {
        val fm = requireActivity().supportFragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("dialogCancelled")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        DialogCancelledOpenBill.newInstance(currentOrder!!).show(ft, "dialogCancelled")
    }

    /**
     * Clears all temporary transactions, then adds one per item that is not cancelled and has no
     * promoId, using approvedQuantity or 0. For example, a sub-order with 3 items, one cancelled
     * and one carrying a promo, adds 1 row. Nothing happens, not even checkPromo, when
     * currentOrder is null.
     */
    private fun regenerateCard(){
        transactionViewModel.deleteAllTemporary()
        currentOrder?.let { order ->

            currentOrderId = order.id

            order.subOrder?.let { subOrder ->
                for (i in subOrder.indices) {
                    subOrder[i].items?.let { items ->
                        tmpItemList.clear()

                        for (j in items.indices) {
                            // STATE_CANCELLED Tidak perlu di gabungkan
                            if ((items[j].itemState == null || items[j].itemState != OrderItem.State.STATE_CANCELLED.state)
                                && items[j].promoId == null) {

                                transactionViewModel.addTransactionSingle(
                                    TmpTransaction(
                                        null,
                                        items[j].productVariantId,
                                        items[j].title,
                                        items[j].subtitle,
                                        items[j].notes,
                                        "",
                                        items[j].approvedQuantity?:0,
                                        items[j].basicPrice,
                                        items[j].sellingPrice,
                                        items[j].totalDiscount,
                                        items[j].subtotalBeforeDiscount,
                                        items[j].subtotalAfterDiscount,
                                        items[j].subOrderId,
                                        items[j].id,
                                        items[j].itemState
                                    )
                                )

                            }
                        }
                    }
                }
            }
            // Called only after every item has been added, so the promo check sees the rebuilt
            // cart.
            checkPromo()
        }
    }

    /**
     * Creates an invoice with an empty phone number and shares its socialPaymentUrl. Nothing is
     * shown when the URL is null, and LOADING is ignored. The dialog's Copy copies the link and its
     * Share opens the share sheet.
     */
    private fun showDialogShare() {
        orderId?.let { id ->
            invoiceViewModel.createInvoiceByNoHp(id, "", true)
                .observe(viewLifecycleOwner, Observer { res ->
                res?.let {
                    // A null response is ignored.
                    when (res.status) {
                        Resource.Status.SUCCESS -> {
                            val data = res.data
                            val url = data?.socialPaymentUrl
                            if(url != null){

                                DialogShare.Builder(requireContext()).setStatus(true)
                                    .setTitle(getString(R.string.label_invoice_share))
                                    .setDescription(url)
                                    .setListener(ShareDialogListener(url, this))
                                    .build()
                                    .show()
                            }
                        }
                        Resource.Status.ERROR -> {
                            DialogCustom.Builder(requireContext()).setStatus(false)
                                .setTitle(getString(R.string.err_dialog_title_bayar))
                                .setDescription(res.message)
                                .build()
                                .show()
                        }
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * A positive dialogType opens the promo dialog in that mode. Otherwise any acceptable promo
     * opens mode 1. With no promo, the app goes to order confirmation in mode 2 with the order's
     * names, table and customer. The table id is added only when the QR point has an idServer, and
     * the customer id only when one is set.
     */
    private fun checkPromo() {
        Timber.e("MASUK - 1")
        val dialogMode = transactionViewModel.dialogType()
        if (dialogMode > 0) {
            Timber.e("MASUK - 2")
            dialogPromo(dialogMode)
        } else {
            if (transactionViewModel.listAcceptablePromo().isNotEmpty()) {
                dialogPromo(1)
            } else {
                currentOrder?.let { order ->
                    val bundle = Bundle()
                    bundle.putString("orderName", order.orderName)
                    bundle.putString("ARG_CUSTOMER_NAME", order.customer?.name)
                    bundle.putString("tableName", order.storeTableName)

                    order.qrPoint?.let { point ->
                        point.idServer?.let { bundle.putInt("ARG_STORE_TABLE_ID", it) }
                    }

                    order.customerId?.let { customerId ->
                        bundle.putInt("ARG_CUSTOMER_ID", customerId)
                    }

                    bundle.putParcelable("ARG_CURRENT_ORDER", order)
                    bundle.putInt("ARG_MODE", 2)
                    findNavController().navigate(R.id.orderConfirmationFragment, bundle)
                }
            }
        }
    }

    /**
     * Shares the tag "dialog" on the activity's fragment manager, so an earlier promo dialog is
     * removed before this one is shown. DialogPromoApplyListener takes the choice on to the
     * confirmation screen with the current order (and the chosen payment method), or closes it.
     */
    private fun dialogPromo(mode: Int) {
        val activity = activity ?: return
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }

        ft.addToBackStack(null)

        // mode is either the view model's dialogType or 1, as chosen by checkPromo.
        val dialog = DialogPromoFragment.newInstance(mode)
        dialog.setInterface(DialogPromoApplyListener(dialog, this))

        dialog.show(ft, "dialog")
    }

    /**
     * The two receivers are registered on the activity only while this screen is resumed, and
     * onPause removes them.
     */
    override fun onResume() {
        super.onResume()
        activity?.registerReceiver(
            fcmBroadCastOrder,
            IntentFilter("RECEIVER_ORDER")
        )

        activity?.registerReceiver(
            fcmBroadCastInvoice,
            IntentFilter("RECEIVER_INVOICE")
        )
        // Runs on every resume, after the receivers are registered.
        turnOnAllPrinter()
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws when a receiver is not registered. The catch only prints that.
        try {
            activity?.unregisterReceiver(fcmBroadCastOrder)
            activity?.unregisterReceiver(fcmBroadCastInvoice)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clearing the detail flag stops a stale true from starting a network fetch when a later view
     * observes it. The isInitialized check covers a fragment destroyed before onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::orderViewModel.isInitialized) {
            orderViewModel.shouldRefreshDetailBills.value = null
        }
    }

    /**
     * Any order broadcast raises both refresh flags. The active observers react to them, so a live
     * view reloads. An "id" extra matching this order also calls loadData directly.
     */
    private val fcmBroadCastOrder: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            orderViewModel.shouldRefreshListBills.value = true
            orderViewModel.shouldRefreshDetailBills.value = true

            intent.extras?.let { bundle ->
                if (bundle.containsKey("id")) {
                    val orderIdFcm = bundle.getInt("id")
                    orderId?.let {
                        if (orderIdFcm == it) {
                            loadData()
                        }
                    }
                }
            }
        }
    }

    /**
     * Any invoice broadcast raises only the list flag. When its "invoiceId" matches the loaded
     * invoice, a reload runs 100 ms later on the main thread, and only if the view still exists.
     */
    private val fcmBroadCastInvoice: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            orderViewModel.shouldRefreshListBills.value = true

            intent.extras?.let { bundle ->
                if (bundle.containsKey("invoiceId")) {
                    val invoiceIdFcm = bundle.getInt("invoiceId")
                    invoiceId?.let { invoiceIdLocal ->
                        if (invoiceIdFcm == invoiceIdLocal) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (view != null) loadData()
                            }, 100)

                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up printers for the session's store, using id 0 when the store id is missing. Only
     * printers with printStruk 1 are used. Each is matched by address against BluetoothHelper's
     * sockets. For example, with two receipt printers, a connected one prints at once and hides
     * the loading dialog, while a disconnected or unknown one gets its printer service started. No
     * session or store means nothing runs.
     */
    private fun printBill() {

        val loginData = UserFunction.Factory.getInstance().loginSession

        loginData?.let { ld ->
            ld.store?.let { store ->
                printerViewModel.findByStoreId(store.id?.toLong() ?: 0L).observe(viewLifecycleOwner, androidx.lifecycle.Observer { printers ->

                    printerList.clear()
                    printers?.let {
                        printerList.addAll(printers)
                        // OK in this dialog opens the printer list.
                        if(printers.isEmpty()) {
                            Factory.hideLoadingDialog()
                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_err_empty_printer))
                                .setDescription(getString(R.string.dialog_description_err_empty_printer))
                                .setStatus(false)
                                .setListener(PrintBillNoPrinterListener(this))
                                .build()
                                .show()
                        }else {
                            // Printers with printStruk other than 1 are skipped. If none remain, a
                            // second error dialog with its own listener is shown.
                            val p = printerList.filter { it.printStruk == 1 }

                            if (p.isEmpty()) {
                                Factory.hideLoadingDialog()
                                DialogCustom.Builder(requireContext())
                                    .setTitle(getString(R.string.dialog_title_err_empty_printer))
                                    .setDescription(getString(R.string.dialog_description_err_empty_printer))
                                    .setStatus(false)
                                    .setListener(PrintBillNoReceiptPrinterListener(this))
                                    .build()
                                    .show()
                            } else {
                                for(printer in p) {
                                    val printerSocket = BluetoothHelper.Factory.getInstance()
                                        .printerSocket.filter { it.printer.address == printer.address }

                                    if (printerSocket.isNotEmpty()) {
                                        // Only the first socket matching the address is used.
                                        if(printerSocket.first().socket.isConnected()) {
                                            PrinterOrderHelper(
                                                requireActivity(),
                                                currentOrder,
                                                printerSocket.first().socket
                                            ).printOut()

                                            Factory.hideLoadingDialog()
                                        } else {
                                            BluetoothHelper.Factory.getInstance().startPrinterService(requireContext(), printerSocket.first().printer)
                                        }
                                    }

                                    if (printerSocket.isEmpty()) {
                                        BluetoothHelper.Factory.getInstance()
                                            .startPrinterService(requireContext(), printer)
                                    }
                                }
                            }
                        }
                    }


                })
            }
        }
    }

    /**
     * The printer-connect receiver uses the local broadcast manager and stays registered from
     * attach to detach, longer than the two activity receivers.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(receiverConnectPrinter, IntentFilter("RECEIVER_CONNECT_PRINTER"))
    }

    override fun onDetach() {
        super.onDetach()
        // requireContext and the unregister call both sit inside the try, so a failure from either
        // is only printed.
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(receiverConnectPrinter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends the printing wait: when a printer service reports a connection, the loading dialog
     * opened by the print button is closed.
     */
    private val receiverConnectPrinter: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Utils.Factory.hideLoadingDialog()
        }
    }
}
