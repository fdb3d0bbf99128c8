/*
 * Holds one payment option's code, group and label; selected starts false and can change.
 */
package velrolia.tech.pasarind.database.model

data class ListPaymentAllChild(
        var paymentCode: String,
        var groupType: String,
        var label: String ,
        var selected: Boolean = false
)
