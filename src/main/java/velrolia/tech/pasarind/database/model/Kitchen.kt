/*
 * Models one kitchen order, with its table, customer, order id and item list. Gson fills it from
 * JSON, and Android can pass it as a Parcelable. The item list is parceled as a count followed by
 * each OrderItem, so writeToParcel and the parcel constructor must agree on the order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Kitchen(
    var id: Int? = null,
    var tableName: String = "",
    @SerializedName("orderItems")
    var item: List<OrderItem>,
    @SerializedName("created")
    var created: String? = null,
    @SerializedName("customerName")
    var customerName: String? = null,
    @SerializedName("orderId")
    var orderId: String? = null
):Parcelable{
    /**
     * isCheck lives outside the constructor, so it is not parceled and comes back false
     */
    var isCheck = false
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!,
        mutableListOf<OrderItem>().apply {
            val size = parcel.readInt()
            repeat(size) {
                add(OrderItem.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // a presence flag precedes the nullable id value
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        parcel.writeString(tableName)
        // for example, two items write 2 and then two OrderItem records, which the loop in the
        // parcel constructor reads back
        parcel.writeInt(item.size)
        item.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(created)
        parcel.writeString(customerName)
        parcel.writeString(orderId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Kitchen> {
        override fun createFromParcel(parcel: Parcel): Kitchen {
            return Kitchen(parcel)
        }

        override fun newArray(size: Int): Array<Kitchen?> {
            return arrayOfNulls(size)
        }
    }
}
