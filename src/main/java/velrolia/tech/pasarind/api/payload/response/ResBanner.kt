/*
 * Holds one banner with its image, title, integer active flag, start and end dates, and action
 * fields.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResBanner(
    val actionUrl: String,
    val endDate: String,
    val id: Int,
    val imgurl: String,
    val isActive: Int,
    val startDate: String,
    val title: String,
    val type: String,

    val action: String
)
