/*
 * Immutable value holder for a material's id, name, stock count and unit.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResMaterial(
    val id: Int,
    val name: String,
    val stock: Int,
    val unit: String
)
