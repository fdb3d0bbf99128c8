/*
 * Holds a login reply; every property is nullable, and only notReadMessage has a default, zero.
 */
package velrolia.tech.pasarind.api.payload.response

import velrolia.tech.pasarind.database.model.Account

data class ResLogin(
    var account: Account?,
    var expiration: String?,
    var fcmToken: Any?,
    var key: String?,
    var messages: Int?,
    var messagesInvoice: Int?,
    var messagesOrder: Int?,
    var notReadMessage: Int? = 0
)
