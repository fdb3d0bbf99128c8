/*
 * Defines the bank table for Room and also lets a row be sent through Android Parcels. Room
 * auto-generates id and stores it under the column named by ID, and the companion constants name
 * the table and fields. Parcelling writes the id as a presence flag plus value, then the four
 * strings and the fee. The private constructor reads them back in that order.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = Bank.TABLE_NAME)
data class Bank(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = ID, index = true)
        @SerializedName("id")
        var id: Int? = null,
        var code: String? = null,
        var name: String? = null,
        var color: String? = null,
        var icon: String? = null,
        var bankFee: Double = 0.0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeString(icon)
        parcel.writeDouble(bankFee)
    }

    override fun describeContents() = 0

    companion object {
        const val TABLE_NAME = "bank"
        const val ID = "bankId"
        const val CODE = "code"
        const val NAME = "name"
        const val COLOR = "color"
        const val ICON = "icon"
        const val BANK_FEE = "bankFee"

        @JvmField
        val CREATOR: Parcelable.Creator<Bank?> = object : Parcelable.Creator<Bank?> {
            override fun createFromParcel(parcel: Parcel): Bank = Bank(parcel)

            override fun newArray(size: Int): Array<Bank?> = arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this() {
        id = if (parcel.readInt() == 0) null else parcel.readInt()
        code = parcel.readString()
        name = parcel.readString()
        color = parcel.readString()
        icon = parcel.readString()
        bankFee = parcel.readDouble()
    }

}
