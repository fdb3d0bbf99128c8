/*
 * Groups one payment option with its child entries; selected defaults to false.
 */
package velrolia.tech.pasarind.database.model

data class ListPaymentAll(
    var paymentCode: String,
    var label: String,
    var groupType: String,
    var reffNumber: String,
    var child: List<ListPaymentAllChild>,
    var selected: Boolean = false
)
