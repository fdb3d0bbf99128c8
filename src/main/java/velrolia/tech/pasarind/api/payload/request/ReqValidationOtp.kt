/*
 * Carries a mobile number, a type and an OTP code for OTP validation; every field is mutable.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqValidationOtp(
        var msisdn: String,
        var type: String,
        var otp_code: String
)
