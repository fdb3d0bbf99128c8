/*
 * Manages product units through the remote unit service while keeping the local unit table in
 * step. The listing comes only from the server and is never stored. Create, update and delete each
 * call the server first and, when it returns a unit, apply the same change to the local table
 * using that returned unit. A null response leaves the local table untouched.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.ProductUnit

class ProductUnitRepository(application: Application) {
    private val service = DataSource.Private.productUnit

    /**
     * The non-null assertion throws at construction if the database instance is null.
     */
    private val productUnitDao = AppDatabase.getInstance(application)!!.productUnitDao()

    /**
     * Pages of units from the server go straight to the caller; the local table is not written.
     */
    fun search(): LiveData<Resource<ResPagination<ProductUnit>?>> =
        object :
            NetworkOnlyResource<ResPagination<ProductUnit>?, ResPagination<ProductUnit>?>(AppExecutors.instance) {
            override fun createCall(): LiveData<ApiResponse<ResPagination<ProductUnit>?>> {
                return service.getAll()
            }

            override fun handleCallResult(item: ResPagination<ProductUnit>?): ResPagination<ProductUnit>? {
                return item
            }
        }.asLiveData()

    fun create(name: String): LiveData<Resource<ProductUnit?>> =
        object :
            NetworkOnlyResource<ProductUnit?, ProductUnit?>(AppExecutors.instance) {
            override fun handleCallResult(item: ProductUnit?): ProductUnit? {
                // The unit as returned by the server, including any fields it assigned, is what
                // gets inserted locally.
                item?.let { productUnitDao.insert(item) }
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ProductUnit?>> {
                return service.create(name)
            }
        }.asLiveData()

    fun update(id:Int, name: String): LiveData<Resource<ProductUnit?>> =
        object :
            NetworkOnlyResource<ProductUnit?, ProductUnit?>(AppExecutors.instance) {
            override fun handleCallResult(item: ProductUnit?): ProductUnit? {
                // The local update uses the server's returned row, not the id and name the caller
                // passed.
                item?.let { productUnitDao.update(item) }
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ProductUnit?>> {
                return service.update(id,name)
            }
        }.asLiveData()

    /**
     * The server deletes by id; the local table is then cleared of the unit the server returns.
     */
    fun deleteSingle(id:Int): LiveData<Resource<ProductUnit?>> =
        object :
            NetworkOnlyResource<ProductUnit?, ProductUnit?>(AppExecutors.instance) {
            override fun handleCallResult(item: ProductUnit?): ProductUnit? {
                item?.let { productUnitDao.deleteSingle(item) }
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ProductUnit?>> {
                return service.deleteSingleItem(id)
            }
        }.asLiveData()
}
