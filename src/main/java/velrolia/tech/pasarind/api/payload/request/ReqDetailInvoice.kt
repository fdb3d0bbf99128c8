/*
 * Holds an invoice id and round-trips it through an Android Parcel as one int.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqDetailInvoice(
    var id: Int ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqDetailInvoice> {
        override fun createFromParcel(parcel: Parcel): ReqDetailInvoice {
            // Reads the single int that writeToParcel wrote, so both sides must stay in step.
            return ReqDetailInvoice(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ReqDetailInvoice?> {
            return arrayOfNulls(size)
        }
    }
}
