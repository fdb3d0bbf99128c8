/*
 * Tracking carries a numeric status, its display text and a date, and flattens into an Android
 * Parcel so it can move between components. writeToParcel and CREATOR.createFromParcel must agree
 * on field order: the status flag and value, then displayStatus, then date.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Tracking(
    var status: Int? = null,
    var displayStatus: String? = null,
    var date: String? = null
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a 0/1 presence flag
        val status = status
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        parcel.writeString(displayStatus)
        parcel.writeString(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tracking> {
        override fun createFromParcel(parcel: Parcel): Tracking {
            // Arguments are evaluated left to right, so a 0 flag gives null without reading a
            // value. A status of 5 is written as 1, 5.
            return Tracking(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Tracking?> {
            return arrayOfNulls(size)
        }
    }
}
