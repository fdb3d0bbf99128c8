/*
 * Selectable delete reason; isSelected defaults to false and viewType to 1.
 */
package velrolia.tech.pasarind.database.model

data class DeleteReason(
    var id: Int? = null,
    var reason: String? = null,
    var isSelected: Boolean = false,
    var viewType: Int = 1
)
