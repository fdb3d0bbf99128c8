/*
 * Maps a city row in the cities table and carries it across Android components as a Parcelable.
 * CREATOR hands each Parcel to the private constructor, which reads id, name, rajaOngkirCityId and
 * provinceId in the same order writeToParcel writes them. Changing one side without the other
 * shifts every later read.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The key column is stored as cityId and rajaOngkirCityId as rajaongkirId, while name and
 * provinceId keep their property names.
 */
@Entity(tableName = City.TABLE)
data class City(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID, index = true)
    @SerializedName("id")
    var id: Int? = null,
    var name: String? = null,
    @ColumnInfo(name = RAJAONGKIRID)
    var rajaOngkirCityId: Int? = null,
    var provinceId: Int? = null
) : Parcelable {

    companion object {
        const val TABLE = "cities"
        const val ID = "cityId"
        const val NAME = "name"
        const val RAJAONGKIRID = "rajaongkirId"
        const val PROVINCE_ID = "provinceId"

        @JvmField
        val CREATOR: Parcelable.Creator<City> = object : Parcelable.Creator<City> {
            override fun createFromParcel(source: Parcel): City = City(source)
            override fun newArray(size: Int): Array<City?> = arrayOfNulls(size)
        }
    }

    // Nullable values are preceded by a presence flag (0 = null)
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    /**
     * with(dest) lets each write call the Parcel directly. For example, id 5 with a null
     * provinceId writes 1 and 5, then name, then the flag and value for rajaOngkirCityId, then a
     * lone 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (id == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(id!!)
        }
        writeString(name)

        if (rajaOngkirCityId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(rajaOngkirCityId!!)
        }

        if (provinceId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(provinceId!!)
        }
    }

    override fun describeContents() = 0
}
