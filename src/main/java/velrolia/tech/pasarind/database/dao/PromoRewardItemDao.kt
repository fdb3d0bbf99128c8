/*
 * Room access to promo_reward_items: insert replaces on a key clash, deleteAndInsert swaps the
 * whole table in one transaction, and getAll observes every row.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.PromoRewardItem

@Dao
interface PromoRewardItemDao{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg item: PromoRewardItem)

    /**
     * Uses the default ABORT strategy: a key repeated in the list throws, which also rolls back
     * the delete in deleteAndInsert.
     */
    @Insert
    abstract fun insertMany(items: List<PromoRewardItem>)

    @Transaction
    open fun deleteAndInsert(items: List<PromoRewardItem>){
        deleteAll()
        insertMany(items)
    }

    @Query("DELETE FROM promo_reward_items")
    abstract fun deleteAll()

    @Transaction
    @Query("SELECT * FROM promo_reward_items")
    abstract fun getAll(): LiveData<List<PromoRewardItem>>
}
