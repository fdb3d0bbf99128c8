/*
 * Holds the receipt header and footer options: a show flag for the logo and one for the store
 * name, then pairs of a show flag and its text for the remaining lines. It moves between Android
 * components as a Parcelable. writeToParcel flattens the twenty-two fields in declaration order,
 * and CREATOR rebuilds them positionally, so both lists must change together.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The store's receipt settings (JSON "settingRecipe" on Store): which header and footer lines the
 * printed bill shows, and their text.
 */
data class CustomBill(
    var showLogo: Boolean = false,
    var showStoreName: Boolean = false,
    var showAddress: Boolean = false,
    var address: String? = null,
    var showCity: Boolean = false,
    var city: String? = null,
    var showProvince: Boolean = false,
    var province: String? = null,
    var showZipCode: Boolean = false,
    var zip: String? = null,
    var showPhone: Boolean = false,
    var phone: String? = null,
    var showCatatan: Boolean = false,
    var catatan: String? = null,
    var showWeb: Boolean = false,
    var web: String? = null,
    var showIg: Boolean = false,
    var ig: String? = null,
    var showTwitter: Boolean = false,
    var twitter: String? = null,
    var showFb: Boolean = false,
    var fb: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomBill> {
            // Reads follow writeToParcel in order; a Boolean travels as 1 or 0.
            override fun createFromParcel(parcel: Parcel): CustomBill = CustomBill(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()
            )

            // Used when an array of CustomBill is unparceled; its slots start as null.
            override fun newArray(size: Int): Array<CustomBill?> = arrayOfNulls(size)
        }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Each flag is followed by its text, except the first two flags, which have none. For example,
     * showAddress true with a null address writes 1 and then a null string, which readString
     * returns as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (showLogo) 1 else 0)
        dest.writeInt(if (showStoreName) 1 else 0)
        dest.writeInt(if (showAddress) 1 else 0)
        dest.writeString(address)
        dest.writeInt(if (showCity) 1 else 0)
        dest.writeString(city)
        dest.writeInt(if (showProvince) 1 else 0)
        dest.writeString(province)
        dest.writeInt(if (showZipCode) 1 else 0)
        dest.writeString(zip)
        dest.writeInt(if (showPhone) 1 else 0)
        dest.writeString(phone)
        dest.writeInt(if (showCatatan) 1 else 0)
        dest.writeString(catatan)
        dest.writeInt(if (showWeb) 1 else 0)
        dest.writeString(web)
        dest.writeInt(if (showIg) 1 else 0)
        dest.writeString(ig)
        dest.writeInt(if (showTwitter) 1 else 0)
        dest.writeString(twitter)
        dest.writeInt(if (showFb) 1 else 0)
        // fb is written last, so it must stay the final readString in CREATOR.
        dest.writeString(fb)
    }
}
