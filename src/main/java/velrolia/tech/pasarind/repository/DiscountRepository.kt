/*
 * Manages discounts through the remote discount API and keeps a local discount table in step with
 * writes. Each method builds an anonymous NetworkOnlyResource: createCall turns the method's
 * arguments into a request, and handleCallResult receives the server's result. In create, update
 * and delete, handleCallResult also inserts, updates or deletes the local row, so the table
 * changes only when a result reaches that callback. view, listPerOutlet and search only pass
 * results through and never touch the DAO.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqDiscount
import velrolia.tech.pasarind.api.payload.request.ReqUpdateDiscount
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.private_interface.DiscountInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.DiscountDao
import velrolia.tech.pasarind.database.model.Discount

class DiscountRepository(application: Application) {

    /**
     * Taken from DataSource.Private when the repository is constructed.
     */
    private val discountInterface: DiscountInterface =
        DataSource.Private.discountInterface

    /**
     * The !! throws during construction if getInstance returns null, so no method can run without
     * a DAO.
     */
    private val discountDao: DiscountDao =
        AppDatabase.getInstance(application)!!.discountDao()

    /**
     * The four arguments are packed by name into a ReqDiscount; this method does no checking of
     * their values.
     */
    fun create(name: String, discountValue: Int, discountType: Int, assignStoreId: List<Int>): LiveData<Resource<Discount>> {
        return object : NetworkOnlyResource<Discount, Discount>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: Discount): Discount? {
                // The Discount returned by the server is inserted, not the request. The local row
                // therefore holds whatever values the server sent back.
                item?.let {
                    discountDao.insert(it)
                }
                return item
            }
            override fun createCall(): LiveData<ApiResponse<Discount>> {
                return discountInterface.create(ReqDiscount(name = name, discountValue = discountValue, discountType = discountType, assignStoreId = assignStoreId))
            }
        }.asLiveData()
    }

    /**
     * Every field is sent again together with id, not only the fields that changed.
     */
    fun update(id: Int, name: String, discountValue: Int, discountType: Int, assignStoreId: List<Int>): LiveData<Resource<Discount>> {
        return object : NetworkOnlyResource<Discount, Discount>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: Discount): Discount? {
                // The local row is updated from the server's returned Discount, so it matches the
                // server's view rather than the arguments.
                item?.let {
                    discountDao.update(it)
                }
                return item
            }
            override fun createCall(): LiveData<ApiResponse<Discount>> {
                return discountInterface.update(ReqUpdateDiscount(id = id, name = name, discountValue = discountValue, discountType = discountType, assignStoreId = assignStoreId))
            }
        }.asLiveData()
    }

    /**
     * Typed as Any because the response body's content is never inspected.
     */
    fun delete(id: Int): LiveData<Resource<Any>> {
        return object : NetworkOnlyResource<Any, Any>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: Any): Any? {
                // Whatever the body holds, the local row is deleted by the requested id. For
                // example, delete(5) removes local discount 5 once a result arrives.
                item?.let {
                    discountDao.deleteById(id)
                }
                return item
            }
            override fun createCall(): LiveData<ApiResponse<Any>> {
                return discountInterface.delete(id)
            }
        }.asLiveData()
    }

    /**
     * Reads a single discount from the server only; the local table is neither read nor updated.
     */
    fun view(id: Int): LiveData<Resource<Discount>> {
        return object : NetworkOnlyResource<Discount, Discount>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: Discount): Discount? {
                return item
            }
            override fun createCall(): LiveData<ApiResponse<Discount>> {
                return discountInterface.view(id)
            }
        }.asLiveData()
    }

    /**
     * Takes no arguments, so no outlet id is sent from here.
     */
    fun listPerOutlet(): LiveData<Resource<List<Discount>>> {
        return object : NetworkOnlyResource<List<Discount>, List<Discount>>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: List<Discount>): List<Discount>? {
                return item
            }
            override fun createCall(): LiveData<ApiResponse<List<Discount>>> {
                return discountInterface.listPerOutlet()
            }
        }.asLiveData()
    }

    /**
     * keyword defaults to an empty string and is passed by name. The result is a ResPagination
     * page rather than a plain list.
     */
    fun search(keyword: String = ""): LiveData<Resource<ResPagination<Discount>>> {
        return object : NetworkOnlyResource<ResPagination<Discount>, ResPagination<Discount>>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: ResPagination<Discount>): ResPagination<Discount>? {
                return item
            }
            override fun createCall(): LiveData<ApiResponse<ResPagination<Discount>>> {
                return discountInterface.search(keyword = keyword)
            }
        }.asLiveData()
    }

}
