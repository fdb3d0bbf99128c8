package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.database.model.TaxStore

@Dao
interface TaxDao{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addTaxById(tax:Tax)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addTax(tax:List<Tax>)

    /**
     * addTax uses REPLACE, so an id repeated in the list does not abort. The last occurrence is
     * the one kept.
     */
    @Transaction
    open fun deleteAndInsertTax(tax: List<Tax>){
        deleteAllTax()
        addTax(tax)
    }

    @Query("DELETE FROM tax")
    abstract fun deleteAllTax()

    /**
     * Default ABORT strategy: an id already present throws instead of overwriting.
     */
    @Insert
    abstract fun addAllTax(tax:List<Tax>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addAllTaxStore(taxstore:List<TaxStore>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addTaxStoreById(tax:TaxStore)

    /**
     * Single transaction. If the insert throws, the delete is rolled back and the old taxStore
     * rows remain.
     */
    @Transaction
    open fun deleteAndInsertTaxStore(taxStore: List<TaxStore>){
        deleteAllTaxStore()
        addAllTaxStore(taxStore)
    }

    @Query("DELETE FROM taxStore")
    abstract fun deleteAllTaxStore()

    @Query("DELETE FROM taxStore WHERE storeId=:storeId")
    abstract fun deleteTaxStoreByStoreId(storeId:Int)

    @Query("DELETE FROM taxStore WHERE taxId=:taxId")
    abstract fun deleteTaxStoreById(taxId:Int)

    @Query("DELETE FROM tax WHERE id=:taxId")
    abstract fun deleteTaxById(taxId:Int)

    @Query("SELECT * FROM taxStore LEFT JOIN tax ON tax.id = taxStore.taxId WHERE storeId= :storeId")
    abstract fun getTaxAll(storeId: String):LiveData<List<Tax>>

    /**
     * The LiveData emits null while no tax has this id.
     */
    @Query("SELECT * FROM tax where id = :taxId")
    abstract fun getTaxById(taxId: String):LiveData<Tax>

}
