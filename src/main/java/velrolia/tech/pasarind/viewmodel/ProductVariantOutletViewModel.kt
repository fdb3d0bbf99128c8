/*
 * Passes variant lookups by product or store to ProductVariantOutletRepository and holds the
 * selected variant's id. selectedVariant has no starting value, so observers receive nothing until
 * it is set.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.repository.ProductVariantOutletRepository

class ProductVariantOutletViewModel(application: Application) : AndroidViewModel(application) {

    private val productVariantOutletRepository = ProductVariantOutletRepository(application)

    val selectedVariant = MutableLiveData<Int>()

    fun getAll() = productVariantOutletRepository.getAll()

    fun getListVariantByProductId(productId: Int) =
            productVariantOutletRepository.getListVariantByProductId(productId)

    fun getListVariantByStoreId(storeId: Int) =
            productVariantOutletRepository.getListVariantByStoreId(storeId)

    /**
     * Only the first variant for productId is requested; which one counts as first is up to the
     * repository.
     */
    fun getFirstVariantByProductId(productId: Int) =
            productVariantOutletRepository.getFirstVariantByProductId(productId)

}
