/*
 * Holds a string category id and label, made Parcelable through Parcelize.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReqEditCategory(
    var categoryId: String,
    var label: String
) : Parcelable
