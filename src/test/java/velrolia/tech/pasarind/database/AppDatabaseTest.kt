/*
 * Each test gets an empty in-memory AppDatabase in openDatabase, works on it directly on the test
 * thread, and closes it in closeDatabase. Queries that return LiveData are read through
 * getOrAwait, which drives the Robolectric main looper until the value arrives. count reads row
 * totals with raw SQL through the open helper, for tables the DAOs are not asked about here. The
 * three tests cover an account joined to its store, an order whose sub-order and items go with it
 * on delete, and cart lines whose totals follow updates and deletes.
 */
package velrolia.tech.pasarind.database

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Customer
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import velrolia.tech.pasarind.database.model.Store
import velrolia.tech.pasarind.database.model.Suborder
import velrolia.tech.pasarind.database.model.TmpTransaction

/**
 * The schema AppDatabase_Impl creates and the DAOs (generated and hand-given) meet: rows written
 * through a DAO come back through the same or another DAO.
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    private lateinit var db: AppDatabase

    @Before
    fun openDatabase() {
        // In-memory means nothing survives between tests. allowMainThreadQueries is needed because
        // the DAO calls below run on the test's main thread, which Room would otherwise reject.
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun closeDatabase() {
        db.close()
    }

    /** Room runs LiveData queries on its query executor and posts the value to the main looper. */
    private fun <T> LiveData<T>.getOrAwait(): T? {
        // The flag is kept apart from result because null is a real answer, such as detail after a
        // delete, so a null result cannot mean "no value yet".
        var received = false
        var result: T? = null
        val observer = Observer<T> { received = true; result = it }
        observeForever(observer)
        val deadline = System.currentTimeMillis() + 10_000
        while (!received && System.currentTimeMillis() < deadline) {
            // Idling runs the tasks posted to the main looper, so the observer fires. The sleep
            // gives Room's executor time to finish the query.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The observer is removed before the check, so it is not left attached when the wait times
        // out.
        removeObserver(observer)
        check(received) { "no value within 10 s" }
        return result
    }

    /**
     * Expects the SQL to give one row with an integer in its first column, such as a COUNT(*).
     */
    private fun count(sql: String): Int =
        db.openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun accountComesBackWithItsStore() {
        // The store is written first so that the account's storeId 7 has a row to be joined with
        // in getCurrenAccount.
        db.storeDao().insert(Store(id = 7, storeName = "Toko Maju"))
        db.accountDao().deleteAndInsert(Account(id = 1, name = "Ani", accountTypeId = 6, storeId = 7))

        val current = db.accountDao().getCurrenAccount().getOrAwait()!!

        assertEquals("Ani", current.account!!.name)
        assertEquals(6, current.account!!.accountTypeId)
        assertEquals("Toko Maju", current.store!!.storeName)
        assertEquals("Ani", db.accountDao().findFirst().getOrAwait()!!.name)
    }

    @Test
    fun orderWithSubOrderAndItemsIsStoredAndDeletedTogether() {
        val orderDao = db.orderDao()
        orderDao.insert(
            Order(
                id = 10, orderName = "Meja 1", storeTableId = 3, stateId = Order.State.STATE_CONFIRM.state,
                customer = Customer(id = 4, name = "Budi"), subOrder = listOf(Suborder(id = 20, orderId = "10")),
                taxName = "PPN", taxPercent = 10
            )
        )
        // Sub-order 20 and its two items are written through their own calls, so the raw counts
        // below find rows in sub_orders and order_item.
        orderDao.insertManySubOrder(listOf(Suborder(id = 20, orderId = "10", subOrderStateId = 0)))
        orderDao.insertManyOrderItems(
            listOf(
                OrderItem(id = "20-1", subOrderId = 20, title = "Teh", requestQuantity = 2, sellingPrice = 5000),
                OrderItem(id = "20-2", subOrderId = 20, title = "Roti", requestQuantity = 1, sellingPrice = 8000)
            )
        )

        val order = orderDao.detail(10).getOrAwait()!!
        assertEquals("Meja 1", order.orderName)
        assertEquals("Budi", order.customer!!.name)
        assertEquals(20, order.subOrder!!.single().id)
        assertEquals("PPN", order.taxName)
        // Order 10 at table 3 is the only order at that table, so 1 is expected.
        assertEquals(1, orderDao.getTotalPendingTransaction(3).getOrAwait())
        assertEquals(2, count("SELECT COUNT(*) FROM order_item WHERE fk_subOrderId = 20"))

        // sub_orders and order_item hang off orders with ON DELETE CASCADE
        orderDao.deleteById(10)
        // detail still delivers a value after the delete, but that value is null.
        assertNull(orderDao.detail(10).getOrAwait())
        assertEquals(0, count("SELECT COUNT(*) FROM sub_orders"))
        assertEquals(0, count("SELECT COUNT(*) FROM order_item"))
    }

    @Test
    fun cartLinesAddUpByProductCategoryAndAfterDiscount() {
        db.productOutletDao().insertSingle(ProductOutlet(id = 1, categoryId = 5, name = "Teh"))
        db.productVariantOutletDao().insertSingle(ProductVariantOutlet(id = 11, productId = 1, name = "Manis", sellingPrice = 5000))
        val dao = db.tmpTransactionDao()
        // insertSingle returns the new row id; it is kept as Int to address this line later.
        val teaLine = dao.insertSingle(
            TmpTransaction(
                productVariantId = 11, title = "Teh", subtitle = "Manis", qty = 2, itemPrice = 5000, sellingPrice = 5000,
                discount = 0, subtotalBeforeDiscount = 10000, subtotalAfterDiscount = 10000
            )
        ).toInt()
        dao.insertSingle(
            TmpTransaction(title = "Ongkir", qty = 1, itemPrice = 2000, sellingPrice = 2000, subtotalAfterDiscount = 2000)
        )

        assertEquals(2, dao.getCountTemporaryTransaction())
        // Only the tea line links through variant 11 to a product in category 5, so 2. The Ongkir
        // line has no variant.
        assertEquals(2, dao.totalQtyByCategoryId(5))
        // The Ongkir line is left out here, so only the tea line's 10000 counts.
        assertEquals(10000, dao.totalAmountAllCategory())
        // Both lines' subtotalAfterDiscount: 10000 + 2000 = 12000.
        assertEquals(12000L, dao.getTotalTmpTransaction().getOrAwait())

        // This sets quantity 3 and subtotals of 15000 before and 14000 after discount, as the next
        // assertions show.
        dao.updateItem(teaLine, 3, 15000, 14000)
        assertEquals(3, dao.findByProductVariantId(11)!!.qty)
        // Neither line has a subOrderId, so 14000 + 2000 = 16000.
        assertEquals(16000L, dao.getTotalTransactionSubOrderIdIsNull().getOrAwait())
        val detail = dao.getDetailTransaction(teaLine).getOrAwait()!!
        assertEquals(teaLine, detail.transactionId)
        assertEquals(14000L, detail.subtotalAfterDiscount)

        // This leaves only the Ongkir line, which has no variant.
        dao.deleteTmpTransactionByVariantId(11)
        assertEquals(1, dao.getCountTemporaryTransaction())
    }
}
