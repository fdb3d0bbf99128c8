/*
 * Declares the Retrofit endpoints to create, update, delete and search product categories. Create,
 * update and delete send a request object as the serialized body, while search is form-encoded.
 * Delete replies with a list of categories rather than a single one.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import java.util.ArrayList
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqAddCategory
import velrolia.tech.pasarind.api.payload.request.ReqDeleteCategory
import velrolia.tech.pasarind.api.payload.request.ReqEditCategory
import velrolia.tech.pasarind.api.payload.response.ResProductCategory
import velrolia.tech.pasarind.database.model.Category

interface ProductCategoryInterface {
    
    @POST("api/category/create")
    fun insert(@Body data: ReqAddCategory): LiveData<ApiResponse<Category>>

    @POST("api/category/delete")
    fun delete(@Body data: ReqDeleteCategory): LiveData<ApiResponse<ArrayList<Category>>>

    @POST("api/category/update")
    fun edit(@Body data: ReqEditCategory): LiveData<ApiResponse<Category>>

    /**
     * Asks for up to 5000 categories in a single page, newest entry first.
     */
    @FormUrlEncoded
    @POST("api/category/search")
    fun getAll(
        @Field("p_size") p_size: String = "5000",
        @Field("p_order") p_order: String = "entryTime-desc",
    ): LiveData<ApiResponse<ResProductCategory>>
}
