/*
 * Discount request with a name, an integer value and type, and the ids of the stores it is
 * assigned to.
 */
package velrolia.tech.pasarind.api.payload.request

data class ReqDiscount(
    val name : String,

    val discountValue : Int,

    val discountType : Int,

    val assignStoreId : List<Int>
)
