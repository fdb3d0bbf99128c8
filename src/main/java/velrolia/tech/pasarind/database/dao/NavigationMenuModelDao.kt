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

    @Query(value = "DELETE FROM `tb_navigation_menu`")
    fun deleteAll()

    /**
     * Replaces the whole menu in one transaction.
     */
    @Transaction
    fun initiateStartData(navigationMenuModels: List<NavigationMenuModel>){
        deleteAll()
        insertMany(navigationMenuModels)
    }

    /**
     * order is backticked because ORDER is an SQL keyword.
     */
    @Query("select * from tb_navigation_menu order by `order` asc")
    fun getAll(): LiveData<List<NavigationMenuModel>>

    @Query("UPDATE tb_navigation_menu SET is_selected = 0")
    fun updateAllNotSelected()

    @Query(value = "update tb_navigation_menu SET is_selected = 1 where id = :fragmentId")
    fun updateSelected(fragmentId: Int)

    /**
     * Clears and sets inside one transaction, so observers see at most one selected item. An id
     * not in the table leaves none selected.
     */
    @Transaction
    fun selectItem(fragmentId: Int) {
        updateAllNotSelected()
        updateSelected(fragmentId)
    }

    /**
     * Flags one row. With no ORDER BY, the query does not fix which one.
     */
    @Query(value = "UPDATE tb_navigation_menu SET is_selected = 1 LIMIT 1")
    fun updateSelectedFirst()

    @Transaction
    fun updateHomeSelected(){
        updateAllNotSelected()
        updateSelectedFirst()
    }
}
