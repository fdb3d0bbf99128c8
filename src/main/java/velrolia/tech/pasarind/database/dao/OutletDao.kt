/*
 * Caches outlets with a transactional reload and deletion by id. Reads are ordered by outletId and
 * come either observed or blocking.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Outlet

@Dao
interface OutletDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item : Outlet)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<Outlet>)

    @Query(value = "DELETE FROM outlet")
    fun deleteAll()

    @Query(value = "DELETE FROM outlet WHERE outletId = :outletId")
    fun deleteOutlet(outletId: Int)

    /**
     * One transaction, so observers of getAllOutlet never see the table empty in between.
     */
    @Transaction
    fun deleteAndInsert(items: List<Outlet>){
        deleteAll()
        insertMany(items)
    }

    /**
     * The outlet with the lowest outletId; an empty table emits null.
     */
    @Query(value = "select * from outlet order by outletId asc limit 1")
    fun findFirst(): LiveData<Outlet>

    /**
     * Same rows as getAllOutlet, but returned directly on the calling thread, so it blocks and
     * gives one snapshot with no later updates.
     */
    @Query("SELECT * FROM outlet ORDER BY outletId ASC")
    fun getAllOutletNotObserve(): List<Outlet>

    @Query("select * from outlet ORDER BY outletId ASC")
    fun getAllOutlet(): LiveData<List<Outlet>>
}
