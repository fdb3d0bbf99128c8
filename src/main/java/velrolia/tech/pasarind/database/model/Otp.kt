/*
 * Holds an Otp record as nullable fields, all defaulting to null, with no Gson annotations.
 */
package velrolia.tech.pasarind.database.model

data class Otp(
    var entryTime: Long? = null,
    var updatedTime: Long? = null,
    var version: String? = null,
    var id: Int? = null,
    var msisdn: String? = null,
    var type: String? = null,
    var state: Int? = null,
    var expiration: Long? = null,
    var accessKey: String? = null
)
