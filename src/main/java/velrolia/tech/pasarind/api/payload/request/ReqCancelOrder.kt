/*
 * Holds an order cancellation request and flattens it into an Android Parcel; writeToParcel and
 * CREATOR must keep the same field order.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqCancelOrder(
    var orderId: Int,
    var cancelById: Int,
    var reason: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
        parcel.writeInt(cancelById)
        parcel.writeString(reason)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqCancelOrder> {
        override fun createFromParcel(parcel: Parcel): ReqCancelOrder {
            // Reads the fields in write order, two ints and then the reason, where a null string
            // makes the !! throw.
            return ReqCancelOrder(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ReqCancelOrder?> {
            return arrayOfNulls(size)
        }
    }
}
