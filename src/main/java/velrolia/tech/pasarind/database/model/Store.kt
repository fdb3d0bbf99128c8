/*
 * Holds one store record, used as a Room row in the "stores" table, as a Gson payload and as a
 * Parcelable passed between Android components. Room columns come from the plain constructor
 * properties, while the @Ignore properties (primary flag, product variants, bill settings,
 * employees, business type, taxes and status texts) are filled only from JSON or a parcel.
 * writeToParcel and CREATOR.createFromParcel must walk the fields in the same order, so any added
 * or moved property has to change both in step.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.api.payload.request.AssignProductVariant

/**
 * The id column is stored as "store_id", and the other columns keep their property names. The
 * companion constants spell out these same names.
 */
@Entity(tableName = Store.TABLE)
data class Store(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @SerializedName("id") var id: Int? = null,
    var nmid: String? = null,
    var autoConfirm: Int? = null,
    var balance: String? = null,
    var entryTime: Long? = null,
    var qr: String? = null,
    var storeAddress: String? = null,
    var addressNote: String? = null,
    var storeBanner: String? = null,
    var storeEmail: String? = null,
    var storeLogo: String? = null,
    var storeName: String? = null,
    var outletName: String? = null,
    var storePhone: String? = null,
    var businessTypeId: Int? = null,
    var storeType: String? = null,
    var provinceId: Int? = null,
    var cityId: Int? = null,
    var districtId: Int? = null,
    var zip: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    @Ignore @SerializedName("isPrimary") var isPrimary: Int? = null,

    @Ignore @SerializedName("assignProductVariant") var assignProductVariant: List<AssignProductVariant>? = null,
    @Ignore @SerializedName("settingRecipe") var customBill: CustomBill? = null,
    @Ignore @SerializedName("assignAccount") var assignAccount: List<Employee>? = null,
    @Ignore @SerializedName("businessType") var businessType: BusinessType? = null,
    @Ignore @SerializedName("tax") var tax: List<Tax>? = null,

    @Ignore @SerializedName("ptenStatusTitle") var ptenStatusTitle: String = "",
    @Ignore @SerializedName("ptenStatusMessage") var ptenStatusMessage: String = "",
    @Ignore @SerializedName("ptenStatusCode") var ptenStatusCode: String = "",

) : Parcelable {
    // These constants repeat the column names as strings, for use where a constant expression is
    // needed.
    companion object {
        const val TABLE = "stores"

        const val ID = "store_id"
        const val NMID = "nmid"
        const val AUTO_CONFIRM = "autoConfirm"
        const val BALANCE = "balance"
        const val ENTRY_TIME = "entryTime"
        const val QR = "qr"
        const val STORE_ADDRESS = "storeAddress"
        const val ADDRESS_NOTE = "addressNote"
        const val STORE_BANNER = "storeBanner"
        const val STORE_EMAIL = "storeEmail"
        const val STORE_LOGO = "storeLogo"
        const val STORE_NAME = "storeName"
        const val OUTLET_NAME = "outletName"
        const val STORE_PHONE = "storePhone"
        const val BUSINESS_TYPE_ID = "businessTypeId"
        const val STORE_TYPE = "storeType"
        const val PROVINCE_ID = "provinceId"
        const val CITY_ID = "cityId"
        const val DISTRICT_ID = "districtId"
        const val ZIP = "zip"
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"
        const val IS_PRIMARY = "isPrimary"

        const val PTEN_STATUS_TITLE = "ptenStatusTitle"
        const val PTEN_STATUS_MESSAGE = "ptenStatusMessage"
        const val PTEN_STATUS_CODE = "ptenStatusCode"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Store> {
            // Arguments are evaluated left to right, so the order of reads here is the order of
            // constructor parameters. A nullable number is read as a flag int followed by the
            // value only when the flag is nonzero. For example, id = 5 is read as 1 then 5, while
            // a null id is just 0.
            override fun createFromParcel(parcel: Parcel): Store = Store(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else arrayListOf<AssignProductVariant>().apply {
                    // The range end is read once, as the element count, before the loop runs. Two
                    // variants are read as flag 1, count 2, then two variant records in a row.
                    for (x in 0 until parcel.readInt()) add(
                        AssignProductVariant.CREATOR.createFromParcel(parcel)
                    )
                },
                if (parcel.readInt() == 0) null else CustomBill.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else arrayListOf<Employee>().apply {
                    for (x in 0 until parcel.readInt()) add(
                        Employee.CREATOR.createFromParcel(parcel)
                    )
                },
                if (parcel.readInt() == 0) null else BusinessType.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else arrayListOf<Tax>().apply {
                    for (x in 0 until parcel.readInt()) add(Tax.CREATOR.createFromParcel(parcel))
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            // The array starts filled with nulls, and the Parcel framework fills in its entries.
            override fun newArray(size: Int): Array<Store?> = Array(size) { null }
        }
    }

    // The parcel holds no file descriptors, so no content flags are reported.
    override fun describeContents(): Int = 0

    // The field order here must match createFromParcel exactly, because a Parcel has no field
    // names. One skipped or extra write shifts every later read.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A single 0 marks null and nothing more is written. Otherwise a 1 is written, then the
        // value.
        if (id == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(id!!)
        }
        // Strings need no flag, because writeString itself records null and readString returns it.
        dest.writeString(nmid)
        if (autoConfirm == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(autoConfirm!!)
        }
        dest.writeString(balance)
        if (entryTime == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeLong(entryTime!!)
        }
        dest.writeString(qr)
        dest.writeString(storeAddress)
        dest.writeString(addressNote)
        dest.writeString(storeBanner)
        dest.writeString(storeEmail)
        dest.writeString(storeLogo)
        dest.writeString(storeName)
        dest.writeString(outletName)
        dest.writeString(storePhone)
        if (businessTypeId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(businessTypeId!!)
        }
        dest.writeString(storeType)
        if (provinceId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(provinceId!!)
        }
        if (cityId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(cityId!!)
        }
        if (districtId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(districtId!!)
        }
        dest.writeString(zip)
        if (latitude == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(latitude!!)
        }
        if (longitude == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(longitude!!)
        }
        if (isPrimary == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(isPrimary!!)
        }
        // A list is written as a flag, its size, and then each element's own writeToParcel. The
        // nested types must read back exactly what they write here.
        if (assignProductVariant == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(assignProductVariant!!.size)
            assignProductVariant!!.forEach { it.writeToParcel(dest, flags) }
        }
        // A single nested object is written as a flag and then its body, with no size.
        if (customBill == null) dest.writeInt(0) else {
            dest.writeInt(1)
            customBill!!.writeToParcel(dest, flags)
        }
        if (assignAccount == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(assignAccount!!.size)
            assignAccount!!.forEach { it.writeToParcel(dest, flags) }
        }
        if (businessType == null) dest.writeInt(0) else {
            dest.writeInt(1)
            businessType!!.writeToParcel(dest, flags)
        }
        if (tax == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(tax!!.size)
            tax!!.forEach { it.writeToParcel(dest, flags) }
        }
        // The three status strings are last and take no flag, which matches the three
        // readString()!! calls that close the reader.
        dest.writeString(ptenStatusTitle)
        dest.writeString(ptenStatusMessage)
        dest.writeString(ptenStatusCode)

    }

}
