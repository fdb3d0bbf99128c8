/*
 * Holds a category id to delete and round-trips it through an Android Parcel as a single string.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqDeleteCategory(
    var categoryId: String

):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqDeleteCategory> {
        override fun createFromParcel(parcel: Parcel): ReqDeleteCategory {
            // Reads back the one string that writeToParcel wrote, and a null value makes the !!
            // throw.
            return ReqDeleteCategory(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ReqDeleteCategory?> {
            return arrayOfNulls(size)
        }
    }
}
