/*
 * Carries an order id, msisdn and socialPayment flag as a Parcelable. The constructor reads back
 * exactly what writeToParcel writes.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqSendInVoiceByHp (
    var orderId: Int,
    var msisdn: String,
    var socialPayment: Boolean
) : Parcelable {
    /**
     * The !! throws if the parcel holds a null string where msisdn is expected, because msisdn is
     * non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
        parcel.writeString(msisdn)
        // The flag is stored as the int 1 or 0, and the constructor reads any non-zero value as
        // true.
        parcel.writeInt(if (socialPayment) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqSendInVoiceByHp> {
        override fun createFromParcel(parcel: Parcel): ReqSendInVoiceByHp {
            return ReqSendInVoiceByHp(parcel)
        }

        override fun newArray(size: Int): Array<ReqSendInVoiceByHp?> {
            return arrayOfNulls(size)
        }
    }


}
