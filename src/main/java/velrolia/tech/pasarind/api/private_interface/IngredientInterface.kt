/*
 * Declares the Retrofit endpoints for ingredient variants, purchase orders and stock adjustments.
 * The form-encoded call sends plain fields, and the others have their request object serialized as
 * the body by the configured converter. Every reply arrives as LiveData of an ApiResponse.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqAdjustment
import velrolia.tech.pasarind.api.payload.request.ReqMaterialPO
import velrolia.tech.pasarind.api.payload.request.ReqVariantAdjustment
import velrolia.tech.pasarind.api.payload.response.ResAdjustment
import velrolia.tech.pasarind.api.payload.response.ResMaterial
import velrolia.tech.pasarind.api.payload.response.ResMaterialAdjustment
import velrolia.tech.pasarind.api.payload.response.ResMaterialPO

interface IngredientInterface {

    @FormUrlEncoded
    @POST("api/ingredient/getVariant")
    fun getMaterial(
        @Field("choose") choose: String,
        @Field("storeId") storeId: String
    ): LiveData<ApiResponse<List<ResMaterial>>>

    @POST("api/ingredient/savePO")
    fun savePO(
        @Body data : ReqMaterialPO
    ): LiveData<ApiResponse<ResMaterialPO>>


    /**
     * Posts to the same path as getMaterial, but as a serialized body rather than form fields. It
     * reads the reply as adjustment rows instead of materials.
     */
    @POST("api/ingredient/getVariant")
    fun getMaterialAdjustment(
        @Body reqVariantAdjustment : ReqVariantAdjustment
    ): LiveData<ApiResponse<List<ResMaterialAdjustment>>>

    @POST("api/ingredient/save/adjustment")
    fun saveAdjustment(
        @Body data : ReqAdjustment
    ): LiveData<ApiResponse<List<ResAdjustment>>>



}
