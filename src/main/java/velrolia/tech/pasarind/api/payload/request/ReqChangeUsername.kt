/*
 * Request body bundling password, OTP, token and the new username.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqChangeUsername(
    val password : String,
    val otp : String,
    val token : String,
    val newUsername : String
)
