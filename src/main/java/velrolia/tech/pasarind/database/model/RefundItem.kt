/*
 * Carries one refunded line item (quantity, selling and original prices, discount, subtotal and
 * title) and passes it between Android components as a Parcelable. Gson reads the id from the key
 * named by ID; the other fields use their own names.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RefundItem(
    @SerializedName(ID)
    var id: Int,
    var qty: Int,
    var sellingPrice: Double,
    var originalAmount: Double,
    var discount: Double,
    var subtotal: Double,
    var title: String
) : Parcelable  {
    companion object {
        const val TABLE = "refunds"
        const val ID = "id"
        const val QTY = "qty"
        const val SELLING_PRICE = "sellingPrice"
        const val ORIGINAL_AMOUNT = "originalAmount"
        const val DISCOUNT = "discount"
        const val SUBTOTAL = "subtotal"
        const val TITLE = "title"

        @JvmField
        val CREATOR: Parcelable.Creator<RefundItem> = object : Parcelable.Creator<RefundItem> {
            override fun createFromParcel(source: Parcel): RefundItem {
                // Reads in exactly the order writeToParcel writes: two ints, four doubles, then
                // the title; a change on either side must be mirrored on the other.
                return RefundItem(source.readInt(), source.readInt(), source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble(), source.readString()!!)
            }

            override fun newArray(size: Int): Array<RefundItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeInt(id)
            writeInt(qty)
            writeDouble(sellingPrice)
            writeDouble(originalAmount)
            writeDouble(discount)
            writeDouble(subtotal)
            writeString(title)
        }
    }
}
