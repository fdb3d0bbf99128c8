/*
 * Parcelable holder for an optional QR name, an amount and a transaction integer, written and read
 * in the order string, double, int so an instance survives passing between Android components.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class DetailQr(val qrName: String? = null, val amount : Double, val transaction : Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qrName)
        parcel.writeDouble(amount)
        parcel.writeInt(transaction)
    }

    /**
     * Zero reports that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailQr> {
        override fun createFromParcel(parcel: Parcel): DetailQr {
            return DetailQr(
                parcel.readString(),
                parcel.readDouble(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DetailQr?> {
            return arrayOfNulls(size)
        }
    }
}
