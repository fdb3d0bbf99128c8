/*
 * Holds an order id and a jalinId and passes them between components as a Parcelable, written as
 * an int and then a long.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqQrisStatic (
    var orderId: Int,
    var jalinId: Long
) : Parcelable {
    /**
     * Must call readInt and then readLong, the order writeToParcel uses, or both values come back
     * corrupted.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
        parcel.writeLong(jalinId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqQrisStatic> {
        override fun createFromParcel(parcel: Parcel): ReqQrisStatic {
            return ReqQrisStatic(parcel)
        }

        override fun newArray(size: Int): Array<ReqQrisStatic?> {
            return arrayOfNulls(size)
        }
    }

}
