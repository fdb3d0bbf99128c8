/*
 * Pairs a name with a transaction total that is held as text.
 */
package velrolia.tech.pasarind.api.payload.response

data class PaymentMethodItem(
    val totalTransaction: String,
    val name: String
)
