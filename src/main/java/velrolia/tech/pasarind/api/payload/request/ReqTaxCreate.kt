/*
 * Carries three nullable strings and a nullable list of ints, and flattens them into a Parcel and
 * back. writeToParcel and the private Parcel constructor must agree field by field: id, name and
 * percentage, then the list flag, size and items.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcel
import android.os.Parcelable

data class ReqTaxCreate(
    var id: String? = null,
    var name: String? = null,
    var percentage: String? = null,
    var assignToStore: List<Int>? = null
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // A leading 0 marks a null list; otherwise the size and the items follow
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readInt() }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(percentage)
        // Copying to a local lets the null check smart-cast, which the mutable property alone
        // would not allow.
        val assignToStore = assignToStore
        if (assignToStore == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size goes before the items so the reader knows how many ints to read; a list [3,
            // 7] is written as 1, 2, 3, 7.
            parcel.writeInt(assignToStore.size)
            for (number in assignToStore) {
                parcel.writeInt(number)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReqTaxCreate> {
        override fun createFromParcel(parcel: Parcel): ReqTaxCreate {
            return ReqTaxCreate(parcel)
        }

        override fun newArray(size: Int): Array<ReqTaxCreate?> {
            return arrayOfNulls(size)
        }
    }
}
