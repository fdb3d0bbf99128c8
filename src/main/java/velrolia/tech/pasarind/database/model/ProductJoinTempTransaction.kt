package velrolia.tech.pasarind.database.model

import androidx.room.Embedded
import androidx.room.Relation

/**
 * A product row with the temporary_transaction lines that hold it (matched on fk_productId).
 */
data class ProductJoinTempTransaction(
    @Embedded
    var product: Product,
    @Relation(parentColumn = Product.ID, entityColumn = TemporaryTransaction.PRODUCT_ID)
    var temporaryTransactions: List<TemporaryTransaction> = emptyList()
)
