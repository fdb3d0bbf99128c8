/*
 * Pairs a string id with a label; Parcelize generates its Parcelable code.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReqEditQr(
    var id: String,
    var label: String
) : Parcelable
