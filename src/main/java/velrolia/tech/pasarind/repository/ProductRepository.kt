/*
 * Network-only access to the general product service, with no local database involved. Each method
 * builds a resource object whose call goes to the service and whose result is handed back
 * unchanged, so callers observe a Resource through LiveData. Nothing is cached, so every
 * observation reflects a fresh server response.
 */
package velrolia.tech.pasarind.repository

import androidx.lifecycle.LiveData
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddProduct
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.model.Product

class ProductRepository {
    /**
     * Remote product service shared by all three methods.
     */
    private val productInterface = DataSource.Private.product

    /**
     * Sends the request as one body; the created product is returned but not stored.
     */
    fun insertSingle(data: ReqAddProduct): LiveData<Resource<Product?>> =
        object :
            NetworkOnlyResource<Product?, Product?>(AppExecutors.instance) {
            override fun handleCallResult(item: Product?): Product? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<Product?>> {
                return productInterface.addProduct(data)
            }

        }.asLiveData()

    /**
     * Category filtering is done by the server; the list is passed through as received.
     */
    fun getListProductByCategory(categoryId: Int): LiveData<Resource<List<Product>?>> =
        object : NetworkOnlyResource<List<Product>?, List<Product>?>(AppExecutors.instance) {
            override fun createCall(): LiveData<ApiResponse<List<Product>?>> {
                return productInterface.getListProductByCategory(categoryId)
            }

            override fun handleCallResult(item: List<Product>?): List<Product>? {

                return item
            }
        }.asLiveData()

    /**
     * Takes no keyword and calls the service's full product listing, returned in pages.
     */
    fun search(): LiveData<Resource<ResPagination<Product>?>> =
        object :
            NetworkOnlyResource<ResPagination<Product>?, ResPagination<Product>?>(AppExecutors.instance) {
            override fun createCall(): LiveData<ApiResponse<ResPagination<Product>?>> {
                return productInterface.getAllProduct()
            }

            override fun handleCallResult(item: ResPagination<Product>?): ResPagination<Product>? {
                return item
            }
        }.asLiveData()
}
