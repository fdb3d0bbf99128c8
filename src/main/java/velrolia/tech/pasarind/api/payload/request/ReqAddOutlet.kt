/*
 * Request body for an outlet, carrying its address, location, assigned employees, product variants
 * and taxes; every field defaults to null, so any may be omitted.
 */
package velrolia.tech.pasarind.api.payload.request

import velrolia.tech.pasarind.database.model.Tax

data class ReqAddOutlet(
    val outletName: String? = null,
    val storeAddress: String? = null,
    val provinceId: Int? = null,
    val cityId: Int? = null,
    val districtId: Int? = null,
    val zip: String? = null,
    val image: String? = null,
    val assignEmployee: List<Int>? = null,
    val assignProductVariant: List<AssignProductVariant>? = null,
    val storePhone: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val addressNote: String? = null,
    val tax: List<Tax>? = null,
)
