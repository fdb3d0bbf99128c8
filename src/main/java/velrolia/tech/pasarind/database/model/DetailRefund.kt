/*
 * Parcelable refund line made of a quantity, a subtotal and a title, written as int, double,
 * string and read back by CREATOR in that same order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class DetailRefund(val qty: Int, val subtotal: Double, val title: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(qty)
        parcel.writeDouble(subtotal)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailRefund> {
        override fun createFromParcel(parcel: Parcel): DetailRefund {
            // Title comes last in the stream; the assertion succeeds for parcels from
            // writeToParcel because title is non-nullable.
            return DetailRefund(
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DetailRefund?> {
            return arrayOfNulls(size)
        }
    }
}
