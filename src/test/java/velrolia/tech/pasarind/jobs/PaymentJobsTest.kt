/*
 * Robolectric payment tests on a portrait phone configuration. Most tests start from
 * driver.cashierConfirmsAnOrder, open the payment dialog from the confirmation screen's pay
 * button, and enter cash or an EDC reference. They then check the payment result screen and the
 * backend orders in state 3. Bills are read back from the screen through digits rather than
 * computed from prices, so the checks hold for any bill the app shows. stop lets the app's delayed
 * work run out before the driver is stopped.
 */
package velrolia.tech.pasarind.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.fragment.OrderConfirmationFragment
import velrolia.tech.pasarind.fragment.TransactionFragment
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentCashOptions
import velrolia.tech.pasarind.fragment.dialog.DialogPaymentEdc
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/** Confirm the order and pay cash (and cash below the bill), pay by EDC, the payment result. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PaymentJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    /** The app's delayed work (menus, syncs) finishes in this test, not in the next one. */
    @After
    fun stop() {
        // runUntil with a predicate that is always false runs the full 1000 ms; finally still
        // stops the driver if that throws.
        try {
            ScreenWatch.runUntil(1000) { false }
        } finally {
            driver.stop()
        }
    }

    private fun texts(root: View?) = ScreenWatch.visibleTexts(root)

    /**
     * Keeps digits and the minus sign: "Rp 150.000" becomes "150000", and a negative change keeps
     * its leading "-".
     */
    private fun digits(view: TextView) = view.text.toString().replace(Regex("[^0-9-]"), "")

    private fun topDialog(activity: MainActivity): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?

    /** Opens the cash dialog from the confirmation's pay button and types the amount the customer gives. */
    private fun giveCash(activity: MainActivity, amount: Int): DialogPaymentCashOptions {
        // The cast requires the confirmation screen to be the inner screen.
        val confirmation = driver.innerScreen(activity) as OrderConfirmationFragment
        // The pay button is clicked only once the grand total has been filled in.
        driver.await("grand total") { digits(confirmation.requireView().findViewById(R.id.grandTotalTxt)).isNotEmpty() }
        confirmation.requireView().findViewById<View>(R.id.bayarBtn).performClick()
        var dialog: DialogPaymentCashOptions? = null
        driver.await("cash dialog") {
            // The cash dialog counts as ready once its option list has laid-out rows.
            dialog = topDialog(activity) as? DialogPaymentCashOptions
            (dialog?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount ?: 0) > 0
        }
        // the user reads the dialog a moment (its list lays itself out again after 200 ms)
        ScreenWatch.runUntil(300) { false }
        val amounts = dialog!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val other = activity.getString(R.string.other_amount)
        (0 until amounts.childCount).map { amounts.getChildAt(it) }.first { texts(it).contains(other) }
            .findViewById<View>(R.id.parentLyt).performClick()
        // The dialog is returned so the caller can read the bill and the change it computes.
        dialog!!.requireView().findViewById<EditText>(R.id.jmlhLainEdt).setText(amount.toString())
        return dialog!!
    }

    /**
     * A paid order is one in state 3; the records are read under the store's lock.
     */
    private fun paidOrders(): List<JsonObject> = synchronized(driver.backend.store()) {
        driver.backend.store().records("orders").filter { it.get("state").asLong == 3L }
    }

    @Test
    fun theCashierConfirmsTheOrderAndIsPaidInCashWithChange() {
        val activity = driver.cashierConfirmsAnOrder(5)
        val dialog = giveCash(activity, 150000)
        val bill = digits(dialog.requireView().findViewById(R.id.totalTxt)).toInt()
        // The test does not depend on the bill's value, only that it is between 1 and 149999 so
        // the change is positive.
        assertTrue("bill $bill", bill in 1..149999)
        // the change is computed as the amount is typed
        assertEquals((150000 - bill).toString(), digits(dialog.requireView().findViewById(R.id.kembalianTxt)))
        dialog.requireView().findViewById<View>(R.id.payBtn).performClick()

        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        driver.await("receipt") { activity.findViewById<TextView>(R.id.paymentChangeTxt)?.text?.isNotEmpty() == true }
        assertEquals("150000", digits(activity.findViewById(R.id.totalPaymentTxt)))

        // the backend holds the payment: the order is paid, with the amount given and the change the receipt shows
        val order = paidOrders().single()
        assertEquals("Bu Sari", order.get("orderName").asString)
        assertEquals(150000L, order.get("totalPayment").asLong)
        // The stored change is the amount given minus the order's totalAmount.
        assertEquals(150000L - order.get("totalAmount").asLong, order.get("paymentChange").asLong)
        assertEquals(order.get("paymentChange").asString, digits(activity.findViewById(R.id.paymentChangeTxt)))
        assertEquals(order.get("totalAmount").asString, digits(activity.findViewById(R.id.totalTxt)))
    }

    @Test
    fun cashBelowTheBillIsRefused() {
        val activity = driver.cashierConfirmsAnOrder(5)
        val dialog = giveCash(activity, 50000)
        val bill = digits(dialog.requireView().findViewById(R.id.totalTxt)).toInt()
        // The change field goes negative while typing; a bill of 110000 would show "-60000".
        assertEquals((50000 - bill).toString(), digits(dialog.requireView().findViewById(R.id.kembalianTxt)))
        dialog.requireView().findViewById<View>(R.id.payBtn).performClick()

        driver.await("refusal") { driver.latestDialogTexts().any { it.contains("less than bill amount") } }
        // Waits 500 ms so any navigation would have happened, then checks that the screen did not
        // leave the confirmation and that no order was paid.
        ScreenWatch.runUntil(500) { false }
        assertEquals(R.id.orderConfirmationFragment, driver.innerDestination(activity))
        assertTrue(paidOrders().isEmpty())
    }

    /**
     * With no promo: the payment options list cash first, with the exact amount, suggested amounts and another
     * amount; the exact amount pays with no change, another amount below the bill is refused and a larger one pays.
     */
    @Test
    fun thePaymentOptionsTakeCashAsTheExactAmountOrAnotherAmount() {
        val activity = driver.cashierConfirmsAnOrder()
        val exact = activity.getString(R.string.uang_pas)
        val other = activity.getString(R.string.other_amount)
        // With pay = false the options dialog is opened and the exact-amount option chosen, but
        // nothing is paid yet.
        driver.payWith(activity, exact, pay = false)
        val options = topDialog(activity)!!.requireView()
        // One text list per option group; the first must start with TUNAI and the exact amount and
        // end with the other-amount entry, and more than three entries means suggested amounts sit
        // in between.
        val groups = driver.rowTexts(options.findViewById(R.id.mRecyclerView))
        assertEquals(listOf("TUNAI", exact), groups[0].take(2))
        assertTrue(groups.toString(), groups[0].last() == other && groups[0].size > 3)
        // No later group offers cash or the exact amount again.
        assertTrue(groups.toString(), groups.drop(1).none { it.contains("TUNAI") || it.contains(exact) })
        val bill = digits(options.findViewById(R.id.totalTxt))
        options.findViewById<View>(R.id.payBtn).performClick()
        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        driver.await("receipt") { activity.findViewById<TextView>(R.id.paymentChangeTxt)?.text?.isNotEmpty() == true }
        // Paying the exact amount gives a total payment equal to the bill and a change of 0.
        assertEquals(listOf(bill, "0"), listOf(digits(activity.findViewById(R.id.totalPaymentTxt)), digits(activity.findViewById(R.id.paymentChangeTxt))))
        assertEquals("CASH", paidOrders().single().get("paymentMethod").asString)

        // A second order is confirmed from the receipt to try the other-amount path.
        driver.newTransactionFromTheReceipt(activity)
        driver.confirmsAnOrder(activity)
        driver.payWith(activity, other, pay = false)
        val amount = driver.shownDialogWith(R.id.otherAmountTxt)
        // 1000 under the bill is refused and no second order is paid.
        amount.findViewById<EditText>(R.id.otherAmountTxt).setText((bill.toInt() - 1000).toString())
        amount.findViewById<View>(R.id.applyBtn).performClick()
        driver.await("refusal") { driver.latestDialogTexts().any { it.contains("less than bill amount") } }
        assertEquals(1, paidOrders().size)
        // 12000 over the bill pays, and the change shown is 12000.
        amount.findViewById<EditText>(R.id.otherAmountTxt).setText((bill.toInt() + 12000).toString())
        amount.findViewById<View>(R.id.applyBtn).performClick()
        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        driver.await("change") { digits(activity.findViewById(R.id.paymentChangeTxt)) == "12000" }
        assertEquals(2, paidOrders().size)
    }

    /** Exact money; the result shows the receipt and a new transaction goes back to the tables. */
    @Test
    fun thePaymentResultShowsTheReceiptAndGoesBackToTheTables() {
        val activity = driver.cashierConfirmsAnOrder(5)
        val confirmation = driver.innerScreen(activity) as OrderConfirmationFragment
        driver.await("grand total") { digits(confirmation.requireView().findViewById(R.id.grandTotalTxt)).isNotEmpty() }
        confirmation.requireView().findViewById<View>(R.id.bayarBtn).performClick()
        var dialog: DialogPaymentCashOptions? = null
        driver.await("cash dialog") {
            dialog = topDialog(activity) as? DialogPaymentCashOptions
            (dialog?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount ?: 0) > 0
        }
        // the user reads the dialog a moment (its list lays itself out again after 200 ms)
        ScreenWatch.runUntil(300) { false }
        // The exact-money button fills in the bill, which is then read back as the amount due.
        dialog!!.requireView().findViewById<View>(R.id.uangPasBtn).performClick()
        val bill = digits(dialog!!.requireView().findViewById(R.id.totalTxt))
        dialog!!.requireView().findViewById<View>(R.id.payBtn).performClick()

        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        driver.await("receipt") { activity.findViewById<TextView>(R.id.paymentChangeTxt)?.text?.isNotEmpty() == true }
        assertEquals(bill, digits(activity.findViewById(R.id.totalPaymentTxt)))
        assertEquals("CASH", activity.findViewById<TextView>(R.id.paymentOptionName).text.toString())

        driver.newTransactionFromTheReceipt(activity)
        // the table is free again: the bill was paid
        assertEquals(1, paidOrders().size)
    }

    /** The debit card picked in the promo dialog; the EDC dialog takes the slip's reference number. */
    @Test
    fun theCashierTakesADebitCardPaymentOnTheEdc() {
        // "Kartu Debit" is the method picked in the promo dialog, which leads to the EDC dialog
        // instead of the cash one.
        val activity = driver.cashierConfirmsAnOrder(5, "Kartu Debit")
        val confirmation = driver.innerScreen(activity) as OrderConfirmationFragment
        driver.await("grand total") { digits(confirmation.requireView().findViewById(R.id.grandTotalTxt)).isNotEmpty() }
        confirmation.requireView().findViewById<View>(R.id.bayarBtn).performClick()
        var dialog: DialogPaymentEdc? = null
        driver.await("EDC dialog") {
            dialog = topDialog(activity) as? DialogPaymentEdc
            dialog?.view != null
        }
        // The dialog names the method in capitals after its type, as "DEBIT CARD KARTU DEBIT".
        assertEquals("DEBIT CARD KARTU DEBIT", dialog!!.requireView().findViewById<TextView>(R.id.paymentNameTxt).text.toString())
        dialog!!.requireView().findViewById<EditText>(R.id.reffNumberEdt).setText("EDC-778812")
        dialog!!.requireView().findViewById<View>(R.id.payBtn).performClick()

        driver.await("payment success") { driver.innerDestination(activity) == R.id.paymentSuccessFragment }
        val order = paidOrders().single()
        // The order is stored with method DEBIT and a change of 0.
        assertEquals("DEBIT", order.get("paymentMethod").asString)
        assertEquals(0L, order.get("paymentChange").asLong)
        // The slip's reference number is stored on the single invoice record, not on the order.
        val invoice = synchronized(driver.backend.store()) { driver.backend.store().records("invoices").single() }
        assertEquals("EDC-778812", invoice.get("reffNumber").asString)
        driver.await("receipt") { activity.findViewById<TextView>(R.id.paymentOptionName)?.text?.toString() == "DEBIT" }
    }
}
