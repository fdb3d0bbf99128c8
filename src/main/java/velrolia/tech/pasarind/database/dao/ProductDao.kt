/*
 * Manages products with single and bulk writes, a transactional reload, and observed reads: all
 * products ordered by name, one category's products as ProductJoinTempTransaction results, and
 * live counts of products and distinct categories.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import velrolia.tech.pasarind.database.model.Product
import velrolia.tech.pasarind.database.model.ProductJoinTempTransaction

@Dao
interface ProductDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSingle(vararg product: Product)

    /**
     * Deletes by primary key; the other fields of the passed product need not match.
     */
    @Delete
    fun deleteProduct(vararg product: Product)

    /**
     * Matched by primary key, so a product with no stored row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateProduct(vararg product: Product)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProducts(products: List<Product>)

    @Query("select * from products  where categoryId = :categoryId order by name asc")
    @Transaction
    fun getListProductByCategory(categoryId: String): LiveData<List<ProductJoinTempTransaction>>

    @Query(value = "DELETE FROM products")
    fun deleteAll()

    @Transaction
    fun deleteAndInsert(products: List<Product>){
        deleteAll()
        insertProducts(products)
    }

    @Query("select * from products order by name asc")
    fun getAllProduct(): LiveData<List<Product>>

    /**
     * Counts rows with a non-null productId and re-emits after each write to products.
     */
    @Query("select count(productId) from products")
    fun getTotalProduct(): LiveData<Int>

    /**
     * Counts distinct categoryId values among products. NULL categories are not counted, and
     * categories with no products never appear.
     */
    @Query("select count(distinct(categoryId)) from products")
    fun getTotalCategory(): LiveData<Int>
}
