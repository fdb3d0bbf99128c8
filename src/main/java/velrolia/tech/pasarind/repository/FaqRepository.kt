/*
 * Loads the FAQ list from the remote FAQ API each time getFaq is called. The list is returned
 * through a NetworkOnlyResource without being cached locally.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.private_interface.FaqInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.model.Faq

class FaqRepository (application: Application) {

    private val service: FaqInterface = DataSource.Private.faq

    /**
     * Every call builds a new resource and therefore a new request. handleCallResult returns the
     * list unchanged.
     */
    fun getFaq() : LiveData<Resource<List<Faq>>> {
        return object :NetworkOnlyResource<List<Faq>,List<Faq>>(AppExecutors.getInstance()){
            override fun handleCallResult(item: List<Faq>) : List<Faq> {
                return item
            }

            override fun createCall() : LiveData<ApiResponse<List<Faq>>> {
                return service.getFaq()
            }
        }.asLiveData()
    }
}
