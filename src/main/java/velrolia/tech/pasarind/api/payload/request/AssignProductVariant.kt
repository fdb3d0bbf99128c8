package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

/**
 * A variant assigned to an outlet with its opening stock; a null stock is sent as no stock.
 * Travels inside Store's parcel, so the write and read order must stay the same.
 */
data class AssignProductVariant(
    val variantId: Int,
    val stock: Int? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssignProductVariant> {
            override fun createFromParcel(parcel: Parcel): AssignProductVariant = AssignProductVariant(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )

            override fun newArray(size: Int): Array<AssignProductVariant?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(variantId)
        if (stock == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(stock)
        }
    }
}
