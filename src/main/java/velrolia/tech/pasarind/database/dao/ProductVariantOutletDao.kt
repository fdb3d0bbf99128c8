package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.ProductVariantOutlet

@Dao
interface ProductVariantOutletDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSingle(vararg item: ProductVariantOutlet)

    @Query("DELETE FROM product_variant_outlet")
    fun deleteAll()

    @Query("SELECT productId, id as variantId, categoryId FROM product_variant_outlet WHERE id = :variantId")
    fun getDetailVariant(variantId: Int): DetailVariant

    @Query("SELECT id, name, categoryId, productId, productName, productImage, sellingPrice, " +
            "unlimited, stock, productUnitName FROM product_variant_outlet")
    fun getAll(): LiveData<List<ProductVariantOutlet>>

    /**
     * Ordering by id makes the picked variant the one with the lowest id, not whichever row SQLite
     * returns first.
     */
    @Query("SELECT * FROM product_variant_outlet WHERE productId = :productId ORDER BY id LIMIT 1")
    fun getFirstVariantByProductId(productId: Int): LiveData<ProductVariantOutlet>

    /**
     * qty is not selected, so it stays null in every returned row.
     */
    @Query("SELECT id, name, categoryId, productId, productName, productImage, sellingPrice, unlimited, stock, productUnitName FROM product_variant_outlet WHERE productId = :productId ORDER BY ordering, categoryOrdering, sellingPrice")
    fun getListVariantByProductId(productId: Int): LiveData<List<VariantOutlet>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<ProductVariantOutlet>)

    /**
     * Delete and insert run in one transaction, so observers of getAll never see an empty table,
     * and a failed insert rolls back the delete.
     */
    @Transaction
    fun deleteAndInsert(items: List<ProductVariantOutlet>) {
        deleteAll()
        insertMany(items)
    }

    data class VariantOutlet(
        var id: Int,
        var name: String,
        var categoryId: Int,
        var productId: Int,
        var productName: String,
        var productImage: String?,
        var sellingPrice: Int = 0,
        var unlimited: Int = 0,
        var stock: Int? = null,
        var productUnitName: String? = "",
        var qty: Int? = null,
    )

    data class DetailVariant(
        var productId: Int,
        var variantId: Int,
        var categoryId: Int,
    )
}
