/*
 * Parcelable notification record whose only required field is id. Every text field, timestamp and
 * created included, is a nullable String, and readStatus starts false.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationFcm(
    var id: Int,
    var title: String? = null,
    var content: String? = null,
    var body: String? = null,
    var contentType: String? = null,
    var messageType: String? = null,
    var timestamp: String? = null,
    var readStatus: Boolean = false,
    var created: String? = null
): Parcelable
