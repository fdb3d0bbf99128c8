/*
 * Describes a session request with optional DeviceInfo, device id, version and versionCode. Gson
 * annotations give its JSON field names, and the Parcelable methods copy it between components.
 * writeToParcel and the parcel constructor share one layout: a presence flag, then the DeviceInfo
 * body only if the flag is 1, then two strings and a long.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.database.model.DeviceInfo

data class ReqSession(
    @Expose
    @SerializedName("device_info")
    var device_info: DeviceInfo?= null,
    @Expose
    @SerializedName("device_id")
    var device_id: String,
    @Expose
    @SerializedName("version")
    var version: String,
    @Expose
    @SerializedName("versionCode")
    var versionCode : Long = 0
) : Parcelable {
    /**
     * Throws on a null string for device_id or version, because both fields are non-null.
     */
    constructor(parcel: Parcel) : this(
        // a leading 0/1 flag tells whether device info follows
        if (parcel.readInt() == 0) null else DeviceInfo.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The property is copied to a local so the null check can smart-cast it, since a var
        // property cannot be smart-cast.
        val info = device_info
        if (info == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            info.writeToParcel(parcel, flags)
        }
        parcel.writeString(device_id)
        parcel.writeString(version)
        parcel.writeLong(versionCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqSession> {
        override fun createFromParcel(parcel: Parcel): ReqSession {
            return ReqSession(parcel)
        }

        override fun newArray(size: Int): Array<ReqSession?> {
            return arrayOfNulls(size)
        }
    }

}
