/*
 * Carries a cash payment's order id, totals, discount, customer payment, optional customer and
 * reference details and amount, and lets it move between Android components as a Parcelable.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqPaymentCash (
    var orderId: Int,
    var totalOrder: Int,
    var discount : Int = 0,
    var customerPayment: Int,
    var customerName: String? = null,
    var customerPhone: String? = null,
    var paymentOptionName: String?= null,
    var reffNumber: String? = null,
    var amount: Int
) : Parcelable {
    /**
     * Reads values in the same order that writeToParcel writes them: four ints, four nullable
     * strings, then amount. Changing one side without the other shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
        parcel.writeInt(totalOrder)
        parcel.writeInt(discount)
        parcel.writeInt(customerPayment)
        // Null strings are written as-is, so an unset name, phone, option name or reference comes
        // back as null.
        parcel.writeString(customerName)
        parcel.writeString(customerPhone)
        parcel.writeString(paymentOptionName)
        parcel.writeString(reffNumber)
        parcel.writeInt(amount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object through the name CREATOR. It rebuilds instances with the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<ReqPaymentCash> {
        override fun createFromParcel(parcel: Parcel): ReqPaymentCash {
            return ReqPaymentCash(parcel)
        }

        override fun newArray(size: Int): Array<ReqPaymentCash?> {
            return arrayOfNulls(size)
        }
    }

}
