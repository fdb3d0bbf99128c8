/*
 * Keeps the app's login session, store settings, update info and background-sync flags in one
 * private SharedPreferences file, reached through one shared lazily built instance. Each property
 * reads its own key on every access and falls back to a default when the key is absent. Each
 * setter queues its write with apply(), so the next read sees the new value at once while the disk
 * write happens later. Campaign, account, store and notification objects are kept as Gson JSON
 * strings and rebuilt on every read. getAuthCode mixes a password with the stored access token, so
 * the token must be saved before a code is made.
 */
package velrolia.tech.pasarind.util

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

import org.bouncycastle.util.encoders.Hex

import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.database.model.AccessCampaign
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Campaign
import velrolia.tech.pasarind.database.model.NotificationFcm
import velrolia.tech.pasarind.database.model.Store

import timber.log.Timber

/**
 * The context is used only to open the preferences file, so every instance built on the same
 * application context reads and writes the same values.
 */
class UserFunction (context: Context){

    /**
     * This is the name of the preferences file; changing it opens a different, empty file, and
     * every property then returns its default.
     */
    private val preffName = "Pasrind POS"

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private var pref : SharedPreferences = context.getSharedPreferences(preffName, Context.MODE_PRIVATE)
    /**
     * With the pattern dd/M/yyyy the day is padded to two digits but the month is not, so the
     * third day of the eleventh month gives "03/11/…" and the third day of the fourth month gives
     * "03/4/…".
     */
    val sdf = SimpleDateFormat("dd/M/yyyy")
    /**
     * Formatted once, when the instance is built; since the instance is a process-wide singleton,
     * this stays the date of first use until the process restarts.
     */
    val currentDate = sdf.format(Date())

    companion object Factory{
        // The lazy block runs on first access only, under Kotlin's default synchronized lazy, so
        // MyApplication.context must already be set by then.
        val instance : UserFunction by lazy {
            UserFunction(MyApplication.context)
        }

        // The property above already compiles to a JVM getInstance(), so this function needs a
        // different JVM name to avoid a clash.
        @JvmName("getInstanceFn")
        fun getInstance(): UserFunction = instance
    }

    var campaign :Campaign?
        get() {
            // Returns null when the key is absent; text that is not valid Campaign JSON makes Gson
            // throw here rather than return null.
            return pref.getString("CAMPAIGN",null)?.let {
                Gson().fromJson(it, Campaign::class.java)
            }
        }
        set(value) {
            // run hands back the editor so apply() follows whichever put was chosen; putString
            // with null removes the key, and the getter then yields null.
            pref.edit().run {
                when(value) {
                    null -> {
                        putString("CAMPAIGN",null)
                    }
                    else -> {
                        putString("CAMPAIGN",Gson().toJson(value))
                    }
                }
            }.apply()
        }

//AccessCampaign
    var accessCampaign :AccessCampaign?
        get() {
            // Same scheme as campaign: absent key gives null, and a fresh Gson parses the stored
            // JSON on each read.
            return pref.getString("ACCESS_CAMPAIGN",null)?.let {
                Gson().fromJson(it, AccessCampaign::class.java)
            }
        }
        set(value) {
            pref.edit().run {
                when(value) {
                    null -> {
                        putString("ACCESS_CAMPAIGN",null)
                    }
                    else -> {
                        putString("ACCESS_CAMPAIGN",Gson().toJson(value))
                    }
                }
            }.apply()
        }

    /**
     * False until a setter stores true.
     */
    var isLogin : Boolean
        get() = pref.getBoolean("IS_LOGIN", false)
        set(isLogged) {
            pref.edit().putBoolean("IS_LOGIN", isLogged).apply()
        }

    /**
     * This and the success flag below are only read and written here, and each default to false,
     * so each one keeps its last stored value until it is written again.
     */
    var isServiceProductRunning : Boolean
        get() = pref.getBoolean("SERVICE_GRAB_PRODUCT_IS_RUNNING", false)
        set(isRunning) {
            pref.edit().putBoolean("SERVICE_GRAB_PRODUCT_IS_RUNNING", isRunning).apply()
        }

    var isServiceProductSuccess : Boolean
        get() = pref.getBoolean("SERVICE_GRAB_PRODUCT_IS_SUCCESS", false)
        set(isSuccess) {
            pref.edit().putBoolean("SERVICE_GRAB_PRODUCT_IS_SUCCESS", isSuccess).apply()
        }

