/*
 * Pairs an msisdn and a type string as a plain data class.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqOtp(
    var msisdn: String,
    var type:String
)
