/*
 * Keeps a working list of sale items in the local database through the DAO, turning add and remove
 * taps into inserts, quantity updates or deletes. Products are matched by productId, so adding the
 * same product again bumps its existing row instead of adding another, while extra charges carry
 * no productId and are always inserted as new rows. The remaining methods pass straight through to
 * the DAO, returning its LiveData for observers or its affected-row count for writes.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.TemporaryTransactionDao
import velrolia.tech.pasarind.database.model.TemporaryTransaction

class TemporaryTransactionRepository constructor(application: Application){

    private val temporaryTransactionDao: TemporaryTransactionDao

    init {
        // The !! makes construction throw if getInstance returns null, so the DAO field is never
        // left unset.
        val database = AppDatabase.getInstance(application)!!
        temporaryTransactionDao = database.temporaryTransactionDao()
    }

    fun addTransaction(productId: String, productName: String, productImage: String, itemPrice: String){

        val checkExistOnDb = temporaryTransactionDao.checkByProductId(productId)

        // No row for this product yet, so one is inserted with a null id, the strings "1" and "0",
        // and itemPrice in four of the slots.
        if (checkExistOnDb == null){
            val insertProduct = TemporaryTransaction(
                null,
                productId,
                productName,
                productImage,
                "1",
                itemPrice,
                itemPrice,
                "0",
                itemPrice,
                itemPrice,
                "",
                null
            )

            temporaryTransactionDao.addSingle(insertProduct)
        }else{
            // Existing row example: qty 2, sellingPrice 5000 and discount 1000 give qty 3, price
            // 15000 and discounted price 14000; null fields count as 0.
            val updItem = (checkExistOnDb.qty?.toInt() ?: 0) + 1
            val updPrice = updItem * (checkExistOnDb.sellingPrice?.toInt() ?: 0)
            val updIncludeDiscountPrice = updItem * (checkExistOnDb.sellingPrice?.toInt() ?: 0) - (checkExistOnDb.discount?.toInt() ?: 0)

            temporaryTransactionDao.updateItem(checkExistOnDb.id!!, updItem, updPrice, updIncludeDiscountPrice)
        }
    }

    fun addTransactionExtraCharge(productName: String, productImage: String, itemPrice: String){
        // productId is null here, so this path never takes addTransaction's merge branch and each
        // call adds its own line; the name is also stored in the last text slot.
        val insertProduct = TemporaryTransaction(
            null,
            null,
            productName,
            productImage,
            "1",
            itemPrice,
            itemPrice,
            "0",
            itemPrice,
            itemPrice,
            productName,
            null
        )

        temporaryTransactionDao.addSingle(insertProduct)
    }

    fun addSingle(temp: TemporaryTransaction) {
        temporaryTransactionDao.addSingle(temp)
    }

    fun getAllTransaction(): LiveData<List<TemporaryTransaction>> = temporaryTransactionDao.getAllTransaction()

    fun getTotalTransaction(): LiveData<Long> = temporaryTransactionDao.getTotalTransaction()

    fun getDetailTransaction(transactionId: Int): LiveData<TemporaryTransactionDao.DetailTransaction> = temporaryTransactionDao.getDetailTransaction(transactionId)

    fun deleteItemTransaction(transactionId: Int): Int = temporaryTransactionDao.deleteItem(transactionId)

    fun getTotalTransactionSubOrderIdIsNull(): LiveData<Long> = temporaryTransactionDao.getTotalTransactionSubOrderIdIsNull()

    fun deleteAllTemporary(): Int = temporaryTransactionDao.deleteAllTemporary()

    fun update(transactionId: Int, qty: Int, sellingPrice: Int, discount: Int, beforeDiscount: Int, afterDiscount: Int, description: String): Int = temporaryTransactionDao.update(transactionId, qty, sellingPrice, discount, beforeDiscount, afterDiscount, description)

    /**
     * Recomputes totals from the passed itemPrice, not the stored sellingPrice, and does nothing
     * when no row matches the productId.
     */
    fun decreaseTransaction(productId: String, itemPrice: String){
        val checkExistOnDb = temporaryTransactionDao.checkByProductId(productId)
        checkExistOnDb?.let {
            var updItem =  it.qty?.toInt()?:0
            if (updItem > 0){
                updItem -= 1
                // Example: qty 3, itemPrice 5000 and discount 1000 give qty 2, price 10000 and
                // discounted price 9000.
                val updPrice = itemPrice.toInt()* updItem
                val updIncludeDiscountPrice = (itemPrice.toInt()* updItem) - (it.discount?.toInt()?:0)

                // Reaching zero deletes the row instead of storing a zero quantity; a stored qty
                // of 0 or null is deleted as well.
                if (updItem > 0){
                    temporaryTransactionDao.updateItem(it.id!!, updItem, updPrice, updIncludeDiscountPrice)
                }else{
                    temporaryTransactionDao.deleteItem(it.id!!)
                }
            }else{
                temporaryTransactionDao.deleteItem(it.id!!)
            }
        }
    }

    fun updateExtraCharge(transactionId: Int, orderName: String, itemPrice: Int): Int = temporaryTransactionDao.updateExtraCharge(transactionId, orderName, itemPrice)
}
