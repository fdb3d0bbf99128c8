package velrolia.tech.pasarind.repository

import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.TmpTransactionDao

class TmpTransactionRepository(
    private val tmpTransactionDao: TmpTransactionDao,
    private val promoDao: PromoDao
) {
    // Counts how many times the current transactions satisfy the promo's
    // conditions, using up the matched quantities each time.
    fun getTotalReward(promoId: Int): Int {
        // The promo's operand and reward type decide how conditions combine and whether a price
        // total is also checked.
        val mPromo = promoDao.detail(promoId)
        val mPromoCondition = getPromoCondition(promoId)
        val allTransaction =
            tmpTransactionDao.getAllTransaction3()
        // With no transactions or no conditions, no reward is counted and 0 is returned.
        if (allTransaction != null && mPromoCondition != null && mPromoCondition.isNotEmpty()) {
            var reward = 0
            var mustRepeat: Boolean
            // Each pass checks the conditions against the remaining quantities. If they are met,
            // one reward is counted and the matched quantities are used up. Passes repeat until a
            // check fails.
            do {
                mustRepeat = false
                var toContinueSearching = false

                // check each item from the condition and make sure the qty is satisfied
                for (condition in mPromoCondition) {
                    // Branch order matters: a condition with a variant id is matched by variant
                    // before its category is looked at.
                    when {
                        condition.variantId == 0 -> {
                            // A variant id of 0 makes this a product-level condition, summing
                            // every line of that product.
                            var qty = allTransaction
                                .filter { filter -> filter.productId == condition.productId }
                                .sumOf { sum -> sum.qty }
                            toContinueSearching = qty >= condition.qty
                            // For reward type 2 with discount type 1, the product's summed selling
                            // price must also reach the first reward's discountValue. Only
                            // rewards[0] is consulted.
                            if (mPromo.promoRewardTypeId == 2) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    if (rewards[0].discountTypeId == 1) {
                                        qty = allTransaction
                                            .filter { filter -> filter.productId == condition.productId }
                                            .sumOf { sum -> sum.sellingPrice ?: 0 }
                                        toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                    }
                                }
                            }
                            // Operand 1 stops at the first unmet condition, so all must hold.
                            // Operand 0 stops at the first met one, so any will do. Either way,
                            // toContinueSearching ends as the overall verdict.
                            if (!toContinueSearching && mPromo.promoConditionOperand == 1
                                || toContinueSearching && mPromo.promoConditionOperand == 0)
                                break
                        }
                        condition.variantId != null && condition.variantId!! > 0 -> {
                            var qty = allTransaction
                                .filter { filter -> filter.variantId == condition.variantId }
                                .sumOf { sum -> sum.qty }
                            toContinueSearching = qty >= condition.qty
                            if (mPromo.promoRewardTypeId == 2) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    if (rewards[0].discountTypeId == 1) {
                                        qty = allTransaction
                                            .filter { filter -> filter.productId == condition.productId }
                                            .sumOf { sum -> sum.sellingPrice ?: 0 }
                                        toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                    }
                                }
                            }
                            if (!toContinueSearching && mPromo.promoConditionOperand == 1
                                || toContinueSearching && mPromo.promoConditionOperand == 0)
                                break
                        }
                        condition.categoryId != null && condition.categoryId!! > 0 -> {
                            var qty = allTransaction
                                .filter { filter -> filter.categoryId == condition.categoryId }
                                .sumOf { sum -> sum.qty }
                            toContinueSearching = qty >= condition.qty
                            if (mPromo.promoRewardTypeId == 2) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    if (rewards[0].discountTypeId == 1) {
                                        qty = allTransaction
                                            .filter { filter -> filter.productId == condition.productId }
                                            .sumOf { sum -> sum.sellingPrice ?: 0 }
                                        toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                    }
                                }
                            }
                            if (!toContinueSearching && mPromo.promoConditionOperand == 1
                                || toContinueSearching && mPromo.promoConditionOperand == 0)
                                break
                        }
                        // A category id of 0 counts every line that has any category.
                        condition.categoryId == 0 -> {
                            var qty = allTransaction
                                .filter { filter -> filter.categoryId != null }
                                .sumOf { sum -> sum.qty }
                            toContinueSearching = qty >= condition.qty
                            if (mPromo.promoRewardTypeId == 2) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    if (rewards[0].discountTypeId == 1) {
                                        qty = allTransaction
                                            .filter { filter -> filter.productId == condition.productId }
                                            .sumOf { sum -> sum.sellingPrice ?: 0 }
                                        toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                    }
                                }
                            } else if (mPromo.promoRewardTypeId == 3) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    qty = allTransaction
                                        .filter { filter -> filter.productId == condition.productId }
                                        .sumOf { sum -> sum.sellingPrice ?: 0 }
                                    toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                }
                            }
                            if (!toContinueSearching && mPromo.promoConditionOperand == 1
                                || toContinueSearching && mPromo.promoConditionOperand == 0)
                                break
                        }
                    }
                }
                // Only reached when the last evaluated condition held.
                if (toContinueSearching) {
                    reward++

                    // reduce the transactions
                    for (condition in mPromoCondition) {
                        var qtyNeeded = condition.qty
                        lateinit var transactions: List<TmpTransactionDao.TmpTransactionPromoFilter>
                        when {
                            condition.variantId == 0 -> {
                                transactions = allTransaction.filter { filter -> filter.productId == condition.productId }
                            }
                            condition.variantId != null && condition.variantId!! > 0 -> {
                                transactions = allTransaction.filter { filter -> filter.variantId == condition.variantId }
                            }
                            condition.categoryId != null && condition.categoryId!! > 0 -> {
                                transactions = allTransaction.filter { filter -> filter.categoryId == condition.categoryId }
                            }
                            condition.categoryId == 0 -> {
                                transactions = allTransaction
                            }
                        }
                        if (transactions.isNotEmpty()) {
                            val totalQty = transactions.sumOf { sum -> sum.qty }
                            // A condition without enough total quantity consumes nothing. Under
                            // operand 0 the next condition is tried instead.
                            if (totalQty >= condition.qty) {
                                while (qtyNeeded > 0) {
                                    for (view in transactions) {
                                        if (qtyNeeded > 0) {
                                            // the item holds at least the quantity
                                            // the condition needs, take that much
                                            // (or what is still needed) from it
                                            if (view.qty >= condition.qty) {
                                                val oldQty = qtyNeeded
                                                qtyNeeded -= if (qtyNeeded >= condition.qty) condition.qty else qtyNeeded
                                                // The write goes to the shared element in
                                                // allTransaction. filter keeps the same references,
                                                // so later passes and views see the reduced qty.
                                                val transaction = allTransaction.first { it.id == view.id }
                                                transaction.qty = view.qty - if (oldQty >= condition.qty) condition.qty else oldQty
                                            } else {
                                                // the item holds less than the
                                                // condition needs, use it up
                                                if (view.qty > 0) {
                                                    qtyNeeded -= view.qty
                                                    allTransaction.first { it.id == view.id }.qty = 0
                                                }
                                            }
                                        }
                                    }
                                }
                                // Under operand 0 only the first condition that could be satisfied
                                // is consumed.
                                if (mPromo.promoConditionOperand == 0)
                                    break
                            }
                        }
                    }
                    // Re-runs the check against the reduced quantities. The loop ends on the first
                    // pass whose check fails.
                    mustRepeat = true
                }
            } while (mustRepeat)
            return reward
        }
        return 0
    }

}
