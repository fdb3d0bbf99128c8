/*
 * Declares the Retrofit calls that list banks, list the caller's bank accounts and add one. The
 * two list calls are form posts whose paging values are Strings sent exactly as written.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqCreateBankAcc
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Bank
import velrolia.tech.pasarind.database.model.BankAcc

interface BankAccInterface {
    /**
     * With no arguments, this asks for page "1" with p_size "5000" and an empty keyword and order.
     * Unlike search, the reply is wrapped in ResPagination.
     */
    @FormUrlEncoded
    @POST("api/bank/search")
    fun getListBank(
        @Field("keyword") keyword: String = "",
        @Field("p_size") p_size: String = "5000",
        @Field("p_order") p_order: String = "",
        @Field("p_index") p_index: String = "1"
    ): LiveData<ApiResponse<ResPagination<Bank>>>

    /**
     * Defaults mirror getListBank except p_order "orderId-desc", and the result is a plain List of
     * BankAcc.
     */
    @POST("api/bank/acc/list")
    @FormUrlEncoded
    fun search(
        @Field("keyword") keyword: String = "",
        @Field("p_size") p_size: String = "5000",
        @Field("p_order") p_order: String = "orderId-desc",
        @Field("p_index") p_index: String = "1"
    ): LiveData<ApiResponse<List<BankAcc>>>

    @POST("api/bank/acc/add")
    fun create(
        @Body data: ReqCreateBankAcc
    ): LiveData<ApiResponse<BankAcc>>
}
