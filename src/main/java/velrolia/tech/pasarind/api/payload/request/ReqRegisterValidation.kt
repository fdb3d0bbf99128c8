/*
 * Bundles a name, username and password into one request object.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqRegisterValidation (
    var name: String,
    var username: String,
    var password: String
)
