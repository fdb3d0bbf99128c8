/*
 * Immutable holder of a token and two password strings, uncompared here.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqForgetChangePassword(
    val token : String,
    val newpass: String,
    val newpassconfirm : String
)
