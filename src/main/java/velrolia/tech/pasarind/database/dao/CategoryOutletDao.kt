package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import velrolia.tech.pasarind.database.model.CategoryOutlet

@Dao
interface CategoryOutletDao {

    /**
     * REPLACE on update deletes any other row that would clash on a unique key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSingle(vararg category: CategoryOutlet)

    @Delete
    fun deleteSingle(vararg category: CategoryOutlet)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSingle(vararg category: CategoryOutlet)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(categories: List<CategoryOutlet>)

    @Query(value = "DELETE FROM tb_category_outlet")
    fun deleteAll()

    @Query(value ="SELECT * FROM tb_category_outlet WHERE name = :categoryName LIMIT 1")
    fun findByName(categoryName: String): CategoryOutlet

    /**
     * Same-name lookup that excludes the row with this id, so a row is not matched against itself.
     */
    @Query(value ="SELECT * FROM tb_category_outlet WHERE name = :categoryName AND id != :categoryId LIMIT 1")
    fun findByNameAndId(categoryName: String, categoryId: String): CategoryOutlet

    /**
     * Atomic swap. An empty list empties the table.
     */
    @Transaction
    fun deleteAndInsert(categories: List<CategoryOutlet>){
        deleteAll()
        insertMany(categories)
    }

    @Query("select * from tb_category_outlet order by name asc")
    fun getAll(): LiveData<List<CategoryOutlet>>

    /**
     * count(id) counts rows with a non-null id. The LiveData re-emits after each write to
     * tb_category_outlet.
     */
    @Query("select count(id) from tb_category_outlet")
    fun getTotalCategory(): LiveData<Int>
}
