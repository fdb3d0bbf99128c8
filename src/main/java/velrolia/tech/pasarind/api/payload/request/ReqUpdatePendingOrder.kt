/*
 * Pairs a list of integer sub-order ids with one status id.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqUpdatePendingOrder(
    var subOrderId: List<Int>,
    var changeStatusId: Int
)
