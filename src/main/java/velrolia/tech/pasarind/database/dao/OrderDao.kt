/*
 * Manages orders together with their sub_orders and order_item rows. Orders are written through
 * insert, update and a transactional reload; sub orders and items are inserted in bulk and deleted
 * by parent id or by their own id. Reads are LiveData: a caller-built raw query, orders by state,
 * one order's detail, and counts of open orders per table or with no table. OrderConverter applies
 * to this DAO's methods, which lets the Shipping argument of updateShippingOrder be bound.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.TypeConverters
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import velrolia.tech.pasarind.database.converter.OrderConverter
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.Shipping
import velrolia.tech.pasarind.database.model.Suborder

@Dao
@TypeConverters(OrderConverter::class)
interface OrderDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg order: Order)

    /**
     * Matched by primary key with the default ABORT strategy; an order with no stored row is
     * skipped.
     */
    @Update
    fun updateOrder(vararg order: Order)


    /**
     * The caller supplies the full SQL, and its columns must map to Order. observedEntities makes
     * the LiveData re-emit after writes to the orders table.
     */
    @RawQuery(observedEntities = [Order::class])
    fun getAllOrder(query: SupportSQLiteQuery): LiveData<List<Order>>

    @Query("DELETE FROM orders")
    fun deleteAll()

    @Query("DELETE FROM orders WHERE orderId = :orderId")
    fun deleteById(orderId: Int)

    /**
     * Removes every sub order of one order; no match deletes nothing.
     */
    @Query("DELETE FROM sub_orders WHERE fk_orderId = :orderId")
    fun deleteSubOrderByOrderId(orderId: Int)

    @Query("DELETE FROM sub_orders WHERE subOrderId = :subOrderId")
    fun deleteSubOrderById(subOrderId: Int)

    /**
     * Removes all items of one sub order, the item-level counterpart of deleteSubOrderByOrderId.
     */
    @Query("DELETE FROM order_item WHERE fk_subOrderId = :subOrderId")
    fun deleteOrderItemBySuborderId(subOrderId: Int)

    @Query("DELETE FROM order_item WHERE orderItemId = :orderItemId")
    fun deleteOrderItemById(orderItemId: Int)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(orders: List<Order>)

    /**
     * REPLACE makes a sub order with an existing subOrderId overwrite the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertManySubOrder(suborders: List<Suborder>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertManyOrderItems(items: List<OrderItem>)

    /**
     * Orders in the state given by whereCondition. It is bound as a value and never spliced in as
     * SQL.
     */
    @Query("SELECT * FROM orders WHERE state = :whereCondition")
    fun getAllOutletOrder(whereCondition: String)
        : LiveData<List<Order>>


    /**
     * Atomic replace of orders. An empty list clears it.
     */
    @Transaction
    fun deleteAndInsert(orders: List<Order>){
        deleteAll()
        insertMany(orders)
    }

    @Transaction
    @Query(value = "SELECT * FROM orders WHERE orderId = :orderId LIMIT 1")
    fun detail(orderId: Int): LiveData<Order>


    /**
     * Rewrites only the shipping column of one order, converting Shipping to a column value
     * through OrderConverter. An unknown id updates nothing.
     */
    @Query(value = "UPDATE orders SET shipping = :shipping WHERE orderId = :id")
    fun updateShippingOrder(shipping: Shipping, id: Int)

    /**
     * Counts orders in state 0 or 1 (new, waiting for payment) at this table.
     */
    @Query(" SELECT    COUNT(*)  FROM    orders  WHERE    state IN (       0,       1 )  AND    fk_storeTableId "
            + "= :storeTableId")
    /**
     * Emits 0 when the table has no open orders, and re-emits after each write to orders.
     */
    fun getTotalPendingTransaction(storeTableId: Int): LiveData<Int>

    /**
     * Uses IS NULL because fk_storeTableId = NULL never matches. Counts orders in state 0 or 1
     * that have no table.
     */
    @Query(" SELECT    COUNT(*)  FROM    orders  WHERE    state IN (       0,       1 )  AND    fk_storeTableId "
            + "IS NULL")
    fun getTotalNoTableTransaction(): LiveData<Int>
}
