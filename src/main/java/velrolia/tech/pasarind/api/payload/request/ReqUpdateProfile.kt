/*
 * Holds three non-null strings that Gson maps to the JSON keys name, address and avatar, and that
 * are also written to an Android Parcel. In the Parcel form they are just the three strings in
 * declaration order.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReqUpdateProfile(
    @Expose
    @SerializedName("name")
    var name: String,

    @Expose
    @SerializedName("address")
    var address: String,

    @Expose
    @SerializedName("avatar")
    var avatar: String
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * This write order must match the reads in the private constructor: name, address, avatar.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqUpdateProfile> {
        override fun createFromParcel(parcel: Parcel): ReqUpdateProfile {
            return ReqUpdateProfile(parcel)
        }

        override fun newArray(size: Int): Array<ReqUpdateProfile?> {
            return arrayOfNulls(size)
        }
    }
}
