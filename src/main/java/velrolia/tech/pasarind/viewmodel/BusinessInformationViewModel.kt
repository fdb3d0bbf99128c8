/*
 * Backs the business registration form. It loads business types, provinces, cities, districts and
 * sub-districts for the address pickers, and it sends the filled form to AuthRepository for
 * validation. Provinces and cities are read straight from local database DAOs as plain LiveData
 * lists. Business types, districts and sub-districts go through repositories and arrive wrapped in
 * Resource. The selected-id fields hold the user's current picks, so the screen can link each
 * picker to the one above it.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.CityDao
import velrolia.tech.pasarind.database.dao.ProvinceDao
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.BusinessType
import velrolia.tech.pasarind.database.model.City
import velrolia.tech.pasarind.database.model.District
import velrolia.tech.pasarind.database.model.Province
import velrolia.tech.pasarind.database.model.SubDistrict
import velrolia.tech.pasarind.repository.AuthRepository
import velrolia.tech.pasarind.repository.BusinessTypeRepository
import velrolia.tech.pasarind.repository.LocationRepository

class BusinessInformationViewModel(application: Application) : AndroidViewModel(application) {
    private var businessTypeRepository: BusinessTypeRepository =
        BusinessTypeRepository(application)
    private var authRepository: AuthRepository = AuthRepository(application)
    private var locationRepository: LocationRepository = LocationRepository(application)
    /**
     * The !! throws a NullPointerException during construction if AppDatabase.getInstance returns
     * null.
     */
    private val provinceDao: ProvinceDao = AppDatabase.getInstance(application)!!.provinceDao()
    private val cityDao: CityDao = AppDatabase.getInstance(application)!!.cityDao()

    /**
     * Nothing in this class reads these fields; the screen sets and observes them.
     */
    val selectedProvinceId: MutableLiveData<Int> = MutableLiveData()
    val selectedCityId: MutableLiveData<Int> = MutableLiveData()
    val selectedDistrictId: MutableLiveData<Int> = MutableLiveData()

    /**
     * loadServer is passed through untouched, and what null means is decided by the repository.
     */
    fun getAll(loadServer: Boolean? = null): LiveData<Resource<List<BusinessType>>> {
        return businessTypeRepository.getAll(loadServer)
    }

    fun getFromDb(): LiveData<List<BusinessType>> {
        return businessTypeRepository.getFromDb()
    }

    fun businessValidation(
        name: String,
        username: String,
        password: String,
        storeName: String,
        businessTypeId: Int? = null,
        storeAddress: String? = null,
        provinceId: Int? = null,
        cityId: Int? = null,
        districtId: Int? = null,
        subDistrictId: Int? = null,
        zip: String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        storePhone: String? = null,
        addressNote: String? = null
    ): LiveData<Resource<Account>> {
        // Arguments are passed by position, so their order must match the repository's parameter
        // list.
        return authRepository.businessValidation(
            name,
            username,
            password,
            storeName,
            businessTypeId,
            storeAddress,
            provinceId,
            cityId,
            districtId,
            subDistrictId,
            zip,
            latitude,
            longitude,
            storePhone,
            addressNote
        )
    }
    fun getListProvince(): LiveData<List<Province>> {
        return provinceDao.getAll()
    }

    fun getCityByProvinceId(provinceId: Int): LiveData<List<City>> {
        return cityDao.getCityByProvinceId(provinceId)
    }

    /* District API */
    fun getDistrictByCity(cityId: Int): LiveData<Resource<List<District>>> {
        return locationRepository.getDistrict(cityId)
    }

    fun getSubDistrictByDistrict(districtId: Int): LiveData<Resource<List<SubDistrict>>> {
        return locationRepository.getSubDistrict(districtId)
    }
}
