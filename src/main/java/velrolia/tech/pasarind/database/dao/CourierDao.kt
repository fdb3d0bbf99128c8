/*
 * Caches couriers with a transactional full reload and two observed reads: all couriers ordered by
 * code, and one courier from findFirst.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Courier

@Dao
interface CourierDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item : Courier)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<Courier>)

    @Query(value = "DELETE FROM courier")
    fun deleteAll()

    /**
     * Delete and insert commit together; an empty list clears the table.
     */
    @Transaction
    fun deleteAndInsert(item: List<Courier>){
        deleteAll()
        insertMany(item)
    }

    @Query("select * from courier order by code asc")
    fun getAll(): LiveData<List<Courier>>

    /**
     * Without ORDER BY, SQLite picks which row comes first, so it need not be the first by code
     * that getAll shows. An empty table emits null.
     */
    @Query(value = "select * from courier limit 1")
    fun findFirst(): LiveData<Courier>
}
