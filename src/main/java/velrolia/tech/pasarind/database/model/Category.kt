/*
 * Holds a product category as a Room table row and as a Gson-mapped JSON object, and lets it pass
 * between Android components as a Parcelable. The companion constants give the table and column
 * names as strings; only ID is applied as a column name, while the others match the property names
 * Room uses by default. writeToParcel and CREATOR must keep the same field order.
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

@Entity(tableName = Category.TABLE_NAME)
data class Category(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = ID, index = true)
        @SerializedName("id")
        @Expose
        var id: Int? = null,
        var entryTime: Long? = null,
        var label: String? = null,
        var orderNo: Int? = null,
        var storeId: String? = null,
        var totalItem: Int? = null,
        @Ignore
        var total_products: Int? = null,
        @Ignore
        var isSelected: Boolean = false
) : Parcelable {

    companion object {
        const val TABLE_NAME = "category"
        const val ID = "categoryId"
        const val ENTRY_TIME = "entryTime"
        const val LABEL = "label"
        const val ORDER_NO = "orderNo"
        const val STORE_ID = "storeId"
        const val TOTAL_ITEM = "totalItem"

        @JvmField
        val CREATOR =
                object : Parcelable.Creator<Category> {
                    override fun createFromParcel(parcel: Parcel): Category {
                        // Each nullable number is read as a flag int and then, only when the flag
                        // is nonzero, the value: an id of 5 arrives as 1, 5, while a null id
                        // arrives as a lone 0. label and storeId are read directly, because
                        // writeString handles null itself.
                        return Category(
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                if (parcel.readInt() == 0) null else parcel.readLong(),
                                parcel.readString(),
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                parcel.readString(),
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                parcel.readInt() != 0)
                    }

                    override fun newArray(size: Int): Array<Category?> {
                        return arrayOfNulls(size)
                    }
                }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A field added here must also be added to createFromParcel at the same position, or every
     * later read is shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.id!!)
        }
        if (entryTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(this.entryTime!!)
        }
        parcel.writeString(label)
        if (orderNo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.orderNo!!)
        }
        parcel.writeString(storeId)
        if (totalItem == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.totalItem!!)
        }
        if (total_products == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.total_products!!)
        }
        parcel.writeInt(if (isSelected) 1 else 0)
    }
}
