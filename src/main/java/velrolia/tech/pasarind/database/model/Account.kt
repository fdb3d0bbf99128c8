/*
 * Defines the account record that Room stores in the accounts table, Gson fills from JSON keys
 * named in the companion constants, and Android passes between components as a Parcelable. Room
 * persists the constructor properties, while the @Ignore fields (store, assigned stores, tax
 * details, cashier log) exist only in memory, JSON and parcels. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, with a 0/1 presence flag
 * before each nullable number, nested object and list. The companion also maps an account type id
 * to a display colour through the AccountType enum.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each account belongs to a store. Deleting a Store row, or changing its key, deletes or updates
 * its accounts. The index on storeId lets those cascades find child rows without scanning the
 * whole table.
 */
@Entity(
        tableName = Account.TABLE,
        foreignKeys = [ForeignKey(entity = Store::class, parentColumns = [Store.ID], childColumns = [Account.STORE_ID],
                onUpdate = ForeignKey.CASCADE, onDelete = ForeignKey.CASCADE)],
        indices = [Index(value = [Account.STORE_ID])]
)
data class Account(
        @PrimaryKey(autoGenerate = true)
        @SerializedName(ID)
        @Expose
        var id: Int? = null,

        @SerializedName(MSISDN)
        var msisdn: String? = null,

        @SerializedName(NAME)
        var name: String? = null,

        @SerializedName(EMAIL)
        var email: String? = null,

        @SerializedName(ADDRESS)
        var address: String? = null,

        @SerializedName(ACCOUNT_TYPE_ID)
        var accountTypeId: Int? = null,

        @SerializedName(ACCOUNT_TYPE_NAME)
        var accountTypeName: String? = null,

        @SerializedName(ACTIVE)
        var active: Int? = null,

        @SerializedName(ID_TYPE)
        var idType: String? = null,

        @SerializedName(ID_NO)
        var idNo: String? = null,

        @SerializedName(AVATAR)
        var avatar: String? = null,

        @SerializedName(STORE_ID)
        var storeId: Int? = null,

        @Ignore
        var store: Store? = null,
        @Ignore
        var assignStore: List<Store>? = null,

        @Ignore
        var taxName: String = "",
        @Ignore
        var taxValue: Int = 0,
        @Ignore
        var taxEnabled: Boolean = false,

        @Ignore
        @SerializedName("tax")
        var tax: List<Tax>? = null,

        @Ignore
        @SerializedName("cashierLog")
        var cashierLog: CashierLog? = null

) : Parcelable {
    // Returns 0 because the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // Nullable Ints use a presence flag. Null writes just 0, and a value writes 1 and then
            // the value, so id 42 becomes 1, 42. Strings need no flag because writeString already
            // records null.
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id!!)
            }
            writeString(msisdn)
            writeString(name)
            writeString(email)
            writeString(address)
            if (accountTypeId == null){
                writeInt(0)
            }else{
                writeInt(1)
                writeInt(accountTypeId!!)
            }
            writeString(accountTypeName)
            if (active == null){
                writeInt(0)
            }else{
                writeInt(1)
                writeInt(active!!)
            }
            writeString(idType)
            writeString(idNo)
            writeString(avatar)
            if (storeId == null){
                writeInt(0)
            }else{
                writeInt(1)
                writeInt(storeId!!)
            }
            // Nested objects are written inline by their own writeToParcel after the flag, so
            // Store.CREATOR must read exactly what Store wrote.
            if (store == null){
                writeInt(0)
            }else{
                writeInt(1)
                store!!.writeToParcel(parcel, flags)
            }
            // Lists write the flag, the size, then each element, so three stores become 1, 3,
            // store, store, store. Null and empty stay distinct: null gives 0, while an empty list
            // gives 1, 0.
            if (assignStore == null){
                writeInt(0)
            }else{
                writeInt(1)
                writeInt(assignStore!!.size)

                for (value in assignStore!!){
                    value.writeToParcel(parcel, flags)
                }
            }
            // These three properties are non-null, so they carry no flag; the Boolean is stored as
            // 1 or 0.
            writeString(taxName)
            writeInt(taxValue)
            writeInt(if (taxEnabled) 1 else 0)
            if (tax == null){
                writeInt(0)
            }else{
                writeInt(1)
                writeInt(tax!!.size)

                for (value in tax!!){
                    value.writeToParcel(parcel, flags)
                }
            }
            if (cashierLog == null){
                writeInt(0)
            }else{
                writeInt(1)
                cashierLog!!.writeToParcel(parcel, flags)
            }
        }
    }

    // TABLE and STORE_ID feed the Room annotations, and STORE_ID must keep matching the storeId
    // column name. The other constants are the JSON keys used by @SerializedName.
    companion object {
        const val TABLE = "accounts"

        const val ACCOUNT_ID = "account_id"
        const val ID = "id"
        const val MSISDN = "msisdn"
        const val NAME = "name"
        const val EMAIL = "email"
        const val ADDRESS = "address"
        const val ACCOUNT_TYPE_ID = "accountTypeId"
        const val ACCOUNT_TYPE_NAME = "accountTypeName"
        const val ACTIVE = "active"
        const val ID_TYPE =  "idType"
        const val ID_NO = "idNo"
        const val AVATAR = "avatar"
        const val STORE_ID = "storeId"
        const val STORE = "store"

        /**
         * Rebuilds an Account by reading the parcel in exactly the order writeToParcel wrote it.
         * Moving any step on either side shifts every later read onto the wrong bytes.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<Account> {
            override fun createFromParcel(source: Parcel): Account {
                source.run {
                    var id: Int?
                    var accountTypeId: Int? = null
                    var active: Int? = null
                    var idType: String?
                    var idNo: String?
                    var avatar: String?
                    var storeId: Int? = null
                    var store: Store? = null
                    var assignStore: List<Store>? = null
                    var taxName: String
                    var taxValue: Int
                    var taxEnabled: Boolean
                    var tax: List<Tax>? = null
                    var cashierLog: CashierLog? = null

                    // A 0 flag means the value was null and nothing else follows. Any other flag
                    // means the next int is the value.
                    if (readInt() == 0){
                        id = null
                    }else{
                        id = readInt()
                    }

                    val msisdn = readString()
                    val name = readString()
                    val email = readString()
                    val address = readString()

                    if (readInt() == 0){
                        accountTypeId = null
                    }else {
                        accountTypeId = readInt()
                    }

                    val accountTypeName = readString()

                    if (readInt() == 0){
                        active = null
                    }else{
                        active = readInt()
                    }
                    idType = readString()
                    idNo = readString()
                    avatar = readString()
                    if (readInt() == 0){
                        storeId = null
                    }else{
                        storeId =  readInt()
                    }
                    if (readInt() == 0){
                        store = null
                    }else{
                        store = Store.CREATOR.createFromParcel(source)
                    }

                    if (readInt() == 0){
                        assignStore = null
                    }else{
                        // This size decides how many Store records are pulled from the parcel,
                        // with one CREATOR call each.
                        val readInt = readInt()
                        assignStore = mutableListOf()

                        for (i in 0 until readInt){
                            assignStore.add(Store.CREATOR.createFromParcel(source))
                        }
                    }

                    // taxName was written from a non-null property, so the read is asserted
                    // non-null.
                    taxName = readString()!!
                    taxValue = readInt()
                    taxEnabled = readInt() != 0
                    if (readInt() == 0){
                        tax = null
                    }else{
                        val readInt = readInt()
                        tax = mutableListOf()

                        for (i in 0 until readInt){
                            tax.add(Tax.CREATOR.createFromParcel(source))
                        }
                    }

                    if (readInt() == 0){
                        cashierLog = null
                    }else{
                        cashierLog = CashierLog.CREATOR.createFromParcel(source)
                    }

                    // The arguments follow the constructor's parameter order and end with the
                    // ignored in-memory fields.
                    return Account(id, msisdn, name, email, address, accountTypeId, accountTypeName,
                            active, idType, idNo, avatar, storeId, store, assignStore, taxName, taxValue, taxEnabled,
                            tax, cashierLog)
                }
            }

            override fun newArray(size: Int): Array<Account?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Looks up the colour by role id. Ids 4, 6 and 7 get their enum colour, and any other id,
         * including 8 for ROLE_KITCHEN, returns "#FFFFFF".
         */
        fun getAccountTypeColor(accountTypeId: Int): String {
            return when (accountTypeId) {
                AccountType.ROLE_OWNER.accountTypeId -> AccountType.ROLE_OWNER.accountTypeColor
                AccountType.ROLE_CASHIER.accountTypeId -> AccountType.ROLE_CASHIER.accountTypeColor
                AccountType.ROLE_SUPERVISOR.accountTypeId -> AccountType.ROLE_SUPERVISOR.accountTypeColor
                else ->  "#FFFFFF"
            }
        }
    }

    // Roles with their numeric ids, display names and hex colours. The ids are the values compared
    // against accountTypeId.
    enum class AccountType(val accountTypeId: Int, val accountTypeName: String, val accountTypeColor: String) {
        ROLE_OWNER(4, "Owner", "#616161"),
        ROLE_CASHIER(6, "Cashier",  "#e00029"),
        ROLE_SUPERVISOR(7, "Supervisor", "#8cc63e"),
        ROLE_KITCHEN(8, "Kitchen", "#8cc63e");

        /**
         * The property getters already take the JVM names getAccountTypeId and getAccountTypeName,
         * so these functions are renamed with Fn to avoid a signature clash.
         */
        @JvmName("getAccountTypeIdFn") fun getAccountTypeId() = accountTypeId
        @JvmName("getAccountTypeNameFn") fun getAccountTypeName() = accountTypeName
    }

    // Numeric account status codes 0 to 5, held as statusId.
    enum class AccountStatus(val statusId: Int) {
        STATUS_WAITING_VALIDATION(0),
        STATUS_ACTIVE(1),
        STATUS_REGISTERED(2),
        STATUS_REJECTED(3),
        STATUS_SUSPENDED(4),
        STATUS_DELETED(5)
    }
}
