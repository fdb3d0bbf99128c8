/*
 * Declares the Retrofit calls that list, add and edit store customers. Listing exists as both a
 * GET and a form POST on the same path.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqAddCustomer
import velrolia.tech.pasarind.api.payload.request.ReqEditCustomer
import velrolia.tech.pasarind.database.model.Customer

interface CustomerInterface {
    @GET("api/store/customer/list")
    fun getAll(): LiveData<ApiResponse<List<Customer>>>

    /**
     * Same path as getAll but a form POST. The default null keyword is dropped by Retrofit, so the
     * body is then empty.
     */
    @FormUrlEncoded
    @POST("api/store/customer/list")
    fun getAllCustomer(
        @Field("keyword") keyword: String? = null
    ): LiveData<ApiResponse<List<Customer>>>

    @POST("api/store/customer/add")
    fun addCustomer(
        @Body data: ReqAddCustomer
    ): LiveData<ApiResponse<Customer>>

    /**
     * Returns the edited Customer as a single object.
     */
    @POST("api/store/customer/edit")
    fun editCustomer(
        @Body data: ReqEditCustomer
    ): LiveData<ApiResponse<Customer>>
}
