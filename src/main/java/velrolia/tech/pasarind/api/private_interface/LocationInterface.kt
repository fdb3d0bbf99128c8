/*
 * Declares form-encoded Retrofit lookups down the address hierarchy. Districts are fetched by city
 * id, then subdistricts and zip codes by district id, each returned as a LiveData list.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.database.model.District
import velrolia.tech.pasarind.database.model.SubDistrict
import velrolia.tech.pasarind.database.model.ZipCode

interface LocationInterface {

    @FormUrlEncoded
    @POST("api/catalog/pos/city/districts")
    fun getDistrict(
        @Field("cityId") cityId: Int
    ) : LiveData<ApiResponse<List<District>>>

    @FormUrlEncoded
    @POST("api/catalog/pos/city/districts/subdistricts")
    fun getSubDistrict(
        @Field ("districtId") districtId: Int
    ) : LiveData<ApiResponse<List<SubDistrict>>>

    /**
     * Keyed by district rather than subdistrict, so the same id from a district choice serves both
     * this call and getSubDistrict.
     */
    @FormUrlEncoded
    @POST("api/catalog/pos/city/districts/zipcode")
    fun getZipCode(
        @Field ("districtId") districtId: Int
    ) : LiveData<ApiResponse<List<ZipCode>>>

}
