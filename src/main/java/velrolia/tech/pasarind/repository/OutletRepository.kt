/*
 * Gives callers one place to reach the store-side outlet API and the local outlet and product
 * tables. Each network method builds a NetworkOnlyResource whose createCall starts the service
 * request and whose handleCallResult receives the parsed body, then returns asLiveData() so
 * callers observe a Resource wrapping that body. Most handlers hand the body back unchanged, while
 * addOutlet, deleteOutlet and getProductElementOutlet also write the response into Room DAOs
 * before returning it. getAllOutlet and getAllOutletNotObserve read the outlet table directly,
 * with no network step.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import androidx.lifecycle.LiveData

import com.google.gson.Gson

import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddOutlet
import velrolia.tech.pasarind.api.payload.request.ReqCommission
import velrolia.tech.pasarind.api.payload.request.ReqDetailSummary
import velrolia.tech.pasarind.api.payload.request.ReqEditOutlet
import velrolia.tech.pasarind.api.payload.request.ReqScheduleStore
import velrolia.tech.pasarind.api.payload.request.ReqUpdateOutlet
import velrolia.tech.pasarind.api.payload.response.ResCommission
import velrolia.tech.pasarind.api.payload.response.ResDetailSummary
import velrolia.tech.pasarind.api.payload.response.ResOpenBill
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.payload.response.ResProductElement
import velrolia.tech.pasarind.api.payload.response.ResScheduleStore
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.Store
import velrolia.tech.pasarind.database.model.Variant2

import timber.log.Timber

/**
 * Holds one service client and six DAOs for its whole lifetime; every DAO comes from
 * AppDatabase.getInstance(application), and each !! makes construction throw NullPointerException
 * if that call returns null.
 */
class OutletRepository(application: Application) {
    /**
     * Single service client that every createCall in this class uses for its request.
     */
    private val service = DataSource.Private.getStore()
    private val productOutletDao = AppDatabase.getInstance(application)!!.productOutletDao()
    private val productVariantOutletDao = AppDatabase.getInstance(application)!!.productVariantOutletDao()
    private val categoryOutletDao = AppDatabase.getInstance(application)!!.categoryOutletDao()
    private val productCategoryDao = AppDatabase.getInstance(application)!!.productCategoryDao()
    private val productUnitDao = AppDatabase.getInstance(application)!!.productUnitDao()
    private val outletDao = AppDatabase.getInstance(application)!!.outletDao()


    /**
     * Clears only the product-outlet table; variant, category, product-category, unit and outlet
     * rows stay as they are.
     */
    fun deleteAll() {
        productOutletDao.deleteAll()
    }

    /**
     * A null keywords value, the default, is handed to service.search as is, and the returned page
     * is passed through without any local write.
     */
    fun search(
        keywords: String? = null
    ): LiveData<Resource<ResPagination<Outlet>>> = object :
        NetworkOnlyResource<ResPagination<Outlet>, ResPagination<Outlet>>(AppExecutors.instance) {
        override fun handleCallResult(item: ResPagination<Outlet>?): ResPagination<Outlet>? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<ResPagination<Outlet>>> {
            return service.search(keywords)
        }

    }.asLiveData()

    /**
     * Requests a page of Outlet from the service and returns it as received, writing nothing
     * locally.
     */
    fun getIncompleteDataOutlet(): LiveData<Resource<ResPagination<Outlet>>> = object :
        NetworkOnlyResource<ResPagination<Outlet>, ResPagination<Outlet>>(AppExecutors.instance) {
        override fun handleCallResult(item: ResPagination<Outlet>?): ResPagination<Outlet>? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<ResPagination<Outlet>>> {
            return service.getIncompleteDataOutlet()
        }

    }.asLiveData()

    fun addOutlet(data: ReqAddOutlet): LiveData<Resource<Store>> = object :
        NetworkOnlyResource<Store, Store>(AppExecutors.instance) {
        // On success the created store is also saved as an Outlet row, so it shows up in the table
        // that getAllOutlet reads; a null body writes nothing and is returned as null.
        override fun handleCallResult(item: Store?): Store? {
            if (item != null) {
                // Logs the returned store as JSON at error level, framed by two marker lines,
                // before it is saved.
                Timber.e("=== STORE KE ADD ===")
                Timber.e(Gson().toJson(item))
                Timber.e("=== STORE KE ADD ===")
                // The row copies id, outlet name, address, logo and store name from the Store; the
                // last three constructor arguments are always false, false and 0.
                outletDao.insert(Outlet(
                    item.id,
                    item.outletName,
                    item.storeAddress,
                    item.storeLogo,
                    item.storeName,
                    false,
                    false,
                    0
                ))
            }
            return item
        }

        override fun createCall(): LiveData<ApiResponse<Store>> {
            return service.addOutlet(data)
        }

    }.asLiveData()

