package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.Shipping
import velrolia.tech.pasarind.database.model.Suborder

@Dao
interface OrderDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg order: Order)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateOrder(vararg order: Order)


    /**
     * The caller supplies the full SQL, and its result columns must map onto Order.
     */
    @RawQuery
    fun getAllOrder(query: SupportSQLiteQuery): LiveData<List<Order>>

    @Query("DELETE FROM tb_order")
    fun deleteAll()

    @Query("DELETE FROM tb_order WHERE id = :orderId")
    fun deleteById(orderId: Int)

    /**
     * Removes every suborder under this order id.
     */
    @Query("DELETE FROM tb_suborder WHERE id_order = :orderId")
    fun deleteSubOrderByOrderId(orderId: Int)

    @Query("DELETE FROM tb_suborder WHERE id = :subOrderId")
    fun deleteSubOrderById(subOrderId: Int)

    @Query("DELETE FROM tb_order_item WHERE suborder_id = :subOrderId")
    fun deleteOrderItemBySuborderId(subOrderId: Int)

    @Query("DELETE FROM tb_order_item WHERE id = :orderItemId")
    fun deleteOrderItemById(orderItemId: Int)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(orders: List<Order>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertManySubOrder(suborders: List<Suborder>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertManyOrderItems(items: List<OrderItem>)

    /**
     * Newest 20 orders for the outlet by descending id. whereCondition is bound as a value and
     * never spliced in as SQL.
     */
    @Query("SELECT * FROM tb_order WHERE id_outlet = :whereCondition ORDER BY id DESC LIMIT 20")
    fun getAllOutletOrder(whereCondition: String)
        : LiveData<List<Order>>


    /**
     * Atomic replace of tb_order. An empty list clears it.
     */
    @Transaction
    fun deleteAndInsert(orders: List<Order>){
        deleteAll()
        insertMany(orders)
    }

    /**
     * Reads in one transaction, so any related rows loaded with Order match this read.
     */
    @Transaction
    @Query(value = "select * from tb_order where id = :orderId")
    fun detail(orderId: Int): LiveData<Order>


    /**
     * Shipping is a bound parameter, so Room needs a type converter for it.
     */
    @Query(value = "UPDATE tb_order SET status_shipping = :shipping WHERE id LIKE :id")
    fun updateShippingOrder(shipping: Shipping, id: Int)

    /**
     * Counts orders with status 'settlement' or 'authorized' at this table number.
     */
    @Query("select count(id) from tb_order where status_transaction IN('settlement','authorized') and table_number = :storeTableId")
    fun getTotalPendingTransaction(storeTableId: Int): LiveData<Int>

    /**
     * Uses IS NULL because table_number = NULL never matches. Counts 'pending' or 'challenge'
     * orders that have no table.
     */
    @Query("select count(id) from tb_order where status_transaction IN('pending','challenge') and table_number is null")
    fun getTotalNoTableTransaction(): LiveData<Int>
}
