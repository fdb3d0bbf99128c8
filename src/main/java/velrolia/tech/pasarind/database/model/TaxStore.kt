/*
 * Links a tax to a store with an active switch. Room stores it in the taxStore table, Gson reads
 * it from JSON under the companion's keys, and it passes between Android components as a
 * Parcelable. Each nullable field, the Boolean included, is parcelled as a presence flag followed
 * by its value, and CREATOR reads them back in the order writeToParcel writes them.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * Room generates the id on insert when it is left null.
 */
@Entity(tableName = TaxStore.TABLE)
data class TaxStore(
    @PrimaryKey(autoGenerate = true)
    @SerializedName(ID)
    var id: Int? = null,

    @SerializedName(STOREID)
    var storeId: Int? = null,

    @SerializedName(TAXID)
    var taxId: Int? = null,

    var active: Boolean? = false,
) : Parcelable {
    companion object {
        const val TABLE = "taxStore"
        const val ID = "id"
        const val STOREID = "storeId"
        const val TAXID = "taxId"
        const val NAME = "name"
        const val ACTIVE = "active"

        @JvmField
        val CREATOR: Parcelable.Creator<TaxStore> = object : Parcelable.Creator<TaxStore> {
            override fun createFromParcel(parcel: Parcel): TaxStore {
                return TaxStore(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else (parcel.readInt() != 0)
                )
            }

            override fun newArray(size: Int): Array<TaxStore?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        if (storeId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(storeId!!)
        }
        if (taxId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(taxId!!)
        }
        // active = false writes 1 then 0, true writes 1 then 1, and null writes a single 0.
        if (active == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (active!!) 1 else 0)
        }
    }
}
