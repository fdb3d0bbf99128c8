/*
 * Room access to the stores table. deleteAndInsert keeps it at one row by clearing the table and
 * inserting the given store in one transaction, and findFirst observes that row.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Store

@Dao
interface StoreDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg store: Store)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMany(stores: List<Store>)

    @Transaction
    open fun deleteAndInsert(store: Store) {
        deleteAll()
        insert(store)
    }

    @Query("DELETE FROM stores")
    abstract fun deleteAll()

    /**
     * Emits null while the table is empty.
     */
    @Transaction
    @Query("SELECT * FROM stores LIMIT 1")
    abstract fun findFirst(): LiveData<Store>
}
