/*
 * Summary is a Room table row holding nullable totals, a list of Store objects and a registration
 * date, and it is also Parcelable so it can be passed between Android components. writeToParcel
 * writes a fixed sequence: each nullable Int as a presence flag and then its value, the store list
 * as a flag, a count and each store's own parcel data, and the date as a nullable string. CREATOR
 * reads the same sequence back in the same order. The writer and reader must stay in step, so any
 * field added, removed or moved must change both at the same position.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import velrolia.tech.pasarind.database.converter.StoreConverter

/**
 * Room takes the table name from the TABLE constant and uses StoreConverter for column types it
 * cannot store directly, such as the List<Store> field.
 */
@Entity(tableName = Summary.TABLE)
@TypeConverters(StoreConverter::class)
data class Summary(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var totalTable: Int? = null,
    var totalProduct: Int? = null,
    var totalOutlet: Int? = null,
    var totalEmployee: Int? = null,
    var totalTransaction: Int? = null,
    @ColumnInfo(name = TOTAL_AMOUNT)
    var totalAmount: Int? = null,
    var totalAmountAll: Int? = null,
    var totalProductSold: Int? = null,
    var totalProductRefund: Int? = null,
    var totalBill: Int? = null,
    var totalCustomer: Int? = null,
    var stores: List<Store>? = null,
    var totalCategory: Int? = null,
    var totalBayarind: Int? = null,
    var totalPendingBill: Int? = null,
    @ColumnInfo(name = TOTAL_WITHDRAWAL)
    var totalWithdrawal: Int? = null,
    @ColumnInfo(name = TOTAL_AMOUNT_OTHER)
    var totalAmountOther: Int? = null,
    @ColumnInfo(name = TOTAL_BAYARIND_ALL)
    var totalBayarindAll: Int? = null,
    var registrationDate: String? = null
) : Parcelable {

    // Each nullable value is written as a presence flag (0/1) followed by the value when present.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each property is copied to a local val first because a mutable var cannot be smart-cast
        // to a non-null Int after the null check.
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For example, id = 5 writes the ints 1 and 5, while a null id writes only 0. That is
            // why the reader must check the flag before reading a value.
            parcel.writeInt(id)
        }
        val totalTable = this.totalTable
        if (totalTable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalTable)
        }
        val totalProduct = this.totalProduct
        if (totalProduct == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalProduct)
        }
        val totalOutlet = this.totalOutlet
        if (totalOutlet == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalOutlet)
        }
        val totalEmployee = this.totalEmployee
        if (totalEmployee == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalEmployee)
        }
        val totalTransaction = this.totalTransaction
        if (totalTransaction == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalTransaction)
        }
        // The database names this column "totalOrder" through TOTAL_AMOUNT, but the parcel ignores
        // column names and depends only on position.
        val totalAmount = this.totalAmount
        if (totalAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalAmount)
        }
        val totalAmountAll = this.totalAmountAll
        if (totalAmountAll == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalAmountAll)
        }
        val totalProductSold = this.totalProductSold
        if (totalProductSold == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalProductSold)
        }
        val totalProductRefund = this.totalProductRefund
        if (totalProductRefund == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalProductRefund)
        }
        val totalBill = this.totalBill
        if (totalBill == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalBill)
        }
        val totalCustomer = this.totalCustomer
        if (totalCustomer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalCustomer)
        }
        // A null list writes only 0, and an empty list writes 1 and then 0, so the two cases stay
        // distinct after a round trip.
        val stores = this.stores
        if (stores == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stores.size)
            for (store in stores) {
                // Each store's fields are written inline with no class name, so the reader must
                // rebuild stores through Store.CREATOR directly. For example, two stores write 1,
                // 2, then the data for store A, then the data for store B.
                store.writeToParcel(parcel, flags)
            }
        }
        val totalCategory = this.totalCategory
        if (totalCategory == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalCategory)
        }
        val totalBayarind = this.totalBayarind
        if (totalBayarind == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalBayarind)
        }
        val totalPendingBill = this.totalPendingBill
        if (totalPendingBill == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalPendingBill)
        }
        val totalWithdrawal = this.totalWithdrawal
        if (totalWithdrawal == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalWithdrawal)
        }
        val totalAmountOther = this.totalAmountOther
        if (totalAmountOther == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalAmountOther)
        }
        val totalBayarindAll = this.totalBayarindAll
        if (totalBayarindAll == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalBayarindAll)
        }
        // writeString encodes null on its own, so this field needs no separate flag. It is written
        // last to match the final readString in createFromParcel.
        parcel.writeString(registrationDate)
    }

    /**
     * Returning 0 means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TABLE: String = "summary"

        const val ID: String = "id"
        const val TOTAL_TABLE: String = "totalTable"
        const val TOTAL_PRODUCT: String = "totalProduct"
        const val TOTAL_OUTLET: String = "totalOutlet"
        const val TOTAL_EMPLOYEE: String = "totalEmployee"
        const val TOTAL_TRANSACTION: String = "totalTransaction"
        /**
         * This property is named totalAmount, but its column is "totalOrder", so raw queries must
         * use this constant rather than the property name.
         */
        const val TOTAL_AMOUNT: String = "totalOrder"
        const val TOTAL_AMOUNT_ALL: String = "totalAmountAll"
        const val TOTAL_PRODUCT_SOLD: String = "totalProductSold"
        const val TOTAL_PRODUCT_REFUND: String = "totalProductRefund"
        const val TOTAL_BILL: String = "totalBill"
        const val TOTAL_CUSTOMER: String = "totalCustomer"
        const val STORES: String = "stores"
        const val TOTAL_CATEGORY: String = "totalCategory"
        const val TOTAL_BAYARIND: String = "totalBayarind"
        const val TOTAL_PENDING_BILL: String = "totalPendingBill"
        const val TOTAL_WITHDRAWAL: String = "totalwithdrawal"
        const val TOTAL_AMOUNT_OTHER: String = "totalamountother"
        const val TOTAL_BAYARIND_ALL: String = "totalbayarindall"
        const val REGISTRATION_DATE: String = "registrationDate"

        @JvmField
        val CREATOR: Parcelable.Creator<Summary> = object : Parcelable.Creator<Summary> {
            override fun createFromParcel(parcel: Parcel): Summary {
                // The condition reads the flag, and only a nonzero flag triggers a second readInt
                // for the value. For example, 1, 5 gives 5, and 0 gives null, leaving the next int
                // for totalTable.
                val id = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalTable = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalProduct = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalOutlet = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalEmployee = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalTransaction = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalAmount = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalAmountAll = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalProductSold = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalProductRefund = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalBill = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalCustomer = if (parcel.readInt() == 0) null else parcel.readInt()
                // Any nonzero flag counts as present, which matches the writer's 1.
                val stores: List<Store>? = if (parcel.readInt() == 0) {
                    null
                } else {
                    // The count written before the stores sets both the list's starting capacity
                    // and how many stores are read.
                    val size = parcel.readInt()
                    val list = ArrayList<Store>(size)
                    repeat(size) {
                        // Each store is read in place from the shared parcel, so this step assumes
                        // Store's reader consumes exactly what Store.writeToParcel produced.
                        list.add(Store.CREATOR.createFromParcel(parcel))
                    }
                    list
                }
                val totalCategory = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalBayarind = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalPendingBill = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalWithdrawal = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalAmountOther = if (parcel.readInt() == 0) null else parcel.readInt()
                val totalBayarindAll = if (parcel.readInt() == 0) null else parcel.readInt()
                // readString returns null when writeString was given null, so a missing date
                // round-trips as null.
                val registrationDate = parcel.readString()
                // The arguments are passed by position in declaration order, and most of them are
                // Int?. Swapping two of them would still compile but would put values in the wrong
                // fields.
                return Summary(
                    id, totalTable, totalProduct, totalOutlet, totalEmployee, totalTransaction,
                    totalAmount, totalAmountAll, totalProductSold, totalProductRefund, totalBill,
                    totalCustomer, stores, totalCategory, totalBayarind, totalPendingBill,
                    totalWithdrawal, totalAmountOther, totalBayarindAll, registrationDate
                )
            }

            // Parcel uses this method to allocate typed arrays. Every slot starts as null.
            override fun newArray(size: Int): Array<Summary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
