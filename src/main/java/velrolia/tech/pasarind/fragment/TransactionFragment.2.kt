package velrolia.tech.pasarind.fragment

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetBehavior.from
import java.util.ArrayList
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.toPixel
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class TransactionFragment : BaseFragment() {

    lateinit var transactionViewModel: TransactionViewModel

    private lateinit var orderViewModel: OrderViewModel

    private lateinit var customerViewModel: CustomerViewModel

    private lateinit var storeTableViewModel: StoreTableViewModel

    var alreadyQueried = false

    private var isTabletSize = false
    private var requestPermission = false
    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    var itemList = ArrayList<TmpTransaction>()
    private var taxItemList = ArrayList<AssignTax>()
    private var taxValue = 0
    var orderName = ""

    /**
     * Time of the last non-empty edit, compared against idleMin by the pending search checks.
     */
    var lastTextEdit: Long = 0

    private var q = ""

    /**
     * Quiet period in milliseconds that typing must pause for before a search runs.
     */
    val idleMin = 1000L

    var currentOrderId: Int? = null
    var currentOrder: Order? = null

    private lateinit var assignToDiscount: ArrayList<Discount>

    private fun regenerateCard() {
        // Discounts and temporary lines are emptied before the null check, so with no currentOrder
        // both stay empty and the table and customer selections are left untouched.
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
                        itemList.clear()
                        // This clearing runs once for every sub-order whose items are non-null,
                        // before that sub-order's items are added.
                        requireView().findViewById<LinearLayout>(R.id.cardList)?.removeAllViews()
                        for (j in data.subOrder!![i].items!!.indices) {
                            // Cancelled items and items carrying a promoId are not rebuilt as
                            // temporary lines. checkPromo runs after the rebuild.
                            if (data.subOrder!![i].items!![j].itemState == OrderItem.State.STATE_CANCELLED.state
                                || data.subOrder!![i].items!![j].promoId != null
                            ) {

                            } else {
                                // id is null so a new temporary row is created. orderItemId and
                                // subOrderId link it back to the order item, and a null
                                // approvedQuantity becomes 0.
                                val result = TmpTransaction(
                                    id = null,
                                    productVariantId = data.subOrder!![i].items!![j].productVariantId,
                                    name = data.subOrder!![i].items!![j].title,
                                    subtitle = data.subOrder!![i].items!![j].subtitle,
                                    description = data.subOrder!![i].items!![j].notes,
                                    image = "",
                                    quantity = data.subOrder!![i].items!![j].approvedQuantity ?: 0,
                                    basicPrice = data.subOrder!![i].items!![j].basicPrice,
                                    sellingPrice = data.subOrder!![i].items!![j].sellingPrice,
                                    discount = data.subOrder!![i].items!![j].totalDiscount,
                                    subtotalBeforeDiscount = data.subOrder!![i].items!![j].subtotalBeforeDiscount,
                                    subtotal = data.subOrder!![i].items!![j].subtotalAfterDiscount,
                                    subOrderId = data.subOrder!![i].items!![j].subOrderId,
                                    orderItemId = data.subOrder!![i].items!![j].id,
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

            checkPromo()
        }
    }

    private fun getDetailOrder(orderId: Int) {
        assignToDiscount.clear()

        // The observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        // Each call adds another observer.
        orderViewModel.detail(orderId).observe(viewLifecycleOwner) {
            it ?: return@observe
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()
                    val data = it.data
                    // currentOrder is replaced even when the result carries no data.
                    currentOrder = data
                    if (data != null) {
                        val taxData = data.tax
                        // taxItemList is only rebuilt when the order has tax data. Otherwise the
                        // previous entries stay.
                        if (taxData != null) {
                            taxItemList.clear()
                            for (item in taxData) {
                                val newTaxEntity = AssignTax()
                                newTaxEntity.id = item.taxId
                                newTaxEntity.name = item.taxName
                                newTaxEntity.percentage = item.taxValue?.toInt()
                                taxItemList.add(newTaxEntity)
                            }
                        }
                    }

                    if (it.data != null) {
                        if (it.data!!.discounts != null) assignToDiscount.addAll(it.data!!.discounts!!)
                    }

                    if (it.data != null) {
                        val data = it.data!!
                        if (data.subOrder != null) {
                            // Temporary lines are replaced only when the order has sub-orders.
                            // With none, the existing temporary lines remain.
                            transactionViewModel.deleteAllTemporary()
                            for (i in data.subOrder!!.indices) {
                                if (data.subOrder!![i].items != null) {
                                    for (j in data.subOrder!![i].items!!.indices) {
                                        if (data.subOrder!![i].items!![j].itemState == OrderItem.State.STATE_CANCELLED.state || data.subOrder!![i].items!![j].promoId != null) {

                                        } else {
                                            val result = TmpTransaction(
                                                id = null,
                                                productVariantId = data.subOrder!![i].items!![j].productVariantId,
                                                name = data.subOrder!![i].items!![j].title,
                                                subtitle = data.subOrder!![i].items!![j].subtitle,
                                                description = data.subOrder!![i].items!![j].notes,
                                                image = "",
                                                quantity = data.subOrder!![i].items!![j].approvedQuantity
                                                    ?: 0,
                                                basicPrice = data.subOrder!![i].items!![j].basicPrice,
                                                sellingPrice = data.subOrder!![i].items!![j].sellingPrice,
                                                discount = data.subOrder!![i].items!![j].totalDiscount,
                                                subtotalBeforeDiscount = data.subOrder!![i].items!![j].subtotalBeforeDiscount,
                                                subtotal = data.subOrder!![i].items!![j].subtotalAfterDiscount,
                                                subOrderId = data.subOrder!![i].items!![j].subOrderId,
                                                orderItemId = data.subOrder!![i].items!![j].id,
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
                // The dialog shown here is hidden in the SUCCESS branch. Other statuses leave it
                // as it is.
                Resource.Status.LOADING -> {
                    Utils.showLoadingDialog(requireContext())
                }
                else -> {}
            }
        }

    }

    private fun eventUi() {

        if (!isTabletSize) {
            sheetBehavior = from(requireView().findViewById(R.id.bottom_sheet_layout_transaction_item))
            // The sheet is hidden before the callback below is registered, so this first state
            // never reaches onStateChanged. The initial padding and header/footer visibility come
            // from the layout.
            sheetBehavior?.state = STATE_HIDDEN
        }
        // On tablet size sheetBehavior is not set here, so no callback is registered. Only hidden,
        // expanded and collapsed change the layout; other states leave it as it was.
        sheetBehavior?.addBottomSheetCallback(object :
            BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    STATE_HIDDEN -> {
                        requireView().findViewById<LinearLayout>(R.id.contentLyt)
                            ?.setPadding(0, 0, 0, 0)
                        requireView().findViewById<LinearLayout>(R.id.headerLyt)?.visibility =
                            GONE
                        requireView().findViewById<LinearLayout>(R.id.footerLyt)?.visibility =
                            GONE
                    }
                    STATE_EXPANDED -> {
                        // The bottom padding keeps the end of the content clear of the sheet: 550
                        // when expanded, 120 when collapsed, converted with toPixel.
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

        // Shared view-model values are cleared before leaving, so the next screen does not inherit
        // this order's selections.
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
                                // Each keystroke posts its own check, and only the check whose
                                // delay ends after the last edit finds the input idle. For
                                // example, with edits at 0 ms and 400 ms, the first check runs at
                                // 1000 and fails (1000 < 1400), and the second runs at 1400 and
                                // searches. q is read when the check runs, so the search uses the
                                // latest text.
                                if (System.currentTimeMillis() >= lastTextEdit + idleMin) {
                                    search(q)
                                }
                            }
                        }
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(inputFinishChecker, idleMin)

                        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)
                            ?.setImageResource(R.drawable.ic_close_black_24dp)
                    } else {
                        // Empty text searches at once without waiting for idle and resets
                        // alreadyQueried.
                        search("")
                        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)
                            ?.setImageResource(R.drawable.search_icon)
                        alreadyQueried = false
                    }
                }
            }
        })

        requireView().findViewById<LinearLayout>(R.id.searchDrawableLyt)?.setOnClickListener {
            if (q.isNotEmpty()) {
                // Setting empty text fires afterTextChanged, which runs the empty search and
                // restores the search icon.
                requireView().findViewById<EditText>(R.id.searchEdt)?.setText("")
                requireView().findViewById<EditText>(R.id.searchEdt)?.clearFocus()
                hideKeyboard()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.scannerBtn)?.setOnClickListener {
            // The barcode dialog opens only once permission is held. Otherwise permission is
            // requested first.
            if (checkPermission()) openDialogBarcode()
            else requestPermission()
        }

    }

}
