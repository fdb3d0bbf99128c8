/*
 * A Room DAO for tmp_transaction_promo. Rows are inserted one at a time, updated or deleted by
 * tmpTransactionId, or cleared together. The totals methods add up qty across every row that
 * shares a category, product or variant id.
 */
package velrolia.tech.pasarind.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.database.model.TmpTransactionPromo

@Dao
interface TmpTransactionPromoDao {
    @Query("SELECT * FROM tmp_transaction_promo")
    fun getAllTransaction(): MutableList<TmpTransactionPromo>

    @Query("DELETE FROM tmp_transaction_promo")
    fun deleteAllData(): Int

    @Query("DELETE FROM tmp_transaction_promo WHERE tmpTransactionId = :tmpTransactionId")
    fun deleteByTmpTransactionId(tmpTransactionId: Int): Int

    /**
     * Returns null when no row has this tmpTransactionId.
     */
    @Query("SELECT * FROM tmp_transaction_promo WHERE tmpTransactionId = :tmpTransactionId")
    fun findByTmpTransactionId(tmpTransactionId: Int): TmpTransactionPromo?

    @Query("SELECT SUM(A.qty) FROM tmp_transaction_promo A WHERE A.categoryId = :categoryId")
    fun totalTransactionByCategoryId(categoryId: Int): Int

    /**
     * Rows with the same productId add together, e.g. qty 2 and 3 give 5.
     */
    @Query("SELECT SUM(A.qty) FROM tmp_transaction_promo A WHERE A.productId = :productId")
    fun totalTransactionByProductId(productId: Int): Int

    @Query("SELECT SUM(A.qty) FROM tmp_transaction_promo A WHERE A.productVariantId = :variantId")
    fun totalTransactionByVariantId(variantId: Int): Int

    /**
     * With no conflict strategy, Room's default ABORT makes a duplicate key throw; the returned
     * Long is the new rowId.
     */
    @Insert
    fun insertSingle(item: TmpTransactionPromo): Long

    /**
     * Pairs an id string with a list of TmpTransaction rows; no query in this DAO returns it.
     */
    data class gPromo(val id: String, var items: List<TmpTransaction>)

    @Query("UPDATE tmp_transaction_promo SET qty = :qty WHERE tmpTransactionId = :tmpTransactionId")
    fun updateItem(tmpTransactionId: Int, qty: Int): Int
}
