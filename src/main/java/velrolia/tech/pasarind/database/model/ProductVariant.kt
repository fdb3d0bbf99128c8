/*
 * Only the backend variant id, parceled by the Parcelize plugin; absent stays null.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProductVariant(
    @SerializedName("id")
    var id: Int? = null
) : Parcelable
