/*
 * Room entity for the table tmp_transaction_promo, one row per product quantity with product,
 * variant and category ids and an Int tmpTransactionId, and Parcelable for passing between
 * components. Its id column is named transactionId, the same string TemporaryTransaction uses.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * The index is not unique, so duplicate rows are allowed, and its leading column is id, followed
 * by tmpTransactionId and productVariantId.
 */
@Parcelize
@Entity(
    tableName = TmpTransactionPromo.TABLE_NAME,
    indices = [Index(value = [TmpTransactionPromo.ID, TmpTransactionPromo.TMP_TRANSACTION_ID, TmpTransactionPromo.PRODUCT_VARIANT_ID])]
)
data class TmpTransactionPromo(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Int? = null,

    @ColumnInfo(name = TMP_TRANSACTION_ID)
    var tmpTransactionId: Int? = null,

    @ColumnInfo(name = PRODUCT_ID)
    var productId: Int? = null,

    @ColumnInfo(name = PRODUCT_VARIANT_ID)
    var productVariantId: Int? = null,

    @ColumnInfo(name = PRODUCT_CATEGORY_ID)
    var categoryId: Int? = null,

    @ColumnInfo(name = QTY)
    var qty: Int? = null
) : Parcelable {

    companion object Factory {
        const val TABLE_NAME = "tmp_transaction_promo"
        const val ID = "transactionId"
        const val PRODUCT_ID = "productId"
        const val TMP_TRANSACTION_ID = "tmpTransactionId"
        const val QTY = "qty"
        const val PRODUCT_CATEGORY_ID = "categoryId"
        const val PRODUCT_VARIANT_ID = "productVariantId"
    }
}
