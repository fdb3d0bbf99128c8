/*
 * Serves business types from the local table and refreshes it from the private API through
 * NetworkBoundResource unless the caller opts out. It also offers a direct database read that
 * never touches the network.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.private_interface.BusinessTypeInterface
import velrolia.tech.pasarind.api.service.NetworkBoundResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.BusinessTypeDao
import velrolia.tech.pasarind.database.model.BusinessType

class BusinessTypeRepository(application: Application) {

    private val dao: BusinessTypeDao = AppDatabase.getInstance(application)!!.businessTypeDao()
    private val service: BusinessTypeInterface = DataSource.Private.businessType

    fun getAll(loadServer: Boolean? = null): LiveData<Resource<List<BusinessType>>> {

        return object : NetworkBoundResource<List<BusinessType>, List<BusinessType>>(AppExecutors.getInstance()) {
            override fun saveCallResult(item: List<BusinessType>?) {
                // A null reply keeps the existing rows. Any list, even an empty one, replaces them
                // through deleteAndInsert.
                if (item != null) {
                    dao.deleteAndInsert(item)
                }
            }

            /**
             * A null loadServer counts as true, so only an explicit false skips the server and
             * leaves callers with what the table already holds.
             */
            override fun shouldFetch(data: List<BusinessType>?): Boolean {
                return loadServer ?: true
            }

            override fun loadFromDb(): LiveData<List<BusinessType>> {
                return dao.getAll()
            }

            override fun createCall(): LiveData<ApiResponse<List<BusinessType>>> {
                return service.getAll()
            }
        }.asLiveData()
    }

    fun getFromDb(): LiveData<List<BusinessType>> {
        return dao.getAll()
    }
}
