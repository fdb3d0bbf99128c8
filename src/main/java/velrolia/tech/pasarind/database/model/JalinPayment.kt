/*
 * Describes one payment row for list display, where every field may be null. viewType marks the
 * row as a header, item, footer or end footer, and it defaults to item. The payment moves between
 * Android components as a Parcel that writeToParcel writes and createFromParcel rebuilds in
 * matching order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class JalinPayment(
    var id: Long? = null,
    var orderId: Int? = null,
    var storeId: Int? = null,
    var transactionAmount: Long? = null,
    var issuer: String? = null,
    var rrn: String? = null,
    var customerName: String? = null,
    var date: String? = null,
    var grandTotal: Int? = null,
    var viewType: Int? = VIEW_TYPE_ITEM,
    var fullrequest: String? = ""
): Parcelable{
    /**
     * This is not a constructor property, so it is left out of the Parcel, equals and copy. A
     * rebuilt or copied payment therefore always starts unselected.
     */
    var selected: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable numbers are preceded by a presence flag: 0 = null, 1 = value follows
        id?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        orderId?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        storeId?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        transactionAmount?.let { parcel.writeInt(1); parcel.writeLong(it) } ?: parcel.writeInt(0)
        // Strings need no presence flag because writeString can carry null by itself.
        parcel.writeString(issuer)
        parcel.writeString(rrn)
        parcel.writeString(customerName)
        parcel.writeString(date)
        grandTotal?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        viewType?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(fullrequest)

    }

    companion object CREATOR : Parcelable.Creator<JalinPayment> {

        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_ITEM = 2
        const val VIEW_TYPE_FOOTER = 3
        const val VIEW_TYPE_END_FOOTER = 4
        /**
         * Each nullable number is read as a flag Int first. For example, a flag of 0 for
         * grandTotal gives null and no value is read, while a flag of 1 is followed by the value.
         * The order must therefore match writeToParcel exactly.
         */
        override fun createFromParcel(parcel: Parcel): JalinPayment {
            return JalinPayment(
                parcel.readInt().let { if(it==0) null else parcel.readLong() },
                parcel.readInt().let { if(it==0) null else parcel.readInt() },
                parcel.readInt().let { if(it==0) null else parcel.readInt() },
                parcel.readInt().let { if(it==0) null else parcel.readLong() },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if(it==0) null else parcel.readInt() },
                parcel.readInt().let { if(it==0) null else parcel.readInt() },
                parcel.readString()
                )
        }

        override fun newArray(size: Int): Array<JalinPayment?> {
            return arrayOfNulls(size)
        }
    }


}
