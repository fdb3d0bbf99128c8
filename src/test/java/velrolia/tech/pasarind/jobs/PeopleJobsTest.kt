/*
 * Drives the app under Robolectric through the owner's employee and customer screens, then checks
 * both what the screens show and what the fake backend stored. Each test gets a new AppDriver in
 * start and stops it in stop. ownerOpens logs the owner in, picks an outlet and taps a drawer row.
 * After that, helpers wait on the dashboard's inner destination and its fragment view before
 * touching any widget. Every step that depends on the app goes through driver.await, and every
 * read of the backend store is done while holding the store object's monitor.
 */
package velrolia.tech.pasarind.jobs

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.fragment.DialogAddCustomer
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/**
 * Manage employees (list, add with a role and outlets, edit, delete; the added cashier logs in) and manage
 * customers (list, add, edit, search), from the owner's drawer on a phone at Kedai Kopi Nusantara Menteng.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PeopleJobsTest {

    /**
     * Assigned in start before each test and stopped in stop after it, so each test runs against
     * its own driver.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    /**
     * Visible texts are compared as whole strings, so contains here is element equality, not a
     * substring match: a row showing "Dewi Kasir" does not match "Dewi".
     */
    private fun texts(view: View?) = ScreenWatch.visibleTexts(view)

    /**
     * Passes only once the inner destination has this id and the inner fragment has a view, so
     * callers can call requireView right after. The resource name serves as the wait's label.
     */
    private fun awaitScreen(activity: MainActivity, id: Int) =
        driver.await(activity.resources.getResourceName(id)) {
            driver.innerDestination(activity) == id && driver.innerScreen(activity)?.view != null
        }

    /**
     * Taken under the store's monitor like every store access in these tests; gives null when no
     * account has the username, which the deletion and refusal checks rely on.
     */
    private fun backendAccount(username: String): JsonObject? = synchronized(driver.backend.store()) {
        driver.backend.store().accountByUsername(username)
    }

    /** The owner logs in to an outlet (Menteng unless told) and opens the drawer row with this label. */
    private fun ownerOpens(drawerRow: Int, outlet: String = "Menteng"): MainActivity {
        UserFunction.instance.isFirstTime = false
        // Launch, login, outlet choice and the two destination waits must run in this order; the
        // drawer is searched only once the owner's home is the inner destination.
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, outlet)
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("owner's home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
        // drawerRow is a string resource id; it is resolved to the label the drawer shows, e.g.
        // R.string.nav_menu_manage_employee.
        val label = activity.getString(drawerRow)
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        var row: View? = null
        driver.await("drawer row $label") {
            // Only the drawer's attached children are searched, and the search repeats on every
            // await poll until a row's texts hold the label.
            row = (0 until drawer.childCount).map { drawer.getChildAt(it) }.firstOrNull { texts(it).contains(label) }
            row != null
        }
        // The !! relies on await returning only after the lambda has set row.
        row!!.performClick()
        return activity
    }

    /** The row of a list whose texts hold this one. */
    private fun rowWith(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }

    /** Types a word letter by letter with a short pause after each, as a user does in a search field. */
    private fun typeInto(field: EditText, word: String) = (1..word.length).forEach {
        // Each prefix replaces the field's text in turn: "joko" is set as "j", "jo", "jok", then
        // "joko".
        field.setText(word.take(it))
        // A predicate that is never true makes runUntil just run the app for 150 ms, which is the
        // pause after each letter.
        ScreenWatch.runUntil(150) { false }
    }

    /**
     * Looked up anew on each call so it reads the view of the screen shown now, which navigating
     * back from the form replaces.
     */
    private fun employeeList(activity: MainActivity): RecyclerView =
        driver.innerScreen(activity)!!.requireView().findViewById(R.id.mRecyclerView)

    /** On the employee form: waits for its outlets, then fills the fields and picks the role row. */
    private fun fillEmployeeForm(activity: MainActivity, name: String, username: String, password: String, role: String) {
        awaitScreen(activity, R.id.addEmployeeFragment)
        val form = driver.innerScreen(activity)!!.requireView()
        // Two outlet rows mean the form's outlet list has loaded; the fields are filled only after
        // that.
        driver.await("outlets of the form") { form.findViewById<RecyclerView>(R.id.mRecyclerView).childCount == 2 }
        form.findViewById<EditText>(R.id.nameEdt).setText(name)
        form.findViewById<EditText>(R.id.usernameEdt).setText(username)
        form.findViewById<EditText>(R.id.passwordEdt).setText(password)
        val roles = form.findViewById<Spinner>(R.id.accountTypeIdSpinner)
        // Picks the first position whose item text contains the role as a substring, or whose
        // rendered row has a text equal to it. first throws if no row matches, failing the test.
        roles.setSelection((0 until roles.count).first { roles.adapter.getItem(it).toString().contains(role) ||
            texts(roles.adapter.getView(it, null, roles)).contains(role) })
        // With an empty name the app answers this tap with a refusal message instead of saving, as
        // anEmployeeWithoutANameIsRefused checks.
        form.findViewById<View>(R.id.submitBtn).performClick()
    }

    /** Taps OK on the app's "saved" message, which takes the form back to the list. */
    private fun confirmSaved(activity: MainActivity, message: Int) {
        var saved: AlertDialog? = null
        driver.await("saved message") {
            // The safe cast turns a latest dialog of another type into null, so the wait keeps
            // polling.
            saved = ShadowDialog.getLatestDialog() as? AlertDialog
            saved?.isShowing == true && driver.latestDialogTexts().contains(activity.getString(message))
        }
        // The positive button dismisses the message and the app navigates back, hence the wait for
        // the list screen next.
        saved!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitScreen(activity, R.id.listEmployeeFragment)
    }

    @Test
    fun theOwnerAddsEditsAndDeletesEmployeesAndTheNewCashierLogsIn() {
        val activity = ownerOpens(R.string.nav_menu_manage_employee)
        awaitScreen(activity, R.id.listEmployeeFragment)
        driver.await("Menteng's staff") { rowWith(employeeList(activity), "Rina Lestari") != null }
        // The name is the assertion message, so a failure says which seeded employee is missing.
        listOf("Sari Wulandari", "Andi Pratama").forEach { assertFalse(it, rowWith(employeeList(activity), it) == null) }

        // add a cashier for Menteng (the form checks the login outlet)
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.addBtn).performClick()
        fillEmployeeForm(activity, "Dewi Anggraini", "dewi@toko.test", "dewi123", "Cashier")
        confirmSaved(activity, R.string.success_add_employee)
        // The !! fails the test here if the backend stored no account under the new username.
        val added = backendAccount("dewi@toko.test")!!
        assertEquals("Dewi Anggraini", added.get("name").asString)
        // Choosing the Cashier row stores accountTypeId 6; outletIds [1] is the Menteng login
        // outlet.
        assertEquals(6, added.get("accountTypeId").asInt)
        assertEquals(listOf(1L), added.getAsJsonArray("outletIds").map { it.asLong })

        // edit her name: the form opens with her detail, the password left empty keeps hers
        driver.await("new employee listed") { rowWith(employeeList(activity), "Dewi Anggraini") != null }
        rowWith(employeeList(activity), "Dewi Anggraini")!!.performClick()
        awaitScreen(activity, R.id.addEmployeeFragment)
        val form = driver.innerScreen(activity)!!.requireView()
        // Waiting for her username makes sure the detail has filled the fields before the name is
        // typed over.
        driver.await("her detail") { form.findViewById<EditText>(R.id.usernameEdt).text.toString() == "dewi@toko.test" }
        driver.await("outlets of the form") { form.findViewById<RecyclerView>(R.id.mRecyclerView).childCount == 2 }
        form.findViewById<EditText>(R.id.nameEdt).setText("Dewi Kasir")
        form.findViewById<View>(R.id.submitBtn).performClick()
        confirmSaved(activity, R.string.success_saved_data)
        assertEquals("Dewi Kasir", backendAccount("dewi@toko.test")!!.get("name").asString)
        driver.await("renamed in the list") { rowWith(employeeList(activity), "Dewi Kasir") != null }

        // delete the kitchen account after the confirmation
        rowWith(employeeList(activity), "Rina Lestari")!!.performClick()
        awaitScreen(activity, R.id.addEmployeeFragment)
        val kitchen = driver.innerScreen(activity)!!.requireView()
        // The delete button shows only once the form holds an existing account's detail.
        driver.await("delete offered") { kitchen.findViewById<View>(R.id.deleteBtn).visibility == View.VISIBLE }
        kitchen.findViewById<View>(R.id.deleteBtn).performClick()
        // The confirmation is found by its btnOk view, not by AlertDialog buttons.
        driver.await("delete confirmation") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnOk) != null }
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btnOk).performClick()
        awaitScreen(activity, R.id.listEmployeeFragment)
        driver.await("list without her") {
            rowWith(employeeList(activity), "Dewi Kasir") != null && rowWith(employeeList(activity), "Rina Lestari") == null
        }
        assertNull(backendAccount("dapur@toko.test"))

        // the owner logs out (the drawer's last row, the app starts again) and the new cashier logs in to
        // Menteng's tables
        driver.tapLogout(activity)
        // Logging out finishes this activity, and the launch below is the app starting again.
        driver.await("restarted") { activity.isFinishing }
        val again = driver.launch()
        driver.submitLogin(again, "dewi@toko.test", "dewi123")
        driver.awaitDestination(again, R.id.dashboardFragment)
        // The cashier's login lands on the table map, not the owner's menu.
        driver.await("cashier's table map") { driver.innerDestination(again) == R.id.storeTableFragment }
        // The session carries the renamed name, so the login read the edited account.
        assertEquals("Dewi Kasir", UserFunction.instance.loginSession?.name)
    }

    @Test
    fun theOwnerMayDeleteAStaffAccountWhateverTheOutletsId() {
        val activity = ownerOpens(R.string.nav_menu_manage_employee, "Kemang")
        awaitScreen(activity, R.id.listEmployeeFragment)
        // the supervisor's account has the id of the Kemang outlet, 2; it is not the owner's own
        driver.await("Kemang's staff") { rowWith(employeeList(activity), "Sari Wulandari") != null }
        rowWith(employeeList(activity), "Sari Wulandari")!!.performClick()
        awaitScreen(activity, R.id.addEmployeeFragment)
        val form = driver.innerScreen(activity)!!.requireView()
        driver.await("her detail") { form.findViewById<EditText>(R.id.usernameEdt).text.toString() == "supervisor@toko.test" }
        // The test ends at the offer; nothing is deleted, and Kemang's own outlet is untouched.
        driver.await("delete offered") { form.findViewById<View>(R.id.deleteBtn).visibility == View.VISIBLE }
    }

    @Test
    fun anEmployeeWithoutANameIsRefused() {
        val activity = ownerOpens(R.string.nav_menu_manage_employee)
        awaitScreen(activity, R.id.listEmployeeFragment)
        // Counted before the form opens so that a refused save can be shown to add no account.
        val before = synchronized(driver.backend.store()) { driver.backend.store().records("accounts").size }
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.addBtn).performClick()
        fillEmployeeForm(activity, "", "tanpanama@toko.test", "rahasia1", "Kitchen")
        // The refusal is matched by its literal text rather than a string resource.
        driver.await("refusal shown") { driver.latestDialogTexts().contains("Nama karyawan tidak boleh kosong") }
        // Staying on the form shows that the save did not navigate back to the list.
        assertEquals(R.id.addEmployeeFragment, driver.innerDestination(activity))
        assertEquals(before, synchronized(driver.backend.store()) { driver.backend.store().records("accounts").size })
        assertNull(backendAccount("tanpanama@toko.test"))
    }

    @Test
    fun theOwnerAddsEditsAndSearchesCustomers() {
        // Seeded with id 1 before login, so the customer list loads her. The customer added later
        // then gets id 2, which is looked up below.
        synchronized(driver.backend.store()) {
            driver.backend.store().add("customers", JsonParser.parseString(
                """{"id": 1, "businessId": 1, "name": "Bu Hartini", "email": null, "phone": "081300000001"}""").asJsonObject)
        }
        val activity = ownerOpens(R.string.nav_menu_manage_customer)
        awaitScreen(activity, R.id.listCustomerFragment)
        val list = driver.innerScreen(activity)!!.requireView().findViewById<RecyclerView>(R.id.rv_customer_list)
        driver.await("customers listed") { rowWith(list, "Bu Hartini") != null }

        // add one through the dialog
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.btn_add_customer).performClick()
        var dialog: DialogAddCustomer? = null
        driver.await("add customer dialog") {
            // The add dialog is found under the tag "dialog" in the activity's fragment manager.
            dialog = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogAddCustomer?
            dialog?.view != null
        }
        dialog!!.requireView().findViewById<EditText>(R.id.et_customer_name).setText("Pak Joko")
        dialog!!.requireView().findViewById<EditText>(R.id.et_customer_phone).setText("081300000002")
        dialog!!.requireView().findViewById<View>(R.id.tv_customer_save).performClick()
        // A null dialog on the fragment means the add dialog has been dismissed after saving.
        driver.await("new customer listed") { rowWith(list, "Pak Joko") != null && dialog!!.dialog == null }
        val joko = synchronized(driver.backend.store()) { driver.backend.store().find("customers", 2) }!!
        assertEquals("Pak Joko", joko.get("name").asString)
        assertEquals("081300000002", joko.get("phone").asString)

        // edit him: the dialog opens filled in
        rowWith(list, "Pak Joko")!!.performClick()
        var edit: DialogAddCustomer? = null
        driver.await("edit customer dialog") {
            edit = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogAddCustomer?
            edit !== dialog && edit?.view != null
        }
        val phone = edit!!.requireView().findViewById<EditText>(R.id.et_customer_phone)
        assertEquals("081300000002", phone.text.toString())
        phone.setText("081399999999")
        edit!!.requireView().findViewById<EditText>(R.id.et_customer_email).setText("joko@contoh.test")
        edit!!.requireView().findViewById<View>(R.id.tv_customer_save).performClick()
        // The row is matched by the new phone, which the list shows once the edit is saved.
        driver.await("edited customer listed") { rowWith(list, "081399999999") != null }
        assertEquals("joko@contoh.test", synchronized(driver.backend.store()) {
            driver.backend.store().find("customers", 2)!!.get("email").asString
        })

        // search by name, then a name nobody has
        val search = driver.innerScreen(activity)!!.requireView().findViewById<EditText>(R.id.searchEdt)
        typeInto(search, "joko")
        driver.await("search result") { rowWith(list, "Pak Joko") != null && rowWith(list, "Bu Hartini") == null }
        // Clearing the field first brings the list back to every customer before the next search.
        search.setText("")
        typeInto(search, "Siti")
        // The not-found message is formatted with the query, e.g. "Siti".
        val notFound = activity.getString(R.string.search_customer_not_found, "Siti")
        // runUntil returns whether the message appeared in time; on failure the visible texts are
        // printed as the assertion message.
        assertTrue(texts(driver.innerScreen(activity)!!.requireView()).toString(),
            ScreenWatch.runUntil { texts(driver.innerScreen(activity)!!.requireView()).contains(notFound) })
    }
}
