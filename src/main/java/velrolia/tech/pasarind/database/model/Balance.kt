/*
 * Carries two non-null Long amounts, totalWithdrawable and balance, across Android Parcels.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Balance(
        var totalWithdrawable: Long,
        var balance: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(totalWithdrawable)
        parcel.writeLong(balance)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Balance?> = object : Parcelable.Creator<Balance?> {
            override fun createFromParcel(parcel: Parcel) = Balance(parcel)

            override fun newArray(size: Int): Array<Balance?> = arrayOfNulls(size)
        }
    }

    /**
     * Arguments are evaluated left to right, so the first long read becomes totalWithdrawable and
     * the second becomes balance, matching the order in writeToParcel.
     */
    private constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong())

}
