/*
 * Supplies the FAQ list to the UI by handing each getFaq call straight to a FaqRepository created
 * from the application, with no state or caching held here.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Faq
import velrolia.tech.pasarind.repository.FaqRepository

class FaqViewModel(application: Application) : AndroidViewModel(application) {
    private var faqRepository: FaqRepository = FaqRepository(application)
    fun getFaq(): LiveData<Resource<List<Faq>>> = faqRepository.getFaq()
}
