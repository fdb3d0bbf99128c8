/*
 * Holds the editable details of an outlet: store and outlet names, coordinates, address and phone.
 */
package velrolia.tech.pasarind.api.payload.request

/**
 * Every field is nullable and defaults to null, so an instance can be built with any subset set.
 */
data class UpdateOutlet(var id: Int? = null,
                        var storeName: String? = null,
                        var outletName: String? = null,
                        var latitude: Double? = null,
                        var longitude: Double? = null,
                        var storeAddress: String? = null,
                        var storePhone: String? = null)
