package velrolia.tech.pasarind.api.payload.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A path relative to the web host; callers prefix the host themselves. Null when absent.
 */
data class ResUrl(
    @Expose
    @SerializedName("url")
    var url: String? = null
)
