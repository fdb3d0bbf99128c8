/*
 * Reads and changes employee records through the remote employee API only; no local database is
 * involved. Each method wraps one call in an anonymous NetworkOnlyResource whose createCall issues
 * the request and whose handleCallResult returns the body unchanged. The detail call yields an
 * Account. The list, add, edit and delete calls yield Employee values, so callers observe
 * different models depending on the operation.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddEmployee
import velrolia.tech.pasarind.api.private_interface.EmployeeInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Employee

class EmployeeRepository(application: Application) {
    /**
     * Taken from DataSource.Private when the repository is constructed.
     */
    private val service: EmployeeInterface = DataSource.Private.employee

    /**
     * Lists employees with no filter. employeeOutlet is the variant that forwards an optional
     * keyword.
     */
    fun  employeeAll():LiveData<Resource<List<Employee>>> {
        return object :NetworkOnlyResource<List<Employee>,List<Employee>>(AppExecutors.getInstance()){
            override fun createCall() : LiveData<ApiResponse<List<Employee>>> {
                return service.employeeAll()
            }

            override fun handleCallResult(result: List<Employee>) : List<Employee>{
                return result
            }
        }.asLiveData()
    }

    /**
     * keyWords defaults to null and is forwarded unchanged, so a call with no argument sends null.
     */
    fun  employeeOutlet(keyWords : String? = null) :LiveData<Resource<List<Employee>>> {
        return object :NetworkOnlyResource<List<Employee>,List<Employee>>(AppExecutors.getInstance()){
            override fun createCall() : LiveData<ApiResponse<List<Employee>>> {
                return service.employeeOutlet(keyWords)
            }

            override fun handleCallResult(result: List<Employee>) : List<Employee>{
                return result
            }
        }.asLiveData()
    }

    /**
     * The detail is typed as Account, not Employee, so callers get a different model here than
     * from the list methods.
     */
    fun  getDetailEmployee(employeeId : Int):LiveData<Resource<Account>> {
        return object : NetworkOnlyResource<Account, Account>(AppExecutors.getInstance()) {

            override fun handleCallResult(item: Account): Account {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<Account>> {
                return service.getDetailEmployee( employeeId)
            }
        }.asLiveData()
    }


    /**
     * The same ReqAddEmployee type serves both add and edit.
     */
    fun  addEmployee(data: ReqAddEmployee) : LiveData<Resource<Employee>> {
        return object :NetworkOnlyResource<Employee,Employee>(AppExecutors.getInstance()) {
            override fun handleCallResult(result: Employee) : Employee {
                return result
            }

            override fun createCall() : LiveData<ApiResponse<Employee>> {
                return service.addEmployee(data!!)
            }
        }.asLiveData()
    }


    /**
     * No separate id is passed, so whatever identifies the employee to edit must be inside the
     * ReqAddEmployee body.
     */
    fun  editEmployee(data: ReqAddEmployee) : LiveData<Resource<Employee>> {
        return object :NetworkOnlyResource<Employee,Employee>(AppExecutors.getInstance()) {
            override fun handleCallResult(result: Employee) : Employee {
                return result
            }

            override fun createCall() : LiveData<ApiResponse<Employee>> {
                return service.editEmployee(data!!)
            }
        }.asLiveData()
    }

    /**
     * The id is sent as-is, and the response is typed as Employee and passed through unchanged.
     */
    fun deleteEmployee(employeeId : Int): LiveData<Resource<Employee>> {
        return object : NetworkOnlyResource<Employee, Employee>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Employee>> {
                return service.deleteEmployee(employeeId!!)
            }
            override fun handleCallResult(item: Employee): Employee {
                return item
            }
        }.asLiveData()
    }
}
