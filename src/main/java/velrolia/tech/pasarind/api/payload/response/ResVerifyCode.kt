package velrolia.tech.pasarind.api.payload.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The token that authorises the step after a verified code (password or email change).
 */
data class ResVerifyCode(
    @Expose
    @SerializedName("token")
    var token: String = ""
)
