/*
 * Checks TmpTransactionRepository's cart against the app's database under Robolectric. Rows and an
 * extra charge are added, then the row count and the LiveData total are read, and one row is
 * deleted before the total is read again. await() observes the LiveData and idles the main looper
 * until a first value arrives or 10 s pass. On timeout it returns null.
 */
package velrolia.tech.pasarind.repository

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The cart (tmp_transaction rows) and the totals the cashier screens show. */
@RunWith(RobolectricTestRunner::class)
class TmpTransactionRepositoryTest {

    private fun <T> LiveData<T>.await(): T? {
        var seen: T? = null
        // A separate flag, so a delivered null value still ends the wait.
        var arrived = false
        observeForever { seen = it; arrived = true }
        val deadline = System.currentTimeMillis() + 10_000
        while (!arrived && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return seen
    }

    @Test
    fun cartTotalIsSummedFromItsRows() {
        val repository = TmpTransactionRepository(ApplicationProvider.getApplicationContext<Application>())

        repository.addNewTmpTransaction(_productId = 1, _productVariantId = 11, _title = "Kopi Susu", _itemPrice = 18000)
        repository.addNewTmpTransaction(_productId = 1, _productVariantId = 11, _title = "Kopi Susu", _itemPrice = 18000)
        repository.addNewTmpTransactionByQty(_productId = 2, _productVariantId = 21, _title = "Roti", _itemPrice = 12000, _qty = 3)
        repository.addTransactionExtraCharge("Ongkos kirim", 5000)

        assertEquals(3, repository.countTemporaryTransaction)
        // 36000 + 36000 + 5000 = 77000: two single additions of 18000, three Roti at 12000, and
        // the 5000 charge.
        assertEquals(18000L * 2 + 12000L * 3 + 5000L, repository.totalTmpTransaction.await())

        // The Roti row is found by its variant id 21. Its id comes from the stored row, read back
        // through getAllTransaction.
        val roti = repository.getAllTransaction().await()!!.first { it.productVariantId == 21 }
        repository.deleteTmpTransactionById(roti.id!!)
        // With the Roti row gone, the total drops by 36000 to 41000.
        assertEquals(18000L * 2 + 5000L, repository.totalTmpTransaction.await())
    }
}
