/*
 * Declares the Retrofit endpoints that list, add, rename and delete product units. Each one is a
 * form-encoded POST whose result comes back as LiveData wrapping an ApiResponse, so the Retrofit
 * instance that builds this interface needs a LiveData call adapter.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.ProductUnit

@Suppress("UNUSED")
interface ProductUnitInterface {
    @FormUrlEncoded
    @POST("api/ProductUnit/pos/search")
    fun getAll(
        @Field("p_size") p_size: String = "5000",
        @Field("p_order") p_order: String = "entryTime-desc"
    ): LiveData<ApiResponse<ResPagination<ProductUnit>?>>

    @FormUrlEncoded
    @POST("api/productUnit/pos/delete")
    fun deleteSingleItem(
        @Field("id") productUnitId: Int,
    ): LiveData<ApiResponse<ProductUnit?>>


    @FormUrlEncoded
    @POST("api/ProductUnit/pos/add")
    fun create(
        @Field("name") name: String,
    ): LiveData<ApiResponse<ProductUnit?>>

    @FormUrlEncoded
    @POST("api/ProductUnit/pos/update")
    fun update(
        @Field("id") id: Int,
        @Field("name") name: String
    ): LiveData<ApiResponse<ProductUnit?>>

}
