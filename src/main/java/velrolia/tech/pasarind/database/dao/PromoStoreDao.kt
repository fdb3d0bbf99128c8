/*
 * Room access to promo_stores, the store-to-promo links that PromoDao.getPromoList joins on.
 * deleteAndInsert swaps the whole table in one transaction.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.PromoStore

@Dao
interface PromoStoreDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg item: PromoStore)

    /**
     * Uses the default ABORT strategy: a duplicate key within the list throws and rolls back the
     * delete in deleteAndInsert.
     */
    @Insert
    abstract fun insertMany(items: List<PromoStore>)

    @Transaction
    open fun deleteAndInsert(items: List<PromoStore>){
        deleteAll()
        insertMany(items)
    }

    @Query("DELETE FROM promo_stores")
    abstract fun deleteAll()

    @Transaction
    @Query("SELECT * FROM promo_stores")
    abstract fun getAll(): LiveData<List<PromoStore>>
}
