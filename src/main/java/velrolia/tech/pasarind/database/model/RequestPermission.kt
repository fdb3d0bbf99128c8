/*
 * Pairs a permission name with a title, a description and whether it has been granted, and parcels
 * all four fields.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class RequestPermission(
    var permissionName: String,
    var title: String,
    var description: String,
    var granted: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestPermission> = object : Parcelable.Creator<RequestPermission> {
            override fun createFromParcel(source: Parcel): RequestPermission {
                // Strings come back in write order (permissionName, title, description) before the
                // granted flag.
                return RequestPermission(source.readString()!!, source.readString()!!, source.readString()!!, source.readInt() != 0 )
            }

            override fun newArray(size: Int): Array<RequestPermission?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(permissionName)
            writeString(title)
            writeString(description)
            // granted travels as an int, 1 or 0, and on reading any nonzero value becomes true.
            writeInt(if (granted) 1 else 0)
        }
    }
}
