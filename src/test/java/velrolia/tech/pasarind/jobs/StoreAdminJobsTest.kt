/*
 * Robolectric tests of the owner's store administration on a phone: outlets, an outlet's missing
 * data, taxes, open bill and kitchen settings, language, the weekly schedule, discounts and
 * cashier commissions. Most tests start from ownerAtHome, which logs the owner in to Kemang and
 * waits for the inner phone home, then reach a screen from the drawer or the settings. They wait
 * with awaitInner for the inner destination and then check records in driver.backend.store().
 * rowIn and rowWith find rows by visible text among laid-out children, and helpers such as
 * outletNamed, taxNamed and discountNamed look records up by exact name. Some steps set or read
 * private fields by reflection: the view-model factory's static instance, the map's picked
 * location and the settings screen's loaded state.
 */
package velrolia.tech.pasarind.jobs

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.LatLng
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.Province
import velrolia.tech.pasarind.api.payload.response.ResOpenBill
import velrolia.tech.pasarind.fragment.AddOutletFragment
import velrolia.tech.pasarind.fragment.MapsFragment
import velrolia.tech.pasarind.fragment.SettingFragment
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.viewmodel.TaxViewModel
import velrolia.tech.pasarind.util.UserFunction

/** The owner's store administration on a phone: outlets, outlet data, taxes, settings, schedule, discounts, commission. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class StoreAdminJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // AndroidViewModelFactory keeps the first Application it was given in a static field, which the sandbox
        // carries over from earlier tests (a tablet test's Application would build the tablet drawer): forget it
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // A new driver for every test.
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    /**
     * Only the inner destination is checked, not the fragment's view, so callers that read views
     * wait again for them.
     */
    private fun awaitInner(activity: MainActivity, id: Int) =
        driver.await(activity.resources.getResourceName(id)) { driver.innerDestination(activity) == id }

    /** The owner logs in to the Kemang outlet and reaches his phone home. */
    private fun ownerAtHome(): MainActivity {
        // UserFunction.instance is a singleton that outlives activities, so the flag is set before
        // every launch.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, "Kemang")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        // The outer dashboard is reached first, then the inner phone home inside it.
        awaitInner(activity, R.id.dashboardMenuFragmentNew)
        return activity
    }

    /**
     * findViewById returns the first mRecyclerView in the activity's hierarchy, whatever screen is
     * showing.
     */
    private fun list(activity: MainActivity): RecyclerView = activity.findViewById(R.id.mRecyclerView)

    private fun rowWith(activity: MainActivity, text: String): View? = rowIn(list(activity), text)

    /**
     * Only laid-out children are searched, so a row scrolled out of view is not found. A substring
     * of any visible text matches, and the first matching row wins.
     */
    private fun rowIn(list: RecyclerView, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { ScreenWatch.visibleTexts(it).any { t -> t.contains(text) } }

    /**
     * Exact name match against the outlets records; null when there is none.
     */
    private fun outletNamed(name: String): JsonObject? =
        driver.backend.store().records("outlets").firstOrNull { it.get("outletName")?.asString == name }

    /** The owner's outlet list, once it shows his two outlets. */
    private fun ownerOpensTheOutlets(): MainActivity {
        val activity = ownerAtHome()
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_manage_outlet))
        awaitInner(activity, R.id.listOutletFragment)
        // The two laid-out rows show the outlet list has loaded.
        driver.await("the two outlets") { list(activity).childCount == 2 }
        return activity
    }

    @Test
    fun ownerAddsEditsAndDeletesAnOutlet() {
        val activity = ownerOpensTheOutlets()

        // add
        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.addOutletFragment)
        // storeNameEdt exists only once the form's view is inflated.
        driver.await("product list loaded") { activity.findViewById<View>(R.id.storeNameEdt) != null }
        activity.findViewById<EditText>(R.id.storeNameEdt).setText("Kedai Kopi Nusantara Depok")
        activity.findViewById<EditText>(R.id.addressEdt).setText("Jl. Margonda Raya No. 1")
        activity.findViewById<EditText>(R.id.zipEdt).setText("16424")
        activity.findViewById<View>(R.id.submitBtn).performClick()
        awaitInner(activity, R.id.listOutletFragment)
        // The new outlet adds a third row.
        driver.await("three outlets") { list(activity).childCount == 3 }
        val added = outletNamed("Kedai Kopi Nusantara Depok")!!
        assertEquals("Jl. Margonda Raya No. 1", added.get("storeAddress").asString)

        // edit
        rowWith(activity, "Depok")!!.performClick()
        awaitInner(activity, R.id.addOutletFragment)
        driver.await("outlet loaded") { activity.findViewById<TextView>(R.id.storeNameEdt)?.text.toString() == "Kedai Kopi Nusantara Depok" }
        activity.findViewById<EditText>(R.id.storeNameEdt).setText("Kedai Kopi Nusantara Margonda")
        activity.findViewById<View>(R.id.submitBtn).performClick()
        awaitInner(activity, R.id.listOutletFragment)
        driver.await("renamed row") { rowWith(activity, "Margonda") != null }
        // The id is unchanged, so the edit updated the record rather than adding a new one.
        assertEquals(added.get("id").asLong, outletNamed("Kedai Kopi Nusantara Margonda")!!.get("id").asLong)

        // delete
        rowWith(activity, "Margonda")!!.performClick()
        awaitInner(activity, R.id.addOutletFragment)
        driver.await("outlet loaded") { activity.findViewById<TextView>(R.id.storeNameEdt)?.text.toString() == "Kedai Kopi Nusantara Margonda" }
        activity.findViewById<View>(R.id.deleteBtn).performClick()
        // The delete confirmation is the latest dialog, and its OK is pressed.
        val confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.btnOk).performClick()
        awaitInner(activity, R.id.listOutletFragment)
        driver.await("two outlets again") { list(activity).childCount == 2 }
        // The renamed record is gone from the store.
        assertNull(outletNamed("Kedai Kopi Nusantara Margonda"))
    }

    /**
     * Kemang lies in Kota Jakarta Selatan: its form shows that city, and saving it unchanged keeps it. The provinces
     * reach the form after the outlet does, as they do when the database answers late.
     */
    @Test
    fun ownerSavesAnOutletWithoutRepickingItsCityAndTheCityStays() {
        val activity = ownerOpensTheOutlets()
        val provinceDao = AppDatabase.getInstance(driver.app)!!.provinceDao()
        // held keeps the last non-empty province list the observer saw, so the provinces can be
        // put back after they are deleted.
        var held = emptyList<Province>()
        provinceDao.getAll().observeForever { if (it.isNotEmpty()) held = it }
        driver.await("the provinces") { held.isNotEmpty() }
        // Clearing the table before the form opens makes the outlet load first; the provinces are
        // inserted again only once its name shows.
        provinceDao.deleteAll()
        rowWith(activity, "Kemang")!!.performClick()
        awaitInner(activity, R.id.addOutletFragment)
        driver.await("outlet loaded") { activity.findViewById<TextView>(R.id.storeNameEdt)?.text.toString() == "Kedai Kopi Nusantara Kemang" }
        provinceDao.insertMany(held)
        // The city spinner has to settle on the outlet's city after the late provinces arrive.
        driver.await("its city shown") { activity.findViewById<Spinner>(R.id.cityIdSpinner)?.selectedItem == "Kota Jakarta Selatan" }
        // Lets the main looper run for 300 ms with a condition that never holds, so any later
        // reset of the spinners would happen before the check.
        ScreenWatch.runUntil(timeoutMs = 300) { false }
        assertEquals(listOf("DKI Jakarta", "Kota Jakarta Selatan"),
            listOf(R.id.provinceIdSpinner, R.id.cityIdSpinner).map { activity.findViewById<Spinner>(it).selectedItem })
        activity.findViewById<View>(R.id.submitBtn).performClick()
        awaitInner(activity, R.id.listOutletFragment)
        // Saving without a new pick keeps Kota Jakarta Selatan's id, 3174, on outlet 2.
        assertEquals(3174, driver.backend.store().outlet(2).get("cityId").asInt)
    }

    /**
     * A new outlet's products all come checked. Teh Tarik is unchecked under one search, and select-all under a
     * search for the coffee keeps the other products that this search hides.
     */
    @Test
    fun selectAllUnderASearchKeepsTheProductsTheSearchHides() {
        val activity = ownerOpensTheOutlets()
        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.addOutletFragment)
        // assignToProduct non-empty means the form has its products, all checked by default.
        driver.await("the form with its products") { (driver.innerScreen(activity) as? AddOutletFragment)?.assignToProduct?.isNotEmpty() == true }
        activity.findViewById<View>(R.id.assignToProductLyt).performClick()
        var dialog: android.app.Dialog? = null
        driver.await("the products") {
            // The product picker is tagged "dialog" in the form's parent fragment manager.
            dialog = (driver.innerScreen(activity)?.parentFragmentManager?.findFragmentByTag("dialog") as DialogFragment?)?.dialog
            (dialog?.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount ?: 0) > 0
        }
        val products = dialog!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Types a search and waits until exactly that many rows are laid out.
        fun search(text: String, shown: Int) {
            dialog!!.findViewById<EditText>(R.id.searchEdt).setText(text)
            driver.await("$shown rows for $text") { products.childCount == shown }
        }
        // One row for Teh Tarik; tapping it unchecks it.
        search("Teh Tarik", 1)
        rowIn(products, "Teh Tarik")!!.findViewById<View>(R.id.clickLyt).performClick()
        // Two rows for the coffee search; select-all checks only what this search shows.
        search("Kopi Susu", 2)
        dialog!!.findViewById<View>(R.id.checkAllLyt).performClick()
        dialog!!.findViewById<View>(R.id.savedBtn).performClick()
        // The summary drops Teh Tarik but keeps the products the coffee search hid.
        assertEquals("Dingin, Large, Nasi Goreng Kampung, Panas, Pisang Goreng Keju, Regular",
            activity.findViewById<TextView>(R.id.assignStoreNameTxt).text.toString())
    }

    /**
     * The lock mode of the drawer on the start side.
     */
    private fun drawerLock(activity: MainActivity) =
        activity.findViewById<DrawerLayout>(R.id.mDrawerLayout).getDrawerLockMode(GravityCompat.START)

    @Test
    fun ownerCompletesAnOutletsMissingDataAndTheDrawerUnlocks() {
        // the Kemang outlet was registered without its phone number and location
        val kemang = driver.backend.store().outlet(2)
        // The fields are removed under the store's lock before login, so the home loads an
        // incomplete outlet.
        synchronized(driver.backend.store()) { listOf("storePhone", "latitude", "longitude").forEach { kemang.remove(it) } }
        val activity = ownerAtHome()

        // the home asks for the missing data and the drawer stays closed meanwhile
        var ask: DialogFragment? = null
        driver.await("update outlet dialog") {
            ask = driver.innerScreen(activity)?.childFragmentManager?.findFragmentByTag("DIALOG UPDATE OUTLET") as DialogFragment?
            ask?.dialog?.isShowing == true
        }
        // the dialog and the lock answer two separate requests, so either may come first
        driver.await("drawer locked") { drawerLock(activity) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED }
        // The dialog's submit leads to the edit form.
        ask!!.dialog!!.findViewById<View>(R.id.submitBtn).performClick()
        awaitInner(activity, R.id.editOutletFragment)
        // One row, for the single incomplete outlet.
        driver.await("the incomplete outlet's row") { activity.findViewById<ViewGroup>(R.id.addTokoLyt)?.childCount == 1 }
        activity.findViewById<EditText>(R.id.phoneUpdateEdt).setText("081200000099")

        // its location is picked on the map: the map renders nothing here, so the test stands for the map's camera
        // settling on the outlet (what onCameraIdle would record) before the user confirms
        activity.findViewById<View>(R.id.tapMapsUpdate).performClick()
        awaitInner(activity, R.id.mapsFragment)
        val maps = driver.innerScreen(activity) as MapsFragment
        MapsFragment::class.java.getDeclaredField("pickedLatLng").apply { isAccessible = true }.set(maps, LatLng(-6.2607, 106.8137))
        MapsFragment::class.java.getDeclaredField("pickedAddress").apply { isAccessible = true }.set(maps, "Jl. Kemang Raya No. 25")
        // Confirms the location set in the fields above.
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        awaitInner(activity, R.id.editOutletFragment)
        driver.await("picked address in the row") {
            activity.findViewById<TextView>(R.id.addressUpdateTxt)?.text.toString() == "Jl. Kemang Raya No. 25"
        }
        // The phone typed before the map is still in the field after returning from it.
        assertEquals("081200000099", activity.findViewById<EditText>(R.id.phoneUpdateEdt).text.toString())

        activity.findViewById<View>(R.id.updateOutlet).performClick()
        // kemang is the JsonObject fetched before login; the wait reads its fields again each
        // time.
        driver.await("saved") { kemang.get("storePhone")?.asString == "081200000099" }
        // Compared with a 1e-6 tolerance, as for any double.
        assertEquals(-6.2607, kemang.get("latitude").asDouble, 1e-6)
        assertEquals("Jl. Kemang Raya No. 25", kemang.get("storeAddress").asString)
        // Accepting the saved dialog returns to the phone home, where the drawer is expected to
        // unlock.
        driver.await("saved dialog") { (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitInner(activity, R.id.dashboardMenuFragmentNew)
        driver.await("drawer unlocked") { drawerLock(activity) == DrawerLayout.LOCK_MODE_UNLOCKED }
    }

    /**
     * The taxes are reached from Settings; PB1 is the tax the business already has.
     */
    private fun openTaxes(activity: MainActivity) {
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_setting))
        awaitInner(activity, R.id.settingFragment)
        activity.findViewById<View>(R.id.taxLyt).performClick()
        awaitInner(activity, R.id.listTaxFragment)
        driver.await("the business's tax") { rowWith(activity, "PB1") != null }
    }

    private fun taxNamed(name: String): JsonObject? =
        driver.backend.store().records("taxes").firstOrNull { it.get("name")?.asString == name }

    /**
     * Joins taxStores on taxId and returns the outlet ids of one tax.
     */
    private fun outletsOfTax(id: Long): List<Long> = driver.backend.store().records("taxStores")
        .filter { it.get("taxId").asLong == id }.map { it.get("storeId").asLong }

    /** On the tax form: waits for the outlets (the login outlet comes checked), types name and percentage, saves from the toolbar. */
    private fun saveTax(activity: MainActivity, name: String, percentage: String) {
        // Two rows, one for each outlet.
        driver.await("outlets on the form") { (activity.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount ?: 0) == 2 }
        activity.findViewById<EditText>(R.id.taxNameEdt).setText(name)
        activity.findViewById<EditText>(R.id.taxValueEdt).setText(percentage)
        // Item id 1 is the toolbar's save action.
        shadowOf(activity).clickMenuItem(1)
    }

    private fun confirmSaved(activity: MainActivity) {
        // Waits for the AlertDialog, taps its positive button, and waits to be back on the tax
        // list.
        driver.await("saved message") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitInner(activity, R.id.listTaxFragment)
    }

    @Test
    fun ownerAddsEditsAndDeletesATax() {
        val activity = ownerAtHome()
        openTaxes(activity)

        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.addTaxFragment)
        saveTax(activity, "Service", "5")
        confirmSaved(activity)
        driver.await("new tax listed") { rowWith(activity, "Service") != null }
        val service = taxNamed("Service")!!
        assertEquals(5, service.get("percentage").asInt)
        // Only outlet 2, the login outlet checked by default.
        assertEquals(listOf(2L), outletsOfTax(service.get("id").asLong))

        rowWith(activity, "Service")!!.performClick()
        awaitInner(activity, R.id.addTaxFragment)
        driver.await("tax loaded") { activity.findViewById<TextView>(R.id.taxNameEdt)?.text.toString() == "Service" }
        saveTax(activity, "Service charge", "7")
        confirmSaved(activity)
        driver.await("renamed tax") { rowWith(activity, "Service charge") != null }
        // The edit keeps the same record but with the new name and 7 %.
        assertEquals(7, taxNamed("Service charge")!!.get("percentage").asInt)

        rowWith(activity, "Service charge")!!.findViewById<View>(R.id.deleteLyt).performClick()
        // OK on the delete confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        driver.await("tax gone") { taxNamed("Service charge") == null && rowWith(activity, "Service charge") == null }
        // Only PB1 remains.
        assertEquals(1, driver.backend.store().records("taxes").size)
    }

    @Test
    fun aTaxWithoutPercentageIsRefused() {
        val activity = ownerAtHome()
        openTaxes(activity)
        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.addTaxFragment)
        // An empty percentage is submitted.
        saveTax(activity, "Service", "")

        driver.await("refusal shown") { driver.latestDialogTexts().any { it.contains("Persentase pajak wajib diisi") } }
        assertEquals(R.id.addTaxFragment, driver.innerDestination(activity))
        // Nothing was stored.
        assertNull(taxNamed("Service"))
    }

    /** A tax for both outlets: the login outlet's tax list, which the cashier's screens read from the device, holds only real taxes. */
    @Test
    fun aTaxForBothOutletsLeavesOnlyRealTaxesInTheOutletsList() {
        val activity = ownerAtHome()
        openTaxes(activity)
        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.addTaxFragment)
        driver.await("outlets on the form") { list(activity).childCount == 2 }
        // Checking Menteng adds it to the Kemang outlet that came checked.
        rowWith(activity, "Menteng")!!.findViewById<View>(R.id.checkImg).performClick()
        saveTax(activity, "Service", "5")
        confirmSaved(activity)
        // Sorted, because the store's order is not part of the check.
        assertEquals(listOf(1L, 2L), outletsOfTax(taxNamed("Service")!!.get("id").asLong).sorted())

        var taxes: List<Pair<String?, Int?>> = emptyList()
        // The view model reads the device's tax list for the login outlet. Observing it with the
        // activity as owner gives updates until the list holds Service.
        ViewModelProvider(activity)[TaxViewModel::class.java].getTaxAll(UserFunction.instance.storeId)
            .observe(activity) { list -> taxes = list.map { it.name to it.percentage } }
        driver.await("Service in the outlet's taxes") { taxes.any { it.first == "Service" } }
        // PB1 at 10 % and Service at 5 %, and no other entry.
        assertEquals(listOf("PB1" to 10, "Service" to 5), taxes.sortedBy { it.first })
    }

    /**
     * A field of the first billKitchen record, read as an Int.
     */
    private fun billKitchen(name: String) = driver.backend.store().records("billKitchen").first().get(name).asInt

    @Test
    fun ownerSetsOpenBillKitchenOutletAndLanguage() {
        val activity = ownerAtHome()
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_setting))
        awaitInner(activity, R.id.settingFragment)

        // the switches show the business's setting: open bill on, kitchen off
        val openBill = activity.findViewById<SwitchCompat>(R.id.openBillSwitch)
        val kitchen = activity.findViewById<SwitchCompat>(R.id.kitchenSwitch)
        // The private resOpenBill field, made readable, tells when the screen has taken the loaded
        // setting as its state.
        val state = SettingFragment::class.java.getDeclaredField("resOpenBill").apply { isAccessible = true }
        driver.await("setting loaded") { openBill.isChecked && state.get(driver.innerScreen(activity)) != null }
        assertEquals(false, kitchen.isChecked)
        // showing the loaded setting sends it back once (the switch's listener): let that round trip end first
        ScreenWatch.runUntil(1500) { false }
        // Turning the kitchen on stores kitchen = 1 and leaves bill at 1.
        kitchen.performClick()
        driver.await("kitchen on") { billKitchen("kitchen") == 1 }
        assertEquals(1, billKitchen("bill"))
        // the screen takes the answer as its new state before the next change
        driver.await("answer taken") { (state.get(driver.innerScreen(activity)) as ResOpenBill?)?.kitchen == 1 }
        // Only after the screen takes kitchen = 1 as its state is open bill turned off; the check
        // below shows kitchen stays 1.
        openBill.performClick()
        driver.await("open bill off") { billKitchen("bill") == 0 }
        assertEquals(1, billKitchen("kitchen"))

        // the outlet picker: both outlets offered, the chosen one named on the screen
        activity.findViewById<View>(R.id.assignToStoreLyt).performClick()
        var picker: DialogFragment? = null
        driver.await("outlet picker") {
            picker = driver.innerScreen(activity)?.childFragmentManager?.findFragmentByTag("dialog") as DialogFragment?
            (picker?.dialog?.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount ?: 0) == 2
        }
        val rows = picker!!.dialog!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        (0 until 2).map { rows.getChildAt(it) }.first { ScreenWatch.visibleTexts(it).any { t -> t.contains("Menteng") } }.performClick()
        picker!!.dialog!!.findViewById<View>(R.id.savedBtn).performClick()
        driver.await("chosen outlet shown") {
            activity.findViewById<TextView>(R.id.assignStoreNameTxt).text.toString() == "Kedai Kopi Nusantara Menteng"
        }

        // English: the screen opens again, the backend is told, and the next start applies it
        activity.findViewById<SwitchCompat>(R.id.changeLanguage).performClick()
        // The backend's language field for account 1 becomes "EN", while the app's own setting is
        // "en".
        driver.await("language sent") { driver.backend.store().account(1).get("language")?.asString == "EN" }
        awaitInner(activity, R.id.settingFragment)
        assertEquals("en", UserFunction.instance.changeLanguage)
        // A fresh launch; its resources' first locale must be English.
        val restarted = driver.launch()
        driver.awaitDestination(restarted, R.id.dashboardFragment)
        assertEquals("en", restarted.resources.configuration.locales[0].language)
    }

    /** The first drawer row, the settings screen and the login screen follow the language chosen in the settings. */
    @Test
    fun ownerSwitchesTheAppToEnglishAndBack() {
        // Empty lists stand for a screen without a view and for a drawer row not yet laid out, so
        // the waits keep polling instead of throwing.
        fun screenTexts(activity: MainActivity) = driver.innerScreen(activity)?.view?.let { ScreenWatch.visibleTexts(it) }.orEmpty()
        fun firstDrawerRow(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
            .findViewHolderForAdapterPosition(0)?.itemView?.let { ScreenWatch.visibleTexts(it) }.orEmpty()
        val activity = ownerAtHome()
        // The row is found by its Indonesian text, the language the test starts in.
        driver.openFromDrawer(activity, "Pengaturan")
        awaitInner(activity, R.id.settingFragment)
        activity.findViewById<SwitchCompat>(R.id.changeLanguage).performClick()
        driver.await("settings in English") { screenTexts(activity).containsAll(listOf("Settings", "Send orders to the kitchen")) }
        driver.await("drawer in English") { firstDrawerRow(activity) == listOf("Home") }

        // logging out starts the app again: its login screen reads English too
        driver.openFromDrawer(activity, "Logout")
        driver.await("restarted") { activity.isFinishing }
        val again = driver.launch()
        driver.awaitDestination(again, R.id.loginFragment)
        driver.await("login in English") { again.findViewById<TextView>(R.id.submitBtn)?.text?.toString() == "Login" }
        // The login screen's other texts follow the language too.
        assertEquals(true, ScreenWatch.visibleTexts(again.window.decorView).contains("Forgot Password"))

        driver.submitLogin(again, "owner@toko.test", "owner123")
        driver.chooseOutlet(again, "Kemang")
        driver.awaitDestination(again, R.id.dashboardFragment)
        // After the relaunch the drawer row is found by its English text.
        driver.openFromDrawer(again, "Settings")
        awaitInner(again, R.id.settingFragment)
        again.findViewById<SwitchCompat>(R.id.changeLanguage).performClick()
        driver.await("settings in Indonesian") { screenTexts(again).containsAll(listOf("Pengaturan", "Kirim pesanan ke dapur")) }
        driver.await("drawer in Indonesian") { firstDrawerRow(again) == listOf("Beranda") }
        // Switching back sends "IN" to the backend.
        driver.await("language sent") { driver.backend.store().account(1).get("language")?.asString == "IN" }
    }

    @Test
    fun ownerClosesSundayAndOpensMondayLater() {
        val activity = ownerAtHome()
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_setting))
        awaitInner(activity, R.id.settingFragment)
        activity.findViewById<View>(R.id.openCloseLyt).performClick()
        awaitInner(activity, R.id.storeScheduleFragment)

        // Monday to Saturday, then Sunday
        val days = activity.findViewById<RecyclerView>(R.id.rvListSchedule)
        // Seven rows; the first shows Senin and the last Minggu.
        driver.await("the week") { days.childCount == 7 }
        assertEquals("Senin", days.getChildAt(0).findViewById<TextView>(R.id.dayNameTxt).text.toString())
        assertEquals("Minggu", days.getChildAt(6).findViewById<TextView>(R.id.dayNameTxt).text.toString())
        days.getChildAt(0).findViewById<EditText>(R.id.openTimeEdt).setText("09:00")
        // Sunday's switch is toggled to closed.
        days.getChildAt(6).findViewById<View>(R.id.openSwitch).performClick()
        activity.findViewById<View>(R.id.btnSave).performClick()

        driver.await("saved") { driver.latestDialogTexts().contains(activity.getString(R.string.success_update_schedule)) }
        val stored = driver.backend.store().records("schedules")
        // dayNo 1 is Monday and 0 is Sunday; Sunday is looked up for the same outlet as the saved
        // Monday.
        val monday = stored.single { it.get("dayNo").asInt == 1 && it.get("open").asString == "09:00" }
        val sunday = stored.single { it.get("dayNo").asInt == 0 && it.get("storeId").asString == monday.get("storeId").asString }
        // A closed day is stored without opening or closing times.
        assertNull(sunday.get("open"))
        assertNull(sunday.get("closed"))
    }

    private fun discountNamed(name: String): JsonObject? =
        driver.backend.store().records("discounts").firstOrNull { it.get("name")?.asString == name }

    /** In the outlet picker of the discount form, leaves only the Kemang outlet checked and saves. */
    private fun chooseOnlyKemang(activity: MainActivity) {
        activity.findViewById<View>(R.id.assignToStoreLyt).performClick()
        var picker: DialogFragment? = null
        driver.await("outlet picker") {
            picker = driver.innerScreen(activity)?.childFragmentManager?.findFragmentByTag("dialog") as DialogFragment?
            (picker?.dialog?.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount ?: 0) == 2
        }
        val rows = picker!!.dialog!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        for (row in (0 until 2).map { rows.getChildAt(it) }) {
            // A row counts as checked when its checkImg was made from the checked-box drawable.
            val checked = shadowOf(row.findViewById<android.widget.ImageView>(R.id.checkImg).drawable).createdFromResId ==
                R.drawable.ic_check_box_black_24dp
            val kemang = ScreenWatch.visibleTexts(row).any { it.contains("Kemang") }
            // A row is tapped only when its state differs from the target, Kemang checked and the
            // other outlet unchecked, so the method works from any starting state.
            if (checked != kemang) row.performClick()
        }
        picker!!.dialog!!.findViewById<View>(R.id.savedBtn).performClick()
        driver.await("outlet named") { activity.findViewById<TextView>(R.id.assignStoreNameTxt).text.toString() == "Kedai Kopi Nusantara Kemang" }
    }

    private fun openDiscounts(activity: MainActivity) {
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_setting))
        awaitInner(activity, R.id.settingFragment)
        activity.findViewById<View>(R.id.discountLyt).performClick()
        awaitInner(activity, R.id.discountFragment)
        driver.await("the business's discount") { rowWith(activity, "Diskon Member") != null }
    }

    @Test
    fun ownerAddsEditsAndDeletesADiscountFromTheSettings() {
        val activity = ownerAtHome()
        openDiscounts(activity)

        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.addDiscountFragment)
        activity.findViewById<EditText>(R.id.discountNameEdt).setText("Happy Hour")
        // Percent is chosen before the value is typed.
        activity.findViewById<View>(R.id.percentLyt).performClick()
        activity.findViewById<EditText>(R.id.discountValueEdt).setText("15")
        chooseOnlyKemang(activity)
        activity.findViewById<View>(R.id.submitBtn).performClick()
        awaitInner(activity, R.id.discountFragment)
        driver.await("new discount listed") { rowWith(activity, "Happy Hour") != null }
        val added = discountNamed("Happy Hour")!!
        // The percent choice is stored as discountType 2, with value 15 and outlet 2 only.
        assertEquals(2, added.get("discountType").asInt)
        assertEquals(15, added.get("discountValue").asInt)
        assertEquals(listOf(2L), added.getAsJsonArray("outletIds").map { it.asLong })

        rowWith(activity, "Happy Hour")!!.findViewById<View>(R.id.editImg).performClick()
        awaitInner(activity, R.id.editDiscountFragment)
        driver.await("discount loaded") { activity.findViewById<TextView>(R.id.discountNameEdt)?.text.toString() == "Happy Hour" }
        activity.findViewById<EditText>(R.id.discountNameEdt).setText("Happy Hour Sore")
        activity.findViewById<View>(R.id.submitBtn).performClick()
        awaitInner(activity, R.id.discountFragment)
        driver.await("renamed discount") { rowWith(activity, "Happy Hour Sore") != null }
        // Same id as before, so the edit renamed the record, and the value stays 15.
        assertEquals(added.get("id").asLong, discountNamed("Happy Hour Sore")!!.get("id").asLong)
        assertEquals(15, discountNamed("Happy Hour Sore")!!.get("discountValue").asInt)

        rowWith(activity, "Happy Hour Sore")!!.findViewById<View>(R.id.deleteImg).performClick()
        // OK on the delete confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        driver.await("discount gone") { discountNamed("Happy Hour Sore") == null }
        driver.await("list without it") { rowWith(activity, "Happy Hour Sore") == null && rowWith(activity, "Diskon Member") != null }
    }

    /** A rupiah amount typed before a refused submit is not sent once the form is switched to percent. */
    @Test
    fun aRupiahAmountLeftByARefusedSubmitIsNotSentAsAPercentage() {
        val activity = ownerAtHome()
        openDiscounts(activity)
        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.addDiscountFragment)
        chooseOnlyKemang(activity)
        val value = activity.findViewById<EditText>(R.id.discountValueEdt)
        // A rupiah amount, submitted without a name so that the submit is refused.
        value.setText("50000")
        activity.findViewById<View>(R.id.submitBtn).performClick()
        driver.await("no name refused") { driver.latestDialogTexts().contains(activity.getString(R.string.err_dialog_empty_discount_name)) }

        activity.findViewById<View>(R.id.percentLyt).performClick()
        // Switching to percent empties the value field.
        assertEquals("", value.text.toString())
        activity.findViewById<EditText>(R.id.discountNameEdt).setText("Happy Hour")
        activity.findViewById<View>(R.id.submitBtn).performClick()
        driver.await("no value refused") { driver.latestDialogTexts().contains(activity.getString(R.string.err_dialog_empty_discount_value)) }
        // The second refusal leaves the form open and stores nothing.
        assertEquals(R.id.addDiscountFragment, driver.innerDestination(activity))
        assertNull(discountNamed("Happy Hour"))
    }

    @Test
    fun ownerSetsTheCashiersCommissionOnAVariant() {
        val activity = ownerAtHome()
        driver.openFromDrawer(activity, activity.getString(R.string.nav_menu_setting))
        awaitInner(activity, R.id.settingFragment)
        activity.findViewById<View>(R.id.commissionLyt).performClick()
        awaitInner(activity, R.id.addCommissionFragment)

        // the stand-in counts the commission requests the screen sends
        val asked = java.util.concurrent.atomic.AtomicInteger()
        // The route table is edited in place, so the wrapped handler serves every later call to
        // this route.
        val routes = driver.routes()
        val answer = routes.getValue("POST api/commission/get/store/id")
        // Counts each request and then answers with the original handler.
        routes["POST api/commission/get/store/id"] = stubs.backend.Routes.Handler { asked.incrementAndGet(); answer.handle(it) }

        // the login outlet (Kemang) comes first; its variants follow a hint. The owner switches to Menteng, which
        // sells one variant more, back to Kemang, to Menteng and to Kemang again
        val stores = activity.findViewById<android.widget.Spinner>(R.id.storeIdSpinner)
        val variants = activity.findViewById<android.widget.Spinner>(R.id.variantIdSpinner)
        driver.await("variants of the outlet") { (variants.adapter?.count ?: 0) > 1 }
        // Pairs of spinner position and expected entry count: position 1 (Menteng) shows 8 and
        // position 0 (Kemang) 7, counts that include the hint entry.
        for ((outlet, count) in listOf(1 to 8, 0 to 7, 1 to 8, 0 to 7)) {
            stores.setSelection(outlet)
            driver.await("variants of ${stores.getItemAtPosition(outlet)}") { variants.adapter.count == count }
        }
        // The variant is picked by its label.
        variants.setSelection((0 until variants.count).first { variants.getItemAtPosition(it) == "Americano Dingin" })
        val roles = activity.findViewById<RecyclerView>(R.id.rvListCommission)
        // One row for each of the three roles.
        driver.await("one row per role") { roles.childCount == 3 }
        fun enter(role: String, value: String) {
            val row = (0 until 3).map { roles.getChildAt(it) }.first { ScreenWatch.visibleTexts(it).contains(role) }
            row.findViewById<View>(R.id.etCommissionRole).performClick()
            var input: DialogFragment? = null
            driver.await("value dialog") {
                // The value dialog is found by type in the activity's fragment manager.
                input = activity.supportFragmentManager.fragments.firstOrNull { it is velrolia.tech.pasarind.fragment.dialog.InputCommissionValue } as DialogFragment?
                input?.dialog?.isShowing == true
            }
            input!!.dialog!!.findViewById<EditText>(R.id.vValue).setText(value)
            input!!.dialog!!.findViewById<View>(R.id.btnDone).performClick()
            // The row shows the typed value once the dialog closes.
            driver.await("value in the row") { row.findViewById<TextView>(R.id.etCommissionRole).text.toString() == value }
        }
        enter("Supervisor", "2")
        enter("Cashier", "4")
        activity.findViewById<View>(R.id.btnSave).performClick()

        driver.await("saved") { driver.latestDialogTexts().contains(activity.getString(R.string.success_update_commission)) }
        // one request loaded the commissions of the outlet shown; every role's row is saved for Kemang and the
        // variant: the supervisor's 2 %, the cashier's 4 %, the kitchen's 0
        assertEquals(1, asked.get())
        val saved = driver.backend.store().records("commissions")
        assertEquals(3, saved.size)
        assertEquals(listOf("2"), saved.map { it.get("storeId").asString }.distinct())
        assertEquals(listOf("202"), saved.map { it.get("productVariantId").asString }.distinct())
        assertEquals(listOf("1"), saved.map { it.get("type").asString }.distinct())
        // Role ids map to values: 7 holds the supervisor's 2, 6 the cashier's 4, 8 the kitchen's
        // 0.
        assertEquals(mapOf(7 to "2", 6 to "4", 8 to "0"), saved.associate { it.get("roleId").asInt to it.get("value").asString })
    }
}
