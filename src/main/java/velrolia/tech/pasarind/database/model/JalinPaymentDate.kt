/*
 * Groups the payments that share one date and carries the group as a Parcel. The Parcel holds the
 * date, a count, and then each payment written in turn in JalinPayment's own format.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class JalinPaymentDate(
var date: String,
var payment: ArrayList<JalinPayment>
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeInt(payment.size)
        payment.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<JalinPaymentDate> {
        override fun createFromParcel(parcel: Parcel): JalinPaymentDate {
            return JalinPaymentDate(
                parcel.readString()!!,
                parcel.readInt().let {
                    // The count read just before tells how many payments follow. For a count of 3,
                    // the loop calls JalinPayment.createFromParcel three times, and a count of 0
                    // yields an empty list.
                    val arr = ArrayList<JalinPayment>(it)
                    var counter = 0
                    while(counter != it){
                        arr.add(JalinPayment.createFromParcel(parcel))
                        counter +=1
                    }
                    arr
                }
            )
        }

        override fun newArray(size: Int): Array<JalinPaymentDate?> {
            return arrayOfNulls(size)
        }
    }
}
