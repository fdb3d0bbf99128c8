/*
 * Room access to the promo_condition_types table: a live read of all rows, and writes that either
 * upsert rows or replace the whole table.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.PromoConditionType

@Dao
interface PromoConditionTypeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item: PromoConditionType)

    @Query("DELETE FROM promo_condition_types")
    fun deleteAll()

    @Query("SELECT * FROM promo_condition_types")
    fun getAll(): LiveData<List<PromoConditionType>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<PromoConditionType>)

    /**
     * Both steps run in one transaction, so a failed insert keeps the previous rows and observers
     * never see the empty table.
     */
    @Transaction
    fun deleteAndInsert(items: List<PromoConditionType>) {
        deleteAll()
        insertMany(items)
    }
}
