package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A product variant as listed for assigning to an outlet, with its stock there.
 */
@Parcelize
data class Variant2(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("productName")
    var productName: String? = null,
    @SerializedName("productImage")
    var productImage: String? = null,
    @SerializedName("stock")
    var stock: Int? = null,
    @SerializedName("unlimited")
    var unlimited: Int? = null,
    @SerializedName("hasRecipe")
    var hasRecipe: Boolean? = null,
    @SerializedName("stockIsSet")
    var stockIsSet: Boolean? = null,
    @Expose
    @SerializedName("isChecked")
    var isCheck: Boolean = false
) : Parcelable
