/*
 * Serves customer data from two places: the remote customer API for adding, editing and listing,
 * and the local customer DAO for lookups by name. Each network method wraps one API call in an
 * anonymous NetworkOnlyResource. Its createCall issues the request and its handleCallResult
 * returns the body unchanged, so none of these results are written to the local database here. The
 * two lookup methods call the DAO directly and return its answer at once, so the caller decides
 * which thread runs them.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddCustomer
import velrolia.tech.pasarind.api.payload.request.ReqEditCustomer
import velrolia.tech.pasarind.api.private_interface.CustomerInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.CustomerDao
import velrolia.tech.pasarind.database.model.Customer

class CustomerRepository (application: Application)  {
    /**
     * Taken from DataSource.Private once, when the repository is constructed.
     */
    private val service: CustomerInterface = DataSource.Private.customer
    /**
     * The DAO is fetched once at construction. The !! throws if getInstance returns null, so a
     * missing database fails when the repository is built rather than on a later lookup.
     */
    private val customerDao : CustomerDao = (AppDatabase.getInstance(application))!!.customerDao()

    /**
     * The request body is sent as given. The Customer the server returns reaches the caller
     * through the Resource and is not stored locally.
     */
    fun  addCustomer(data: ReqAddCustomer) : LiveData<Resource<Customer>> {
        return object  :  NetworkOnlyResource<Customer,Customer>(AppExecutors.getInstance()){
            override fun handleCallResult(item: Customer) : Customer {
                return  item
            }

            override fun createCall() : LiveData<ApiResponse<Customer>> {
                return service.addCustomer (data)
            }
        }.asLiveData()
    }

    /**
     * Mirrors addCustomer with the edit endpoint. Whatever identifies the customer being edited
     * must travel inside ReqEditCustomer, since no separate id is passed.
     */
    fun  editCustomer(data: ReqEditCustomer) : LiveData<Resource<Customer>> {
        return object  :  NetworkOnlyResource<Customer,Customer>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: Customer) : Customer {
                return item
            }

            override fun createCall() : LiveData<ApiResponse<Customer>> {
                return service.editCustomer(data)
            }
        }.asLiveData()
    }


    /**
     * Lists customers with no filter. Use getAllCustomer when a keyword should be sent.
     */
    fun  getAll() : LiveData<Resource<List<Customer>>> {
        return object  :  NetworkOnlyResource<List<Customer>,List<Customer>>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: List<Customer>) : List<Customer> {
                return  item
            }

            override fun createCall() : LiveData<ApiResponse<List<Customer>>> {
                return service.getAll()
            }
        }.asLiveData()
    }


    /**
     * keyWords defaults to null and is forwarded unchanged, so a call with no argument sends null
     * to the API.
     */
    fun  getAllCustomer(keyWords : String? = null) : LiveData<Resource<List<Customer>>> {
        return object  :  NetworkOnlyResource<List<Customer>,List<Customer>>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: List<Customer>) : List<Customer> {
                return  item
            }

            override fun createCall() : LiveData<ApiResponse<List<Customer>>> {
                return service.getAllCustomer(keyWords)
            }
        }.asLiveData()
    }


    /**
     * Synchronous local query. The result is nullable, so callers must handle the case where the
     * DAO finds no match.
     */
    fun findByName(name : String ) : Customer? {
        return customerDao.findByName (name!!)
    }

    /**
     * Arguments reach the DAO in id-then-name order, matching this method's own parameter order.
     */
    fun findByNameAndId( customerId : String, customerName :String) : Customer? {
        return customerDao.findByNameAndId(customerId!!,customerName!!)
    }
}
