package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.private_interface.OrderInterface
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.PaymentMethodDao
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.database.dao.PromoDao
import velrolia.tech.pasarind.database.dao.TmpTransactionDao
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.database.model.PromoConditionItem
import velrolia.tech.pasarind.database.model.TmpTransaction

class TmpTransactionRepository(application: Application) {

    private val orderInterface: OrderInterface = DataSource.Private.order
    private val tmpTransactionDao: TmpTransactionDao
    private val promoDao: PromoDao

    private val paymentMethodDao: PaymentMethodDao

    private val productOutletDao: ProductOutletDao

    init {
        val db = AppDatabase.getInstance(application)
        // The !! on each instance throws during construction if getInstance returns null.
        tmpTransactionDao = db!!.tmpTransactionDao()

        val db2 = AppDatabase.getInstance(application)
        promoDao = db2!!.promoDao()

        val db3 = AppDatabase.getInstance(application)
        paymentMethodDao = db3!!.paymentMethodDao()

        val db4 = AppDatabase.getInstance(application)
        productOutletDao = db4!!.productOutletDao()
    }

    fun getAllTransaction(): LiveData<List<TmpTransaction>> {
        return tmpTransactionDao.allTransaction
    }

    fun getAllTransaction2(): LiveData<List<TmpTransaction>> {
        return tmpTransactionDao.allTransaction2
    }

    /**
     * This returns a plain List instead of LiveData, so the query runs on the calling thread.
     */
    fun getAllTransaction3(): List<TmpTransactionDao.TmpTransactionPromoFilter> {
        return tmpTransactionDao.allTransaction3
    }

    fun getAllTransaction4(): LiveData<List<TmpTransaction>> {
        return tmpTransactionDao.allTransaction4
    }

    fun getAllTransaction5(): LiveData<List<TmpTransaction>> {
        return tmpTransactionDao.allTransaction5
    }



    /**
     * The getter reads the DAO on every access; the value is not cached.
     */
    val countTemporaryTransaction: Int
        get() = tmpTransactionDao.countTemporaryTransaction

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
        // One row is kept per productVariantId, so adding a variant that is already in the list
        // bumps its quantity instead of inserting a duplicate.
        val transaction = tmpTransactionDao.findByProductVariantId(_productVariantId)
        if (transaction == null) {
            // New items start at qty 1 with no discount, in the waiting-list state, with no order
            // or reference code yet.
            val tmpTransaction = TmpTransaction(
                id = null,
                productVariantId = _productVariantId,
                title = _title,
                subtitle = _subtitle,
                description = _description,
                image = _image,
                qty = 1,
                sellingPrice = _itemPrice,
                price = _itemPrice,
                discount = 0,
                beforeDiscount = _itemPrice,
                afterDiscount = _itemPrice,
                refCode = null,
                orderId = null,
                state = OrderItem.State.STATE_WAITING_LIST.state
            )
            tmpTransactionDao.insertSingle(tmpTransaction)
        } else {
            // Totals are recomputed from the unit selling price, and the stored discount is
            // subtracted once from the whole line. For example, sellingPrice 5000 and discount
            // 1000 with qty going 2 to 3 give beforeDiscount 15000 and afterDiscount 14000.
            val qty = transaction.qty + 1
            tmpTransactionDao.updateItem(
                transaction.id!!,
                qty,
                (transaction.sellingPrice ?: 0) * qty,
                (transaction.sellingPrice ?: 0) * qty - (transaction.discount ?: 0),
            )
        }
    }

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
        // Unlike addNewTmpTransaction, an existing row gets its quantity replaced by _qty, not
        // increased. A row at qty 3 called with _qty 2 ends at qty 2.
        val transaction = tmpTransactionDao.findByProductVariantId(_productVariantId)
        if (transaction == null) {
            val tmpTransaction = TmpTransaction(
                id = null,
                productVariantId = _productVariantId,
                title = _title,
                subtitle = _subtitle,
                description = _description,
                image = _image,
                qty = _qty,
                sellingPrice = _itemPrice,
                price = _itemPrice,
                discount = 0,
                beforeDiscount = _itemPrice*_qty,
                afterDiscount = _itemPrice*_qty,
                refCode = null,
                orderId = null,
                state = OrderItem.State.STATE_WAITING_LIST.state
            )
            tmpTransactionDao.insertSingle(tmpTransaction)
        } else {
            tmpTransactionDao.updateItem(
                transaction.id!!,
                _qty,
                (transaction.sellingPrice ?: 0) * _qty,
                (transaction.sellingPrice ?: 0) * _qty - (transaction.discount ?: 0),
            )
        }
    }

    fun deleteAllTmpTransaction(): Int {
        return tmpTransactionDao.deleteAllTmpTransaction()
    }

    fun deleteTmpTransactionById(tmpTransactionId: Int) {
        tmpTransactionDao.deleteTmpTransactionById(tmpTransactionId)
    }

    fun deleteTmpTransactionByVariantId(productVariantId: Int) {
        tmpTransactionDao.deleteTmpTransactionByVariantId(productVariantId)
    }

    fun addSingle(temp: TmpTransaction): Long {
        return tmpTransactionDao.insertSingle(temp)
    }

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

    fun updateDescription(transactionId: Int, description: String) {
        tmpTransactionDao.updateDescription(transactionId, description)
    }

    fun updateSellingPrice(transactionId: Int, sellingPrice: Int) {
        tmpTransactionDao.updateSellingPrice(transactionId, sellingPrice)
    }

    val totalTransactionSubOrderIdIsNull: LiveData<Long>
        get() = tmpTransactionDao.totalTransactionSubOrderIdIsNull

    val totalTmpTransaction: LiveData<Long>
        get() = tmpTransactionDao.totalTmpTransaction

    fun getDetailTransaction(transactionId: Int): LiveData<TmpTransactionDao.DetailTransaction?> {
        return tmpTransactionDao.getDetailTransaction(transactionId)
    }


    fun addTransactionExtraCharge(title: String, itemPrice: Int) {
        // Extra charges carry no productVariantId and skip the lookup, so every call inserts a
        // separate row with qty 1.
        val tmpTransaction = TmpTransaction(
            id = null,
            productVariantId = null,
            title = title,
            subtitle = title,
            description = null,
            image = null,
            qty = 1,
            sellingPrice = itemPrice,
            price = itemPrice,
            discount = 0,
            beforeDiscount = itemPrice,
            afterDiscount = itemPrice,
            refCode = null,
            orderId = null,
            state = OrderItem.State.STATE_WAITING_LIST.state
        )
        tmpTransactionDao.insertSingle(tmpTransaction)
    }

    fun updateExtraCharge(transactionId: Int, orderName: String, itemPrice: Int) {
        tmpTransactionDao.updateExtraCharge(transactionId, orderName, itemPrice,  itemPrice,itemPrice,itemPrice)
        tmpTransactionDao.updateExtraCharge(transactionId, orderName, itemPrice, itemPrice,itemPrice,itemPrice)
    }

    fun getPromoDetail(promoId: Int): Promo {
        return promoDao.detail(promoId)
    }

    fun getPromoDetailNullable(promoId: Int): Promo? {
        return promoDao.detailNullable(promoId)
    }



    private fun getPromoCondition(promoId: Int): List<PromoConditionItem?> {
        return promoDao.getPromoCondition(promoId)
    }

    // end - Transaction region
}
