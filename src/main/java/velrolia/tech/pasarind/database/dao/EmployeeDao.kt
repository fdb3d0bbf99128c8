/*
 * Keeps one employee record: deleteAndInsert replaces the whole table with a single row in one
 * transaction, and findFirst observes it.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Employee

@Dao
interface EmployeeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item : Employee)

    /**
     * Adds rows without the wipe, so rows added here can leave several employees, and findFirst
     * then returns any one of them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<Employee>)

    @Query(value = "DELETE FROM employee")
    fun deleteAll()

    @Transaction
    fun deleteAndInsert(item: Employee){
        deleteAll()
        insert(item)
    }

    /**
     * LIMIT 1 without ORDER BY; deleteAndInsert keeps a single row.
     */
    @Query(value = "SELECT * FROM employee LIMIT 1")
    fun findFirst(): LiveData<Employee>
}
