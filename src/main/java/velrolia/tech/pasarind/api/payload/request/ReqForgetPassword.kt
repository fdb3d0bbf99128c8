/*
 * Immutable holder pairing a store id with a username, both strings.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqForgetPassword (
    val storeId : String,
    val username : String
)
