/*
 * Describes a business type that Room stores in the business_type table, that Gson fills from
 * JSON, and that can be parcelled between Android components. Its id and businessGroupId fields
 * are renamed to businessTypeId and idBusinessGroup, in both the table and the JSON. writeToParcel
 * and createFromParcel must keep the same eight-field order. Nullable numbers each carry a leading
 * 0 or 1 flag, while name and logo go through writeString and readString.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = BusinessType.TABLE)
data class BusinessType(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID, index = true)
    @SerializedName("businessTypeId")
    var id: Int? = null,
    var name: String? = null,
    var display: Int? = null,
    var entryTime: Long?,
    var updatedTime: Long?,
    var version: Int? = null,
    @ColumnInfo(name = BUSSINES_GROUPID)
    @SerializedName("idBusinessGroup")
    var businessGroupId: Int? = null,
    @SerializedName("logo")
    var logo: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<BusinessType> {
        override fun createFromParcel(parcel: Parcel): BusinessType {
            return BusinessType(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BusinessType?> {
            return arrayOfNulls(size)
        }

        const val ID = "businessTypeId"
        const val NAME = "name"
        const val DISPLAY = "display"
        const val ENTRY_TIME = "entryTime"
        const val UPDATED_TIME = "updatedTime"
        const val VERSION = "version"
        const val BUSSINES_GROUPID = "idBusinessGroup"
        const val LOGO = "logo"
        const val TABLE = "business_type"
    }

    override fun describeContents(): Int = 0


    override fun writeToParcel(out: Parcel, flags: Int) {

        val id = this.id
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(id)
        }
        out.writeString(this.name)
        val display = this.display
        if (display == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(display)
        }
        val entryTime = this.entryTime
        if (entryTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(entryTime)
        }
        val updatedTime = this.updatedTime
        if (updatedTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(updatedTime)
        }
        val version = this.version
        if (version == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(version)
        }
        val businessGroupId = this.businessGroupId
        if (businessGroupId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(businessGroupId)
        }
        // logo is last in both methods, and any new field has to take the same position in
        // writeToParcel and createFromParcel.
        out.writeString(this.logo)
    }
}
