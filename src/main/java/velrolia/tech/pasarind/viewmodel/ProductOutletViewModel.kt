/*
 * Holds the product form's in-memory state as LiveData and forwards product, category and search
 * requests to two repositories. Variant edits read the current list, change it in place, then
 * assign it back to variants so observers are notified; editVariant and deleteVariant also set
 * afterEdit to true. searchKeyword drives search() and searchOnTransaction() through switchMap, so
 * each new keyword starts a fresh repository query. The init block gives every LiveData a starting
 * value, so readers see empty lists, an empty keyword, 0 and false before anything else is set.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddProduct
import velrolia.tech.pasarind.api.payload.request.ReqDeleteProduct
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Category
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.repository.CategoryOutletRepository
import velrolia.tech.pasarind.repository.ProductOutletRepository

import timber.log.Timber

class ProductOutletViewModel(application: Application) : AndroidViewModel(application) {

    private val productOutletRepository = ProductOutletRepository(application)
    private var categoryOutletRepository = CategoryOutletRepository(application)

    var toUpdateProduct = false
    /**
     * The JvmName is needed because the Kotlin setter generated for toUpdateProduct already has
     * the JVM signature setToUpdateProduct(boolean), and a second method with that signature would
     * clash.
     */
    @JvmName("setToUpdateProductFn") fun setToUpdateProduct(value: Boolean) { toUpdateProduct = value }

    val variants = MutableLiveData<MutableList<Variant>>()

    val searchKeyword = MutableLiveData<String>()
    val afterEdit = MutableLiveData<Boolean>()

    val selectedCategoryId = MutableLiveData<Int>()
    val selectedCategoryList = MutableLiveData<MutableList<Category>>()

    init {
        variants.value = arrayListOf()
        searchKeyword.value = ""
        afterEdit.value = false
        selectedCategoryId.value = 0
        selectedCategoryList.value = arrayListOf()
    }

    fun addVariant(variant: Variant) {
        // The list is mutated in place, but it still has to be assigned back, because mutation
        // alone does not notify observers. MutableLiveData.value may only be set on the main
        // thread.
        val v: MutableList<Variant> = variants.value ?: arrayListOf()
        v.add(variant)
        variants.value = v
    }

    fun editVariant(itemPosition: Int, variant: Variant) {
        val v: MutableList<Variant>? = variants.value

        // itemPosition must lie between 0 and size - 1, or MutableList.set throws. For example,
        // with three variants, position 1 replaces the second one. If the list is null, variants
        // is set to null.
        val vrnt = if (v != null) {
            v[itemPosition] = variant
            v
        } else {
            null
        }

        Timber.e("EDIT")

        variants.value = vrnt
        afterEdit.value = true
    }

    fun deleteVariant(variant: Variant) {
        // afterEdit is set before the removal and stays true even if the variant is not in the
        // list.
        afterEdit.value = true

        val listVariant: MutableList<Variant> = variants.value ?: arrayListOf()

        try {
            // remove matches by equals() and takes out only the first equal variant. If none
            // matches, the list is left unchanged.
            listVariant.remove(variant)
        } catch (e: Exception) {

        }

        variants.value = listVariant

    }

    /**
     * Product outlet
     */

    fun getTotalProductOutlet() = productOutletRepository.getTotalProductOutlet()

    /**
     * A null categoryId is passed through as is.
     */
    fun getAll(categoryId: Int? = null) = productOutletRepository.getAll(categoryId)

    fun getByCategoryId(categoryId: Int) = productOutletRepository.getByCategoryId(categoryId)

    /**
     * Category product
     */

    fun getTotalOutletProductCategory() = categoryOutletRepository.getTotalCategory()

    fun getAllOutletProductCategory() = categoryOutletRepository.getAll()


    /**
     * Product
     */

    fun search(): LiveData<Resource<ResPagination<ProductOutlet>?>> =
            Transformations.switchMap(searchKeyword) {
                // Each keyword change drops the previous repository LiveData and observes the new
                // one. The initial empty keyword triggers one query as soon as the result is
                // observed. Each call to search() builds a separate switchMap.
                productOutletRepository.search(it)
            }

    fun insertSingle(data: ReqAddProduct) = productOutletRepository.insertSingle(data)

    fun insertProduct(data: ReqAddProduct, fileImage: Bitmap?) = productOutletRepository.insertProduct(data, fileImage)

    fun editProduct(data: ReqAddProduct) = productOutletRepository.editProduct(data)

    fun deleteProduct(productId: Int) = productOutletRepository.deleteProduct(productId)

    /**
     * The id list is wrapped in a ReqDeleteProduct body, so all products go in a single repository
     * call.
     */
    fun deleteMultipleProduct(productId: ArrayList<Int>) = productOutletRepository.deleteMultipleProduct(ReqDeleteProduct(productId))

    fun detail(productId: Int) = productOutletRepository.detail(productId)

    fun searchOnTransaction(categoryId: Int) =
        Transformations.switchMap(searchKeyword) {
            // categoryId is fixed when searchOnTransaction is called; only keyword changes trigger
            // a new query.
            productOutletRepository.searchOnTrasaction(categoryId, it)
        }

    /**
     * Get Variant Detail By Sku
     */

    fun getDetailVariantBySku(sku: String) = productOutletRepository.getDetailVariantBySku(sku)

    fun getPaymentMethod() = productOutletRepository.getPaymentMethod()

}
