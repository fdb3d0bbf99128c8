/*
 * Parcelable wrapper around a mutable QrPoint list; @Parcelize generates the code that writes it
 * to and reads it from a Parcel.
 */
package velrolia.tech.pasarind.api.payload.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import velrolia.tech.pasarind.database.model.QrPoint

@Parcelize
data class ReqBulkQr(
    var pointList: MutableList<QrPoint>
) : Parcelable
