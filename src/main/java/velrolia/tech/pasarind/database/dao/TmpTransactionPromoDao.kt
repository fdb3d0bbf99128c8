package velrolia.tech.pasarind.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.database.model.TmpTransactionPromo

@Dao
interface TmpTransactionPromoDao {
    @Query("SELECT * FROM TmpTransactionPromo")
    fun getAllTransaction(): MutableList<TmpTransactionPromo>

    @Query("DELETE FROM TmpTransactionPromo")
    fun deleteAllData(): Int

    @Query("DELETE FROM TmpTransactionPromo WHERE tmp_transaction_id = :tmpTransactionId")
    fun deleteByTmpTransactionId(tmpTransactionId: Int): Int

    /**
     * Returns null when no row has this tmp_transaction_id.
     */
    @Query("SELECT * FROM TmpTransactionPromo WHERE tmp_transaction_id = :tmpTransactionId")
    fun findByTmpTransactionId(tmpTransactionId: Int): TmpTransactionPromo?

    @Query("SELECT SUM(A.qty) FROM TmpTransactionPromo A WHERE A.cat_id = :categoryId")
    fun totalTransactionByCategoryId(categoryId: Int): Int

    /**
     * SUM is NULL in SQL when no row has this id.
     */
    @Query("SELECT SUM(A.qty) FROM TmpTransactionPromo A WHERE A.product_id = :productId")
    fun totalTransactionByProductId(productId: Int): Int

    @Query("SELECT SUM(A.qty) FROM TmpTransactionPromo A WHERE A.variant_id = :variantId")
    fun totalTransactionByVariantId(variantId: Int): Int

    /**
     * Without a conflict strategy Room aborts on a duplicate key. Returns the new row id.
     */
    @Insert
    fun insertSingle(item: TmpTransactionPromo): Long

    data class gPromo(val id: String, var items: List<TmpTransaction>)

    @Query("UPDATE TmpTransactionPromo SET qty = :qty WHERE tmp_transaction_id = :tmpTransactionId")
    fun updateItem(tmpTransactionId: Int, qty: Int): Int
}
