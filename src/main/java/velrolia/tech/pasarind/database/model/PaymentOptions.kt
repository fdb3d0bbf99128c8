/*
 * Holds a selectable option with an id and a label, with mutable fields and a selected flag, and
 * parcels it between Android components; it is not a Room entity.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class PaymentOptions(
    var id: Int,
    var label: String,
    var selected: Boolean = false
): Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(label)
        // selected is written as 1 or 0, and createFromParcel turns any nonzero int back into
        // true, so true goes out as 1 and comes back true.
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentOptions> = object : Parcelable.Creator<PaymentOptions> {
            override fun createFromParcel(parcel: Parcel): PaymentOptions {
                return PaymentOptions(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<PaymentOptions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
