/*
 * Mutable shipping details (courier, delivery method and its display text, driver and receiver)
 * that can be sent through a Parcel. All six fields are strings, so position is the only guard on
 * order: swapping two writes would silently swap values rather than fail.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class DetailShipping(
    var courier: String? = null,
    var displayDeliveryMethod: String? = null,
    var deliveryMethod: String? = null,
    var driverName: String? = null,
    var driverPhone: String? = null,
    var receiverName: String? = "",
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courier)
        parcel.writeString(displayDeliveryMethod)
        parcel.writeString(deliveryMethod)
        parcel.writeString(driverName)
        parcel.writeString(driverPhone)
        parcel.writeString(receiverName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailShipping> {
        override fun createFromParcel(parcel: Parcel): DetailShipping {
            // Every argument is passed, so receiverName takes the parcelled value, even null, and
            // never its default.
            return DetailShipping(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DetailShipping?> {
            return arrayOfNulls(size)
        }
    }
}
