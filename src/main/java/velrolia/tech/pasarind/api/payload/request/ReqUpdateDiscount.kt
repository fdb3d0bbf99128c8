/*
 * Immutable request data: a discount id, name, value, type and assigned store ids.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqUpdateDiscount(
    val id: Int,
    val name: String,
    val discountValue: Int,
    val discountType: Int,
    val assignStoreId: List<Int>
)
