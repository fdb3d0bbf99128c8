/*
 * Fetches the whole static data payload from the server and copies each list it contains into its
 * own local table, while issuers can also be read straight from the database. getStaticData wraps
 * service.getAll() in a NetworkOnlyResource whose handleCallResult writes the five lists and then
 * returns the same payload; getAllIssuer reads only the issuer table.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResStaticData
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.BusinessTypeDao
import velrolia.tech.pasarind.database.dao.CityDao
import velrolia.tech.pasarind.database.dao.CourierDao
import velrolia.tech.pasarind.database.dao.IssuerDao
import velrolia.tech.pasarind.database.dao.ProvinceDao
import velrolia.tech.pasarind.database.model.Issuer

class StaticDataRepository(application: Application) {

    /**
     * Each DAO below comes from its own AppDatabase.getInstance(application) call, and the !!
     * makes construction throw if that call returns null.
     */
    private val service = DataSource.Private.getStaticDataInterface();

    private val provinceDao: ProvinceDao = AppDatabase.getInstance(application)!!.provinceDao()
    private val cityDao: CityDao = AppDatabase.getInstance(application)!!.cityDao()
    private val businessTypeDao: BusinessTypeDao  = AppDatabase.getInstance(application)!!.businessTypeDao()
    private val courierDao: CourierDao = AppDatabase.getInstance(application)!!.courierDao()
    private val issuerDao: IssuerDao = AppDatabase.getInstance(application)!!.issuerDao()

    fun getStaticData() : LiveData<Resource<ResStaticData>>{
        return object : NetworkOnlyResource<ResStaticData, ResStaticData>(AppExecutors.getInstance()){

            override fun handleCallResult(item: ResStaticData?): ResStaticData? {
                // Store result to Database
                if(item != null){
                    // Each list is handled on its own. A null list leaves its table untouched,
                    // while a non-null list, even an empty one, goes through deleteAndInsert. So
                    // with cities = null the stored cities stay, but with provinces = [] an empty
                    // list is handed to deleteAndInsert.
                    item.provinces?.let { provinceDao.deleteAndInsert(it) }
                    item.cities?.let { cityDao.deleteAndInsert(it) }
                    item.businessTypes?.let { businessTypeDao.deleteAndInsert(it) }
                    item.courier?.let { courierDao.deleteAndInsert(it) }
                    item.issuer?.let { issuerDao.deleteAndInsert(it) }
                }
                // The payload is returned unchanged, even when it is null, so callers receive
                // exactly what the server sent.
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ResStaticData>>? {
                return service.getAll()
            }

        }.asLiveData()
    }

    /**
     * Reads only the local table, so the result reflects whatever the last successful
     * getStaticData stored.
     */
    fun getAllIssuer(): LiveData<List<Issuer>>{

        return issuerDao.getAll()
    }

}
