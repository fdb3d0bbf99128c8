/*
 * Gives the bank-account screens LiveData from BankAccRepository for the saved accounts, the list
 * of banks to choose from and the result of creating an account, each wrapped in Resource.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Bank
import velrolia.tech.pasarind.database.model.BankAcc
import velrolia.tech.pasarind.repository.BankAccRepository

class BankAccViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The ViewModel keeps no state of its own, and every call is passed straight to this
     * repository.
     */
    private val repository: BankAccRepository = BankAccRepository(application)

    fun getAll(): LiveData<Resource<List<BankAcc>>> {
        return repository.getAll()
    }

    fun getListBank(): LiveData<Resource<List<Bank>>> {
        return repository.getListBank()
    }

    fun create(
        bankId: Int,
        accNo: String,
        accName: String
    ): LiveData<Resource<BankAcc>> {
        return repository.create(bankId, accNo, accName)
    }
}
