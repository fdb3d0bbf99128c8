package velrolia.tech.pasarind.api.payload.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Asks for the stores a username belongs to, before ReqForgetPassword picks one of them.
 */
data class ReqForgotPasswordStore(
    @Expose
    @SerializedName("username")
    val username: String
)
