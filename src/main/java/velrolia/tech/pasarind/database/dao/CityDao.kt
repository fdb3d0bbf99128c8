/*
 * Caches cities in the cities table, reloaded whole by deleteAndInsert and read as LiveData. Reads
 * return all cities or one province's cities, and every read is ordered by name.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.City

@Dao
interface CityDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item : City)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<City>)

    @Query(value = "DELETE FROM cities")
    fun deleteAll()

    /**
     * One transaction, so a failed insert keeps the previous cities and observers skip the empty
     * state.
     */
    @Transaction
    fun deleteAndInsert(item: List<City>){
        deleteAll()
        insertMany(item)
    }

    /**
     * Only cities whose provinceId matches. An unknown id gives an empty list.
     */
    @Query(value = "select * from cities where provinceId = :provinceId order by name asc")
    fun getCityByProvinceId(provinceId: Int): LiveData<List<City>>

    /**
     * Re-emits the full sorted list after any write to cities.
     */
    @Query("select * from cities order by name asc")
    fun getAll(): LiveData<List<City>>

    /**
     * Alphabetically first city by name, not the lowest id.
     */
    @Query(value = "select * from cities order by name asc limit 1")
    fun findFirst(): LiveData<City>
}
