/*
 * Room access to the points table of QrPoint rows, keyed locally by pointIdLocal. Deleting a table
 * through deleteTable sets isDeleted and keeps the row. Most reads skip such rows with isDeleted
 * IS NOT 1, which still keeps rows whose flag is NULL.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import velrolia.tech.pasarind.database.model.QrPoint

@Dao
interface StoreTableDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSingle(vararg qrPoint: QrPoint)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMany(qrPoints: List<QrPoint>)

    @Transaction
    open fun deleteAndInsert(qrPoints: List<QrPoint>) {
        // Unlike deleteTable, this removes every row, marked or not, before the insert.
        deleteAll()
        insertMany(qrPoints)
    }

    @Query("DELETE FROM points")
    abstract fun deleteAll()

    @Delete
    abstract fun deleteSingle(vararg qrPoint: QrPoint)

    @Transaction
    @Query("SELECT  points.pointIdLocal as pointIdLocal,  points.pointId as pointId,  points.label as label,  "
            + "points.qrUrl as qrUrl,  points.storeId as storeId,  points.totalOrder as totalOrder,  "
            + "points.updatedTime as updatedTime FROM points WHERE isDeleted IS NOT 1")
    abstract fun getAll(): LiveData<List<QrPoint>>

    /**
     * keyword is a LIKE pattern used as given: %A% matches the label Table A1, and SQLite LIKE
     * ignores ASCII case.
     */
    @Transaction
    @Query("SELECT * FROM points WHERE label LIKE :keyword AND isDeleted IS NOT 1")
    abstract fun getAllKeyword(keyword: String): LiveData<List<QrPoint>>

    @Transaction
    @Query("SELECT * FROM points WHERE pointId IS NULL")
    abstract fun getAllOffline(): LiveData<List<QrPoint>>

    /**
     * One-shot read on the calling thread that includes rows marked deleted.
     */
    @Transaction
    @Query("SELECT * FROM points")
    abstract fun getAllNotObserve(): List<QrPoint>

    /**
     * Marks the table deleted (isDeleted = 1) and keeps the row. Nothing changes when no row has
     * this id.
     */
    @Transaction
    @Query("UPDATE points SET isDeleted = 1 WHERE pointIdLocal = :id")
    abstract fun deleteTable(id: Int)

    /**
     * Exact, case-sensitive label match among tables not marked deleted; gives null when there is
     * none.
     */
    @Transaction
    @Query("SELECT * FROM points WHERE label = :storeTableName AND isDeleted IS NOT 1 LIMIT 1")
    abstract fun findFirst(storeTableName: String) : QrPoint?

    @Transaction
    @Query("SELECT * FROM points WHERE label = :storeTableName AND pointIdLocal != :storeTableId LIMIT 1")
    abstract fun findByNameAndId(storeTableName: String, storeTableId: String) : QrPoint?

    /**
     * The name is used as the LIKE pattern as given, so callers add any wildcards. LIMIT 1 means
     * the list holds at most one table, and tables marked deleted are not filtered out.
     */
    @Query("SELECT * FROM points WHERE label LIKE :storeTableName LIMIT 1")
    abstract fun search(storeTableName: String) : LiveData<List<QrPoint>>

    /**
     * Changes only the label of the row with this local id; an unknown id changes nothing.
     */
    @Transaction
    @Query("UPDATE points SET label = :tableName WHERE pointIdLocal = :id")
    abstract fun updateSpesificLabel(id: Int, tableName: String)

    /**
     * Matches rows by primary key; an object with no stored row is skipped.
     */
    @Transaction
    @Update
    abstract fun updateSingle(vararg qrPoint: QrPoint)

    /**
     * Counts every row, including tables marked deleted.
     */
    @Transaction
    @Query("SELECT COUNT(*) FROM points")
    abstract fun getTotalStoreTable() : Int
}
