/*
 * Declares the Retrofit endpoints for sign-in, registration, outlet selection, password, username
 * and profile changes, OTP and email verification, session checks and a few account settings.
 * Every method returns LiveData<ApiResponse<T>>, so the Retrofit instance that builds this
 * interface needs a call adapter that produces LiveData. Methods marked @FormUrlEncoded send their
 * @Field arguments as a URL-encoded form body. The rest serialize one request object through @Body
 * with whatever converter is registered. Several actions appear twice, once as form fields and
 * once as a body object on a different path.
 */
package velrolia.tech.pasarind.api.private_interface

import androidx.lifecycle.LiveData

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.request.ReqBanner
import velrolia.tech.pasarind.api.payload.request.ReqBusinessValidation
import velrolia.tech.pasarind.api.payload.request.ReqCampaign
import velrolia.tech.pasarind.api.payload.request.ReqChangePassword
import velrolia.tech.pasarind.api.payload.request.ReqChangeUsername
import velrolia.tech.pasarind.api.payload.request.ReqFcmToken
import velrolia.tech.pasarind.api.payload.request.ReqForgetChangePassword
import velrolia.tech.pasarind.api.payload.request.ReqForgetPassword
import velrolia.tech.pasarind.api.payload.request.ReqForgotPasswordStore
import velrolia.tech.pasarind.api.payload.request.ReqLogin
import velrolia.tech.pasarind.api.payload.request.ReqOtp
import velrolia.tech.pasarind.api.payload.request.ReqRegisterValidation
import velrolia.tech.pasarind.api.payload.request.ReqSession
import velrolia.tech.pasarind.api.payload.request.ReqUpdateProfile
import velrolia.tech.pasarind.api.payload.request.ReqValidationEmail
import velrolia.tech.pasarind.api.payload.request.ReqValidationOtp
import velrolia.tech.pasarind.api.payload.response.ResBanner
import velrolia.tech.pasarind.api.payload.response.ResLogin
import velrolia.tech.pasarind.api.payload.response.ResOcr
import velrolia.tech.pasarind.api.payload.response.ResSession
import velrolia.tech.pasarind.api.payload.response.ResStore
import velrolia.tech.pasarind.api.payload.response.ResVerifyCode
import velrolia.tech.pasarind.database.model.Access
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AccountValidation
import velrolia.tech.pasarind.database.model.Balance
import velrolia.tech.pasarind.database.model.Campaign
import velrolia.tech.pasarind.database.model.Otp
import velrolia.tech.pasarind.database.model.Outlet

