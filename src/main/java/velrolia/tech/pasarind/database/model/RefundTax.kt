/*
 * Carries one tax line of a refund (name, value and amount) as a Parcelable, with Gson mapping id
 * through the ID key.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RefundTax(
    @SerializedName(ID)
    var id: Int,
    var taxName: String,
    var taxValue: Double,
    var taxAmount: Double
) : Parcelable {
    companion object {
        const val TABLE = "refunds"
        const val ID = "id"
        const val TAX_NAME = "taxName"
        const val TAX_VALUE = "taxValue"
        const val TAX_AMOUNT = "taxAmount"

        @JvmField
        val CREATOR: Parcelable.Creator<RefundTax> = object : Parcelable.Creator<RefundTax> {
            override fun createFromParcel(source: Parcel): RefundTax {
                // Read order must match writeToParcel: int id, the name string, then taxValue and
                // taxAmount as doubles; taxName is non-null, so the !! holds for parcels this
                // class wrote.
                return RefundTax(source.readInt(), source.readString()!!, source.readDouble(), source.readDouble())
            }

            override fun newArray(size: Int): Array<RefundTax?> {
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
            writeString(taxName)
            writeDouble(taxValue)
            writeDouble(taxAmount)
        }
    }
}