    var fcmExtras :NotificationFcm?
        get() {
            // Stored notification extras come back as a new NotificationFcm on each read, or null
            // once cleared.
            return pref.getString("FCM_EXTRAS",null)?.let {
                Gson().fromJson(it, NotificationFcm::class.java)
            }
        }
        set(value) {
            pref.edit().run {
                when(value) {
                    null -> {
                        putString("FCM_EXTRAS",null)
                    }
                    else -> {
                        putString("FCM_EXTRAS",Gson().toJson(value))
                    }
                }
            }.apply()
        }

    /**
     * Reads 0 when no send time has been stored.
     */
    var lastOtpSend : Long
        get() = pref.getLong("LAST_OTP_SEND",0)
        set(time) {
            pref.edit().putLong("LAST_OTP_SEND", time).apply()
        }

    /**
     * Reads as the empty string when no token is stored; getAuthCode then hashes the password hash
     * on its own.
     */
    var accessToken: String
        get() = pref.getString("ACCESS_TOKEN", "") ?: ""
        set(accessToken) {
            pref.edit().putString("ACCESS_TOKEN", accessToken).apply()
        }

    /**
     * The host of the images the backend names by path (a table's qr, product images): nothing
     * stores another, so it is the backend's own address (BuildConfig.API_BASE_URL, no final "/").
     */
    var assetUrl: String
        get() = pref.getString("ASSET_URL", BuildConfig.API_BASE_URL.trimEnd('/')) ?: ""
        set(value) {
            pref.edit().putString("ASSET_URL", value).apply()
        }

    /**
     * Reads -1 when nothing has been stored; the login id, outlet id and status id below use the
     * same default.
     */
    var accountTypeId: Int
        get() = pref.getInt("ACCOUNT_TYPE_ID", -1)
        set(accountTypeId) {
            pref.edit().putInt("ACCOUNT_TYPE_ID", accountTypeId).apply()
        }

    var loginAccountId: Int
        get() = pref.getInt("LOGIN_ACCOUNT_ID", -1)
        set(userId) {
            pref.edit().putInt("LOGIN_ACCOUNT_ID", userId).apply()
        }

// LOGIN SESSION ACCOUNT
    var loginSession :Account?
        get() {
            // The Account is rebuilt from JSON on every read, so changing fields on the returned
            // object does not persist until it is assigned back.
            return pref.getString("LOGIN_SESSION",null)?.let {
                Gson().fromJson(it, Account::class.java)
            }
        }
        set(value) {
            pref.edit().run {
                when(value) {
                    null -> {
                        putString("LOGIN_SESSION",null)
                    }
                    else -> {
                        putString("LOGIN_SESSION",Gson().toJson(value))
                    }
                }
            }.apply()
        }

    /**
     * Counter stored as a plain Int, 0 when absent.
     */
    var notReadMessage: Int
        get() = pref.getInt("NOT_READ_MESSAGE", 0)
        set(value) {
            pref.edit().putInt("NOT_READ_MESSAGE", value).apply()
        }

    var loginOutletId: Int
        get() = pref.getInt("LOGIN_OUTLET_ID", -1)
        set(outletId) {
            pref.edit().putInt("LOGIN_OUTLET_ID", outletId).apply()
        }

    var loginStatusId: Int
        get() = pref.getInt("LOGIN_STATUS_ID", -1)
        set(statusId) {
            pref.edit().putInt("LOGIN_STATUS_ID", statusId).apply()
        }

    /**
     * Typed nullable, but storing null removes the key, so the next read returns the default ""
     * rather than null; the other nullable string properties below work the same way.
     */
    var loginAccountName: String?
        get() = pref.getString("LOGIN_ACCOUNT_NAME", "")
        set(value) {
            pref.edit().putString("LOGIN_ACCOUNT_NAME", value).apply()
        }

    var loginAccountMsisdn: String?
        get() = pref.getString("LOGIN_ACCOUNT_MSISDN", "")
        set(value) {
            pref.edit().putString("LOGIN_ACCOUNT_MSISDN", value).apply()
        }

    var loginStoreName: String?
        get() = pref.getString("LOGIN_STORE_NAME", "")
        set(value) {
            pref.edit().putString("LOGIN_STORE_NAME", value).apply()
        }