interface AuthInterface {
    /**
     * Sends the credentials and the store id as three form fields; storeId, an Int, is written as
     * its decimal text.
     */
    @FormUrlEncoded
    @POST("api/account/pos/login")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("storeId") storeId: Int
    ): LiveData<ApiResponse<ResLogin>>

    /**
     * Only the password goes in the request, so the account it is checked against is not named by
     * this call's own parameters.
     */
    @FormUrlEncoded
    @POST("api/account/pos/auth/checkpassword")
    fun checkPassword(
        @Field("password") pass: String
    ): LiveData<ApiResponse<Account>>

    /**
     * Takes the same ReqBusinessValidation body as registernew and businessValidation; only the
     * path differs among the three.
     */
    @POST("api/account/pos/register")
    fun register(
        @Body data: ReqBusinessValidation
    ): LiveData<ApiResponse<Account>>

    @POST("api/account/pos/register/check")
    fun registerValidation(
        @Body data: ReqRegisterValidation
    ): LiveData<ApiResponse<Account>>

    /**
     * Form-field counterpart of getNewAssignStore; both return a list of Outlet, which can be
     * empty.
     */
    @FormUrlEncoded
    @POST("api/account/pos/getassignstore")
    fun getAssignStore(
        @Field("username") username: String,
        @Field("password") password: String
    ): LiveData<ApiResponse<List<Outlet>>>

    /**
     * Sends ReqLogin as a body in place of login's three form fields; the same ReqLogin type also
     * feeds getNewAssignStore and checkPasswordNew.
     */
    @POST("api/account/pos/login/new")
    fun loginNew(
        @Body data: ReqLogin
    ): LiveData<ApiResponse<ResLogin>>

    @POST("api/account/pos/getassignstore/new")
    fun getNewAssignStore(
        @Body data: ReqLogin
    ): LiveData<ApiResponse<List<Outlet>>>

    @POST("api/account/pos/auth/checkpasswordnew")
    fun checkPasswordNew(
        @Body data: ReqLogin
    ): LiveData<ApiResponse<Account>>

    @POST("api/account/pos/registernew")
    fun registernew(
        @Body data: ReqBusinessValidation
    ): LiveData<ApiResponse<Account>>

    /**
     * imageOfId is a plain String form field, so any image must already be text when passed in,
     * and form encoding percent-escapes it, which enlarges the body.
     */
    @FormUrlEncoded
    @POST("api/account/sendOcrImage")
    fun sendOcr(
        @Field("imageOfId") imageOfId: String, @Field("nomorHape") nomorHape: String
    ): LiveData<ApiResponse<List<ResOcr>>>

    /**
     * Sends the password again with the target storeId and returns ResLogin, the same type login
     * returns.
     */
    @FormUrlEncoded
    @POST("api/account/changecurrentoutlet")
    fun changecurrentoutlet(
        @Field("password") password: String, @Field("storeId") storeId: Int
    ): LiveData<ApiResponse<ResLogin>>

    @FormUrlEncoded
    @POST("api/account/emailverification")
    fun emailVerification(
        @Field("email") username: String, @Field("code") password: String
    ): LiveData<ApiResponse<Account>>

    /**
     * GET with no parameters that returns ResSession, the same type checkSession gets from a POST
     * carrying ReqSession.
     */
    @GET("api/account/access")
    fun checkAccess(
    ): LiveData<ApiResponse<ResSession>>

    @POST("api/inquiry/banner")
    fun campaign(
        @Body data: ReqCampaign
    ): LiveData<ApiResponse<List<Campaign>>>

    @POST("api/account/update/token")
    fun updateFcmToken(
        @Body data: ReqFcmToken
    ): LiveData<ApiResponse<Access>>

    /**
     * Typed as Any, so callers get no model for the payload beyond the ApiResponse wrapper.
     */
    @FormUrlEncoded
    @POST("api/account/pos/language")
    fun changeLanguage(
        @Field("language") language: String
    ): LiveData<ApiResponse<Any>>

    @GET("api/cashout/get/withdrawable")
    fun getTotalSaldoAfterMdr(
    ): LiveData<ApiResponse<Balance>>

    @POST("api/session/start")
    fun checkSession(
        @Body data: ReqSession
    ): LiveData<ApiResponse<ResSession>>

    /**
     * Eight form fields in one request; all are non-null Strings, so each one is always sent, even
     * when empty.
     */
    @FormUrlEncoded
    @POST("api/account/upgradeNew")
    fun upgrade(
        @Field("id_type") id_type: String, @Field("id_no") id_no: String,
        @Field("id_phone") id_phone: String, @Field("birth") birth: String,
        @Field("namaLengkap") namaLengkap: String, @Field("placeBirth") placeBirth: String,
        @Field("address") address: String, @Field("imageOfUser") imageOfUser: String
    ): LiveData<ApiResponse<AccountValidation>>

    @POST("api/account/pos/change/profile")
    fun updateAccount(
        @Body data: ReqUpdateProfile
    ): LiveData<ApiResponse<Account>>

    @POST("api/account/pos/send/validationcode")
    fun sendValidationEmail(
        @Body data: ReqValidationEmail
    ): LiveData<ApiResponse<String>>

    /**
     * Overloaded by body type: a ReqChangePassword argument goes to api/account/change/password,
     * while a ReqForgetChangePassword argument selects the overload below on the pos path. Kotlin
     * resolves which one at compile time.
     */
    @POST("api/account/change/password")
    fun changePassword(
        @Body data: ReqChangePassword
    ): LiveData<ApiResponse<String>>

    @FormUrlEncoded
    @POST("api/account/pos/codeverification")
    fun verifyCode(
        @Field("code") code: String
    ): LiveData<ApiResponse<ResVerifyCode>>

    /**
     * Sends ReqForgetPassword. The store lookup for the same flow, getStoreForgetPass, uses a
     * separate ReqForgotPasswordStore body.
     */
    @POST("api/account/pos/forgotpassword")
    fun sendVerificationForgetPassword(
        @Body data: ReqForgetPassword
    ): LiveData<ApiResponse<String>>

    /**
     * requestOtp and verifyOtp share the Otp response type but take different bodies, ReqOtp and
     * ReqValidationOtp.
     */
    @POST("api/communication/otp/request")
    fun requestOtp(
        @Body data: ReqOtp
    ): LiveData<ApiResponse<Otp>>

    @POST("api/communication/otp/verify")
    fun verifyOtp(
        @Body data: ReqValidationOtp
    ): LiveData<ApiResponse<Otp>>

    /**
     * Checks a candidate name as one form field. The change itself goes through changeUsername,
     * which sends ReqChangeUsername and returns the updated Account.
     */
    @FormUrlEncoded
    @POST("api/account/pos/newusername/check")
    fun checkUsername(
        @Field("newUsername") newUsername: String
    ): LiveData<ApiResponse<String>>

    @POST("api/account/pos/change/username")
    fun changeUsername(
        @Body data: ReqChangeUsername
    ): LiveData<ApiResponse<Account>>

    @POST("api/account/pos/business/check")
    fun businessValidation(
        @Body data: ReqBusinessValidation
    ): LiveData<ApiResponse<Account>>

    @POST("api/account/pos/change/password")
    fun changePassword(
        @Body data: ReqForgetChangePassword
    ): LiveData<ApiResponse<String>>

    @POST("api/account/pos/forgotpasswordstore")
    fun getStoreForgetPass(
        @Body data: ReqForgotPasswordStore
    ): LiveData<ApiResponse<List<ResStore>>>

    /**
     * percentage is an Int, so only whole percentages can be sent; active is written as the text
     * true or false.
     */
    @FormUrlEncoded
    @POST("api/account/pos/tax")
    fun setTax(
        @Field("name") name: String,
        @Field("percentage") percentage: Int,
        @Field("active") active: Boolean
    ): LiveData<ApiResponse<Any>>

    /**
     * Differs from campaign in body, path and result: campaign posts ReqCampaign to
     * api/inquiry/banner and gets Campaign items, while this posts ReqBanner to bannerList and
     * gets ResBanner items.
     */
    @POST("api/inquiry/bannerList")
    fun getBanner(
        @Body data: ReqBanner
    ): LiveData<ApiResponse<List<ResBanner>>>
}
