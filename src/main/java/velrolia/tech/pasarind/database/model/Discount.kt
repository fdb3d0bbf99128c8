/*
 * Describes a discount that Room stores in the discounts table, that Gson reads from JSON and that
 * travels between Android components as a Parcelable. Each nullable field goes into the parcel as
 * a 0/1 presence flag, followed by its value only when the flag is 1. The Parcel constructor reads
 * the same slots in the same order, so adding a field means changing both together.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = Discount.TABLE_NAME)
data class Discount(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @SerializedName("id")
    var id: Int? = null,
    var name: String? = null,
    var discountValue: Double? = null,
    var discountType: Int? = null,
    @Ignore
    @SerializedName("assignToStore")
    var assignToStore: List<Outlet>? = null,

    @Ignore
    var isCheck: Boolean = false
): Parcelable {
    companion object {
        const val ID = "discountId"
        const val NAME = "name"
        const val DISCOUNT_VALUE = "discountValue"
        const val DISCOUNT_TYPE = "discountType"

        const val TYPE_RUPIAH = 1
        const val TYPE_PERCENT = 2

        const val TABLE_NAME = "discounts"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Discount> {
            override fun createFromParcel(parcel: Parcel) = Discount(parcel)
            override fun newArray(size: Int): Array<Discount?> = arrayOfNulls(size)
        }
    }

    /**
     * Kotlin evaluates these arguments in the order written, so each read lines up with
     * writeToParcel. For id = 5 the parcel holds 1 then 5. For id = null it holds only 0, and no
     * value is read.
     */
    constructor(parcel: Parcel) : this(
        id = if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },

        name = parcel.readString(),

        discountValue = if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readDouble()
        },

        discountType = if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },

        assignToStore = if (parcel.readInt() == 0) {
            null
        } else {
            // After the presence flag comes the element count, then that many Outlet records, each
            // read by Outlet's own creator.
            mutableListOf<Outlet>().apply {
                (0 until parcel.readInt()).forEach { _ ->
                    this.add(Outlet.CREATOR.createFromParcel(parcel))
                }
            }
        },

        isCheck = parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }

        parcel.writeString(name)

        if(discountValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(discountValue!!)
        }

        if(discountType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(discountType!!)
        }

        if(assignToStore == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(assignToStore!!.size)
            assignToStore!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        // isCheck is written as 1 or 0 and read back as true for any non-zero int.
        parcel.writeInt(
            if(isCheck) 1 else 0
        )
    }

    override fun describeContents(): Int {
        return 0
    }
}
