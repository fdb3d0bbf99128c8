/*
 * Holds one withdrawal record that serves as a Room table row, a Gson-parsed object and a
 * Parcelable that can be passed between Android components. The primary constructor carries every
 * stored field, and the two secondary constructors build rows that set only viewType and,
 * optionally, entryTime. writeToParcel and CREATOR.createFromParcel must process the fields in
 * exactly the same order and use the same null markers, or reading will misalign every later
 * field. viewType sits outside the primary constructor, so it is not parcelled and is not part of
 * the data-class equality or copy.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.database.converter.AccountConverter
import velrolia.tech.pasarind.database.converter.BankConverter

/**
 * Room stores the nested Bank and Account values through the two listed converters; the id column
 * takes its name from ID and is indexed.
 */
@Entity(tableName = Withdrawal.TABLE_NAME)
@TypeConverters(BankConverter::class, AccountConverter::class)
data class Withdrawal(@PrimaryKey
                      @ColumnInfo(name = ID, index = true)
                      @SerializedName("id")
                      var id: String,
                      var requesterId: Int? = null,
                      var storeId: Int? = null,
                      var changerId: Int? = null,
                      var bankAccId: Int? = null,
                      var amount: Int? = null,
                      var status: Int? = null,
                      var type: Int? = null,
                      var note: String? = null,
                      var referenceId: String? = null,
                      var closeDate: String? = null,
                      var bank: Bank? = null,
                      var bankId: Int? = null,
                      var accno: String? = null,
                      var name: String? = null,
                      var account: Account? = null,
                      var bankName: String? = null,
                      var icon: String? = null,
                      var entryTime: String? = null
) : Parcelable {

    /**
     * The default of 2 is also what any instance rebuilt from a Parcel gets, because this value is
     * never written.
     */
    var viewType: Int = 2

    /**
     * Builds an instance with an empty id and all 17 other data fields null, keeping only the
     * given view type and entry time.
     */
    constructor(_viewType: Int, _entryTime: String) : this(
            "", null, null, null, null,
            null, null, null, null, null,
            null, null, null, null, null,
            null, null, null, _entryTime) {
        viewType = _viewType
    }

    /**
     * Same as above, but entryTime is also null, so only viewType carries information.
     */
    constructor(_viewType: Int) : this(
            "", null, null, null, null,
            null, null, null, null, null,
            null, null, null, null, null,
            null, null, null, null) {
        viewType = _viewType
    }

    /**
     * Each nullable Int or nested object is preceded by a marker, 0 for null and 1 for present,
     * because writeInt cannot encode null. For example, amount = 5000 writes 1 then 5000, and a
     * null amount writes only 0. Strings go through writeString, which handles null on its own.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if (requesterId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(requesterId!!)
        }
        if (storeId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(storeId!!)
        }
        if (changerId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(changerId!!)
        }
        if (bankAccId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(bankAccId!!)
        }
        if (amount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(amount!!)
        }
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status!!)
        }
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type!!)
        }
        parcel.writeString(note)
        parcel.writeString(referenceId)
        parcel.writeString(closeDate)
        // Bank writes its own fields right after the marker; createFromParcel hands the parcel to
        // Bank.CREATOR at the same position.
        if (bank == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bank!!.writeToParcel(parcel, flags)
        }
        if (bankId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(bankId!!)
        }
        parcel.writeString(accno)
        parcel.writeString(name)
        if (account == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            account!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(bankName)
        parcel.writeString(icon)
        parcel.writeString(entryTime)
    }

    /**
     * A return of 0 declares that no file descriptors are included in the parcelled content.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Pairs a numeric code with a display label; nothing in this class maps the status Int field
     * to these entries.
     */
    enum class Status(val status: Int, val statusName: String) {
        OPEN(0, "Waiting"),
        CANCEL(1, "Failed"),
        SUCCESS(2, "Success")
    }

    companion object {

        /**
         * These are key and column names; within this class only ID and TABLE_NAME are referenced.
         */
        const val ID = "withdrawalId"
        const val REQUESTER_ID = "requesterId"
        const val STORE_ID = "storeId"
        const val CHANGER_ID = "changerId"
        const val BANK_ACC_ID = "bankAccId"
        const val AMOUNT = "amount"
        const val STATUS = "status"
        const val TYPE = "type"
        const val NOTE = "note"
        const val REFERENCE_ID = "referenceId"
        const val CLOSE_DATE = "closeDate"

        const val BANK = "bank"

        const val BANK_ID = "bankId"
        const val ACC_NO = "accno"
        const val NAME = "name"
        const val ACCOUNT = "account"
        const val BANK_NAME = "bankName"
        const val ICON = "icon"
        const val ENTRY_TIME = "entryTime"

        const val TABLE_NAME = "withdrawal"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Withdrawal> {
            override fun createFromParcel(parcel: Parcel): Withdrawal {
                // Arguments are evaluated left to right, so each marker read selects whether the
                // very next read is a value or null. The id is read with !!, which relies on
                // writeToParcel always having written a non-null id.
                return Withdrawal(
                        parcel.readString()!!,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else Bank.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else Account.CREATOR.createFromParcel(parcel),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            // Returns an empty array of the requested size for the Parcelable framework to fill.
            override fun newArray(size: Int): Array<Withdrawal?> {
                return arrayOfNulls(size)
            }
        }
    }
}
