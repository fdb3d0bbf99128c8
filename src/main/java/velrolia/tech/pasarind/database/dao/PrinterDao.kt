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
     * Returns the inserted row id. With REPLACE a clashing row is deleted first, so the id may be
     * a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item : Printer) : Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<Printer>)

    @Query(value = "DELETE FROM tb_printer")
    fun deleteAll()

    @Transaction
    fun deleteAndInsert(items: List<Printer>){
        deleteAll()
        insertMany(items)
    }

    @Query(value = "select * from tb_printer order by id asc limit 1")
    fun findFirst(): LiveData<Printer>

    /**
     * Printers with category 'all' match here and in findPrinterStruk. 'bill' matches only here.
     */
    @Query("SELECT * FROM tb_printer WHERE store_id = :storeId AND category IN ('bill', 'all')")
    fun findByStoreId(storeId: Long): LiveData<List<Printer>>

    @Query("SELECT * FROM tb_printer WHERE store_id = :storeId AND category IN ('struk', 'all')")
    fun findPrinterStruk(storeId: Long): LiveData<List<Printer>>

    @Query("SELECT * FROM tb_printer WHERE store_id = :storeId LIMIT 1")
    fun findByStoreIdFirst(storeId: Long): Printer

    @Query("SELECT * FROM tb_printer WHERE store_id = :storeId")
    fun findByStoreIdNotObserve(storeId: Long): List<Printer>

    /**
     * Returns a count, not a row. COUNT yields one row, so LIMIT 1 does not cap it: two matching
     * printers give 2.
     */
    @Query("SELECT COUNT(id) FROM tb_printer WHERE store_id = :storeId AND address = :address LIMIT 1")
    fun findByStoreIdAndAddress(storeId: Long, address: String): Int

    /**
     * Every printer for the store, with no category filter.
     */
    @Query("SELECT * FROM tb_printer WHERE store_id = :storeId")
    fun automaticWhenSaved(storeId: Long) : LiveData<List<Printer>>

    /**
     * is_auto_print is stored as an integer, with 1 meaning set.
     */
    @Query("SELECT * FROM tb_printer WHERE store_id = :storeId AND is_auto_print = 1")
    fun otomaticWhenPayment(storeId: Long): LiveData<List<Printer>>

    @Query("SELECT * FROM tb_printer WHERE store_id = :storeId AND address = :address LIMIT 1")
    fun detail(storeId: Long, address: String): LiveData<Printer>

    /**
     * Removes only the printer with this address in this store.
     */
    @Query("DELETE FROM tb_printer WHERE address = :address AND store_id = :storeId")
    fun deletePrinterStore(address: String, storeId: Long)

    @Update
    fun update(vararg item : Printer)

}
