/*
 * Describes one calculator key, shown as either a text label or a drawable icon according to
 * isImage, and parcels it field by field in a fixed order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Kalkulator(
    var numericLabel: String?="",
    var iconDrawable: Int?= null,
    var isImage: Boolean = false
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(numericLabel)
        // a presence flag precedes the nullable icon value
        if (iconDrawable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(iconDrawable!!)
        }
        // isImage is stored as 1 or 0 to match the read in the parcel constructor
        parcel.writeInt(if (isImage) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Kalkulator> {
        override fun createFromParcel(parcel: Parcel): Kalkulator {
            return Kalkulator(parcel)
        }

        override fun newArray(size: Int): Array<Kalkulator?> {
            return arrayOfNulls(size)
        }
    }
}
