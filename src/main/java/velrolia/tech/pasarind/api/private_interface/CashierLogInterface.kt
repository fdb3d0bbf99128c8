/*
 * Declares the Retrofit calls for the cashier log: listing and reading entries, opening and
 * closing the cashier, recording cash in and out, and reading cash-flow history and totals.
 * Amounts are Int form fields and entry ids are Long. The id that detail, cashflowHistory,
 * totalCashFlow and close take has the same type as the entries these calls return.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.CashFlow
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.TotalCashFlow

interface CashierLogInterface {

    /**
     * p_size and p_index are nullable with defaults 100 and 1. Passing null explicitly makes
     * Retrofit omit that field, leaving paging to the server.
     */
    @FormUrlEncoded
    @POST("api/cashierlog/search")
    fun list(
        @Field("p_size") p_size: Int? = 100,
        @Field("p_index") p_index: Int? = 1
    ): LiveData<ApiResponse<ResPagination<CashierLog>>>

    @FormUrlEncoded
    @POST("api/cashierlog/detail")
    fun detail(
        @Field("id") id: Long
    ): LiveData<ApiResponse<CashierLog>>

    @FormUrlEncoded
    @POST("api/cashierlog/cashflowHistory")
    fun cashflowHistory(
        @Field("id") id: Long,
        @Field("p_size") p_size: Int? = 100,
        @Field("p_index") p_index: Int? = 1
    ): LiveData<ApiResponse<ResPagination<CashFlow>>>

    @FormUrlEncoded
    @POST("api/cashierlog/totalCashFlow")
    fun totalCashFlow(
        @Field("id") id: Long
    ): LiveData<ApiResponse<TotalCashFlow>>

    /**
     * GET with no parameters; the entry comes back as a CashierLog, the same type open returns.
     */
    @GET("api/cashierlog/opencashier")
    fun opencashier(
    ): LiveData<ApiResponse<CashierLog>>

    @FormUrlEncoded
    @POST("api/cashierlog/open")
    fun open(
        @Field("amount") amount: Int
    ): LiveData<ApiResponse<CashierLog>>

    /**
     * nonCashInCashier defaults to null, and Retrofit drops null fields, so the default request
     * carries only id and cashInCashier.
     */
    @FormUrlEncoded
    @POST("api/cashierlog/close")
    fun close(
        @Field("id") id: Long,
        @Field("cashInCashier") cashInCashier: Int,
        @Field("nonCashInCashier") nonCashInCashier: Int? = null
    ): LiveData<ApiResponse<CashierLog>>

    /**
     * note defaults to "", which is still sent as an empty field. cashin below has the same shape.
     */
    @FormUrlEncoded
    @POST("api/cashierlog/cashout")
    fun cashout(
        @Field("amount") amount: Int,
        @Field("note") note: String = ""
    ): LiveData<ApiResponse<CashierLog>>

    @FormUrlEncoded
    @POST("api/cashierlog/cashin")
    fun cashin(
        @Field("amount") amount: Int,
        @Field("note") note: String = ""
    ): LiveData<ApiResponse<CashierLog>>
}
