package velrolia.tech.pasarind.repository

import java.util.Locale
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.dao.PaymentMethodDao
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.model.ListPaymentPromo
import velrolia.tech.pasarind.database.model.ListPaymentPromoChild
import velrolia.tech.pasarind.database.model.ListPaymentPromoSubChild
import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.PromoConditionItem
import velrolia.tech.pasarind.util.UserFunction

class TmpTransactionRepository(
    private val tmpTransactionDao: TmpTransactionDao,
    private val promoDao: PromoDao,
    private val paymentMethodDao: PaymentMethodDao
) {

    fun listPromoPaymentOption(): List<ListPaymentPromo> {
        val promoGrouping = mutableListOf<ListPaymentPromo>()
        val promoList = listAcceptablePromo()
        val listPaymentMethod = mutableListOf<PaymentMethod>()
        // Channel "0" marks a promo valid for every payment method, so a single such promo makes
        // all methods candidates.
        if (promoList.any { it.paymentChannelId.equals("0") }) {
            paymentMethodDao.getAll()
            listPaymentMethod.addAll(paymentMethodDao.getAll())
        } else {
            val listCode = mutableListOf<String>()
            promoList.filter {
                !it.paymentChannelId.equals("0")
            }.forEach { promo ->
                promo.paymentChannelId?.split(",")?.forEach {
                    // Codes are split on commas without trimming, so each must equal a
                    // PaymentMethod code exactly. Duplicates are dropped before the query.
                    if (!listCode.contains(it)) listCode.add(it)
                }
            }
            listPaymentMethod.addAll(
                paymentMethodDao.getByListCode(listCode)
            )
        }
        listPaymentMethod.sortWith(compareBy { it.groupType })
        listPaymentMethod.forEach { method ->
            val groupName = method.groupType.uppercase(Locale.US)
            // Groups are keyed by groupType uppercased with Locale.US, so case variants merge and
            // the device locale cannot change the key.
            if (promoGrouping.none { it.groupPaymentName == groupName }) {
                val paymentMethodChild = mutableListOf<ListPaymentPromoChild>()
                val listPromoChild = promoList.filter {
                    // A promo whose channel is not "0" must have a non-null channel list here, or
                    // this throws.
                    it.paymentChannelId == "0" || it.paymentChannelId!!.split(",")
                        .contains(method.code)
                }.map { promo ->
                    ListPaymentPromoSubChild(
                        promo.id!!,
                        promo.promoRewardTypeId,
                        promo.promoRewardOperand,
                        promo.name,
                        getStringPromo(promo)
                    )
                }
                paymentMethodChild.add(
                    ListPaymentPromoChild(
                        method.id,
                        method.label,
                        method.image,
                        listPromoChild
                    )
                )
                promoGrouping.add(
                    ListPaymentPromo(
                        groupName,
                        paymentMethodChild
                    )
                )
            } else {
                // This branch runs only after a group with this name was added, so first always
                // finds one.
                val promo = promoGrouping.first { it.groupPaymentName == groupName }
                val listPromoChild = promoList.filter {
                    it.paymentChannelId == "0" || it.paymentChannelId!!.split(",")
                        .contains(method.code)
                }.map {
                    ListPaymentPromoSubChild(
                        it.id!!,
                        it.promoRewardTypeId,
                        it.promoRewardOperand,
                        it.name,
                        getStringPromo(it)
                    )
                }
                // Methods are matched by label, so a second method with the same label in one
                // group is dropped.
                if (promo.childList.none {
                        it.paymentMethodName == method.label
                    }) {
                    promo.childList.add(
                        ListPaymentPromoChild(
                            method.id,
                            method.label,
                            method.image,
                            listPromoChild
                        )
                    )
                }
            }
        }
        // Groups are sorted again because the earlier sort used the raw groupType, whose order can
        // differ from the uppercased names.
        promoGrouping.sortBy { it.groupPaymentName }
        return promoGrouping
    }

    private fun getStringPromo(promo: Promo): String {
        val rewardList = listPromoReward(promo.id!!)
        val conditionList = listPromoCondition(promo.id!!)
        var rewardString = ""
        var conditionString: String?
        if (rewardList != null) {
            // Operand 1 joins with the "and" text; any other value uses "or".
            val cdnOperand: String = if (promo.promoRewardOperand == 1) {
                MyApplication.resourceProvider.getString(R.string.and)
            } else {
                MyApplication.resourceProvider.getString(R.string.or)
            }
            // joinToString with limit 2 keeps only the first two rewards and appends its default
            // "..." marker; the rest are counted next. Example: four rewards with operand 1 give
            // the first two joined by the "and" text, then "...", then rewards_others filled with
            // the "and" text and 2.
            rewardString = rewardList.joinToString(
                separator = " $cdnOperand ",
                prefix = "",
                postfix = "",
                limit = 2
            ) {
                listRewardString(it)
            }
            if (rewardList.size > 2) {
                rewardString += MyApplication.resourceProvider.getString(
                    R.string.rewards_others,
                    " $cdnOperand ${rewardList.size - 2}"
                )
            }
            val operandCondition = if (promo.promoConditionOperand == 1) {
                MyApplication.resourceProvider.getString(R.string.and)
            } else {
                MyApplication.resourceProvider.getString(R.string.or)
            }
            // Conditions are cut to two the same way and end in "...", but the rest are not
            // counted. conditionString stays null when there is no condition list.
            conditionString = conditionList?.joinToString(
                separator = " $operandCondition ",
                prefix = "",
                postfix = "",
                limit = 2
            ) {
                listConditionString(it)
            }

            // Reward type 1 uses total_reward_promo_2; every other type uses the discount
            // template.
            val totalRewardString: Int =
                if (promo.promoRewardTypeId == 1) {
                    R.string.total_reward_promo_2
                } else {
                    R.string.total_reward_promo_discount
                }

            rewardString = MyApplication.resourceProvider.getString(
                totalRewardString, rewardString, conditionString
            )
        }
        return rewardString
    }

    fun listAcceptablePromo(): List<Promo> {
        val listPromo = mutableListOf<Promo>()
        val tempListPromo =
            promoDao.getPromoList(UserFunction.instance.loginOutletId)
        val totalAmount = tmpTransactionDao.totalAmountAllCategory()
        if (!tempListPromo.isNullOrEmpty()) {
            tempListPromo.forEach {
                // A promo is kept only when the cart total reaches minPurchase; an equal total
                // counts as reached.
                if (totalAmount >= it.minPurchase.toInt()) {
                    if (it.promoRewardTypeId == 1) {
                        if (
                            checkPromoCondition(it.id!!, it.promoConditionOperand)
                        ) {
                            listPromo.add(it)
                        }
                    } else {
                        // Only a null reward list is skipped; an empty one throws at get(0). Only
                        // the first reward's discount type is consulted.
                        val rewardItem: PromoDao.PromoRewardItemVariant? =
                            listPromoReward(it.id!!)?.get(0)
                        if (rewardItem != null) {
                            // For discount type 1 the discount value is passed as the minimum
                            // transaction to every condition check; other types pass none.
                            if (rewardItem.discountTypeId == 1) {
                                if (checkPromoCondition(
                                        it.id!!,
                                        it.promoConditionOperand,
                                        rewardItem.discountValue.toInt()
                                    )
                                ) {
                                    listPromo.add(it)
                                }
                            } else {
                                if (checkPromoCondition(
                                        it.id!!,
                                        it.promoConditionOperand
                                    )
                                ) {
                                    listPromo.add(it)
                                }
                            }
                        }
                    }
                }
            }
        }
        return listPromo
    }

    fun listAcceptablePromoSospay(): List<Promo> {
        val listPromo = mutableListOf<Promo>()
        val tempListPromo =
            promoDao.getPromoList(UserFunction.instance.loginOutletId)
        val totalAmount = tmpTransactionDao.totalAmountAllCategory()
        if (!tempListPromo.isNullOrEmpty()) {
            tempListPromo.filter { promo ->
                promo.paymentChannelId == "0" || promo.paymentChannelId!!.indexOf("BAYARIND") >= 0
            }.forEach {
                if (
                    totalAmount >= it.minPurchase.toInt()
                ) {
                    if (it.promoRewardTypeId == 1) {
                        if (
                            checkPromoCondition(it.id!!, it.promoConditionOperand)
                        ) {
                            listPromo.add(it)
                        }
                    } else {
                        val rewardItem: PromoDao.PromoRewardItemVariant? =
                            listPromoReward(it.id!!)?.get(0)
                        if (rewardItem != null) {
                            if (rewardItem.discountTypeId == 1) {
                                if (checkPromoCondition(
                                        it.id!!,
                                        it.promoConditionOperand,
                                        rewardItem.discountValue.toInt()
                                    )
                                ) {
                                    listPromo.add(it)
                                }
                            } else {
                                if (checkPromoCondition(
                                        it.id!!,
                                        it.promoConditionOperand
                                    )
                                ) {
                                    listPromo.add(it)
                                }
                            }
                        }
                    }
                }
            }
        }
        return listPromo
    }

    private fun checkPromoCondition(
        promoId: Int,
        promoConditionType: Int,
        minTransaction: Int? = null
    ): Boolean {
        // This stays false for a null or empty list, and for items with neither a category nor a
        // product, which are skipped. With an operand other than 0 or 1 nothing breaks early, so
        // the last evaluated item decides.
        var isAcceptable = false
        val listCondition: List<PromoConditionItem>? =
            promoDao.getPromoCondition(
                promoId
            )
        if (listCondition != null) {
            if (listCondition.isNotEmpty()) {
                // Stop as soon as the outcome is settled: a failed item for AND (1), a passed item for OR (0)
                for (item: PromoConditionItem in listCondition) {
                    if (item.categoryId != null) {
                        if (item.categoryId != null && item.categoryId == 0) {
                            // categoryId 0 is checked with first argument 0 and no category; any
                            // other category uses 1 with that category.
                            isAcceptable = shoppingCardIteration(0, 0, null, null, item.qty,
                                minTransaction
                            )
                            if (!isAcceptable && promoConditionType == 1 || isAcceptable && promoConditionType == 0) {
                                break
                            }
                        } else {
                            isAcceptable = shoppingCardIteration(
                                1, item.categoryId, null,
                                null, item.qty, minTransaction
                            )
                            if (!isAcceptable && promoConditionType == 1 || isAcceptable && promoConditionType == 0) {
                                break
                            }
                        }
                    } else if (item.productId != null) {
                        // A product without a variant (null or 0) is checked with 3 and variant 0;
                        // otherwise with 2 and its variant.
                        if (item.variantId == null || item.variantId == 0) {
                            isAcceptable = shoppingCardIteration(
                                3, null, item.productId, 0,
                                item.qty, minTransaction
                            )
                            if (!isAcceptable && promoConditionType == 1 || isAcceptable && promoConditionType == 0) {
                                break
                            }
                        } else {
                            isAcceptable = shoppingCardIteration(
                                2, null, item.productId,
                                item.variantId, item.qty, minTransaction
                            )
                            if (!isAcceptable && promoConditionType == 1 || isAcceptable && promoConditionType == 0) {
                                break
                            }
                        }
                    }
                }
            }
        }
        return isAcceptable
    }

    fun listPromoReward(promoId: Int): MutableList<PromoDao.PromoRewardItemVariant>? = promoDao.listPromoReward(promoId)

    private fun listPromoCondition(promoId: Int): List<PromoDao.PromoConditionItemVariant>? = promoDao.listPromoCondition(promoId)

    fun getAllPaymentMethod(): MutableList<PaymentMethod> = paymentMethodDao.getAll()
}
