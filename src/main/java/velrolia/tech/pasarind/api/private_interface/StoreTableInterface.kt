/*
 * Declares Retrofit endpoints for a store's QR points: listing, removing, editing, creating one
 * and creating many at once. Listing comes in two forms on the same path: LiveData for observers,
 * and a raw Call that the caller enqueues or executes.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.ApiWrapper
import velrolia.tech.pasarind.api.payload.request.ReqAddQr
import velrolia.tech.pasarind.api.payload.request.ReqBulkQr
import velrolia.tech.pasarind.api.payload.request.ReqEditQr
import velrolia.tech.pasarind.database.model.QrPoint

interface StoreTableInterface {
    @FormUrlEncoded
    @POST("api/store/qr/list")
    fun getAll(
        @Field("keyword") keyword: String? = ""
    ): LiveData<ApiResponse<List<QrPoint>>>

    @FormUrlEncoded
    @POST("api/store/qr/list")
    fun getAllOnlyFromInternet(
        @Field("keyword") keyword: String = ""
    ): Call<ApiWrapper<List<QrPoint>>>

    @FormUrlEncoded
    @POST("api/store/qr/remove")
    fun delete(@Field("pointId") id: Int): LiveData<ApiResponse<QrPoint>>

    @POST("api/store/qr/update")
    fun editQr(@Body body: ReqEditQr) : LiveData<ApiResponse<QrPoint>>

    @POST("api/store/qr/create")
    fun addQr(@Body body: ReqAddQr) : LiveData<ApiResponse<QrPoint>>

    /**
     * Overloads the single addQr, and Kotlin picks the version by argument type; this one takes a
     * ReqBulkQr and returns a Call of the created list.
     */
    @POST("api/store/qr/create/bulk")
    fun addQr(@Body body: ReqBulkQr) : Call<ApiWrapper<List<QrPoint>>>
}
