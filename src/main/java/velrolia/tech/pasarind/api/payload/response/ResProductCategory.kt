/*
 * Wraps the category list read from a JSON field named data.
 */
package velrolia.tech.pasarind.api.payload.response

import velrolia.tech.pasarind.database.model.Category

data class ResProductCategory(
    var data: List<Category>? = null
)
