/*
 * Room access to the province table: inserts, a whole-table swap in one transaction, and
 * observable reads of all rows or of one row.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Province

@Dao
interface ProvinceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg item: Province)

    @Insert
    abstract fun insertMany(items: List<Province>)

    @Transaction
    open fun deleteAndInsert(item: List<Province>) {
        deleteAll()
        insertMany(item)
    }

    @Query("DELETE FROM province")
    abstract fun deleteAll()

    @Transaction
    @Query("SELECT * FROM province")
    abstract fun getAll(): LiveData<List<Province>>

    /**
     * There is no ORDER BY, so which province comes first is not fixed; an empty table emits null.
     */
    @Transaction
    @Query("SELECT * FROM province LIMIT 1")
    abstract fun findFirst(): LiveData<Province>
}
