/*
 * Turns a promo reward row into bold HTML display text: free items show quantity and names,
 * discounts show either a percent or a rupiah amount, and multiple rewards can list stacked
 * percentages.
 */
package velrolia.tech.pasarind.repository

import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.util.Utils

val listRewardString = l@{ c: PromoDao.PromoRewardItemVariant ->
    return@l when (c.promoRewardTypeId) {
        Promo.REWARD_TYPE_FREE_ITEM -> {
            // The variant name is left out when it matches the product name.
            if (c.productName == c.variantName) "<b>${c.qty} ${c.productName}</b>"
            else "<b>${c.qty} ${c.productName} ${c.variantName}</b>"
        }
        Promo.REWARD_TYPE_DISCOUNT -> "<b>${if (c.discountTypeId == Promo.DISCOUNT_TYPE_PERCENT) "${ c.discountValue.toInt()}%" else Utils.rupiahFormat(c.discountValue.toInt())}</b>"
        // add-on discounts are shown joined, e.g. 12% + 7% + 3%
        Promo.REWARD_TYPE_MULTIPLE -> "<b>${if (c.discountTypeId == Promo.DISCOUNT_TYPE_PERCENT) if (c.addOnDiscount != null) c.addOnDiscount!!.joinToString("% + ", "", "%", 100) else "${ c.discountValue.toInt()}%" else Utils.rupiahFormat(c.discountValue.toInt())}</b>"
        else -> "Promo reward type id invalid"
    }
}
