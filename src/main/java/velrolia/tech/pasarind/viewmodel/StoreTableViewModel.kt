/*
 * Backs the store-table screens and sends table add, edit, rename and delete requests to the
 * store-table repository. searchKeyword drives getAll and search through switchMap. Each new
 * keyword makes the repository produce a fresh LiveData, and observers are moved over to it. The
 * selected table id and name, and a refresh flag, are shared as LiveData between screens.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import velrolia.tech.pasarind.api.payload.request.ReqAddQr
import velrolia.tech.pasarind.api.payload.request.ReqEditQr
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.repository.StoreTableRepository

class StoreTableViewModel(application: Application): AndroidViewModel(application) {

    private val storeTableRepository: StoreTableRepository
    /**
     * A plain var rather than LiveData, so changing it notifies no one.
     */
    var fromStoreTable = false
    val selectedStoreTableId = MutableLiveData<Int>()
    val selectedStoreTableName = MutableLiveData<String>()
    val searchKeyword  = MutableLiveData<String>()
    val shouldRefreshListTable  = MutableLiveData<Boolean>()
    init {
        storeTableRepository = StoreTableRepository(application)
        // Starting at an empty string lets getAll and search query once as soon as they are
        // observed, before any keyword is typed.
        searchKeyword.value = ""
    }

    /**
     * Each call builds a new switchMap, so callers should observe one result rather than call this
     * again. For example, setting searchKeyword to a value makes the repository query with it, and
     * the previous source is dropped.
     */
    fun getAll(): LiveData<velrolia.tech.pasarind.api.payload.Resource<List<QrPoint>>> {
        return Transformations.switchMap(searchKeyword) { searchKeyword ->
            storeTableRepository.getAll(searchKeyword)
        }
    }

    /**
     * Unlike getAll, this ignores searchKeyword and takes the repository's database-only list.
     */
    fun getAllOnlyFromDb():LiveData<List<QrPoint>> = storeTableRepository.getAllOnlyFromDb()

    /**
     * Works like getAll, but returns plain lists without the Resource wrapper.
     */
    fun search(): LiveData<List<QrPoint>> {
        return Transformations.switchMap(searchKeyword) { searchKeyword ->
            storeTableRepository.search(searchKeyword)
        }
    }

    fun addTable(storeTableName:String):LiveData<velrolia.tech.pasarind.api.payload.Resource<QrPoint>>{
        return storeTableRepository.addSingle(ReqAddQr(storeTableName))
    }

    /**
     * Returns nothing, unlike addTable, which returns LiveData of a Resource.
     */
    fun addTableToDB(storeTableName:String){
        storeTableRepository.addSingletoDB(storeTableName)
    }

    /**
     * Returns the repository's answer synchronously, and it may be null when no table has that
     * name.
     */
    fun findByName(storeTableName:String): QrPoint? = storeTableRepository.findByName(storeTableName)

    fun addTableAutomatically():LiveData<velrolia.tech.pasarind.api.payload.Resource<QrPoint>> = storeTableRepository.addAutomatically()

    fun editSingle(storeTableId:String, storeTableName:String):LiveData<velrolia.tech.pasarind.api.payload.Resource<QrPoint>>{
        return storeTableRepository.edit(ReqEditQr(storeTableId, storeTableName))
    }

    /**
     * forDeleted is passed on unchanged, and the repository's return value is Unit.
     */
    fun updateSpecificLabel(id: Int, storeTableName:String, forDeleted:Boolean){
        return storeTableRepository.updateSpecificLabel(id, storeTableName, forDeleted)
    }

    fun delete(storeTableId:Int): LiveData<velrolia.tech.pasarind.api.payload.Resource<QrPoint>> {
        return storeTableRepository.delete(storeTableId)
    }
}
