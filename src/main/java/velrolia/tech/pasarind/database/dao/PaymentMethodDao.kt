/*
 * Caches payment methods, reloaded whole in one transaction, and looks them up by id, by code or
 * by a list of codes. All reads except findFirst block and return plain objects. CASH gets its own
 * handling: getDetailCash fetches it, while getAll and getPaymentMethodExceptCash leave it out.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.PaymentMethod

@Dao
interface PaymentMethodDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item : PaymentMethod)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<PaymentMethod>)

    @Query(value = "DELETE FROM payment_methods")
    fun deleteAll()

    @Transaction
    fun deleteAndInsert(item: List<PaymentMethod>){
        deleteAll()
        insertMany(item)
    }

    /**
     * Returns every method except code 'CASH', the same query as getPaymentMethodExceptCash. It
     * blocks, so call it off the main thread.
     */
    @Query("SELECT * FROM payment_methods where code != 'CASH'")
    fun getAll(): List<PaymentMethod>

    /**
     * No ORDER BY, so SQLite picks the row. An empty table emits null.
     */
    @Query(value = "select * from payment_methods limit 1")
    fun findFirst(): LiveData<PaymentMethod>

    /**
     * Single row whose code is 'CASH'.
     */
    @Query("SELECT * FROM payment_methods where code = 'CASH' LIMIT 1")
    fun getDetailCash(): PaymentMethod

    /**
     * Primary key lookup; LIMIT 1 has no effect beyond a single match.
     */
    @Query("SELECT * FROM payment_methods where paymentMethodId = :id LIMIT 1")
    fun getPaymentMethodById(id: Int): PaymentMethod

    @Query("SELECT * FROM payment_methods where code = :code LIMIT 1")
    fun getPaymentMethodByCode(code: String): PaymentMethod

    /**
     * Room expands the list into one placeholder per code, and an empty list matches nothing.
     * Codes absent from the table are just missing from the result, so ['A','B'] with only 'A'
     * stored gives one row.
     */
    @Query("SELECT * FROM payment_methods where code IN (:codeList)")
    fun getByListCode(codeList: List<String>): List<PaymentMethod>

    @Query("SELECT * FROM payment_methods where code != 'CASH'")
    fun getPaymentMethodExceptCash(): List<PaymentMethod>

}
