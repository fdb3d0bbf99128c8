/*
 * Declares one POST endpoint that returns a raw Retrofit Call, which the caller must enqueue or
 * execute to get the promo data.
 */
package velrolia.tech.pasarind.api.private_interface

import retrofit2.Call
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiWrapper
import velrolia.tech.pasarind.api.payload.response.ResPromoElement

interface PromoInterface {
    @POST("api/promo/alldata")
    fun alldata(
    ): Call<ApiWrapper<ResPromoElement>>
}
