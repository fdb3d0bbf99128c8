/*
 * Keeps bank accounts and the list of banks in step between the private API and the local
 * database, and creates new accounts. Each read builds a NetworkBoundResource and supplies its
 * hooks: how to load rows from a DAO, how to call the service and how to store the reply. It then
 * hands back that resource's LiveData stream of Resource values. Account creation uses
 * NetworkOnlyResource instead, and writes only the one account the server returns.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqCreateBankAcc
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.private_interface.BankAccInterface
import velrolia.tech.pasarind.api.service.NetworkBoundResource
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.BankAccDao
import velrolia.tech.pasarind.database.dao.BankDao
import velrolia.tech.pasarind.database.model.Bank
import velrolia.tech.pasarind.database.model.BankAcc

class BankAccRepository(application: Application) {

    private val service: BankAccInterface = DataSource.Private.bankAccInterface
    /**
     * The !! makes construction throw NullPointerException if getInstance returns null, before any
     * method can be called.
     */
    private val bankAccDao = AppDatabase.getInstance(application)!!.bankAccountDao()
    private val bankDao = AppDatabase.getInstance(application)!!.bankDao()

    fun getAll(): LiveData<Resource<List<BankAcc>>> {
        return object : NetworkBoundResource<List<BankAcc>, List<BankAcc>>(AppExecutors.getInstance()) {
            override fun saveCallResult(item: List<BankAcc>?) {
                // A null reply and an empty list both clear the account table, so accounts gone
                // from the server disappear locally. Only a non-empty list replaces the rows
                // through deleteAndInsert.
                if (item == null) {
                    bankAccDao.deleteAll()
                } else if (item.isNotEmpty()) {
                    bankAccDao.deleteAndInsert(item)
                } else {
                    bankAccDao.deleteAll()
                }
            }

            /**
             * Always true, so every call asks the server again, whatever the database already
             * holds.
             */
            override fun shouldFetch(data: List<BankAcc>?): Boolean = true

            override fun loadFromDb(): LiveData<List<BankAcc>> {
                return bankAccDao.getAll()
            }

            override fun createCall(): LiveData<ApiResponse<List<BankAcc>>> {
                return service.search()
            }
        }.asLiveData()
    }

    fun getListBank(): LiveData<Resource<List<Bank>>> {
        return object : NetworkBoundResource<List<Bank>, ResPagination<Bank>>(AppExecutors.getInstance()) {
            override fun saveCallResult(item: ResPagination<Bank>?) {
               // Unlike getAll, a reply without data leaves the stored banks untouched rather than
               // clearing them.
               if (item?.data != null){
                   bankDao.deleteAndInsert(item.data!!)
               }
            }

            override fun shouldFetch(data: List<Bank>?): Boolean = true

            override fun loadFromDb(): LiveData<List<Bank>> {
                return bankDao.getAll()
            }

            override fun createCall(): LiveData<ApiResponse<ResPagination<Bank>>> {
                return service.getListBank()
            }
        }.asLiveData()
    }

    fun create(bankId: Int, accNo: String, accName: String): LiveData<Resource<BankAcc>> {
        return object : NetworkOnlyResource<BankAcc, BankAcc>(AppExecutors.getInstance()) {
            /**
             * Stores the account the server returned rather than the request values, so fields the
             * server fills in reach the table. A null reply writes nothing but is still passed on.
             */
            override fun handleCallResult(item: BankAcc?): BankAcc? {
                if (item != null) bankAccDao.insert(item)
                return item
            }

            override fun createCall(): LiveData<ApiResponse<BankAcc>> {
                return service.create(ReqCreateBankAcc(bankId, accNo, accName))
            }
        }.asLiveData()
    }
}
