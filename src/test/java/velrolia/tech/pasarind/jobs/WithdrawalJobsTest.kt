/*
 * Drives the owner's withdrawal flow under Robolectric through AppDriver. Before any screen opens,
 * start() seeds the backend store with a six-digit password and three paid Menteng orders. Each
 * test logs in through ownerOpensWithdrawal and waits for the withdrawable figure of 198.600. It
 * then types on the numpad with typeAmount and walks the dialogs with dialogOf, rows and enterPin,
 * each of which polls driver.await until the view it needs exists. Results are read from both the
 * screen and the store's withdrawals and bankAccounts records, so a test checks what the app
 * showed and what reached the backend.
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
import stubs.backend.Json
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.fragment.DialogAddBankAccFragment
import velrolia.tech.pasarind.fragment.DialogSelectBankFragment
import velrolia.tech.pasarind.fragment.WithdrawalFragment
import velrolia.tech.pasarind.fragment.dialog.ListUniversalDialog
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

/**
 * Withdraw the balance: the owner opens the withdrawal from his phone home, where the backend stand-in reports
 * what the Menteng outlet may withdraw from the e-money orders it holds, types the amount, picks or adds a bank
 * account and confirms with his PIN (the account's password).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class WithdrawalJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // A fresh driver per test, stopped in stop(), so orders, accounts and withdrawals added by
        // one test never leak into the next.
        driver = AppDriver()
        // the PIN is the account's password: the owner's is six digits here
        driver.backend.store().accountByUsername("owner@toko.test").addProperty("password", "135790")
        // Of these, 150000 + 50000 = 200000 counts as e-money; the 90000 cash order is left out,
        // and that 200000 is the balance the tests await.
        paidOrder(801, 150000, "QRIS")
        paidOrder(802, 50000, "EASYINVOICE")
        paidOrder(803, 90000, "CASH")
    }

    @After
    fun stop() {
        driver.stop()
    }

    /** A paid order of the Menteng outlet held by the stand-in. */
    private fun paidOrder(id: Long, total: Long, method: String) {
        val order = JsonObject()
        order.addProperty("orderId", id)
        order.addProperty("storeId", 1)
        order.addProperty("state", 3)
        order.addProperty("paymentMethod", method)
        order.addProperty("totalAmount", total)
        // Every order carries the same fixed creation time, so no figure depends on the clock.
        order.addProperty("created", "2024-03-04 10:00:00")
        driver.backend.store().add("orders", order)
    }

    private fun withdrawals(): List<JsonObject> = driver.backend.store().records("withdrawals")

    private fun screen(activity: MainActivity): Fragment = driver.innerHost(activity)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * With a null tag, any fragment of the given type matches. The loop waits until the dialog's
     * view exists, because a dialog committed by a click gets its view only after the main looper
     * runs.
     */
    private fun dialogOf(host: androidx.fragment.app.FragmentManager, tag: String?, type: Class<*>): DialogFragment {
        var found: DialogFragment? = null
        driver.await("dialog ${type.simpleName}") {
            found = host.fragments.firstOrNull { type.isInstance(it) && (tag == null || it.tag == tag) } as DialogFragment?
            found?.view != null
        }
        return found!!
    }

    /** The owner logs in to Menteng on his phone and opens the withdrawal from his home. */
    private fun ownerOpensWithdrawal(): Pair<MainActivity, WithdrawalFragment> {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        // The same password start() stored, so the login succeeds.
        driver.submitLogin(activity, "owner@toko.test", "135790")
        driver.chooseOutlet(activity, "Menteng")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("phone home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
        activity.findViewById<View>(R.id.withdrawalMenu).performClick()
        // The withdrawal is a destination of the inner NavHost, not a dialog, so it is read back
        // through screen().
        driver.await("withdrawal") { driver.innerDestination(activity) == R.id.withdrawalFragment }
        return activity to screen(activity) as WithdrawalFragment
    }

    /** Types the amount on the screen's numpad. */
    private fun typeAmount(root: View, digits: String) {
        // getValue throws on a character that is not a digit, so only plain digit strings can be
        // typed.
        val keys = mapOf('0' to R.id.vB0, '1' to R.id.vB1, '2' to R.id.vB2, '3' to R.id.vB3, '4' to R.id.vB4,
            '5' to R.id.vB5, '6' to R.id.vB6, '7' to R.id.vB7, '8' to R.id.vB8, '9' to R.id.vB9)
        val numpad = root.findViewById<View>(R.id.vNumPad)
        // Cleared first, so a second call on the same screen (250000, then 60000 in the refusal
        // test) does not append to the digits already typed.
        numpad.findViewById<View>(R.id.vClear).performClick()
        digits.forEach { numpad.findViewById<View>(keys.getValue(it)).performClick() }
    }

    /**
     * RecyclerView binds view holders only near the visible window, so each position is scrolled
     * into view before its holder is looked up; an adapter without items gives an empty list.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until (list.adapter?.itemCount ?: 0)).map { i ->
        list.scrollToPosition(i)
        driver.await("row $i") { list.findViewHolderForAdapterPosition(i) != null }
        list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun enterPin(host: DialogFragment, pin: String) {
        // The PIN dialog is found by its tag alone; any DialogFragment subclass matches.
        val dialog = dialogOf(host.childFragmentManager, "DIALOG PIN", DialogFragment::class.java)
        val keys = listOf(R.id.vB0, R.id.vB1, R.id.vB2, R.id.vB3, R.id.vB4, R.id.vB5, R.id.vB6, R.id.vB7, R.id.vB8, R.id.vB9)
        // Subtracting '0' from a digit character gives its index in keys, so '1' presses vB1.
        pin.forEach { dialog.requireView().findViewById<View>(keys[it - '0']).performClick() }
    }

    @Test
    fun theOwnerAddsABankAccountAndWithdrawsPartOfTheBalanceWithHisPin() {
        val (activity, withdrawal) = ownerOpensWithdrawal()
        val root = withdrawal.requireView()
        // e-money received 200.000 (QRIS and easy invoice; cash is not e-money), 0.7 % MDR: 198.600 withdrawable
        driver.await("balance") {
            // Until the backend's figures arrive, this text does not yet hold the amount, so the
            // balance checks wait for it first.
            root.findViewById<TextView>(R.id.totalWithdrawableTxt).text.contains(Utils.rupiahFormat(198600L))
        }
        assertTrue(root.findViewById<TextView>(R.id.balanceTxt).text.contains(Utils.rupiahFormat(200000L)))

        // a second bank account, added from the screen's add button: the bank from the list of banks
        root.findViewById<View>(R.id.addBtn).performClick()
        val add = dialogOf(activity.supportFragmentManager, "dialog", DialogAddBankAccFragment::class.java)
        // The bank list is waited on in the store before the spinner is tapped, so the picker
        // opens with the banks loaded.
        driver.await("banks") { driver.backend.store().records("banks").isNotEmpty() }
        add.requireView().findViewById<View>(R.id.selectBankSpinner).performClick()
        val banks = dialogOf(add.childFragmentManager, null, ListUniversalDialog::class.java)
        val bankList = banks.requireView().findViewById<RecyclerView>(R.id.vRecycler)
        // Four banks are expected in the picker; the assertion below ties the chosen Bank Mandiri
        // row to bankId 2 in the store.
        driver.await("bank rows") { (bankList.adapter?.itemCount ?: 0) == 4 }
        rows(bankList).first { ScreenWatch.visibleTexts(it).contains("Bank Mandiri") }.performClick()
        add.requireView().findViewById<EditText>(R.id.accountNameEdt).setText("Budi Santoso")
        add.requireView().findViewById<EditText>(R.id.accountNoEdt).setText("9876543210")
        add.requireView().findViewById<View>(R.id.savedBtn).performClick()
        // Saving dismisses the dialog, and only then is the new record read as the last one in
        // bankAccounts.
        driver.await("account added") { !add.isAdded }
        val added = driver.backend.store().records("bankAccounts").last()
        assertEquals(listOf(2L, "9876543210", "Budi Santoso"),
            listOf(Json.number(added, "bankId"), Json.string(added, "accno"), Json.string(added, "name")))

        // 75.000 to the new account
        typeAmount(root, "75000")
        // The field formats the typed digits with dot thousands separators and a trailing ",-".
        assertEquals("Rp 75.000,-", root.findViewById<EditText>(R.id.totalTxtet).text.toString())
        root.findViewById<View>(R.id.submitBtn).performClick()
        val select = dialogOf(withdrawal.childFragmentManager, null, DialogSelectBankFragment::class.java)
        val accounts = select.requireView().findViewById<RecyclerView>(R.id.rv_bank_account_list)
        // One account already held by the store plus the one just added.
        driver.await("two bank accounts") { (accounts.adapter?.itemCount ?: 0) == 2 }
        // Rows show account numbers masked down to their last four digits, so 9876543210 is
        // matched as ******3210.
        rows(accounts).first { ScreenWatch.visibleTexts(it).contains("******3210") }.performClick()
        select.requireView().findViewById<View>(R.id.btn_action_send).performClick()
        enterPin(select, "135790")

        driver.await("withdrawal requested") { driver.innerDestination(activity) == R.id.successRequestWithdrawalFragment }
        val held = withdrawals().single()
        // The request is recorded with status 0 for store 1, holding the amount and account number
        // chosen on screen.
        assertEquals(listOf(75000L, "9876543210", 0L, 1L),
            listOf(Json.number(held, "amount"), Json.string(held, "accno"), Json.number(held, "status"), Json.number(held, "storeId")))
    }

    @Test
    fun aWithdrawalAboveTheBalanceIsRefused() {
        val (activity, withdrawal) = ownerOpensWithdrawal()
        val root = withdrawal.requireView()
        driver.await("balance") {
            root.findViewById<TextView>(R.id.totalWithdrawableTxt).text.contains(Utils.rupiahFormat(198600L))
        }

        // more than the screen was told may be withdrawn: refused before any bank is asked for
        typeAmount(root, "250000")
        root.findViewById<View>(R.id.submitBtn).performClick()
        assertTrue(driver.latestDialogTexts().contains(activity.getString(R.string.err_dialog_with_drawal_value_exceeded_balance)))
        assertTrue(withdrawal.childFragmentManager.fragments.none { it is DialogSelectBankFragment })

        // within what the screen shows, but another withdrawal has taken most of the balance meanwhile: the
        // stand-in refuses it
        val earlier = JsonObject()
        earlier.addProperty("id", "WD-1")
        earlier.addProperty("storeId", 1)
        earlier.addProperty("amount", 150000)
        earlier.addProperty("status", 0)
        // Added after the screen has loaded its balance, so the screen still shows 198.600 and
        // lets 60000 through. By the shown figures, 198.600 − 150.000 leaves 48.600, below the
        // 60000 asked.
        driver.backend.store().add("withdrawals", earlier)
        typeAmount(root, "60000")
        root.findViewById<View>(R.id.submitBtn).performClick()
        val select = dialogOf(withdrawal.childFragmentManager, null, DialogSelectBankFragment::class.java)
        val accounts = select.requireView().findViewById<RecyclerView>(R.id.rv_bank_account_list)
        driver.await("bank account") { (accounts.adapter?.itemCount ?: 0) == 1 }
        rows(accounts).single().performClick()
        select.requireView().findViewById<View>(R.id.btn_action_send).performClick()
        enterPin(select, "135790")
        driver.await("refusal shown") {
            driver.latestDialogTexts().contains("The amount is more than the withdrawable balance")
        }
        // The refused request adds no record; only the earlier WD-1 remains, and the screen stays
        // on the withdrawal.
        assertEquals(listOf("WD-1"), withdrawals().map { Json.string(it, "id") })
        assertEquals(R.id.withdrawalFragment, driver.innerDestination(activity))
    }

    @Test
    fun anAmountLongerThanAnIntHoldsIsRefused() {
        val (activity, withdrawal) = ownerOpensWithdrawal()
        val root = withdrawal.requireView()
        driver.await("balance") {
            root.findViewById<TextView>(R.id.totalWithdrawableTxt).text.contains(Utils.rupiahFormat(198600L))
        }

        // 12345678901 is larger than Int.MAX_VALUE (2147483647); the field still shows all eleven
        // digits.
        typeAmount(root, "12345678901")
        assertEquals("Rp 12.345.678.901,-", root.findViewById<EditText>(R.id.totalTxtet).text.toString())
        root.findViewById<View>(R.id.submitBtn).performClick()
        // The same exceeded-balance dialog as for an amount merely above the balance, and no bank
        // dialog or withdrawal record follows.
        assertTrue(driver.latestDialogTexts().contains(activity.getString(R.string.err_dialog_with_drawal_value_exceeded_balance)))
        assertTrue(withdrawal.childFragmentManager.fragments.none { it is DialogSelectBankFragment })
        assertTrue(withdrawals().isEmpty())
    }

    @Test
    fun anAccountThatIsNotUpgradedIsOfferedTheUpgrade() {
        // a registered owner whose identity has not been checked yet
        driver.backend.store().accountByUsername("owner@toko.test").addProperty("active", 2)
        val (_, withdrawal) = ownerOpensWithdrawal()
        val root = withdrawal.requireView()
        driver.await("upgrade offered") {
            root.findViewById<View>(R.id.errorLyt2).visibility == View.VISIBLE &&
                root.findViewById<View>(R.id.upgradeBtn).visibility == View.VISIBLE
        }
        // With submit and the numpad area hidden, no amount can be entered or sent; only the
        // upgrade button is offered.
        assertEquals(View.GONE, root.findViewById<View>(R.id.submitBtn).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.calculatorLyt).visibility)
    }
}
