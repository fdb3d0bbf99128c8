/*
 * Declares one Retrofit call that posts with no parameters and returns the outlet's product
 * categories as a LiveData list.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.database.model.CategoryOutlet

interface OutletProductCategoryInterface {

    @POST("api/category/pos/outlet")
    fun getAll(): LiveData<ApiResponse<List<CategoryOutlet>>>
}
