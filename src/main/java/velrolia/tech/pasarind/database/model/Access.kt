/*
 * A Room entity that stores an access record keyed by fcmToken, with its account, expiration, key
 * and message counters.
 */
package velrolia.tech.pasarind.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.jetbrains.annotations.NotNull

@Entity
data class Access (
        var account: Account? = null,
        var expiration: String? = null,
        @PrimaryKey
        @NotNull
        var fcmToken: String? = null,
        var key: String? = null,
        var messages: String? = null,
        @ColumnInfo(name = "messages_invoice")
        var messagesInvoice: Int? = null,
        @ColumnInfo(name = "messages_order")
        var messagesOrder: Int? = null,
        @ColumnInfo(name = "not_read_message")
        var notReadMessage: Int? = 0
)
