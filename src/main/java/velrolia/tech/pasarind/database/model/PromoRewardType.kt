/*
 * Room entity for a promo reward type, made of an optional id and a name, stored in
 * promo_reward_types. It is also parcelled on its own and nested inside PromoRewardItem's parcel,
 * so its write layout of a flag, the id if present, and then the name must match what CREATOR
 * reads.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = PromoRewardType.TABLE_NAME)
data class PromoRewardType(
        @PrimaryKey
        @ColumnInfo(name = ID, index = true)
        @SerializedName("id")
        val id: Int? = null,
        val name: String
) : Parcelable {
    companion object {
        const val TABLE_NAME: String = "promo_reward_types"
        const val ID: String = "promoRewardTypeId"
        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoRewardType> {
            override fun createFromParcel(source: Parcel): PromoRewardType {
                // A flag of 0 gives a null id; otherwise the next int is the id. The !! throws if
                // the parcel holds a null string where name belongs.
                return PromoRewardType(
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<PromoRewardType?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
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
}
