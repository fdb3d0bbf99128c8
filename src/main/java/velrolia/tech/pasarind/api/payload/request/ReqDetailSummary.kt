/*
 * Request body carrying a single store id.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqDetailSummary(
    val storeId: Int,

)
