/*
 * Replaces the locally stored QrPoint rows, used here under the name StoreTable, with the list
 * returned by the remote service. The call is queued with enqueue, so its callback runs later on
 * Retrofit's callback executor rather than on the worker thread.
 */
package velrolia.tech.pasarind.api.service

import android.app.IntentService
import android.content.Intent

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiWrapper
import velrolia.tech.pasarind.api.private_interface.StoreTableInterface
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.StoreTableDao
import velrolia.tech.pasarind.database.model.QrPoint as StoreTable

class TableDataService : IntentService("TableDataService") {
    private var serviceTable: StoreTableInterface = DataSource.Private.qrPointOnService
    private var tableDao: StoreTableDao = AppDatabase.getInstance(MyApplication.instance)!!.storeTableDao()

    override fun onHandleIntent(intent: Intent?) {
        getAllTable()
    }

    private fun getAllTable() {
        // enqueue returns at once, so onHandleIntent finishes before either callback runs.
        serviceTable.getAllOnlyFromInternet().enqueue(object : Callback<ApiWrapper<List<StoreTable>>> {
            override fun onFailure(call: Call<ApiWrapper<List<StoreTable>>>, t: Throwable) {
                // A network failure clears every stored table row.
                tableDao.deleteAll()
            }

            override fun onResponse(
                call: Call<ApiWrapper<List<StoreTable>>>,
                response: Response<ApiWrapper<List<StoreTable>>>
            ) {
                // A body with a non-SUCCESS status or null data keeps the existing rows. Only a
                // null body, as with an HTTP error status, clears them.
                if (response.body() != null) {
                    if (response.body()?.status.toString() == "SUCCESS") {
                        if(response.body()?.data != null) {
                            tableDao.deleteAndInsert(response.body()?.data!!)
                        }
                    }
                } else {
                    if(tableDao != null) tableDao.deleteAll()
                }
            }
        })
    }
}
