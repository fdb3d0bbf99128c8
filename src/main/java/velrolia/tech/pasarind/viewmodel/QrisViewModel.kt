/*
 * Gives a QRIS screen the issuer list from the static-data repository as LiveData. A customer
 * repository is also created at construction.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.database.model.Issuer
import velrolia.tech.pasarind.repository.CustomerRepository
import velrolia.tech.pasarind.repository.StaticDataRepository

class QrisViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: CustomerRepository
    private val staticDataRepository: StaticDataRepository

    init {
        repository = CustomerRepository(application)
        staticDataRepository = StaticDataRepository(application)
    }

    /**
     * Returns the repository's LiveData directly, so the list updates whenever that source
     * changes.
     */
    fun getAllIssuer(): LiveData<List<Issuer>> {
        return staticDataRepository.getAllIssuer()
    }
}
