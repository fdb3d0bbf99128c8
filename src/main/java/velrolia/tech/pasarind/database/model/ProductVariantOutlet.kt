/*
 * Defines a product variant record that Room stores in the ProductVariantOutlet table, Gson maps
 * from the keys named in @SerializedName, and Android passes between components as a Parcelable.
 * Each nullable number is parcelled as a presence flag followed by its value, and strings are
 * written directly. The nested ProductUnit is handed to its own parcel code, and the outlet list
 * is sent as a count followed by each Outlet. writeToParcel and the private Parcel constructor
 * form one protocol and must be changed together. The class-level @TypeConverters annotation makes
 * ProductOutletConverter available to Room for this entity's fields.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import velrolia.tech.pasarind.database.converter.ProductOutletConverter

@Entity(tableName = ProductVariantOutlet.TABLE_NAME)
@TypeConverters(ProductOutletConverter::class)
data class ProductVariantOutlet(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @Expose
    @SerializedName("id")
    var id: Int? = null,
    @ColumnInfo(name = PRODUCT_ID, index = true)
    @Expose
    @SerializedName("productId")
    var productId: Int? = null,
    @ColumnInfo(name = PRODUCT_UNIT_ID)
    @Expose
    @SerializedName("productUnitId")
    var productUnitId: Int? = null,
    @Expose
    @SerializedName("name")
    var name: String? = null,
    @Expose
    @SerializedName("capitalPrice")
    var capitalPrice: Int? = null,
    @ColumnInfo(name = SELLING_PRICE)
    @Expose
    @SerializedName("sellingPrice")
    var sellingPrice: Int? = null,
    @Expose
    @SerializedName("description")
    var description: String? = null,
    @Expose
    @SerializedName("sku")
    var sku: String? = null,
    @Expose
    @SerializedName("unlimited")
    var unlimited: Int? = null,
    @Ignore
    @Expose
    @SerializedName("hasRecipe")
    var hasRecipe: Boolean? = null,
    @Expose
    @SerializedName("sendMinStockNotif")
    var sendMinStockNotif: Int? = null,
    @Expose
    @SerializedName("minStockNotif")
    var minStockNotif: Int? = null,
    @Expose
    @SerializedName("stock")
    var stock: Int? = null,
    @Expose
    @SerializedName("productUnit")
    var productUnit: ProductUnit? = null,
    @Expose
    @SerializedName("assignOutlet")
    var assignOutlet: List<Outlet>? = null,
    @Expose
    @SerializedName("socialPaymentUrl")
    var socialPaymentUrl: String? = null
) : Parcelable {
    // Nullable values are stored as a presence flag (0/1) followed by the value.
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else ProductUnit.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else {
            // This block runs only when the list's flag was 1. The size comes next, then that many
            // Outlet records are read one after another by Outlet.CREATOR.
            val size = parcel.readInt()
            val list = ArrayList<Outlet>(size)
            repeat(size) { list.add(Outlet.CREATOR.createFromParcel(parcel)) }
            list
        },
        parcel.readString()
    )

    // The field order here is exactly the order in which the private constructor reads them.
    // Adding, removing or reordering a field on only one side shifts every later read and corrupts
    // the rebuilt object.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        val productId = this.productId
        if (productId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(productId)
        }
        val productUnitId = this.productUnitId
        if (productUnitId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(productUnitId)
        }
        parcel.writeString(name)
        val capitalPrice = this.capitalPrice
        if (capitalPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(capitalPrice)
        }
        val sellingPrice = this.sellingPrice
        if (sellingPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sellingPrice)
        }
        parcel.writeString(description)
        parcel.writeString(sku)
        val unlimited = this.unlimited
        if (unlimited == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unlimited)
        }
        // hasRecipe takes two ints: the presence flag and then 1 for true or 0 for false. So true
        // is 1, 1; false is 1, 0; and null is just 0.
        val hasRecipe = this.hasRecipe
        if (hasRecipe == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (hasRecipe) 1 else 0)
        }
        val sendMinStockNotif = this.sendMinStockNotif
        if (sendMinStockNotif == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sendMinStockNotif)
        }
        val minStockNotif = this.minStockNotif
        if (minStockNotif == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(minStockNotif)
        }
        val stock = this.stock
        if (stock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stock)
        }
        // After its flag, the nested unit is written inline by its own writeToParcel.
        // ProductUnit.CREATOR reads it back from the same place in the stream.
        val productUnit = this.productUnit
        if (productUnit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            productUnit.writeToParcel(parcel, flags)
        }
        // A null list writes only 0, and an empty list writes 1, 0. Two outlets write 1, 2, then
        // each outlet's fields, so null and empty stay distinct after reading.
        val assignOutlet = this.assignOutlet
        if (assignOutlet == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(assignOutlet.size)
            for (outlet in assignOutlet) {
                outlet.writeToParcel(parcel, flags)
            }
        }
        // socialPaymentUrl is the last value in the stream and the last constructor argument read.
        parcel.writeString(socialPaymentUrl)
    }

    // Returns 0 because nothing written to the parcel is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Of the column constants, only ID, PRODUCT_ID, PRODUCT_UNIT_ID and SELLING_PRICE appear in
    // @ColumnInfo above. Properties without @ColumnInfo take their own property name as the Room
    // column name.
    companion object {
        const val ID = "variantId"
        const val PRODUCT_ID = "f_productId"
        const val PRODUCT_UNIT_ID = "f_productUnitId"
        const val NAME = "name"
        const val CAPITAL_PRICE = "capitalPrice"
        const val SELLING_PRICE = "pv_sellingPrice"
        const val DESCRIPTION = "description"
        const val SKU = "sku"
        const val UNLIMITED = "unlimited"
        const val SEND_MIN_STOCK_NOTIF = "sendMinStockNotif"
        const val MIN_STOCK_NOTIF = "minStockNotif"
        const val STOCK = "stock"
        const val PRODUCT_UNIT = "productUnit"
        const val ASSIGN_OUTLET = "assignOutlet"
        const val SOCIAL_PAYMENT_URL = "socialPaymentUrl"
        const val TABLE_NAME = "ProductVariantOutlet"

        @JvmField
        val CREATOR: Parcelable.Creator<ProductVariantOutlet> = object : Parcelable.Creator<ProductVariantOutlet> {
            override fun createFromParcel(parcel: Parcel): ProductVariantOutlet {
                return ProductVariantOutlet(parcel)
            }

            // Returns an array of the requested size filled with nulls, for the framework to fill
            // when it reads typed arrays.
            override fun newArray(size: Int): Array<ProductVariantOutlet?> {
                return arrayOfNulls(size)
            }
        }
    }
}
