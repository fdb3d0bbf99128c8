/*
 * Declares the Retrofit endpoints for outlet products: search, list by category, detail, create,
 * update and delete, plus one GET for cashout payment methods. Create exists both as a serialized
 * body and as a multipart form with an optional image. Delete exists both as a form field and as a
 * body. Each pair shares its server path.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import java.util.ArrayList
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqAddProduct
import velrolia.tech.pasarind.api.payload.request.ReqDeleteProduct
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.payload.response.ResPaymentMethod
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.database.model.Variant

@Suppress("unused")
interface ProductOutletInterface {

    /**
     * keyword defaults to empty but is nullable, so passing null leaves the field out of the form.
     */
    @FormUrlEncoded
    @POST("api/product/pos/search")
    fun search(
        @Field("keyword") keyword : String? = "",
        @Field("p_size") p_size : String = "5000",
        @Field("p_order") p_order : String = "entryTime-desc"
    ): LiveData<ApiResponse<ResPagination<ProductOutlet>?>>

    @FormUrlEncoded
    @POST("api/product/pos/search/category")
    fun getAll(
        @Field("categoryId") categoryId: Int?
    ): LiveData<ApiResponse<List<ProductOutlet>?>>


    /**
     * Form-encoded overload of the body-based deleteProduct below. Both post to the same path, but
     * this one reads back a single product and the other a list.
     */
    @FormUrlEncoded
    @POST("api/product/pos/delete")
    fun deleteProduct(
        @Field("id") productId : Int?
    ): LiveData<ApiResponse<ProductOutlet?>>

    @POST("api/product/pos/delete")
    fun deleteProduct(
        @Body data: ReqDeleteProduct
    ): LiveData<ApiResponse<ArrayList<ProductOutlet>?>>

    @FormUrlEncoded
    @POST("api/product/detail")
    fun detail(
        @Field("productId") productId : Int?
    ): LiveData<ApiResponse<ProductOutlet?>>

    @POST("api/product/pos/create")
    fun addProduct(
        @Body data: ReqAddProduct
    ): LiveData<ApiResponse<ProductOutlet?>>

    @POST("api/product/pos/update")
    fun editProduct(
        @Body data: ReqAddProduct
    ): LiveData<ApiResponse<ProductOutlet?>>
    
    
    
    /**
     * The only GET here; its path sits under api/cashout although it is declared among product
     * calls.
     */
    @GET("api/cashout/payment/method")
    fun getPaymentMethod(): LiveData<ApiResponse<ResPaymentMethod?>>
    
    
    /**
     * Each named part is converted by the registered converter and sent under its name. The image
     * must be a MultipartBody.Part with no name in the annotation. A null productId or image is
     * skipped, so leaving productId null omits it from the create request.
     */
    @Multipart
    @POST("api/product/pos/create")
    fun addProduct2(
        @Part("productId") productId: Int?,
        @Part("name") name: String,

        @Part("assignCategoryId") assignCategoryId: List<Int>,
        @Part("defaultCategoryId") defaultCategoryId: Int,
        @Part("variants") variants: List<Variant>,
        @Part image: MultipartBody.Part? = null
    ): LiveData<ApiResponse<ProductOutlet?>>
    
}
