/*
 * A Room DAO that exposes the withdrawal table as LiveData and refreshes it by swapping all of its
 * rows at once.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Withdrawal

@Dao
interface WithdrawalDao {
    @Query("SELECT * FROM withdrawal")
    fun getAll(): LiveData<List<Withdrawal>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg withdrawal:Withdrawal)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<Withdrawal>)

    @Query("DELETE FROM withdrawal")
    fun deleteAll()

    /**
     * Runs the delete and the insert in one transaction, so a failed insert rolls back the delete
     * and observers never see the table empty in between.
     */
    @Transaction
    fun deleteAndInsert(items:List<Withdrawal>){
        deleteAll()
        insertMany(items)
    }
}
