/*
 * A started service: each start command reads the stored tables on a fresh thread and posts them
 * once through Retrofit's asynchronous enqueue. It then stops itself with that command's startId,
 * whether the call succeeds, fails or has nothing to send.
 */
package velrolia.tech.pasarind.api.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiWrapper
import velrolia.tech.pasarind.api.payload.request.ReqBulkQr
import velrolia.tech.pasarind.api.private_interface.StoreTableInterface
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.StoreTableDao
import velrolia.tech.pasarind.database.model.QrPoint

/**
 * Table sync up (Utils.postDataTableService): sends the device's tables as they stand
 * (StoreTableDao.getAllNotObserve: new, renamed and deleted ones) in one bulk create, and replaces
 * them with the tables the server sends back. A failed call keeps them for the next run.
 */
class PostTableDataService : Service() {
    private var serviceTable: StoreTableInterface = DataSource.Private.qrPointOnService
    private var tableDao: StoreTableDao = AppDatabase.getInstance(MyApplication.instance)!!.storeTableDao()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Room refuses queries on the main thread by default, and onStartCommand runs there, so
        // the read runs on a plain background thread.
        Thread {
            val tables = tableDao.getAllNotObserve()
            if (tables.isEmpty()) stopSelf(startId) else postTables(tables, startId)
        }.start()
        // START_NOT_STICKY: if the process is killed, the system does not restart the service; the
        // tables are sent again on the next explicit start.
        return START_NOT_STICKY
    }

    private fun postTables(tables: List<QrPoint>, startId: Int) {
        serviceTable.addQr(ReqBulkQr(tables.toMutableList())).enqueue(object : Callback<ApiWrapper<List<QrPoint>>> {
            override fun onFailure(call: Call<ApiWrapper<List<QrPoint>>>, t: Throwable) {
                stopSelf(startId)
            }

            override fun onResponse(
                call: Call<ApiWrapper<List<QrPoint>>>,
                response: Response<ApiWrapper<List<QrPoint>>>
            ) {
                val data = response.body()?.data
                // Local rows are replaced only when the body's status renders as SUCCESS and it
                // carries data; an error body or a null body leaves the tables in place.
                if (response.body()?.status.toString() == "SUCCESS" && data != null) {
                    // Deletes exactly the rows that were sent before inserting the server's
                    // copies, so the sent versions do not remain beside the returned ones.
                    tableDao.deleteSingle(*tables.toTypedArray())
                    tableDao.insertMany(data)
                }
                // stopSelf(startId) stops the service only if no newer start request has arrived,
                // so an overlapping run keeps it alive.
                stopSelf(startId)
            }
        })
    }
}