    /**
     * Only the server is changed; the local Outlet row that addOutlet wrote is left with its old
     * values.
     */
    fun editOutlet(data: ReqEditOutlet): LiveData<Resource<Store>> = object :
        NetworkOnlyResource<Store, Store>(AppExecutors.instance) {
        override fun handleCallResult(item: Store?): Store? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<Store>> {
            return service.editOutlet(data)
        }

    }.asLiveData()

    fun deleteOutlet(outletId: Int): LiveData<Resource<Store>> = object :
        NetworkOnlyResource<Store, Store>(AppExecutors.instance) {
        override fun handleCallResult(item: Store?): Store? {
            if (item != null) {
                // Deletes by the id found in the response, converted with toInt(), not by the
                // outletId argument; a null body or null id deletes nothing.
                item.id?.let { outletDao.deleteOutlet(it.toInt()) }
            }
            return item
        }

        override fun createCall(): LiveData<ApiResponse<Store>> {
            return service.deleteOutlet(outletId)
        }

    }.asLiveData()

    fun getVariantAllOutlet(): LiveData<Resource<List<Variant2>>> = object :
        NetworkOnlyResource<List<Variant2>, List<Variant2>>(AppExecutors.instance) {
        override fun handleCallResult(item: List<Variant2>?): List<Variant2>? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<List<Variant2>>> {
            return service.getVariantAllOutlet()
        }

    }.asLiveData()


    /**
     * Fetches product elements and replaces the local variant, product, category, product-category
     * and unit tables from the body before returning it.
     */
    fun getProductElementOutlet(): LiveData<Resource<ResProductElement>> = object :
        NetworkOnlyResource<ResProductElement, ResProductElement>(AppExecutors.instance) {
        override fun handleCallResult(item: ResProductElement?): ResProductElement? {
            if (item != null) {
                // Variants, categories, product categories and units each replace their table only
                // when the list is non-null; a null list leaves that table's rows in place, which
                // differs from how products are handled below.
                item.productVariants?.let { productVariantOutletDao.deleteAndInsert(it) }
                // Local products are cleared when the response carries none
                item.products?.let {
                    if (it.isNotEmpty()) {
                        productOutletDao.deleteAndInsert(it)
                    } else {
                        productOutletDao.deleteAll()
                    }
                } ?: run { productOutletDao.deleteAll() }
                // For example, a body with products = [] and categoryOutlet = null clears every
                // product row but keeps every category row.
                item.categoryOutlet?.let { categoryOutletDao.deleteAndInsert(it) }
                item.productCategory?.let { productCategoryDao.deleteAndInsert(it) }
                item.productUnit?.let { productUnitDao.deleteAndInsert(it) }
            }
            return item
        }

        override fun createCall(): LiveData<ApiResponse<ResProductElement>> {
            return service.getProductElementOutlet()
        }

    }.asLiveData()

    /**
     * Returns the DAO's observable outlet list, which changes when addOutlet inserts a row or
     * deleteOutlet removes one.
     */
    fun getAllOutlet(): LiveData<List<Outlet>>? {
        return outletDao.getAllOutlet()
    }

    /**
     * Reads the same outlet table once as a plain list, for callers that need the rows immediately
     * rather than as a stream.
     */
    fun getAllOutletNotObserve(): List<Outlet>? {
        return outletDao.getAllOutletNotObserve()
    }

    /**
     * Sends the same request as getProductElementOutlet, but returns the body without touching any
     * local table.
     */
    fun getProductElementOutlet2(): LiveData<Resource<ResProductElement>> = object :
        NetworkOnlyResource<ResProductElement, ResProductElement>(AppExecutors.instance) {
        override fun handleCallResult(item: ResProductElement?): ResProductElement? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<ResProductElement>> {
            return service.getProductElementOutlet()
        }

    }.asLiveData()

