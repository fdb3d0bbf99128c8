/*
 * Manages product categories against the private API and the local category table. getAll
 * refreshes the table through NetworkBoundResource and observes the database, and getAll2 returns
 * the raw server reply without storing it. getAll3 and the find methods read only the database.
 * Insert, edit and delete go to the server first through NetworkOnlyResource, then apply the
 * server's reply to the table, so local rows follow what the server accepted.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import java.util.ArrayList
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddCategory
import velrolia.tech.pasarind.api.payload.request.ReqDeleteCategory
import velrolia.tech.pasarind.api.payload.request.ReqEditCategory
import velrolia.tech.pasarind.api.payload.response.ResProductCategory
import velrolia.tech.pasarind.api.private_interface.ProductCategoryInterface
import velrolia.tech.pasarind.api.service.NetworkBoundResource
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.CategoryDao
import velrolia.tech.pasarind.database.model.Category

class CategoryRepository(application: Application) {

    private val categoryDao: CategoryDao = AppDatabase.getInstance(application)!!.categoryDao()
    private val service: ProductCategoryInterface = DataSource.Private.productCategory

    fun getAll(loadServer: Boolean? = null): LiveData<Resource<List<Category>>> {

        return object : NetworkBoundResource<List<Category>, ResProductCategory>(AppExecutors.getInstance()) {
            override fun saveCallResult(item: ResProductCategory?) {
                // A null reply or null data leaves the table as it is. Otherwise the table is
                // emptied first and rebuilt one row at a time, skipping null entries: a list of
                // three with one null stores two rows.
                if (item != null && item.data != null) {
                    val data = item.data
                    categoryDao.deleteAll()
                    data?.forEach {
                        if (it != null) categoryDao.insertSingle(it)
                    }
                }
            }

            /**
             * Only an explicit false skips the server; null defaults to fetching.
             */
            override fun shouldFetch(data: List<Category>?): Boolean {
                return loadServer ?: true
            }

            override fun loadFromDb(): LiveData<List<Category>> = categoryDao.getAll()

            override fun createCall(): LiveData<ApiResponse<ResProductCategory>> {
                return service.getAll()
            }
        }.asLiveData()
    }

    /**
     * Calls the same endpoint as getAll, but the response is returned as is and never written to
     * the database.
     */
    fun getAll2(): LiveData<Resource<ResProductCategory>> {
        return object : NetworkOnlyResource<ResProductCategory, ResProductCategory>(AppExecutors.getInstance()) {

            override fun createCall(): LiveData<ApiResponse<ResProductCategory>> {
                return service.getAll()
            }

            override fun handleCallResult(item: ResProductCategory?): ResProductCategory? {
                return item
            }

        }.asLiveData()
    }

    /**
     * Database-only read with no server request, for callers that want just the stored rows.
     */
    fun getAll3(): LiveData<List<Category>> = categoryDao.getAll();

    fun insertSingle(data: ReqAddCategory): LiveData<Resource<Category>> {
        return object : NetworkOnlyResource<Category, Category>(AppExecutors.getInstance()) {
            /**
             * Inserts the Category the server returned, so the stored row carries the server's
             * values rather than the request's.
             */
            override fun handleCallResult(item: Category?): Category? {
                if (item != null) categoryDao.insertSingle(item)
                return item
            }

            override fun createCall(): LiveData<ApiResponse<Category>> {
                return service.insert(data)
            }
        }.asLiveData()
    }

    fun editSingle(data: ReqEditCategory): LiveData<Resource<Category>> {
        return object : NetworkOnlyResource<Category, Category>(AppExecutors.getInstance()) {
            /**
             * Updates the local row from the server's reply. A null reply changes nothing locally
             * but is still returned.
             */
            override fun handleCallResult(item: Category?): Category? {
                if (item != null) categoryDao.updateSingle(item)
                return item
            }

            override fun createCall(): LiveData<ApiResponse<Category>> {
                return service.edit(data)
            }

        }.asLiveData()
    }

    fun deleteSingle(data: ReqDeleteCategory): LiveData<Resource<ArrayList<Category>>>{
        return object : NetworkOnlyResource<ArrayList<Category>, ArrayList<Category>>(AppExecutors.getInstance()) {
            /**
             * Deletes each category listed in the reply, one DAO call per item. A null reply
             * deletes nothing but is still passed to the observer.
             */
            override fun handleCallResult(item: ArrayList<Category>?): ArrayList<Category>? {
               if (item != null) {
                   for (category in item){
                       categoryDao.deleteSingle(category)
                   }
               }
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ArrayList<Category>>> {
                return service.delete(data)
            }

        }.asLiveData()
    }

    /**
     * Plain lookups with a nullable result, unlike the LiveData reads above, so they run on
     * whichever thread the caller uses.
     */
    fun findByName(categoryName: String): Category? = categoryDao.findByName(categoryName);
    fun findByNameAndId(categoryName: String, categoryId: String): Category? = categoryDao.findByNameAndId(categoryName, categoryId);

}
