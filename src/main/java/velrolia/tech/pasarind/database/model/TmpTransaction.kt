package velrolia.tech.pasarind.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One line of the cart being built. Lines with a subOrderId came from an order already saved on
 * the backend (serverId is that item's id); lines with a promoId were added by a promo.
 */
@Entity(
    tableName = TmpTransaction.TABLE,
    indices = [Index(value = [TmpTransaction.ID, TmpTransaction.PRODUCT_VARIANT_ID, TmpTransaction.SUB_ORDER_ID,
        TmpTransaction.SUBTOTAL_AFTER_DISCOUNT])]
)
data class TmpTransaction(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Int? = null,
    @ColumnInfo(name = PRODUCT_VARIANT_ID)
    var productVariantId: Int? = null,
    var title: String? = null,
    var subtitle: String? = null,
    var description: String? = null,
    var image: String? = null,
    var qty: Int = 0,
    var itemPrice: Int? = null,
    var sellingPrice: Int? = null,
    var discount: Int? = null,
    var subtotalBeforeDiscount: Int? = null,
    @ColumnInfo(name = SUBTOTAL_AFTER_DISCOUNT)
    var subtotalAfterDiscount: Int? = null,
    @ColumnInfo(name = SUB_ORDER_ID)
    var subOrderId: Int? = null,
    var serverId: String? = null,
    var itemState: Int? = null,
    var fromPromo: Boolean = false,
    var promoName: String = "",
    var promoId: Int? = null,
    var impactId: String? = null,
    var alreadyAssignPromo: Boolean = false
) {
    companion object {
        const val TABLE = "tmp_transaction"
        const val ID = "transactionId"
        const val PRODUCT_VARIANT_ID = "fk_productVariantId"
        const val SUB_ORDER_ID = "subOrderId"
        const val SUBTOTAL_AFTER_DISCOUNT = "subtotalAfterDiscount"
    }
}
