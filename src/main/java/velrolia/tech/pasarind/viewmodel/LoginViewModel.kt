/*
 * Turns screen input into AuthRepository calls and returns the repository's
 * LiveData<Resource<...>> as is, so screens observe loading, success and error from it.
 * Login-style calls first pass through auth(), which Base64-encodes who is asking, and hash(),
 * which runs the password through UserFunction.getAuthCode. The other calls pass their values on
 * as given or wrap them in request objects. Besides the repository, the only state is
 * notReadMessage and currenAccount, both LiveData that screens can observe.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import android.util.Base64

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqBanner
import velrolia.tech.pasarind.api.payload.request.ReqChangePassword
import velrolia.tech.pasarind.api.payload.request.ReqChangeUsername
import velrolia.tech.pasarind.api.payload.request.ReqForgetChangePassword
import velrolia.tech.pasarind.api.payload.request.ReqForgetPassword
import velrolia.tech.pasarind.api.payload.request.ReqForgotPasswordStore
import velrolia.tech.pasarind.api.payload.request.ReqValidationEmail
import velrolia.tech.pasarind.api.payload.response.ResBanner
import velrolia.tech.pasarind.api.payload.response.ResLogin
import velrolia.tech.pasarind.api.payload.response.ResOcr
import velrolia.tech.pasarind.api.payload.response.ResStore
import velrolia.tech.pasarind.api.payload.response.ResVerifyCode
import velrolia.tech.pasarind.database.model.Access
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AccountBelongsToStore
import velrolia.tech.pasarind.database.model.AccountValidation
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.repository.AuthRepository
import velrolia.tech.pasarind.util.UserFunction

/**
 * The account's calls for the screens: log in, register, passwords, e-mail and phone, the session's unread count
 * and logout, each through AuthRepository.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built with the Application, not an Activity, so the repository holds nothing tied to one
     * screen and lives as long as this view model.
     */
    private val authRepository = AuthRepository(application)

    /**
     * Nothing in this class posts to it, so the count comes from whoever holds the view model.
     */
    val notReadMessage = MutableLiveData<Int>()

    /**
     * Taken from the repository once, when the view model is built; every observer shares that
     * LiveData.
     */
    val currenAccount: LiveData<AccountBelongsToStore> = authRepository.getCurrenAccount()

    /**
     * A login body: auth is who asks (the user name, and the outlet when one is chosen), Base64-encoded; hash
     * is the password as UserFunction.getAuthCode binds it to the session's key, so it never travels in clear.
     */
    private fun auth(username: String, outletId: Int? = null): String {
        // For user "ani" with outlet 7 the string becomes "ani:7"; with no outlet it stays "ani".
        val who = if (outletId == null) username else "$username:$outletId"
        // NO_WRAP keeps the encoded text on one line, with no trailing newline.
        return Base64.encodeToString(who.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    private fun hash(password: String): String = UserFunction.instance.getAuthCode(password)

    /**
     * Asks with the user name alone and gets a list of Outlet; loginNew sends the same name with
     * an outlet id appended.
     */
    fun getNewAssignStore(username: String, password: String): LiveData<Resource<List<Outlet>>> =
        authRepository.getNewAssignStore(auth(username), hash(password))

    fun loginNew(username: String, password: String, outletId: Int): LiveData<Resource<ResLogin>> =
        authRepository.loginNew(auth(username, outletId), hash(password))

    /**
     * The name is the stored session's email, not an argument, so this checks the password of
     * whoever is logged in.
     */
    fun checkPasswordNew(password: String): LiveData<Resource<Account>> =
        authRepository.checkPasswordNew(auth(UserFunction.instance.loginSession?.email ?: ""), hash(password))

    /**
     * Only the password goes through hash here; the store id is passed as is and no auth string is
     * built.
     */
    fun changecurrentoutlet(password: String, storeId: Int): LiveData<Resource<ResLogin>> =
        authRepository.changecurrentoutlet(hash(password), storeId)

    fun logout() = authRepository.logoutUser()

    fun changeLanguage(language: String): LiveData<Resource<Any>> = authRepository.changeLanguage(language)

    fun updateFcmToken(fcmToken: String): LiveData<Resource<Access>> = authRepository.updateFcmToken(fcmToken)

    fun registerValidation(name: String, username: String, password: String): LiveData<Resource<Account>> =
        authRepository.registerValidation(name, username, password)

    /**
     * Only the first five values are required; the address, location and phone fields default to
     * null, apart from storeAddress, which defaults to an empty string.
     */
    fun registerNew(
        name: String,
        username: String,
        password: String,
        storeName: String,
        businessTypeId: Int,
        storeAddress: String? = "",
        provinceId: Int? = null,
        cityId: Int? = null,
        districtId: Int? = null,
        subDistrictId: Int? = null,
        zip: String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        storePhone: String? = null,
        addressNote: String? = null
    ): LiveData<Resource<Account>> = authRepository.registerNew(
        name, username, password, storeName, businessTypeId, storeAddress, provinceId, cityId, districtId,
        subDistrictId, zip, latitude, longitude, storePhone, addressNote
    )

    fun sendValidationEmail(email: String, emailType: String): LiveData<Resource<String>> =
        authRepository.sendValidationEmail(ReqValidationEmail(email, emailType))

    fun verifyCode(code: String): LiveData<Resource<ResVerifyCode>> = authRepository.verifyCode(code)

    fun emailVerification(email: String, code: String): LiveData<Resource<Account>> =
        authRepository.emailVerification(email, code)

    fun checkUsername(newUsername: String): LiveData<Resource<String>> = authRepository.checkUsername(newUsername)

    fun forgetPasswordStore(username: String): LiveData<Resource<List<ResStore>>> =
        authRepository.forgotPassGetStore(ReqForgotPasswordStore(username))

    /**
     * ReqForgetPassword takes the store id first, the reverse of this method's parameter order.
     */
    fun sendVerificationForget(username: String, storeId: String): LiveData<Resource<String>> =
        authRepository.sendVerification(ReqForgetPassword(storeId, username))

    /**
     * ReqForgetChangePassword takes the token first, then the two passwords.
     */
    fun forgetChangePassword(password: String, passwordConfirm: String, token: String): LiveData<Resource<String>> =
        authRepository.forgetChangePassword(ReqForgetChangePassword(token, password, passwordConfirm))

    fun changePassword(password: String, newPassword: String, confirmPassword: String): LiveData<Resource<String>> =
        authRepository.changePassword(ReqChangePassword(password, newPassword, confirmPassword))

    /**
     * Phone and e-mail changes share changeUsername: the phone route fills the OTP slot and leaves
     * the token slot empty, and changeEmail does the opposite.
     */
    fun changePhoneNumber(password: String, otp: String, msisdn: String): LiveData<Resource<Account>> =
        authRepository.changeUsername(ReqChangeUsername(password, otp, "", msisdn))

    fun changeEmail(password: String, token: String, email: String): LiveData<Resource<Account>> =
        authRepository.changeUsername(ReqChangeUsername(password, "", token, email))

    fun upgrade(
        typeCard: String,
        idCardNo: String,
        phone: String,
        birthDate: String,
        namaLengkap: String,
        placeBirth: String,
        address: String,
        selfieBase64: String
    ): LiveData<Resource<AccountValidation>> =
        authRepository.upgrade(typeCard, idCardNo, phone, birthDate, namaLengkap, placeBirth, address, selfieBase64)

    fun sendOcr(imageOfId: String, phone: String): LiveData<Resource<List<ResOcr>>> =
        authRepository.sendOcr(imageOfId, phone)

    /**
     * The three values are wrapped into one ReqBanner in the order given.
     */
    fun getBanner(viewType: String, device: String, accountId: Int): LiveData<Resource<List<ResBanner>>> =
        authRepository.getBanner(ReqBanner(viewType, device, accountId))
}
