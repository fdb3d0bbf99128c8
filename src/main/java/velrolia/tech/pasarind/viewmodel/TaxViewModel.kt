/*
 * Exposes tax operations to the UI by handing each call to one TaxRepository built from the
 * application. The first group of methods returns LiveData wrapping Resource values for the caller
 * to observe. The second group takes or returns plain Tax and TaxStore models, or LiveData of
 * them, with no Resource wrapper. createTax and updateTax both build a ReqTaxCreate, so one
 * request type serves both.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqTaxCreate
import velrolia.tech.pasarind.api.payload.request.ReqTaxStore
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.database.model.TaxStore
import velrolia.tech.pasarind.repository.TaxRepository

class TaxViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once per view model, so every method below shares this repository for the view model's
     * lifetime.
     */
    private val repository = TaxRepository(application)

    fun taxList(): LiveData<Resource<List<Tax>>> {
        return repository.taxList()
    }

    /**
     * A null id is wrapped into ReqTaxStore unchanged; this class gives it no default store.
     */
    fun taxListStore(id: Int? = null): LiveData<Resource<List<Tax>>> {
        return repository.taxListStore(ReqTaxStore(id))
    }

    fun deleteTax(id:Int): LiveData<Resource<Tax>> {
        return repository.deleteTax(id)
    }

    fun taxDetail(taxId: Int): LiveData<Resource<Tax>> {
        return repository.taxDetail(taxId)
    }

    /**
     * Arguments fill ReqTaxCreate positionally as id, name, percentage and store list, with the id
     * fixed to null for a new tax.
     */
    fun createTax(name: String? = null, percentage: String? = null, assignToStore: List<Int>? = null): LiveData<Resource<Tax>> {
        return repository.createTax(ReqTaxCreate(null, name, percentage, assignToStore))
    }

    /**
     * Same request as createTax, but the caller's String id is forwarded in the first slot.
     */
    fun updateTax(id: String? = null, name: String? = null, percentage: String? = null, assignToStore: List<Int>? = null): LiveData<Resource<Tax>> {
        return repository.updateTax(ReqTaxCreate(id, name, percentage, assignToStore))
    }

    fun getTaxAll(storeId: String): LiveData<List<Tax>> = repository.getTaxAll(storeId)

    fun getTaxById(taxId: String): LiveData<Tax> = repository.getTaxById(taxId)

    fun addTaxById(tax: Tax) = repository.addTaxById(tax)

    fun addTaxStoreById(taxStore: TaxStore) = repository.addTaxStoreById(taxStore)

    fun addAllTaxStore(taxstore: List<TaxStore>) = repository.addAllTaxStore(taxstore)

    fun addAllTax(tax: List<Tax>) = repository.addAllTax(tax)

    fun deleteTaxById(taxId: Int) = repository.deleteTaxById(taxId)

    fun deleteTaxStoreById(taxId: Int) = repository.deleteTaxStoreById(taxId)

    fun deleteTaxStoreByStoreId(storeId: Int) = repository.deleteTaxStoreByStoreId(storeId)

}
