/*
 * Stores printer settings per store, identified in queries by the storeId and address pair. Reads
 * come in observed and blocking forms, and the flag columns printStruk and otomaticWhenPayment
 * narrow the lists when set to 1. Printers are removed by store and address pair, or all at once.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import velrolia.tech.pasarind.database.model.Printer

@Dao
interface PrinterDao {

    /**
     * Returns the SQLite rowid of the inserted row; after a REPLACE, it is the id of the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item : Printer) : Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<Printer>)

    @Query(value = "DELETE FROM printer")
    fun deleteAll()

    @Transaction
    fun deleteAndInsert(items: List<Printer>){
        deleteAll()
        insertMany(items)
    }

    /**
     * Orders by SQLite's rowid column. An empty table emits null.
     */
    @Query(value = "select * from printer order by rowid asc limit 1")
    fun findFirst(): LiveData<Printer>

    /**
     * Every printer of the store; findPrinterStruk keeps only those with printStruk set.
     */
    @Query("SELECT * FROM printer WHERE storeId = :storeId")
    fun findByStoreId(storeId: Long): LiveData<List<Printer>>

    @Query("SELECT * FROM printer WHERE storeId = :storeId AND printStruk = 1")
    fun findPrinterStruk(storeId: Long): LiveData<List<Printer>>

    /**
     * Blocks on the calling thread. Without ORDER BY, any of the store's printers may be returned.
     */
    @Query("SELECT * FROM printer WHERE storeId = :storeId LIMIT 1")
    fun findByStoreIdFirst(storeId: Long): Printer

    @Query("SELECT * FROM printer WHERE storeId = :storeId")
    fun findByStoreIdNotObserve(storeId: Long): List<Printer>

    /**
     * LIMIT 1 applies to the single count row, so the result is the number of matching printers: 0
     * when the address is new for the store, 2 when it is stored twice.
     */
    @Query("SELECT COUNT(rowid) FROM printer WHERE storeId = :storeId AND address = :address LIMIT 1")
    fun findByStoreIdAndAddress(storeId: Long, address: String): Int

    /**
     * Uses the same filter as findByStoreId and checks no flag, so every printer of the store is
     * returned.
     */
    @Query("SELECT * FROM printer WHERE storeId = :storeId")
    fun automaticWhenSaved(storeId: Long) : LiveData<List<Printer>>

    /**
     * otomaticWhenPayment is stored as an integer, with 1 meaning set.
     */
    @Query("SELECT * FROM printer WHERE storeId = :storeId AND otomaticWhenPayment = 1")
    fun otomaticWhenPayment(storeId: Long): LiveData<List<Printer>>

    /**
     * Emits null when no printer matches the pair.
     */
    @Query("SELECT * FROM printer WHERE storeId = :storeId AND address = :address LIMIT 1")
    fun detail(storeId: Long, address: String): LiveData<Printer>

    @Query("DELETE FROM printer WHERE address = :address AND storeId = :storeId")
    fun deletePrinterStore(address: String, storeId: Long)

    /**
     * Matched by primary key with the default ABORT strategy; a printer with no stored row is
     * skipped.
     */
    @Update
    fun update(vararg item : Printer)

}
