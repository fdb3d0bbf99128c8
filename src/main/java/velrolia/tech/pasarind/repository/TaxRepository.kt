/*
 * Wraps the tax endpoints and the local tax tables without linking them. Every network method
 * builds its Resource from the server result as received and writes nothing to taxDao. Every local
 * method is a one-line pass-through to taxDao that runs on the calling thread. Keeping the local
 * tables in step with the server is therefore up to the caller, which must call the add and delete
 * methods after a network result arrives.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqTaxCreate
import velrolia.tech.pasarind.api.payload.request.ReqTaxStore
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.TaxDao
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.database.model.TaxStore

class TaxRepository(application: Application) {

    private val service = DataSource.Private.getTaxInterface()
    /**
     * The DAO comes from taxStoreDao() and serves both Tax and TaxStore rows.
     */
    private val taxDao: TaxDao = AppDatabase.getInstance(application)!!.taxStoreDao()

    fun taxList() : LiveData<Resource<List<Tax>>>{
        return object : NetworkOnlyResource<List<Tax>, List<Tax>>(AppExecutors.getInstance()){
            /**
             * The list is passed on as received, including null, with no local write.
             */
            override fun handleCallResult(item: List<Tax>?): List<Tax>? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<List<Tax>>>{

                return service.taxList()
            }

        }.asLiveData()
    }

    /**
     * Works like taxList, except that the request body data is sent with the call.
     */
    fun taxListStore(data: ReqTaxStore) : LiveData<Resource<List<Tax>>>{
        return object : NetworkOnlyResource<List<Tax>, List<Tax>>(AppExecutors.getInstance()){
            override fun handleCallResult(item: List<Tax>?): List<Tax>? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<List<Tax>>>{

                return service.taxListStore(data)
            }

        }.asLiveData()
    }

    /**
     * Deleting on the server does not remove the local row; deleteTaxById has to be called
     * separately.
     */
    fun deleteTax(taxId: Int) : LiveData<Resource<Tax>>{
        return object : NetworkOnlyResource<Tax, Tax>(AppExecutors.getInstance()){
            override fun handleCallResult(item: Tax?): Tax? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<Tax>>{

                return service.deleteTax(taxId)
            }

        }.asLiveData()
    }

    fun taxDetail(taxId: Int) : LiveData<Resource<Tax>>{
        return object : NetworkOnlyResource<Tax, Tax>(AppExecutors.getInstance()){
            override fun handleCallResult(item: Tax?): Tax? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<Tax>>{

                return service.detailTax(taxId)
            }

        }.asLiveData()
    }

    /**
     * As with updateTax below, the created Tax is not stored; addTaxById or addAllTax has to be
     * called to keep it locally.
     */
    fun createTax(data: ReqTaxCreate) : LiveData<Resource<Tax>>{
        return object : NetworkOnlyResource<Tax, Tax>(AppExecutors.getInstance()){
            override fun handleCallResult(item: Tax?): Tax? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<Tax>>{
                return service.createTax(data)
            }

        }.asLiveData()
    }

    fun updateTax(data: ReqTaxCreate) : LiveData<Resource<Tax>>{
        return object : NetworkOnlyResource<Tax, Tax>(AppExecutors.getInstance()){
            override fun handleCallResult(item: Tax?): Tax? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<Tax>>{
                return service.updateTax(data)
            }

        }.asLiveData()
    }

    /**
     * Tax ids and store ids are taken as String in these reads but as Int in the delete methods
     * below.
     */
    fun getTaxAll(storeId:String): LiveData<List<Tax>> {
        return taxDao.getTaxAll(storeId)
    }

    fun getTaxById(taxId:String): LiveData<Tax>{
        return taxDao.getTaxById(taxId)
    }

    fun addTaxById(tax: Tax){
        taxDao.addTaxById(tax)
    }

    /**
     * Tax rows and TaxStore rows are added through separate calls, and neither call adds the
     * other.
     */
    fun addTaxStoreById(taxStore: TaxStore){
        taxDao.addTaxStoreById(taxStore)
    }

    fun addAllTaxStore(taxstore: List<TaxStore>){
        taxDao.addAllTaxStore(taxstore)
    }

    fun addAllTax(tax: List<Tax>){
        taxDao.addAllTax(tax)
    }

    /**
     * Removing a tax locally and removing its TaxStore rows are separate calls; neither of these
     * two calls the other.
     */
    fun deleteTaxById(taxId: Int){
        taxDao.deleteTaxById(taxId)
    }

    fun deleteTaxStoreById(taxId: Int){
        taxDao.deleteTaxStoreById(taxId)
    }

    /**
     * Removes TaxStore rows by store id rather than by tax id.
     */
    fun deleteTaxStoreByStoreId(storeId: Int){
        taxDao.deleteTaxStoreByStoreId(storeId)
    }
}
