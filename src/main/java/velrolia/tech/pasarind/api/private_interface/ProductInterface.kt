package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqAddProduct
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Product

interface ProductInterface {

    /**
     * Up to 5000 products in one page, sorted by entryTime descending.
     */
    @FormUrlEncoded
    @POST("api/product/pos/search")
    fun getAllProduct(
        @Field("p_size") p_size : String = "5000",
        @Field("p_order") p_order : String = "entryTime-desc",
    ): LiveData<ApiResponse<ResPagination<Product>?>>

    @FormUrlEncoded
    @POST("api/product/pos/search/category")
    fun getListProductByCategory(
        @Field("categoryId") categoryId: Int
    ): LiveData<ApiResponse<List<Product>?>>

    /**
     * Same endpoint and request type as ProductOutletInterface.addProduct; only the parsed model
     * differs, Product here.
     */
    @POST("api/product/pos/create")
    fun addProduct(
        @Body data: ReqAddProduct
    ): LiveData<ApiResponse<Product>>


}
