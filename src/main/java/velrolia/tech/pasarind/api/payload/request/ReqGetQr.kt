/*
 * Carries one Int through an Android Parcel; writeToParcel and createFromParcel must keep the same
 * field order to round-trip.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqGetQr(var orderId : Int) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqGetQr> {
        override fun createFromParcel(parcel: Parcel): ReqGetQr {
            // readInt reads back the value that writeToParcel wrote.
            return ReqGetQr(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ReqGetQr?> {
            return arrayOfNulls(size)
        }
    }

}
