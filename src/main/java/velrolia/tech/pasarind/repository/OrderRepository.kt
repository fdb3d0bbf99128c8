/*
 * Wraps the order endpoints of a private web service and the local order tables, returning results
 * as LiveData of Resource. Most methods build an anonymous NetworkOnlyResource whose createCall
 * issues one request and whose handleCallResult may write the reply into the database before
 * passing it on. Only create, cancelOrder, renameOrder and detailOnlyFromInternet write to the
 * database. The second search overload is the one cache-backed path: it uses NetworkBoundResource
 * with a Room query assembled at runtime. The last few methods read or clear the database directly
 * with no network call.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery

import velrolia.tech.pasarind.AppExecutors
import velrolia.tech.pasarind.api.DataSource
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqCancelOrder
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.api.payload.request.ReqOrderDetail
import velrolia.tech.pasarind.api.payload.request.ReqSetOrderToDelivered
import velrolia.tech.pasarind.api.payload.request.ReqUpdateOrderItem
import velrolia.tech.pasarind.api.payload.request.ReqUpdatePendingOrder
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.api.payload.response.ResUrl
import velrolia.tech.pasarind.api.private_interface.OrderInterface
import velrolia.tech.pasarind.api.service.NetworkBoundResource
import velrolia.tech.pasarind.api.service.NetworkOnlyResource
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.dao.OrderDao
import velrolia.tech.pasarind.database.dao.OrderItemDao
import velrolia.tech.pasarind.database.dao.SuborderDao
import velrolia.tech.pasarind.database.model.Kitchen
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.OrderPending

class OrderRepository(application: Application) {

    private val orderDao: OrderDao
    private val subOrderDao : SuborderDao
    private val orderItemDao : OrderItemDao
    private val service: OrderInterface

    init {
        // The !! makes construction throw if getInstance returns null, so no repository exists
        // without its DAOs.
        val app = AppDatabase.getInstance(application)!!
        orderDao = app.orderDao()
        subOrderDao = app.subOrderDao()
        orderItemDao = app.orderItemDao()
        service = DataSource.Private.order
    }

    /**
     * Sends the new order, then stores the returned order, its suborders and their items.
     */
    fun create(data: ReqOrderCreate): LiveData<Resource<Order>> =
        object : NetworkOnlyResource<Order, Order>(AppExecutors.instance) {

            override fun createCall() = service.create(data)

            override fun handleCallResult(item: Order?): Order? {
                item?.let {
                    // Deleting by id first means a stored row with the same id is replaced rather
                    // than duplicated; the !! throws if the returned order has a null id.
                    orderDao.deleteById(it.id!!)
                    // save to db
                    orderDao.insert(it)
                    // Suborders are inserted before their items, and a suborder whose items list
                    // is null is skipped; a null subOrder list stores only the order row.
                    it.subOrder?.let {subOrder->
                        subOrderDao.insertMany(subOrder)
                        subOrder.forEach { subOrderItems ->
                            subOrderItems.items?.let {
                                orderItemDao.insertMany(it)
                            }
                        }
                    }
                }

                return item
            }
        }.asLiveData()

    /**
     * The reply is returned without being written, so a cached row keeps its old state until
     * another call stores a fresh copy.
     */
    fun setDeliveryOrder (orderId : Int) : LiveData<Resource<Order>> =
        object  : NetworkOnlyResource<Order, Order>(AppExecutors.instance){
            override fun createCall() = service.setDeliveryOrder(ReqSetOrderToDelivered(orderId))

            override fun handleCallResult(item: Order?): Order? {
                return item
            }
        }.asLiveData()

    /**
     * The server's version of the cancelled order overwrites the stored row; a null reply leaves
     * the database untouched.
     */
    fun cancelOrder(data: ReqCancelOrder): LiveData<Resource<Order>> =
            object : NetworkOnlyResource<Order, Order>(AppExecutors.instance) {

                override fun createCall() = service.cancelOrder(data)

                override fun handleCallResult(item: Order?): Order? {
                    item?.let {
                        orderDao.updateOrder(it)
                    }

                    return item
                }
            }.asLiveData()

    /**
     * Same pattern as cancelOrder: the server's renamed order replaces the stored row.
     */
    fun renameOrder(orderId: Int, newOrderName: String): LiveData<Resource<Order>> =
            object : NetworkOnlyResource<Order, Order>(AppExecutors.instance) {

                override fun createCall() = service.renameOrder(orderId, newOrderName)

                override fun handleCallResult(item: Order?): Order? {
                    item?.let {
                        orderDao.updateOrder(it)
                    }

                    return item
                }
            }.asLiveData()

    /**
     * The kitchen list is passed through and never cached.
     */
    fun kitchenListOrder() : LiveData<Resource<List<Kitchen>>> =
            object : NetworkOnlyResource<List<Kitchen>, List<Kitchen>>(AppExecutors.instance) {
                override fun createCall() = service.kitchenListOrder()

                override fun handleCallResult(item: List<Kitchen>?): List<Kitchen>? {
                    return item
                }
            }.asLiveData()

    /**
     * The ids and the target status are wrapped in one request body; the returned items are not
     * persisted.
     */
    fun updateOrderItem(orderItemId: List<String>, changeStatusId: Int) : LiveData<Resource<List<OrderItem>>> =
        object : NetworkOnlyResource<List<OrderItem>, List<OrderItem>>(AppExecutors.instance){
            override fun createCall() = service.updateOrderItem(ReqUpdateOrderItem(orderItemId, changeStatusId))

            override fun handleCallResult(item: List<OrderItem>?): List<OrderItem>? {
                return item
            }
        }.asLiveData()

    /**
     * Page size "50" and sort "updatedTime-desc" are fixed; a null onlyFromBayarind is sent as 0.
     * Callers select this overload through its billType or onlyFromBayarind arguments.
     */
    fun search(pointId: Int? = null, billType: Int? = null, onlyFromBayarind: Int? = 0, keyword: String = "", p_index: Int = 1): LiveData<Resource<ResPagination<Order>>> =
        object : NetworkOnlyResource<ResPagination<Order>, ResPagination<Order>>(AppExecutors.instance) {
            override fun createCall() = service.search(pointId, billType, "50", "updatedTime-desc", p_index, onlyFromBayarind ?: 0, keyword)

            override fun handleCallResult(item: ResPagination<Order>?): ResPagination<Order>? {
                return item
            }
        }.asLiveData()

    /**
     * Cache-backed search: loadFromDb supplies the data, and a request is made only when that data
     * is null.
     */
    fun search(pointId: Int? = null, orderState: Int? = null, refundStatus: Int? = null, p_order: String = "updatedTime-desc", startDate: String = "", endDate: String = "", paymentMethod: String = "", categoryId: String = "", keyword: String = "", p_index: Int = 1)
            : LiveData<Resource<List<Order>>> =
        object : NetworkBoundResource<List<Order>, ResPagination<Order>>(AppExecutors.instance) {
            // A non-null list, even an empty one, skips the network, so the cache then stands as
            // the answer.
            override fun shouldFetch(data: List<Order>?) = data == null
            override fun createCall(): LiveData<ApiResponse<ResPagination<Order>>> = service.search(pointId, orderState, "50", p_order, p_index, startDate, endDate, paymentMethod, categoryId, keyword)

            override fun saveCallResult(item: ResPagination<Order>?) {
                item?.data?.let {
                    // The page's orders replace the stored set through deleteAndInsert; a reply or
                    // data of null skips the write.
                    orderDao.deleteAndInsert(it)
                }
            }

            override fun loadFromDb(): LiveData<List<Order>> {
                // Both bounds are padded to whole-day times, e.g. a date D becomes "D 00:00:00"
                // and "D 23:59:59"; they are built even when empty but bound only in a branch
                // where that date is non-empty.
                val sDate = "$startDate 00:00:00"
                val eDate = "$endDate 23:59:59"
                // "WHERE 1" is always true, so every filter below can append " AND ..." without
                // tracking whether it is the first clause.
                var sql = "SELECT * FROM orders WHERE 1"
                // user-supplied values are passed as bind arguments
                val args = mutableListOf<Any>()

                // The state filter applies only when both values are given; either one alone adds
                // no condition.
                if(orderState != null && refundStatus != null) {
                    sql += " AND state = $orderState AND refundStatus = $refundStatus"
                }

                // LIKE gets the value as passed with no wildcards added, so it acts as an exact
                // match unless the caller includes % or _.
                if (paymentMethod.isNotEmpty()){
                    sql += " AND paymentMethod LIKE ?"
                    args.add(paymentMethod)
                }

                // Both dates give a closed range, only the end gives an upper bound, only the
                // start gives a lower bound, and neither adds no date condition.
                if(startDate.isNotEmpty() && endDate.isNotEmpty()) {

                    sql += " AND created BETWEEN ? AND ?"
                    args.add(sDate)
                    args.add(eDate)

                }else if(startDate.isEmpty() && endDate.isNotEmpty()){
                    sql += " AND created <= ?"
                    args.add(eDate)

                }else if(startDate.isNotEmpty() && endDate.isEmpty()){
                    sql += " AND created >= ?"
                    args.add(sDate)
                }

                if (categoryId.isNotEmpty()) {
                    sql += " AND categoryId = ?"
                    args.add(categoryId)
                }

                // The keyword is bound twice, once per placeholder, because each "?" needs its own
                // argument.
                if (keyword.isNotEmpty()) {
                    sql += " AND (invoiceId LIKE ? OR orderName LIKE ?)"
                    args.add(keyword)
                    args.add(keyword)
                }

                // "updatedTime-asc" yields created DESC; any other p_order, including the default,
                // yields created ASC.
                if(p_order == "updatedTime-asc") {
                    sql += " ORDER BY created DESC"
                }else {
                    sql += " ORDER BY created ASC"
                }

                // Arguments were appended in the same order as their placeholders, which
                // SimpleSQLiteQuery relies on to pair them.
                return orderDao.getAllOrder(SimpleSQLiteQuery(sql, args.toTypedArray()))


            }
        }.asLiveData()

    /**
     * Fetches one page of pending orders, 50 per page, without caching.
     */
    fun getPendingListOrder(keyword: String = "", p_index: Int = 1): LiveData<Resource<ResPagination<OrderPending>>> =
            object : NetworkOnlyResource<ResPagination<OrderPending>, ResPagination<OrderPending>>(AppExecutors.instance) {
                override fun createCall() = service.getPendingOrder(keyword, "50", p_index)

                override fun handleCallResult(item: ResPagination<OrderPending>?): ResPagination<OrderPending>? {
                    return item
                }
            }.asLiveData()

    /**
     * The suborder ids and status go out in one request body; the reply is not stored.
     */
    fun updatePendingOrder(subOrderId: List<Int>, changeStatusId: Int): LiveData<Resource<List<OrderPending>>> =
            object : NetworkOnlyResource<List<OrderPending>, List<OrderPending>>(AppExecutors.instance) {
                override fun createCall() = service.updatePendingOrder(ReqUpdatePendingOrder(subOrderId, changeStatusId))

                override fun handleCallResult(item: List<OrderPending>?): List<OrderPending>? {
                    return item
                }
            }.asLiveData()

    /**
     * Fetches the order detail and returns it without touching the database.
     */
    fun detail(orderId: Int): LiveData<Resource<Order>> =
        object : NetworkOnlyResource<Order, Order>(AppExecutors.instance) {

            override fun createCall(): LiveData<ApiResponse<Order>> = service.detail(ReqOrderDetail(orderId))

            override fun handleCallResult(item: Order?): Order? {
                return item
            }
        }.asLiveData()

    /**
     * Of the whole reply, only the shipping value is written, to the row whose id is the orderId
     * argument; a null shipping writes nothing.
     */
    fun detailOnlyFromInternet(orderId: Int): LiveData<Resource<Order>> =
        object : NetworkOnlyResource<Order, Order>(AppExecutors.instance) {

            override fun createCall(): LiveData<ApiResponse<Order>> = service.detail(ReqOrderDetail(orderId))

            override fun handleCallResult(item: Order?): Order? {
                item?.shipping?.let {
                    orderDao.updateShippingOrder(it, orderId)
                }

                return item
            }
        }.asLiveData()

    /**
     * Returns the print URL reply without storing it.
     */
    fun getUrlPrint(orderId: String) : LiveData<Resource<ResUrl>> =
            object : NetworkOnlyResource<ResUrl, ResUrl>(AppExecutors.instance) {

                override fun createCall(): LiveData<ApiResponse<ResUrl>> = service.getUrlPrint(orderId)

                override fun handleCallResult(item: ResUrl?): ResUrl? {
                    return item
                }
            }.asLiveData()

    /**
     * Reads the stored order only; nothing here refreshes it from the network.
     */
    fun getDetail(id: Int): LiveData<Order> {
        return orderDao.detail(id)
    }

    fun getTotalPendingTransaction(storeTableId : Int) : LiveData<Int> =
        orderDao.getTotalPendingTransaction(storeTableId)

    fun getTotalNoTableTransaction() : LiveData<Int> =
        orderDao.getTotalNoTableTransaction()

    /**
     * Runs the delete on the calling thread, since no executor is used here.
     */
    fun deleteAllTransaction(){
        orderDao.deleteAll()
    }

    /**
     * Reads stored orders only, with no network request.
     */
    fun getAllOutletOrder() : LiveData<List<Order>> =
        orderDao.getAllOutletOrder("")
}
