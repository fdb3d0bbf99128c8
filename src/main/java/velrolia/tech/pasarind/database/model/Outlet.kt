/*
 * Describes a store outlet that Room stores in the outlet table, Gson reads from JSON, and Android
 * passes between components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep
 * the same field order, because the parcel holds no field names. Each nullable number is preceded
 * by a 0/1 presence flag.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(tableName = Outlet.TABLE)
data class Outlet(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @SerializedName("id") var id : Int? = null,
    var name: String? = null,
    var address: String? = null,
    var image: String? = null,
    var storeName: String? = null,
    @Ignore
    @Expose
    @SerializedName("isChecked") var isCheck: Boolean = false,
    @Ignore
    @Expose
    @SerializedName("stockIsSet") var isAssign : Boolean = false,
    @Ignore var stock: Int? = null,
    @Ignore @SerializedName("PhoneNumber") var phoneNumber: String? = null,
    @Ignore var storeAddress: String? = null,
    @Ignore var lat: Double? = null,
    @Ignore var long: Double? = null,
    @Ignore @SerializedName("ptenStatusMessage") var ptenStatusMessage: String? = "",
    @Ignore @SerializedName("ptenStatusCode") var ptenStatusCode: String? = "",
    @Ignore @SerializedName("nmid") var nmid: String? = null
) : Parcelable {
    companion object {
        const val TABLE = "outlet"
        const val ID = "outletId"
        const val NAME = "name"
        const val ADDRESS = "address"
        const val IMAGE = "image"
        const val STORE_NAME = "storeName"
        const val PTEN_STATUS_MESSAGE = "ptenStatusMessage"
        const val PTEN_STATUS_CODE = "ptenStatusCode"
        const val NMID = "nmid"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Outlet> {
            override fun createFromParcel(parcel: Parcel): Outlet {
                // Arguments are read by position, matching writeToParcel: for id, a flag of 0
                // gives null without reading a value, while a flag of 1 followed by 42 gives 42.
                // Any nonzero boolean int reads back as true.
                return Outlet(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            // Returns a null-filled array for reading many outlets at once.
            override fun newArray(size: Int): Array<Outlet?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id writes only the flag 0, so the reader must skip the value read as well. The
        // same scheme covers stock, lat and long.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        // writeString accepts null itself, so strings need no presence flag.
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(image)
        parcel.writeString(storeName)
        // Booleans are written as the ints 1 or 0.
        parcel.writeInt(if (isCheck) 1 else 0)
        parcel.writeInt(if (isAssign) 1 else 0)
        if (stock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stock!!)
        }
        parcel.writeString(phoneNumber)
        parcel.writeString(storeAddress)
        if (lat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(lat!!)
        }
        if (long == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(long!!)
        }
        parcel.writeString(ptenStatusMessage)
        parcel.writeString(ptenStatusCode)
        parcel.writeString(nmid)
    }
}
