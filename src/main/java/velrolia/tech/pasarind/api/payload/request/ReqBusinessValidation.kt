/*
 * Mutable request body holding login credentials and store location details to be validated as one
 * business sign-up.
 */
package velrolia.tech.pasarind.api.payload.request

/**
 * Only name, username, password and storeName must be given; the rest default to null, except
 * storeAddress, which defaults to an empty string.
 */
data class ReqBusinessValidation(
    var name: String,
    var username:String,
    var password: String,
    var storeName: String,
    var businessTypeId: Int? = null,
    var storeAddress: String? = "",
    var provinceId: Int? = null,
    var cityId: Int? = null,
    var districtId: Int? = null,
    var subDistrictId: Int? = null,
    var zip: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var storePhone: String? = null,
    var addressNote: String? = null
)
