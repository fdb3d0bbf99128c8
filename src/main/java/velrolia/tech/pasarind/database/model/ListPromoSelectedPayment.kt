/*
 * Mutable record of one promo's reward data, with nullable reward item variants and a selected
 * flag that starts false.
 */
package velrolia.tech.pasarind.database.model

import velrolia.tech.pasarind.database.dao.PromoDao

data class ListPromoSelectedPayment(
    var promoId: Int,
    var promoName: String,
    var promoRewardTypeId: Int,
    var promoRewardItem: List<PromoDao.PromoRewardItemVariant>?,
    var promoRewardOperand: Int,
    var totalReward: Int,
    var selected: Boolean = false
)
