package velrolia.tech.pasarind.repository

import kotlin.math.roundToInt
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.dao.TmpTransactionPromoDao
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.rupiahThousandFormat

/**
 * Works on the temporary transaction lines together with the promo and product-outlet tables.
 */
class TmpTransactionRepository(
    private val tmpTransactionDao: TmpTransactionDao,
    private val promoDao: PromoDao,
    private val productOutletDao: ProductOutletDao
    ) {
    // Matches the cart lines against the promo conditions, builds the promo lines of each round
    // and stores the lines that come from the promo.
    private fun applyPromoSospay(
        promoDiscountValueDetailId: Int,
        value: Double,
        addonDiscounts: ArrayList<String>?,
        maximumDiscount: Int?,
        promoId: Int,
        promoRewardItemDetailId: Int?
    ): List<TmpTransaction> {

        val tmpTrans = tmpTransactionDao.getAllTransaction3()
        val promoConditions = promoDao.getPromoCondition(promoId)
        val promo = promoDao.detail(promoId)

        // With 0 the promo fires when any condition is met, with 1 only when every condition is
        // met; no other value gets its own handling below.
        val operator = promo.promoConditionOperand
        // Holds one group per distinct set of consumed cart slices, so that a later round with the
        // same key merges into the existing lines.
        val filterArr = arrayListOf<TmpTransactionPromoDao.gPromo>()
        val listed = arrayListOf<TmpTransaction>()

        // Collects only the promo-flagged lines of each new group; it is written once by
        // insertMany when the method leaves.
        val listAssign = arrayListOf<TmpTransaction>()

        // Every early exit still calls insertMany, here always with an empty list.
        if(tmpTrans == null) {
            insertMany(listAssign)
            return listed
        }

        if(promoConditions == null) {
            insertMany(listAssign)
            return listed
        }

        if(promoConditions.isEmpty()) {
            insertMany(listAssign)
            return listed
        }

        // The loop runs at least once. It ends when a round finds no fulfilled condition, or after
        // the first new group when isMultiple is 0. Each fulfilled round lowers the qty of the
        // consumed cart lines, and that is what ends the loop for repeatable promos.
        var toExecuted = 1

        do {
            var executePromo = false

            for (condition in promoConditions) {
                // The branches are tested in order: variantId 0 matches by productId, a positive
                // variantId by variant, then a positive categoryId by category. A categoryId of 0
                // matches any line that has a category. A condition with neither id set matches
                // nothing.
                val listChecking = if(condition.variantId == 0) {
                    tmpTrans.filter { !it.alreadyAssignPromo && it.productId == condition.productId }
                } else if((condition.variantId ?: 0) > 0) {
                    tmpTrans.filter { !it.alreadyAssignPromo && it.variantId == condition.variantId}
                } else if((condition.categoryId ?: 0) > 0) {
                    tmpTrans.filter { !it.alreadyAssignPromo && it.categoryId == condition.categoryId}
                } else if(condition.categoryId == 0) {
                    tmpTrans.filter { !it.alreadyAssignPromo && it.categoryId != null}
                } else {
                    null
                }

                // A condition that matched no branch is skipped and leaves executePromo at the
                // previous condition's outcome.
                if(listChecking != null) {
                    executePromo = listChecking.sumOf { trx -> trx.qty } >= condition.qty

                    // Operand 0 stops at the first fulfilled condition, operand 1 at the first unfulfilled one
                    if((!executePromo && operator == 1) || (executePromo && operator == 0)) {
                        break
                    }
                }
            }

            if(executePromo) {
                val affectedTrxId = kotlin.collections.arrayListOf<String>()
                val tmpPromoAssign = arrayListOf<TmpTransaction>()
                var baseDiscount = 0
                // With operand 0 the reward is given right after the first condition that could be consumed
                run conditionLoop@{
                    for (condition in promoConditions) {
                        var currentCdtQty = condition.qty
                        // Stays unset, and fails when read, if none of the branches below matches
                        lateinit var listChecking: List<TmpTransactionDao.TmpTransactionPromoFilter>
                        // Uses the same branch order as the check above. Every branch except
                        // categoryId 0 sorts by qty ascending, so the smallest matching lines are
                        // consumed first.
                        when {
                            condition.variantId == 0 -> {
                                listChecking = tmpTrans.filter { !it.alreadyAssignPromo && it.productId == condition.productId }.sortedBy { it.qty }
                            }
                            condition.variantId ?: 0 > 0 -> {
                                listChecking = tmpTrans.filter { !it.alreadyAssignPromo && it.variantId == condition.variantId}.sortedBy { it.qty }
                            }
                            condition.categoryId ?: 0 > 0 -> {
                                listChecking = tmpTrans.filter { !it.alreadyAssignPromo && it.categoryId == condition.categoryId}.sortedBy { it.qty }
                            }
                            condition.categoryId == 0 -> {
                                listChecking = tmpTrans.filter { !it.alreadyAssignPromo && it.categoryId != null}
                            }
                        }

                        // Reading listChecking here throws UninitializedPropertyAccessException
                        // when no branch above assigned it.
                        if(listChecking.isNotEmpty()) {
                            val checkSum = listChecking.sumOf { trx -> trx.qty }
                            // A condition that the remaining lines cannot fully cover consumes
                            // nothing and adds nothing to baseDiscount.
                            if(checkSum < condition.qty) {
                                continue
                            }

                            // This ends because checkSum covers condition.qty. filter keeps the
                            // same line objects, so the qty written through assignTrx below is
                            // what any later pass and later round read.
                            while(currentCdtQty > 0) {

                                listChecking.forEach { item ->
                                    if(currentCdtQty > 0) {
                                        // A line smaller than the condition gives up at most its
                                        // own qty. For example, lines of 1 and 2 against a
                                        // condition of 3 give 1 and then 2.
                                        if(item.qty < condition.qty) {
                                            if(item.qty > 0) {
                                                val validAmount = if(item.qty < currentCdtQty) {
                                                    item.qty
                                                } else {
                                                    currentCdtQty
                                                }

                                                currentCdtQty -= validAmount

                                                // The item came from tmpTrans, so first always finds
                                                // a line with that id.
                                                val assignTrx = tmpTrans.first{it.id == item.id}

                                                assignTrx.qty = item.qty-validAmount
                                                assignTrx.subtotalBeforeDiscount = 0
                                                assignTrx.subtotalAfterDiscount = 0

                                                // baseDiscount sums the selling price times the
                                                // consumed qty over every consumed slice. For
                                                // example, 3 units at 10000 add 30000.
                                                baseDiscount += ((item.sellingPrice ?: 0)*validAmount)

                                                // This key is joined with commas to form the group
                                                // id checked against filterArr.
                                                affectedTrxId.add("${item.variantId}-${item.subOrderId}-$promoId")
                                                tmpPromoAssign.add(
                                                    TmpTransaction(
                                                        productVariantId = item.variantId,
                                                        productName = item.title,
                                                        productNotes = item.subtitle,
                                                        promoMessage = item.description,
                                                        productImage = item.image,
                                                        qty = validAmount,
                                                        sellingPrice = item.sellingPrice,
                                                        productPrice = item.itemPrice,
                                                        discount = item.discount,
                                                        subtotalBeforeDiscount = validAmount*(item.sellingPrice ?: 0),
                                                        subtotalAfterDiscount = validAmount*(item.sellingPrice ?: 0),
                                                        subOrderId = item.subOrderId,
                                                        orderId = item.serverId,
                                                        orderState = item.itemState,
                                                        fromPromo = item.fromPromo,
                                                        promoName = item.promoName ?: "",
                                                        promoId = null
                                                    )
                                                )

                                            }
                                        } else {

                                            // currentCdtQty never exceeds condition.qty, so this
                                            // takes what is still needed. For example, a line of 5
                                            // against a condition of 3 gives up 3 and keeps 2,
                                            // with subtotals recomputed as 2 × sellingPrice.
                                            val validAmount = if(currentCdtQty < condition.qty) {
                                                currentCdtQty
                                            } else {
                                                condition.qty
                                            }

                                            currentCdtQty -= validAmount

                                            val assignTrx = tmpTrans.first{it.id == item.id}

                                            assignTrx.qty = item.qty-validAmount
                                            assignTrx.subtotalBeforeDiscount = (item.qty-validAmount)*(assignTrx.sellingPrice ?: 0)
                                            assignTrx.subtotalAfterDiscount = (item.qty-validAmount)*(assignTrx.sellingPrice ?: 0)

                                            baseDiscount += ((item.sellingPrice ?: 0)*validAmount)

                                            affectedTrxId.add("${item.variantId}-${item.subOrderId}-$promoId")

                                            tmpPromoAssign.add(
                                                TmpTransaction(
                                                    productVariantId = item.variantId,
                                                    productName = item.title,
                                                    productNotes = item.subtitle,
                                                    promoMessage = item.description,
                                                    productImage = item.image,
                                                    qty = validAmount,
                                                    sellingPrice = item.sellingPrice,
                                                    productPrice = item.itemPrice,
                                                    discount = item.discount,
                                                    subtotalBeforeDiscount = validAmount*(item.sellingPrice ?: 0),
                                                    subtotalAfterDiscount = validAmount*(item.sellingPrice ?: 0),
                                                    subOrderId = item.subOrderId,
                                                    orderId = item.serverId,
                                                    orderState = item.itemState,
                                                    fromPromo = item.fromPromo,
                                                    promoName = item.promoName ?: "",
                                                    promoId = null
                                                )
                                            )
                                        }
                                    }
                                }
                            }

                            // Under operand 0 the reward is computed here for the first consumed
                            // condition only. return@conditionLoop then skips the reward code
                            // after the loop.
                            if(operator == 0) {
                                if (promo.promoRewardTypeId == 2) {
                                    var amountDiscount = 0
                                    val finalName: String

                                    // When promoDiscountValueDetailId is 2, value is a percentage
                                    // of baseDiscount. Otherwise it is a fixed amount.
                                    if(promoDiscountValueDetailId == 2) {
                                        // For example, value 10 with baseDiscount 30000 gives
                                        // 3000, labelled "10 %".
                                        amountDiscount = (value.toFloat() / 100 * baseDiscount).roundToInt()
                                        finalName = MyApplication.resourceProvider.getString(R.string.promo_disc, "${value.roundToInt()} %")
                                    } else {
                                        // toInt drops any fraction of the fixed amount, while the
                                        // label shows the rounded value.
                                        amountDiscount = value.toInt()
                                        finalName = MyApplication.resourceProvider.getString(R.string.promo_disc, rupiahThousandFormat(value.roundToInt().toString()))
                                    }

                                    // The discount line has qty 1 and zero prices. Its negative
                                    // subtotalAfterDiscount lowers the total when the line
                                    // subtotals are summed.
                                    tmpPromoAssign.add(
                                        TmpTransaction(
                                            productName = finalName, fromPromo = true, promoName = promo.name, promoId = promoId, qty = 1,
                                            productPrice = 0, sellingPrice = 0, discount = amountDiscount,
                                            subtotalBeforeDiscount = 0, subtotalAfterDiscount = (-1)*amountDiscount
                                        )
                                    )
                                } else if (promo.promoRewardTypeId == 3) {
                                    var listDisc = ""
                                    var result = 0f
                                    var finalName: String
                                    var amountDiscount = 0

                                    // In percentage mode value is not used; only the chained
                                    // addonDiscounts count.
                                    if(promoDiscountValueDetailId == 2) {
                                        // Each add-on percentage applies to what the previous ones
                                        // left. For example, 100000 with "10" and "5" gives 10000,
                                        // then 4500 of the remaining 90000, for 14500 in total.
                                        var accumulatedDisc = baseDiscount.toFloat()
                                        if (addonDiscounts != null) {
                                            for (i in addonDiscounts) {
                                                i?.let {
                                                    // String.toFloat throws NumberFormatException on an
                                                    // entry that is not a number.
                                                    val discValue = i.toFloat() / 100
                                                    val discPrice = discValue * accumulatedDisc
                                                    accumulatedDisc -= discPrice
                                                    result += discPrice
                                                }
                                            }
                                            // This builds a label such as "10% + 5%". Past 100
                                            // entries the list is cut with "...".
                                            listDisc = addonDiscounts.joinToString(separator = "% + ", prefix = "", postfix = "%", limit = 100)
                                        }
                                        finalName = MyApplication.resourceProvider.getString(R.string.promo_disc_multiple, listDisc)
                                        amountDiscount = result.roundToInt()

                                        // maximumDiscount caps only the computed percentage
                                        // amount, not the fixed amount.
                                        if (maximumDiscount != null) {
                                            if (amountDiscount > maximumDiscount) {
                                                amountDiscount = maximumDiscount
                                            }
                                        }
                                    } else {
                                        amountDiscount = value.toInt()
                                        finalName = MyApplication.resourceProvider.getString(R.string.promo_disc, rupiahThousandFormat(value.roundToInt().toString()))
                                    }

                                    tmpPromoAssign.add(
                                        TmpTransaction(
                                            productName = finalName, fromPromo = true, promoName = promo.name, promoId = promoId, qty = 1,
                                            productPrice = 0, sellingPrice = 0, discount = amountDiscount,
                                            subtotalBeforeDiscount = 0, subtotalAfterDiscount = (-1)*amountDiscount
                                        )
                                    )

                                } else {
                                    // With reward operand 1 every reward item of the promo is
                                    // added. Otherwise only the single reward picked by
                                    // promoRewardItemDetailId is added.
                                    if (promo.promoRewardOperand == 1) {
                                        val benefitProducts = listPromoReward(promoId)
                                        benefitProducts?.forEach {productSelected ->
                                            val variantPrice = productOutletDao.detailVariant(productSelected.variantId ?: 0) ?: return@forEach
                                            val qty = productSelected.qty
                                            // The discount equals the full price, so the reward
                                            // line nets to 0. For example, 2 units at 15000 give
                                            // subtotal 30000, discount 30000 and 0 after discount.
                                            val totalDiscount = variantPrice.sellingPrice*qty
                                            val subtotalPrice = qty*variantPrice.sellingPrice
                                            val promoName = "Promo ${promo.name}"
                                            tmpPromoAssign.add(
                                                TmpTransaction(productVariantId = productSelected.variantId,
                                                    productName = productSelected.productName,
                                                    productNotes = productSelected.variantName,
                                                    promoMessage = promoName,
                                                    productImage = variantPrice.image,
                                                    qty = qty,
                                                    sellingPrice = variantPrice.sellingPrice,
                                                    productPrice = variantPrice.sellingPrice,
                                                    discount = totalDiscount,
                                                    subtotalBeforeDiscount = subtotalPrice,
                                                    subtotalAfterDiscount = subtotalPrice - totalDiscount,
                                                    subOrderId = null, orderId = null,
                                                    orderState = OrderItem.State.STATE_WAITING_LIST.state, fromPromo = true,
                                                    promoName = MyApplication.resourceProvider.getString(R.string.list_promo, promo.name),
                                                    promoId = promoId
                                                )
                                            )
                                        }
                                    } else {
                                        // A null promoRewardItemDetailId is looked up as 0.
                                        val promoDtl = promoDao.getDetailReward(promoRewardItemDetailId ?: 0)
                                        if (promoDtl != null) {
                                            val detailService = promoDtl

                                            val variantPrice = productOutletDao.detailVariant(detailService.variantId ?: 0)
                                            if (variantPrice != null) {
                                                val qty = detailService.qty
                                                val totalDiscount = variantPrice.sellingPrice*qty
                                                val subtotalPrice = qty*variantPrice.sellingPrice
                                                val promoName = "Promo ${promo.name}"
                                                tmpPromoAssign.add(
                                                    TmpTransaction(productVariantId = detailService.variantId,
                                                        productName = detailService.productName,
                                                        productNotes = detailService.variantName,
                                                        promoMessage = promoName,
                                                        productImage = variantPrice.image,
                                                        qty = qty,
                                                        sellingPrice = variantPrice.sellingPrice,
                                                        productPrice = variantPrice.sellingPrice,
                                                        discount = totalDiscount,
                                                        subtotalBeforeDiscount = subtotalPrice,
                                                        subtotalAfterDiscount = subtotalPrice - totalDiscount,
                                                        subOrderId = null, orderId = null,
                                                        orderState = OrderItem.State.STATE_WAITING_LIST.state, fromPromo = true,
                                                        promoName = MyApplication.resourceProvider.getString(R.string.list_promo, promo.name),
                                                        promoId = promoId
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }

                                // The same comma-joined key as in an earlier round means the same
                                // slices were consumed again. That round merges into the earlier
                                // group instead of adding new lines.
                                var promoKey = filterArr.firstOrNull { it.id == affectedTrxId.joinToString(",") }

                                if(promoKey == null) {

                                    promoKey = TmpTransactionPromoDao.gPromo(id = affectedTrxId.joinToString(","), items = tmpPromoAssign)

                                    filterArr.add(promoKey)

                                    // Only lines flagged fromPromo are stored. These are the
                                    // reward lines plus copied cart lines that were already promo
                                    // lines.
                                    if(tmpPromoAssign.any { it.fromPromo }) {
                                        listAssign.addAll(tmpPromoAssign.filter { it.fromPromo })
                                    }

                                    // A promo that is not repeatable stops after its first new
                                    // group. Rounds that only merge do not set this.
                                    if(promo.isMultiple == 0) {
                                        toExecuted = 0
                                    }
                                } else {
                                    // Product lines add the new qty and recompute their subtotals
                                    // from their own sellingPrice.
                                    if(promo.promoRewardTypeId == 2) {
                                        promoKey.items.forEach {
                                            if(it.productVariantId != null) {
                                                val productInserted = tmpPromoAssign.firstOrNull { trx -> trx.productVariantId == it.productVariantId }
                                                if(productInserted != null) {
                                                    val newQty = (it.qty ?: 0) + productInserted.qty
                                                    val totalBeforeDisc = newQty * (it.sellingPrice ?: 0)
                                                    val afterDisc = totalBeforeDisc - (newQty * (productInserted.discount ?: 0))
                                                    it.qty = newQty
                                                    it.subtotalBeforeDiscount = totalBeforeDisc
                                                    it.subtotalAfterDiscount = afterDisc
                                                }
                                            }

                                            if(it.promoId != null) {
                                                val promoInserted = tmpPromoAssign.firstOrNull { trx -> trx.promoId == it.promoId }

                                                if(promoInserted != null) {
                                                    val newQty = (it.qty ?: 0) + promoInserted.qty
                                                    // The per-unit discount is discount / qty in integer
                                                    // division. Discount lines have qty 1, so merging a
                                                    // second 3000 line gives qty 2, discount 6000 and
                                                    // subtotalAfterDiscount -6000.
                                                    val newDisc = newQty * ((promoInserted.discount?.let { it1 -> it1/promoInserted.qty } ?: 0))
                                                    it.qty = newQty
                                                    it.discount = newDisc
                                                    it.subtotalAfterDiscount = (-1)*newDisc
                                                }
                                            }
                                        }
                                    } else {
                                        // Covers every reward type other than 2 here, including
                                        // type 3. Discount lines have a null productVariantId and
                                        // match each other through null == null.
                                        promoKey.items.forEach {
                                            if(!it.fromPromo) {
                                                val productInserted = tmpPromoAssign.firstOrNull { trx -> trx.productVariantId == it.productVariantId }
                                                if(productInserted != null){
                                                    val newQty = (it.qty ?: 0) + productInserted.qty
                                                    val totalBeforeDisc = newQty * (it.sellingPrice ?: 0)
                                                    val totalDisc = newQty * (productInserted.discount ?: 0)
                                                    val afterDisc = totalBeforeDisc - totalDisc
                                                    it.qty = newQty
                                                    it.subtotalBeforeDiscount = totalBeforeDisc
                                                    it.discount = totalDisc
                                                    it.subtotalAfterDiscount = afterDisc
                                                }
                                            } else {
                                                val promoInserted = tmpPromoAssign.firstOrNull { trx -> trx.promoId == it.promoId && trx.productVariantId == it.productVariantId }

                                                if(promoInserted != null){
                                                    // For a type 3 discount line sellingPrice is 0. Two
                                                    // rounds of 14500 therefore give qty 2, discount
                                                    // 29000 and subtotalAfterDiscount -29000.
                                                    val newQty = (it.qty ?: 0) + promoInserted.qty
                                                    val totalBeforeDisc = newQty * (it.sellingPrice ?: 0)
                                                    val totalDisc = newQty * (promoInserted.discount ?: 0)
                                                    val afterDisc = totalBeforeDisc - totalDisc
                                                    it.qty = newQty
                                                    it.subtotalBeforeDiscount = totalBeforeDisc
                                                    it.discount = totalDisc
                                                    it.subtotalAfterDiscount = afterDisc
                                                }
                                            }
                                        }
                                    }
                                }
                                // This leaves only the run block. The round then ends, and the
                                // do-while decides whether to repeat.
                                return@conditionLoop
                            }
                        }
                    }

                    // This is reached under operand 1 after every condition was tried. Under
                    // operand 0 it is reached only when no condition could be consumed, and then
                    // baseDiscount is still 0.
                    if (promo.promoRewardTypeId == 2) {
                        var amountDiscount = 0
                        val finalName: String

                        if(promoDiscountValueDetailId == 2) {
                            amountDiscount = (value.toFloat() / 100 * baseDiscount).roundToInt()
                            finalName = MyApplication.resourceProvider.getString(R.string.promo_disc, "${value.roundToInt()} %")

                            // Here the percentage discount is capped by maximumDiscount when one
                            // is given.
                            if (maximumDiscount != null) {
                                if (amountDiscount > maximumDiscount) {
                                    amountDiscount = maximumDiscount
                                }
                            }
                        } else {
                            amountDiscount = value.toInt()
                            finalName = MyApplication.resourceProvider.getString(R.string.promo_disc, rupiahThousandFormat(value.roundToInt().toString()))
                        }

                        tmpPromoAssign.add(
                            TmpTransaction(
                                productName = finalName, fromPromo = true, promoName = promo.name, promoId = promoId, qty = 1,
                                productPrice = 0, sellingPrice = 0, discount = amountDiscount,
                                subtotalBeforeDiscount = 0, subtotalAfterDiscount = (-1)*amountDiscount
                            )
                        )
                    } else if (promo.promoRewardTypeId == 3) {
                        var listDisc = ""
                        var result = 0f
                        var finalName: String
                        var amountDiscount = 0

                        if(promoDiscountValueDetailId == 2) {
                            var accumulatedDisc = baseDiscount.toFloat()
                            if (addonDiscounts != null) {
                                for (i in addonDiscounts) {
                                    i?.let {
                                        val discValue = i.toFloat() / 100
                                        val discPrice = discValue * accumulatedDisc
                                        accumulatedDisc -= discPrice
                                        result += discPrice
                                    }
                                }
                                listDisc = addonDiscounts.joinToString(separator = "% + ", prefix = "", postfix = "%", limit = 100)
                            }
                            finalName = MyApplication.resourceProvider.getString(R.string.promo_disc_multiple, listDisc)
                            amountDiscount = result.roundToInt()

                            if (maximumDiscount != null) {
                                if (amountDiscount > maximumDiscount) {
                                    amountDiscount = maximumDiscount
                                }
                            }
                        } else {
                            amountDiscount = value.toInt()
                            finalName = MyApplication.resourceProvider.getString(R.string.promo_disc, rupiahThousandFormat(value.roundToInt().toString()))
                        }

                        tmpPromoAssign.add(
                            TmpTransaction(
                                productName = finalName, fromPromo = true, promoName = promo.name, promoId = promoId, qty = 1,
                                productPrice = 0, sellingPrice = 0, discount = amountDiscount,
                                subtotalBeforeDiscount = 0, subtotalAfterDiscount = (-1)*amountDiscount
                            )
                        )

                    } else {
                        if (promo.promoRewardOperand == 1) {
                            val benefitProducts = listPromoReward(promoId)
                            benefitProducts?.forEach {productSelected ->
                                val variantPrice = productOutletDao.detailVariant(productSelected.variantId ?: 0) ?: return@forEach
                                val qty = productSelected.qty
                                val totalDiscount = variantPrice.sellingPrice*qty
                                val subtotalPrice = qty*variantPrice.sellingPrice
                                val promoName = "Promo ${promo.name}"
                                tmpPromoAssign.add(
                                    TmpTransaction(productVariantId = productSelected.variantId,
                                        productName = productSelected.productName,
                                        productNotes = productSelected.variantName,
                                        promoMessage = promoName,
                                        productImage = variantPrice.image,
                                        qty = qty,
                                        sellingPrice = variantPrice.sellingPrice,
                                        productPrice = variantPrice.sellingPrice,
                                        discount = totalDiscount,
                                        subtotalBeforeDiscount = subtotalPrice,
                                        subtotalAfterDiscount = subtotalPrice - totalDiscount,
                                        subOrderId = null, orderId = null,
                                        orderState = OrderItem.State.STATE_WAITING_LIST.state, fromPromo = true,
                                        promoName = MyApplication.resourceProvider.getString(R.string.list_promo, promo.name),
                                        promoId = promoId
                                    )
                                )
                            }
                        } else {
                            val promoDtl = promoDao.getDetailReward(promoRewardItemDetailId ?: 0)
                            if (promoDtl != null) {
                                val detailService = promoDtl

                                val variantPrice = productOutletDao.detailVariant(detailService.variantId ?: 0)
                                if (variantPrice != null) {
                                    val qty = detailService.qty
                                    val totalDiscount = variantPrice.sellingPrice*qty
                                    val subtotalPrice = qty*variantPrice.sellingPrice
                                    val promoName = "Promo ${promo.name}"
                                    tmpPromoAssign.add(
                                        TmpTransaction(productVariantId = detailService.variantId,
                                            productName = detailService.productName,
                                            productNotes = detailService.variantName,
                                            promoMessage = promoName,
                                            productImage = variantPrice.image,
                                            qty = qty,
                                            sellingPrice = variantPrice.sellingPrice,
                                            productPrice = variantPrice.sellingPrice,
                                            discount = totalDiscount,
                                            subtotalBeforeDiscount = subtotalPrice,
                                            subtotalAfterDiscount = subtotalPrice - totalDiscount,
                                            subOrderId = null, orderId = null,
                                            orderState = OrderItem.State.STATE_WAITING_LIST.state, fromPromo = true,
                                            promoName = MyApplication.resourceProvider.getString(R.string.list_promo, promo.name),
                                            promoId = promoId
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // The grouping rules match the ones inside the loop, except for how merged
                    // lines are recomputed below.
                    var promoKey = filterArr.firstOrNull { it.id == affectedTrxId.joinToString(",") }

                    if(promoKey == null) {

                        promoKey = TmpTransactionPromoDao.gPromo(id = affectedTrxId.joinToString(","), items = tmpPromoAssign)

                        filterArr.add(promoKey)

                        if(tmpPromoAssign.any { it.fromPromo }) {
                            listAssign.addAll(tmpPromoAssign.filter { it.fromPromo })
                        }

                        if(promo.isMultiple == 0) {
                            toExecuted = 0
                        }
                    } else if(promo.promoRewardTypeId != 2 && promo.promoRewardTypeId != 3) {
                        promoKey.items.forEach {
                            if(!it.fromPromo) {
                                val productInserted = tmpPromoAssign.firstOrNull { trx -> trx.productVariantId == it.productVariantId }
                                if(productInserted != null){
                                    val newQty = (it.qty ?: 0) + productInserted.qty
                                    // Discount is set to the full price, so merged free lines stay
                                    // at 0 after discount. For example, qty 1 + 1 at 15000 gives
                                    // 30000 before and 0 after.
                                    val totalDisc = newQty * (it.sellingPrice ?: 0)
                                    val totalBeforeDisc = newQty * (it.sellingPrice ?: 0)
                                    val afterDisc = totalBeforeDisc - totalDisc
                                    it.qty = newQty
                                    it.subtotalBeforeDiscount = totalBeforeDisc
                                    // For non-promo lines the stored discount is left as it was.
                                    it.subtotalAfterDiscount = afterDisc
                                }
                            } else {
                                val promoInserted = tmpPromoAssign.firstOrNull { trx -> trx.promoId == it.promoId && trx.productVariantId == it.productVariantId }

                                if(promoInserted != null){
                                    val newQty = (it.qty ?: 0) + promoInserted.qty
                                    val totalDisc = newQty * (it.sellingPrice ?: 0)
                                    val totalBeforeDisc = newQty * (it.sellingPrice ?: 0)
                                    val afterDisc = totalBeforeDisc - totalDisc
                                    it.qty = newQty
                                    it.subtotalBeforeDiscount = totalBeforeDisc
                                    it.discount = totalDisc
                                    it.subtotalAfterDiscount = afterDisc
                                }
                            }
                        }
                    } else {
                        promoKey.items.forEach {
                            if(it.productVariantId != null) {
                                val productInserted = tmpPromoAssign.firstOrNull { trx -> trx.productVariantId == it.productVariantId }
                                if(productInserted != null) {
                                    val newQty = (it.qty ?: 0) + productInserted.qty
                                    val totalBeforeDisc = newQty * (it.sellingPrice ?: 0)
                                    // This subtracts the line's existing discount unscaled, unlike
                                    // the merge inside the loop, which multiplies by newQty.
                                    val afterDisc = totalBeforeDisc - (it.discount ?: 0)
                                    it.qty = newQty
                                    it.subtotalBeforeDiscount = totalBeforeDisc
                                    it.subtotalAfterDiscount = afterDisc
                                }
                            }

                            if(it.promoId != null) {
                                val promoInserted = tmpPromoAssign.firstOrNull { trx -> trx.promoId == it.promoId }

                                if(promoInserted != null) {
                                    val newQty = (it.qty ?: 0) + promoInserted.qty
                                    it.qty = newQty
                                    // The discount is rebuilt as newQty times the per-unit
                                    // discount of the new line, with qty 1 discount lines this is
                                    // newQty × discount.
                                    it.discount = newQty * ((promoInserted.discount?.let { it1 -> it1/promoInserted.qty } ?: 0))
                                    it.subtotalAfterDiscount = (it.discount ?: 0) * (-1)
                                }
                            }
                        }
                    }
                }
            } else {
                // No condition is fulfilled any more, so this round is the last.
                toExecuted = 0
            }
        }while(toExecuted != 0)

        // This is the only insert on the normal path. It stores every promo line of every new
        // group at once after all rounds.
        insertMany(listAssign)

        return listed
    }


}
