/*
 * Defines an issuer record that is stored as a Room row in the issuer table and read from JSON
 * with its id under the key held in ID. It is passed between Android components as a Parcel
 * holding id, then name.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = Issuer.TABLE)
data class Issuer(
    @PrimaryKey
    @ColumnInfo(index = true)
    @SerializedName(ID)
    val id: Long,
    val name: String
): Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Issuer> {

        /**
         * Reads the fields in the order writeToParcel wrote them, id then name. The !! throws if
         * the name was written as null.
         */
        override fun createFromParcel(parcel: Parcel): Issuer {
            return Issuer(
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Issuer?> {
            return arrayOfNulls(size)
        }

        const val TABLE = "issuer"
        const val ID = "id"
        const val NAME = "name"
    }

}
