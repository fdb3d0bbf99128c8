/*
 * Gives order screens one place to reach order data: every operation goes straight to a single
 * OrderRepository and returns its LiveData, mostly wrapped in Resource. It also holds state that
 * several screens share: flags to refresh the bill list and bill detail, the search keyword, the
 * connected Bluetooth printer socket and a buyer name for the cart screen. The paginated search
 * follows searchKeyword through switchMap, so changing the keyword runs the query again with the
 * other arguments fixed at the moment search was called.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application
import android.bluetooth.BluetoothSocket

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqCancelOrder
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.payload.response.ResUrl
import velrolia.tech.pasarind.database.model.Kitchen
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.OrderPending
import velrolia.tech.pasarind.repository.OrderRepository

class OrderViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once with the ViewModel, so every method below goes through the same repository.
     */
    private val repository: OrderRepository = OrderRepository(application)

    /**
     * Has no value until a caller sets one, so observers get nothing at first.
     */
    val shouldRefreshListBills = MutableLiveData<Boolean>()
    /**
     * The property already creates a JVM getter named getShouldRefreshListBills, so this function
     * is renamed for Java to avoid a signature clash; it returns the same LiveData, not a copy.
     */
    @JvmName("getShouldRefreshListBillsFn") fun getShouldRefreshListBills() = shouldRefreshListBills

    val shouldRefreshDetailBills = MutableLiveData<Boolean>()

    val searchKeyword = MutableLiveData<String>()

    /**
     * Kept here so screens that share this ViewModel read the same printer connection.
     */
    val currentPrinter = MutableLiveData<BluetoothSocket>()
    /**
     * Renamed on the JVM for the same clash as getShouldRefreshListBillsFn.
     */
    @JvmName("getCurrentPrinterFn") fun getCurrentPrinter() = currentPrinter

    /**
     * Customer name of the first bill picked from a table, kept for the cart screen it opens.
     */
    var incommingBuyerName: String? = null

    init {
        // A non-null start lets the switchMap in the first search run as soon as it is observed,
        // instead of waiting for the user to type.
        searchKeyword.value = ""
    }

    fun create(data: ReqOrderCreate): LiveData<Resource<Order>> {
        return repository.create(data)
    }

    /**
     * Each call builds a new switchMap, and the keyword always comes from searchKeyword. For
     * example, search(pointId = 3) followed by searchKeyword = "kopi" calls repository.search(3,
     * null, 0, "kopi", 1). Note that onlyFromBayarind defaults to 0, not null.
     */
    fun search(
        pointId: Int? = null,
        billType: Int? = null,
        onlyFromBayarind: Int? = 0,
        p_index: Int = 1
    ): LiveData<Resource<ResPagination<Order>>> = Transformations.switchMap(searchKeyword) {
        return@switchMap repository.search(pointId, billType, onlyFromBayarind, it, p_index)
    }

    /**
     * Unlike the overload above, the keyword is passed directly and does not follow searchKeyword.
     * The result is a plain list with no pagination wrapper.
     */
    fun search(
        pointId: Int? = null,
        orderState: Int? = null,
        refundStatus: Int? = null,
        p_order: String,
        startDate: String,
        endDate: String,
        paymentMethod: String,
        categoryId: String,
        keyword: String,
        p_index: Int = 1
    ): LiveData<Resource<List<Order>>> {
        return repository.search(
            pointId,
            orderState,
            refundStatus,
            p_order,
            startDate,
            endDate,
            paymentMethod,
            categoryId,
            keyword,
            p_index
        )
    }

    fun getPendingListOrder(
        keyword: String, p_index: Int
    ): LiveData<Resource<ResPagination<OrderPending>>> =
        repository.getPendingListOrder(keyword, p_index)

    fun updatePendingOrder(
        subOrderId: List<Int>,
        changeStatusId: Int
    ): LiveData<Resource<List<OrderPending>>> =
        repository.updatePendingOrder(subOrderId, changeStatusId)


    /**
     * Goes through the repository's Resource flow; detailOnlyFromInternet and getdetail below are
     * the network-only and unwrapped variants.
     */
    fun detail(orderId: Int): LiveData<Resource<Order>> = repository.detail(orderId)

    fun detailOnlyFromInternet(orderId: Int): LiveData<Resource<Order>> = repository.detailOnlyFromInternet(orderId)

    /**
     * Returns the bare Order without Resource, so callers get no loading or error state.
     */
    fun getdetail(orderId: Int): LiveData<Order> = repository.getDetail(orderId)

    fun getTotalPendingTransaction(storeTableId: Int): LiveData<Int> = repository.getTotalPendingTransaction(storeTableId)

    fun getTotalNoTableTransaction(): LiveData<Int> = repository.getTotalNoTableTransaction()

    /**
     * Returns nothing, so callers cannot observe when the deletion finishes.
     */
    fun deleteAllTransaction() {
        repository.deleteAllTransaction()
    }

    fun getAllOutletOrder(): LiveData<List<Order>> {
        return repository.getAllOutletOrder()
    }

    fun setDeliveryOrder(
        orderId: Int
    ): LiveData<Resource<Order>> {
        return repository.setDeliveryOrder(orderId)
    }

    fun kitchenListOrder(): LiveData<Resource<List<Kitchen>>> {
        return repository.kitchenListOrder()
    }

    fun updateOrderItem(
        orderItemId: List<String>,
        changeStatusId: Int
    ): LiveData<Resource<List<OrderItem>>> =
        repository.updateOrderItem(orderItemId, changeStatusId)

    /**
     * Packs the three arguments, in this order, into a ReqCancelOrder.
     */
    fun cancelOrder(
        orderId: Int,
        cancelById: Int,
        reason: String
    ): LiveData<Resource<Order>> =
        repository.cancelOrder(ReqCancelOrder(orderId, cancelById, reason))

    fun renameOrder(orderId: Int, newOrderName: String): LiveData<Resource<Order>> =
        repository.renameOrder(orderId, newOrderName)

    fun getUrlPrint(orderId: String): LiveData<Resource<ResUrl>> =
        repository.getUrlPrint(orderId)

}
