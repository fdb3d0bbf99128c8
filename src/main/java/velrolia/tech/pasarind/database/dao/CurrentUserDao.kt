/*
 * Holds one current user row in tb_current_user: deleteAndInsert swaps it in a single transaction
 * and getFirst observes it.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.CurrentUser

@Dao
interface CurrentUserDao {

    /**
     * Emits null while the table is empty, for example after deleteAll.
     */
    @Query(value = "SELECT * FROM tb_current_user LIMIT 1")
    fun getFirst(): LiveData<CurrentUser>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg currentUser: CurrentUser)

    @Query(value = "DELETE FROM tb_current_user")
    fun deleteAll()

    @Transaction
    fun deleteAndInsert(currentUser: CurrentUser){
        deleteAll()
        insert(currentUser)
    }
}
