/*
 * Carries one string through an Android Parcel: writeToParcel writes it, and CREATOR rebuilds the
 * object by reading it back.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqFcmToken(var fcmToken : String) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fcmToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqFcmToken> {
        override fun createFromParcel(parcel: Parcel): ReqFcmToken {
            // The !! throws if the parcel yields null for the string.
            return ReqFcmToken(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ReqFcmToken?> {
            return arrayOfNulls(size)
        }
    }

}
