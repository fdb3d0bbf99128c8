/*
 * Request body carrying the old password and the new one entered twice.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqChangePassword(
    val oldpass: String,
    val newpass: String,
    val newpassconfirm: String
)
