/*
 * Bundles a choose value, store ID and inventory, all plain strings, for a variant adjustment.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqVariantAdjustment(val choose: String,
                                val storeId: String,
                                val inventory: String)
