/*
 * Holds one record tying an order to a card number, a reference number, and an issuer id and name.
 * It is carried across Android components as a Parcel.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Jalin(
    var id: Long,
    var orderId: Int,
    var pan: String,
    var rrn: String,
    var issuerId: Long,
    var issuerName: String
) : Parcelable {


    /**
     * Writes the fields in the fixed order id, orderId, pan, rrn, issuerId, issuerName.
     * createFromParcel must read them in this same order, since a Parcel carries no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(orderId)
        parcel.writeString(pan)
        parcel.writeString(rrn)
        parcel.writeLong(issuerId)
        parcel.writeString(issuerName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Jalin> {
        override fun createFromParcel(parcel: Parcel): Jalin {
            return Jalin(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Jalin?> {
            return arrayOfNulls(size)
        }
    }
}
