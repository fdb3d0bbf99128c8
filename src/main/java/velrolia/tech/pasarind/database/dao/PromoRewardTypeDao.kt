/*
 * Room access to promo_reward_types: inserts that replace by key, a whole-table swap in one
 * transaction, and a LiveData of every type.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.PromoRewardType

@Dao
interface PromoRewardTypeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg item: PromoRewardType)

    @Insert
    abstract fun insertMany(items: List<PromoRewardType>)

    /**
     * insertMany aborts on a duplicate key, so a list that repeats one type throws, and the
     * transaction restores the old rows.
     */
    @Transaction
    open fun deleteAndInsert(items: List<PromoRewardType>){
        deleteAll()
        insertMany(items)
    }

    @Query("DELETE FROM promo_reward_types")
    abstract fun deleteAll()

    @Transaction
    @Query("SELECT * FROM promo_reward_types")
    abstract fun getAll(): LiveData<List<PromoRewardType>>
}
