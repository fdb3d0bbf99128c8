package velrolia.tech.pasarind.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.ProductCategory

@Dao
interface ProductCategoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item : ProductCategory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<ProductCategory>)

    @Query(value = "DELETE FROM product_category")
    fun deleteAll()

    /**
     * Atomic reload of product_category. An empty list clears it, and a failed insert restores
     * the old rows.
     */
    @Transaction
    fun deleteAndInsert(item: List<ProductCategory>){
        deleteAll()
        insertMany(item)
    }
}
