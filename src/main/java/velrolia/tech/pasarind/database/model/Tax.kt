/*
 * Maps a tax to the Room table tax and to an Android Parcel. Room persists only id, name and
 * percentage; every other constructor field is marked @Ignore and moves only through parcels.
 * writeToParcel and CREATOR must follow the same field order, because values are read back by
 * position.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = Tax.TABLE)
data class Tax(
    @PrimaryKey
    var id: Int? = null,
    @Ignore var accountId: String? = null,
    @Ignore var active: Boolean = true,
    @Ignore var created: String? = null,
    @Ignore var entryTime: Long? = null,
    var name: String? = null,
    var percentage: Int? = null,
    @Ignore var updatedTime: Long? = null,
    @Ignore var version: String? = null,
    @Ignore var assignStore: List<Store>? = null
):Parcelable{

    /**
     * Because isCheck is declared in the body, it is left out of the data class equals, hashCode
     * and copy. It is not parcelled either, so it resets to false after unparcelling.
     */
    @Ignore
    var isCheck:Boolean = false

    companion object{
        const val TABLE = "tax"
        const val ID = "id"
        const val TAXID = "taxId"
        const val STOREID = "storeId"
        const val NAME = "name"
        const val PERCENTAGE = "percentage"

        @JvmField
        val CREATOR: Parcelable.Creator<Tax> = object : Parcelable.Creator<Tax> {
            // A flag comes before each nullable value, while active has no flag and is a single
            // int. For example, percentage 10 was written as 1 then 10, and a null entryTime wrote
            // only 0.
            override fun createFromParcel(source: Parcel): Tax = Tax(
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                source.readInt() != 0,
                source.readString(),
                if (source.readInt() == 0) null else source.readLong(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readLong(),
                source.readString(),
                if (source.readInt() == 0) null else ArrayList<Store>().apply {
                    // The count comes first, then each Store is rebuilt by Store's own CREATOR.
                    repeat(source.readInt()) { add(Store.CREATOR.createFromParcel(source)) }
                }
            )
            override fun newArray(size: Int): Array<Tax?> = arrayOfNulls(size)
        }

    }

    override fun describeContents() = 0

    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(id!!)
        }
        dest.writeString(accountId)
        // active is written as 1 or 0 and read back as true for any nonzero int.
        dest.writeInt((if (active) 1 else 0))
        dest.writeString(created)

        if (entryTime == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeLong(entryTime!!)
        }

        dest.writeString(name)

        if (percentage == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(percentage!!)
        }

        if (updatedTime == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeLong(updatedTime!!)
        }
        dest.writeString(version)

        if (assignStore == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(assignStore!!.size)
            assignStore!!.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }
}
