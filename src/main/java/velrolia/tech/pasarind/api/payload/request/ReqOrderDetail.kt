/*
 * Wraps one optional order id so it can pass through an Android Parcel, using a 0/1 presence flag
 * before the value.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqOrderDetail(
    var orderId: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The reader consumes the flag before deciding whether to read an id, so both sides must
        // keep this order.
        if (orderId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(orderId!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqOrderDetail> {
        override fun createFromParcel(parcel: Parcel): ReqOrderDetail {
            return ReqOrderDetail(
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<ReqOrderDetail?> {
            return arrayOfNulls(size)
        }
    }
}
