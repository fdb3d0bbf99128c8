/*
 * Carries an order-creation request (ids, order name, line items, tax and discount data) and
 * flattens it into an Android Parcel and rebuilds it. writeToParcel and CREATOR.createFromParcel
 * must handle fields in exactly the same sequence. Nullable ids and lists get a 0/1 presence flag
 * first, and lists also get their size. Items2 and AssignTax entries are written and read by their
 * own Parcelable code.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable
import velrolia.tech.pasarind.database.model.AssignTax

data class ReqOrderCreate(
    var orderId: Int? = 0,
    var qrPointId: Int? = 0,
    var customerId: Int? = 0,
    var orderName: String? = null,
    var items: List<Items2>,
    var taxPercent: Int = 0,
    var taxName: String = "",
    var assignDiscountId: List<Int>? = null,
    var detailPromo: String? = null,
    var tax: List<AssignTax>? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag: 0 means null and nothing follows; 1 is followed by the value, so an
        // orderId of 5 writes 1 and then 5.
        if (orderId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(orderId!!)
        }
        if (qrPointId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(qrPointId!!)
        }
        if (customerId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(customerId!!)
        }
        parcel.writeString(orderName)
        // The size goes before the elements so the reader knows how many Items2 to rebuild; an
        // empty list writes only 0.
        parcel.writeInt(items.size)
        items.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(taxPercent)
        // Written without a flag; on read, a null string becomes "" because taxName is
        // non-nullable.
        parcel.writeString(taxName)
        // Null and empty stay distinct here: null writes only 0, while an empty list writes 1 and
        // then a size of 0.
        if (assignDiscountId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(assignDiscountId!!.size)
            assignDiscountId!!.forEach { parcel.writeInt(it) }
        }
        parcel.writeString(detailPromo)
        if (tax == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(tax!!.size)
            tax!!.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqOrderCreate> {
        override fun createFromParcel(parcel: Parcel): ReqOrderCreate {
            return ReqOrderCreate(
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                },
                parcel.readString(),
                List(parcel.readInt()) { Items2.CREATOR.createFromParcel(parcel) },
                parcel.readInt(),
                parcel.readString() ?: "",
                when (parcel.readInt()) {
                    // Any nonzero flag counts as present, and the next int is then the element
                    // count.
                    0 -> null
                    else -> List(parcel.readInt()) { parcel.readInt() }
                },
                parcel.readString(),
                when (parcel.readInt()) {
                    0 -> null
                    else -> List(parcel.readInt()) { AssignTax.CREATOR.createFromParcel(parcel)!! }
                },
            )
        }

        override fun newArray(size: Int): Array<ReqOrderCreate?> {
            return arrayOfNulls(size)
        }
    }
}
