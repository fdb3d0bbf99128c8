/*
 * Keeps the profile screen's picked image in a MutableLiveData and sends profile edits to the auth
 * repository. The edits go out as a request object, and the result comes back as LiveData.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqUpdateProfile
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.repository.AuthRepository

class ProfilViewModel(application: Application) : AndroidViewModel(application) {

    private var authRepository: AuthRepository

    /**
     * Lives on this view model, so a chosen image is kept across configuration changes.
     */
    var image = MutableLiveData<Bitmap>()

    init {
        authRepository = AuthRepository(application)
    }

    /**
     * Name, address and avatar are wrapped in a ReqUpdateProfile in that order. The caller
     * observes the returned LiveData for the updated Account.
     */
    fun updateAccount(name:String,  address:String, avatar:String): LiveData<Resource<Account>> {
        return authRepository.updateProfile(ReqUpdateProfile(name,  address, avatar))
    }

}
