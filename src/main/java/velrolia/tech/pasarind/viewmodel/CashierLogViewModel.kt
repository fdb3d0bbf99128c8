/*
 * Gives the cashier screens these actions: list cashier logs, call opencashier, open with an
 * amount, record cash in and out, read a log's cash-flow history and totals, close it and load its
 * details. Every method passes its arguments unchanged to CashierLogRepository and returns that
 * repository's Resource LiveData.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.CashFlow
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.TotalCashFlow
import velrolia.tech.pasarind.repository.CashierLogRepository

class CashierLogViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = CashierLogRepository(application)

    /**
     * By default p_size is null and p_index is 1, so a call with no arguments asks for page index
     * 1.
     */
    fun list(
        p_size: Int? = null,
        p_index: Int? = 1
    ): LiveData<Resource<ResPagination<CashierLog>>> {
        return repository.list(p_size, p_index)
    }

    fun opencashier(): LiveData<Resource<CashierLog>> {
        return repository.opencashier()
    }

    fun open(
        amount: Int
    ): LiveData<Resource<CashierLog>> {
        return repository.open(amount)
    }

    fun cashin(
        amount: Int,
        note: String = ""
    ): LiveData<Resource<CashierLog>> {
        return repository.cashin(amount, note)
    }

    fun cashout(
        amount: Int,
        note: String = ""
    ): LiveData<Resource<CashierLog>> {
        return repository.cashout(amount, note)
    }

    fun cashflowHistory(
        id: Long,
        p_size: Int? = null,
        p_index: Int? = 1
    ): LiveData<Resource<ResPagination<CashFlow>>> {
        return repository.cashflowHistory(id, p_size, p_index)
    }

    fun totalCashFlow(
        id: Long
    ): LiveData<Resource<TotalCashFlow>> {
        return repository.totalCashFlow(id)
    }

    /**
     * nonCashInCashier is optional and passes on as null when left out, while cashInCashier is
     * required.
     */
    fun close(
        id: Long,
        cashInCashier: Int,
        nonCashInCashier: Int? = null
    ): LiveData<Resource<CashierLog>> {
        return repository.close(id, cashInCashier, nonCashInCashier)
    }

    fun detail(
        id: Long
    ): LiveData<Resource<CashierLog>> {
        return repository.detail(id)
    }
}
