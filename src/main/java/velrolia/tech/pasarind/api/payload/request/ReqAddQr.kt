/*
 * Carries a QR label that can be passed as a Parcelable, which writes the one string field and
 * reads it back.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqAddQr(
    var label: String
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqAddQr> {
        override fun createFromParcel(parcel: Parcel): ReqAddQr {
            // The !! throws if the parcel yields a null string for the label.
            return ReqAddQr(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ReqAddQr?> {
            return arrayOfNulls(size)
        }
    }


}
