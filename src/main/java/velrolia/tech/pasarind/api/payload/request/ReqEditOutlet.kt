/*
 * Outlet edit payload where only the integer id is required; every other field defaults to null,
 * so it can be built from the id alone, and tax reuses the database Tax model.
 */
package velrolia.tech.pasarind.api.payload.request

import velrolia.tech.pasarind.database.model.Tax

/**
 * Unlike the other request classes here, properties are val, so changed values need copy().
 */
data class ReqEditOutlet(
    val id: Int,
    val outletName: String? = null,
    val storeAddress: String? = null,
    val provinceId: Int? = null,
    val cityId: Int? = null,
    val districtId: Int? = null,
    val zip: String? = null,
    val image: String? = null,
    val assignEmployee: List<Int>? = null,
    val assignProductVariant: List<AssignProductVariant>? = null,
    val businessTypeId: Int? = null,
    val storePhone: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val addressNote: String? = null,
    val tax: List<Tax>? = null
)
