/*
 * Holds one cash movement tied to a cashier log, with a type code, amount, optional note, creation
 * string and cashier name, and makes it Parcelable so it can pass between Android components.
 * writeToParcel and CREATOR share one fixed field order, and a null id is marked by a single
 * leading 0 flag.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class CashFlow(
    var id: Long? = null,
    var cashierLogId: Long,
    var type: Int,
    var amount: Double,
    var note: String? = null,
    var created: String,
    var cashierName: String
) : Parcelable {
    /**
     * Not written to the parcel, so a copy rebuilt by CREATOR always has viewType 1, whatever the
     * sender held.
     */
    var viewType = 1

    companion object {
        /**
         * Possible codes for the type field.
         */
        const val TYPE_BEGINING = 1
        const val TYPE_CASH_IN = 2
        const val TYPE_CASH_OUT = 3
        const val TYPE_CASH_CLOSE = 4

        @JvmField
        val CREATOR =
            object : Parcelable.Creator<CashFlow> {
                override fun createFromParcel(parcel: Parcel): CashFlow {
                    // Reads in exactly the order writeToParcel writes: the id flag, the id only
                    // when that flag is nonzero, then the other six fields; note may come back
                    // null, but created and cashierName are asserted non-null.
                    return CashFlow(
                        if (parcel.readInt() == 0) null else parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readDouble(), parcel.readString(), parcel.readString()!!, parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<CashFlow?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(this.id!!)
        }
        parcel.writeLong(cashierLogId)
        parcel.writeInt(type)
        parcel.writeDouble(amount)
        parcel.writeString(note)
        parcel.writeString(created)
        parcel.writeString(cashierName)
    }

    override fun describeContents(): Int {
        return 0
    }
}
