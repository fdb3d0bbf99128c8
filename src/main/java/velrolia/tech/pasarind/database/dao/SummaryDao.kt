/*
 * Room access to the summary table. deleteAndInsert keeps it at a single row by clearing it and
 * inserting the given summary in one transaction, and findFirst observes that row.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Summary

@Dao
interface SummaryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg summary: Summary)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMany(summaries: List<Summary>)

    @Transaction
    open fun deleteAndInsert(summary: Summary) {
        deleteAll()
        insert(summary)
    }

    @Query("DELETE FROM summary")
    abstract fun deleteAll()

    /**
     * Emits null while the table is empty.
     */
    @Transaction
    @Query("SELECT * FROM summary LIMIT 1")
    abstract fun findFirst(): LiveData<Summary>
}
