/*
 * Immutable holder of purchase-order fields; both time fields are Long, while price, quantity and
 * stock are Int.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResMaterialPO(
    val accountId: String,
    val date: String,
    val entryTime: Long,
    val invoice: String,
    val poId: Int,
    val purchaseUnit: String,
    val purchaseUnitPrice: Int,
    val purchaseUnitQty: Int,
    val stockUnit: Int,
    val storeId: Int,
    val supplierId: Int,
    val updatedTime: Long,
    val variantId: Int,
    val version: String
)
