/*
 * Plain data holder for a campaign; every field is mutable, nullable and defaults to null, so any
 * subset may be filled.
 */
package velrolia.tech.pasarind.database.model

data class Campaign(
    var id: Long? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var widthPhone: Int? = null,
    var heightPhone: Int? = null,
    var widthTablet: Int? = null,
    var heightTablet: Int? = null,
    var imgurl: String? = null,
    var actionUrl: String? = null,
    var action: String? = null,
    var title: String? = null
)