    var loginStoreLogoUrl: String?
        get() = pref.getString("LOGIN_STORE_LOGO_URL", "")
        set(value) {
            pref.edit().putString("LOGIN_STORE_LOGO_URL", value).apply()
        }
    var fileStoreLogoPath: String?
        get() = pref.getString("FILE_STORE_LOGO_URL", "")
        set(value) {
            pref.edit().putString("FILE_STORE_LOGO_URL", value).apply()
        }
    var loginStoreQr: String?
        get() = pref.getString("LOGIN_STORE_QR_URL", "")
        set(value) {
            pref.edit().putString("LOGIN_STORE_QR_URL", value).apply()
        }

    var loginOutletAddress: String?
        get() = pref.getString("LOGIN_OUTLET_ADDRESS", "")
        set(value) {
            pref.edit().putString("LOGIN_OUTLET_ADDRESS", value).apply()
        }
    var loginStoreSession :Store?
        get() {
            // Absent key gives null here, and the let below is skipped.
            val prefStore = pref.getString("PASSWORD_USER",null)
            Timber.e("PREFSTORE+"+(prefStore != null))
            return prefStore?.let {
                Gson().fromJson(it, Store::class.java)
            }
        }
        set(value) {
            // Null removes the stored JSON; any other Store replaces it whole.
            Timber.e("PREFSTORE EDIT")
            pref.edit().run {
                when(value) {
                    null -> {
                        putString("PASSWORD_USER",null)
                    }
                    else -> {
                        putString("PASSWORD_USER",Gson().toJson(value))
                    }
                }
            }.apply()
        }

    /**
     * Stored as a whole Int, 0 when absent.
     */
    var storeBalance: Int
        get() = pref.getInt("LOGIN_STORE_BALANCE", 0)
        set(value) {
            pref.edit().putInt("LOGIN_STORE_BALANCE", value).apply()
        }

    // SHA-256 of (password + salt), then SHA-256 of (access token + that hex hash), hex-encoded
    fun getAuthCode(password: String): String {
        try {
            // The password is joined with a fixed salt before hashing.
            val code = password + "YOUR_AUTH_SALT"
            val sha =  MessageDigest.getInstance("SHA-256")
            // The first digest is 32 bytes, hex-encoded below into 64 lowercase characters.
            val hash = sha.digest(code.toByteArray(StandardCharsets.UTF_8))
            val codeHash = Hex.encode(hash).toString(Charsets.UTF_8)
            // For example, a 20-character token gives an 84-character string, which is hashed
            // again to a 64-character hex result.
            val bodyString = accessToken+codeHash
            // digest() resets the MessageDigest after each call, which is why the same instance
            // can hash the second string.
            val bodyHash = sha.digest(bodyString.toByteArray(StandardCharsets.UTF_8))
            return Hex.encode(bodyHash).toString(Charsets.UTF_8)
        }catch (e: Exception){
            e.printStackTrace()
            // Any failure yields an empty string instead of an exception, so callers receive "" in
            // place of a code.
            return ""
        }
    }

    /**
     * Defaults to true, so a fresh install reads true until something stores false.
     */
    var isFirstTime: Boolean
        get() = pref.getBoolean("IS_FIRST_TIME", true)
        set(value) {
            pref.edit().putBoolean("IS_FIRST_TIME", value).apply()
        }

    var isUpdateAccount: Boolean
        get() = pref.getBoolean("IS_UPDATE_ACCOUNT", false)
        set(value) {
            pref.edit().putBoolean("IS_UPDATE_ACCOUNT", value).apply()
        }

