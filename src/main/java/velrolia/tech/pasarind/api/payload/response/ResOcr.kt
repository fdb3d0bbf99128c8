/*
 * Carries six optional string fields and lets Android pass them between components as a
 * Parcelable, writing and reading them in one fixed order.
 */
package velrolia.tech.pasarind.api.payload.response

import android.os.Parcel
import android.os.Parcelable

data class ResOcr(
    var gambarKartu: String? = null,
    var jenisKartu: String? = null,
    var nama: String? = null,
    var nomorHape: String? = null,
    var nomorKartu: String? = null,
    var tglLahir: String? = null
) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel, because a Parcel stores
     * values by position, not by name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gambarKartu)
        parcel.writeString(jenisKartu)
        parcel.writeString(nama)
        parcel.writeString(nomorHape)
        parcel.writeString(nomorKartu)
        parcel.writeString(tglLahir)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResOcr> {
        override fun createFromParcel(parcel: Parcel): ResOcr {
            // Arguments fill the constructor by position, so each readString restores the field
            // written at the same step; null strings survive the round trip.
            return ResOcr(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ResOcr?> {
            return arrayOfNulls(size)
        }
    }
}
