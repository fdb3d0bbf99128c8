/*
 * Stores navigation menu entries and tracks the selected one through the isSelected flag.
 * initiateStartData loads the entries. selectItem and updateHomeSelected each clear every flag,
 * then set one, inside a single transaction, so getAll observers see one switch.
 */
package velrolia.tech.pasarind.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import velrolia.tech.pasarind.database.model.NavigationMenuModel

@Dao
interface NavigationMenuModelDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg navigationMenuModel : NavigationMenuModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMany(navigationMenuModels: List<NavigationMenuModel>)

    @Query(value = "DELETE FROM navigation_menu")
    fun deleteAll()

    @Transaction
    fun initiateStartData(navigationMenuModels: List<NavigationMenuModel>){
        deleteAll()
        insertMany(navigationMenuModels)
    }

    /**
     * No ORDER BY, so the list comes in whatever order SQLite returns the rows.
     */
    @Query("SELECT * FROM navigation_menu")
    fun getAll(): LiveData<List<NavigationMenuModel>>

    /**
     * Must run before either setter; calling updateSelected alone leaves earlier flags set, which
     * is why selectItem pairs them.
     */
    @Query("UPDATE navigation_menu SET isSelected = 0")
    fun updateAllNotSelected()

    @Query(value = "UPDATE navigation_menu SET isSelected = 1 WHERE fragmentId = :fragmentId")
    fun updateSelected(fragmentId: Int)

    /**
     * If no row has fragmentId, no entry ends up selected. If two rows share fragmentId 7, both
     * end up selected.
     */
    @Transaction
    fun selectItem(fragmentId: Int) {
        updateAllNotSelected()
        updateSelected(fragmentId)
    }

    /**
     * Flags the row with id 1.
     */
    @Query(value = "UPDATE navigation_menu SET isSelected = 1 WHERE id = 1")
    fun updateSelectedFirst()

    /**
     * Works like selectItem but targets the row with id 1. If that row is absent, nothing stays
     * selected.
     */
    @Transaction
    fun updateHomeSelected(){
        updateAllNotSelected()
        updateSelectedFirst()
    }
}
