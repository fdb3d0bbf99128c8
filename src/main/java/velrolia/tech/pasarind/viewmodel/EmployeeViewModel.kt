/*
 * Connects employee screens to an EmployeeRepository, and most methods forward straight to it. The
 * outlet list is instead driven by the searchKeyword LiveData through switchMap, so every keyword
 * change issues a fresh repository query. Add and edit both pack their optional fields into a
 * ReqAddEmployee. Add leaves id null, while edit fills it from its first argument.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddEmployee
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Employee
import velrolia.tech.pasarind.repository.EmployeeRepository

class EmployeeViewModel(
    application: Application
) : AndroidViewModel(application) {
    private var employeeRepository: EmployeeRepository = EmployeeRepository(application)
    val searchKeyword = MutableLiveData<String>()

    init {
        // Seeding the keyword means an observer of employeeOutlet gets a first query at once,
        // without waiting for the user to type.
        searchKeyword.value = ""
    }

    fun employeeAll(): LiveData<Resource<List<Employee>>> = employeeRepository.employeeAll()

    fun getDetailEmployee(employeeId: Int): LiveData<Resource<Account>> =
        employeeRepository.getDetailEmployee(employeeId)

    /**
     * Each call builds a new switchMap LiveData around searchKeyword. When the keyword changes,
     * switchMap stops observing the previous repository source and switches to the one for the new
     * keyword, so only the latest query's results reach observers.
     */
    fun employeeOutlet(): LiveData<Resource<List<Employee>>> = Transformations.switchMap(
        searchKeyword
    ) { keyword ->
        return@switchMap employeeRepository.employeeOutlet(
            keyword
        )
    }

    /**
     * Every parameter defaults to null, so any field the caller omits reaches the request as null.
     * Named arguments are used here, so the constructor's order does not matter, and id is fixed
     * to null.
     */
    fun addEmployee(
        name: String? = null,
        username: String? = null,
        password: String? = null,
        accountTypeId: Int? = null,
        assignToStore: List<Int>? = null,
        imageBase64: String? = null
    ): LiveData<Resource<Employee>> =
        employeeRepository.addEmployee(
            ReqAddEmployee(
                id = null,
                name = name,
                username = username,
                password = password,
                accountTypeId = accountTypeId,
                assignToStore = assignToStore,
                image = imageBase64
            )
        )

    /**
     * The arguments are passed by position, so their order must match the ReqAddEmployee
     * constructor: id, name, username, password, accountTypeId, assignToStore, image.
     */
    fun editEmployee(
        id: Int? = null,
        name: String? = null,
        username: String? = null,
        password: String? = null,
        accountTypeId: Int? = null,
        assignToStore: List<Int>? = null,
        imageBase64: String? = null
    ): LiveData<Resource<Employee>> =
        employeeRepository.editEmployee(
            ReqAddEmployee(
                id, name, username, password, accountTypeId, assignToStore, imageBase64
            )
        )

    /**
     * Returns the repository's LiveData typed as Resource<Employee>, forwarding the id unchanged.
     */
    fun deleteEmployee(id: Int): LiveData<Resource<Employee>> =
        employeeRepository.deleteEmployee(id)
}
