/*
 * Loads district, sub-district and zip-code lists from LocationInterface for address selection.
 * Each method wraps one service call in an anonymous NetworkOnlyResource on the shared
 * AppExecutors instance and returns its LiveData of Resource. The list from the response passes
 * through unchanged, and a null list stays null.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.private_interface.LocationInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.model.District
import velrolia.tech.pasarind.database.model.SubDistrict
import velrolia.tech.pasarind.database.model.ZipCode

class LocationRepository(application: Application) {
    /**
     * The single service reference that all three lookups share.
     */
    private val service: LocationInterface = DataSource.Private.locationInterface

    /**
     * Zip codes are looked up by district id, the same key that getSubDistrict uses.
     */
    fun getZipCode(districtId: Int): LiveData<Resource<List<ZipCode>>> = object : NetworkOnlyResource<List<ZipCode>, List<ZipCode>>(AppExecutors.getInstance()){
        override fun createCall(): LiveData<ApiResponse<List<ZipCode>>> = service.getZipCode(districtId)

        override fun handleCallResult(item: List<ZipCode>?): List<ZipCode>? = item
    }.asLiveData()

    /**
     * Districts are the level above these two lookups: they are fetched by city id, and the
     * district ids they return feed getZipCode and getSubDistrict.
     */
    fun getDistrict(cityId: Int): LiveData<Resource<List<District>>> = object :NetworkOnlyResource<List<District>,List<District>>(AppExecutors.getInstance()){
        override fun createCall(): LiveData<ApiResponse<List<District>>> = service.getDistrict(cityId)
        override fun handleCallResult(item: List<District>?): List<District>? = item

    }.asLiveData()

    fun getSubDistrict(districtId: Int): LiveData<Resource<List<SubDistrict>>> = object : NetworkOnlyResource<List<SubDistrict>, List<SubDistrict>>(AppExecutors.getInstance()){
        override fun createCall(): LiveData<ApiResponse<List<SubDistrict>>> = service.getSubDistrict(districtId)

        override fun handleCallResult(item: List<SubDistrict>?): List<SubDistrict>? = item
    }.asLiveData()


}
