/*
 * Holds one tax recorded against an order, with its amount and value kept as text, and passes it
 * between Android components as a Parcelable. writeToParcel and CREATOR work as a pair: each
 * nullable Int goes out as a presence flag followed by its value, the strings go out as they are,
 * and the reader must take them back in the same order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class TaxDetail(
    var id: Int? = null,

    var orderId: Int? = null,

    var taxId: Int? = null,

    var taxName: String? = null,

    var taxAmount: String? = null,

    var taxValue: String? = null,

    ) : Parcelable {
    /**
     * The order's tax as an AssignTax, the form the order screens total. taxValue is read by String.toInt(), which
     * takes whole numbers only.
     */
    fun toAssignTax() = AssignTax(taxId, taxName, taxValue?.toInt())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaxDetail> = object : Parcelable.Creator<TaxDetail> {
            override fun createFromParcel(parcel: Parcel): TaxDetail {
                // The reads follow writeToParcel field for field, so moving one line here would
                // shift every later value into the wrong field.
                return TaxDetail(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<TaxDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For id = 5 this writes 1 then 5, and for null it writes a single 0, which
        // createFromParcel turns back into null.
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        if (orderId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(orderId!!)
        }
        if (taxId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(taxId!!)
        }
        parcel.writeString(taxName)
        parcel.writeString(taxAmount)
        parcel.writeString(taxValue)
    }
}
