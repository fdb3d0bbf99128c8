/*
 * Packs a payment's name, tax-excluded total, amount, transaction integer and refund total into a
 * Parcel and rebuilds it through CREATOR. Both sides rely on the same order: string, double,
 * double, int, double.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class DetailPayment(
    val paymentName: String,
    val totalExcludeTax: Double,
    val amount: Double,
    val transaction: Int,
    val totalRefund: Double
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentName)
        parcel.writeDouble(totalExcludeTax)
        parcel.writeDouble(amount)
        parcel.writeInt(transaction)
        parcel.writeDouble(totalRefund)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailPayment> {
        override fun createFromParcel(parcel: Parcel): DetailPayment {
            // The assertion holds for parcels from writeToParcel, since paymentName is
            // non-nullable; a null in this slot throws NullPointerException.
            return DetailPayment(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<DetailPayment?> {
            return arrayOfNulls(size)
        }
    }
}
