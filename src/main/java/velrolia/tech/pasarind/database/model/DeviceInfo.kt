/*
 * Holds a device's OS version, brand, SIM and operator details and screen resolution, mapped to
 * JSON by Gson under snake_case keys and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the seven strings in the same order,
 * because a parcel carries no field names.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @Expose
    @SerializedName("os_version")
    var os_version: String = "",
    @Expose
    @SerializedName("device_brand")
    var device_brand: String = "",
    @Expose
    @SerializedName("iccid")
    var iccid: String? = "",
    @Expose
    @SerializedName("sim_country")
    var sim_country: String = "",
    @Expose
    @SerializedName("operator_code")
    var operator_code: String = "",
    @Expose
    @SerializedName("operator_name")
    var operator_name: String = "",
    @Expose
    @SerializedName("screen_res")
    var screen_res: String = ""
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. Every field except iccid is a
     * non-null property, so a parcel holding null in any of those slots throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(os_version)
        parcel.writeString(device_brand)
        parcel.writeString(iccid)
        parcel.writeString(sim_country)
        parcel.writeString(operator_code)
        parcel.writeString(operator_name)
        parcel.writeString(screen_res)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion object is named CREATOR, it is exposed as the static CREATOR field
     * that Android looks up when rebuilding a DeviceInfo.
     */
    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
