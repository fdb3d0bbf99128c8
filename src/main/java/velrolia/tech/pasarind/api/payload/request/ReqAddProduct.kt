/*
 * Request body for a product; productId and image may be omitted, while every other field is
 * required.
 */
package velrolia.tech.pasarind.api.payload.request

import velrolia.tech.pasarind.database.model.Variant

data class ReqAddProduct(
    val productId: Int? = null,
    val name: String,
    val assignCategoryId: List<Int>,
    val defaultCategoryId: Int,
    val variants: List<Variant>,
    val image: String? = null
)
