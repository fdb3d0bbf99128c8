/*
 * Gives withdrawal screens access to two repositories, each created once per view model from the
 * application. Creating and listing withdrawals go to WithdrawalRepository, while the balance
 * query goes to AuthRepository. Every method returns LiveData of a Resource for the caller to
 * observe.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Balance
import velrolia.tech.pasarind.database.model.Withdrawal
import velrolia.tech.pasarind.repository.AuthRepository
import velrolia.tech.pasarind.repository.WithdrawalRepository

class WithdrawalViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WithdrawalRepository(application)
    private val authRepository = AuthRepository(application)

    fun create(amount: Int, authCode: String, bankAccNo: String) : LiveData<Resource<Withdrawal>> {
        return repository.create(amount, authCode, bankAccNo)
    }

    fun getAll() : LiveData<Resource<ResPagination<Withdrawal>>> {
        return repository.getAll()
    }

    /**
     * The balance is read through AuthRepository, not WithdrawalRepository.
     */
    fun getTotalSaldoAfterMdr(): LiveData<Resource<Balance>> {
        return authRepository.getTotalSaldoAfterMdr()
    }

}
