/*
 * Describes one product as a Room table row, as a Gson record and as an Android Parcelable. Room
 * columns take their names from the companion constants or, without @ColumnInfo, from the property
 * names, and the @Ignore fields are not stored. Every field, stored or not, goes through the
 * parcel. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order.
 * Nullable ints and lists carry a leading flag so that null survives the round trip.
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

@Entity(tableName = ProductOutlet.TABLE_NAME)
@TypeConverters(ProductOutletConverter::class)
data class ProductOutlet(

        @PrimaryKey
        @ColumnInfo(name = ID)
        @Expose
        @SerializedName("id")
        var id : Int,
        @ColumnInfo(name = CATEGORY_ID, index = true)
        @Expose
        @SerializedName("categoryId")
        var categoryId : Int,
        @ColumnInfo(name = NAME)
        @Expose
        @SerializedName("name")
        var name : String? = null,
        @Expose
        @SerializedName(CAPITAL_PRICE)
        var capitalPrice : Int? = null,
        @Expose
        @SerializedName(SELLING_PRICE)
        var sellingPrice : Int? = null,
        @Expose
        @SerializedName(DESCRIPTION)
        var description : String? = null,
        @Expose
        @SerializedName(SKU)
        var sku : String? = null,
        @ColumnInfo(name = UNLIMITED)
        @Expose
        @SerializedName("unlimited")
        var unlimited : Int? = null,
        @Expose
        @SerializedName(SEND_MIN_STOCK_NOTIF)
        var sendMinStockNotif : Int? = null,
        @Expose
        @SerializedName(MIN_STOCK_NOTIF)
        var minStockNotif : Int? = null,
        @ColumnInfo(name = STOCK)
        @Expose
        @SerializedName("stock")
        var stock : Int? = null,
        @Expose
        @SerializedName(IMAGE)
        var image : String? = null,
        @Expose
        @SerializedName(VARIANT)
        var variants : List<ProductVariantOutlet>? = null,
        @Ignore
        @Expose
        @SerializedName("hasRecipe")
        var hasRecipe : Boolean = false,
        @Ignore
        var qty : Int = 0,
        @Ignore
        var subOrderId : String? = null,
        @Ignore
        var totalVariant : Int? = null,
        @Ignore
        var isSelected  : Boolean = false,
        @Ignore
        @SerializedName("Category") var category: List<Category>? = null,
        @Expose
        @SerializedName(SOCIAL_PAYMENT_URL)
        var socialPaymentUrl : String? = null

) : Parcelable{

    // Builds a placeholder with id 0, categoryId 0 and an empty name, leaving every other field at
    // its constructor default (null, false or 0).
    constructor() : this(0, 0, "")

    companion object {
        const val TABLE_NAME = "ProductOutlet"
        const val ID = "productId"
        const val CATEGORY_ID = "f_categoryId"
        const val NAME = "productName"
        const val CAPITAL_PRICE = "capitalPrice"
        const val SELLING_PRICE = "sellingPrice"
        const val DESCRIPTION = "description"
        const val SKU = "sku"
        const val UNLIMITED = "po_unlimited"
        const val SEND_MIN_STOCK_NOTIF = "sendMinStockNotif"
        const val MIN_STOCK_NOTIF  = "minStockNotif"
        const val STOCK = "po_stock"
        const val IMAGE = "image"
        const val VARIANT = "variants"
        const val SOCIAL_PAYMENT_URL = "socialPaymentUrl"

        // Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
        // means changing both places.
        @JvmField val CREATOR = object : Parcelable.Creator<ProductOutlet> {
            override fun createFromParcel(source: Parcel): ProductOutlet {
                // Arguments are positional and match the primary constructor's 20 parameters in
                // order. Each nullable int first reads its flag: for a null capitalPrice the flag
                // is 0 and nothing more is read. For 5000 the reader reads 1 and then 5000. Lists
                // read a flag, then a size, then that many elements through the element type's own
                // CREATOR.
                return ProductOutlet(
                        source.readInt(),
                        source.readInt(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        if (source.readInt() == 0) null else List(source.readInt()) { ProductVariantOutlet.CREATOR.createFromParcel(source) },
                        source.readInt() != 0,
                        source.readInt(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readInt() != 0,
                        if (source.readInt() == 0) null else List(source.readInt()) { Category.CREATOR.createFromParcel(source) },
                        source.readString()
                )
            }

            // Lets the platform allocate typed arrays for parcelled arrays of products, with every
            // slot starting as null.
            override fun newArray(size: Int): Array<ProductOutlet?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Also writes qty, subOrderId, totalVariant, isSelected and category, which Room ignores, so
    // these in-memory values survive passing through a parcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(categoryId)
        dest.writeString(name)
        // Writes a presence flag before each nullable int: 0 alone means null, while 1 followed by
        // the value means present. The !! cannot fail here because the null case took the other
        // branch.
        if (capitalPrice == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(capitalPrice!!)
        }
        if (sellingPrice == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(sellingPrice!!)
        }
        dest.writeString(description)
        dest.writeString(sku)
        if (unlimited == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(unlimited!!)
        }
        if (sendMinStockNotif == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(sendMinStockNotif!!)
        }
        if (minStockNotif == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(minStockNotif!!)
        }
        if (stock == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(stock!!)
        }
        dest.writeString(image)
        // A list is written as the flag, then its size, then each element. Two variants write 1, 2
        // and then two variant records. An empty list writes 1, 0 and is read back as an empty
        // list rather than null.
        if (variants == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(variants!!.size)
            variants?.forEach { it.writeToParcel(dest, flags) }
        }
        // Booleans are written as 1 or 0, and the reader turns any nonzero value back into true.
        dest.writeInt(if (hasRecipe) 1 else 0)
        dest.writeInt(qty)
        dest.writeString(subOrderId)
        if (totalVariant == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(totalVariant!!)
        }
        dest.writeInt(if (isSelected) 1 else 0)
        // Uses the same flag, size and elements layout as variants, with each Category writing
        // itself.
        if (category == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(category!!.size)
            category?.forEach { it.writeToParcel(dest, flags) }
        }
        // This must stay the last write because createFromParcel reads socialPaymentUrl last.
        dest.writeString(socialPaymentUrl)
    }

}
