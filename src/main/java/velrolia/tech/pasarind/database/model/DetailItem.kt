/*
 * Carries an optional item name, an amount and a transaction integer across Android components as
 * a Parcelable; the writer and CREATOR share one fixed order: string, double, int.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class DetailItem(val itemName: String? = null, val amount: Double, val transaction: Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemName)
        parcel.writeDouble(amount)
        parcel.writeInt(transaction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailItem> {
        override fun createFromParcel(parcel: Parcel): DetailItem {
            // Reads in write order; a null name written by writeToParcel comes back as null.
            return DetailItem(
                parcel.readString(),
                parcel.readDouble(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DetailItem?> {
            return arrayOfNulls(size)
        }
    }
}
