/*
 * Passes point-of-sale requests for products, categories, temporary transactions and orders to
 * four repositories and holds no state of its own. Every method except deleteAllTransaction
 * returns its repository's result unchanged; deleteAllTransaction drops that result and returns
 * Unit. Cancelling an order packs its arguments into a request object before the call.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import velrolia.tech.pasarind.api.payload.request.ReqCancelOrder
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.repository.CategoryOutletRepository
import velrolia.tech.pasarind.repository.OrderRepository
import velrolia.tech.pasarind.repository.ProductOutletRepository
import velrolia.tech.pasarind.repository.TmpTransactionRepository

class ProductOutletViewModelNew(application: Application) : AndroidViewModel(application) {

    private val productOutletRepository = ProductOutletRepository(application)
    private val tmpTransactionRepository = TmpTransactionRepository(application)
    private val orderRepository = OrderRepository(application)

    private val categoryOutletRepository = CategoryOutletRepository(application)

    fun getAllProduct() = productOutletRepository.getAllNew()

    fun deleteAllTemporaryTransaction() = tmpTransactionRepository.deleteAllTmpTransaction()

    /**
     * The block body drops the repository's return value, so callers get Unit and cannot observe
     * the outcome.
     */
    fun deleteAllTransaction() {
        orderRepository.deleteAllTransaction()
    }

    fun getTemporaryTransaction() = tmpTransactionRepository.getAllTransaction()

    /**
     * Category product
     */

    fun getAllOutletProductCategory() = categoryOutletRepository.getAll()

    /**
     * Product Outlet
     */

    fun getTotalProductOutlet() = productOutletRepository.getTotalProductOutlet()

    fun deleteTmpTransactionById(tmpTransactionId: Int) =
        tmpTransactionRepository.deleteTmpTransactionById(tmpTransactionId)

    /**
     * The arguments go into ReqCancelOrder in the order orderId, cancelById, reason, matching that
     * class's constructor positions.
     */
    fun cancelOrder(orderId: Int, cancelById: Int, reason: String) =
        orderRepository.cancelOrder(ReqCancelOrder(orderId, cancelById, reason))

    /**
     * This calls the same repository method, deleteAllTmpTransaction, as
     * deleteAllTemporaryTransaction.
     */
    fun deleteAllTemporary() = tmpTransactionRepository.deleteAllTmpTransaction()

    fun getTotalTransactionSubOrderIdIsNull() =
        tmpTransactionRepository.getTotalTransactionSubOrderIdIsNull()

    /**
     * storeTableId is passed straight through, so the count covers only that table.
     */
    fun getTotalPendingTransaction(storeTableId: Int) =
        orderRepository.getTotalPendingTransaction(storeTableId)

    /**
     * This is counted separately from getTotalPendingTransaction, which takes a table id.
     */
    fun getTotalNoTableTransaction() =
        orderRepository.getTotalNoTableTransaction()

    /**
     * Order
     */

    fun createOrder(data: ReqOrderCreate) = orderRepository.create(data)

    /**
     * Order
     */

    fun getDetailOrder(orderId: Int) = orderRepository.detail(orderId)

    /**
     * Tmp Transaction
     */

    fun addTransactionSingle(temp: TmpTransaction) = tmpTransactionRepository.addSingle(temp)


}
