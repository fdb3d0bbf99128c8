/*
 * Describes one variant line of a purchase order, with its price, quantity and store.
 */
package velrolia.tech.pasarind.api.payload.request

/**
 * Every field defaults to null, so any subset can be set; price and quantity are unparsed strings.
 */
data class ReqVariantPO(val choose: String? = null,
                        val variantId: String? = null,
                        val purchasePrice: String? = null,
                        val purchaseQty: String? = null,
                        val storeId: String? = null)
