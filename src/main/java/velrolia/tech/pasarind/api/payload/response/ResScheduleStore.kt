/*
 * Holds one store's open and closed values for a numbered day.
 */
package velrolia.tech.pasarind.api.payload.response

data class ResScheduleStore(
    var closed: String? = null,
    var dayNo: Int,
    var id: String,
    var open: String? = null,
    var storeId: String,
)
