/*
 * Holds screen state that several screens read and write through MutableLiveData. This covers
 * error and connectivity flags, permission and activity results, and the cart lines. It also
 * starts the session check, access check, campaign request and static-data load through the auth
 * and static-data repositories. Defaults are set in init, so observers attached before any update
 * see a defined state.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqCampaign
import velrolia.tech.pasarind.api.payload.request.ReqSession
import velrolia.tech.pasarind.api.payload.response.ResSession
import velrolia.tech.pasarind.api.payload.response.ResStaticData
import velrolia.tech.pasarind.database.model.Campaign
import velrolia.tech.pasarind.database.model.DeviceInfo
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.repository.AuthRepository
import velrolia.tech.pasarind.repository.CategoryOutletRepository
import velrolia.tech.pasarind.repository.StaticDataRepository

class SplashViewModel(application: Application) : AndroidViewModel(application) {
    private var authRepository: AuthRepository
    private var categoryOutletRepository: CategoryOutletRepository
    private var staticDataRepository: StaticDataRepository;

    /**
     * Together with requestCode, this carries permission-request results from the screen that
     * receives them to whoever observes them.
     */
    val grantResults = MutableLiveData<IntArray>()
    val requestCode = MutableLiveData<Int>()
    val isError = MutableLiveData<Boolean>()
    val isConnect = MutableLiveData<Boolean>()
    /**
     * The property isError already produces a JVM getter named isError(). Renaming this function's
     * JVM name avoids a signature clash.
     */
    @JvmName("isErrorFn") fun isError() = isError
    @JvmName("isConnectFn") fun isConnect() = isConnect
    val errMessage = MutableLiveData<String>()
    val errType = MutableLiveData<ErrorType>()
    /**
     * Holds a drawable resource id and starts at the home icon. It is private, and nothing in this
     * class reads it.
     */
    private val currentDashboardMenu = MutableLiveData<Int>()

    /**
     * These three fields carry activity-result arguments through LiveData to the observers that
     * need them.
     */
    val requestCodeActivityResult = MutableLiveData<Int>()
    val resultCodeActivityResult = MutableLiveData<Int>()
    val dataActivityResult = MutableLiveData<Intent>()

    /**
     * The cart lines shared with the transaction screen, read there before a temporary bill is
     * printed.
     */
    val transaction = MutableLiveData<List<TmpTransaction>>()

    enum class ErrorType{
        NETWORK,
        PERMISSION
    }

    init {
        authRepository = AuthRepository(application)
        categoryOutletRepository = CategoryOutletRepository(application)
        staticDataRepository = StaticDataRepository(application)

        // Starts with no error, connected, an empty message and NETWORK as the error type.
        isError.value = false
        isConnect.value = true
        errMessage.value = ""
        errType.value = ErrorType.NETWORK
        currentDashboardMenu.value = R.drawable.home_icon
    }

    /**
     * Seven device fields are packed into a DeviceInfo, which is wrapped with the device id and
     * app version into a ReqSession. iccid defaults to an empty string but may also be passed as
     * null.
     */
    fun checkSession(os_version:String, device_brand:String, iccid:String? = "", sim_country:String, operator_code:String, operator_name:String, screen_res:String, device_id:String, version:String, versionCode:Long):LiveData<Resource<ResSession>> = authRepository.checkSession(
        ReqSession(
            DeviceInfo(
                os_version,
                device_brand,
                iccid,
                sim_country,
                operator_code,
                operator_name,
                screen_res
            ),
            device_id,
            version,
            versionCode
        )
    )

    fun checkAccess() = authRepository.checkAccess()

    /**
     * The ReqCampaign is passed through unchanged.
     */
    fun campaign(data:ReqCampaign): LiveData<Resource<List<Campaign>>> = authRepository.campaign(data)

    fun getStaticData(): LiveData<Resource<ResStaticData>> = staticDataRepository.getStaticData()

}
