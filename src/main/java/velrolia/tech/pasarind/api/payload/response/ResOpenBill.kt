/*
 * Immutable holder pairing an account id with bill and kitchen integer values.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResOpenBill(
    val accountId: String,
    val bill: Int,
    val kitchen: Int
)
