/*
 * Defines a bank account record kept by Room in the bankAcc table and passed between Android
 * components as a Parcelable. Room stores the nested bank through BankConverter, while parcelling
 * hands it to Bank's own writeToParcel and CREATOR. Both parcel methods must keep one field order
 * and one flag scheme, or every later field is misread.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.database.converter.BankConverter

@Entity(tableName = BankAcc.TABLE_NAME)
@TypeConverters(BankConverter::class)
data class BankAcc(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID, index = true)
    @SerializedName("id")
    var id: Int? = null,
    var accno: String? =null,
    var name: String? =null,
    var bank: Bank? = null,
    var maskedAccno:String? =null,
    @Ignore
    var isSelected: Boolean = false
) : Parcelable
{
    companion object CREATOR : Parcelable.Creator<BankAcc> {
        override fun createFromParcel(parcel: Parcel): BankAcc {
            return BankAcc(
                 if(parcel.readInt()==0) null else parcel.readInt(),
                 parcel.readString(),
                 parcel.readString(),
                 if(parcel.readInt()==0) null else Bank.CREATOR.createFromParcel(parcel),
                 parcel.readString(),
                 (parcel.readInt()!=0)
            )
        }

        override fun newArray(size: Int): Array<BankAcc?> {
            return arrayOfNulls(size)
        }

        const val TABLE_NAME: String="bankAcc"
        const val ID: String = "bankAccid"
        const val ACC_NO: String  = "accno"
        const val NAME: String  = "name"
        const val BANK: String  = "bank"
        const val MASKED_ACC_NO: String  = "maskedAccno"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        val id = this.id
        if (id==null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(id)
        }
        out.writeString(this.accno)
        out.writeString(this.name)
        val bank = this.bank
        if (bank==null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            bank.writeToParcel(out, flags)
        }
        out.writeString(this.maskedAccno)
        out.writeInt((if (isSelected) 1 else 0))
    }

}
