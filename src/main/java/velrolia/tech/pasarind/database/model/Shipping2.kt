package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The shipping object of OrderNewTest. No caller reads a field of it, so it carries none; it only
 * takes part in OrderNewTest's parcel.
 */
class Shipping2() : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Shipping2> {
            override fun createFromParcel(parcel: Parcel): Shipping2 = Shipping2()

            override fun newArray(size: Int): Array<Shipping2?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
