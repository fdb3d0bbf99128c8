package velrolia.tech.pasarind.repository

import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.util.Utils

/**
 * Returns bold HTML. discountTypeId 2 shows a percent; any other discount type formats the value
 * as rupiah. Add-on lists past 100 entries are truncated. Unknown types return a fixed error text.
 */
val listRewardString = l@{ c: PromoDao.PromoRewardItemVariant ->
    return@l when (c.promoRewardTypeId) {
        1 -> {
            if (c.productName == c.variantName) "<b>${c.qty} ${c.productName}</b>"
            else "<b>${c.qty} ${c.productName} ${c.variantName}</b>"
        }
        2 -> "<b>${if (c.discountTypeId == 2) "${ c.discountValue.toInt()}%" else Utils.rupiahFormat(c.discountValue.toInt())}</b>"
        // add-on discounts are shown joined, e.g. 12% + 7% + 3%
        3 -> "<b>${if (c.discountTypeId == 2) if (c.addOnDiscount != null) c.addOnDiscount!!.joinToString("% + ", "", "%", 100) else "${ c.discountValue.toInt()}%" else Utils.rupiahFormat(c.discountValue.toInt())}</b>"
        else -> "Promo reward type id invalid"
    }
}
