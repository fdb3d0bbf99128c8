/*
 * Pairs an integer order id with a free-text sendTo string.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqEasyInvoice(
    var orderId: Int,
    var sendTo: String
)
