/*
 * Holds an email address and its type string for an email validation request.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqValidationEmail(
        val email: String,
        val emailType : String
)
