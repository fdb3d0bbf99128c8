/*
 * Passes navigation menu reads and writes straight to the NavigationMenuModelDao of the
 * AppDatabase instance. The writes run on the caller's thread, because nothing here moves them
 * elsewhere.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.NavigationMenuModelDao
import velrolia.tech.pasarind.database.model.NavigationMenuModel

class NavigationModelRepository(application: Application) {
    /**
     * The !! throws a NullPointerException at construction if getInstance returns null.
     */
    private val navigationModelDao: NavigationMenuModelDao = AppDatabase.getInstance(application)!!.navigationModelDao()

    fun getAll(): LiveData<List<NavigationMenuModel>> {
        return navigationModelDao.getAll()
    }

    fun initiateStartData(navigationMenuModel: List<NavigationMenuModel>) {
        navigationModelDao.initiateStartData(navigationMenuModel)
    }

    fun selectItem(fragmentId: Int) {
        navigationModelDao.selectItem(fragmentId)
    }
}
