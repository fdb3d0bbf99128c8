/*
 * Declares Retrofit endpoints that list, create, update, read and delete taxes, each returned as
 * LiveData of ApiResponse. Create and update share the ReqTaxCreate body, while detail and delete
 * send a single form field.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqTaxCreate
import velrolia.tech.pasarind.api.payload.request.ReqTaxStore
import velrolia.tech.pasarind.database.model.Tax

interface TaxInterface {
    @POST("api/tax/list")
    fun taxList(
    ): LiveData<ApiResponse<List<Tax>>>

    /**
     * Posts to the same path as taxList but carries a ReqTaxStore request body, whereas taxList
     * posts no body.
     */
    @POST("api/tax/list")
    fun taxListStore(@Body body:ReqTaxStore
    ): LiveData<ApiResponse<List<Tax>>>

    @POST("api/tax/add")
    fun createTax(@Body body:ReqTaxCreate
    ): LiveData<ApiResponse<Tax>>


    @POST("api/tax/update")
    fun updateTax(@Body body:ReqTaxCreate
    ): LiveData<ApiResponse<Tax>>

    @FormUrlEncoded
    @POST("api/tax/detail")
    fun detailTax(@Field("taxId") taxId: Int): LiveData<ApiResponse<Tax>>

    @FormUrlEncoded
    @POST("api/tax/delete")
    fun deleteTax(@Field("id") taxId: Int): LiveData<ApiResponse<Tax>>
}
