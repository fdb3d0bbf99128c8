/*
 * Wraps an optional list of UpdateOutlet entries, which defaults to null.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqUpdateOutlet (
    val stores: List<UpdateOutlet>? = null
)
