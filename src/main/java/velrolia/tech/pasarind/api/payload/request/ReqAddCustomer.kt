package velrolia.tech.pasarind.api.payload.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only name is required; email and phone may be null, as in ReqEditCustomer.
 */
data class ReqAddCustomer(
    @Expose
    @SerializedName("name")
    var name: String,
    @Expose
    @SerializedName("email")
    var email: String? = null,
    @Expose
    @SerializedName("phone")
    var phone: String? = null
)
