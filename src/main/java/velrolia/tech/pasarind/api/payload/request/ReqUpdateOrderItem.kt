/*
 * Pairs a list of string order item ids with a single status id.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqUpdateOrderItem(
    var orderItemId: List<String>,
    var changeStatusId: Int
)
