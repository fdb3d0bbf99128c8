/*
 * Immutable request body tying a store and a choice to a list of adjustment entries, with an
 * optional note.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqAdjustment(
    val choose: String,
    val storeId : String,
    val note : String? = null,
    val data : List<DataAdjustment>
)
