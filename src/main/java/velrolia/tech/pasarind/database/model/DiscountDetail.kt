/*
 * Holds a named discount line with its value, type and discount amount as Gson-mapped integers,
 * passed between Android components as a Parcelable. Unlike Discount, it has no Room table. The
 * name goes in as a plain nullable string. Each Int? is written as a 0/1 presence flag, followed
 * by the value only when present, and the Parcel constructor reads those slots in the same order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DiscountDetail(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("value")
    var value: Int? = null,
    @SerializedName("type")
    var type: Int? = null,
    @SerializedName("discount")
    var discount: Int? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        name = parcel.readString(),
        value = if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },

        type = if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },

        discount = if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(value!!)
        }

        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type!!)
        }

        if (discount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(discount!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiscountDetail> {
        override fun createFromParcel(parcel: Parcel): DiscountDetail {
            return DiscountDetail(parcel)
        }

        override fun newArray(size: Int): Array<DiscountDetail?> {
            return arrayOfNulls(size)
        }
    }
}
