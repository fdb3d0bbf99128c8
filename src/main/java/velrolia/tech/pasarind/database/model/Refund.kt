/*
 * Holds a refund: its id, reason, subtotal, tax and grand total as doubles, creator, creation
 * string, and lists of RefundItem and RefundTax. It is Parcelable only; there is no Room
 * annotation, although the companion lists table and field names. writeToParcel writes the
 * scalars, then each list as a count followed by each element's own parcel form. createFromParcel
 * reads in the same order and hands each element to RefundItem.CREATOR or RefundTax.CREATOR, so
 * those classes' read and write order must also match.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Refund (
        @SerializedName("id")
        var id: Int,

        var refundReason : String,

        var subtotal: Double,

        var totalTax: Double,

        var grandTotal: Double,

        var createdBy : String,

        var created: String,

        var items:  List<RefundItem>,
        var tax: List<RefundTax>

): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Refund> = object : Parcelable.Creator<Refund> {
            override fun createFromParcel(parcel: Parcel): Refund {
                // The !! on each string throws NullPointerException if the parcel holds a null
                // there. A parcel written by writeToParcel never does, because those properties
                // are non-null.
                return Refund(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        ArrayList<RefundItem>().apply {
                            // The count must be read before the elements. With two items and one
                            // tax, the parcel holds 2, item, item, 1, tax, so this loop consumes
                            // exactly two items before the tax count is read.
                            val size = parcel.readInt()
                            for (i in 0 until size) {
                                add(RefundItem.CREATOR.createFromParcel(parcel))
                            }
                        },
                        ArrayList<RefundTax>().apply {
                            val size = parcel.readInt()
                            for (i in 0 until size) {
                                add(RefundTax.CREATOR.createFromParcel(parcel))
                            }
                        }
                )
            }

            override fun newArray(size: Int): Array<Refund?> {
                return arrayOfNulls(size)
            }
        }

        const val TABLE = "refunds"
        const val ID = "id"
        const val REFUND_REASON = "refundReason"
        const val SUBTOTAL = "subtotal"
        const val TOTAL_TAX = "totalTax"
        const val GRAND_TOTAL = "grandTotal"
        const val CREATED_BY = "createdBy"
        const val CREATED = "created"
        const val ITEMS = "items"
        const val TAX = "tax"

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(refundReason)
        parcel.writeDouble(subtotal)
        parcel.writeDouble(totalTax)
        parcel.writeDouble(grandTotal)
        parcel.writeString(createdBy)
        parcel.writeString(created)
        items.let {
            // The size is written before the elements because the reader needs it to know how many
            // elements to rebuild.
            parcel.writeInt(it.size)
            items.forEach { it.writeToParcel(parcel, flags) }
        }
        tax.let {
            parcel.writeInt(it.size)
            tax.forEach { it.writeToParcel(parcel, flags) }
        }
    }
}
