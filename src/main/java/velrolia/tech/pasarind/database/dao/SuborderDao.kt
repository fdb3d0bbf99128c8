package velrolia.tech.pasarind.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import velrolia.tech.pasarind.database.model.Suborder

@Dao
interface SuborderDao {

    /**
     * An existing key replaces the stored suborder, here and in insertMany.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg suborder: Suborder)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMany(suborders: List<Suborder>)
}
