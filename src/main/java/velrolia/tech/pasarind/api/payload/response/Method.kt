/*
 * Holds one method entry read by Gson, with each property bound to the JSON key named in its
 * SerializedName annotation.
 */
package velrolia.tech.pasarind.api.payload.response

import com.google.gson.annotations.SerializedName

data class Method(
    @SerializedName("id")
    val id: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("groupType")
    val groupType: String,
    @SerializedName("label")
    val label: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("status")
    val status: Int,
)
