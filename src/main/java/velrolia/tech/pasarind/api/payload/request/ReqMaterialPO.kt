/*
 * Six nullable strings, each defaulting to null, so callers may set any subset.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqMaterialPO(
    val choose: String? = null,
    val materialId: String? = null,
    val purchasePrice: String? = null,
    val purchaseQty: String? = null,
    val storeId: String? = null,
    val unitPurchase: String? = null
)
