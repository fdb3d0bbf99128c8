/*
 * Gives the product, category and cart screens one place to reach the product, category,
 * outlet-category and temporary-transaction repositories. Almost every method forwards its
 * arguments to one repository and returns that repository's LiveData or result unchanged. The view
 * model also holds two pieces of screen state of its own: the variants being edited and a picked
 * image. The variants list is changed in place and then reassigned, so observers are notified on
 * each add, edit or delete.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddCategory
import velrolia.tech.pasarind.api.payload.request.ReqAddProduct
import velrolia.tech.pasarind.api.payload.request.ReqDeleteCategory
import velrolia.tech.pasarind.api.payload.request.ReqEditCategory
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.payload.response.ResProductCategory
import velrolia.tech.pasarind.database.dao.TemporaryTransactionDao
import velrolia.tech.pasarind.database.model.Category
import velrolia.tech.pasarind.database.model.CategoryOutlet
import velrolia.tech.pasarind.database.model.Product
import velrolia.tech.pasarind.database.model.TemporaryTransaction
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.repository.CategoryOutletRepository
import velrolia.tech.pasarind.repository.CategoryRepository
import velrolia.tech.pasarind.repository.ProductRepository
import velrolia.tech.pasarind.repository.TemporaryTransactionRepository

/**
 * The three repositories created in init take the Application, while the product repository is
 * built without it.
 */
class ProductViewModel(application: Application) : AndroidViewModel(application) {
    private val productRepository = ProductRepository()
    private var categoryRepository: CategoryRepository
    private var categoryOutletRepository: CategoryOutletRepository
    private var temporaryTransactionRepository: TemporaryTransactionRepository

    /**
     * Set to an empty list in init, so the variant methods normally work on a non-null list that
     * lives as long as this view model.
     */
    val variants = MutableLiveData<MutableList<Variant>>()
    var image = MutableLiveData<Bitmap>()
    init{
        categoryRepository = CategoryRepository(application)
        categoryOutletRepository = CategoryOutletRepository(application)
        temporaryTransactionRepository = TemporaryTransactionRepository(application)
        variants.value = mutableListOf()
    }

    fun search():LiveData<Resource<ResPagination<Product>?>> = productRepository.search()

    fun getTotalOutletProductCategory(): LiveData<Int> =
        categoryOutletRepository.getTotalCategory()

    fun addCategorySingle(categoryName:String):LiveData<Resource<Category>> = categoryRepository.insertSingle(ReqAddCategory(categoryName))

    fun editCategorySingle(categoryName: String, categoryId:String):LiveData<Resource<Category>> = categoryRepository.editSingle(ReqEditCategory(categoryId, categoryName))

    fun deleteCategorySingle(idCategory:String): LiveData<Resource<ArrayList<Category>>> =
        categoryRepository.deleteSingle(ReqDeleteCategory(idCategory))

    fun addVariant(variant:Variant){
        // Appends to the existing list, or to a new one if the value is null, and reassigns it.
        // For example, a list of two variants becomes three and is posted again as the same list
        // object.
        variants.value = (variants.value ?: mutableListOf()).also{
            it.add(variant)
        }
    }

    fun editVariant(itemPosition:Int, variant: Variant){
        // The index must be in 0 until size, or MutableList.set throws. When the value is null,
        // nothing is replaced.
        variants.value?.set(itemPosition, variant)
        // Changing the list in place does not notify observers. Reassigning the same reference
        // does.
        variants.value = variants.value
    }

    fun deleteVariant(variant: Variant){
        // If the value is null, this removes from a new empty list that is then set as the value.
        val tmp = variants.value ?: mutableListOf()
        try {
            // remove matches by equals and drops only the first match. If there is no match, the
            // list stays as it was.
            tmp.remove(variant)
        }catch (ex:Exception){}
        variants.value = tmp
    }

    /**
     * loadServer is passed on as given, including the default null, so the repository decides how
     * each case is treated.
     */
    fun getAllCategory(loadServer: Boolean? = null):LiveData<Resource<List<Category>>> = categoryRepository.getAll(loadServer)

    fun getAllCategory2():LiveData<velrolia.tech.pasarind.api.payload.Resource<ResProductCategory>> = categoryRepository.getAll2()
    fun getAllCategory3():LiveData<List<Category>> = categoryRepository.getAll3()

    fun getAllOutletProductCategory():LiveData<List<CategoryOutlet>> = categoryOutletRepository.getAll()

    fun insertSingle(data:ReqAddProduct):LiveData<Resource<Product?>> = productRepository.insertSingle(data)

    fun getListProductByCategory(categoryId:Int):LiveData<Resource<List<Product>?>> = productRepository.getListProductByCategory(categoryId)

    /**
     * All four values stay strings here and are handed to the repository as they are.
     */
    fun addTransaction(_productId:String, _productName:String, _productImage:String, _itemPrice:String) = temporaryTransactionRepository.addTransaction(_productId, _productName, _productImage, _itemPrice)

    /**
     * Takes the same values as addTransaction except for a product id.
     */
    fun addTransactionExtraCharge(_productName:String, _productImage:String, _itemPrice:String) = temporaryTransactionRepository.addTransactionExtraCharge(_productName, _productImage, _itemPrice)

    fun getAllTransaction():LiveData<List<TemporaryTransaction>> = temporaryTransactionRepository.getAllTransaction()

    fun getTotalTransactionSubOrderIdIsNull():LiveData<Long> = temporaryTransactionRepository.getTotalTransactionSubOrderIdIsNull()

    fun getTotalTransaction():LiveData<Long> = temporaryTransactionRepository.getTotalTransaction()

    fun getDetailTransaction(transactionId:Int):LiveData<TemporaryTransactionDao.DetailTransaction>{
        return temporaryTransactionRepository.getDetailTransaction(transactionId)
    }

    /**
     * Returns the Int that the repository's delete gives back, untouched.
     */
    fun deleteItemTransaction(transactionId:Int):Int{
        return temporaryTransactionRepository.deleteItemTransaction(transactionId)
    }

    fun deleteAllTemporary():Int{
        return temporaryTransactionRepository.deleteAllTemporary()
    }

    /**
     * The seven values are forwarded in the same order, so the repository's update must take them
     * in this order too.
     */
    fun updateTransaction(transactionId:Int, qty:Int, sellingPrice:Int, discount:Int, beforeDiscount:Int, afterDiscount:Int, description:String):Int{
        return temporaryTransactionRepository.update(transactionId, qty, sellingPrice, discount, beforeDiscount, afterDiscount, description)
    }

    fun updateExtraCharge(transactionId:Int, orderName:String, itemPrice:Int):Int{
        return temporaryTransactionRepository.updateExtraCharge(transactionId, orderName, itemPrice)
    }

    /**
     * Takes the same product id and price strings as addTransaction and returns nothing.
     */
    fun decreaseTransaction(_productId:String, _itemPrice:String){
        temporaryTransactionRepository.decreaseTransaction(_productId, _itemPrice)
    }

    fun addTransactionSingle(temp: TemporaryTransaction){
        temporaryTransactionRepository.addSingle(temp)
    }

}
