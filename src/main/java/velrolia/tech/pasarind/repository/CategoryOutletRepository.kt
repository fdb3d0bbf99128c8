/*
 * Exposes outlet categories and their count straight from the local database as LiveData. Neither
 * read makes a network call, so both reflect only what the table currently holds.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import java.util.concurrent.TimeUnit
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.private_interface.OutletProductCategoryInterface
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.CategoryOutletDao
import velrolia.tech.pasarind.database.model.CategoryOutlet
import velrolia.tech.pasarind.util.RateLimiter

class CategoryOutletRepository(application: Application) {

    private val categoryOutletDao: CategoryOutletDao = AppDatabase.getInstance(application)!!.categoryOutletDao()
    private val service: OutletProductCategoryInterface = DataSource.Private.outletProductCategory
    private val repoListRateLimit: RateLimiter<String> = RateLimiter(10, TimeUnit.MINUTES)

    fun getAll(): LiveData<List<CategoryOutlet>> {
        return categoryOutletDao.getAll()
    }

    /**
     * The count comes from its own DAO query, so it is observed separately from the list that
     * getAll returns.
     */
    fun getTotalCategory(): LiveData<Int> {
        return categoryOutletDao.getTotalCategory()
    }

}
