/*
 * Caches the bank list in the bank table. Callers replace it whole through deleteAndInsert and
 * observe it, ordered by bankId, through getAll, which re-emits after each write.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Bank

@Dao
interface BankDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg bank : Bank)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(banks: List<Bank>)

    @Query(value = "DELETE FROM bank")
    fun deleteAll()

    /**
     * Delete and insert commit together, so getAll observers get one update with the new list
     * rather than an empty one first.
     */
    @Transaction
    fun deleteAndInsert(banks: List<Bank>){
        deleteAll()
        insertMany(banks)
    }

    @Query("select * from bank order by bankId asc")
    fun getAll(): LiveData<List<Bank>>
}
