/*
 * Replaces the locally stored orders with the list returned by the remote order endpoint. The
 * reply is wrapped in ResPagination, and only its inner data list is stored; it replaces every
 * stored order. The call is queued with enqueue, so onHandleIntent returns before the callback
 * runs on Retrofit's callback executor.
 */
package velrolia.tech.pasarind.api.service

import android.app.IntentService
import android.content.Intent

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiWrapper
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.private_interface.OrderInterface
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.OrderDao
import velrolia.tech.pasarind.database.model.Order

import timber.log.Timber

class TransactionDataService : IntentService("TransactionDataService"){
    private var service: OrderInterface = DataSource.Private.orderOnService
    private var orderDao: OrderDao = AppDatabase.getInstance(MyApplication.instance)!!.orderDao()

    override fun onHandleIntent(intent: Intent?) {
        getAllTransaction()
    }

    private fun getAllTransaction() {
        service.getAll().enqueue(object : Callback<ApiWrapper<ResPagination<Order>>> {
            override fun onFailure(call: Call<ApiWrapper<ResPagination<Order>>>, t: Throwable) {
                // The throwable is serialized with Gson for the log, and then all stored orders
                // are deleted.
                Timber.e("SERVICE - 5 "+ Gson().toJson(t))
                orderDao.deleteAll()
            }

            override fun onResponse(
                call: Call<ApiWrapper<ResPagination<Order>>>,
                response: Response<ApiWrapper<ResPagination<Order>>>
            ) {
                // The whole body is logged as JSON before any checks. A null body serializes as
                // "null".
                Timber.e("SERVICE - 2 "+ Gson().toJson(response.body()))
                if (response.body() != null) {
                    if (response.body()?.status.toString() == "SUCCESS") {
                        // data.data is the list inside the pagination wrapper. If the wrapper or
                        // its list is null, or the status is not SUCCESS, the stored orders stay
                        // unchanged.
                        if(response.body()?.data?.data != null) {
                            orderDao.deleteAndInsert(response.body()?.data?.data!!)
                        }
                    }
                } else {
                    // A null body, as with an HTTP error status, empties the order table.
                    orderDao.deleteAll()
                }
            }

        })
    }
}
