/*
 * Holds customer screen state and passes add, edit and list requests to CustomerRepository,
 * building the request objects from plain arguments. A search keyword LiveData drives a switchMap,
 * so the filtered customer list reloads whenever the keyword changes.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddCustomer
import velrolia.tech.pasarind.api.payload.request.ReqEditCustomer
import velrolia.tech.pasarind.database.model.Customer
import velrolia.tech.pasarind.repository.CustomerRepository

class CustomerViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: CustomerRepository = CustomerRepository(application)
    val selectedCustomerId = MutableLiveData<Int>()
    val selectedCustomerName: MutableLiveData<String> = MutableLiveData()
    val searchKeyword: MutableLiveData<String> = MutableLiveData()

    init {
        // Setting the keyword to an empty string lets getAllCustomer run its first query as soon
        // as it is observed, because switchMap waits for a value.
        searchKeyword.value = ""
    }

    fun addCustomer(
        name: String,
        email: String?,
        phone: String?
    ): LiveData<Resource<Customer>> {
        return repository.addCustomer(ReqAddCustomer(name, email, phone))
    }

    fun editCustomer(
        id: Int,
        name: String,
        email: String?,
        phone: String?
    ): LiveData<Resource<Customer>> {
        return repository.editCustomer(ReqEditCustomer(id, name, email, phone))
    }

    fun getAll(): LiveData<Resource<List<Customer>>> {
        return repository.getAll()
    }

    fun getAllCustomer(): LiveData<Resource<List<Customer>>> {
        // Each new keyword switches to a fresh repository query and drops the old one.
        return Transformations.switchMap(searchKeyword) { s ->
            repository.getAllCustomer(s)
        }
    }
}
