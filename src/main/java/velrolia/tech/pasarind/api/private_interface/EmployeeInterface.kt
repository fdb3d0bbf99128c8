/*
 * Declares the Retrofit calls that read, add, update and delete employees and that list them for
 * the account or for an outlet.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqAddEmployee
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Employee

interface EmployeeInterface {
    /**
     * Sends the id under the field employeeId, and the reply is an Account rather than an
     * Employee.
     */
    @FormUrlEncoded
    @POST("api/account/pos/employee/detail")
    fun getDetailEmployee(
        @Field("employeeId") employeeId: Int
    ): LiveData<ApiResponse<Account>>

    /**
     * The parameter named employeeId is sent under the form field id, unlike getDetailEmployee,
     * which uses the field employeeId.
     */
    @FormUrlEncoded
    @POST("api/account/pos/employee/delete")
    fun deleteEmployee(
        @Field("id") employeeId: Int
    ): LiveData<ApiResponse<Employee>>

    /**
     * addEmployee and editEmployee both send ReqAddEmployee; only the path decides whether it
     * creates or updates.
     */
    @POST("api/account/pos/employee/add")
    fun addEmployee(
        @Body data: ReqAddEmployee
    ): LiveData<ApiResponse<Employee>>

    @POST("api/account/pos/employee/update")
    fun editEmployee(
        @Body data: ReqAddEmployee
    ): LiveData<ApiResponse<Employee>>

    @POST("api/account/employee/all")
    fun employeeAll(): LiveData<ApiResponse<List<Employee>>>

    /**
     * A null keyword is omitted from the form, so the default call sends no filter.
     */
    @FormUrlEncoded
    @POST("api/account/employee/outlet")
    fun employeeOutlet(@Field("keyword") keyword: String? = null): LiveData<ApiResponse<List<Employee>>>
}
