/*
 * Requires id and name; email and phone default to null.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqEditCustomer(
    var id: Int,
    var name: String,
    var email: String? = null,
    var phone: String? = null
)
