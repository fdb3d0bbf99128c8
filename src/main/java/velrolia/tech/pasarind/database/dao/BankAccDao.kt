/*
 * Stores bank accounts in bankAcc and offers a full reload and a live list ordered by bankAccid.
 * REPLACE makes a row with an existing primary key overwrite the stored one instead of failing.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.BankAcc

@Dao
interface BankAccDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg bankAcc : BankAcc)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(bankAccs: List<BankAcc>)

    @Query(value = "DELETE FROM bankAcc")
    fun deleteAll()

    /**
     * Runs as one transaction: an empty list leaves the table empty, and a failing insert rolls
     * back the delete.
     */
    @Transaction
    fun deleteAndInsert(bankAccs: List<BankAcc>){
        deleteAll()
        insertMany(bankAccs)
    }

    @Query("select * from bankAcc order by bankAccid asc")
    fun getAll(): LiveData<List<BankAcc>>
}
