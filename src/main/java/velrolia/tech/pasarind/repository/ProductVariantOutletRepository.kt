/*
 * Gives access to product variants for an outlet, mixing a cached list with direct lookups. getAll
 * fetches the full variant list on every observation and replaces the local table with it, while
 * the cached rows are shown first. Lookups by product id read the local table only, so they see
 * whatever the last getAll stored. The store lookup goes to the server alone and returns a
 * different variant type that is never cached.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.service.NetworkBoundResource
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import velrolia.tech.pasarind.database.model.Variant2

class ProductVariantOutletRepository( application: Application) {

    private val productVariantOutletDao =
        AppDatabase.getInstance(application)!!.productVariantOutletDao()

    private val productVariantOutletInterface = DataSource.Private.productVariantOutletInterface

    fun getAll(): LiveData<Resource<List<ProductVariantOutlet>?>> =
        object : NetworkBoundResource<List<ProductVariantOutlet>?, List<ProductVariantOutlet>?>(
            AppExecutors.instance
        ) {
            // Every non-null response replaces the whole table, so variants missing from it are
            // dropped locally; a null response leaves the previous rows in place.
            override fun saveCallResult(item: List<ProductVariantOutlet>?) {
                item?.let {
                    productVariantOutletDao.deleteAndInsert(item)
                }
            }

            override fun loadFromDb(): LiveData<List<ProductVariantOutlet>?> {
                return productVariantOutletDao.getAll()

            }

            override fun createCall(): LiveData<ApiResponse<List<ProductVariantOutlet>?>> {
                return productVariantOutletInterface.getAll()
            }

            // Always true, so the server is asked even when cached rows exist.
            override fun shouldFetch(data: List<ProductVariantOutlet>?): Boolean {
                return true
            }

        }.asLiveData()

    /**
     * Local read only; results are current only as of the last getAll write.
     */
    fun getListVariantByProductId(productId: Int) =
        productVariantOutletDao.getListVariantByProductId(productId)

    /**
     * Network-only; the Variant2 list for the store is returned as received and not stored.
     */
    fun getListVariantByStoreId(storeId: Int) =
        object : NetworkOnlyResource<List<Variant2>?, List<Variant2>?>(AppExecutors.instance) {
            override fun createCall(): LiveData<ApiResponse<List<Variant2>?>> {
                return productVariantOutletInterface.getVariantByStoreId(storeId)
            }

            override fun handleCallResult(item: List<Variant2>?): List<Variant2>? {

                return item
            }
        }.asLiveData()

    /**
     * Emits null when the local table has no variant for the product.
     */
    fun getFirstVariantByProductId(productId: Int): LiveData<ProductVariantOutlet?> =
        productVariantOutletDao.getFirstVariantByProductId(productId)
}
