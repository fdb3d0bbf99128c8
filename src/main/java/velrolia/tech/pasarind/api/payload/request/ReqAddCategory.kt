package velrolia.tech.pasarind.api.payload.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The new category's name, sent under the same key as ReqEditCategory's label.
 */
data class ReqAddCategory(
    @Expose
    @SerializedName("label")
    var label: String
)
