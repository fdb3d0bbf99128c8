/*
 * Carries the fields of one payment request as an Android Parcelable so it can be passed between
 * components. writeToParcel and the parcel constructor must handle the fields in the same order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class JalinRequest(
    var pan: String?="",
    var processingCode: String?=null,
    var transactionAmount: Double?= 0.0,
    var customerData: String? = "",
    var rrn: String?="",
    var issuerId: String? = "",
    var customerPan: String? = ""
):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pan)
        parcel.writeString(processingCode)
        // writes 0 for null, or 1 followed by the amount; the parcel constructor checks this flag
        // before reading
        if (transactionAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(transactionAmount!!)
        }
        parcel.writeString(customerData)
        parcel.writeString(rrn)
        parcel.writeString(issuerId)
        parcel.writeString(customerPan)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JalinRequest> {
        override fun createFromParcel(parcel: Parcel): JalinRequest {
            return JalinRequest(parcel)
        }

        override fun newArray(size: Int): Array<JalinRequest?> {
            return arrayOfNulls(size)
        }
    }
}
