/*
 * Wraps the cashier-log endpoints of the private API as LiveData streams of Resource values, with
 * no local storage. Each method builds a NetworkOnlyResource whose createCall forwards its
 * arguments unchanged to CashierLogInterface. Its handleCallResult returns the reply as is, so a
 * null body reaches the observer as null. The repository holds no state beyond the service
 * reference, so the order of opening, moving cash and closing is left to the caller and the
 * server.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.private_interface.CashierLogInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.model.CashFlow
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.TotalCashFlow

class CashierLogRepository(application: Application){

    private val cashierLogInterface: CashierLogInterface = DataSource.Private.cashierLog

    /**
     * Paging defaults to index 1 and a null size. Both are passed to the service as they are, so
     * the page size is left to what the interface does with null.
     */
    fun list(p_size: Int? = null, p_index: Int? = 1): LiveData<Resource<ResPagination<CashierLog>>> {
        return object : NetworkOnlyResource<ResPagination<CashierLog>, ResPagination<CashierLog>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResPagination<CashierLog>>> {
                return cashierLogInterface.list(p_size, p_index)
            }

            /**
             * Identity pass-through: nothing is cached, so each call to list makes a fresh
             * request.
             */
            override fun handleCallResult(item: ResPagination<CashierLog>?): ResPagination<CashierLog>? {
                return item
            }
        }.asLiveData()
    }

    /**
     * Takes no arguments, unlike open, which sends an amount; both return a single CashierLog.
     */
    fun opencashier(): LiveData<Resource<CashierLog>> {
        return object : NetworkOnlyResource<CashierLog, CashierLog>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<CashierLog>> {
                return cashierLogInterface.opencashier()
            }

            override fun handleCallResult(item: CashierLog?): CashierLog? {
                return item
            }
        }.asLiveData()
    }

    fun open(amount: Int): LiveData<Resource<CashierLog>> {
        return object : NetworkOnlyResource<CashierLog, CashierLog>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<CashierLog>> {
                return cashierLogInterface.open(amount)
            }

            override fun handleCallResult(item: CashierLog?): CashierLog? {
                return item
            }
        }.asLiveData()
    }

    /**
     * id selects the log to close. nonCashInCashier is optional and is forwarded as null when
     * omitted.
     */
    fun close(id: Long, cashInCashier: Int, nonCashInCashier: Int? = null): LiveData<Resource<CashierLog>> {
        return object : NetworkOnlyResource<CashierLog, CashierLog>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<CashierLog>> {
                return cashierLogInterface.close(id, cashInCashier, nonCashInCashier)
            }

            override fun handleCallResult(item: CashierLog?): CashierLog? {
                return item
            }
        }.asLiveData()
    }

    /**
     * Fetches one log by id each time it is called, since no copy is kept between calls.
     */
    fun detail(id: Long): LiveData<Resource<CashierLog>> {
        return object : NetworkOnlyResource<CashierLog, CashierLog>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<CashierLog>> {
                return cashierLogInterface.detail(id)
            }

            override fun handleCallResult(item: CashierLog?): CashierLog? {
                return item
            }
        }.asLiveData()
    }

    /**
     * cashin and cashout have the same shape and differ only in the endpoint they call; note is
     * optional.
     */
    fun cashin (amount: Int, note: String = ""): LiveData<Resource<CashierLog>> {
        return object : NetworkOnlyResource<CashierLog, CashierLog>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<CashierLog>> {
                return cashierLogInterface.cashin(amount, note)
            }

            override fun handleCallResult(item: CashierLog?): CashierLog? {
                return item
            }
        }.asLiveData()
    }

    fun cashout (amount: Int, note: String = ""): LiveData<Resource<CashierLog>> {
        return object : NetworkOnlyResource<CashierLog, CashierLog>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<CashierLog>> {
                return cashierLogInterface.cashout(amount, note)
            }

            override fun handleCallResult(item: CashierLog?): CashierLog? {
                return item
            }
        }.asLiveData()
    }

    /**
     * Pages the cash-flow entries of the log given by id, with the same paging defaults as list.
     */
    fun cashflowHistory(id: Long, p_size: Int? = null, p_index: Int? = 1): LiveData<Resource<ResPagination<CashFlow>>> {
        return object : NetworkOnlyResource<ResPagination<CashFlow>, ResPagination<CashFlow>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResPagination<CashFlow>>> {
                return cashierLogInterface.cashflowHistory(id, p_size, p_index)
            }

            override fun handleCallResult(item: ResPagination<CashFlow>?): ResPagination<CashFlow>? {
                return item
            }
        }.asLiveData()
    }

    /**
     * Returns the totals for one log as a single TotalCashFlow rather than a page.
     */
    fun totalCashFlow(id: Long): LiveData<Resource<TotalCashFlow>> {
        return object : NetworkOnlyResource<TotalCashFlow, TotalCashFlow>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<TotalCashFlow>> {
                return cashierLogInterface.totalCashFlow(id)
            }

            override fun handleCallResult(item: TotalCashFlow?): TotalCashFlow? {
                return item
            }
        }.asLiveData()
    }

}
