/*
 * Supplies the shipping-cost check screen with province, city and courier lists, read from local
 * database DAOs as LiveData, plus the user's selected province and city ids. getCityByProvinceId
 * narrows the cities to one province, while getListCity returns all of them.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.CityDao
import velrolia.tech.pasarind.database.dao.CourierDao
import velrolia.tech.pasarind.database.dao.ProvinceDao
import velrolia.tech.pasarind.database.model.City
import velrolia.tech.pasarind.database.model.Courier
import velrolia.tech.pasarind.database.model.Province
import velrolia.tech.pasarind.repository.OngkirRepository

class CheckOngkirViewModel(application: Application) : AndroidViewModel(application) {
    private var ongkirRepository = OngkirRepository()
    /**
     * Each DAO is fetched with !!, so construction throws a NullPointerException if
     * AppDatabase.getInstance returns null.
     */
    private val provinceDao: ProvinceDao = AppDatabase.getInstance(application)!!.provinceDao()
    private val cityDao: CityDao = AppDatabase.getInstance(application)!!.cityDao()
    private val courierDao: CourierDao = AppDatabase.getInstance(application)!!.courierDao()

    /**
     * The screen writes and observes these; this class only holds them.
     */
    val selectedProvinceId: MutableLiveData<Int> = MutableLiveData()
    val selectedCityId: MutableLiveData<Int> = MutableLiveData()

    fun getListProvince(): LiveData<List<Province>> {
        return provinceDao.getAll()
    }
    fun getListCity(): LiveData<List<City>> {
        return cityDao.getAll()
    }

    fun getCityByProvinceId(provinceId: Int): LiveData<List<City>> {
        return cityDao.getCityByProvinceId(provinceId)
    }

    fun getListCourier(): LiveData<List<Courier>> {
        return courierDao.getAll()
    }
}
