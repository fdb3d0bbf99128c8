/*
 * Exposes discount create, update, list, view, delete and search to the UI by forwarding each call
 * to a DiscountRepository built from the application. Each method returns the repository's
 * LiveData of Resource without changing it. Besides these pass-throughs, the class holds two
 * observable UI fields, a search keyword and a refresh flag, which are seeded in init but never
 * read inside this class.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.repository.DiscountRepository

class DiscountViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val discountRepository: DiscountRepository = DiscountRepository(application)
    /**
     * Starts as an empty string; nothing here observes it, so callers must pass the keyword to
     * search themselves.
     */
    val searchKeyword = MutableLiveData<String>()
    /**
     * Starts true, so an observer attached after construction immediately receives a refresh
     * request.
     */
    val shouldRefresh = MutableLiveData<Boolean>()

    /**
     * Uses the value setter, which LiveData only allows on the main thread, so this ViewModel must
     * be constructed there.
     */
    init {
        searchKeyword.value = ""
        shouldRefresh.value = true
    }

    fun create(
        name: String,
        discountValue: Int,
        discountType: Int,
        assignStoreId: List<Int>
    ): LiveData<Resource<Discount>> =
        discountRepository.create(name, discountValue, discountType, assignStoreId)

    fun update(
        id: Int,
        name: String,
        discountValue: Int,
        discountType: Int,
        assignStoreId: List<Int>
    ): LiveData<Resource<Discount>> =
        discountRepository.update(id, name, discountValue, discountType, assignStoreId)

    fun listPerOutlet(): LiveData<Resource<List<Discount>>> = discountRepository.listPerOutlet()

    fun view(id: Int): LiveData<Resource<Discount>> = discountRepository.view(id)

    fun delete(id: Int): LiveData<Resource<Any>> = discountRepository.delete(id)

    fun search(keyword: String): LiveData<Resource<ResPagination<Discount>>> =
        discountRepository.search(keyword)
}
