/*
 * Stores an outlet category as a Room row and passes it between Android components as a
 * Parcelable. The companion's CREATOR hands each Parcel to the private constructor. That
 * constructor must read the fields in exactly the order writeToParcel writes them: id, entryTime,
 * label, orderNo, storeId, totalItem, isSelected. The isSelected flag is kept only in memory and
 * in parcels, never in the table.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Room names the key column categoryId through ID, while the other columns keep their property
 * names, which the LABEL to TOTAL_ITEM constants match.
 */
@Entity(tableName = CategoryOutlet.TABLE_NAME)
data class CategoryOutlet(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID, index = true)
    @Expose
    @SerializedName("id")
    var id: Int? = null,
    var entryTime: Long? = null,
    var label: String? = null,
    var orderNo: Int? = null,
    var storeId: String? = null,
    var totalItem: Int? = null,
    @Ignore
    var isSelected: Boolean = false
) : Parcelable {
    companion object {
        const val TABLE_NAME = "CategoryOutlet"
        const val ID = "categoryId"
        const val LABEL = "label"
        const val ENTRY_TIME = "entryTime"
        const val ORDER_NO = "orderNo"
        const val STORE_ID = "storeId"
        const val TOTAL_ITEM = "totalItem"

        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryOutlet> {
            override fun createFromParcel(parcel: Parcel): CategoryOutlet {
                return CategoryOutlet(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<CategoryOutlet?> {
                return arrayOfNulls(size)
            }

        }
    }

    // Nullable values are preceded by a presence flag (0 = null)
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt() != 0
    )
    /**
     * Each nullable number is written as a flag int and then, only when present, its value. A null
     * id writes just 0, so the reader skips its value read and later fields stay aligned. Strings
     * are written directly because writeString accepts null.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        if (this.id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.id!!)
        }

        if (this.entryTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(this.entryTime!!)
        }

        parcel.writeString(this.label)

        if (this.orderNo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.orderNo!!)
        }

        parcel.writeString(this.storeId)

        if (this.totalItem == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.totalItem!!)
        }

        // Written as 1 or 0 and read back as true for any nonzero value.
        parcel.writeInt(if (this.isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
