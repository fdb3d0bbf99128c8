/*
 * Stores customers with single and bulk inserts, a transactional reload, a live list ordered by
 * name and two blocking lookups that run on the caller's thread.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Customer

@Dao
interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSingle(vararg customer: Customer)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addMany(customers: List<Customer>)

    @Query(value = "DELETE FROM customers")
    fun deleteAll()

    /**
     * Exact name match. LIMIT 1 without ORDER BY returns any one of several customers who share
     * the name.
     */
    @Query(value ="SELECT * FROM customers WHERE name = :name LIMIT 1")
    fun findByName(name: String): Customer

    /**
     * Parameters come as id, then name. Returns the customer with that id only when its stored
     * name differs from customerName, so a customer still named customerName, or a missing id,
     * yields no row.
     */
    @Query(value ="SELECT * FROM customers WHERE id = :customerId AND name != :customerName LIMIT 1")
    fun findByNameAndId(customerId: String, customerName: String): Customer

    @Transaction
    fun deleteAndInsert(customers: List<Customer>){
        deleteAll()
        addMany(customers)
    }

    @Query("select * from customers order by name asc")
    fun getAll(): LiveData<List<Customer>>
}
