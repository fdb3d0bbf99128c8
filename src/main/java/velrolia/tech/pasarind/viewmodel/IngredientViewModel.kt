/*
 * Forwards material listing, adjustment listing, purchase-order saving and stock-adjustment saving
 * to an IngredientRepository, and returns its LiveData of Resource as is. The choose string
 * reaches the repository in all four calls, either directly or inside the request object. Store
 * ids, prices and quantities travel as strings, unparsed. typePO is an observable slot shared with
 * the screens; nothing in this class reads or sets it.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.DataAdjustment
import velrolia.tech.pasarind.api.payload.request.ReqMaterialPO
import velrolia.tech.pasarind.api.payload.response.ResAdjustment
import velrolia.tech.pasarind.api.payload.response.ResMaterial
import velrolia.tech.pasarind.api.payload.response.ResMaterialAdjustment
import velrolia.tech.pasarind.api.payload.response.ResMaterialPO
import velrolia.tech.pasarind.repository.IngredientRepository

class IngredientViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: IngredientRepository = IngredientRepository(application)

    /**
     * Created without an initial value, so it holds null and observers receive nothing until
     * something sets it.
     */
    val typePO: MutableLiveData<String> = MutableLiveData()

    fun getAllMaterial(
        choose: String,
        storeId: String
    ): LiveData<Resource<List<ResMaterial>>> = repository.getAllMaterial(choose, storeId)

    fun getAllMaterialAdjustment(
        choose: String
    ): LiveData<Resource<List<ResMaterialAdjustment>>> = repository.getAllMaterialAdjustment(choose)

    /**
     * The arguments go into ReqMaterialPO by position, so their order must match that constructor.
     * When unitPurchase is omitted, it is sent as null.
     */
    fun savePO(
        choose: String,
        materialId: String,
        purchasePrice: String,
        purchaseQty: String,
        storeId: String,
        unitPurchase: String? = null
    ): LiveData<Resource<ResMaterialPO>> = repository.savePOMaterial(
        ReqMaterialPO(
            choose, materialId, purchasePrice, purchaseQty, storeId, unitPurchase
        )
    )

    /**
     * The adjustment list is passed through as given, whether it is empty or not.
     */
    fun saveAdjustment(
        choose: String,
        note: String,
        dataAdjustment: List<DataAdjustment>
    ): LiveData<Resource<List<ResAdjustment>>> =
        repository.saveAdjustment(choose, note, dataAdjustment)
}
