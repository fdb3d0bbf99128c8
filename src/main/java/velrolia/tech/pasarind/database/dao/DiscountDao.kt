/*
 * Keeps discounts with inserts, edits of existing rows, removal by discountId, a transactional
 * reload and a live list ordered by name.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import velrolia.tech.pasarind.database.model.Discount

@Dao
interface DiscountDao {

    @Update
    fun update(vararg discount: Discount)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg discount: Discount)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(discounts: List<Discount>)

    @Query(value = "DELETE FROM discounts")
    fun deleteAll()

    @Transaction
    fun deleteAndInsert(discounts: List<Discount>){
        deleteAll()
        insertMany(discounts)
    }

    @Query("select * from discounts order by name asc")
    fun getAll(): LiveData<List<Discount>>

    /**
     * An unknown id deletes nothing and raises no error.
     */
    @Query("DELETE FROM discounts WHERE discountId = :discountId")
    fun deleteById(discountId: Int)
}
