/*
 * Pairs a store's numeric id with its name, and is Java-serializable.
 */
package velrolia.tech.pasarind.api.payload.response

import java.io.Serializable

data class ResStore(var storeId: Int, var storeName: String) : Serializable
