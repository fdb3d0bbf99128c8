/*
 * Declares one Retrofit POST, with no request body, that fetches the list of BusinessType entries.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData

import retrofit2.http.POST

import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.database.model.BusinessType

interface BusinessTypeInterface {
    @POST("api/store/pos/businesstype")
    fun getAll(): LiveData<ApiResponse<List<BusinessType>>>
}
