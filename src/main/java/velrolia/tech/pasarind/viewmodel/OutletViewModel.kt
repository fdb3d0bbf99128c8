/*
 * Backs the outlet screens. Outlet create, edit and delete, commissions, schedules, summaries and
 * open-bill settings go to OutletRepository, and the outlet summary goes to StoreTableRepository.
 * Districts and zip codes come from LocationRepository, while provinces and cities are read
 * straight from Room DAOs. It also keeps the form state of the address and store pickers so
 * screens sharing this ViewModel see the same choices. Outlet search follows searchKeyword through
 * switchMap. Several getters are also exposed as properties with distinct JVM names, and each read
 * of such a property calls the underlying function again.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.google.android.gms.maps.model.LatLng

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.AssignProductVariant
import velrolia.tech.pasarind.api.payload.request.ReqAddOutlet
import velrolia.tech.pasarind.api.payload.request.ReqCommission
import velrolia.tech.pasarind.api.payload.request.ReqEditOutlet
import velrolia.tech.pasarind.api.payload.request.ReqScheduleStore
import velrolia.tech.pasarind.api.payload.request.ReqUpdateOutlet
import velrolia.tech.pasarind.api.payload.response.ResCommission
import velrolia.tech.pasarind.api.payload.response.ResDetailSummary
import velrolia.tech.pasarind.api.payload.response.ResOpenBill
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.payload.response.ResProductElement
import velrolia.tech.pasarind.api.payload.response.ResScheduleStore
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.CityDao
import velrolia.tech.pasarind.database.dao.ProvinceDao
import velrolia.tech.pasarind.database.model.City
import velrolia.tech.pasarind.database.model.District
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.Province
import velrolia.tech.pasarind.database.model.Store
import velrolia.tech.pasarind.database.model.Summary
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.database.model.Variant2
import velrolia.tech.pasarind.database.model.ZipCode
import velrolia.tech.pasarind.repository.LocationRepository
import velrolia.tech.pasarind.repository.OutletRepository
import velrolia.tech.pasarind.repository.StoreTableRepository

class OutletViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created when the ViewModel is constructed; the store table repository below is used only for
     * getOutletSummary.
     */
    private var outletRepository: OutletRepository = OutletRepository(application)
    private var storeTableRepository: StoreTableRepository = StoreTableRepository(application)

    /**
     * Assigned in init from the app database; used for province lists read straight from Room,
     * with no Resource wrapper.
     */
    private val provinceDao: ProvinceDao
    /**
     * Assigned in init; feeds getCityByProvinceId.
     */
    private val cityDao: CityDao

    /**
     * Assigned in init; serves districts and zip codes wrapped in Resource.
     */
    private var locationRepository: LocationRepository

    /**
     * state Province Id yang dipilih user
     */
    val selectedProvinceId = MutableLiveData<Int>()

    /**
     * state City Id yang dipilih user
     */
    val selectedCityId = MutableLiveData<Int>()

    /**
     * state District Id yang dipilih user
     */
    val selectedDistrictId = MutableLiveData<Int>()

    /**
     * User Input Keyword Search
     */
    val searchKeyword = MutableLiveData<String>()

    /**
     * User Picked Address
     */
    val pickedAddress = MutableLiveData<String>()

    /**
     * Set to null in init, so observers see an explicit empty pick until a location is chosen.
     */
    val pickedLatLng = MutableLiveData<LatLng>()

    val storePhone = MutableLiveData<String>()

    /**
     * state Store yang dipilih
     */
    val selectedStore = MutableLiveData<Int>()

    val wasComplete = MutableLiveData<Boolean>()


    init {
        // The !! makes construction throw a NullPointerException if getInstance returns null; the
        // instance is fetched once for each DAO.
        provinceDao = AppDatabase.getInstance(application)!!.provinceDao()
        cityDao = AppDatabase.getInstance(application)!!.cityDao()
        locationRepository = LocationRepository(application)
        // An empty but non-null keyword lets the search switchMap fire on its first observation
        // instead of waiting for input.
        searchKeyword.value = ""
        // Setting null counts as a value, so observers attached later still get one callback
        // carrying null.
        pickedLatLng.value = null
    }


    /**
     * Every change to searchKeyword calls outletRepository.search with the new text; each call to
     * this function returns a separate switchMap LiveData.
     */
    fun search(): LiveData<Resource<ResPagination<Outlet>>> = Transformations.switchMap(searchKeyword) {
        return@switchMap outletRepository.search(it)
    }

    /**
     * A getter with no backing field, so each read asks the repository again. Keep the result if
     * you observe it.
     */
    val incompleDataOutlet: LiveData<Resource<ResPagination<Outlet>>>
        get() = outletRepository.getIncompleteDataOutlet()

    fun getVariantAllOutlet(): LiveData<Resource<List<Variant2>>> {
        return outletRepository.getVariantAllOutlet()
    }

    fun getProductElementOutlet(): LiveData<Resource<ResProductElement>> {
        return outletRepository.getProductElementOutlet()
    }

    fun getAllOutlet(): LiveData<List<Outlet>> {
        // Throws a NullPointerException if the repository returns null rather than a LiveData.
        return outletRepository.getAllOutlet()!!
    }

    /**
     * Renamed to allOutletOf on the JVM so it does not clash with getAllOutlet; each read calls
     * that function again.
     */
    val allOutlet: LiveData<List<Outlet>> @JvmName("allOutletOf") get() = getAllOutlet()

    /**
     * Mengambil data Outlet tanpa Live Data
     */
    fun getAllOutletNotObserve(): List<Outlet> {
        // Returns a plain list at once rather than something to observe, and throws if the
        // repository returns null.
        return outletRepository.getAllOutletNotObserve()!!
    }

    /**
     * Every field is optional, and a null is passed into the request unchanged. The arguments go
     * into ReqAddOutlet by position, so their order must match that class's constructor.
     */
    fun addOutlet(
        outletName: String? = null,
        storeAddress: String? = null,
        provinceId: Int? = null,
        cityId: Int? = null,
        districtId: Int? = null,
        zip: String? = null,
        image: String? = null,
        accountId: List<Int>? = null,
        assignProductVariant: List<AssignProductVariant>? = null,
        storePhone:String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        addressNote: String? =null,
        tax: List<Tax>?= null
    ): LiveData<Resource<Store>> {

        // The arguments are positional: moving a parameter here or in ReqAddOutlet silently shifts
        // the values, because several neighbours share a type (String, Int or Double).
        return outletRepository.addOutlet(ReqAddOutlet(
            outletName,
            storeAddress,
            provinceId,
            cityId,
            districtId,
            zip,
            image,
            accountId,
            assignProductVariant,
            storePhone,
            latitude,
            longitude,
            addressNote,
            tax
        ))
    }

    /**
     * Same as addOutlet plus a required id and businessTypeId. These two, in their positions, must
     * line up with ReqEditOutlet's constructor.
     */
    fun editOutlet(
        id: Int,
        outletName: String? = null,
        storeAddress: String? = null,
        provinceId: Int? = null,
        cityId: Int? = null,
        districtId: Int? = null,
        zip: String? = null,
        image: String? = null,
        accountId: List<Int>? = null,
        assignProductVariant: List<AssignProductVariant>? = null,
        businessTypeId: Int? = null,
        storePhone:String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        addressNote: String? =null,
        tax: List<Tax>? = null
    ): LiveData<Resource<Store>> {
        return outletRepository.editOutlet(
            ReqEditOutlet(
                id,
                outletName,
                storeAddress,
                provinceId,
                cityId,
                districtId,
                zip,
                image,
                accountId,
                assignProductVariant,
                businessTypeId,
                storePhone,
                latitude,
                longitude,
                addressNote,
                tax
            )
        )
    }

    fun deleteOutlet(outletId: Int): LiveData<Resource<Store>> {
        return outletRepository.deleteOutlet(outletId)
    }

    /**
     * By default loadFromServer is false and outletId is null; both are passed to the store table
     * repository unchanged.
     */
    fun getOutletSummary(
        loadFromServer: Boolean = false,
        outletId: Int? = null
    ): LiveData<Resource<Summary>> {
        return storeTableRepository.getOutletSummary(loadFromServer, outletId)
    }

    fun getListProvince(): LiveData<List<Province>> {
        // Reads local Room data only, with no loading or error state, unlike the district and zip
        // code lookups below.
        return provinceDao.getAll()
    }

    fun getCityByProvinceId(provinceId: Int): LiveData<List<City>> {
        return cityDao.getCityByProvinceId(provinceId)
    }

    /**
     * Wrapped in Resource because it goes through LocationRepository rather than a DAO.
     */
    fun getDistrictByCity(cityId: Int): LiveData<Resource<List<District>>> {
        return locationRepository.getDistrict(cityId)
    }

    fun getZipCode(districtId: Int): LiveData<Resource<List<ZipCode>>> {
        return locationRepository.getZipCode(districtId)
    }

    fun getDetailOutlet(outletId: Int): LiveData<Resource<Store>> {
        return outletRepository.getDetailOutlet(outletId)
    }

    fun updateData(data: ReqUpdateOutlet): LiveData<Resource<String>> {
        return outletRepository.updateData(data)
    }

    fun getCommission(
        storeId: Int,
        variantId: Int
    ): LiveData<Resource<List<ResCommission>>> {
        // The storeId and variantId go to the repository in that order.
        return outletRepository.getCommission(storeId,variantId)
    }

    fun setCommission(
        data: ReqCommission
    ): LiveData<Resource<List<ResCommission>>> {
        return outletRepository.setCommission(data)
    }

    fun getScheduleStore(outletId: Int): LiveData<Resource<List<ResScheduleStore>>> {
        return outletRepository.getScheduleStore(outletId)
    }

    fun updateScheduleStore(data: ReqScheduleStore): LiveData<Resource<List<ResScheduleStore>>> {
        return outletRepository.updateScheduleStore(data)
    }


    fun getDetailSummary(storeId: Int): LiveData<Resource<ResDetailSummary>> {
        return outletRepository.getDetailSummary(storeId)
    }

    fun getOpenBill(): LiveData<Resource<ResOpenBill>> {
        return outletRepository.getOpenBill()
    }

    /**
     * The bill and kitchen values are forwarded in that order; the result has the same type as
     * getOpenBill.
     */
    fun updateOpenBill(bill: Int, kitchen: Int): LiveData<Resource<ResOpenBill>> {
        return outletRepository.updateOpenBill(bill, kitchen)
    }

    /**
     * Like allOutlet, this property calls its function again on each read, under a distinct JVM
     * name.
     */
    val listProvince: LiveData<List<Province>> @JvmName("listProvinceOf") get() = getListProvince()

    val variantAllOutlet: LiveData<Resource<List<Variant2>>> @JvmName("variantAllOutletOf") get() = getVariantAllOutlet()

    /**
     * A new repository call on each read; observe one held instance rather than reading it twice.
     */
    val openBill: LiveData<Resource<ResOpenBill>> @JvmName("openBillOf") get() = getOpenBill()
}
