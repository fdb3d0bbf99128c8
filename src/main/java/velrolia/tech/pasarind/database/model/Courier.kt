/*
 * Maps a courier row in the courier table and sends it through Android Parcels. Only id carries a
 * presence flag, while code and name are written as plain strings. The private constructor reads
 * them back in the order id, code, name.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * With no name given in ColumnInfo, the key column takes the property name id, which ID matches.
 * Room generates the key when a row is inserted with a null id.
 */
@Entity(tableName = Courier.TABLE)
data class Courier(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(index = true)
    @SerializedName("id")
    var id: Int? = null,
    var code: String? = null,
    var name: String? = null
) : Parcelable {

    companion object {
        const val TABLE = "courier"
        const val ID = "id"
        const val CODE = "code"
        const val NAME = "name"

        @JvmField
        val CREATOR: Parcelable.Creator<Courier> = object : Parcelable.Creator<Courier> {
            override fun createFromParcel(source: Parcel): Courier = Courier(source)
            override fun newArray(size: Int): Array<Courier?> = arrayOfNulls(size)
        }
    }

    // The id is preceded by a presence flag (0 = null)
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (id == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(id!!)
        }
        writeString(code)
        writeString(name)
    }

    override fun describeContents() = 0
}
