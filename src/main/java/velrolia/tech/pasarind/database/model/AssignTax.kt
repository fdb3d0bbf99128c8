/*
 * Carries a tax id, name and percentage across Android Parcels in that order. The nullable Ints
 * use a flag-then-value encoding, while the name is written as a plain string. CREATOR hands
 * parcels to the private constructor, which must read the fields in the same sequence.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class AssignTax(
    var id: Int? = null,
    var name: String? = null,
    var percentage: Int? = null
)  : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        parcel.writeString(name)
        // A percentage of 10 writes 1 then 10, while null writes only 0, so this field takes one
        // Int or two.
        percentage.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssignTax?> = object : Parcelable.Creator<AssignTax?> {
            override fun createFromParcel(parcel: Parcel): AssignTax {
                return AssignTax(parcel)
            }

            override fun newArray(size: Int): Array<AssignTax?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this() {
        id = if (parcel.readInt() == 0) null else parcel.readInt()
        name = parcel.readString()
        percentage = if (parcel.readInt() == 0) null else parcel.readInt()
    }

}
