/*
 * Keeps the order being built at the till as temporary transaction rows in the local database and
 * decides which promos fit those rows. Add, update and delete calls pass straight to the
 * temporary-transaction DAO. Promo eligibility works from quantity and amount totals that the same
 * DAO computes: listAcceptablePromo filters the outlet's promos through checkPromoCondition and
 * shoppingCardIteration, and listPromoPaymentOption groups the promos that pass under payment
 * methods. applyPromo and applyPromoSospay2 take the first reward of each selected promo and hand
 * it to applyPromo2 or applyPromoSospay. Those two methods use up cart quantities in rounds
 * against the promo conditions and write the resulting lines back to the DAO. getListPaymentQris
 * is the only network call and returns its result as LiveData.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import java.util.Locale
import kotlin.math.roundToInt
import timber.log.Timber
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.private_interface.OrderInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.PaymentMethodDao
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.dao.TmpTransactionPromoDao
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.database.model.ListPaymentPromo
import velrolia.tech.pasarind.database.model.ListPaymentPromoChild
import velrolia.tech.pasarind.database.model.ListPaymentPromoSubChild
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.PaymentMethod
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.PromoConditionItem
import velrolia.tech.pasarind.database.model.SelectedPromo
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.rupiahThousandFormat
import velrolia.tech.pasarind.util.UserFunction

/**
 * The Application is used only to reach the shared AppDatabase; every DAO field below is fixed
 * once in init and never reassigned, so one repository instance always works against the same
 * database.
 */
class TmpTransactionRepository(application: Application) {

    /**
     * The API interface comes from DataSource.Private, and only getListPaymentQris uses it.
     */
    private val orderInterface: OrderInterface = DataSource.Private.order
    /**
     * Holds the cart rows. Every add, update and delete method writes through it, and each promo
     * method reads its snapshot from it and rewrites rows through it.
     */
    private val tmpTransactionDao: TmpTransactionDao
    private val promoDao: PromoDao

    /**
     * Read by listPromoPaymentOption to build the payment groups and by the single-method lookups
     * near the end of the class.
     */
    private val paymentMethodDao: PaymentMethodDao

    /**
     * Used only to fetch a reward variant's selling price and image when a free-item promo line is
     * built.
     */
    private val productOutletDao: ProductOutletDao

    /**
     * Each DAO comes from AppDatabase.getInstance. The !! makes the constructor throw a
     * NullPointerException if that call returns null, so a repository never exists with an unset
     * DAO.
     */
    init {
        val db = AppDatabase.getInstance(application)
        tmpTransactionDao = db!!.tmpTransactionDao()

        val db2 = AppDatabase.getInstance(application)
        promoDao = db2!!.promoDao()

        val db3 = AppDatabase.getInstance(application)
        paymentMethodDao = db3!!.paymentMethodDao()

        val db4 = AppDatabase.getInstance(application)
        productOutletDao = db4!!.productOutletDao()
    }

    /**
     * Returns the DAO's LiveData as is; the repository adds no caching or mapping.
     */
    fun getAllTransaction(): LiveData<List<TmpTransaction>> {
        return tmpTransactionDao.getAllTransaction()
    }
    val allTransaction: LiveData<List<TmpTransaction>>
        @JvmName("allTransactionOf") get() = getAllTransaction()

    /**
     * Like the other numbered getters below, this calls the DAO afresh on every access, so two
     * reads return two separate LiveData objects.
     */
    val allTransaction2: LiveData<List<TmpTransaction>> get() {
        return tmpTransactionDao.getAllTransaction2()
    }

    /**
     * A plain synchronous list of promo filter rows. getTotalReward, applyPromo2 and
     * applyPromoSospay take their working snapshot from the same DAO query and change quantities
     * on it in memory.
     */
    val allTransaction3: List<TmpTransactionDao.TmpTransactionPromoFilter> get() {
        return tmpTransactionDao.getAllTransaction3()
    }

    val allTransaction4: LiveData<List<TmpTransaction>> get() {
        return tmpTransactionDao.getAllTransaction4()
    }

    val allTransaction5: LiveData<List<TmpTransaction>> get() {
        return tmpTransactionDao.getAllTransaction5()
    }



    /**
     * Queried synchronously on every read; the value is never cached.
     */
    val countTemporaryTransaction: Int
        get() = tmpTransactionDao.getCountTemporaryTransaction()

    // start - Transaction region
    fun addNewTmpTransaction(
        _productId: Int,
        _productVariantId: Int,
        _categoryId: Int? = null,
        _title: String,
        _subtitle: String? = null,
        _description: String? = null,
        _itemPrice: Int,
        _image: String? = null
    ) {
        // The cart keeps one row per product variant. When the variant is already present, its
        // quantity goes up by one instead of a second row being inserted.
        val transaction = tmpTransactionDao.findByProductVariantId(_productVariantId)
        if (transaction == null) {
            // A new row starts at qty 1 with no discount, so both subtotals equal the price. The
            // state starts at STATE_WAITING_LIST, and serverId and subOrderId stay null until
            // something else sets them.
            val tmpTransaction = TmpTransaction(
                id = null,
                productVariantId = _productVariantId,
                title = _title,
                subtitle = _subtitle,
                description = _description,
                image = _image,
                qty = 1,
                sellingPrice = _itemPrice,
                itemPrice = _itemPrice,
                discount = 0,
                subtotalBeforeDiscount = _itemPrice,
                subtotalAfterDiscount = _itemPrice,
                serverId = null,
                subOrderId = null,
                itemState = OrderItem.State.STATE_WAITING_LIST.state
            )
            tmpTransactionDao.insertSingle(tmpTransaction)
        } else {
            // Example: sellingPrice 5000, stored qty 2 and discount 500 give qty 3, a
            // before-discount subtotal of 15000 and an after-discount subtotal of 14500. The
            // stored discount is taken off once, not per unit, and a null sellingPrice or discount
            // counts as 0.
            val qty = transaction.qty + 1
            tmpTransactionDao.updateItem(
                transaction.id!!,
                qty,
                (transaction.sellingPrice ?: 0) * qty,
                (transaction.sellingPrice ?: 0) * qty - (transaction.discount ?: 0),
            )
        }
    }

    /**
     * Works like addNewTmpTransaction but with an explicit quantity. For a variant already in the
     * cart the stored quantity is replaced by _qty rather than increased by it.
     */
    fun addNewTmpTransactionByQty(
        _productId: Int,
        _productVariantId: Int,
        _categoryId: Int? = null,
        _title: String,
        _subtitle: String? = null,
        _description: String? = null,
        _itemPrice: Int,
        _image: String? = null,
        _qty:Int = 1
    ) {
        val transaction = tmpTransactionDao.findByProductVariantId(_productVariantId)
        if (transaction == null) {
            // Example: itemPrice 3000 and _qty 3 give both subtotals as 9000. The unit price is
            // stored in both sellingPrice and itemPrice.
            val tmpTransaction = TmpTransaction(
                id = null,
                productVariantId = _productVariantId,
                title = _title,
                subtitle = _subtitle,
                description = _description,
                image = _image,
                qty = _qty,
                sellingPrice = _itemPrice,
                itemPrice = _itemPrice,
                discount = 0,
                subtotalBeforeDiscount = _itemPrice*_qty,
                subtotalAfterDiscount = _itemPrice*_qty,
                serverId = null,
                subOrderId = null,
                itemState = OrderItem.State.STATE_WAITING_LIST.state
            )
            tmpTransactionDao.insertSingle(tmpTransaction)
        } else {
            // Example: a row holding qty 4 with sellingPrice 2000, called with _qty 2, ends at qty
            // 2 and a before-discount subtotal of 4000. The after-discount subtotal is that figure
            // minus the stored discount, taken once.
            tmpTransactionDao.updateItem(
                transaction.id!!,
                _qty,
                (transaction.sellingPrice ?: 0) * _qty,
                (transaction.sellingPrice ?: 0) * _qty - (transaction.discount ?: 0),
            )
        }
    }

    /**
     * Returns whatever Int the DAO's delete reports, without checking it.
     */
    fun deleteAllTmpTransaction(): Int {
        return tmpTransactionDao.deleteAllTmpTransaction()
    }

    fun deleteTmpTransactionById(tmpTransactionId: Int) {
        tmpTransactionDao.deleteTmpTransactionById(tmpTransactionId)
    }

    fun deleteTmpTransactionByVariantId(productVariantId: Int) {
        tmpTransactionDao.deleteTmpTransactionByVariantId(productVariantId)
    }

    /**
     * Inserts the row exactly as given and returns the DAO's Long result. Unlike the add methods,
     * no merge by variant happens, so a second row for the same variant can appear.
     */
    fun addSingle(temp: TmpTransaction): Long {
        return tmpTransactionDao.insertSingle(temp)
    }

    /**
     * Every column is written exactly as passed; the repository does no arithmetic here. The
     * caller must keep the values consistent, e.g. qty 2 at sellingPrice 5000 with discount 1000
     * gives 10000 before and 9000 after the discount.
     */
    fun update(
        transactionId: Int,
        qty: Int,
        sellingPrice: Int,
        discount:Int,
        beforeDiscount:Int,
        afterDiscount:Int,
        description: String
    ) {
        tmpTransactionDao.update(transactionId, qty,sellingPrice,discount, beforeDiscount,afterDiscount, description)
    }

    /**
     * The same as update but leaves the description untouched, so the caller again supplies
     * consistent subtotals.
     */
    fun updateQty(
        transactionId: Int,
        qty: Int,
        sellingPrice: Int,
        discount:Int,
        beforeDiscount:Int,
        afterDiscount:Int,
    ) {
        tmpTransactionDao.updateQty(transactionId, qty,sellingPrice,discount, beforeDiscount,afterDiscount,
        )
    }

    /**
     * Changes only the description; the price and quantity columns stay as they are.
     */
    fun updateDescription(transactionId: Int, description: String) {
        tmpTransactionDao.updateDescription(transactionId, description)
    }

