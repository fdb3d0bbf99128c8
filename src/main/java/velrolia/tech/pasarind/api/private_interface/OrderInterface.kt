/*
 * Declares the Retrofit endpoints for point-of-sale orders: searching and paging, pending and
 * kitchen queues, renaming, cancelling, delivering, creating and detailing orders, plus a QRIS
 * payment listing and a receipt print URL. Four methods post to the same search path with three
 * return styles: a plain Call, a coroutine Deferred and LiveData. The Retrofit instance therefore
 * needs call adapters for Deferred and LiveData as well as the built-in Call support. Body
 * requests are serialized by the configured converter. Form methods fall back to their Kotlin
 * defaults when a caller omits an argument.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.ApiWrapper
import velrolia.tech.pasarind.api.payload.request.ReqCancelOrder
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.api.payload.request.ReqOrderDetail
import velrolia.tech.pasarind.api.payload.request.ReqSetOrderToDelivered
import velrolia.tech.pasarind.api.payload.request.ReqUpdateOrderItem
import velrolia.tech.pasarind.api.payload.request.ReqUpdatePendingOrder
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.payload.response.ResUrl
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.database.model.Kitchen
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.OrderPending

@Suppress("unused")
interface OrderInterface {

    /**
     * Asks for up to 200 orders in one page, most recently updated first. It returns a Call that
     * the caller must execute or enqueue itself, unlike the LiveData methods.
     */
    @FormUrlEncoded
    @POST("api/orderpos/search")
    fun getAll(
        @Field("p_size") p_size : String = "200",
        @Field("p_order") p_order : String = "updatedTime-desc",
    ): Call<ApiWrapper<ResPagination<Order>>>

    /**
     * Returns a Deferred of the raw Response, so the awaiting coroutine can read the HTTP status
     * and error body itself. The defaults request page 1 with 10 orders, sent as an Int rather
     * than text.
     */
    @FormUrlEncoded
    @POST("api/orderpos/search")
    fun testPagingAsync(
        @Field("p_size") p_size: Int = 10,
        @Field("p_index") p_index: Int = 1,
    ): Deferred<Response<ApiWrapper<ResPagination<Order>>>>

    @FormUrlEncoded
    @POST("api/orderpos/search")
    fun search(
        @Field("pointId") pointId : Int? = null,
        @Field("billType") billType : Int? = null,
        @Field("p_size") p_size : String = "5",
        @Field("p_order") p_order : String = "updatedTime-desc",
        @Field("p_index") p_index : Int = 1,
        @Field("startDate") startDate : String = "",
        @Field("endDate") endDate : String = "",
        @Field("paymentMethod") paymentMethod : String = "",
        @Field("categoryId") categoryId : String? = null,
        @Field("keyword") keyword : String = ""
    ): LiveData<ApiResponse<ResPagination<Order>>>


    /**
     * This overload swaps the date, payment-method and category filters for onlyFromBayarind,
     * which is sent as 0 unless given.
     */
    @FormUrlEncoded
    @POST("api/orderpos/search")
    fun search(
        @Field("pointId") pointId : Int? = null,
        @Field("billType") billType : Int? = null,
        @Field("p_size") p_size : String = "5",
        @Field("p_order") p_order : String = "updatedTime-desc",
        @Field("p_index") p_index : Int = 1,
        @Field("onlyFromBayarind") onlyFromBayarind : Int = 0,
        @Field("keyword") keyword : String = ""
    ): LiveData<ApiResponse<ResPagination<Order>>>


    /**
     * Pending orders use their own path and model; the paging defaults match search, with index 1
     * and size 5.
     */
    @FormUrlEncoded
    @POST("api/orderpos/pending/listorder")
    fun getPendingOrder(
        @Field("keyword") keyword : String = "",
        @Field("p_size") p_size : String = "5",
        @Field("p_index") p_index : Int = 1
    ): LiveData<ApiResponse<ResPagination<OrderPending>>>
    
    @FormUrlEncoded
    @POST("api/orderpos/rename")
    fun renameOrder(
        @Field("orderId") orderId: Int,
        @Field("orderName") orderName: String
    ): LiveData<ApiResponse<Order>>
    
    /**
     * With no arguments it sends empty dates and name, issuerId 0, and 50 rows per page.
     */
    @FormUrlEncoded
    @POST("api/orderpos/listpaymentqris")
    fun getListPaymentQris(
        @Field("startDate") startDate: String = "",
        @Field("endDate") endDate: String = "",
        @Field("customerName") phone: String = "",
        @Field("issuerId") currency: Long = 0,
        @Field("p_size") pSize: String = "50",
        @Field("p_index") pIndex: Int = 1
    ): LiveData<ApiResponse<ResPagination<JalinPayment>>>
    
    @FormUrlEncoded
    @POST("api/order/resi/iframe")
    fun getUrlPrint(
        @Field("orderId") orderId: String
    ): LiveData<ApiResponse<ResUrl>>
    
    @POST("api/orderpos/cancel")
    fun cancelOrder(
        @Body data: ReqCancelOrder
    ): LiveData<ApiResponse<Order>>

    /**
     * Sends a POST with no parameters or body, and the reply is a plain list rather than a
     * paginated one.
     */
    @POST("api/orderpos/kitchen/listorder")
    fun kitchenListOrder(): LiveData<ApiResponse<List<Kitchen>>>

    @POST("api/orderpos/delivered")
    fun setDeliveryOrder(
        @Body data: ReqSetOrderToDelivered
    ): LiveData<ApiResponse<Order>>

    /**
     * The reply is typed as a list of pending orders, not a single order.
     */
    @POST("api/orderpos/pending/updateorder")
    fun updatePendingOrder(
        @Body data: ReqUpdatePendingOrder
    ): LiveData<ApiResponse<List<OrderPending>>>

    @POST("api/orderpos/kitchen/updateorderitem")
    fun updateOrderItem(
        @Body data: ReqUpdateOrderItem
    ): LiveData<ApiResponse<List<OrderItem>>>

    @POST("api/orderpos/create")
    fun create(
        @Body data: ReqOrderCreate
    ): LiveData<ApiResponse<Order>>

    @POST("api/orderpos/detail")
    fun detail(
        @Body data : ReqOrderDetail
    ): LiveData<ApiResponse<Order>>
    
    @POST("api/orderpos/alloutletorder")
    fun getAllOutletOrder(): LiveData<ApiResponse<List<Order>>>
    


}
