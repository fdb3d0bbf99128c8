/*
 * Carries a nullable id and stock count across Android Parcels. Each nullable Int is written as a
 * presence flag, followed by the value only when it is present. The private constructor, reached
 * through CREATOR, reads the fields back in the same order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class AssignStore(
    var id: Int? = null,
    var stock: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id writes just 0, while id = 7 writes 1 then 7, so the reader must take the flag
        // before it knows whether a value follows.
        id.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        stock.let {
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
        val CREATOR: Parcelable.Creator<AssignStore> = object : Parcelable.Creator<AssignStore> {
            override fun createFromParcel(parcel: Parcel): AssignStore {
                return AssignStore(parcel)
            }

            override fun newArray(size: Int): Array<AssignStore?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this() {
        id = if (parcel.readInt() == 0) null else parcel.readInt()
        stock = if (parcel.readInt() == 0) null else parcel.readInt()
    }

}