    /**
     * Changes only the selling price. Subtotals are not recalculated here, so the caller must
     * update them separately if they should follow the new price.
     */
    fun updateSellingPrice(transactionId: Int, sellingPrice: Int) {
        tmpTransactionDao.updateSellingPrice(transactionId, sellingPrice)
    }

    /**
     * The filter on a null subOrderId and the sum itself are done in the DAO query; the repository
     * passes its LiveData on unchanged.
     */
    fun getTotalTransactionSubOrderIdIsNull(): LiveData<Long> =
        tmpTransactionDao.getTotalTransactionSubOrderIdIsNull()

    /**
     * A getter backed by a fresh DAO call on every access.
     */
    val totalTmpTransaction: LiveData<Long>
        get() = tmpTransactionDao.getTotalTmpTransaction()

    /**
     * A LiveData of a single row's detail, keyed by the local row id.
     */
    fun getDetailTransaction(transactionId: Int): LiveData<TmpTransactionDao.DetailTransaction> {
        return tmpTransactionDao.getDetailTransaction(transactionId)
    }


    /**
     * An extra charge is a row with no product variant, so findByProductVariantId never matches it
     * and each call adds a new row. The title doubles as the subtitle, and both subtotals equal
     * the price at qty 1.
     */
    fun addTransactionExtraCharge(title: String, itemPrice: Int) {
        val tmpTransaction = TmpTransaction(
            id = null,
            productVariantId = null,
            title = title,
            subtitle = title,
            description = null,
            image = null,
            qty = 1,
            sellingPrice = itemPrice,
            itemPrice = itemPrice,
            discount = 0,
            subtotalBeforeDiscount = itemPrice,
            subtotalAfterDiscount = itemPrice,
            serverId = null,
            subOrderId = null,
            itemState = OrderItem.State.STATE_WAITING_LIST.state
        )
        tmpTransactionDao.insertSingle(tmpTransaction)
    }

    /**
     * The single itemPrice value is written into all four price-related columns, so the row
     * carries no discount.
     */
    fun updateExtraCharge(transactionId: Int, orderName: String, itemPrice: Int) {
        tmpTransactionDao.updateExtraCharge(transactionId, orderName, itemPrice,  itemPrice,itemPrice,itemPrice)
        tmpTransactionDao.updateExtraCharge(transactionId, orderName, itemPrice, itemPrice,itemPrice,itemPrice)
    }

    /**
     * Returns a non-null Promo type. Use getPromoDetailNullable when the promo may be missing.
     */
    fun getPromoDetail(promoId: Int): Promo {
        return promoDao.detail(promoId)
    }

    /**
     * Returns null when the DAO finds no promo for the id.
     */
    fun getPromoDetailNullable(promoId: Int): Promo? {
        return promoDao.detailNullable(promoId)
    }



    /**
     * Gives the raw condition rows that the promo methods loop over. Each row selects cart lines
     * by product, by variant, by category, or by any category.
     */
    private fun getPromoCondition(promoId: Int): List<PromoConditionItem> {
        return promoDao.getPromoCondition(promoId)
    }

    // end - Transaction region

