/*
 * Keeps the local accounts table as a single row through deleteAndInsert and exposes it as
 * LiveData, either alone or as AccountBelongsToStore. Writes block the caller, and reads are
 * observed and re-emit after changes.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AccountBelongsToStore

@Dao
interface AccountDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg account : Account)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(accounts: List<Account>)

    @Query(value = "DELETE FROM accounts")
    fun deleteAll()

    /**
     * Runs the wipe and the insert in one transaction, so observers never see an empty table in
     * between and a failed insert keeps the old row.
     */
    @Transaction
    fun deleteAndInsert(account: Account){
        deleteAll()
        insert(account)
    }
    @Query(value = "select * from accounts order by id asc limit 1")
    fun findFirst(): LiveData<Account>

    @Transaction
    @Query(value = "select * from accounts limit 1")
    fun getCurrenAccount(): LiveData<AccountBelongsToStore>
}
