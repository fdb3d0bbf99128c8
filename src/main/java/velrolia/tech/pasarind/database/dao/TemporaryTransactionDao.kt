/*
 * A Room DAO for the temporary_transaction table. Callers can insert with replace, watch all rows
 * or qty totals as LiveData, and rewrite price and qty columns by transactionId. They can also
 * delete one row or the whole table, and find a row by product id. Writes return the number of
 * rows they changed. getDetailTransaction maps one row into DetailTransaction and works out two
 * subtotals in SQL.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import velrolia.tech.pasarind.database.model.TemporaryTransaction

@Dao
interface TemporaryTransactionDao {
    /**
     * REPLACE means an item whose primary key already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSingle(vararg item: TemporaryTransaction)

    @Query("SELECT * FROM temporary_transaction")
    fun getAllTransaction(): LiveData<List<TemporaryTransaction>>

    @Query("DELETE FROM temporary_transaction")
    fun deleteAllTemporary(): Int

    /**
     * beforeDiscount is written to itemPrice and afterDiscount to subtotalAfterDiscount. Returns
     * the number of rows changed, 0 when the id is absent.
     */
    @Query("UPDATE temporary_transaction SET qty = :qty, sellingProductPrice = :sellingPrice,  itemPrice = :beforeDiscount, discount = :discount, subtotalAfterDiscount = :afterDiscount, description = :description WHERE transactionId = :transactionId")
    fun update(
            transactionId: Int,
            qty: Int,
            sellingPrice: Int,
            discount: Int,
            beforeDiscount: Int,
            afterDiscount: Int,
            description: String?
    ): Int

    @Query("DELETE FROM temporary_transaction WHERE transactionId = :transactionId")
    fun deleteItem(transactionId: Int): Int

    /**
     * Changes only qty and the two price columns; sellingProductPrice, discount and description
     * keep their old values, unlike update above.
     */
    @Query("UPDATE temporary_transaction SET qty = :qty, itemPrice = :beforeDiscount, subtotalAfterDiscount = :afterDiscount WHERE transactionId = :transactionId")
    fun updateItem(transactionId: Int, qty: Int, beforeDiscount: Int, afterDiscount: Int): Int

    /**
     * orderName is written into productName, so an extra charge reuses the product name column for
     * its label.
     */
    @Query("UPDATE temporary_transaction SET itemPrice = :itemPrice, productName = :orderName WHERE transactionId = :transactionId")
    fun updateExtraCharge(transactionId: Int, orderName: String?, itemPrice: Int): Int

    /**
     * subtotalBeforeDiscount is subtotalAfterDiscount plus discount, e.g. 9000 + 1000 = 10000.
     * subtotal is sellingProductPrice times qty, e.g. 5000 × 2 = 10000. DetailTransaction has no
     * subtotal or variantId field, so those two columns are not mapped.
     */
    @Query("SELECT A.transactionId AS transactionId, A.productName As productName, A.sellingProductPrice AS sellingPrice, A.qty, A.subtotalAfterDiscount AS subtotalAfterDiscount, A.discount, A.itemPrice AS itemPrice, (A.subtotalAfterDiscount + A.discount) AS subtotalBeforeDiscount, (A.sellingProductPrice * A.qty) AS subtotal, A.description, NULL AS variantId, A.product_image AS productImage FROM temporary_transaction A WHERE A.transactionId = :transactionId")
    fun getDetailTransaction(transactionId: Int): LiveData<DetailTransaction>

    /**
     * Sums qty over every row, including rows that have a subOrderId, unlike the filtered total
     * below.
     */
    @Query("SELECT SUM(qty) FROM temporary_transaction")
    fun getTotalTransaction(): LiveData<Long>

    /**
     * Counts only rows with no subOrderId. With no matching rows SUM yields NULL rather than 0.
     */
    @Query("SELECT SUM(qty) FROM temporary_transaction WHERE subOrderId IS NULL")
    fun getTotalTransactionSubOrderIdIsNull(): LiveData<Long>

    /**
     * LIMIT 1 keeps the first match if the product appears more than once, and null means none.
     */
    @Query("SELECT * FROM temporary_transaction WHERE fk_productId = :productId LIMIT 1")
    fun checkByProductId(productId: String): TemporaryTransaction?

    data class DetailTransaction(
            var transactionId: Int,
            var sellingPrice: Int?,
            var qty: Int?,
            var itemPrice: Long?,
            var subtotalBeforeDiscount: Long?,
            var subtotalAfterDiscount: Long?,
            var discount: Long?,
            var description: String?,
            var productName: String?,
            var productImage: String?
    )
}