    var deviceId: String
        get() {
            // The first read with no stored id creates a random UUID and saves it, so later reads
            // return that same id until the setter replaces it.
            var deviceId = pref.getString("DEVICE_ID", null)
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString()
                pref.edit().putString("DEVICE_ID", deviceId).apply()
            }
            // deviceId is never null by this point, so the fallback is not reached.
            return deviceId ?: ""
        }
        set(deviceId) {
            pref.edit().putString("DEVICE_ID", deviceId).apply()
        }

    /**
     * Null when no token has been stored.
     */
    var fcmToken: String?
        get() = pref.getString("FCM_TOKEN", null)
        set(fcmToken) {
            pref.edit().putString("FCM_TOKEN", fcmToken).apply()
        }

    var addTableSetting: Boolean
        get() = pref.getBoolean("SETTING_ADD_TABLE", false)
        set(value) {
            pref.edit().putBoolean("SETTING_ADD_TABLE", value).apply()
        }

    /**
     * Stored as Int, 0 when absent.
     */
    var defaultStock: Int
        get() = pref.getInt("SETTING_DEFAULT_STOCK", 0)
        set(value) {
            pref.edit().putInt("SETTING_DEFAULT_STOCK", value).apply()
        }

    var taxEnabled: Boolean
        get() = pref.getBoolean("SETTING_TAX_ENABLED", false)
        set(value) {
            pref.edit().putBoolean("SETTING_TAX_ENABLED", value).apply()
        }

    /**
     * A missing key reads as the default tax name.
     */
    var taxName: String
        get() = pref.getString("SETTING_TAX_NAME", "pajak penjualan") ?: "pajak penjualan"
        set(value) {
            pref.edit().putString("SETTING_TAX_NAME", value).apply()
        }

    var taxValue: Int
        get() = pref.getInt("SETTING_TAX_VALUE", 0)
        set(value) {
            pref.edit().putInt("SETTING_TAX_VALUE", value).apply()
        }

    var kitchenEnabled: Boolean
        get() = pref.getBoolean("SETTING_KITCHEN_ENABLED", false)
        set(value) {
            pref.edit().putBoolean("SETTING_KITCHEN_ENABLED", value).apply()
        }

    /**
     * Stored as Int, 0 when absent.
     */
    var kitchenProcessType: Int
        get() = pref.getInt("SETTING_KITCHEN_PROCESS_TYPE", 0)
        set(processType) {
            pref.edit().putInt("SETTING_KITCHEN_PROCESS_TYPE", processType).apply()
        }

    var typeUpdate: Int
        get() = pref.getInt("SERVER_APP_TYPE_UPDATE", 0)
        set(type) {
            pref.edit().putInt("SERVER_APP_TYPE_UPDATE", type).apply()
        }

    /**
     * Long, so a version code beyond Int range is kept whole; 0 when absent.
     */
    var serverAppVersion: Long
        get() = pref.getLong("SERVER_APP_VERSION_CODE", 0)
        set(versionCode) {
            pref.edit().putLong("SERVER_APP_VERSION_CODE", versionCode).apply()
        }

    /**
     * Long value, 0 when none has been stored.
     */
    var lastWarningAppUpdate: Long
        get() = pref.getLong("LAST_WARNING_APP_UPDATE", 0)
        set(lastWarningAppUpdate) {
            pref.edit().putLong("LAST_WARNING_APP_UPDATE", lastWarningAppUpdate).apply()
        }

    var downloadAppUrl: String
        get() = pref.getString("DOWNLOAD_APP_URL", "") ?: ""
        set(value) {
            pref.edit().putString("DOWNLOAD_APP_URL", value).apply()
        }

    var fingerPrintEnabled : Boolean
        get() = pref.getBoolean("FINGER_PRINT_ENABLED", false)
        set(isEnabled) {
            pref.edit().putBoolean("FINGER_PRINT_ENABLED", isEnabled).apply()
        }

    /**
     * Reads "" when absent.
     */
    var password: String
        get() = pref.getString("PASSWORD_USER", "") ?: ""
        set(password) {
            pref.edit().putString("PASSWORD_USER", password).apply()
        }

    var storeId: String
        get() = pref.getString("STOREID", "") ?: ""
        set(id) {
            pref.edit().putString("STOREID", id).apply()
        }

    /**
     * Reads "id" when no language has been stored.
     */
    var changeLanguage: String
        get() = pref.getString("CHANGE_LANGUAGE", "id") ?: ""
        set(language) {
            pref.edit().putString("CHANGE_LANGUAGE", language).apply()
        }

    var currentStoreId: String
        get() = pref.getString("CURRENT_STORE", "")?: ""
        set(value) {
            pref.edit().putString("CURRENT_STORE", value).apply()
        }

    var popUpWithdrawal : Boolean
        get() = pref.getBoolean("POPUP_WITHDRAWAL", false)
        set(value) {
            pref.edit().putBoolean("POPUP_WITHDRAWAL", value).apply()
        }

    /**
     * When unset, this reads the date captured at construction, in the same dd/M/yyyy form.
     */
    var popUpCurrentDate : String
        get() = pref.getString("POPUP_CURRENT_DATE", currentDate) ?: currentDate
        set(value) {
            pref.edit().putString("POPUP_CURRENT_DATE", value).apply()
        }

    var loginOutletName: String?
        get() = pref.getString("LOGIN_OUTLET_NAME", "")
        set(value) {
            pref.edit().putString("LOGIN_OUTLET_NAME", value).apply()
        }

    var fullAvatarUrl: String?
        get() = pref.getString("FULL_AVATAR_URL", "")
        set(value) {
            pref.edit().putString("FULL_AVATAR_URL", value).apply()
        }

    // The Java names of the is-properties above (isLogin reads and writes as login, and so on).
    // Each setter takes its own JVM name, since setLogin etc. already belong to the is-property.
    var login: Boolean
        get() = isLogin
        /**
         * The getter reads through isLogin, so both names share the IS_LOGIN key.
         */
        @JvmName("setLoginAlias") set(value) { isLogin = value }
    var serviceProductRunning: Boolean
        get() = isServiceProductRunning
        @JvmName("setServiceProductRunningAlias") set(value) { isServiceProductRunning = value }
    var serviceProductSuccess: Boolean
        get() = isServiceProductSuccess
        @JvmName("setServiceProductSuccessAlias") set(value) { isServiceProductSuccess = value }
    var firstTime: Boolean
        get() = isFirstTime
        @JvmName("setFirstTimeAlias") set(value) { isFirstTime = value }
    var updateAccount: Boolean
        get() = isUpdateAccount
        @JvmName("setUpdateAccountAlias") set(value) { isUpdateAccount = value }

    // Java-style accessors for callers that use the getX()/setX()/isX() form of the properties.
    // The @JvmName keeps each apart from the property accessor of the same JVM name.
    @JvmName("isLoginFn") fun isLogin() = isLogin
    /**
     * Each function returns the current property value, read from preferences at call time, not a
     * cached copy.
     */
    @JvmName("isServiceProductSuccessFn") fun isServiceProductSuccess() = isServiceProductSuccess
    @JvmName("getAccountTypeIdFn") fun getAccountTypeId() = accountTypeId
    @JvmName("getAssetUrlFn") fun getAssetUrl() = assetUrl
    @JvmName("getChangeLanguageFn") fun getChangeLanguage() = changeLanguage
    @JvmName("getCurrentStoreIdFn") fun getCurrentStoreId() = currentStoreId
    @JvmName("getDefaultStockFn") fun getDefaultStock() = defaultStock
    @JvmName("getFileStoreLogoPathFn") fun getFileStoreLogoPath() = fileStoreLogoPath
    @JvmName("getLastWarningAppUpdateFn") fun getLastWarningAppUpdate() = lastWarningAppUpdate
    @JvmName("getLoginOutletAddressFn") fun getLoginOutletAddress() = loginOutletAddress
    @JvmName("getLoginOutletIdFn") fun getLoginOutletId() = loginOutletId
    @JvmName("getLoginSessionFn") fun getLoginSession() = loginSession
    @JvmName("getLoginStoreNameFn") fun getLoginStoreName() = loginStoreName
    @JvmName("getLoginStoreSessionFn") fun getLoginStoreSession() = loginStoreSession
    @JvmName("getStoreIdFn") fun getStoreId() = storeId
    @JvmName("getTypeUpdateFn") fun getTypeUpdate() = typeUpdate
    /**
     * These setters assign through the properties above, so Java and Kotlin writes land on the
     * same keys; setServiceProductRunning, for instance, stores SERVICE_GRAB_PRODUCT_IS_RUNNING.
     */
    @JvmName("setCurrentStoreIdFn") fun setCurrentStoreId(value: String) { currentStoreId = value }
    @JvmName("setFileStoreLogoPathFn") fun setFileStoreLogoPath(value: String?) { fileStoreLogoPath = value }
    @JvmName("setLastOtpSendFn") fun setLastOtpSend(value: Long) { lastOtpSend = value }
    @JvmName("setLoginSessionFn") fun setLoginSession(value: Account?) { loginSession = value }
    @JvmName("setLoginStatusIdFn") fun setLoginStatusId(value: Int) { loginStatusId = value }
    @JvmName("setServiceProductRunningFn") fun setServiceProductRunning(value: Boolean) { isServiceProductRunning = value }
    @JvmName("setServiceProductSuccessFn") fun setServiceProductSuccess(value: Boolean) { isServiceProductSuccess = value }

}
