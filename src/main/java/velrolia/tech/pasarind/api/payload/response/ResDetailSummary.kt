/*
 * Bundles three required Int transaction figures with a mutable payment method list.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResDetailSummary(
    val transactionNoPaid: Int,
    val transactionIncome: Int,
    val paymentMethod: MutableList<PaymentMethodItem>,
    val transactionPaid: Int
)
