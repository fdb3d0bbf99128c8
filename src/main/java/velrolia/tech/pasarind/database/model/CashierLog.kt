/*
 * Carries one cashier log record (ids, open and close strings, cash and non-cash amounts, a nested
 * Account and Store, and lists of cash flows, payments, items and refunds) and turns it into an
 * Android Parcel and back. writeToParcel writes the fields in a fixed sequence. Each nullable
 * number or nested object is preceded by an int flag of 1 or 0, and each list also by its size.
 * The CREATOR reads that same sequence back into a new instance. The two sides share nothing but
 * the parcel's read position, so each field must be read in exactly the order it was written;
 * changing the order on one side alone shifts every later read.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every constructor property takes part in equals, hashCode, copy and toString. cashierIncome and
 * selisih start at 0.0 instead of null, but any property can still be set to null.
 */
data class CashierLog(
    var id: Long? = null,
    var cashierId: Long? = null,
    var ownerId: Long? = null,
    var storeId: Long? = null,
    var open: String? = null,
    var close: String? = null,
    var cashier: Account? = null,
    var cashInCashier: Double? = null,
    var nonCashInCashier: Double? = null,
    var beginningCash: Double? = null,
    var totalCashIn: Double? = null,
    var totalCashOut: Double? = null,
    var cashInSystem: Double? = null,
    var totalCash: Double? = null,
    var totalNonCash: Double? = null,
    var totalWallet: Double? = null,
    var totalAmountInSystem: Double? = null,
    var detailPayment: String? = null,
    var detailByQr: String? = null,
    var store: Store?=null,
    var cashflow: List<CashFlow>? = null,
    var listPayment: List<DetailPayment>? = null,
    var listItem: List<DetailItem>? = null,
    var totalTax: Double? = null,
    var totalRefund: Double? = null,
    var totalDiscount: Double? = null,
    var cashierIncome: Double? = 0.0,
    var selisih: Double? = 0.0,
    var refundItems: List<DetailRefund>? = null
) : Parcelable {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy, and writeToParcel
     * never writes it. An instance rebuilt from a parcel always starts at 1.
     */
    var viewType: Int = 1

    /**
     * Fields are written in constructor order. For id = 42 this writes int 1 and then long 42; for
     * a null id it writes only int 0, which tells the reader that no value follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            id?.let {
                writeInt(1); writeLong(it)
            } ?: writeInt(0)
            cashierId?.let {
                writeInt(1); writeLong(it)
            } ?: writeInt(0)
            ownerId?.let {
                writeInt(1); writeLong(it)
            } ?: writeInt(0)
            storeId?.let {
                writeInt(1); writeLong(it)
            } ?: writeInt(0)
            // Strings carry no presence flag because Parcel's writeString already records null,
            // and readString returns it as null.
            writeString(open)
            writeString(close)
            // The nested Account is written inline, right after its flag, into the same parcel.
            // Its own write order must therefore match what Account.CREATOR reads.
            cashier?.let {
                writeInt(1); it.writeToParcel(parcel, flags)
            } ?: writeInt(0)
            cashInCashier?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            nonCashInCashier?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            beginningCash?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            totalCashIn?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            totalCashOut?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            cashInSystem?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            totalCash?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            totalNonCash?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            totalWallet?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            totalAmountInSystem?.let {
                writeInt(1); writeDouble(it)
            } ?: writeInt(0)
            writeString(detailPayment)
            writeString(detailByQr)
            store?.let {
                writeInt(1); it.writeToParcel(parcel, flags)
            } ?: writeInt(0)
            // A list writes flag 1, then its size, then each element inline, so three cash flows
            // give 1, 3 and three element records. An empty list writes 1 and 0 and comes back as
            // an empty list, not as null.
            cashflow?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            } ?: writeInt(0)

            listPayment?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            } ?: writeInt(0)

            listItem?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            } ?: writeInt(0)

            totalTax?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)

            totalRefund?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)

            totalDiscount?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)

            // Although cashierIncome defaults to 0.0, an explicit null writes only 0 and is read
            // back as null, not as 0.0.
            cashierIncome?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)

            selisih?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)
            refundItems?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            } ?: writeInt(0)
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CashierLog> {
        /**
         * Reads in the same order writeToParcel wrote. Each takeIf maps flag 0 to null and skips
         * reading a value; any nonzero flag reads the value that follows.
         */
        override fun createFromParcel(parcel: Parcel): CashierLog {

            // Every nullable value is preceded by a presence flag; lists then carry their size
            val id = parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }
            val cashierId = parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }
            val ownerId = parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }
            val storeId = parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }
            val open = parcel.readString()
            val close = parcel.readString()
            // The Account is rebuilt from the bytes that follow its flag, which leaves the read
            // position at the start of cashInCashier.
            val cashier = parcel.readInt().takeIf { it != 0 }?.let {
                Account.CREATOR.createFromParcel(
                    parcel
                )
            }
            val cashInCashier = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val nonCashInCashier = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val beginningCash = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val totalCashIn = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val totalCashOut = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val cashInSystem = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val totalCash = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val totalNonCash = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val totalWallet = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val totalAmountInSystem = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val detailPayment = parcel.readString()
            val detailByQr = parcel.readString()

            val store =
            parcel.readInt().takeIf { it != 0 }?.let {
                Store.CREATOR.createFromParcel(parcel)
            }

            // MutableList runs its init block once for each index up to the size that was read,
            // and each run consumes one element record. That keeps the read position aligned for
            // listPayment, provided each element reads back exactly what it wrote.
            val cashflow =
                parcel.readInt().takeIf { it != 0 }
                    ?.let { MutableList(parcel.readInt()) { CashFlow.CREATOR.createFromParcel(parcel) } }

            // DetailPayment, DetailItem and DetailRefund are read through createFromParcel called
            // on the class name, while CashFlow, Store and Account go through an explicit CREATOR
            // reference.
            val listPayment =
                parcel.readInt().takeIf { it != 0 }
                    ?.let { MutableList(parcel.readInt()) { DetailPayment.createFromParcel(parcel) } }
            val listItem = parcel.readInt().takeIf { it != 0 }
                ?.let { MutableList(parcel.readInt()) { DetailItem.createFromParcel(parcel) } }
            // The scalar totals follow the three lists in the same order they were written: tax,
            // refund, discount, cashierIncome, then selisih.
            val totalTax = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val totalRefund = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val totalDiscount = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val cashierIncome = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val selisih = parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            val refundItems =
                parcel.readInt().takeIf { it != 0 }
                    ?.let { MutableList(parcel.readInt()) { DetailRefund.createFromParcel(parcel) } }


            // Arguments are passed by position, so their order must match the constructor's
            // parameter list. viewType is not a constructor parameter and keeps its default.
            return CashierLog(
                id,
                cashierId,
                ownerId,
                storeId,
                open,
                close,
                cashier,
                cashInCashier,
                nonCashInCashier,
                beginningCash,
                totalCashIn,
                totalCashOut,
                cashInSystem,
                totalCash,
                totalNonCash,
                totalWallet,
                totalAmountInSystem,
                detailPayment,
                detailByQr,
                store,
                cashflow,
                listPayment,
                listItem,
                totalTax,
                totalRefund,
                totalDiscount,
                cashierIncome,
                selisih,
                refundItems,
            )
        }

        /**
         * Returns an array of the requested length with every slot null, for callers that unparcel
         * arrays of CashierLog.
         */
        override fun newArray(size: Int): Array<CashierLog?> {
            return arrayOfNulls(size)
        }
    }
}
