/*
 * Room DAO for the product_unit table, offering LiveData reads, single-row writes and a bulk
 * replace of the whole table.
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
import velrolia.tech.pasarind.database.model.ProductUnit

@Dao
interface ProductUnitDao {
  @Query("SELECT * FROM product_unit")
  fun getAll(): LiveData<List<ProductUnit>>

  /**
   * Uses Room's default ABORT strategy, so a duplicate primary key throws here, while insertMany
   * replaces the existing row.
   */
  @Insert
  fun insert(vararg item: ProductUnit)

  @Update
  fun update(item: ProductUnit)

  @Delete
  fun deleteSingle(vararg productUnit: ProductUnit)

  @Query("SELECT * FROM product_unit LIMIT 1")
  fun findFirst(): LiveData<ProductUnit>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertMany(items: List<ProductUnit>)

  /**
   * The transaction rolls the delete back if the insert fails, so the table never stays empty.
   */
  @Transaction
  fun deleteAndInsert(item: List<ProductUnit>) {
    deleteAll()
    insertMany(item)
  }

  @Query("DELETE FROM product_unit")
  fun deleteAll()
}
