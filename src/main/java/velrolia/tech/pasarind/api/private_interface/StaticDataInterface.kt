/*
 * Declares one POST with no body that loads the catalog's static data as LiveData wrapping an
 * ApiResponse of ResStaticData.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.response.ResStaticData

interface StaticDataInterface {
    @POST("api/catalog/pos/staticdata")
    fun getAll(
    ): LiveData<ApiResponse<ResStaticData>>
}
