/*
 * Delete request holding a list of product ids, which defaults to null.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqDeleteProduct (
    val id : ArrayList<Int>? = null
)
