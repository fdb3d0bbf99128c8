/*
 * Keeps the selected unit, an SKU text and an outlet list as LiveData, and passes unit search,
 * create, update and delete to ProductUnitRepository. selectedProductUnit starts as null. skuEt
 * and itemListOutlet have no value until their setters run, so observers get nothing before that.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.repository.ProductUnitRepository

class ProductUnitViewModel(application: Application) : AndroidViewModel(application) {

    private var productUnitRepository = ProductUnitRepository(application)

    /**
     * The type is nullable, so assigning null clears the selection.
     */
    val selectedProductUnit = MutableLiveData<ProductUnit?>()

    var skuEt: MutableLiveData<String> = MutableLiveData()
    var itemListOutlet: MutableLiveData<ArrayList<Outlet>> = MutableLiveData()

    init {
        selectedProductUnit.value = null
    }

    /**
     * This sets .value, so it must be called on the main thread; observers receive the new SKU
     * right away.
     */
    fun setSkuEt(sku: String) {
        skuEt.value = sku
    }

    /**
     * The list is stored by reference, so later changes made through the caller's list are not
     * announced to observers.
     */
    fun setItemListOutlet(itemList: ArrayList<Outlet>) {
        itemListOutlet.value = itemList
    }

    fun search(): LiveData<Resource<ResPagination<ProductUnit>?>> = productUnitRepository.search()

    fun create(name: String): LiveData<Resource<ProductUnit?>> = productUnitRepository.create(name)

    /**
     * id picks which unit gets the new name.
     */
    fun update(id: Int, name: String): LiveData<Resource<ProductUnit?>> =
            productUnitRepository.update(id, name)

    fun deleteUnitSingle(idUnit: Int): LiveData<Resource<ProductUnit?>> =
            productUnitRepository.deleteSingle(idUnit)

}
