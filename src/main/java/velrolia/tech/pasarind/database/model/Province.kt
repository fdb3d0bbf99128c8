package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = Province.TABLE)
data class Province(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID, index = true)
    @SerializedName("id")
    var id: Int? = null,

    @ColumnInfo(name = RAJAONGKIRID)
    var rajaOngkirId: String? = null,

    var name: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Province> = object : Parcelable.Creator<Province> {
            override fun createFromParcel(parcel: Parcel): Province {
                // Reads the id flag first; only when it is nonzero is the id itself read, then
                // rajaOngkirId and name, matching writeToParcel.
                return Province(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()
                    )
            }

            override fun newArray(size: Int): Array<Province?> {
                return arrayOfNulls(size)
            }
        }

        const val TABLE = "province"
        /**
         * The key column is named provinceId, so SQL must use this name rather than the property
         * name id.
         */
        const val ID = "provinceId"
        const val RAJAONGKIRID = "rajaongkirId"
        const val NAME = "name"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag tells whether the nullable id follows
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        parcel.writeString(rajaOngkirId)
        parcel.writeString(name)
    }
}
