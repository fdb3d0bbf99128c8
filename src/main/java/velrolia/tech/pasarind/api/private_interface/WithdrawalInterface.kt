/*
 * Declares Retrofit endpoints that submit a withdrawal request as a body and page through past
 * cash-outs, both returned as LiveData of ApiResponse.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqWithdrawal
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Withdrawal

interface WithdrawalInterface {

    @POST("api/cashout/withdraw")
    fun create(
        @Body body: ReqWithdrawal
    ): LiveData<ApiResponse<Withdrawal>>

    @FormUrlEncoded
    @POST("api/cashout/search")
    fun search(
        @Field("keyword") keyword: String = "",
        @Field("p_size") p_size: String = "5000",
        @Field("p_order") p_order: String = "",
        @Field("p_index") p_index: String = "1"
    ): LiveData<ApiResponse<ResPagination<Withdrawal>>>
}
