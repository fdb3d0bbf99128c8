/*
 * Keeps the store's QR table points in step between the server and a local table, and also loads
 * the outlet summary. Reads in getAll go through a NetworkBoundResource that fetches the full list
 * only when the local table is empty; otherwise it serves the stored rows, optionally filtered by
 * keyword. Add, edit and delete go to the server first and apply the returned QrPoint to the local
 * table in handleCallResult, so the local copy changes only after the server answers with an item.
 * A few methods call the DAO directly on the calling thread, with no server request.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddQr
import velrolia.tech.pasarind.api.payload.request.ReqEditQr
import velrolia.tech.pasarind.api.private_interface.StoreInterface
import velrolia.tech.pasarind.api.private_interface.StoreTableInterface
import velrolia.tech.pasarind.api.service.NetworkBoundResource
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.StoreTableDao
import velrolia.tech.pasarind.database.dao.SummaryDao
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.database.model.Summary
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

class StoreTableRepository(application: Application) {

    /**
     * There are two remote interfaces: qrPointService for the table points, and storeInterface,
     * which this class uses only for the outlet summary.
     */
    private val qrPointService: StoreTableInterface = DataSource.Private.getQrPoint()
    private val storeTableDao: StoreTableDao = AppDatabase.getInstance(application)!!.storeTableDao()
    private val storeInterface: StoreInterface = DataSource.Private.getStore()
    private val summaryDao: SummaryDao = AppDatabase.getInstance(application)!!.summaryDao()

    fun getAll(searchKeywords: String?): LiveData<Resource<List<QrPoint>>>{
        return object : NetworkBoundResource<List<QrPoint>, List<QrPoint>>(AppExecutors.getInstance()){

            /**
             * A fetch happens only when nothing is stored. A non-empty table, even an outdated
             * one, is served as it is, so with 3 stored rows no request is made.
             */
            override fun shouldFetch(data: List<QrPoint>?): Boolean {
                return (data == null || data.isEmpty())
            }

            override fun saveCallResult(item: List<QrPoint>?) {
                // deleteAndInsert replaces the whole table. The fetch always returns the full list,
                // and keywords only filter the local read.
                item?.let { storeTableDao.deleteAndInsert(it) }
            }

            /**
             * The keyword is wrapped in % on both sides, so "A1" becomes "%A1%". A null or empty
             * keyword reads every row.
             */
            override fun loadFromDb(): LiveData<List<QrPoint>>? {
                return if(!searchKeywords.isNullOrEmpty()) {
                    storeTableDao.getAllKeyword("%$searchKeywords%")
                }else{
                   storeTableDao.getAll()
                }
            }

            override fun createCall(): LiveData<ApiResponse<List<QrPoint>>>? {
                // The request passes null as the keyword, unlike searchFromServer, which sends the
                // caller's keyword.
                return qrPointService.getAll(null)
            }
        }.asLiveData()
    }

    /**
     * A local read with no keyword and no network request.
     */
    fun getAllOnlyFromDb(): LiveData<List<QrPoint>> {
        return storeTableDao.getAll()
    }

    /**
     * Sends the keyword to the server and hands the result back without storing it, so the local
     * table is left as it was.
     */
    fun searchFromServer(searchKeywords:String?): LiveData<Resource<List<QrPoint>>> {
        return object : NetworkOnlyResource<List<QrPoint>, List<QrPoint>>(AppExecutors.getInstance()){

            override fun createCall(): LiveData<ApiResponse<List<QrPoint>>>? {
                return qrPointService.getAll(searchKeywords)
            }

            override fun handleCallResult(item: List<QrPoint>?): List<QrPoint>? {
               return item
            }
        }.asLiveData()
    }

    /**
     * A local-only match, with the keyword wrapped in % on both sides as in getAll.
     */
    fun search(keyWords: String): LiveData<List<QrPoint>> {
        return storeTableDao.search("%$keyWords%")
    }

    fun addSingle(data: ReqAddQr): LiveData<Resource<QrPoint>>  {
        return object : NetworkOnlyResource<QrPoint, QrPoint>(AppExecutors.getInstance()){

            /**
             * The new point is inserted locally only when the server returns one; a null body
             * leaves the table unchanged.
             */
            override fun handleCallResult(item: QrPoint?): QrPoint? {
                if(item != null){
                    storeTableDao.insertSingle(item)
                }
                return item
            }

            override fun createCall(): LiveData<ApiResponse<QrPoint>>? {
                return qrPointService.addQr(data)
            }

        }.asLiveData()
    }

    fun edit(data: ReqEditQr): LiveData<Resource<QrPoint>> {
        return object : NetworkOnlyResource<QrPoint, QrPoint>(AppExecutors.getInstance()){

            override fun handleCallResult(item: QrPoint?): QrPoint? {
                if(item != null){
                    // A fresh QrPoint is built from the returned fields, with the first and last
                    // constructor arguments set to null. That copy, not item itself, is passed to
                    // updateSingle, while item is still what the caller receives.
                    val qrPoint = QrPoint(
                        null,
                        item.idServer,
                        item.label,
                        item.qr,
                        item.storeId,
                        item.totalOrder,
                        item.updatedTime,
                        null
                    )
                    storeTableDao.updateSingle(qrPoint)
                }
                return item
            }

            override fun createCall(): LiveData<ApiResponse<QrPoint>>? {
                return qrPointService.editQr(data)
            }

        }.asLiveData()
    }

    fun delete(storeTableId: Int) : LiveData<Resource<QrPoint>>{
        return object : NetworkOnlyResource<QrPoint, QrPoint>(AppExecutors.getInstance()){

            /**
             * The row passed to deleteSingle is the one the server returns, not a row looked up by
             * storeTableId.
             */
            override fun handleCallResult(item: QrPoint?): QrPoint? {
                if(item != null){
                    storeTableDao.deleteSingle(item)
                }
                return item
            }

            override fun createCall(): LiveData<ApiResponse<QrPoint>>? {
               return qrPointService.delete(storeTableId)
            }
        }.asLiveData()
    }

    /**
     * Both lookups are plain synchronous DAO calls. They run on whichever thread calls them, and a
     * null result means the DAO found no row.
     */
    fun findByName(storeTableName: String): QrPoint?{
        return storeTableDao.findFirst(storeTableName)
    }

    fun findByNameAndId(storeTableName: String, storeTableId: String): QrPoint? {
        return storeTableDao.findByNameAndId(storeTableName, storeTableId)
    }

    /**
     * The label comes from the local row count plus one. With 4 rows the label is "Meja 5". If
     * "Meja 5" already exists, two random capital letters are added, e.g. "Meja 5-QX". The count
     * and name lookup run on the calling thread before the request is built.
     */
    fun addAutomatically():  LiveData<Resource<QrPoint>> {
        val totalStoreTable = storeTableDao.getTotalStoreTable() +1
        var labelStoreTable = "Meja $totalStoreTable"
        val checkSameName = storeTableDao.findFirst(labelStoreTable)
        // The suffix is generated on every call but is used only when the plain label is already
        // taken.
        val randomSuffix = Utils.generateRandomLetters(2)

        if(checkSameName != null){
            labelStoreTable = "Meja $totalStoreTable-$randomSuffix"
        }

        // The request is built once here and captured by createCall, so the label is fixed before
        // any network work starts.
        val reqAddQr = ReqAddQr(labelStoreTable)
        return object : NetworkOnlyResource<QrPoint, QrPoint>(AppExecutors.getInstance()){

            // As in addSingle, the returned point is stored locally only when the body is not
            // null.
            override fun handleCallResult(item: QrPoint?): QrPoint? {
                if(item != null){
                    storeTableDao.insertSingle(item)
                }
                return item
            }

            override fun createCall(): LiveData<ApiResponse<QrPoint>>? {
                return qrPointService.addQr(reqAddQr)
            }
        }.asLiveData()
    }

    /**
     * Inserts locally with no server request. The row takes its outlet id from UserFunction's
     * current login.
     */
    fun addSingletoDB(storeTableName: String){
        val tableCreate = QrPoint(storeTableName, UserFunction.getInstance().loginOutletId)
        storeTableDao.insertSingle(tableCreate)
    }

    /**
     * forDeleted chooses between renaming and deleting the row with this id. When forDeleted is
     * true, storeTableName is not used.
     */
    fun updateSpecificLabel(id: Int, storeTableName: String, forDeleted: Boolean) {
        if (!forDeleted) {
            storeTableDao.updateSpesificLabel(id,storeTableName)
        }
        else {
            storeTableDao.deleteTable(id)
        }
    }

    fun getOutletSummary(loadFromServer: Boolean, outledId: Int? = null): LiveData<Resource<Summary>>{
        return object : NetworkOnlyResource<Summary, Summary>(AppExecutors.getInstance()){

            /**
             * deleteAll runs before insert, so the new summary replaces whatever was stored
             * instead of sitting beside it.
             */
            override fun handleCallResult(item: Summary?): Summary? {
                if(item != null){
                    summaryDao.deleteAll()
                    summaryDao.insert(item)
                }
                return item
            }

            /**
             * outledId is passed through as given, so the default null reaches outletSummary
             * unchanged.
             */
            override fun createCall(): LiveData<ApiResponse<Summary>> {
                return storeInterface.outletSummary(outledId)
            }

        }.asLiveData()
    }

}
