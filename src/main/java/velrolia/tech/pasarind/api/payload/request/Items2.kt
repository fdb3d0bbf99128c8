/*
 * Carries one order line to the backend as JSON through Gson's exposed fields, and between Android
 * components as a Parcelable. In parcel form it is a flat sequence: writeToParcel emits the
 * fifteen fields in constructor order, with strings through writeString, nullable ints through the
 * private writeNullableInt extension and idx as a plain int. CREATOR rebuilds the object by
 * calling the constructor positionally with matching reads. Any field that is added, removed or
 * moved must change on both sides together, or every later value is read from the wrong slot.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One line of ReqOrderCreate, built from a temporary transaction row. idx is the line's position
 * in the cart and goes out as "sort"; serverId goes out as "list_order_id".
 */
data class Items2(
    @Expose
    @SerializedName("product_variant_id")
    var productVariantId: Int? = null,
    @Expose
    @SerializedName("title")
    var title: String? = null,
    @Expose
    @SerializedName("subtitle")
    var subtitle: String? = null,
    @Expose
    @SerializedName("description")
    var description: String? = null,
    @Expose
    @SerializedName("item_price")
    var itemPrice: Int? = null,
    @Expose
    @SerializedName("selling_price")
    var sellingPrice: Int? = null,
    @Expose
    @SerializedName("qty")
    var qty: Int? = null,
    @Expose
    @SerializedName("subtotal_before_discount")
    var subtotalBeforeDiscount: Int? = null,
    @Expose
    @SerializedName("discount")
    var discount: Int? = null,
    @Expose
    @SerializedName("subtotal_after_discount")
    var subtotalAfterDiscount: Int? = null,
    @Expose
    @SerializedName("sub_order_id")
    var subOrderId: Int? = null,
    @Expose
    @SerializedName("list_order_id")
    var serverId: String? = null,
    @Expose
    @SerializedName("promo_id")
    var promoId: Int? = null,
    @Expose
    @SerializedName("sort")
    var idx: Int = 0,
    @Expose
    @SerializedName("impact_id")
    var impactId: String? = null
) : Parcelable {

    // Nullable ints are written as a flag (0 null, 1 present), then the value, in constructor
    // order; createFromParcel reads the same sequence.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeNullableInt(productVariantId)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(description)
        parcel.writeNullableInt(itemPrice)
        parcel.writeNullableInt(sellingPrice)
        parcel.writeNullableInt(qty)
        parcel.writeNullableInt(subtotalBeforeDiscount)
        parcel.writeNullableInt(discount)
        parcel.writeNullableInt(subtotalAfterDiscount)
        parcel.writeNullableInt(subOrderId)
        parcel.writeString(serverId)
        parcel.writeNullableInt(promoId)
        // idx is non-null, so it is written bare with no presence flag, and the reader uses a
        // plain readInt at the same position.
        parcel.writeInt(idx)
        parcel.writeString(impactId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on Items2, which is
     * the field the Android runtime looks up to unparcel the class.
     */
    companion object CREATOR : Parcelable.Creator<Items2> {
        override fun createFromParcel(parcel: Parcel): Items2 {
            // The arguments are positional, so each read must line up with the constructor
            // parameter at the same index; for example, the eighth readNullableInt restores
            // subOrderId and the fifth readString restores impactId.
            return Items2(
                parcel.readNullableInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readNullableInt(),
                parcel.readNullableInt(),
                parcel.readNullableInt(),
                parcel.readNullableInt(),
                parcel.readNullableInt(),
                parcel.readNullableInt(),
                parcel.readNullableInt(),
                parcel.readString(),
                parcel.readNullableInt(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Items2?> {
            return arrayOfNulls(size)
        }

        private fun Parcel.writeNullableInt(value: Int?) {
            if (value == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(value)
            }
        }

        /**
         * This reads one int when the flag is 0 and two otherwise, matching writeNullableInt: null
         * is written as [0] and 5 as [1, 5], so both forms keep the stream aligned. Any non-zero
         * flag is treated as present.
         */
        private fun Parcel.readNullableInt(): Int? = if (readInt() == 0) null else readInt()
    }
}
