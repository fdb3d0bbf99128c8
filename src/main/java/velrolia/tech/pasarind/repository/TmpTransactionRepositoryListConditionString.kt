/*
 * Turns a promo condition row into display text: item conditions show quantity, product and
 * variant, category conditions use string resources, and any other condition type yields an empty
 * string.
 */
package velrolia.tech.pasarind.repository

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.model.Promo

val listConditionString = l@{ c: PromoDao.PromoConditionItemVariant ->
    return@l when (c.promoConditionTypeId) {
        Promo.CONDITION_TYPE_ITEM -> {
            // variantId 0 means the condition covers all variants; the variant name is dropped
            // when it equals the product name, so qty 2 of Tea with variant Tea reads "2 Tea".
            if (c.variantId != 0){
                if (c.productName != c.variantName) "${c.qty} ${c.productName} ${c.variantName}"
                else "${c.qty} ${c.productName}"
            } else
                MyApplication.resourceProvider.getString(R.string.all_product_promo, "${c.qty} ${c.productName}")
        }
        Promo.CONDITION_TYPE_CATEGORY -> if (c.categoryId == 0) MyApplication.resourceProvider.getString(R.string.all_category_promo) else MyApplication.resourceProvider.getString(R.string.category_promo, c.categoryName)
        else -> ""
    }
}
