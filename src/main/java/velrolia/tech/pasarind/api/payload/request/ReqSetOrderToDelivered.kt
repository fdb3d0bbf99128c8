/*
 * Holds one integer order id as a Parcelable, so it can be written to an Android Parcel and
 * rebuilt from it as a single int.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqSetOrderToDelivered(
    var orderId: Int
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt()
    ) {
    }

    /**
     * Writes only the id, so the private Parcel constructor must read exactly one int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqSetOrderToDelivered> {
        override fun createFromParcel(parcel: Parcel): ReqSetOrderToDelivered {
            return ReqSetOrderToDelivered(parcel)
        }

        override fun newArray(size: Int): Array<ReqSetOrderToDelivered?> {
            return arrayOfNulls(size)
        }
    }
}
