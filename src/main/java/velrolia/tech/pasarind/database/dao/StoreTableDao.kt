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

    @Insert
    abstract fun insertMany(qrPoints: List<QrPoint>)

    /**
     * Single transaction. A failing insertMany rolls back the delete, so the old tables remain.
     */
    @Transaction
    open fun deleteAndInsert(qrPoints: List<QrPoint>) {
        deleteAll()
        insertMany(qrPoints)
    }

    @Query("DELETE FROM store_table")
    abstract fun deleteAll()

    @Delete
    abstract fun deleteSingle(vararg qrPoint: QrPoint)

    @Transaction
    @Query("SELECT * FROM store_table")
    abstract fun getAll(): LiveData<List<QrPoint>>

    /**
     * The keyword is used as the LIKE pattern as given, so callers must add wildcards. SQLite LIKE
     * ignores ASCII case.
     */
    @Transaction
    @Query("SELECT * FROM store_table WHERE internal_table_name LIKE :keyword")
    abstract fun getAllKeyword(keyword: String): LiveData<List<QrPoint>>

    @Transaction
    @Query("SELECT * FROM store_table")
    abstract fun getAllOffline(): LiveData<List<QrPoint>>

    /**
     * Not LiveData, so the query runs on the calling thread. By default Room rejects such calls on
     * the main thread.
     */
    @Transaction
    @Query("SELECT * FROM store_table")
    abstract fun getAllNotObserve(): List<QrPoint>

    /**
     * Deletes nothing when no row has this id.
     */
    @Transaction
    @Query("DELETE FROM store_table WHERE id = :id")
    abstract fun deleteTable(id: Int)

    @Transaction
    @Query("SELECT * FROM store_table LIMIT 1")
    abstract fun findFirst(storeTableName: String) : QrPoint

    @Transaction
    @Query("SELECT * FROM store_table WHERE qr_code_id = :storeTableId LIMIT 1")
    abstract fun findByNameAndId(storeTableName: String, storeTableId: String) : QrPoint

    /**
     * Matches the name anywhere in internal_table_name: "A1" becomes "%A1%". A % or _ typed by the
     * user also acts as a wildcard.
     */
    @Transaction
    open fun search(storeTableName: String) : LiveData<List<QrPoint>>{
        val new_name: String = "%" + storeTableName + "%"
        return getAllKeyword(new_name)
    }

    @Transaction
    @Query("UPDATE store_table SET internal_table_name = :tableName WHERE id = :id")
    abstract fun updateSpesificLabel(id: Int, tableName: String)

    /**
     * Rows are matched by primary key. A QrPoint not yet stored is not inserted.
     */
    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateSingle(vararg qrPoint: QrPoint)

    @Transaction
    @Query("SELECT count(*) FROM store_table")
    abstract fun getTotalStoreTable() : Int
}
