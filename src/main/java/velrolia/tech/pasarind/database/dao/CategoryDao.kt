/*
 * Manages product categories in the category table: single and bulk writes, a transactional full
 * reload, a live list by label, and blocking lookups by label for checking whether a label is
 * taken. The lookups run on the caller's thread and return one row, unlike getAll.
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
import velrolia.tech.pasarind.database.model.Category

@Dao
interface CategoryDao {

    /**
     * Rows are found by primary key, and a category with no stored row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSingle(vararg category: Category)

    /**
     * Deletes by primary key only, so the other fields of the passed object need not match the
     * stored row.
     */
    @Delete
    fun deleteSingle(vararg category: Category)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSingle(vararg category: Category)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(categories: List<Category>)

    @Query(value = "DELETE FROM category")
    fun deleteAll()

    /**
     * Exact match on label. LIMIT 1 returns a single row even when several share the label.
     */
    @Query(value ="SELECT * FROM category WHERE label = :categoryName LIMIT 1")
    fun findByName(categoryName: String): Category

    /**
     * Finds another category with this label, skipping the row whose categoryId equals categoryId.
     */
    @Query(value ="SELECT * FROM category WHERE label = :categoryName AND categoryId != :categoryId LIMIT 1")
    fun findByNameAndId(categoryName: String, categoryId: String): Category

    /**
     * Atomic reload: an empty list leaves no categories, and a failed insert restores the old
     * ones.
     */
    @Transaction
    fun deleteAndInsert(categories: List<Category>){
        deleteAll()
        insertMany(categories)
    }

    /**
     * Label order uses SQLite's default binary comparison, so uppercase labels sort before
     * lowercase ones unless the column declares another collation.
     */
    @Query("select * from category order by label asc")
    fun getAll(): LiveData<List<Category>>

}
