/*
 * Wraps one nullable store id as a Parcelable, writing a 0 flag for null or a 1 flag followed by
 * the id.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqTaxStore(
    var storeId: Int? = null
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        // A leading 0 marks a null id; otherwise the value follows
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A local copy lets the null check smart-cast the mutable property; storeId 5 is written
        // as 1 then 5.
        val storeId = storeId
        if (storeId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(storeId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqTaxStore> {
        override fun createFromParcel(parcel: Parcel): ReqTaxStore {
            return ReqTaxStore(parcel)
        }

        override fun newArray(size: Int): Array<ReqTaxStore?> {
            return arrayOfNulls(size)
        }
    }
}
