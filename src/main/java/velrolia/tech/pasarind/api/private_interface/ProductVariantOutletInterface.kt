/*
 * Declares Retrofit endpoints that fetch product variants: all of them, the variants of one store,
 * or the detail for one sku, each delivered as LiveData of an ApiResponse.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import velrolia.tech.pasarind.database.model.Variant2

interface ProductVariantOutletInterface {
    @POST("api/product/pos/variant")
    fun getAll(
    ): LiveData<ApiResponse<List<ProductVariantOutlet>?>>


    @POST("api/product/variant/store/id")
    @FormUrlEncoded
    fun getVariantByStoreId(
        @Field("storeId") storeId:Int
    ): LiveData<ApiResponse<List<Variant2>?>>

    @FormUrlEncoded
    @POST("api/product/detailvariant")
    fun getDetailVariantBySku(
        @Field("username") sku: String,
    ):LiveData<ApiResponse<ProductVariantOutlet>>


}
