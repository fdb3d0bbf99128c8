/*
 * Sends withdrawal requests to the remote API and exposes each result as LiveData of Resource by
 * wrapping the call in a NetworkOnlyResource, whose createCall issues the request and whose
 * handleCallResult shapes what is delivered. A created withdrawal is also written to the local
 * Withdrawal table, while the paginated list is passed on unchanged. asLiveData returns the
 * observable that callers watch.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqWithdrawal
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.WithdrawalDao
import velrolia.tech.pasarind.database.model.Withdrawal

class WithdrawalRepository constructor(application: Application) {

    private val withdrawalDao: WithdrawalDao
    private val service = DataSource.Private.withdrawalInterface

    init {
        val db = AppDatabase.getInstance(application)!!
        withdrawalDao = db.withdrawalDao()
    }

    fun create(amount: Int, authCode: String, bankAccNo: String): LiveData<Resource<Withdrawal>> {
        return object : NetworkOnlyResource<Withdrawal, Withdrawal>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<Withdrawal>> {
                // amount, authCode and bankAccNo are packed into one ReqWithdrawal request body.
                return service.create(ReqWithdrawal(amount, authCode, bankAccNo))
            }

            override fun handleCallResult(item: Withdrawal?): Withdrawal? {
                // A null response body skips the insert and is returned as null.
                item?.let {
                    withdrawalDao.insert(it)
                }
                return item
            }
        }.asLiveData()
    }

    fun getAll(): LiveData<Resource<ResPagination<Withdrawal>>> {
        return object : NetworkOnlyResource<ResPagination<Withdrawal>, ResPagination<Withdrawal>>(AppExecutors.getInstance()) {
            override fun createCall(): LiveData<ApiResponse<ResPagination<Withdrawal>>> {
                return service.search()
            }

            /**
             * The fetched page is returned as is, and nothing from it is stored locally.
             */
            override fun handleCallResult(item: ResPagination<Withdrawal>?): ResPagination<Withdrawal>? {
                return item
            }
        }.asLiveData()
    }
}
