/*
 * Defines an order record that Gson maps to and from JSON and that Android can pass between
 * components as a Parcelable. Gson fills the properties by the keys in the annotations, most of
 * them taken from constants in the companion object. writeToParcel flattens every property into a
 * Parcel in one fixed order, and the secondary constructor reads them back in that same order.
 * CREATOR connects the two halves for the Android runtime. Nested suborders, discounts, store
 * point, customer, canceller and shipping are written and read through their own Parcelable code.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderNewTest(
        @Expose
        @SerializedName(ID)
        var id: Int? = null,

        @Expose
        @SerializedName(CUSTOMER_ID)
        var customerId: Int? = null,

        @Expose
        @SerializedName(ACCOUNT_ID)
        var accountId: Int? = null,

        @Expose
        @SerializedName("storeId")
        var storeId: Int? = null,

        @Expose
        @SerializedName("pointId")
        var storeTableId: Int? = null,

        @Expose
        @SerializedName("orderName")
        var orderName: String? = null,

        @Expose
        @SerializedName(CREATED)
        var created: String? = null,

        @Expose
        @SerializedName(TOTAL)
        var total: Int? = 0,

        @Expose
        @SerializedName(TOTAL_DISCOUNT)
        var totalDiscount: Int? = 0,

        @Expose
        @SerializedName(GRAND_TOTAL)
        var grandTotal: Int? = 0,

        @Expose
        @SerializedName(TOTAL_PAYMENT)
        var totalPayment: Int? = 0,

        @Expose
        @SerializedName(CHANGE)
        var paymentChange: Int? = 0,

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

        @SerializedName(DETAIL_PROMO)
        var detailPromo: String? = null,

        @Expose
        @SerializedName(SUBORDER)
        var subOrder: MutableList<Suborder>? = null,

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
        @SerializedName(UPDATED_ITEM)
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

        @SerializedName("discounts")
        var discounts: MutableList<Discount>? = null,

        @Expose
        @SerializedName("shipping")
        var shipping: Shipping2? = null,


) : Parcelable {
    // Nullable values are preceded by an int flag: 0 means null, otherwise the value follows.
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) { Suborder.CREATOR.createFromParcel(parcel) },
            if (parcel.readInt() == 0) null else QrPoint.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Customer.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Account.CREATOR.createFromParcel(parcel),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) { Discount.CREATOR.createFromParcel(parcel) },
            if (parcel.readInt() == 0) null else Shipping2.CREATOR.createFromParcel(parcel))

    // The order of writes here is a contract with the Parcel constructor, which reads positionally
    // and has no field names. Adding, removing or reordering a property means changing both places
    // identically, or every later value is read from the wrong offset. For example, id = 42 writes
    // 1 then 42, while a null id writes only 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        val customerId = this.customerId
        if (customerId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(customerId)
        }
        val accountId = this.accountId
        if (accountId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(accountId)
        }
        val storeId = this.storeId
        if (storeId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(storeId)
        }
        val storeTableId = this.storeTableId
        if (storeTableId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(storeTableId)
        }
        // Strings get no presence flag because writeString encodes null itself. The reader takes
        // them back with readString at the same positions.
        parcel.writeString(orderName)
        parcel.writeString(created)
        val total = this.total
        if (total == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(total)
        }
        val totalDiscount = this.totalDiscount
        if (totalDiscount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalDiscount)
        }
        val grandTotal = this.grandTotal
        if (grandTotal == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(grandTotal)
        }
        val totalPayment = this.totalPayment
        if (totalPayment == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalPayment)
        }
        val paymentChange = this.paymentChange
        if (paymentChange == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(paymentChange)
        }
        val stateId = this.stateId
        if (stateId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stateId)
        }
        parcel.writeString(cancelDate)
        parcel.writeString(reason)
        val fromBayarind = this.fromBayarind
        if (fromBayarind == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fromBayarind)
        }
        // deliveryStatus is a non-null Int, so it is written bare and read with a plain readInt
        // and no flag.
        parcel.writeInt(deliveryStatus)
        parcel.writeString(detailPromo)
        // A list is written as a flag, then its size, then each element's own fields. The reader
        // builds it with MutableList(size) and calls Suborder.CREATOR once per element. For two
        // suborders the stream is 1, 2, then both bodies. An empty list writes 1, 0 and comes back
        // empty, which stays distinct from null (0).
        val subOrder = this.subOrder
        if (subOrder == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subOrder.size)
            for (suborder in subOrder) {
                suborder.writeToParcel(parcel, flags)
            }
        }
        // Nested objects are written inline by their own writeToParcel rather than
        // writeParcelable, so no class name goes into the stream. The reader must call the
        // matching CREATOR directly at this position.
        val qrPoint = this.qrPoint
        if (qrPoint == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            qrPoint.writeToParcel(parcel, flags)
        }
        val customer = this.customer
        if (customer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            customer.writeToParcel(parcel, flags)
        }
        val totalItem = this.totalItem
        if (totalItem == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalItem)
        }
        val updatedTime = this.updatedTime
        if (updatedTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // updatedTime is a Long, so it takes eight bytes through writeLong, and the reader
            // uses readLong here to stay aligned.
            parcel.writeLong(updatedTime)
        }
        parcel.writeString(paymentMethod)
        val cancelBy = this.cancelBy
        if (cancelBy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            cancelBy.writeToParcel(parcel, flags)
        }
        // These three are non-null and carry no flags. Since taxName can never be null, the
        // reader's readString()!! gets back the string written here.
        parcel.writeInt(taxValue)
        parcel.writeString(taxName)
        parcel.writeInt(taxPercent)
        // Uses the same flag, size and elements layout as subOrder, with Discount.CREATOR on the
        // reading side.
        val discounts = this.discounts
        if (discounts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(discounts.size)
            for (discount in discounts) {
                discount.writeToParcel(parcel, flags)
            }
        }
        // Shipping is the last value in the stream, so a new property appended after it must also
        // be read after Shipping2 in the constructor.
        val shipping = this.shipping
        if (shipping == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shipping.writeToParcel(parcel, flags)
        }
    }

    // Returns 0 because none of the written data includes file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Holds the JSON key names used by the annotations above, along with related key names and
    // integer state codes.
    companion object {
        const val ID = "orderId"
        const val CUSTOMER_ID = "customerId"
        const val ACCOUNT_ID = "account"
        const val STORE_ID = "fk_storeId"
        const val STORE_TABLE_ID = "fk_storeTableId"
        const val SHIPPING = "shipping"
        const val ORDER_NAME = "orderName"
        const val CREATED = "created"
        const val TOTAL = "amountBeforeFeeAndDiscount"
        const val TOTAL_DISCOUNT = "discountAmount"
        const val GRAND_TOTAL = "totalAmount"
        const val TOTAL_PAYMENT = "totalPayment"
        const val TOTAL_ITEM = "totalItem"
        const val UPDATED_ITEM = "updatedTime"
        const val CHANGE = "paymentChange"
        const val STATE_ID = "state"
        const val CANCEL_DATE = "cancelDate"
        const val FROM_BAYARIND = "fromBayarind"
        const val DELIVERY_STATUS = "deliveryStatus"
        const val DETAIL_PROMO = "detailPromo"
        const val REASON = "reason"
        const val SUBORDER = "subOrder"
        const val STORE_POINT = "storePoint"
        const val CUSTOMER = "customer"
        const val INVOICE = "invoice"
        const val INVOICE_ID = "invoiceId"
        const val PAYMENT = "payment"
        const val CATEGORY_ID = "categoryId"
        const val PAYMENT_METHOD_ID = "paymentMethodId"
        const val CASHIER = "cashier"
        const val PAYMENT_METHOD = "paymentMethod"
        const val CANCEL_BY = "cancelBy"
        /**
         * These integer codes sit next to the STATE_ID key. This class never compares stateId
         * against them itself.
         */
        const val STATE_NEW = 0
        const val STATE_CONFIRM = 1
        const val STATE_CANCELLED = 2
        const val STATE_PAID = 3
        const val STATE_DELIVERED_PARTIAL = 4
        const val STATE_DELIVERED = 5
        const val STATE_EXPIRED = 6
        const val TAX = "tax"
        const val TAX_VALUE = "taxValue"
        const val TAX_NAME = "taxName"
        const val TAX_PERCENT = "taxPercent"

        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderNewTest> {
            // Delegates to the Parcel constructor, which consumes the stream in the order
            // writeToParcel produced it.
            override fun createFromParcel(parcel: Parcel): OrderNewTest {
                return OrderNewTest(parcel)
            }

            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            override fun newArray(size: Int): Array<OrderNewTest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
