/*
 * Carries one commission record; every field is mutable, nullable and defaults to null.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResCommission(
    var commissionId: String? = null,
    var productVariantId: String? = null,
    var roleId: Int? = null,
    var storeId: String? = null,
    var type: String? = null,
    var value: String? = null,
    var nameRole: String? = null
)
