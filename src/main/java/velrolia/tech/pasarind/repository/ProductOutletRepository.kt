/*
 * Keeps the product catalogue for an outlet, joining the remote product service with the local
 * product table. getAll is the only path that fills the table from the server; other queries read
 * the table directly, and deleteProduct alone removes rows after a server call. Each remaining
 * network method wraps one service call in a resource object, returns the server's payload
 * unchanged and writes nothing locally. Results arrive as LiveData of Resource, so callers observe
 * the outcome of a call rather than getting a return value. Both data access objects come from the
 * same database instance, which must exist when the repository is built.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddProduct
import velrolia.tech.pasarind.api.payload.request.ReqDeleteProduct
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.payload.response.ResPaymentMethod
import velrolia.tech.pasarind.api.service.NetworkBoundResource
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.saveFile

class ProductOutletRepository(application: Application) {

    /**
     * The non-null assertion throws at construction if the database instance is null, so the
     * repository cannot exist without a database.
     */
    private val productOutletDao = AppDatabase.getInstance(application)!!.productOutletDao()
    private val productVariantOutletDao = AppDatabase.getInstance(application)!!.productVariantOutletDao()

    /**
     * Remote service for outlet products; every network method below goes through it.
     */
    internal val productOutlet = DataSource.Private.productOutlet

    /**
     * Emits the cached rows, then always refetches. categoryId reaches the server call and the
     * write; the local query takes no category.
     */
    fun getAll(categoryId:Int?): LiveData<Resource<List<ProductOutlet>?>> =
        object : NetworkBoundResource<List<ProductOutlet>?, List<ProductOutlet>?>(
            AppExecutors.instance
        ) {
            // A null response skips the write, so the previously cached rows stay in place. One
            // category's rows are only written over, so the other categories' rows stay.
            override fun saveCallResult(item: List<ProductOutlet>?) {
                item?.let {
                    // With no category the response is taken as the full list and replaces the
                    // table, so rows the server no longer returns are dropped; with a category the
                    // rows are added through insertMany.
                    if (categoryId == null) productOutletDao.deleteAndInsert(item) else productOutletDao.insertMany(item)
                }
            }

            override fun loadFromDb(): LiveData<List<ProductOutlet>?> {
                return productOutletDao.getAll()

            }

            override fun createCall(): LiveData<ApiResponse<List<ProductOutlet>?>> {
                return productOutlet.getAll(categoryId)
            }

            override fun shouldFetch(data: List<ProductOutlet>?): Boolean {
                return true
            }

        }.asLiveData()

    /**
     * Reads the local table only; the string is handed to the query as the SKU to match.
     */
    fun getDetailVariantBySku(data: String) =
        productOutletDao.getDetailVariantBySku(data)

    /**
     * Local read with no network call.
     */
    fun getAllNew() = productOutletDao.getAllNew()

    /**
     * Search results go straight to the caller and are never cached; a null keyword is still sent
     * to the service as null.
     */
    fun search(
        searchKeyword: String? = null
    ): LiveData<Resource<ResPagination<ProductOutlet>?>> =
        object :
            NetworkOnlyResource<ResPagination<ProductOutlet>?, ResPagination<ProductOutlet>?>(AppExecutors.instance) {

            override fun handleCallResult(item: ResPagination<ProductOutlet>?): ResPagination<ProductOutlet>? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ResPagination<ProductOutlet>?>> {
                return productOutlet.search(
                    searchKeyword
                )
            }
        }.asLiveData()

    /**
     * Sends the request object as a single body; nothing is written to the local table, even on
     * success.
     */
    fun insertSingle(data: ReqAddProduct): LiveData<Resource<ProductOutlet?>> =
        object : NetworkOnlyResource<ProductOutlet?, ProductOutlet?>(AppExecutors.instance) {

            override fun createCall(): LiveData<ApiResponse<ProductOutlet?>> {
                return productOutlet.addProduct(data)
            }

            override fun handleCallResult(item: ProductOutlet?): ProductOutlet? {
                return item
            }

        }.asLiveData()

    fun insertProduct(data: ReqAddProduct, fileImage: Bitmap?): LiveData<Resource<ProductOutlet?>> =
        object : NetworkOnlyResource<ProductOutlet?, ProductOutlet?>(AppExecutors.instance) {

            override fun createCall(): LiveData<ApiResponse<ProductOutlet?>> {
                // With no bitmap, photoPart stays null and the product is sent without a photo
                // part.
                val photoPart = fileImage?.run {
                    val name = data.name
                    // The bitmap is written to a file named after the product, and that file
                    // becomes the body of the upload part.
                    val file = saveFile(this, name)
                    val requestFile: RequestBody =
                        RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
                    // The form field is "photo" and the file name adds a png suffix to the product
                    // name, so a product named Kopi uploads Kopi.png.
                    MultipartBody.Part.createFormData("photo", "$name.png", requestFile)
                }
                // Only these six values reach the service as separate parts, not the whole request
                // object as in insertSingle.
                return productOutlet.addProduct2(
                    data.productId,
                    data.name,
                    data.assignCategoryId,
                    data.defaultCategoryId,
                    data.variants,
                    photoPart
                )
            }

            override fun handleCallResult(item: ProductOutlet?): ProductOutlet? {
                return item
            }

        }.asLiveData()

    /**
     * The edited product is returned to the caller only; this method writes nothing to the local
     * table.
     */
    fun editProduct(data: ReqAddProduct): LiveData<Resource<ProductOutlet?>> =
        object : NetworkOnlyResource<ProductOutlet?, ProductOutlet?>(AppExecutors.instance) {

            override fun createCall(): LiveData<ApiResponse<ProductOutlet?>> {
                return productOutlet.editProduct(data)
            }

            override fun handleCallResult(item: ProductOutlet?): ProductOutlet? {
                return item
            }

        }.asLiveData()

    /**
     * Deletes on the server first, then removes the returned product from the local table.
     */
    fun deleteProduct(productId: Int): LiveData<Resource<ProductOutlet?>> =
        object : NetworkOnlyResource<ProductOutlet?, ProductOutlet?>(AppExecutors.instance) {

            override fun createCall(): LiveData<ApiResponse<ProductOutlet?>> {
                return productOutlet.deleteProduct(productId)
            }

            override fun handleCallResult(item: ProductOutlet?): ProductOutlet? {
                // A null response skips the local delete, so the cached row stays until getAll
                // next rewrites the table.
                item?.let {
                    productOutletDao.deleteSingle(it)

                }
                return item
            }

        }.asLiveData()

    /**
     * Uses the request-object overload of deleteProduct; unlike the single delete, the returned
     * list is not removed from the local table.
     */
    fun deleteMultipleProduct(data: ReqDeleteProduct): LiveData<Resource<ArrayList<ProductOutlet>?>> =
        object :
            NetworkOnlyResource<ArrayList<ProductOutlet>?, ArrayList<ProductOutlet>?>(AppExecutors.instance) {

            override fun createCall(): LiveData<ApiResponse<ArrayList<ProductOutlet>?>> {
                return productOutlet.deleteProduct(data)
            }

            override fun handleCallResult(item: ArrayList<ProductOutlet>?): ArrayList<ProductOutlet>? {
                return item
            }

        }.asLiveData()

    /**
     * Fetches one product from the server each time; the result is not cached.
     */
    fun detail(productId: Int): LiveData<Resource<ProductOutlet?>> =
        object : NetworkOnlyResource<ProductOutlet?, ProductOutlet?>(AppExecutors.instance) {
            override fun handleCallResult(item: ProductOutlet?): ProductOutlet? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ProductOutlet?>> {
                return productOutlet.detail(productId)
            }

        }.asLiveData()

    /**
     * Local read only; the server is not asked.
     */
    fun getByCategoryId(categoryId: Int) = productOutletDao.getByCategoryId2(categoryId)

    /**
     * Product search for the transaction screen, served from the local table only.
     */
    fun searchOnTrasaction(categoryId: Int, keywords: String): LiveData<List<ProductOutletDao.VariantOutlet2>> {
        // The keyword is wrapped in percent signs for a contains match, so "teh" becomes "%teh%";
        // the keyword search ignores categoryId, and only an empty keyword falls back to the
        // category listing.
        return if (keywords.isNotEmpty()) productOutletDao.search("%${keywords}%")
        else productOutletDao.getByCategoryId2(categoryId)
    }

    /**
     * Local count only.
     */
    fun getTotalProductOutlet() = productOutletDao.getTotalProductOutlet()


    /**
     * Payment methods come from the same outlet service and pass through without caching.
     */
    fun getPaymentMethod(): LiveData<Resource<ResPaymentMethod?>> =
        object :
            NetworkOnlyResource<ResPaymentMethod?, ResPaymentMethod?>(AppExecutors.instance) {
            override fun handleCallResult(item: ResPaymentMethod?): ResPaymentMethod? {
                return item
            }

            override fun createCall(): LiveData<ApiResponse<ResPaymentMethod?>> {
                return productOutlet.getPaymentMethod()
            }

        }.asLiveData()
}
