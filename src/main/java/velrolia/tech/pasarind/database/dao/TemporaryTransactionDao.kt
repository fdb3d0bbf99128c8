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
     * REPLACE deletes any row with the same primary key and inserts the new one, so re-adding an
     * existing id overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSingle(vararg item: TemporaryTransaction)

    /**
     * Room re-emits this LiveData whenever the table changes.
     */
    @Query("SELECT * FROM TemporaryTransaction")
    fun getAllTransaction(): LiveData<List<TemporaryTransaction>?>

    @Query("DELETE FROM TemporaryTransaction")
    fun deleteAllTemporary(): Int

    /**
     * beforeDiscount is written to item_price and afterDiscount to subtotal. Returns the number of
     * rows changed, 0 when the id is absent.
     */
    @Query("UPDATE TemporaryTransaction SET qty = :qty, selling_price = :sellingPrice,  item_price = :beforeDiscount, discount = :discount, subtotal = :afterDiscount, description = :description WHERE id = :transactionId")
    fun update(
            transactionId: Int,
            qty: Int,
            sellingPrice: Int,
            discount: Int,
            beforeDiscount: Int,
            afterDiscount: Int,
            description: String?
    ): Int

    @Query("DELETE FROM TemporaryTransaction WHERE id = :transactionId")
    fun deleteItem(transactionId: Int): Int

    @Query("UPDATE TemporaryTransaction SET qty = :qty, item_price = :beforeDiscount, subtotal = :afterDiscount WHERE id = :transactionId")
    fun updateItem(transactionId: Int, qty: Int, beforeDiscount: Int, afterDiscount: Int): Int

    @Query("UPDATE TemporaryTransaction SET item_price = :itemPrice, service = :orderName WHERE id = :transactionId")
    fun updateExtraCharge(transactionId: Int, orderName: String?, itemPrice: Int): Int

    /**
     * subtotalBeforeDiscount adds back the discount, e.g. subtotal 9000 with discount 1000 gives
     * 10000.
     */
    @Query("SELECT A.id AS transactionId, A.product_name As productName, A.selling_price AS sellingPrice, A.qty, A.subtotal, A.discount, A.item_price AS itemPrice, (A.subtotal + A.discount) AS subtotalBeforeDiscount, (A.harga_jual * A.qty) AS subtotalAfterDiscount, A.description, A.pv_variant_id AS variantId, A.product_image AS productImage FROM TemporaryTransaction A WHERE A.id = :transactionId")
    fun getDetailTransaction(transactionId: Int): LiveData<DetailTransaction?>?

    @Query("SELECT SUM(qty) FROM TemporaryTransaction")
    fun getTotalTransaction(): LiveData<Long>

    /**
     * Counts only rows with no sub_order. With no matching rows SUM yields NULL rather than 0.
     */
    @Query("SELECT SUM(qty) FROM TemporaryTransaction WHERE sub_order IS NULL")
    fun getTotalTransactionSubOrderIdIsNull(): LiveData<Long>

    /**
     * Only rows without a variant match. LIMIT 1 keeps the first match if the product appears more
     * than once, and null means none.
     */
    @Query("SELECT * FROM TemporaryTransaction WHERE pv_product_id = :productId AND pv_variant_id IS NULL LIMIT 1")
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
