/*
 * Holds one line of a user's pending order as a row of the Room table temporary_transaction, and
 * can be passed between Android components as a Parcelable. The id stays null until Room inserts
 * the row and generates it. Quantity, prices, discount and both subtotals are nullable strings, so
 * any arithmetic must parse them first. New rows start with qty "0", an empty productImage and an
 * empty description, which is never null.
 */
package velrolia.tech.pasarind.database.model

import android.annotation.SuppressLint
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * Class ini Untuk menyimpan kebutuhan user
 * Yang besarnya kebutuhan total order dari user
 */
@SuppressLint("ParcelCreator")
@Parcelize
@Entity(tableName = TemporaryTransaction.TABLE)
data class TemporaryTransaction(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = TemporaryTransaction.ID) var id: Int? = null,

    @ColumnInfo(name = PRODUCT_ID)
    var productId: String? = null,

    @ColumnInfo(name = PRODUCT_NAME)
    var productName: String? = null,

    @ColumnInfo(name = PRODUCT_IMAGE)
    var productImage: String? = "",

    @ColumnInfo(name = QTY)
    var qty: String? = "0",

    @ColumnInfo(name = ITEM_PRICE)
    var itemPrice: String? = null,

    @ColumnInfo(name = SELLING_PRICE)
    var sellingPrice: String? = null,

    @ColumnInfo(name = DISCOUNT)
    var discount: String? = null,

    @ColumnInfo(name = SUBTOTAL_BEFORE_DISCOUNT)
    var subtotalBeforeDiscount: String? = null,

    @ColumnInfo(name = SUBTOTAL_AFTER_DISCOUNT)
    var subtotalAfterDiscount: String? = null,

    @ColumnInfo(name = DESCRIPTION)
    var description: String = "",

    @ColumnInfo(name = SUB_ORDER_ID)
    var subOrderId: String? = null
) : Parcelable {
    /**
     * Column names must be const because Room annotations take only compile-time constants;
     * changing a value changes the column name in the schema.
     */
    companion object Factory {
        const val TABLE = "temporary_transaction"
        const val ID = "transactionId"
        const val PRODUCT_ID = "fk_productId"
        const val PRODUCT_NAME = "productName"
        const val PRODUCT_IMAGE = "product_image"
        const val QTY = "qty"
        const val ITEM_PRICE = "itemPrice"
        const val SELLING_PRICE = "sellingProductPrice"
        const val DISCOUNT = "discount"
        const val SUBTOTAL_BEFORE_DISCOUNT = "subtotalBeforeDiscount"
        const val SUBTOTAL_AFTER_DISCOUNT = "subtotalAfterDiscount"
        const val DESCRIPTION = "description"

        const val SUB_ORDER_ID = "subOrderId"
        const val STORE_ID = "storeId"
    }
}
