/*
 * Variant describes a sellable product option with prices, stock settings, a unit, outlet and
 * store assignments and links, and flattens into an Android Parcel. writeToParcel emits all
 * seventeen fields in declaration order, putting a presence flag before each nullable number,
 * boolean, nested object and list. CREATOR.createFromParcel reads them back by position in the
 * same order. Nested ProductUnit, Outlet and AssignStore objects write themselves inline into the
 * same parcel, so a change to either side's order, or to a nested type's format, shifts every
 * later read.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Variant (
    var id: Int? = null,
    var name: String? = null,
    var sellingPrice: Int? = null,
    var capitalPrice: Int? = null,
    var sku: String? = null,
    var description: String? = null,
    var unlimited: Boolean? = null,
    var hasRecipe: Boolean? = null,
    var productUnitId: Int? = null,
    var stock: Int? = null,
    var minStockNotif: Int? = null,
    var sendMinStockNotif: Boolean? = null,
    var productUnit: ProductUnit? = null,
    var assignOutlet: List<Outlet>? = null,
    var assignStore: List<AssignStore>? = null,
    var socialPaymentUrl: String? = null,
    var productUrl: String? = null
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a 0/1 presence flag
        val id = id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        // Strings get no separate flag because Parcel.writeString records null itself and
        // readString returns it as null.
        parcel.writeString(name)
        val sellingPrice = sellingPrice
        if (sellingPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sellingPrice)
        }
        val capitalPrice = capitalPrice
        if (capitalPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(capitalPrice)
        }
        parcel.writeString(sku)
        parcel.writeString(description)
        val unlimited = unlimited
        if (unlimited == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Booleans are stored as ints: true writes 1, 1 and false writes 1, 0. The reader
            // turns the second int back into a Boolean with != 0.
            parcel.writeInt(if (unlimited) 1 else 0)
        }
        val hasRecipe = hasRecipe
        if (hasRecipe == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (hasRecipe) 1 else 0)
        }
        val productUnitId = productUnitId
        if (productUnitId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(productUnitId)
        }
        val stock = stock
        if (stock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stock)
        }
        val minStockNotif = minStockNotif
        if (minStockNotif == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(minStockNotif)
        }
        val sendMinStockNotif = sendMinStockNotif
        if (sendMinStockNotif == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (sendMinStockNotif) 1 else 0)
        }
        val productUnit = productUnit
        if (productUnit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested unit appends its own fields right after the flag. ProductUnit.CREATOR
            // must read exactly those values, or every later field in this Variant is misread.
            productUnit.writeToParcel(parcel, flags)
        }
        val assignOutlet = assignOutlet
        if (assignOutlet == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Lists are written as the flag, a count, then each element inline. Two outlets give
            // 1, 2, outlet, outlet. An empty list gives 1, 0 and comes back as an empty list
            // rather than null.
            parcel.writeInt(assignOutlet.size)
            for (outlet in assignOutlet) {
                outlet.writeToParcel(parcel, flags)
            }
        }
        val assignStore = assignStore
        if (assignStore == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(assignStore.size)
            for (store in assignStore) {
                store.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(socialPaymentUrl)
        parcel.writeString(productUrl)
    }

    /**
     * Returning 0 means the flattened form holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Variant> {
        override fun createFromParcel(parcel: Parcel): Variant {
            // Kotlin evaluates these arguments left to right, so each presence flag is read just
            // before its value. The argument order must match the order used in writeToParcel.
            return Variant(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else ProductUnit.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else {
                    // The count sets the ArrayList capacity and bounds the loop, which reads that
                    // many Outlet records one after another.
                    val size = parcel.readInt()
                    val list = ArrayList<Outlet>(size)
                    for (i in 0 until size) {
                        list.add(Outlet.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                if (parcel.readInt() == 0) null else {
                    // This uses the same layout as the outlet list, with AssignStore records read
                    // by AssignStore.CREATOR.
                    val size = parcel.readInt()
                    val list = ArrayList<AssignStore>(size)
                    for (i in 0 until size) {
                        list.add(AssignStore.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Android uses this to build typed arrays when unparcelling several Variant objects. Every
         * slot starts as null.
         */
        override fun newArray(size: Int): Array<Variant?> {
            return arrayOfNulls(size)
        }
    }
}
