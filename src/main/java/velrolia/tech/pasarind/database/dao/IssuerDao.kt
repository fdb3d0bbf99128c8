package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.Issuer

@Dao
interface IssuerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item : Issuer)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(items: List<Issuer>)

    @Query(value = "DELETE FROM tb_issuer")
    fun deleteAll()

    /**
     * Atomic reload. An empty list clears the table.
     */
    @Transaction
    fun deleteAndInsert(item: List<Issuer>){
        deleteAll()
        insertMany(item)
    }

    @Query("select * from tb_issuer order by name asc")
    fun getAll(): LiveData<List<Issuer>>

    /**
     * With no ORDER BY, this need not be the first issuer by name as sorted in getAll.
     */
    @Query(value = "select * from tb_issuer limit 1")
    fun findFirst(): LiveData<Issuer>
}