    fun getDetailOutlet(outletId: Int): LiveData<Resource<Store>> = object :
        NetworkOnlyResource<Store, Store>(AppExecutors.instance) {
        override fun handleCallResult(item: Store?): Store? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<Store>> {
            return service.getDetailOutlet(outletId)
        }

    }.asLiveData()

    /**
     * The server's reply is a plain String, returned unchanged.
     */
    fun updateData(data: ReqUpdateOutlet): LiveData<Resource<String>> = object :
        NetworkOnlyResource<String, String>(AppExecutors.instance) {
        override fun handleCallResult(item: String?): String? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<String>> {
            return service.updateData(data)
        }

    }.asLiveData()

    /**
     * Both ids are forwarded to the service in this order; the commission list is returned without
     * caching.
     */
    fun getCommission(storeId: Int, variantId: Int): LiveData<Resource<List<ResCommission>>> =
        object :
            NetworkOnlyResource<List<ResCommission>, List<ResCommission>>(AppExecutors.instance) {
            override fun handleCallResult(item: List<ResCommission>?): List<ResCommission>? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<List<ResCommission>>> {
                return service.getCommission(storeId, variantId)
            }

        }.asLiveData()

    /**
     * The commission list the server sends back after the update is returned as is.
     */
    fun setCommission(data: ReqCommission): LiveData<Resource<List<ResCommission>>> = object :
        NetworkOnlyResource<List<ResCommission>, List<ResCommission>>(AppExecutors.instance) {
        override fun handleCallResult(item: List<ResCommission>?): List<ResCommission>? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<List<ResCommission>>> {
            return service.setCommission(data)
        }

    }.asLiveData()

    /**
     * Schedules are fetched per outletId and never stored locally.
     */
    fun getScheduleStore(outletId: Int): LiveData<Resource<List<ResScheduleStore>>> = object :
        NetworkOnlyResource<List<ResScheduleStore>, List<ResScheduleStore>>(AppExecutors.instance) {
        override fun handleCallResult(item: List<ResScheduleStore>?): List<ResScheduleStore>? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<List<ResScheduleStore>>> {
            return service.getScheduleStore(outletId)
        }

    }.asLiveData()

    /**
     * Returns the schedule list from the server's reply to the update, unchanged.
     */
    fun updateScheduleStore(data: ReqScheduleStore): LiveData<Resource<List<ResScheduleStore>>> =
        object :
            NetworkOnlyResource<List<ResScheduleStore>, List<ResScheduleStore>>(AppExecutors.instance) {
            override fun handleCallResult(item: List<ResScheduleStore>?): List<ResScheduleStore>? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<List<ResScheduleStore>>> {
                return service.updateScheduleStore(data)
            }

        }.asLiveData()

    fun getDetailSummary(storeId: Int): LiveData<Resource<ResDetailSummary>> = object :
        NetworkOnlyResource<ResDetailSummary, ResDetailSummary>(AppExecutors.instance) {
        override fun handleCallResult(item: ResDetailSummary?): ResDetailSummary? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<ResDetailSummary>> {
            // storeId is wrapped in a ReqDetailSummary request object rather than sent as a bare
            // argument.
            return service.getDetailSummary(ReqDetailSummary(storeId))
        }

    }.asLiveData()

    fun getOpenBill(): LiveData<Resource<ResOpenBill>> = object :
        NetworkOnlyResource<ResOpenBill, ResOpenBill>(AppExecutors.instance) {
        override fun handleCallResult(item: ResOpenBill?): ResOpenBill? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<ResOpenBill>> {
            return service.getOpenBill()
        }

    }.asLiveData()

    /**
     * bill and kitchen are forwarded as given, and the ResOpenBill in the reply is returned
     * unchanged.
     */
    fun updateOpenBill(bill: Int, kitchen: Int): LiveData<Resource<ResOpenBill>> = object :
        NetworkOnlyResource<ResOpenBill, ResOpenBill>(AppExecutors.instance) {
        override fun handleCallResult(item: ResOpenBill?): ResOpenBill? {
            return item
        }

        override fun createCall(): LiveData<ApiResponse<ResOpenBill>> {
            return service.updateOpenBill(bill, kitchen)
        }

    }.asLiveData()
}
