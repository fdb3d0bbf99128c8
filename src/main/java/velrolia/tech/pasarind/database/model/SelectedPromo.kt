/*
 * Holds a selected promo; promoId is required and every other field defaults to null.
 */
package velrolia.tech.pasarind.database.model

import java.util.ArrayList

data class SelectedPromo(
    var promoId : Int,
    var promoRewardItemId: Int? = null,
    var addOnDiscount: ArrayList<String>? = null,
    val maxDiscount : Int? = null,
    val promoName : String? = null
)
