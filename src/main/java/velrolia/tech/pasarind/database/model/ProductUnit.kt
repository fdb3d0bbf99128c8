/*
 * Defines a unit record that Room stores in the product_unit table, Gson maps from the id and name
 * keys, and Android can pass between components as a Parcelable. writeToParcel and the private
 * Parcel constructor form one protocol: id goes out as a presence flag plus value, then name, and
 * both are read back in that order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(tableName = ProductUnit.TABLE_NAME)
data class ProductUnit(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @Expose
    @SerializedName("id")
    var id: Int? = null,
    @ColumnInfo(name = NAME)
    @SerializedName("name")
    var name: String? = null
) : Parcelable {
    // Nullable values are stored as a presence flag (0/1) followed by the value.
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()
    )

    /**
     * Writes id as 0 when null, or as 1 followed by the value, so id 7 becomes 1, 7; name follows
     * as a plain string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * These names are used by the Room annotations above, so the id column is productUnitId
         * rather than id.
         */
        const val ID = "productUnitId"
        const val NAME = "productUnitName"
        const val TABLE_NAME = "product_unit"

        @JvmField
        val CREATOR: Parcelable.Creator<ProductUnit> = object : Parcelable.Creator<ProductUnit> {
            override fun createFromParcel(parcel: Parcel): ProductUnit {
                return ProductUnit(parcel)
            }

            override fun newArray(size: Int): Array<ProductUnit?> {
                return arrayOfNulls(size)
            }
        }
    }
}
