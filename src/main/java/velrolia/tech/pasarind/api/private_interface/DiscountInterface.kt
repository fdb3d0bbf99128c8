/*
 * Declares the Retrofit calls for discounts: paged search, view, delete, the list for an outlet,
 * create and update. Create and update send separate body types.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqDiscount
import velrolia.tech.pasarind.api.payload.request.ReqUpdateDiscount
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Discount

interface DiscountInterface {
    /**
     * Defaults request page 1 of size "5" with p_order "id-desc" and an empty keyword. p_size is a
     * String while p_index is an Int; both reach the form as text.
     */
    @FormUrlEncoded
    @POST("api/discount/search")
    fun search(
        @Field("p_size") p_size: String = "5",
        @Field("p_order") p_order: String = "id-desc",
        @Field("p_index") p_index: Int = 1,
        @Field("keyword") keyword: String = ""
    ): LiveData<ApiResponse<ResPagination<Discount>>>

    @FormUrlEncoded
    @POST("api/discount/view")
    fun view(
        @Field("id") id: Int
    ): LiveData<ApiResponse<Discount>>

    /**
     * Result typed Any, so no discount model is read back on delete.
     */
    @FormUrlEncoded
    @POST("api/discount/delete")
    fun delete(
        @Field("id") id: Int
    ): LiveData<ApiResponse<Any>>

    /**
     * POST with no body or fields; returns a plain List, not ResPagination.
     */
    @POST("api/discount/listperoutlet")
    fun listPerOutlet(): LiveData<ApiResponse<List<Discount>>>

    @POST("api/discount/create")
    fun create(
        @Body data: ReqDiscount
    ): LiveData<ApiResponse<Discount>>

    @POST("api/discount/update")
    fun update(
        @Body data: ReqUpdateDiscount
    ): LiveData<ApiResponse<Discount>>
}
