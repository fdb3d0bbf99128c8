/*
 * Holds an adjustment record for a material at a store; every field, including the id and
 * timestamps, is a nullable string.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResAdjustment(
    val merchantId: String?,
    val accountId: String?,
    val storeId: String?,
    val note: String?,
    val materialId: String?,
    val adjustment: String?,
    val date: String?,
    val updated_at: String?,
    val created_at: String?,
    val id: String?
)
