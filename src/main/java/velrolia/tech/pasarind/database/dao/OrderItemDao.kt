/*
 * Inserts order_item rows one at a time or in bulk; REPLACE makes a row with an existing key
 * overwrite the stored item.
 */
package velrolia.tech.pasarind.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import velrolia.tech.pasarind.database.model.OrderItem

@Dao
interface OrderItemDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg orderItem: OrderItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(orderItems: List<OrderItem>)
}