    // Counts how many times the current transactions satisfy the promo's
    // conditions, using up the matched quantities each time.
    fun getTotalReward(promoId: Int): Int {
        // The promo header supplies the reward type and the condition operand used in every round.
        // mPromo.id!! below relies on the loaded promo having an id.
        val mPromo = promoDao.detail(promoId)
        val mPromoCondition = getPromoCondition(promoId)
        // This snapshot is changed only in memory as rounds use up quantities. Nothing is written
        // back, so the database cart is unchanged after the count.
        val allTransaction =
            tmpTransactionDao.getAllTransaction3()
        // An empty condition list leaves the count at 0, since no round could ever be judged
        // satisfied.
        if (allTransaction != null && mPromoCondition != null && mPromoCondition.isNotEmpty()) {
            var reward = 0
            var mustRepeat: Boolean
            // Each pass of the do-while is one round. If the conditions hold, reward goes up by
            // one and the matched quantities are taken away, then the loop tries again. It ends on
            // the first round that fails, which the shrinking quantities eventually force.
            do {
                mustRepeat = false
                // Holds the result of the last condition checked. An AND promo leaves it false at
                // the first failed condition, an OR promo leaves it true at the first met one, and
                // with no early break it keeps the result of the last condition.
                var toContinueSearching = false

                // check each item from the condition and make sure the qty is satisfied
                for (condition in mPromoCondition) {
                    // The branches are tried in order: variantId 0 matches by product, a positive
                    // variantId by variant, a positive categoryId by category, and categoryId 0 by
                    // any row that has a category. A condition that fits none of them leaves the
                    // round's result as it was.
                    when {
                        condition.variantId == 0 -> {
                            var qty = allTransaction
                                .filter { filter -> filter.productId == condition.productId }
                                .sumOf { sum -> sum.qty }
                            toContinueSearching = qty >= condition.qty
                            // For rupiah-discount promos the matched rows must also be worth at
                            // least the first reward's discountValue. The sum adds each row's
                            // sellingPrice once, not price times quantity: rows priced 4000 and
                            // 7000 give 11000, which passes a discountValue of 10000.
                            if (mPromo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    if (rewards[0].discountTypeId == Promo.DISCOUNT_TYPE_RUPIAH) {
                                        qty = allTransaction
                                            .filter { filter -> filter.productId == condition.productId }
                                            .sumOf { sum -> sum.sellingPrice ?: 0 }
                                        toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                    }
                                }
                            }
                            // Because && binds tighter than ||, this reads as (failed and the
                            // operand is AND) or (met and the operand is OR). Either case already
                            // settles the round, so the remaining conditions are skipped.
                            if (!toContinueSearching && mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_AND
                                || toContinueSearching && mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_OR)
                                break
                        }
                        // The null check comes before !! so that a condition with no variant falls
                        // through to the category branches.
                        condition.variantId != null && condition.variantId!! > 0 -> {
                            var qty = allTransaction
                                .filter { filter -> filter.variantId == condition.variantId }
                                .sumOf { sum -> sum.qty }
                            toContinueSearching = qty >= condition.qty
                            if (mPromo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    if (rewards[0].discountTypeId == Promo.DISCOUNT_TYPE_RUPIAH) {
                                        qty = allTransaction
                                            .filter { filter -> filter.productId == condition.productId }
                                            .sumOf { sum -> sum.sellingPrice ?: 0 }
                                        toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                    }
                                }
                            }
                            if (!toContinueSearching && mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_AND
                                || toContinueSearching && mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_OR)
                                break
                        }
                        // Reached only when the condition names no usable variant, which is why a
                        // row carrying both a variant and a category is judged by variant first.
                        condition.categoryId != null && condition.categoryId!! > 0 -> {
                            var qty = allTransaction
                                .filter { filter -> filter.categoryId == condition.categoryId }
                                .sumOf { sum -> sum.qty }
                            toContinueSearching = qty >= condition.qty
                            if (mPromo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    if (rewards[0].discountTypeId == Promo.DISCOUNT_TYPE_RUPIAH) {
                                        qty = allTransaction
                                            .filter { filter -> filter.categoryId == condition.categoryId }
                                            .sumOf { sum -> sum.sellingPrice ?: 0 }
                                        toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                    }
                                }
                            }
                            if (!toContinueSearching && mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_AND
                                || toContinueSearching && mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_OR)
                                break
                        }
                        // The check for the rupiah discount is the same as in the other branches.
                        condition.categoryId == 0 -> {
                            var qty = allTransaction
                                .filter { filter -> filter.categoryId != null }
                                .sumOf { sum -> sum.qty }
                            toContinueSearching = qty >= condition.qty
                            if (mPromo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    if (rewards[0].discountTypeId == Promo.DISCOUNT_TYPE_RUPIAH) {
                                        qty = allTransaction
                                            .filter { filter -> filter.categoryId != null }
                                            .sumOf { sum -> sum.sellingPrice ?: 0 }
                                        toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                    }
                                }
                            } else if (mPromo.promoRewardTypeId == Promo.REWARD_TYPE_MULTIPLE) {
                                // Only in the any-category branch, a promo with multiple rewards
                                // must also reach the first reward's discountValue, whatever its
                                // discount type. The same price sum is used: each row's
                                // sellingPrice added once.
                                listPromoReward(mPromo.id!!)?.let { rewards ->
                                    qty = allTransaction
                                        .filter { filter -> filter.categoryId != null }
                                        .sumOf { sum -> sum.sellingPrice ?: 0 }
                                    toContinueSearching = toContinueSearching && qty >= rewards[0].discountValue
                                }
                            }
                            if (!toContinueSearching && mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_AND
                                || toContinueSearching && mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_OR)
                                break
                        }
                    }
                }
                // A round succeeded, so it counts as one reward and its quantities are taken away
                // before the next attempt.
                if (toContinueSearching) {
                    reward++

                    // reduce the transactions
                    for (condition in mPromoCondition) {
                        // qtyNeeded counts down the units this condition uses up in the current
                        // round. It starts at the condition's quantity.
                        var qtyNeeded = condition.qty
                        lateinit var transactions: List<TmpTransactionDao.TmpTransactionPromoFilter>
                        when {
                            // The else branch below skips a condition that fits no branch, so
                            // transactions is always assigned before it is read.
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
                                // When taking units for the any-category condition, every row of
                                // the snapshot is a candidate.
                                transactions = allTransaction
                            }
                            else -> continue
                        }
                        // Units are taken only when the candidates hold at least condition.qty in
                        // total, which lets the while loop below always reach zero. The filtered
                        // list holds the same objects as allTransaction, so the quantities lowered
                        // inside the loop are seen on each pass.
                        if (transactions.isNotEmpty()) {
                            val totalQty = transactions.sumOf { sum -> sum.qty }
                            if (totalQty >= condition.qty) {
                                // The while loop walks the candidates repeatedly until enough
                                // units are taken. Example: condition.qty 3 with two rows of qty 2
                                // takes 2 from the first row and 1 from the second, leaving 0 and
                                // 1.
                                while (qtyNeeded > 0) {
                                    for (view in transactions) {
                                        if (qtyNeeded > 0) {
                                            // the item holds at least the quantity
                                            // the condition needs, take that much
                                            // (or what is still needed) from it
                                            if (view.qty >= condition.qty) {
                                                val oldQty = qtyNeeded
                                                // Example: condition.qty 2, a row of qty 5 and
                                                // qtyNeeded 2 take 2 units, leaving the row at 3 and
                                                // qtyNeeded at 0.
                                                qtyNeeded -= if (qtyNeeded >= condition.qty) condition.qty else qtyNeeded
                                                val transaction = allTransaction.first { it.id == view.id }
                                                transaction.qty = view.qty - if (oldQty >= condition.qty) condition.qty else oldQty
                                            } else {
                                                // the item holds less than the
                                                // condition needs, take what it has
                                                // (or what is still needed) from it
                                                if (view.qty > 0) {
                                                    // Example: a row of qty 1 with qtyNeeded 3 gives up
                                                    // its single unit, leaving 2 still needed from later
                                                    // rows.
                                                    val taken = if (view.qty < qtyNeeded) view.qty else qtyNeeded
                                                    qtyNeeded -= taken
                                                    allTransaction.first { it.id == view.id }.qty = view.qty - taken
                                                }
                                            }
                                        }
                                    }
                                }
                                // An OR promo uses up only the first condition that had enough
                                // units in each round.
                                if (mPromo.promoConditionOperand == Promo.CONDITION_OPERAND_OR)
                                    break
                            }
                        }
                    }
                    // Forces another round on the reduced quantities. The loop ends only when a
                    // round's check fails.
                    mustRepeat = true
                }
            } while (mustRepeat)
            // The number of full rounds the cart satisfied.
            return reward
        }
        return 0
    }

    /**
     * Builds a three-level tree: payment group name, then the payment methods in that group, then
     * the promos each method can use. Every promo listed has already passed listAcceptablePromo
     * for the current cart.
     */
    fun listPromoPaymentOption(): List<ListPaymentPromo> {
        val promoGrouping = mutableListOf<ListPaymentPromo>()
        val promoList = listAcceptablePromo()
        val listPaymentMethod = mutableListOf<PaymentMethod>()
        // A promo whose channel is "0" applies to every channel, so all payment methods are loaded
        // and no code list is built.
        if (promoList.any { it.paymentChannelId.equals("0") }) {
            paymentMethodDao.getAll()
            listPaymentMethod.addAll(paymentMethodDao.getAll())
        } else {
            // Codes are collected from the comma-separated channel lists with duplicates dropped:
            // "A,B" and "B,C" give A, B, C. The split does not trim, so a code written after ", "
            // keeps its leading space and matches only a code stored that way.
            val listCode = mutableListOf<String>()
            promoList.filter {
                !it.paymentChannelId.equals("0")
            }.forEach { promo ->
                promo.paymentChannelId?.split(",")?.forEach {
                    if (!listCode.contains(it)) listCode.add(it)
                }
            }
            listPaymentMethod.addAll(
                paymentMethodDao.getByListCode(listCode)
            )
        }
        // Sorting by groupType keeps methods of one group next to each other. The sort at the end
        // then orders the groups themselves by name.
        listPaymentMethod.sortWith(compareBy { it.groupType })
        listPaymentMethod.forEach { method ->
            val groupName = method.groupType.uppercase(Locale.US)
            // The first method seen for a group creates the group entry with this method as its
            // first child.
            if (promoGrouping.none { it.groupPaymentName == groupName }) {
                val paymentMethodChild = arrayListOf<ListPaymentPromoChild>()
                val listPromoChild = promoList.filter {
                    // A promo whose channel is not "0" and has no channel list is left out.
                    it.paymentChannelId == "0" || it.paymentChannelId?.split(",")
                        ?.contains(method.code) == true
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
                // Later methods of the same group are appended to the group that already exists.
                val promo = promoGrouping.first { it.groupPaymentName == groupName }
                val listPromoChild = promoList.filter {
                    it.paymentChannelId == "0" || it.paymentChannelId?.split(",")
                        ?.contains(method.code) == true
                }.map {
                    ListPaymentPromoSubChild(
                        it.id!!,
                        it.promoRewardTypeId,
                        it.promoRewardOperand,
                        it.name,
                        getStringPromo(it)
                    )
                }
                // A method whose label is already in the group is skipped. Only the first method
                // with a given label, and its promo list, is kept.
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
        // Groups end up in alphabetical order of their upper-cased names.
        promoGrouping.sortBy { it.groupPaymentName }
        return promoGrouping
    }

    /**
     * Builds the readable promo summary shown under each payment method: the rewards joined by the
     * reward operand word, then the conditions joined by the condition operand word, both set into
     * a string resource chosen by reward type.
     */
    private fun getStringPromo(promo: Promo): String {
        val rewardList = listPromoReward(promo.id!!)
        val conditionList = listPromoCondition(promo.id!!)
        var rewardString = ""
        var conditionString: String?
        if (rewardList != null) {
            // The joining word comes from the app's string resources, so it follows the app's
            // language.
            val cdnOperand: String = if (promo.promoRewardOperand == Promo.PROMO_REWARD_AND) {
                MyApplication.resourceProvider.getString(R.string.and)
            } else {
                MyApplication.resourceProvider.getString(R.string.or)
            }
            // With limit 2, joinToString shows at most two rewards and then adds its default "..."
            // marker. Three rewards give "r1 and r2 and ..." before the suffix below.
            rewardString = rewardList.joinToString(
                separator = " $cdnOperand ",
                prefix = "",
                postfix = "",
                limit = 2
            ) {
                listRewardString(it)
            }
            // For more than two rewards the extra count is added through rewards_others; three
            // rewards pass " and 1" as its argument (the joining word being the resource value).
            if (rewardList.size > 2) {
                rewardString += MyApplication.resourceProvider.getString(
                    R.string.rewards_others,
                    " $cdnOperand ${rewardList.size - 2}"
                )
            }
            val operandCondition = if (promo.promoConditionOperand == Promo.CONDITION_OPERAND_AND) {
                MyApplication.resourceProvider.getString(R.string.and)
            } else {
                MyApplication.resourceProvider.getString(R.string.or)
            }
            // Conditions are cut to two in the same way but get no count suffix. A null condition
            // list passes null into the format below.
            conditionString = conditionList?.joinToString(
                separator = " $operandCondition ",
                prefix = "",
                postfix = "",
                limit = 2
            ) {
                listConditionString(it)
            }

            // Free-item promos use total_reward_promo_2 and every other reward type uses
            // total_reward_promo_discount; both take the reward text and the condition text as
            // arguments.
            val totalRewardString: Int =
                if (promo.promoRewardTypeId == Promo.REWARD_TYPE_FREE_ITEM) {
                    R.string.total_reward_promo_2
                } else {
                    R.string.total_reward_promo_discount
                }

            rewardString = MyApplication.resourceProvider.getString(
                totalRewardString, rewardString, conditionString
            )
        }
        // Returns an empty string when the reward list check fails.
        return rewardString
    }

    /**
     * Returns the outlet's promos that the current cart satisfies, keeping the DAO's order. The
     * logged-in outlet id selects the promos, and the cart's total amount across all categories is
     * read once for the whole list.
     */
    fun listAcceptablePromo(): List<Promo> {
        val listPromo = mutableListOf<Promo>()
        val tempListPromo =
            promoDao.getPromoList(UserFunction.instance.loginOutletId)
        // A single total is compared against every promo's minPurchase in the loop below.
        val totalAmount = tmpTransactionDao.totalAmountAllCategory()
        if (!tempListPromo.isNullOrEmpty()) {
            tempListPromo.forEach {
                // The minimum purchase is checked before anything else. Example: a cart total of
                // 50000 drops a promo with minPurchase 60000 without looking at its conditions.
                if (totalAmount >= it.minPurchase.toInt()) {
                    if (it.promoRewardTypeId == Promo.REWARD_TYPE_FREE_ITEM) {
                        if (
                            checkPromoCondition(it.id!!, it.promoConditionOperand)
                        ) {
                            listPromo.add(it)
                        }
                    } else {
                        // A null or empty reward list is skipped. Only
                        // the first reward's discount type is consulted.
                        val rewardItem: PromoDao.PromoRewardItemVariant? =
                            listPromoReward(it.id!!)?.firstOrNull()
                        // A promo with no reward rows is left out entirely.
                        if (rewardItem != null) {
                            if (rewardItem.discountTypeId == Promo.DISCOUNT_TYPE_RUPIAH) {
                                // For rupiah rewards the discount value becomes the minimum amount
                                // each checked condition's rows must reach. A 10000 discount needs
                                // at least 10000 worth of matching items as well as the quantity.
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

    /**
     * Works like listAcceptablePromo, but first keeps only promos whose channel is "0" or whose
     * channel list contains the text BAYARIND.
     */
    fun listAcceptablePromoSospay(): List<Promo> {
        val listPromo = mutableListOf<Promo>()
        val tempListPromo =
            promoDao.getPromoList(UserFunction.instance.loginOutletId)
        val totalAmount = tmpTransactionDao.totalAmountAllCategory()
        if (!tempListPromo.isNullOrEmpty()) {
            // indexOf looks for a substring, so BAYARIND anywhere in the comma-separated list
            // matches, including inside a longer code. A null channel list gives -1 and the promo
            // is dropped.
            tempListPromo.filter { promo ->
                promo.paymentChannelId == "0" || (promo.paymentChannelId?.indexOf("BAYARIND") ?: -1) >= 0
            }.forEach {
                if (
                    totalAmount >= it.minPurchase.toInt()
                ) {
                    if (it.promoRewardTypeId == Promo.REWARD_TYPE_FREE_ITEM) {
                        if (
                            checkPromoCondition(it.id!!, it.promoConditionOperand)
                        ) {
                            listPromo.add(it)
                        }
                    } else {
                        val rewardItem: PromoDao.PromoRewardItemVariant? =
                            listPromoReward(it.id!!)?.firstOrNull()
                        if (rewardItem != null) {
                            if (rewardItem.discountTypeId == Promo.DISCOUNT_TYPE_RUPIAH) {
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

    /**
     * Judges a promo's conditions against the cart totals the DAO computes, with no in-memory
     * snapshot. promoConditionType is compared with the literal 1 and 0 below, and minTransaction,
     * when given, adds an amount check to every condition.
     */
    private fun checkPromoCondition(
        promoId: Int,
        promoConditionType: Int,
        minTransaction: Int? = null
    ): Boolean {
        // Stays false for a null or empty condition list, so such a promo is never acceptable.
        var isAcceptable = false
        val listCondition: List<PromoConditionItem>? =
            promoDao.getPromoCondition(
                promoId
            )
        if (listCondition != null) {
            if (listCondition.isNotEmpty()) {
                // Stop as soon as the outcome is settled: a failed item for AND (1), a passed item for OR (0)
                for (item: PromoConditionItem in listCondition) {
                    // A category is checked before a product, so a condition that has both is
                    // judged by category. A condition with neither is skipped and leaves
                    // isAcceptable as it was.
                    if (item.categoryId != null) {
                        // The categoryId 0 case is the any-category check, type 0. Type 0 returns
                        // true only when its categoryId argument is non-null, which is why 0 is
                        // passed here.
                        if (item.categoryId != null && item.categoryId == 0) {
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
                        // A product condition without a specific variant (null or 0) is checked on
                        // the product's total, type 3; otherwise the exact variant's total is
                        // used, type 2.
                        if (item.variantId == null || item.variantId == 0) {
                            isAcceptable = shoppingCardIteration(
                                3, null, item.productId, 0,
                                item.qty, minTransaction
                            )
                            if (!isAcceptable && promoConditionType == 1 || isAcceptable && promoConditionType == 0) {
                                break
                            }
                        } else {
                            // The product id is passed but type 2 reads only the variantId.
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

    /**
     * The first entry of this list supplies the discount type and value for eligibility,
     * getTotalReward and both apply methods.
     */
    fun listPromoReward(promoId: Int): List<PromoDao.PromoRewardItemVariant> = promoDao.listPromoReward(promoId)

    private fun listPromoCondition(promoId: Int): List<PromoDao.PromoConditionItemVariant>? = promoDao.listPromoCondition(promoId)

    /**
     * Returns every payment method without any promo filter.
     */
    fun getAllPaymentMethod(): List<PaymentMethod> = paymentMethodDao.getAll()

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
        // Controls the rounds. It is cleared when a round's check fails, or when a promo that
        // cannot repeat stores its first group.
        var isContinue = true
        // An in-memory snapshot of the cart. Quantities and subtotals are lowered on these objects
        // during the rounds, and the snapshot is then turned back into database rows at the end.
        val allTrns = tmpTransactionDao.getAllTransaction3()
        // The conditions are loaded once and reused by every round, both for the check and for
        // taking units.
        val promoConditions = promoDao.getPromoCondition(promoId)
        val promo = promoDao.detail(promoId)
        val operand = promo.promoConditionOperand

        // Each gPromo groups one round's lines under a key built from
        // "variantId-subOrderId-promoId" strings. A later round that takes units from the same
        // rows in the same order merges into the stored group instead of adding a new one.
        val listGPromo = ArrayList<TmpTransactionPromoDao.gPromo>()
        val listAssignedPromo = ArrayList<TmpTransaction>()

        if (allTrns != null && promoConditions != null && promoConditions.isNotEmpty()) {

            do {

                // Holds the result of the last condition checked, as in getTotalReward. Rows
                // already flagged alreadyAssignPromo are excluded from every total, so lines from
                // an earlier apply are not counted again.
                var listCondition = false
                for (condition in promoConditions) {
                    if (condition.variantId == 0) {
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
                    if ((!listCondition && operand == Promo.CONDITION_OPERAND_AND) || (listCondition && operand == Promo.CONDITION_OPERAND_OR)) break
                }

                // totalAll adds price times units taken in this round, and the percent and
                // multiple discounts are computed from it. Example: 2 units at 5000 plus 1 at 8000
                // give 18000.
                if (listCondition) {
                    var totalAll = 0

                    // listPromoKeys gets one entry per slice of a row that is taken; joined with
                    // commas it becomes the group key.
                    val listPromoKeys = ArrayList<String>()
                    // gTransaction collects this round's copies of the taken lines and then the
                    // reward lines added after them.
                    val gTransaction = ArrayList<TmpTransaction>()

                    // Leaving this block early keeps the outer loop going; running through it stops the loop
                    run loop@{
                        promoConditions.forEach { condition ->
                            var qty = condition.qty
                            // candidates is assigned only by the four branches below and is read
                            // right after them; a condition that fits none of them is passed over.
                            lateinit var candidates: List<TmpTransactionDao.TmpTransactionPromoFilter>

                            if (condition.variantId == 0) {
                                // sortedBy is stable and every candidate shares the same key
                                // value, so candidates keep the snapshot's order.
                                candidates = allTrns.filter { it.productId == condition.productId && !it.alreadyAssignPromo }
                                    .sortedBy { it.productId }
                            } else if (condition.variantId != null && condition.variantId!! > 0) {
                                candidates = allTrns.filter { it.variantId == condition.variantId && !it.alreadyAssignPromo }
                                    .sortedBy { it.variantId }
                            } else if (condition.categoryId != null && condition.categoryId!! > 0) {
                                candidates = allTrns.filter { it.categoryId == condition.categoryId && !it.alreadyAssignPromo }
                                    .sortedBy { it.categoryId }
                            } else if (condition.categoryId == 0) {
                                // The any-category candidates are taken in snapshot order, with no
                                // sorting.
                                candidates = allTrns.filter { !it.alreadyAssignPromo && it.categoryId != null }
                            } else {
                                return@forEach
                            }

                            // A condition without candidates, or without enough units, is skipped
                            // without ending the round.
                            if (candidates.isEmpty()) return@forEach

                            if (candidates.sumOf { it.qty } < condition.qty) return@forEach

                            // The check above guarantees the candidates hold at least
                            // condition.qty units in total, so this loop can drain qty to zero. It
                            // revisits the candidates until then, reading each line's current qty.
                            while (qty > 0) {
                                candidates.forEach { filter ->
                                    if (qty > 0) {
                                        // A row holding at least condition.qty gives up
                                        // condition.qty, or what is still needed, and its
                                        // subtotals are reset to what is left. Example: qty 5,
                                        // condition.qty 2, price 3000 leave the row at 3 with 9000
                                        // subtotals, and add a copy of qty 2 worth 6000 to
                                        // totalAll.
                                        if (filter.qty >= condition.qty) {

                                            // valCondition is never more than qty, so qty cannot
                                            // go below zero here.
                                            val valCondition = if (qty < condition.qty) qty else condition.qty

                                            qty -= valCondition

                                            // The row is looked up by id in the snapshot and
                                            // changed in place, so later passes and later rounds
                                            // see the lower quantity.
                                            allTrns.first { it.id == filter.id }.apply {
                                                this.qty = filter.qty - valCondition
                                                this.subtotalBeforeDiscount = (filter.qty - valCondition) * (this.sellingPrice ?: 0)
                                                this.subtotalAfterDiscount = (filter.qty - valCondition) * (this.sellingPrice ?: 0)
                                            }

                                            totalAll += ((filter.sellingPrice ?: 0) * valCondition)

                                            // The key uses the variant and sub-order of the row,
                                            // not its local id.
                                            listPromoKeys.add("${filter.variantId}-${filter.subOrderId}-$promoId")

                                            // The copy has a null id and a null promoId, which
                                            // later marks it as a taken cart line rather than a
                                            // reward line when groups are merged and impactId is
                                            // assigned.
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
                                            // A row smaller than condition.qty gives up everything
                                            // it has, or the rest of what is needed. Its subtotals
                                            // are set to 0 here, and rows left with units get
                                            // their subtotals rebuilt from quantity after the
                                            // rounds.
                                            if (filter.qty > 0) {
                                                val nLeft = if (filter.qty < qty) filter.qty else qty

                                                qty -= nLeft

                                                // Example: a row of qty 1 with 2 still needed drops
                                                // to 0 and leaves 1 needed for the next row.
                                                allTrns.first { it.id == filter.id }.apply {
                                                    this.qty = filter.qty - nLeft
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
                            if (operand != Promo.CONDITION_OPERAND_OR) return@forEach

                            // step 2, apply promo to gTransaction

                            if (promo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {

                                var nameString = ""
                                var discountAmount = 0
                                var negativeDiscountAmount = 0

                                // For a percent discount the amount is that percent of totalAll,
                                // capped by maxDiscount and rounded. Example: 10 percent of 45000
                                // is 4500, and a maxDiscount of 3000 lowers it to 3000.
                                if (discountTypeId == Promo.DISCOUNT_TYPE_PERCENT) {

                                    nameString = MyApplication.getResourceProvider().getString(R.string.promo_disc, "${discountValue.roundToInt()} %")
                                    // The percentage is worked out in Float and then rounded to
                                    // the nearest whole rupiah.
                                    discountAmount = (discountValue.toFloat() / 100 * totalAll).roundToInt()
                                    maxDiscount?.let {
                                        if (discountAmount > it) {
                                            discountAmount = it
                                        }
                                    }
                                    negativeDiscountAmount = discountAmount * -1

                                } else {
                                    // Any other discount type is a fixed amount: discountValue
                                    // 5000 gives a 5000 discount, titled with the
                                    // thousands-formatted figure.
                                    nameString = MyApplication.getResourceProvider().getString(R.string.promo_disc, discountValue.roundToInt().toString().rupiahThousandFormat())
                                    discountAmount = discountValue.toInt()
                                    negativeDiscountAmount = discountValue.toInt() * -1
                                }

                                // The reward is its own line at qty 1 with zero prices; its
                                // after-discount subtotal is the negative discount, so adding up
                                // the line subtotals takes the discount off.
                                gTransaction.add(
                                    TmpTransaction(
                                        title = nameString,
                                        qty = 1,
                                        itemPrice = 0,
                                        sellingPrice = 0,
                                        discount = discountAmount,
                                        subtotalBeforeDiscount = 0,
                                        subtotalAfterDiscount = negativeDiscountAmount,
                                        fromPromo = true,
                                        promoName = promo.name,
                                        promoId = promoId
                                    )
                                )
                            } else if (promo.promoRewardTypeId == Promo.REWARD_TYPE_MULTIPLE) {
                                // Multiple discounts apply the add-on percentages one after
                                // another, each to what is left after the earlier ones.
                                Timber.e("[PROMO] Masuk - 1")
                                val newDiscountTitle: String
                                var newDiscountValue = 0
                                var totalMultipleDiscount = 0f
                                if (discountTypeId == Promo.DISCOUNT_TYPE_PERCENT) {

                                    // DISKON BERTINGKAT
                                    var budget = totalAll.toFloat()

                                    // Example: totalAll 100000 with add-ons 10 and 5 gives 10000,
                                    // leaving 90000, then 4500, for 14500 in all. A null add-on
                                    // list gives 0 and an empty text, and a non-numeric entry
                                    // makes toFloat throw NumberFormatException.
                                    val discountText = addOnDiscount?.let {
                                        it.forEachIndexed { _, value ->
                                            val r = value.toFloat() / 100
                                            val amount = r * budget

                                            totalMultipleDiscount += amount
                                            budget -= amount
                                        }

                                        // The percentages are joined as "10% + 5%". More than 100
                                        // entries would be cut with the default "..." marker.
                                        it.joinToString("% + ", prefix = "", postfix = "%", limit = 100)
                                    } ?: ""

                                    newDiscountTitle = MyApplication.getResourceProvider().getString(R.string.promo_disc_multiple, discountText)

                                    // The cap is applied to the Float sum before rounding.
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
                            } else if (promo.promoRewardOperand == Promo.PROMO_REWARD_AND) {
                                // Free-item promos with the AND reward operand add one line per
                                // reward whose variant is found. Each line's discount equals its
                                // full price, so its after-discount subtotal is 0: 2 units at 8000
                                // give 16000 before and 0 after. A reward whose variant is missing
                                // is skipped.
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
                                // Otherwise only the reward chosen through promoRewardItemId is
                                // added; a null id is looked up as 0.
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

                                if (promo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {

                                    // Merging a repeated discount group: cart lines with a variant
                                    // take on the new quantity, and their after-discount subtotal
                                    // subtracts the matching new line's discount times that
                                    // quantity.
                                    promoStored.items.forEach { itemTransaction ->

                                        itemTransaction.productVariantId?.let { productVrtId ->
                                            gTransaction.find { it.productVariantId == productVrtId }?.let {
                                                // find returns the first line of that variant in
                                                // gTransaction, so when one variant appears more
                                                // than once in a round only that first line's
                                                // quantity is added.
                                                val qty = itemTransaction.qty + it.qty

                                                val total = (itemTransaction.sellingPrice ?: 0) * qty
                                                val subtotalAfterDiscount = total - (it.discount ?: 0) * qty

                                                itemTransaction.qty = qty
                                                itemTransaction.subtotalBeforeDiscount = total
                                                itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                            }
                                        }

                                        // The reward line is matched by promoId, and its stored
                                        // discount is rebuilt from the per-unit discount of the
                                        // new reward line.
                                        itemTransaction.promoId?.let { promoIdSel ->
                                            gTransaction.find { it.promoId == promoIdSel }?.let {
                                                val qty = itemTransaction.qty + it.qty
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
                                    // Merging a repeated group for every other reward type: cart
                                    // lines match by variant, and reward lines by both promoId and
                                    // variant.
                                    promoStored.items.forEach { itemTransaction ->

                                        if (!itemTransaction.fromPromo) {
                                            // Only lines not marked fromPromo are matched here by
                                            // variant alone; the discount is the matching line's
                                            // discount times the new quantity.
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
                                            // Reward lines need both the promo and the variant to
                                            // match, so reward items of different variants stay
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

                                // A promo that cannot repeat stops after its first new group. When
                                // the group already existed, isContinue stays true and another
                                // round runs.
                                if (promo.isMultiple == Promo.PROMO_NOT_MULTIPLE) {
                                    isContinue = false
                                }
                            }

                            // Leaves the run block at once, so the code after forEach, which
                            // builds the rewards for the AND case, is skipped in this round.
                            return@loop
                        }

                        // Reached only when forEach completes without return@loop, which happens
                        // for AND promos. The reward is then built once from the totalAll of every
                        // condition consumed in the round.
                        if (promo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {

                            var nameString = ""
                            var discountAmount = 0
                            var negativeDiscountAmount = 0

                            if (discountTypeId == Promo.DISCOUNT_TYPE_PERCENT) {
                                // The cap is compared with the unrounded Float, then rounded: 10
                                // percent of 45005 is 4500.5, which rounds to 4501 if no cap
                                // applies.
                                var nTotal = discountValue.toFloat() / 100 * totalAll
                                nameString = MyApplication.getResourceProvider().getString(R.string.promo_disc, "${discountValue.roundToInt()} %")

                                maxDiscount?.let {
                                    if (nTotal > it) {
                                        nTotal = it.toFloat()
                                    }
                                }

                                // Both the discount and its negative come from the same rounded
                                // figure, so the line's two values always cancel out.
                                discountAmount = nTotal.roundToInt()
                                negativeDiscountAmount = 0 - nTotal.roundToInt()
                            } else {
                                nameString = MyApplication.getResourceProvider().getString(R.string.promo_disc, discountValue.roundToInt().toString().rupiahThousandFormat())

                                discountAmount = discountValue.toInt()
                                negativeDiscountAmount = 0 - discountValue.toInt()
                            }

                            gTransaction.add(
                                TmpTransaction(
                                    title = nameString,
                                    qty = 1,
                                    itemPrice = 0,
                                    sellingPrice = 0,
                                    discount = discountAmount,
                                    subtotalBeforeDiscount = 0,
                                    subtotalAfterDiscount = negativeDiscountAmount,
                                    fromPromo = true,
                                    promoName = promo.name,
                                    promoId = promoId
                                )
                            )
                        } else if (promo.promoRewardTypeId == Promo.REWARD_TYPE_MULTIPLE) {
                            // This is the same tiered calculation as in the OR branch, worked on
                            // the totalAll of all conditions.
                            val newDiscountTitle: String
                            var newDiscountValue = 0
                            var totalMultipleDiscount = 0f
                            if (discountTypeId == Promo.DISCOUNT_TYPE_PERCENT) {

                                // DISKON BERTINGKAT
                                var budget = totalAll.toFloat()

                                // Each add-on percentage is taken from the balance left by the
                                // earlier ones, so 50 and 50 on 100000 give 50000 plus 25000.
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

                            // The line is built first so that its JSON can be logged before it is
                            // added.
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
                            // Gson serialises the whole line for the log, and Timber logs it at
                            // error level.
                            Timber.e("[PROMO] Masuk - 2 : ${Gson().toJson(transaction)}")
                            gTransaction.add(transaction)
                        } else if (promo.promoRewardOperand == Promo.PROMO_REWARD_AND) {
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

                            // Merging for discount and multiple promos: cart lines take on the new
                            // quantity and subtract their own stored discount once, not once per
                            // unit.
                            if (promo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT || promo.promoRewardTypeId == Promo.REWARD_TYPE_MULTIPLE) {
                                tmpPromoTransactions.forEach { itemTransaction ->

                                    itemTransaction.productVariantId?.let { productVrtId ->
                                        gTransaction.find { it.productVariantId == productVrtId }?.let {
                                            val qty = itemTransaction.qty + it.qty

                                            val total = (itemTransaction.sellingPrice ?: 0) * qty
                                            // Example: a stored line at 5000 with qty 2 plus a new
                                            // 1, and a discount of 500, gives 15000 before and
                                            // 14500 after the discount.
                                            val subtotalAfterDiscount = total - (itemTransaction.discount ?: 0)

                                            itemTransaction.qty = qty
                                            itemTransaction.subtotalBeforeDiscount = total
                                            itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                            Timber.e("[PROMO] Masuk - 3 : ${itemTransaction.discount}")
                                        }
                                    }

                                    // As in the OR branch, the reward line's discount becomes the
                                    // new quantity times the Int per-unit discount of the matching
                                    // new line.
                                    itemTransaction.promoId?.let { promoIdSel ->
                                        gTransaction.find { it.promoId == promoIdSel }?.let {
                                            val qty = itemTransaction.qty + it.qty
                                            itemTransaction.qty = qty
                                            // Integer division happens inside the let, so 3001
                                            // over 2 counts as 1500 per unit.
                                            itemTransaction.discount = qty * (it.discount?.let { dis -> (dis / it.qty).toDouble().roundToInt() } ?: 0)
                                            itemTransaction.subtotalAfterDiscount = (itemTransaction.discount ?: 0) * -1
                                        }
                                    }
                                }
                            } else {
                                // Merging for free-item promos: both cart lines and reward lines
                                // subtract price times quantity from the same total, so their
                                // after-discount subtotal is always 0.
                                tmpPromoTransactions.forEach { itemTransaction ->

                                    if (!itemTransaction.fromPromo) {
                                        gTransaction.find { it.productVariantId == itemTransaction.productVariantId }?.let { currentTmpPromoTransaction ->
                                            val qty = itemTransaction.qty + currentTmpPromoTransaction.qty

                                            val total = (itemTransaction.sellingPrice ?: 0) * qty
                                            // Example: price 8000 and a new quantity of 3 give
                                            // 24000 before and 0 after the discount.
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
                                            // For reward lines the discount is set to the full
                                            // total, which matches how reward lines are first
                                            // built.
                                            itemTransaction.discount = total
                                            itemTransaction.subtotalAfterDiscount = subtotalAfterDiscount
                                        }
                                    }
                                }
                            }

                        } ?: run {
                            // Tidak ada
                            listGPromo.add(TmpTransactionPromoDao.gPromo(listPromoKeys.joinToString(","), gTransaction))

                            // When the group already existed this does not run, so a promo that
                            // cannot repeat can go on to another round after a merge.
                            if (promo.isMultiple == Promo.PROMO_NOT_MULTIPLE) {
                                isContinue = false
                            }
                        }
                    }
                } else {
                    // Ends the rounds once the conditions are no longer met by the units that
                    // remain.
                    isContinue = false
                }
            } while (isContinue)
        }

        // Rows with units left and no earlier promo become fresh records. Rows whose units were
        // all taken (qty 0) are not re-inserted on their own.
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

            // The group key for the leftovers is built from local ids, but it is never compared
            // with the promo keys.
            val ids = unreadyFilters.map { it.id }.joinToString(",")

            unreadyPromo.add(TmpTransactionPromoDao.gPromo(ids, unreadyRecords))
        }

        // The rows not yet tied to a promo are removed here and rebuilt below from the snapshot.
        // The order matters: the DAO delete runs before the new rows are inserted.
        tmpTransactionDao.deleteNotAssignPromo()

        listGPromo.forEach { mPromo ->
            val updatedTransaction = ArrayList<String>()

            // Every line of a promo group is flagged alreadyAssignPromo, so later apply runs leave
            // it out of their condition totals.
            mPromo.items.forEach { itemTransaction ->
                itemTransaction.alreadyAssignPromo = true
                // Clearing the id makes each line go in as a new row instead of replacing the
                // snapshot row it was copied from.
                itemTransaction.id = null
                itemTransaction.impactId = null

                // Cart lines (null promoId) add their serverId to the running list, and each
                // reward line records the server ids of the cart lines before it in the group.
                // Example: lines A with serverId "s1", B with none, then the discount line, give
                // the discount line the impactId "s1".
                if (itemTransaction.promoId == null) {
                    itemTransaction.serverId?.let { updatedTransaction.add(it) }
                } else {
                    itemTransaction.impactId = updatedTransaction.joinToString(",")
                }

                Timber.e("[PROMO] FINAL INSERT : ${Gson().toJson(itemTransaction)}")

                tmpTransactionDao.insertSingle(itemTransaction)
            }
        }

        // Leftovers go back with alreadyAssignPromo false, so the next selected promo can still
        // use them.
        unreadyPromo.forEach { promoItems ->
            promoItems.items.forEach { recordUnready ->
                recordUnready.alreadyAssignPromo = false
                recordUnready.id = null

                tmpTransactionDao.insertSingle(recordUnready)
            }
        }

        // Callers get back the listAssignedPromo list; the database rows are written inside this
        // method.
        return listAssignedPromo
    }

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

        // An in-memory snapshot changed during the rounds. Unlike applyPromo2, the cart rows are
        // never rewritten; only promo lines are inserted at the end.
        val tmpTrans = tmpTransactionDao.getAllTransaction3()
        val promoConditions = promoDao.getPromoCondition(promoId)
        val promo = promoDao.detail(promoId)

        val operator = promo.promoConditionOperand
        // filterArr holds one gPromo per distinct key of taken rows, so repeated rounds on the
        // same rows merge instead of adding new groups.
        val filterArr = arrayListOf<TmpTransactionPromoDao.gPromo>()
        val listed = arrayListOf<TmpTransaction>()

        // Collects the lines to insert. Each element is the same object that sits inside a group
        // in filterArr, so a later merge into that group changes what gets inserted.
        val listAssign = arrayListOf<TmpTransaction>()

        // Each early exit still calls insertMany, here with the empty list, and returns an empty
        // result.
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

        // 1 keeps the rounds going. It turns 0 when a round's check fails or when a promo that
        // cannot repeat stores its first group.
        var toExecuted = 1

        do {
            var executePromo = false

            // The check uses the same branch order as applyPromo2: product, variant, category, any
            // category.
            for (condition in promoConditions) {
                // A condition that fits no branch gives null and neither changes executePromo nor
                // ends the loop.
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

                if(listChecking != null) {
                    executePromo = listChecking.sumOf { trx -> trx.qty } >= condition.qty

                    // Operand 0 stops at the first fulfilled condition, operand 1 at the first unfulfilled one
                    if((!executePromo && operator == Promo.CONDITION_OPERAND_AND) || (executePromo && operator == Promo.CONDITION_OPERAND_OR)) {
                        break
                    }
                }
            }

            // A successful check runs one round of taking units and building rewards.
            if(executePromo) {
                // Keys of the form "variantId-subOrderId-promoId", joined with commas to find or
                // create the round's group.
                val affectedTrxId = kotlin.collections.arrayListOf<String>()
                val tmpPromoAssign = arrayListOf<TmpTransaction>()
                // The sum of price times units taken in this round, and the base for percentage
                // discounts.
                var baseDiscount = 0
                // With operand 0 the reward is given right after the first condition that could be consumed
                run conditionLoop@{
                    // Each condition is consumed in turn; skipped conditions do not end the round.
                    for (condition in promoConditions) {
                        var currentCdtQty = condition.qty
                        // Set by one of the branches below; a condition that matches none is skipped
                        lateinit var listChecking: List<TmpTransactionDao.TmpTransactionPromoFilter>
                        when {
                            condition.variantId == 0 -> {
                                // Sorting by quantity takes the smaller rows first. Example: rows
                                // of qty 5 and 1 with condition.qty 2 take the single unit, then 1
                                // unit from the row of 5, which ends at 4.
                                listChecking = tmpTrans.filter { !it.alreadyAssignPromo && it.productId == condition.productId }.sortedBy { it.qty }
                            }
                            // The elvis operator binds tighter than >, so this reads (variantId ?:
                            // 0) > 0 and a null variant falls through.
                            condition.variantId ?: 0 > 0 -> {
                                listChecking = tmpTrans.filter { !it.alreadyAssignPromo && it.variantId == condition.variantId}.sortedBy { it.qty }
                            }
                            condition.categoryId ?: 0 > 0 -> {
                                listChecking = tmpTrans.filter { !it.alreadyAssignPromo && it.categoryId == condition.categoryId}.sortedBy { it.qty }
                            }
                            condition.categoryId == 0 -> {
                                // The any-category candidates keep the snapshot order and are not
                                // sorted by quantity.
                                listChecking = tmpTrans.filter { !it.alreadyAssignPromo && it.categoryId != null}
                            }
                            else -> continue
                        }

                        // listChecking is always assigned here, since a condition that matches no
                        // branch above is skipped.
                        if(listChecking.isNotEmpty()) {
                            // Without enough units for this condition it is skipped, which makes
                            // sure the while loop below can reach zero.
                            val checkSum = listChecking.sumOf { trx -> trx.qty }
                            if(checkSum < condition.qty) {
                                continue
                            }

                            // The candidates are walked repeatedly until enough units are taken;
                            // the snapshot rows changed in the loop are the same objects as the
                            // candidates.
                            while(currentCdtQty > 0) {

                                listChecking.forEach { item ->
                                    if(currentCdtQty > 0) {
                                        // A row smaller than condition.qty gives up what it has,
                                        // or what is still needed, and its snapshot subtotals are
                                        // set to 0.
                                        if(item.qty < condition.qty) {
                                            if(item.qty > 0) {
                                                val validAmount = if(item.qty < currentCdtQty) {
                                                    item.qty
                                                } else {
                                                    currentCdtQty
                                                }

                                                currentCdtQty -= validAmount

                                                val assignTrx = tmpTrans.first{it.id == item.id}

                                                // Only the snapshot copy is changed, and the later
                                                // rounds read it.
                                                assignTrx.qty = item.qty-validAmount
                                                assignTrx.subtotalBeforeDiscount = 0
                                                assignTrx.subtotalAfterDiscount = 0

                                                baseDiscount += ((item.sellingPrice ?: 0)*validAmount)

                                                affectedTrxId.add("${item.variantId}-${item.subOrderId}-$promoId")
                                                tmpPromoAssign.add(
                                                    TmpTransaction(
                                                        productVariantId = item.variantId,
                                                        title = item.title,
                                                        subtitle = item.subtitle,
                                                        description = item.description,
                                                        image = item.image,
                                                        qty = validAmount,
                                                        sellingPrice = item.sellingPrice,
                                                        itemPrice = item.itemPrice,
                                                        discount = item.discount,
                                                        subtotalBeforeDiscount = validAmount*(item.sellingPrice ?: 0),
                                                        subtotalAfterDiscount = validAmount*(item.sellingPrice ?: 0),
                                                        subOrderId = item.subOrderId,
                                                        serverId = item.serverId,
                                                        itemState = item.itemState,
                                                        fromPromo = item.fromPromo,
                                                        promoName = item.promoName ?: "",
                                                        promoId = null
                                                    )
                                                )

                                            }
                                        } else {

                                            // A row at least as large as condition.qty gives up
                                            // condition.qty, or the rest needed, and keeps
                                            // subtotals for what remains: qty 5 at 2000 giving 2
                                            // units leaves 3 worth 6000.
                                            val validAmount = if(currentCdtQty < condition.qty) {
                                                currentCdtQty
                                            } else {
                                                condition.qty
                                            }

                                            currentCdtQty -= validAmount

                                            val assignTrx = tmpTrans.first{it.id == item.id}

                                            // The snapshot row is changed in place so later rounds
                                            // see fewer units.
                                            assignTrx.qty = item.qty-validAmount
                                            assignTrx.subtotalBeforeDiscount = (item.qty-validAmount)*(assignTrx.sellingPrice ?: 0)
                                            assignTrx.subtotalAfterDiscount = (item.qty-validAmount)*(assignTrx.sellingPrice ?: 0)

                                            baseDiscount += ((item.sellingPrice ?: 0)*validAmount)

                                            affectedTrxId.add("${item.variantId}-${item.subOrderId}-$promoId")

                                            tmpPromoAssign.add(
                                                TmpTransaction(
                                                    productVariantId = item.variantId,
                                                    title = item.title,
                                                    subtitle = item.subtitle,
                                                    description = item.description,
                                                    image = item.image,
                                                    qty = validAmount,
                                                    sellingPrice = item.sellingPrice,
                                                    itemPrice = item.itemPrice,
                                                    discount = item.discount,
                                                    subtotalBeforeDiscount = validAmount*(item.sellingPrice ?: 0),
                                                    subtotalAfterDiscount = validAmount*(item.sellingPrice ?: 0),
                                                    subOrderId = item.subOrderId,
                                                    serverId = item.serverId,
                                                    itemState = item.itemState,
                                                    fromPromo = item.fromPromo,
                                                    promoName = item.promoName ?: "",
                                                    promoId = null
                                                )
                                            )
                                        }
                                    }
                                }
                            }

                            // An OR promo builds its reward as soon as one condition has been
                            // consumed, then leaves the condition loop through
                            // return@conditionLoop.
                            if(operator == Promo.CONDITION_OPERAND_OR) {
                                if (promo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {
                                    var amountDiscount = 0
                                    val finalName: String

                                    // Discount type id 2 takes value as a percentage of
                                    // baseDiscount, then applies the cap. Example: 10 on 20000
                                    // gives 2000, and a maximumDiscount of 1500 lowers it to 1500.
                                    // Any other id gives a fixed discount of value.
                                    if(promoDiscountValueDetailId == 2) {
                                        amountDiscount = (value.toFloat() / 100 * baseDiscount).roundToInt()
                                        finalName = MyApplication.resourceProvider.getString(R.string.promo_disc, "${value.roundToInt()} %")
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
                                            title = finalName, fromPromo = true, promoName = promo.name, promoId = promoId, qty = 1,
                                            itemPrice = 0, sellingPrice = 0, discount = amountDiscount,
                                            subtotalBeforeDiscount = 0, subtotalAfterDiscount = (-1)*amountDiscount
                                        )
                                    )
                                } else if (promo.promoRewardTypeId == Promo.REWARD_TYPE_MULTIPLE) {
                                    var listDisc = ""
                                    var result = 0f
                                    var finalName: String
                                    var amountDiscount = 0

                                    // For id 2 the add-on percentages apply one after another to
                                    // what is left; any other id gives the fixed value.
                                    if(promoDiscountValueDetailId == 2) {
                                        var accumulatedDisc = baseDiscount.toFloat()
                                        if (addonDiscounts != null) {
                                            // Example: baseDiscount 50000 with add-ons 20 and 10
                                            // gives 10000 and then 4000, for 14000 in all.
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
                                        // Here the sum is rounded before the cap is compared, so
                                        // the cap works on the rounded figure.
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
                                            title = finalName, fromPromo = true, promoName = promo.name, promoId = promoId, qty = 1,
                                            itemPrice = 0, sellingPrice = 0, discount = amountDiscount,
                                            subtotalBeforeDiscount = 0, subtotalAfterDiscount = (-1)*amountDiscount
                                        )
                                    )

                                } else {
                                    // Free-item rewards: with the AND operand every reward with a
                                    // known variant is added, otherwise only the one chosen
                                    // through promoRewardItemDetailId. Each line's discount equals
                                    // its full price, so its after-discount subtotal is 0.
                                    if (promo.promoRewardOperand == Promo.PROMO_REWARD_AND) {
                                        val benefitProducts = listPromoReward(promoId)
                                        benefitProducts?.forEach {productSelected ->
                                            val variantPrice = productOutletDao.detailVariant(productSelected.variantId ?: 0) ?: return@forEach
                                            val qty = productSelected.qty
                                            val totalDiscount = variantPrice.sellingPrice*qty
                                            val subtotalPrice = qty*variantPrice.sellingPrice
                                            val promoName = "Promo ${promo.name}"
                                            tmpPromoAssign.add(
                                                TmpTransaction(productVariantId = productSelected.variantId,
                                                    title = productSelected.productName,
                                                    subtitle = productSelected.variantName,
                                                    description = promoName,
                                                    image = variantPrice.image,
                                                    qty = qty,
                                                    sellingPrice = variantPrice.sellingPrice,
                                                    itemPrice = variantPrice.sellingPrice,
                                                    discount = totalDiscount,
                                                    subtotalBeforeDiscount = subtotalPrice,
                                                    subtotalAfterDiscount = subtotalPrice - totalDiscount,
                                                    subOrderId = null, serverId = null,
                                                    itemState = OrderItem.State.STATE_WAITING_LIST.state, fromPromo = true,
                                                    promoName = MyApplication.resourceProvider.getString(R.string.list_promo, promo.name),
                                                    promoId = promoId
                                                )
                                            )
                                        }
                                    } else {
                                        // A null reward detail id is looked up as 0; when either
                                        // lookup gives null, no reward line is added.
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
                                                        title = detailService.productName,
                                                        subtitle = detailService.variantName,
                                                        description = promoName,
                                                        image = variantPrice.image,
                                                        qty = qty,
                                                        sellingPrice = variantPrice.sellingPrice,
                                                        itemPrice = variantPrice.sellingPrice,
                                                        discount = totalDiscount,
                                                        subtotalBeforeDiscount = subtotalPrice,
                                                        subtotalAfterDiscount = subtotalPrice - totalDiscount,
                                                        subOrderId = null, serverId = null,
                                                        itemState = OrderItem.State.STATE_WAITING_LIST.state, fromPromo = true,
                                                        promoName = MyApplication.resourceProvider.getString(R.string.list_promo, promo.name),
                                                        promoId = promoId
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }

                                // The joined key finds a group from an earlier round that took
                                // units from the same rows in the same order.
                                var promoKey = filterArr.firstOrNull { it.id == affectedTrxId.joinToString(",") }

                                if(promoKey == null) {

                                    promoKey = TmpTransactionPromoDao.gPromo(id = affectedTrxId.joinToString(","), items = tmpPromoAssign)

                                    filterArr.add(promoKey)

                                    // Only lines flagged fromPromo go into listAssign, and they
                                    // are the same objects as in the new group, so any later merge
                                    // into this group also changes what is inserted.
                                    if(tmpPromoAssign.any { it.fromPromo }) {
                                        listAssign.addAll(tmpPromoAssign.filter { it.fromPromo })
                                    }

                                    // A promo that cannot repeat stops after its first new group;
                                    // merging into an existing group does not stop the rounds.
                                    if(promo.isMultiple == Promo.PROMO_NOT_MULTIPLE) {
                                        toExecuted = 0
                                    }
                                } else {
                                    // Merging a repeated discount group: cart lines subtract the
                                    // new line's discount times the new quantity, and the reward
                                    // line takes the per-unit discount times the new quantity.
                                    if(promo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {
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
                                                    // The per-unit discount comes from Int division, so
                                                    // a discount of 3001 over qty 2 counts as 1500 per
                                                    // unit.
                                                    val newDisc = newQty * ((promoInserted.discount?.let { it1 -> it1/promoInserted.qty } ?: 0))
                                                    it.qty = newQty
                                                    it.discount = newDisc
                                                    it.subtotalAfterDiscount = (-1)*newDisc
                                                }
                                            }
                                        }
                                    } else {
                                        // Merging for other reward types: cart lines match by
                                        // variant alone and reward lines by promo and variant,
                                        // with the discount set to the new line's discount times
                                        // the new quantity.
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
                                                // Matching on both promoId and variant keeps reward
                                                // items of different variants apart.
                                                val promoInserted = tmpPromoAssign.firstOrNull { trx -> trx.promoId == it.promoId && trx.productVariantId == it.productVariantId }

                                                if(promoInserted != null){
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
                                // Ends the condition loop, so the AND reward code after it does
                                // not run in this round.
                                return@conditionLoop
                            }
                        }
                    }

                    // Reached only when every condition has been walked, i.e. for promos whose
                    // operand is not OR; one reward is built from the baseDiscount of all of them.
                    if (promo.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT) {
                        var amountDiscount = 0
                        val finalName: String

                        if(promoDiscountValueDetailId == 2) {
                            amountDiscount = (value.toFloat() / 100 * baseDiscount).roundToInt()
                            finalName = MyApplication.resourceProvider.getString(R.string.promo_disc, "${value.roundToInt()} %")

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
                                title = finalName, fromPromo = true, promoName = promo.name, promoId = promoId, qty = 1,
                                itemPrice = 0, sellingPrice = 0, discount = amountDiscount,
                                subtotalBeforeDiscount = 0, subtotalAfterDiscount = (-1)*amountDiscount
                            )
                        )
                    } else if (promo.promoRewardTypeId == Promo.REWARD_TYPE_MULTIPLE) {
                        var listDisc = ""
                        var result = 0f
                        var finalName: String
                        var amountDiscount = 0

                        // This is the same tiered calculation as in the OR branch, rounded before
                        // the cap.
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
                                title = finalName, fromPromo = true, promoName = promo.name, promoId = promoId, qty = 1,
                                itemPrice = 0, sellingPrice = 0, discount = amountDiscount,
                                subtotalBeforeDiscount = 0, subtotalAfterDiscount = (-1)*amountDiscount
                            )
                        )

                    } else {
                        // The free-item rewards are built as in the OR branch; a reward whose
                        // variant is not found is left out.
                        if (promo.promoRewardOperand == Promo.PROMO_REWARD_AND) {
                            val benefitProducts = listPromoReward(promoId)
                            benefitProducts?.forEach {productSelected ->
                                val variantPrice = productOutletDao.detailVariant(productSelected.variantId ?: 0) ?: return@forEach
                                val qty = productSelected.qty
                                val totalDiscount = variantPrice.sellingPrice*qty
                                val subtotalPrice = qty*variantPrice.sellingPrice
                                val promoName = "Promo ${promo.name}"
                                tmpPromoAssign.add(
                                    TmpTransaction(productVariantId = productSelected.variantId,
                                        title = productSelected.productName,
                                        subtitle = productSelected.variantName,
                                        description = promoName,
                                        image = variantPrice.image,
                                        qty = qty,
                                        sellingPrice = variantPrice.sellingPrice,
                                        itemPrice = variantPrice.sellingPrice,
                                        discount = totalDiscount,
                                        subtotalBeforeDiscount = subtotalPrice,
                                        subtotalAfterDiscount = subtotalPrice - totalDiscount,
                                        subOrderId = null, serverId = null,
                                        itemState = OrderItem.State.STATE_WAITING_LIST.state, fromPromo = true,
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
                                            title = detailService.productName,
                                            subtitle = detailService.variantName,
                                            description = promoName,
                                            image = variantPrice.image,
                                            qty = qty,
                                            sellingPrice = variantPrice.sellingPrice,
                                            itemPrice = variantPrice.sellingPrice,
                                            discount = totalDiscount,
                                            subtotalBeforeDiscount = subtotalPrice,
                                            subtotalAfterDiscount = subtotalPrice - totalDiscount,
                                            subOrderId = null, serverId = null,
                                            itemState = OrderItem.State.STATE_WAITING_LIST.state, fromPromo = true,
                                            promoName = MyApplication.resourceProvider.getString(R.string.list_promo, promo.name),
                                            promoId = promoId
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // As in the OR branch, an existing group with the same key receives this
                    // round's lines by merge.
                    var promoKey = filterArr.firstOrNull { it.id == affectedTrxId.joinToString(",") }

                    if(promoKey == null) {

                        promoKey = TmpTransactionPromoDao.gPromo(id = affectedTrxId.joinToString(","), items = tmpPromoAssign)

                        filterArr.add(promoKey)

                        // Only the lines flagged fromPromo are queued for insertion, and they stay
                        // linked to the group objects.
                        if(tmpPromoAssign.any { it.fromPromo }) {
                            listAssign.addAll(tmpPromoAssign.filter { it.fromPromo })
                        }

                        if(promo.isMultiple == Promo.PROMO_NOT_MULTIPLE) {
                            toExecuted = 0
                        }
                    } else if(promo.promoRewardTypeId != Promo.REWARD_TYPE_DISCOUNT && promo.promoRewardTypeId != Promo.REWARD_TYPE_MULTIPLE) {
                        // For free-item promos both totals are price times the new quantity, so
                        // the after-discount subtotal is 0. The discount is updated only on lines
                        // flagged fromPromo.
                        promoKey.items.forEach {
                            if(!it.fromPromo) {
                                val productInserted = tmpPromoAssign.firstOrNull { trx -> trx.productVariantId == it.productVariantId }
                                if(productInserted != null){
                                    val newQty = (it.qty ?: 0) + productInserted.qty
                                    // totalDisc and totalBeforeDisc are the same product, so
                                    // afterDisc is always 0.
                                    val totalDisc = newQty * (it.sellingPrice ?: 0)
                                    val totalBeforeDisc = newQty * (it.sellingPrice ?: 0)
                                    val afterDisc = totalBeforeDisc - totalDisc
                                    it.qty = newQty
                                    it.subtotalBeforeDiscount = totalBeforeDisc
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
                        // For discount and multiple promos the cart lines subtract their stored
                        // discount once, and the reward line takes the per-unit discount times the
                        // new quantity.
                        promoKey.items.forEach {
                            if(it.productVariantId != null) {
                                val productInserted = tmpPromoAssign.firstOrNull { trx -> trx.productVariantId == it.productVariantId }
                                if(productInserted != null) {
                                    val newQty = (it.qty ?: 0) + productInserted.qty
                                    val totalBeforeDisc = newQty * (it.sellingPrice ?: 0)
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
                                    // The per-unit value is Int division of the new line's
                                    // discount by its quantity before the multiplication.
                                    it.discount = newQty * ((promoInserted.discount?.let { it1 -> it1/promoInserted.qty } ?: 0))
                                    it.subtotalAfterDiscount = (it.discount ?: 0) * (-1)
                                }
                            }
                        }
                    }
                }
            } else {
                // A failed check ends the rounds.
                toExecuted = 0
            }
        }while(toExecuted != 0)

        // Only the promo lines collected in listAssign are inserted; the cart rows already in the
        // database are left as they were.
        insertMany(listAssign)

        return listed
    }

    fun deleteAssignPromo() = tmpTransactionDao.deleteAssignPromo()

    fun insertMany(item: List<TmpTransaction>) = tmpTransactionDao.insertMany(item)

    /**
     * Applies each selected promo in list order, taking the discount type, value, add-ons and cap
     * from its first reward. A promo with no reward rows is skipped. Each applyPromo2 call
     * rewrites the cart, so later promos see only the units earlier promos left unassigned.
     */
    fun applyPromo(selectedPromo: List<SelectedPromo>) {
        for (promo in selectedPromo) {
            val promoReward = listPromoReward(promo.promoId)
            if (!promoReward.isNullOrEmpty()) {
                // promoRewardItemId is passed on for free-item promos that grant a single chosen
                // reward.
                applyPromo2(promoReward[0].discountTypeId, promoReward[0].discountValue, promoReward[0].addOnDiscount, promoReward[0].maxDiscount, promo.promoId, promo.promoRewardItemId)
            }
        }
    }

    /**
     * Works like applyPromo but calls applyPromoSospay, which inserts promo lines without
     * rewriting the cart rows.
     */
    fun applyPromoSospay2(selectedPromo: List<SelectedPromo>) {
        for (promo in selectedPromo) {
            val promoReward = listPromoReward(promo.promoId)
            // takeIf turns an empty reward list into null, so such a promo is skipped.
            promoReward?.takeIf { it.isNotEmpty() }?.let { applyPromoSospay(it[0].discountTypeId, it[0].discountValue, it[0].addOnDiscount, it[0].maxDiscount, promo.promoId, promo.promoRewardItemId) }
        }
    }
    /**
     * Declared to return a non-null PaymentMethod for the id.
     */
    fun getPaymentMethodById(paymentMethodId: Int) : PaymentMethod{
        return paymentMethodDao.getPaymentMethodById(paymentMethodId)
    }

    /**
     * Declared to return a non-null PaymentMethod for the code.
     */
    fun getPaymentMethodByCode(code : String) : PaymentMethod{
        return paymentMethodDao.getPaymentMethodByCode(code)
    }

    // type: 0 = all categories, 1 = by category, 2 = by variant, 3 = by product
    private fun shoppingCardIteration(type: Int,
                                      categoryId: Int? = null,
                                      productId: Int? = null,
                                      variantId: Int? = null,
                                      requestPromoQty: Int = 1,
                                      minTransaction: Int? = null
    ) : Boolean{
        // Each type compares one DAO quantity total against requestPromoQty and, when
        // minTransaction is given, the matching amount total as well. Both must pass.
        when (type) {
            0 -> {
                // Type 0 needs a non-null categoryId even though it reads the totals for all
                // categories; a null gives false.
                return categoryId?.let {
                    // Example: 3 units against a requested 2 pass on quantity, but an amount of
                    // 8000 against a minTransaction of 10000 makes the result false.
                    var isEligible = tmpTransactionDao.totalQtyAllCategory() >= requestPromoQty
                    if (minTransaction != null) {
                        val totalAmount = tmpTransactionDao.totalAmountAllCategory()
                        isEligible = isEligible && totalAmount >= minTransaction
                    }
                    isEligible
                }?:false
            }
            1 -> {
                return categoryId?.let {
                    var isEligible = tmpTransactionDao.totalQtyByCategoryId(categoryId) >= requestPromoQty
                    if (minTransaction != null) {
                        val totalAmount = tmpTransactionDao.totalAmountByCategoryId(categoryId)
                        isEligible = isEligible && totalAmount >= minTransaction
                    }
                    isEligible
                }?: false
            }
            2 -> {
                return variantId?.let {
                    var isEligible = tmpTransactionDao.totalQtyByVariantId(variantId) >= requestPromoQty
                    if (minTransaction != null) {
                        val totalAmount = tmpTransactionDao.totalAmountByVariantId(variantId)
                        isEligible = isEligible && totalAmount >= minTransaction
                    }
                    isEligible
                }?: false
            }
            3 -> {
                return productId?.let {
                    var isEligible = tmpTransactionDao.totalQtyByProductId(productId) >= requestPromoQty
                    if (minTransaction != null) {
                        val totalAmount = tmpTransactionDao.totalAmountByProductId(productId)
                        isEligible = isEligible && totalAmount >= minTransaction
                    }
                    isEligible
                }?: false
            }
            else -> {
                // An unknown type is never eligible.
                return false
            }
        }
    }

    /**
     * Fetches one page of QRIS payment records from the server. The result is wrapped in
     * NetworkOnlyResource, so it is never cached in the local database. The defaults are empty
     * filters and page 1.
     */
    fun getListPaymentQris(customerName: String = "", startDate: String = "", endDate: String = "", issuerId: Long = 0, p_index: Int = 1)
            : LiveData<Resource<ResPagination<JalinPayment>>> {
        // The resource runs its call on the shared AppExecutors instance and exposes its state
        // through asLiveData.
        return object : NetworkOnlyResource<ResPagination<JalinPayment>, ResPagination<JalinPayment>>(AppExecutors.getInstance()) {

            /**
             * The response body is handed on unchanged; no mapping takes place.
             */
            override fun handleCallResult(item: ResPagination<JalinPayment>): ResPagination<JalinPayment> {
                return item
            }

            /**
             * customerName is sent as the phone argument and issuerId as currency, and the page
             * size is always "50".
             */
            override fun createCall(): LiveData<ApiResponse<ResPagination<JalinPayment>>> {
                return orderInterface.getListPaymentQris(
                    startDate = startDate,
                    endDate = endDate,
                    phone = customerName,
                    currency = issuerId,
                    pSize = "50",
                    pIndex = p_index
                )
            }
        }.asLiveData()
    }
}
