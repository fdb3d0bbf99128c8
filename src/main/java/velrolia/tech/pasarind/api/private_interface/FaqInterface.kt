/*
 * Declares one Retrofit POST, with no request body, that returns the list of Faq entries.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData

import retrofit2.http.POST

import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.database.model.Faq

interface FaqInterface {
    @POST("api/account/faq")
    fun getFaq(): LiveData<ApiResponse<List<Faq>>>
}
