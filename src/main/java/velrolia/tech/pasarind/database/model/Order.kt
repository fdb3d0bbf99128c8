package velrolia.tech.pasarind.database.model

import android.content.Context
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import velrolia.tech.pasarind.database.converter.OrderConverter

/**
 * An order as the backend sends it and as the orders table keeps it. Nested objects and lists are
 * stored as JSON text through OrderConverter. The properties marked @Ignore are read from the
 * backend only and have no column.
 */
@Parcelize
@Entity(tableName = Order.TABLE, indices = [Index(value = [Order.ID, Order.STATE_ID])])
@TypeConverters(OrderConverter::class)
data class Order(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @Expose
    @SerializedName(ID)
    var id: Int? = null,

    @Expose
    @SerializedName(CUSTOMER_ID)
    var customerId: Int? = null,

    @ColumnInfo(name = ACCOUNT_ID)
    @Expose
    @SerializedName(ACCOUNT_ID)
    var accountId: Int? = null,

    @ColumnInfo(name = STORE_ID)
    @Expose
    @SerializedName("storeId")
    var storeId: Int? = null,

    @ColumnInfo(name = STORE_TABLE_ID)
    @Expose
    @SerializedName("pointId")
    var storeTableId: Int? = null,

    @Expose
    @SerializedName(ORDER_NAME)
    var orderName: String? = null,

    @Expose
    @SerializedName(CREATED)
    var created: String? = null,

    @ColumnInfo(name = TOTAL)
    @Expose
    @SerializedName(TOTAL)
    var total: Int? = 0,

    @ColumnInfo(name = TOTAL_DISCOUNT)
    @Expose
    @SerializedName(TOTAL_DISCOUNT)
    var totalDiscount: Int? = 0,

    @ColumnInfo(name = GRAND_TOTAL)
    @Expose
    @SerializedName(GRAND_TOTAL)
    var grandTotal: Int? = 0,

    @Expose
    @SerializedName(ADDITIONAL_FEE)
    var additionalFee: Int? = 0,

    @Expose
    @SerializedName(TOTAL_PAYMENT)
    var totalPayment: Int? = 0,

    @Expose
    @SerializedName(CHANGE)
    var paymentChange: Int? = 0,

    @ColumnInfo(name = STATE_ID)
    @Expose
    @SerializedName(STATE_ID)
    var stateId: Int? = 0,

    @Expose
    @SerializedName(CANCEL_DATE)
    var cancelDate: String? = null,

    @Expose
    @SerializedName(REASON)
    var reason: String? = null,

    @Expose
    @SerializedName(FROM_BAYARIND)
    var fromBayarind: Int? = null,

    @Expose
    @SerializedName(DELIVERY_STATUS)
    var deliveryStatus: Int = 0,

    @Expose
    @SerializedName(REFUND_STATUS)
    var refundStatus: Int = 0,

    @Expose
    @SerializedName(SUBORDER)
    var subOrder: List<Suborder>? = null,

    @ColumnInfo(name = STORE_POINT)
    @Expose
    @SerializedName(STORE_POINT)
    var qrPoint: QrPoint? = null,

    @Expose
    @SerializedName(CUSTOMER)
    var customer: Customer? = null,

    @Expose
    @SerializedName(TOTAL_ITEM)
    var totalItem: Int? = null,

    @Expose
    @SerializedName(UPDATED_TIME)
    var updatedTime: Long? = null,

    @Expose
    @SerializedName(PAYMENT_METHOD)
    var paymentMethod: String? = null,

    @Expose
    @SerializedName(CANCEL_BY)
    var cancelBy: Account? = null,

    @Expose
    @SerializedName(TAX_VALUE)
    var taxValue: Int = 0,

    @Expose
    @SerializedName(TAX_NAME)
    var taxName: String = "",

    @Expose
    @SerializedName(TAX_PERCENT)
    var taxPercent: Int = 0,

    @Expose
    @SerializedName(SHIPPING)
    var shipping: Shipping? = null,

    @Expose
    @SerializedName(INVOICE)
    var invoice: Invoice? = null,

    @Expose
    @SerializedName(CASHIER)
    var cashier: Account? = null,

    @Expose
    @SerializedName(TAX)
    var tax: List<TaxDetail>? = null,

    @Expose
    @SerializedName(PAYMENT)
    var payment: Payment? = null,

    @Expose
    @SerializedName(CATEGORY_ID)
    var categoryId: String? = null,

    @Expose
    @SerializedName(INVOICE_ID)
    var invoiceId: String? = null,

    @Expose
    @SerializedName(JALIN)
    var jalin: Jalin? = null,

    @Expose
    @SerializedName(REFUNDS)
    var refunds: List<Refund>? = null,

    /**
     * List row kind for the order lists: 2 is an order row; 1, 3 and 4 are the date header and the
     * footers that the history screens insert (see the secondary constructors).
     */
    var viewType: Int = 2,

    var itemListText: String? = null,

    var storeTableName: String? = null,

    var stateName: String = "",

    var stateColor: String = "",

    @Ignore
    @SerializedName(DETAIL_PROMO)
    var detailPromo: String? = null,

    @Ignore
    @SerializedName("discounts")
    var discounts: MutableList<Discount>? = null,

    @Ignore
    @SerializedName("orderDetail")
    var orderDetail: List<OrderItem>? = null

) : Parcelable {

    /**
     * A list row that is not an order: viewType 1 with the date in created is a date header.
     */
    constructor(_viewType: Int, _created: String) : this(created = _created, viewType = _viewType)

    /**
     * A list row that is not an order and carries no date, such as a footer.
     */
    constructor(_viewType: Int) : this(viewType = _viewType)

    enum class State(val state: Int, val stateName: String) {
        STATE_NEW(0, "New Transaction"),
        STATE_CONFIRM(1, "Waiting for payment"),
        STATE_CANCELLED(2, "Cancelled"),
        STATE_PAID(3, "Paid"),
        STATE_DELIVERED_PARTIAL(4, "Delivered partially"),
        STATE_DELIVERED(5, "Delivered"),
        STATE_EXPIRED(6, "Expired")
    }

    enum class DeliveryState(val state: Int, val stateName: String) {
        STATE_WAITING(0, "Waiting"),
        STATE_PROCESS(1, "On process"),
        STATE_FINISHED(2, "Finished")
    }

    /**
     * Options menu entries of the order detail screen; menuId is the menu item id.
     */
    enum class Menu(val menuId: Int, val menuName: String) {
        TAMBAH(1, "Tambah"),
        BAYAR(2, "Bayar"),
        SHARE(3, "Share"),
        BATALKAN(4, "Batalkan")
    }

    companion object {
        const val TABLE = "orders"

        /**
         * Column names; most are also the JSON keys. Several differ from the property names:
         * total is "amountBeforeFeeAndDiscount", grandTotal is "totalAmount", stateId is "state",
         * accountId is "account" and qrPoint is "storePoint".
         */
        const val ID = "orderId"
        const val CUSTOMER_ID = "customerId"
        const val ACCOUNT_ID = "account"
        const val STORE_ID = "fk_storeId"
        const val STORE_TABLE_ID = "fk_storeTableId"
        const val ORDER_NAME = "orderName"
        const val CREATED = "created"
        const val TOTAL = "amountBeforeFeeAndDiscount"
        const val TOTAL_DISCOUNT = "discountAmount"
        const val GRAND_TOTAL = "totalAmount"
        const val ADDITIONAL_FEE = "additionalFee"
        const val TOTAL_PAYMENT = "totalPayment"
        const val CHANGE = "paymentChange"
        const val STATE_ID = "state"
        const val CANCEL_DATE = "cancelDate"
        const val REASON = "reason"
        const val FROM_BAYARIND = "fromBayarind"
        const val DELIVERY_STATUS = "deliveryStatus"
        const val REFUND_STATUS = "refundStatus"
        const val SUBORDER = "subOrder"
        const val STORE_POINT = "storePoint"
        const val CUSTOMER = "customer"
        const val TOTAL_ITEM = "totalItem"
        const val UPDATED_TIME = "updatedTime"
        const val PAYMENT_METHOD = "paymentMethod"
        const val CANCEL_BY = "cancelBy"
        const val TAX_VALUE = "taxValue"
        const val TAX_NAME = "taxName"
        const val TAX_PERCENT = "taxPercent"
        const val SHIPPING = "shipping"
        const val INVOICE = "invoice"
        const val CASHIER = "cashier"
        const val TAX = "tax"
        const val PAYMENT = "payment"
        const val CATEGORY_ID = "categoryId"
        const val INVOICE_ID = "invoiceId"
        const val JALIN = "jalin"
        const val REFUNDS = "refunds"
        const val DETAIL_PROMO = "detailPromo"

        private var appContext: Context? = null

        /**
         * Keeps the application context for the order screens; the labels below are fixed text.
         */
        fun setContext(context: Context) {
            appContext = context.applicationContext
        }

        /**
         * Text for a stored payment method code: "CASH" reads "Tunai", any other code is shown
         * with underscores as spaces, e.g. "CREDIT_CARD_BCA" reads "CREDIT CARD BCA".
         */
        fun replacePaymentOption(paymentMethod: String): String {
            return if (paymentMethod == Payment.PaymentOption.CASH.name) "Tunai"
            else paymentMethod.replace("_", " ")
        }

        /**
         * Text for a shipping status; an unknown status gives "-".
         */
        fun deliveryStatus(status: Int): String {
            return DeliveryState.values().firstOrNull { it.state == status }?.stateName ?: "-"
        }

        /**
         * Text for an order state. A paid order shows its refund state when refundStatus is 1
         * (partial refund), 2 (full refund) or 3 (void); an unknown state gives "".
         */
        fun stateName(stateId: Int, refundStatus: Int?): String {
            if (stateId == State.STATE_PAID.state) {
                when (refundStatus) {
                    1 -> return "Refund Partial"
                    2 -> return "Full Refund"
                    3 -> return "Void"
                }
            }
            return State.values().firstOrNull { it.state == stateId }?.stateName ?: ""
        }
    }
}
