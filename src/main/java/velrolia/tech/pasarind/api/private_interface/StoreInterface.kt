/*
 * Declares the Retrofit endpoints for outlets and stores: listing and searching, summaries, add,
 * edit, delete and detail, product elements and variants, open bill and kitchen settings,
 * commissions and opening schedules. Most calls return LiveData of ApiResponse through a LiveData
 * call adapter, while getProductElementOutlet2 returns a raw Call of ApiWrapper that the caller
 * runs itself. Paged lists are form-encoded with string p_size, p_order and p_index fields. The
 * add, edit, update and save calls send a request object as the body, serialized by the converter
 * configured on the Retrofit instance.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.ApiWrapper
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
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.Store
import velrolia.tech.pasarind.database.model.Summary
import velrolia.tech.pasarind.database.model.Variant2

interface StoreInterface {
    @FormUrlEncoded
    @POST("api/store/list/incomplete")
    fun getIncompleteDataOutlet(
        @Field("keyword") keyword: String = "",
        @Field("p_size") p_size: String = "5000",
        @Field("p_order") p_order: String = "orderId-desc",
        @Field("p_index") p_index: String = "1"
    ): LiveData<ApiResponse<ResPagination<Outlet>>>

    @FormUrlEncoded
    @POST("api/store/pos/search")
    fun search(
        @Field("keyword") keyword: String? = "",
        @Field("p_size") p_size: String = "5000",
        @Field("p_order") p_order: String = "orderId-desc",
        @Field("p_index") p_index: String = "1"
    ): LiveData<ApiResponse<ResPagination<Outlet>>>

    @FormUrlEncoded
    @POST("api/account/pos/summary/outlet")
    fun outletSummary(
        @Field("outletId") outletId: Int? = null
    ): LiveData<ApiResponse<Summary>>

    @FormUrlEncoded
    @POST("api/store/pos/delete")
    fun deleteOutlet(@Field("id") id: Int): LiveData<ApiResponse<Store>>

    @POST("api/store/pos/edit")
    fun editOutlet(@Body body: ReqEditOutlet): LiveData<ApiResponse<Store>>

    @POST("api/store/pos/add")
    fun addOutlet(@Body body: ReqAddOutlet): LiveData<ApiResponse<Store>>

    @POST("api/store/incomplete/update")
    fun updateData(@Body body: ReqUpdateOutlet): LiveData<ApiResponse<String>>
    @FormUrlEncoded
    @POST("api/store/detail")
    fun getDetailOutlet(@Field("outletId") outletId: Int): LiveData<ApiResponse<Store>>

    /**
     * Uses the same path as getProductElementOutlet2; the two differ only in return type, so use
     * this one for observing and the other for a direct Call.
     */
    @POST("api/catalog/pos/product/element")
    fun getProductElementOutlet(): LiveData<ApiResponse<ResProductElement>>
    @POST("api/catalog/pos/product/element")
    fun getProductElementOutlet2():Call<ApiWrapper<ResProductElement>>

    @POST("api/product/pos/variantall")
    fun getVariantAllOutlet(): LiveData<ApiResponse<List<Variant2>>>

    @POST("api/store/summary/transaction")
    fun getDetailSummary(@Body reqDetailSummary: ReqDetailSummary):LiveData<ApiResponse<ResDetailSummary>>

    @FormUrlEncoded
    @POST("api/account/pos/setting/billkitchen")
    fun updateOpenBill(
        @Field("bill") bill: Int,
        @Field("kitchen") kitchen: Int
    ):LiveData<ApiResponse<ResOpenBill>>

    /**
     * The only GET in this interface; it reads the bill and kitchen settings that updateOpenBill
     * writes as integer form fields.
     */
    @GET("api/account/pos/detail/billkitchen")
    fun getOpenBill():LiveData<ApiResponse<ResOpenBill>>

    @POST("api/commission/save")
    fun setCommission(
        @Body req:ReqCommission
    ):LiveData<ApiResponse<List<ResCommission>>>

    @FormUrlEncoded
    @POST("api/commission/get/store/id")
    fun getCommission(
        @Field("storeId") storeId:Int,
        @Field("variantId") variantId:Int
    ):LiveData<ApiResponse<List<ResCommission>>>

    @POST("api/store/schedule/update")
    fun updateScheduleStore(@Body body:ReqScheduleStore):LiveData<ApiResponse<List<ResScheduleStore>>>

    @FormUrlEncoded
    @POST("api/store/schedule")
    fun getScheduleStore(
        @Field("id") outletId: Int,
    ): LiveData<ApiResponse<List<ResScheduleStore>>>
}
