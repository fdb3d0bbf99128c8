/*
 * Holds a catalogue product as a row of the products table and as backend JSON read by Gson, with
 * column and key names taken from the companion constants. For id and description the column name
 * differs from the JSON key: they are stored as productId and product_description but parsed from
 * "id" and "description". qty and subOrderId are @Ignore, so Room neither stores nor loads them.
 * Product.ID is also the parent column that ProductJoinTempTransaction matches
 * temporary_transaction rows against.
 */
package velrolia.tech.pasarind.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(tableName = Product.TABLE)
data class Product(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @Expose
    @SerializedName("id")
    var id: Int? = null,
    @Expose
    @SerializedName(ACCOUNT_ID)
    var accountId: Int = 0,
    @ColumnInfo(name = CATEGORY_ID, index = true)
    @Expose
    @SerializedName(CATEGORY_ID)
    var categoryId: Int = 0,
    @Expose
    @SerializedName(NAME)
    var name: String? = null,
    @Expose
    @SerializedName(CAPITAL_PRICE)
    var capitalPrice: Int? = null,
    @Expose
    @SerializedName(SELLING_PRICE)
    var sellingPrice: Int? = null,
    @ColumnInfo(name = DESCRIPTION)
    @Expose
    @SerializedName("description")
    var description: String? = null,
    @Expose
    @SerializedName(SKU)
    var sku: String? = null,
    @Expose
    @SerializedName(UNLIMITED)
    var unlimited: Int? = null,
    @Expose
    @SerializedName(SEND_MIN_STOCK_NOTIF)
    var sendMinStockNotif: Int? = null,
    @Expose
    @SerializedName(MIN_STOCK_NOTIF)
    var minStockNotif: Int? = null,
    @Expose
    @SerializedName(STOCK)
    var stock: Int? = null,
    @Expose
    @SerializedName(IMAGE)
    var image: String? = null,
    /**
     * Cart figures shown with the product list, not stored.
     */
    @Ignore
    var qty: Int = 0,
    @Ignore
    var subOrderId: String? = null
) {
    companion object {
        const val TABLE = "products"
        const val ID = "productId"
        const val ACCOUNT_ID = "accountId"
        const val CATEGORY_ID = "categoryId"
        const val NAME = "name"
        const val CAPITAL_PRICE = "capitalPrice"
        const val SELLING_PRICE = "sellingPrice"
        /**
         * This is a column name only; the JSON key for description is "description", not this
         * value.
         */
        const val DESCRIPTION = "product_description"
        const val SKU = "sku"
        const val UNLIMITED = "unlimited"
        const val SEND_MIN_STOCK_NOTIF = "sendMinStockNotif"
        const val MIN_STOCK_NOTIF = "minStockNotif"
        const val STOCK = "stock"
        const val IMAGE = "image"
    }
}
