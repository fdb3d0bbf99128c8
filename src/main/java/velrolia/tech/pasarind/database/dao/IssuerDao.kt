/*
 * Caches issuers with a full transactional reload, a live list ordered by name and one observed
 * row from findFirst.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Issuer

@Dao
interface IssuerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item : Issuer)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<Issuer>)

    @Query(value = "DELETE FROM issuer")
    fun deleteAll()

    @Transaction
    fun deleteAndInsert(item: List<Issuer>){
        deleteAll()
        insertMany(item)
    }

    @Query("SELECT * FROM issuer ORDER BY name ASC")
    fun getAll(): LiveData<List<Issuer>>

    /**
     * No ORDER BY, so this need not be the first issuer in getAll's name order. An empty table
     * emits null.
     */
    @Query(value = "SELECT * FROM issuer LIMIT 1")
    fun findFirst(): LiveData<Issuer>
}
