/*
 * Declares one Retrofit call to the promo data endpoint, returned as a plain Call that the caller
 * must execute or enqueue.
 */
package velrolia.tech.pasarind.api.private_interface

import retrofit2.Call
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiWrapper
import velrolia.tech.pasarind.api.payload.response.ResPromoElement

interface PaymentMethodInterface {

    @POST("api/promo/alldata")
    fun alldata(): Call<ApiWrapper<ResPromoElement>>
}
