/*
 * Handles ingredient stock work against the remote ingredient API: listing materials, saving a
 * purchase order, listing materials for adjustment and saving adjustments. Each method wraps one
 * request in an anonymous NetworkOnlyResource whose createCall builds the request and whose
 * handleCallResult returns the body unchanged. getAllMaterial takes the store id from the caller.
 * The two adjustment methods instead read it from UserFunction's logged-in outlet when the request
 * is built, so that outlet must be set before those calls are made.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.DataAdjustment
import velrolia.tech.pasarind.api.payload.request.ReqAdjustment
import velrolia.tech.pasarind.api.payload.request.ReqMaterialPO
import velrolia.tech.pasarind.api.payload.request.ReqVariantAdjustment
import velrolia.tech.pasarind.api.payload.response.ResAdjustment
import velrolia.tech.pasarind.api.payload.response.ResMaterial
import velrolia.tech.pasarind.api.payload.response.ResMaterialAdjustment
import velrolia.tech.pasarind.api.payload.response.ResMaterialPO
import velrolia.tech.pasarind.api.private_interface.IngredientInterface
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.util.UserFunction

class IngredientRepository(application: Application) {
    /**
     * Taken from DataSource.Private when the repository is constructed.
     */
    private val service: IngredientInterface = DataSource.Private.ingredientInterface

    /**
     * choose and storeId are both plain strings passed by name to getMaterial. The caller formats
     * both values, and nothing is read from the login state here.
     */
    fun getAllMaterial(choose : String, storeId :String): LiveData<Resource<List<ResMaterial>>> {
        return object : NetworkOnlyResource<List<ResMaterial>, List<ResMaterial>>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: List<ResMaterial>): List<ResMaterial> {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<List<ResMaterial>>> {
                return service.getMaterial(
                    choose = choose,
                    storeId = storeId
                )
            }
        }.asLiveData()
    }

    /**
     * The purchase-order request is sent as given, and the ResMaterialPO response is returned
     * without local storage.
     */
    fun savePOMaterial(data: ReqMaterialPO): LiveData<Resource<ResMaterialPO>> {
        return object : NetworkOnlyResource<ResMaterialPO, ResMaterialPO>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: ResMaterialPO): ResMaterialPO {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ResMaterialPO>> {
                return service.savePO(data)
            }
        }.asLiveData()
    }

    /**
     * choose is sent as one string, so its format is up to the caller.
     */
    fun getAllMaterialAdjustment(choose : String): LiveData<Resource<List<ResMaterialAdjustment>>> {
        // This request goes as a ReqVariantAdjustment body, not as separate named arguments as in
        // getAllMaterial.
        return object : NetworkOnlyResource<List<ResMaterialAdjustment>, List<ResMaterialAdjustment>>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: List<ResMaterialAdjustment>): List<ResMaterialAdjustment> {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<List<ResMaterialAdjustment>>> {
                // The outlet id is read inside createCall, so it reflects the outlet logged in
                // when the request is built. The inventory is fixed to "adjustment".
                return service.getMaterialAdjustment(
                    ReqVariantAdjustment(
                        choose = choose,
                        storeId = UserFunction.getInstance().loginOutletId.toString(),
                        inventory = "adjustment"
                    )
                )
            }
        }.asLiveData()
    }

    /**
     * note and the adjustment list are sent whole. The store id is taken from the
     * logged-in outlet, as in getAllMaterialAdjustment.
     */
    fun saveAdjustment(choose : String, note : String, dataAdjustment: List<DataAdjustment>): LiveData<Resource<List<ResAdjustment>>> {
        // The server answers with a list, which is returned to the caller unchanged.
        return object : NetworkOnlyResource<List<ResAdjustment>, List<ResAdjustment>>(AppExecutors.getInstance()) {
            override fun handleCallResult(item: List<ResAdjustment>): List<ResAdjustment> {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<List<ResAdjustment>>> {
                // Fields are filled by name, so their order here need not match the ReqAdjustment
                // constructor. The caller's choose is forwarded next to the outlet id read at
                // build time.
                return service.saveAdjustment(
                    ReqAdjustment(
                        storeId = UserFunction.getInstance().loginOutletId.toString(),
                        data = dataAdjustment,
                        note = note,
                        choose =  choose
                    )
                )
            }
        }.asLiveData()
    }
}
