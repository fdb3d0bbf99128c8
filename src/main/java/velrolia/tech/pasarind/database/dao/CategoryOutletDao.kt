/*
 * Offers the same set of operations as the category DAO, applied to the CategoryOutlet table, plus
 * a live count of rows. Blocking label lookups support checking whether a label is free, and
 * getAll and getTotalCategory re-emit after writes.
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
import velrolia.tech.pasarind.database.model.CategoryOutlet

@Dao
interface CategoryOutletDao {

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSingle(vararg category: CategoryOutlet)

    @Delete
    fun deleteSingle(vararg category: CategoryOutlet)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSingle(vararg category: CategoryOutlet)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(categories: List<CategoryOutlet>)

    @Query(value = "DELETE FROM CategoryOutlet")
    fun deleteAll()

    /**
     * Exact label match. When several rows share the label, LIMIT 1 without ORDER BY returns any
     * one of them.
     */
    @Query(value ="SELECT * FROM CategoryOutlet WHERE label = :categoryName LIMIT 1")
    fun findByName(categoryName: String): CategoryOutlet

    /**
     * Returns a row only when another categoryId carries the same label. For example, label 'Food'
     * on ids 'x' and 'y', checked with categoryId 'x', returns 'y'; with only 'x' stored, it
     * returns nothing.
     */
    @Query(value ="SELECT * FROM CategoryOutlet WHERE label = :categoryName AND categoryId != :categoryId LIMIT 1")
    fun findByNameAndId(categoryName: String, categoryId: String): CategoryOutlet

    /**
     * The wipe and the bulk insert share one transaction, so the count and the list change in a
     * single emission.
     */
    @Transaction
    fun deleteAndInsert(categories: List<CategoryOutlet>){
        deleteAll()
        insertMany(categories)
    }

    @Query("select * from CategoryOutlet order by label asc")
    fun getAll(): LiveData<List<CategoryOutlet>>

    /**
     * count(categoryId) counts rows with a non-null categoryId. The LiveData re-emits after each
     * write to CategoryOutlet.
     */
    @Query("select count(categoryId) from CategoryOutlet")
    fun getTotalCategory(): LiveData<Int>
}
