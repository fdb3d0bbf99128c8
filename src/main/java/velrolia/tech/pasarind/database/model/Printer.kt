/*
 * Stores a printer's settings for one store in Room and carries them between components as a
 * Parcelable. The five Int settings are columns, while isOn and status are runtime state that Room
 * ignores and the parcel does not carry. The companion function new builds a printer with the
 * constructor defaults, and CREATOR rebuilds one in the order writeToParcel wrote it.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

/**
 * Keyed by address and storeId, so one row exists per device address in each store. The int
 * settings default to 1 for printStruk and otomaticWhenPayment and 0 for the rest.
 */
@Entity(tableName = Printer.TABLE_NAME, primaryKeys = [Printer.ADDRESS, Printer.STORE_ID])
data class Printer(
        var name: String? = null,
        var address: String,
        @ColumnInfo(name = UUID)
        var uuid: String,
        @ColumnInfo(name = STORE_ID)
        var storeId: Long,
        @ColumnInfo(name = PRINT_STRUK)
        var printStruk: Int =1,
        @ColumnInfo(name = OTOMATIC_WHEN_PAYMENT)
        var otomaticWhenPayment: Int = 1,
        @ColumnInfo(name = OTOMATIC_WHEN_SAVE)
        var otomaticWhenSave: Int = 0,
        @ColumnInfo(name = KITCHEN_WHEN_PAYMENT)
        var kitchenWhenPayment: Int = 0,
        @ColumnInfo(name = KITCHEN_WHEN_SAVE)
        var kitchenWhenSave: Int = 0

) :Parcelable {

    /**
     * Declared in the body, so these are left out of the data class equals, hashCode, copy and
     * toString, and after a parcel round trip they reset to false and STATUS_CONNECTED.
     */
    @Ignore var isOn = false
    @Ignore var status = STATUS_CONNECTED

    /**
     * Field order here must match the reads in createFromParcel; name is nullable and written as
     * is, while address and uuid must be non-null for the later reads to succeed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(uuid)
        parcel.writeLong(storeId)
        parcel.writeInt(printStruk)
        parcel.writeInt(otomaticWhenPayment)
        parcel.writeInt(otomaticWhenSave)
        parcel.writeInt(kitchenWhenPayment)
        parcel.writeInt(kitchenWhenSave)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TABLE_NAME = "printer"

        /**
         * Values for the ignored status field; a new Printer starts at STATUS_CONNECTED.
         */
        const val STATUS_CONNECTED = 1
        const val STATUS_DISCONNECTED = 2
        const val STATUS_LOADING = 3

        const val ID ="id"
        const val NAME ="name"
        const val ADDRESS ="address"
        const val UUID ="uuid"
        const val STORE_ID = "storeId"
        const val PRINT_STRUK= "printStruk"
        const val OTOMATIC_WHEN_PAYMENT = "otomaticWhenPayment"
        const val OTOMATIC_WHEN_SAVE = "otomaticWhenSave"
        const val KITCHEN_WHEN_PAYMENT = "kitchenWhenPayment"
        const val KITCHEN_WHEN_SAVE = "kitchenWhenSave"

        /** A newly found printer of a store, with the default print settings. */
        fun new(name: String?, addressOrUrl: String, printerUUID: String, storeId: Long): Printer =
            Printer(name = name, address = addressOrUrl, uuid = printerUUID, storeId = storeId)

        @JvmField
        val CREATOR: Parcelable.Creator<Printer> = object : Parcelable.Creator<Printer> {
            // Positional arguments map in order to name, address, uuid, storeId, then the five Int
            // settings, so a swapped read would put one setting's value in another's place without
            // any error.
            override fun createFromParcel(parcel: Parcel): Printer {
                return Printer(
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt())
            }

            override fun newArray(size: Int): Array<Printer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
