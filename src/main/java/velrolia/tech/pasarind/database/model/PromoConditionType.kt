/*
 * Room entity for a promo condition type, made of an optional id and a name, stored in the
 * promo_condition_types table and also sent between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must stay in step: a flag int, then the id if
 * present, then the name string, read back in that same order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = PromoConditionType.TABLE_NAME)
data class PromoConditionType(
        @PrimaryKey
        @ColumnInfo(name = ID, index = true)
        @SerializedName("id")
        val id: Int? = null,
        val name: String
) : Parcelable {
    companion object {
        const val TABLE_NAME: String = "promo_condition_types"
        const val ID: String = "promoConditionTypeId"
        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoConditionType> {
            override fun createFromParcel(source: Parcel): PromoConditionType {
                // A flag of 0 gives a null id; otherwise the next int is the id. For example, the
                // ints 1 and 7 followed by "x" read back as id 7 and name "x". The !! throws if
                // the parcel holds a null string where name belongs.
                return PromoConditionType(
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<PromoConditionType?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable id is written as a presence flag followed by the value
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
}
