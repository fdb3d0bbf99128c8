/*
 * Groups payment-promo entries under one group name, which defaults to empty.
 */
package velrolia.tech.pasarind.database.model

data class ListPaymentPromo(
    var groupPaymentName : String = "",
    var childList : ArrayList<ListPaymentPromoChild>
)
