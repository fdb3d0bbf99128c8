package velrolia.tech.pasarind.repository

import com.google.gson.Gson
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
import timber.log.Timber

class TmpTransactionRepository(
    private val tmpTransactionDao: TmpTransactionDao,
    private val promoDao: PromoDao,
    private val productOutletDao: ProductOutletDao
) {
    /**
     * Matches the temporary transactions against the conditions of the given promo, groups the
     * matched items together with their promo rewards and stores everything again.
     */
    private fun applyPromo2(
        discountTypeId: Int,
        discountValue: Double,
        addOnDiscount: ArrayList<String>?,
        maxDiscount: Int?,
        promoId: Int,
        promoRewardItemId: Int?,
    ): List<TmpTransaction> {
        var isContinue = true
        // Rows are changed in memory during matching; nothing is written to the database until
        // after the do-while.
        val allTrns = tmpTransactionDao.getAllTransaction3()
        val promoConditions = promoDao.getPromoCondition(promoId)
        val promo = promoDao.detail(promoId)
        // 1 requires every condition and 0 any one. The value also decides whether rewards are
        // built after each consumed condition (0, inside the forEach) or once after all of them
        // (1, below the forEach).
        val operand = promo.promoConditionOperand

        // One entry per stored group, keyed by the joined promo keys. Every group's items are
        // inserted at the end.
        val listGPromo = ArrayList<TmpTransactionPromoDao.gPromo>()
        val listAssignedPromo = ArrayList<TmpTransaction>()

        if (allTrns != null && promoConditions != null && promoConditions.isNotEmpty()) {

            do {

                // After the loop only the last evaluated condition's result counts. Conditions
                // skipped by continue leave it unchanged, so a promo whose conditions are all
                // skipped never matches.
                var listCondition = false
                for (condition in promoConditions) {
                    // Branch order matters: variantId exactly 0 matches by product, a positive
                    // variantId by variant, a positive categoryId by category, and categoryId 0 by
                    // any item that has a category. Other conditions are skipped.
                    if (condition.variantId == 0) {
                        // These sums fall on every pass because consumed units are subtracted from
                        // qty in allTrns, not flagged. That drop is what ends the do-while once
                        // too few units remain.
                        val qty = allTrns.filter { it.productId == condition.productId && !it.alreadyAssignPromo }
                            .sumOf { it.qty }
                        listCondition = qty >= condition.qty
                    } else if (condition.variantId != null && condition.variantId!! > 0) {
                        val qty = allTrns.filter { it.variantId == condition.variantId && !it.alreadyAssignPromo }
                            .sumOf { it.qty }
                        listCondition = qty >= condition.qty
                    } else if (condition.categoryId != null && condition.categoryId!! > 0) {
                        val qty = allTrns.filter { it.categoryId == condition.categoryId && !it.alreadyAssignPromo }
                            .sumOf { it.qty }
                        listCondition = qty >= condition.qty
                    } else if (condition.categoryId == 0) {
                        val qty = allTrns.filter { !it.alreadyAssignPromo && it.categoryId != null }
                            .sumOf { it.qty }
                        listCondition = qty >= condition.qty
                    } else {
                        continue
                    }

                    // Operand 1 stops at the first unmet condition, operand 0 at the first met one
                    if ((!listCondition && operand == 1) || (listCondition && operand == 0)) break
                }

                if (listCondition) {
                    var totalAll = 0

                    val listPromoKeys = ArrayList<String>()
                    val gTransaction = ArrayList<TmpTransaction>()

                    // Leaving this block early keeps the outer loop going; running through it stops the loop
                    run loop@{
                        // With operand 0 the first condition that has enough units is consumed and
                        // rewarded, then return@loop ends the pass, so one pass consumes only one
                        // condition. With operand 1 every condition that has enough units is
                        // consumed before the rewards below.
                        promoConditions.forEach { condition ->
                            var qty = condition.qty
                            // candidates is assigned only by the four branches below and is read
                            // right after them, so every condition must fit one of them.
                            lateinit var candidates: List<TmpTransactionDao.TmpTransactionPromoFilter>

                            // The sort key equals the filter key, so every candidate ties and the
                            // stable sort keeps the query order of allTrns. That order decides
                            // which lines are drained first.
                            if (condition.variantId == 0) {
                                candidates = allTrns.filter { it.productId == condition.productId && !it.alreadyAssignPromo }
                                    .sortedBy { it.productId }
                            } else if (condition.variantId != null && condition.variantId!! > 0) {
                                candidates = allTrns.filter { it.variantId == condition.variantId && !it.alreadyAssignPromo }
                                    .sortedBy { it.variantId }
                            } else if (condition.categoryId != null && condition.categoryId!! > 0) {
                                candidates = allTrns.filter { it.categoryId == condition.categoryId && !it.alreadyAssignPromo }
                                    .sortedBy { it.categoryId }
                            } else if (condition.categoryId == 0) {
                                candidates = allTrns.filter { !it.alreadyAssignPromo && it.categoryId != null }
                            }

                            if (candidates.isEmpty()) return@forEach

                            // A condition with too few units is passed over; under operand 0 the
                            // next condition gets the chance instead.
                            if (candidates.sumOf { it.qty } < condition.qty) return@forEach

                            // Line 100 guarantees the candidates hold at least condition.qty units
                            // in total, so this loop can drain qty to zero. It revisits the
                            // candidates until then, reading each line's current qty.
                            while (qty > 0) {
                                candidates.forEach { filter ->
                                    if (qty > 0) {
                                        // A line holding a whole condition's worth gives up to
                                        // condition.qty at once; a smaller line gives what it has.
                                        // With condition qty 3 and lines of 2 and 5: the first
                                        // gives 2 (1 left to find), the second gives 1 and keeps
                                        // 4.
                                        if (filter.qty >= condition.qty) {

                                            val valCondition = if (qty < condition.qty) qty else condition.qty

                                            qty -= valCondition

                                            // filter comes from allTrns, so first always finds a
                                            // row and cannot throw here.
                                            allTrns.first { it.id == filter.id }.apply {
                                                this.qty = filter.qty - valCondition
                                                this.subtotalBeforeDiscount = (filter.qty - valCondition) * (this.sellingPrice ?: 0)
                                                this.subtotalAfterDiscount = (filter.qty - valCondition) * (this.sellingPrice ?: 0)
                                            }

                                            // Gross value of the consumed units, the base for
                                            // percentage rewards. For example 3 units at 10000
                                            // make 30000, so a 10% reward is 3000.
                                            totalAll += ((filter.sellingPrice ?: 0) * valCondition)

                                            // Each consumed chunk adds
                                            // "variantId-subOrderId-promoId". Joined with commas,
                                            // these keys identify the group, so a later pass that
                                            // consumes the same lines in the same order is merged
                                            // into the stored group instead of added.
                                            listPromoKeys.add("${filter.variantId}-${filter.subOrderId}-$promoId")

                                            // id null makes the later insert create a new row.
                                            // promoId null marks the line as a consumed item
                                            // rather than a reward line; the impactId step at the
                                            // end relies on that.
                                            gTransaction.add(
                                                TmpTransaction(
                                                    id = null,
                                                    productVariantId = filter.variantId,
                                                    title = filter.title,
                                                    subtitle = filter.subtitle,
                                                    description = filter.description,
                                                    image = filter.image,
                                                    qty = valCondition,
                                                    itemPrice = filter.itemPrice,
                                                    sellingPrice = filter.sellingPrice,
                                                    discount = filter.discount,
                                                    subtotalBeforeDiscount = ((filter.sellingPrice ?: 0) * valCondition),
                                                    subtotalAfterDiscount = ((filter.sellingPrice ?: 0) * valCondition),
                                                    subOrderId = filter.subOrderId,
                                                    serverId = filter.serverId,
                                                    itemState = filter.itemState,
                                                    fromPromo = filter.fromPromo,
                                                    promoName = filter.promoName ?: "",
                                                    promoId = null
                                                )
                                            )
                                        } else {
                                            if (filter.qty > 0) {
                                                val nLeft = if (filter.qty < qty) filter.qty else qty

                                                qty -= nLeft

                                                allTrns.first { it.id == filter.id }.apply {
                                                    this.qty = filter.qty - nLeft
                                                    // These subtotals are zeroed even if units remain.
                                                    // The leftover pass below recomputes subtotals from
                                                    // qty, so the zero does not reach the stored
                                                    // leftover row.
                                                    this.subtotalBeforeDiscount = 0
                                                    this.subtotalAfterDiscount = 0
                                                }

                                                totalAll += ((filter.sellingPrice ?: 0) * nLeft)

                                                listPromoKeys.add("${filter.variantId}-${filter.subOrderId}-$promoId")

                                                gTransaction.add(
                                                    TmpTransaction(
                                                        id = null,
                                                        productVariantId = filter.variantId,
                                                        title = filter.title,
                                                        subtitle = filter.subtitle,
                                                        description = filter.description,
                                                        image = filter.image,
                                                        qty = nLeft,
                                                        itemPrice = filter.itemPrice,
                                                        sellingPrice = filter.sellingPrice,
                                                        discount = filter.discount,
                                                        subtotalBeforeDiscount = ((filter.sellingPrice ?: 0) * nLeft),
                                                        subtotalAfterDiscount = ((filter.sellingPrice ?: 0) * nLeft),
                                                        subOrderId = filter.subOrderId,
                                                        serverId = filter.serverId,
                                                        itemState = filter.itemState,
                                                        fromPromo = filter.fromPromo,
                                                        promoName = filter.promoName ?: "",
                                                        promoId = null
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            // With operand 1 the rewards are only built once every condition is consumed
                            if (operand != 0) return@forEach

                            // step 2, apply promo to gTransaction

                            if (promo.promoRewardTypeId == 2) {

                                var nameString = ""
                                var newDiscountitle = 0
                                var newDiscountitleMinus = 0

                                if (discountTypeId == 2) {

                                    nameString = MyApplication.getResourceProvider().getString(R.string.promo_disc, "${discountValue.roundToInt()} %")
                                    // Percentage of the consumed value: discountValue 10 on
                                    // totalAll 45000 gives 4500, stored as subtotalAfterDiscount
                                    // -4500.
                                    newDiscountitle = (discountValue.toFloat() / 100 * totalAll).roundToInt()
                                    newDiscountitleMinus = newDiscountitle * -1

                                } else {
                                    nameString = MyApplication.getResourceProvider().getString(R.string.promo_disc, discountValue.roundToInt().toString().rupiahThousandFormat())
                                    // toInt truncates, so 2500.7 becomes 2500.
                                    newDiscountitle = discountValue.toInt()
                                    newDiscountitleMinus = discountValue.toInt() * -1
                                }

                                gTransaction.add(
                                    TmpTransaction(
                                        title = nameString,
                                        qty = 1,
                                        itemPrice = 0,
                                        sellingPrice = 0,
                                        discount = newDiscountitle,
                                        subtotalBeforeDiscount = 0,
                                        subtotalAfterDiscount = newDiscountitleMinus,
                                        fromPromo = true,
                                        promoName = promo.name,
                                        promoId = promoId
                                    )
                                )
                            } else if (promo.promoRewardTypeId == 3) {
                                Timber.e("[PROMO] Masuk - 1")
                                val newDiscountTitle: String
                                var newDiscountValue = 0
                                var totalMultipleDiscount = 0f
                                // Stacked percentages are each taken from what the previous ones
                                // left. For totalAll 100000 and ["10","5"]: 10000, then 5% of
                                // 90000 = 4500, 14500 in all, titled "10% + 5%". Each entry must
                                // parse as a number or toFloat throws.
                                if (discountTypeId == 2) {

                                    // DISKON BERTINGKAT
                                    var budget = totalAll.toFloat()

                                    val discountText = addOnDiscount?.let {
                                        it.forEachIndexed { _, value ->
                                            val r = value.toFloat() / 100
                                            val amount = r * budget

                                            totalMultipleDiscount += amount
                                            budget -= amount
                                        }

                                        // A null list gives an empty text and an empty list gives
                                        // just "%". Past 100 entries joinToString truncates with
                                        // "...".
                                        it.joinToString("% + ", prefix = "", postfix = "%", limit = 100)
                                    } ?: ""

                                    newDiscountTitle = MyApplication.getResourceProvider().getString(R.string.promo_disc_multiple, discountText)

                                    maxDiscount?.let {
                                        if (totalMultipleDiscount > it) {
                                            totalMultipleDiscount = it.toFloat()
                                        }
                                    }

                                    newDiscountValue = totalMultipleDiscount.roundToInt()
                                } else {

                                    newDiscountTitle = MyApplication.getResourceProvider().getString(R.string.promo_disc, discountValue.roundToInt().toString().rupiahThousandFormat())
                                    newDiscountValue = discountValue.toInt()
                                }

                                gTransaction.add(
                                    TmpTransaction(
                                        title = newDiscountTitle,
                                        qty = 1,
                                        itemPrice = 0,
                                        sellingPrice = 0,
                                        discount = newDiscountValue,
                                        subtotalBeforeDiscount = 0,
                                        subtotalAfterDiscount = (newDiscountValue * -1),
                                        fromPromo = true,
                                        promoName = promo.name,
                                        promoId = promoId
                                    )
                                )
                            } else if (promo.promoRewardOperand == 1) {
                                // Free reward items: discount equals qty × price, so
                                // subtotalAfterDiscount is always 0. Rewards whose variant is not
                                // found are skipped, and a null list adds nothing.
                                listPromoReward(promoId)?.forEach { promoReward ->
                                    productOutletDao.detailVariant(promoReward.variantId ?: 0)?.let { variant ->
                                        gTransaction.add(
                                            TmpTransaction(
                                                id = null,
                                                productVariantId = promoReward.variantId,
                                                title = promoReward.productName,
                                                subtitle = promoReward.variantName,
                                                description = "Promo ${promo.name}",
                                                image = variant.image,
                                                qty = promoReward.qty,
                                                itemPrice = variant.sellingPrice,
                                                sellingPrice = variant.sellingPrice,
                                                discount = (variant.sellingPrice * promoReward.qty),
                                                subtotalBeforeDiscount = (promoReward.qty * variant.sellingPrice),
                                                subtotalAfterDiscount = ((promoReward.qty * variant.sellingPrice) - (variant.sellingPrice * promoReward.qty)),
                                                subOrderId = null,
                                                serverId = null,
                                                itemState = OrderItem.State.STATE_WAITING_LIST.state,
                                                fromPromo = true,
                                                promoName = MyApplication.getResourceProvider().getString(R.string.list_promo, promo.name),
                                                promoId = promoId
                                            )
                                        )
                                    }
                                }
                            } else {
                                // A single reward item chosen by promoRewardItemId; a null id is
                                // looked up as 0.
                                promoDao.getDetailReward(promoRewardItemId ?: 0)?.let { promoReward ->
                                    productOutletDao.detailVariant(promoReward.variantId ?: 0)?.let { variant ->
                                        gTransaction.add(
                                            TmpTransaction(
                                                id = null,
                                                productVariantId = promoReward.variantId,
                                                title = promoReward.productName,
                                                subtitle = promoReward.variantName,
                                                description = "Promo ${promo.name}",
                                                image = variant.image,
                                                qty = promoReward.qty,
                                                itemPrice = variant.sellingPrice,
                                                sellingPrice = variant.sellingPrice,
                                                discount = (variant.sellingPrice * promoReward.qty),
                                                subtotalBeforeDiscount = (promoReward.qty * variant.sellingPrice),
                                                subtotalAfterDiscount = ((promoReward.qty * variant.sellingPrice) - (variant.sellingPrice * promoReward.qty)),
                                                subOrderId = null,
                                                serverId = null,
                                                itemState = OrderItem.State.STATE_WAITING_LIST.state,
                                                fromPromo = true,
                                                promoName = MyApplication.getResourceProvider().getString(R.string.list_promo, promo.name),
                                                promoId = promoId
                                            )
                                        )
                                    }
                                }
                            }

                            // Cari dari gPromo ? Jika retun value != null
                            listGPromo.find { it.id == listPromoKeys.joinToString(",") }?.let { promoStored ->
                                // JIKA EXIST DATANYA

                                if (promo.promoRewardTypeId == 2) {

                                    // Merging into a stored group adds the new pass's quantities.
                                    // A stored item with qty 3 at 10000 plus 3 new units becomes
                                    // qty 6 with subtotalBeforeDiscount 60000.
                                    promoStored.items.forEach { itemTransaction ->

                                        itemTransaction.productVariantId?.let { productVrtId ->
                                            gTransaction.find { it.productVariantId == productVrtId }?.let {
                                                val qty = itemTransaction.qty + it.qty

                                                val total = (itemTransaction.sellingPrice ?: 0) * qty
                                                val subtotalAfterDiscount = total - (it.discount ?: 0) * qty

                                                itemTransaction.qty = qty
                                                itemTransaction.subtotalBeforeDiscount = total
                                                itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                            }
                                        }

                                        itemTransaction.promoId?.let { promoIdSel ->
                                            gTransaction.find { it.promoId == promoIdSel }?.let {
                                                val qty = itemTransaction.qty + it.qty
                                                // dis / it.qty is integer division, so any remainder
                                                // is dropped before roundToInt. A discount line of
                                                // 4500 with qty 1 stays 4500 per unit, and two
                                                // passes give qty 2 and discount 9000.
                                                val singlePrice = it.discount?.let { dis -> (dis / it.qty).toDouble().roundToInt() } ?: 0

                                                val total = singlePrice * qty
                                                val subtotalAfterDiscount = 0 - total

                                                itemTransaction.qty = qty
                                                itemTransaction.discount = total
                                                itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                            }
                                        }
                                    }
                                } else {
                                    promoStored.items.forEach { itemTransaction ->

                                        if (!itemTransaction.fromPromo) {
                                            // Consumed items match on variant alone; only the
                                            // first gTransaction line with that variant is merged.
                                            gTransaction.find { it.productVariantId == itemTransaction.productVariantId }?.let {
                                                val qty = itemTransaction.qty + it.qty

                                                val total = (itemTransaction.sellingPrice ?: 0) * qty
                                                val discount = (it.discount ?: 0) * qty
                                                val subtotalAfterDiscount = total - discount

                                                itemTransaction.qty = qty
                                                itemTransaction.subtotalBeforeDiscount = total
                                                itemTransaction.discount = discount
                                                itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                            }
                                        } else {
                                            // Reward lines must match on both promoId and variant,
                                            // so different reward items of one promo stay
                                            // separate.
                                            gTransaction.find { it.promoId == itemTransaction.promoId && it.productVariantId == itemTransaction.productVariantId }?.let {
                                                val qty = itemTransaction.qty + it.qty

                                                val total = (itemTransaction.sellingPrice ?: 0) * qty
                                                val discount = (it.discount ?: 0) * qty
                                                val subtotalAfterDiscount = total - discount

                                                itemTransaction.qty = qty
                                                itemTransaction.subtotalBeforeDiscount = total
                                                itemTransaction.discount = discount
                                                itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                            }
                                        }
                                    }
                                }
                            } ?: run {
                                // Tidak ada
                                listGPromo.add(TmpTransactionPromoDao.gPromo(listPromoKeys.joinToString(","), gTransaction))

                                // A newly stored group ends the matching when the promo is not
                                // multiple. Merging into an existing group never ends it.
                                if (promo.isMultiple == 0) {
                                    isContinue = false
                                }
                            }

                            return@loop
                        }

                        if (promo.promoRewardTypeId == 2) {

                            var nameString = ""
                            var newDiscountitle = 0
                            var newDiscountitleMinus = 0

                            if (discountTypeId == 2) {
                                // Percentage of all consumed value, capped by maxDiscount when it
                                // is set: 10% of 450000 with a cap of 30000 gives 30000.
                                var nTotal = discountValue.toFloat() / 100 * totalAll
                                nameString = MyApplication.getResourceProvider().getString(R.string.promo_disc, "${discountValue.roundToInt()} %")

                                maxDiscount?.let {
                                    if (nTotal > it) {
                                        nTotal = it.toFloat()
                                    }
                                }

                                newDiscountitle = nTotal.roundToInt()
                                newDiscountitleMinus = 0 - nTotal.roundToInt()
                            } else {
                                nameString = MyApplication.getResourceProvider().getString(R.string.promo_disc, discountValue.roundToInt().toString().rupiahThousandFormat())

                                // toInt truncates the fixed amount, so 2500.7 becomes 2500.
                                newDiscountitle = discountValue.toInt()
                                newDiscountitleMinus = 0 - discountValue.toInt()
                            }

                            gTransaction.add(
                                TmpTransaction(
                                    title = nameString,
                                    qty = 1,
                                    itemPrice = 0,
                                    sellingPrice = 0,
                                    discount = newDiscountitle,
                                    subtotalBeforeDiscount = 0,
                                    subtotalAfterDiscount = newDiscountitleMinus,
                                    fromPromo = true,
                                    promoName = promo.name,
                                    promoId = promoId
                                )
                            )
                        } else if (promo.promoRewardTypeId == 3) {
                            val newDiscountTitle: String
                            var newDiscountValue = 0
                            var totalMultipleDiscount = 0f
                            // Same stacking as above: 100000 with ["10","5"] gives 10000 + 4500 =
                            // 14500, capped by maxDiscount when it is set. Entries must parse as
                            // numbers.
                            if (discountTypeId == 2) {

                                // DISKON BERTINGKAT
                                var budget = totalAll.toFloat()

                                val discountText = addOnDiscount?.let {
                                    it.forEachIndexed { _, value ->
                                        val r = value.toFloat() / 100
                                        val amount = r * budget

                                        totalMultipleDiscount += amount
                                        budget -= amount
                                    }

                                    it.joinToString("% + ", prefix = "", postfix = "%", limit = 100)
                                } ?: ""

                                newDiscountTitle = MyApplication.getResourceProvider().getString(R.string.promo_disc_multiple, discountText)

                                maxDiscount?.let {
                                    if (totalMultipleDiscount > it) {
                                        totalMultipleDiscount = it.toFloat()
                                    }
                                }

                                newDiscountValue = totalMultipleDiscount.roundToInt()
                            } else {

                                newDiscountTitle = MyApplication.getResourceProvider().getString(R.string.promo_disc, discountValue.roundToInt().toString().rupiahThousandFormat())
                                newDiscountValue = discountValue.toInt()
                            }

                            val transaction = TmpTransaction(
                                title = newDiscountTitle,
                                qty = 1,
                                itemPrice = 0,
                                sellingPrice = 0,
                                discount = newDiscountValue,
                                subtotalBeforeDiscount = 0,
                                subtotalAfterDiscount = (0 - newDiscountValue),
                                fromPromo = true,
                                promoName = promo.name,
                                promoId = promoId
                            )
                            Timber.e("[PROMO] Masuk - 2 : ${Gson().toJson(transaction)}")
                            gTransaction.add(transaction)
                        } else if (promo.promoRewardOperand == 1) {
                            // Free reward items priced in full and discounted in full, so
                            // subtotalAfterDiscount is always 0. Rewards whose variant is not
                            // found are skipped.
                            listPromoReward(promoId)?.forEach { promoReward ->
                                productOutletDao.detailVariant(promoReward.variantId ?: 0)?.let { variant ->
                                    gTransaction.add(
                                        TmpTransaction(
                                            id = null,
                                            productVariantId = promoReward.variantId,
                                            title = promoReward.productName,
                                            subtitle = promoReward.variantName,
                                            description = "Promo ${promo.name}",
                                            image = variant.image,
                                            qty = promoReward.qty,
                                            itemPrice = variant.sellingPrice,
                                            sellingPrice = variant.sellingPrice,
                                            discount = (variant.sellingPrice * promoReward.qty),
                                            subtotalBeforeDiscount = (promoReward.qty * variant.sellingPrice),
                                            subtotalAfterDiscount = ((promoReward.qty * variant.sellingPrice) - (variant.sellingPrice * promoReward.qty)),
                                            subOrderId = null,
                                            serverId = null,
                                            itemState = OrderItem.State.STATE_WAITING_LIST.state,
                                            fromPromo = true,
                                            promoName = MyApplication.getResourceProvider().getString(R.string.list_promo, promo.name),
                                            promoId = promoId
                                        )
                                    )
                                }
                            }
                        } else {
                            // A single reward item chosen by promoRewardItemId; a null id is
                            // looked up as 0, and nothing is added when no reward or variant is
                            // found.
                            promoDao.getDetailReward(promoRewardItemId ?: 0)?.let { promoReward ->
                                productOutletDao.detailVariant(promoReward.variantId ?: 0)?.let { variant ->
                                    gTransaction.add(
                                        TmpTransaction(
                                            id = null,
                                            productVariantId = promoReward.variantId,
                                            title = promoReward.productName,
                                            subtitle = promoReward.variantName,
                                            description = "Promo ${promo.name}",
                                            image = variant.image,
                                            qty = promoReward.qty,
                                            itemPrice = variant.sellingPrice,
                                            sellingPrice = variant.sellingPrice,
                                            discount = (variant.sellingPrice * promoReward.qty),
                                            subtotalBeforeDiscount = (promoReward.qty * variant.sellingPrice),
                                            subtotalAfterDiscount = ((promoReward.qty * variant.sellingPrice) - (variant.sellingPrice * promoReward.qty)),
                                            subOrderId = null,
                                            serverId = null,
                                            itemState = OrderItem.State.STATE_WAITING_LIST.state,
                                            fromPromo = true,
                                            promoName = MyApplication.getResourceProvider().getString(R.string.list_promo, promo.name),
                                            promoId = promoId
                                        )
                                    )
                                }
                            }
                        }

                        // Cari dari gPromo ? Jika retun value != null
                        listGPromo.find { it.id == listPromoKeys.joinToString(",") }?.let { promoStored ->
                            // JIKA EXIST DATANYA

                            val tmpPromoTransactions = promoStored.items

                            if (promo.promoRewardTypeId == 2 || promo.promoRewardTypeId == 3) {
                                tmpPromoTransactions.forEach { itemTransaction ->

                                    itemTransaction.productVariantId?.let { productVrtId ->
                                        gTransaction.find { it.productVariantId == productVrtId }?.let {
                                            val qty = itemTransaction.qty + it.qty

                                            val total = (itemTransaction.sellingPrice ?: 0) * qty
                                            // Unlike the operand-0 merge, the stored discount is
                                            // subtracted once, not multiplied by qty.
                                            val subtotalAfterDiscount = total - (itemTransaction.discount ?: 0)

                                            itemTransaction.qty = qty
                                            itemTransaction.subtotalBeforeDiscount = total
                                            itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                            Timber.e("[PROMO] Masuk - 3 : ${itemTransaction.discount}")
                                        }
                                    }

                                    itemTransaction.promoId?.let { promoIdSel ->
                                        gTransaction.find { it.promoId == promoIdSel }?.let {
                                            val qty = itemTransaction.qty + it.qty
                                            itemTransaction.qty = qty
                                            // The per-unit discount uses integer division, then is
                                            // multiplied by the combined qty: 4500 at qty 1 merged
                                            // with qty 1 gives 9000 and subtotalAfterDiscount
                                            // -9000.
                                            itemTransaction.discount = qty * (it.discount?.let { dis -> (dis / it.qty).toDouble().roundToInt() } ?: 0)
                                            itemTransaction.subtotalAfterDiscount = (itemTransaction.discount ?: 0) * -1
                                        }
                                    }
                                }
                            } else {
                                tmpPromoTransactions.forEach { itemTransaction ->

                                    if (!itemTransaction.fromPromo) {
                                        gTransaction.find { it.productVariantId == itemTransaction.productVariantId }?.let { currentTmpPromoTransaction ->
                                            val qty = itemTransaction.qty + currentTmpPromoTransaction.qty

                                            val total = (itemTransaction.sellingPrice ?: 0) * qty
                                            // Price × qty minus price × qty, so merged lines in
                                            // this branch always end with subtotalAfterDiscount 0.
                                            val subtotalAfterDiscount = total - (itemTransaction.sellingPrice ?: 0) * qty

                                            itemTransaction.qty = qty
                                            itemTransaction.subtotalBeforeDiscount = total
                                            itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                        }
                                    } else {

                                        gTransaction.find {
                                            it.promoId == itemTransaction.promoId && it.productVariantId == itemTransaction.productVariantId
                                        }?.let { currentTmpPromoTransaction ->
                                            val qty = itemTransaction.qty + currentTmpPromoTransaction.qty

                                            val total = (itemTransaction.sellingPrice ?: 0) * qty
                                            val subtotalAfterDiscount = total - (itemTransaction.sellingPrice ?: 0) * qty

                                            itemTransaction.qty = qty
                                            itemTransaction.subtotalBeforeDiscount = total
                                            // The discount becomes the full merged value, so with
                                            // the line below the merged reward stays free.
                                            itemTransaction.discount = total
                                            itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                        }
                                    }
                                }
                            }

                        } ?: run {
                            // Tidak ada
                            listGPromo.add(TmpTransactionPromoDao.gPromo(listPromoKeys.joinToString(","), gTransaction))

                            // A newly stored group ends the matching when the promo is not
                            // multiple. Otherwise the do-while tries to match the remaining units
                            // again.
                            if (promo.isMultiple == 0) {
                                isContinue = false
                            }
                        }
                    }
                } else {
                    // Conditions no longer hold for the remaining units, so matching ends.
                    isContinue = false
                }
            } while (isContinue)
        }

        // Leftovers are lines that still have units and were not assigned. They are rebuilt as new
        // rows, with discount taken per unit: qty 2, price 10000, discount 1000 gives 20000 before
        // and 18000 after. Lines drained to 0 are not reinserted.
        val unreadyFilters = allTrns?.filter { it.qty > 0 && !it.alreadyAssignPromo }
        val unreadyRecords = ArrayList<TmpTransaction>()
        val unreadyPromo = ArrayList<TmpTransactionPromoDao.gPromo>()

        if (unreadyFilters != null) {
            unreadyFilters.forEach { filter ->
                unreadyRecords.add(
                    TmpTransaction(
                        id = null,
                        productVariantId = filter.variantId,
                        title = filter.title,
                        subtitle = filter.subtitle,
                        description = filter.description,
                        image = filter.image,
                        qty = filter.qty,
                        itemPrice = filter.itemPrice,
                        sellingPrice = filter.sellingPrice,
                        discount = filter.discount,
                        subtotalBeforeDiscount = (filter.qty * (filter.sellingPrice ?: 0)),
                        subtotalAfterDiscount = (filter.qty * ((filter.sellingPrice ?: 0) - (filter.discount ?: 0))),
                        subOrderId = filter.subOrderId,
                        serverId = filter.serverId,
                        itemState = filter.itemState,
                        fromPromo = filter.fromPromo,
                        promoName = filter.promoName ?: "",
                        promoId = null
                    )
                )
            }

            // The joined ids only name the leftover group; its rows are reinserted with new ids.
            val ids = unreadyFilters.map { it.id }.joinToString(",")

            unreadyPromo.add(TmpTransactionPromoDao.gPromo(ids, unreadyRecords))
        }

        // Everything written below is inserted as new rows (id = null), so this delete must run
        // before the inserts. It runs even when allTrns was null and nothing is reinserted.
        tmpTransactionDao.deleteNotAssignPromo()

        listGPromo.forEach { mPromo ->
            val updatedTransaction = ArrayList<String>()

            mPromo.items.forEach { itemTransaction ->
                itemTransaction.alreadyAssignPromo = true
                // id null makes insertSingle add a new row rather than reuse the old one, which
                // the delete above removed.
                itemTransaction.id = null
                itemTransaction.impactId = null

                // Consumed items carry promoId null and come before the reward lines in each
                // group. Their serverIds are collected so each reward line's impactId lists the
                // items it covers, e.g. "s1,s2". Items without a serverId are left out.
                if (itemTransaction.promoId == null) {
                    itemTransaction.serverId?.let { updatedTransaction.add(it) }
                } else {
                    itemTransaction.impactId = updatedTransaction.joinToString(",")
                }

                Timber.e("[PROMO] FINAL INSERT : ${Gson().toJson(itemTransaction)}")

                tmpTransactionDao.insertSingle(itemTransaction)
            }
        }

        unreadyPromo.forEach { promoItems ->
            promoItems.items.forEach { recordUnready ->
                recordUnready.alreadyAssignPromo = false
                // id null makes insertSingle add the leftover as a new row.
                recordUnready.id = null

                tmpTransactionDao.insertSingle(recordUnready)
            }
        }

        return listAssignedPromo
    }
}
