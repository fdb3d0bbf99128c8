/*
 * Models one line item of a sub order in two roles: a Room row in order_item and a Gson-parsed
 * backend object, and it crosses screens through a hand-written Parcelable. writeToParcel writes
 * the seventeen constructor properties in declaration order. Strings go in as they are, and each
 * nullable Int goes in as a presence flag followed by its value. CREATOR.createFromParcel reads
 * them back in that same order straight into the primary constructor. The @Ignore list fields are
 * in neither the table nor the parcel, so a parceled copy comes back with their defaults.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One line of a sub order. The id comes from the backend as text and is the key of order_item;
 * deleting the sub order deletes its items.
 */
@Entity(
    tableName = OrderItem.TABLE,
    foreignKeys = [ForeignKey(entity = Suborder::class, parentColumns = [Suborder.ID], childColumns = [OrderItem.SUB_ORDER_ID],
        onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = [OrderItem.SUB_ORDER_ID])]
)
/**
 * equals, hashCode and copy cover only the seventeen constructor properties. Two items that differ
 * only in viewType, subOrderLabel or isCheck therefore compare equal.
 */
data class OrderItem(
    @PrimaryKey
    @ColumnInfo(name = ID)
    @Expose
    @SerializedName("id")
    var id: String,

    @ColumnInfo(name = SUB_ORDER_ID)
    @Expose
    @SerializedName("subOrderId")
    var subOrderId: Int? = null,

    @ColumnInfo(name = PRODUCT_VARIANT_ID)
    @Expose
    @SerializedName("productVariantId")
    var productVariantId: Int? = null,

    @Expose
    @SerializedName("title")
    var title: String? = null,

    @Expose
    @SerializedName("subtitle")
    var subtitle: String? = null,

    @Expose
    @SerializedName("notes")
    var notes: String? = null,

    @Expose
    @SerializedName("basicPrice")
    var basicPrice: Int? = null,

    @Expose
    @SerializedName("sellingPrice")
    var sellingPrice: Int? = null,

    @Expose
    @SerializedName("requestQuantity")
    var requestQuantity: Int? = null,

    @Expose
    @SerializedName("rejectedQuantity")
    var rejectedQuantity: Int? = null,

    @Expose
    @SerializedName("approvedQuantity")
    var approvedQuantity: Int? = null,

    @Expose
    @SerializedName("subtotalBeforeDiscount")
    var subtotalBeforeDiscount: Int? = null,

    @Expose
    @SerializedName("totalDiscount")
    var totalDiscount: Int? = null,

    @Expose
    @SerializedName("subtotalAfterDiscount")
    var subtotalAfterDiscount: Int? = null,

    @Expose
    @SerializedName("discountDetail")
    var discountDetail: Int? = null,

    @Expose
    @SerializedName("itemState")
    var itemState: Int? = null,

    @Expose
    @SerializedName("promoId")
    var promoId: Int? = null
) : Parcelable {

    /**
     * List state only, never stored or parceled: viewType 1 marks a header row that shows
     * subOrderLabel, and isCheck is the kitchen screen's tick.
     */
    @Ignore
    var viewType: Int = 0

    @Ignore
    var subOrderLabel: String? = null

    @Ignore
    var isCheck: Boolean = false

    // Each code has a label and a #RRGGBB colour string; PROCESS and DELIVERED share the same
    // blue.
    enum class State(val state: Int, val stateName: String, val stateColor: String) {
        STATE_WAITING_LIST(0, "Waiting list", "#F9A825"),
        STATE_PROCESS(1, "Process", "#1E88E5"),
        STATE_DELIVERING(2, "Delivering", "#43A047"),
        STATE_DELIVERED(3, "Delivered", "#1E88E5"),
        STATE_CANCELLED(4, "Cancelled", "#E53935")
    }

    // Column names differ from the JSON keys here: id is stored as orderItemId and subOrderId as
    // fk_subOrderId, which is the column the cascade foreign key points from.
    companion object {
        const val TABLE = "order_item"
        const val ID = "orderItemId"
        const val SUB_ORDER_ID = "fk_subOrderId"
        const val PRODUCT_VARIANT_ID = "fk_productVariantId"

        @JvmField
        val CREATOR: Parcelable.Creator<OrderItem> = object : Parcelable.Creator<OrderItem> {
            // Reads follow writeToParcel field by field; a nullable Int is a 0/1 flag and then
            // the value when the flag is 1.
            override fun createFromParcel(source: Parcel): OrderItem = OrderItem(
                source.readString()!!,
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt()
            )

            // Returns an array of nulls of the requested size; the framework fills it.
            override fun newArray(size: Int): Array<OrderItem?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    // The write order must match the read order in createFromParcel exactly. A property added to
    // the constructor needs a write here and a read at the same position there, or every later
    // field reads shifted data.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // id is non-null, and createFromParcel asserts that with !!, so it is written without a
        // flag.
        dest.writeString(id)
        writeNullableInt(dest, subOrderId)
        writeNullableInt(dest, productVariantId)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(notes)
        writeNullableInt(dest, basicPrice)
        writeNullableInt(dest, sellingPrice)
        writeNullableInt(dest, requestQuantity)
        writeNullableInt(dest, rejectedQuantity)
        writeNullableInt(dest, approvedQuantity)
        writeNullableInt(dest, subtotalBeforeDiscount)
        writeNullableInt(dest, totalDiscount)
        writeNullableInt(dest, subtotalAfterDiscount)
        writeNullableInt(dest, discountDetail)
        writeNullableInt(dest, itemState)
        writeNullableInt(dest, promoId)
    }

    // A null writes a single 0. A value writes 1 and then the value, so 12 becomes 1,12 and 0
    // becomes 1,0, which keeps zero distinct from null.
    private fun writeNullableInt(dest: Parcel, value: Int?) {
        if (value == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(value)
        }
    }
}
