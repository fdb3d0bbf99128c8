/*
 * Same shape as ResMaterial, except that the unit here may be null.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResMaterialAdjustment(
    val id: Int,
    val name: String,
    val stock: Int,
    val unit: String?
)
