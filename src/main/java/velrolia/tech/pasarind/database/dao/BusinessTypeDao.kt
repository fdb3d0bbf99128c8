/*
 * Holds business types for observers, sorted by name, and supports single inserts, single updates
 * and a full transactional reload.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import velrolia.tech.pasarind.database.model.BusinessType

@Dao
interface BusinessTypeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSingle(vararg item: BusinessType)

    /**
     * Matches rows by primary key, so an item with no stored row is skipped, not inserted. REPLACE
     * only decides what happens when the new values clash with another row's unique constraint.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSingle(vararg item: BusinessType)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<BusinessType>)

    @Query(value = "DELETE FROM business_type")
    fun deleteAll()

    /**
     * Delete and insert commit as one, so a failed insert keeps the previous types.
     */
    @Transaction
    fun deleteAndInsert(items: List<BusinessType>){
        deleteAll()
        insertMany(items)
    }

    @Query("select * from business_type order by name asc")
    fun getAll(): LiveData<List<BusinessType>>
}
