/*
 * Robolectric tests that play the owner and the cashier on a phone, driving the app through
 * AppDriver much as a user would. Each test logs in, reaches a screen from the drawer or the phone
 * home, fills forms and dialogs, and then checks both what the views show and what
 * driver.backend.store() has recorded. Each test gets its own AppDriver, made in start and
 * released in stop. Every wait is a labelled driver.await that polls a condition rather than
 * sleeping. logIn calls awaitHome, and openProfile is the entry point for enterPin and
 * changePassword; logOut finishes the activity and returns a newly launched one, so later steps
 * must use the returned activity.
 */
package velrolia.tech.pasarind.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.Menu
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import velrolia.tech.pasarind.MainActivity
import org.robolectric.Shadows.shadowOf
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.fragment.ProfileFragment
import velrolia.tech.pasarind.fragment.dialog.CustomListDialog
import velrolia.tech.pasarind.fragment.dialog.InputAdjustmentDialog
import velrolia.tech.pasarind.fragment.dialog.PhotoEditorDialog
import java.io.File
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/**
 * Purchase orders of ingredients, stock adjustment, the user's profile, the FAQ: an owner of a
 * food-and-beverage business with two outlets (Menteng, Kemang) and his cashier, on a phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class StockProfileFaqJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // A new driver for every test, so no test sees the activity, navigation state or store
        // edits of the test before it.
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    /**
     * Null until the nested host exists, and await conditions treat a null here as not ready yet.
     */
    private fun innerNav(activity: MainActivity): NavController? = driver.innerHost(activity)?.navController

    private fun texts(view: View?) = ScreenWatch.visibleTexts(view)

    /** Logs in from a fresh start and waits for the home screen the role lands on. */
    private fun logIn(username: String, password: String, outlet: String? = null): MainActivity {
        // UserFunction.instance is a process-wide singleton, so this flag is set before each
        // launch rather than trusted from the previous test.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, username, password)
        // Only accounts that are asked for an outlet pass one; the cashier's login passes null and
        // skips the outlet choice.
        outlet?.let { driver.chooseOutlet(activity, it) }
        awaitHome(activity)
        return activity
    }

    /** Waits for the role's home and the drawer's rows. */
    private fun awaitHome(activity: MainActivity) {
        // Waits on the outer destination first, then on an inner destination whose fragment has a
        // view. Last comes a non-empty drawer adapter, since openDrawerRow finds rows by their
        // text and would find nothing in an empty list.
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("home") { innerNav(activity)?.currentDestination != null && driver.innerScreen(activity)?.view != null }
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        driver.await("drawer rows") { (drawer.adapter?.itemCount ?: 0) > 0 }
    }

    /** Opens the drawer's row with this text and waits for its screen. */
    private fun openDrawerRow(activity: MainActivity, text: String, destination: Int) {
        driver.openFromDrawer(activity, text)
        // The wait is labelled with the destination's resource name, so a timeout names the screen
        // it waited for.
        driver.await(activity.resources.getResourceName(destination)) {
            // The destination changes before the fragment's view exists, so both are required;
            // requireView would throw on a fragment without a view.
            driver.innerDestination(activity) == destination && driver.innerScreen(activity)?.view != null
        }
    }

    @Test
    fun theCashierReadsTheFaqAndOpensAnAnswer() {
        val activity = logIn("kasir@toko.test", "kasir123")
        openDrawerRow(activity, activity.getString(R.string.nav_menu_faq), R.id.faqFragment)
        // A lambda, so every call looks the list up again from the current inner screen instead of
        // holding a view that may be replaced.
        val list = { driver.innerScreen(activity)!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView) }
        // Both counts are required because getChildAt reads laid-out children, and the adapter can
        // hold its two items before any row is laid out.
        driver.await("questions") { (list().adapter?.itemCount ?: 0) == 2 && list().childCount == 2 }
        val row = list().getChildAt(1)
        assertTrue(texts(row).contains("Bagaimana cara mencetak struk?"))
        // The answer starts collapsed; the second question is checked before and after the tap.
        assertEquals(View.GONE, row.findViewById<View>(R.id.layout_child).visibility)

        // A tap on the question header expands the answer part of the same row.
        row.findViewById<View>(R.id.layout_parent).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.layout_child).visibility)
        assertTrue(texts(row).contains("\u25A0 Buka detail pesanan lalu tekan Cetak."))
    }

    /** The owner's account in the stand-in: on a phone the app asks for the password as a six-digit PIN. */
    private fun ownerAccount(change: (com.google.gson.JsonObject) -> Unit = {}) = synchronized(driver.backend.store()) {
        // The change runs under the store's lock and the account JsonObject itself is returned, so
        // later calls such as get("password") read the values as they stand then; the !! throws if
        // account 1 is missing.
        driver.backend.store().account(1)!!.also(change)
    }

    /** From the owner's phone home, the account row opens the profile. */
    private fun openProfile(activity: MainActivity): ProfileFragment {
        // On a phone the owner's home is the inner dashboardMenuFragmentNew, whose account row
        // leads to the profile.
        driver.await("phone home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
        driver.innerScreen(activity)!!.requireView().findViewById<View>(R.id.accountLyt).performClick()
        driver.await("profile") { driver.innerDestination(activity) == R.id.profileFragment && driver.innerScreen(activity)?.view != null }
        val profile = driver.innerScreen(activity) as ProfileFragment
        // The profile fills its name only after loading, so the caller gets a profile that already
        // shows data.
        driver.await("profile filled") { profile.requireView().findViewById<TextView>(R.id.txvName).text.isNotEmpty() }
        return profile
    }

    /**
     * Looks up the profile's child fragment by tag until it has a view. The cast to T is
     * unchecked, so a wrong T fails only where the caller uses the result.
     */
    private fun <T : DialogFragment> dialog(profile: Fragment, tag: String): T {
        var found: T? = null
        driver.await("dialog $tag") {
            @Suppress("UNCHECKED_CAST")
            found = profile.childFragmentManager.findFragmentByTag(tag) as T?
            found?.view != null
        }
        // found holds the fragment the last successful check saw.
        return found!!
    }

    /** Types the PIN on the PIN sheet's number pad. */
    private fun enterPin(profile: Fragment, pin: String) {
        val sheet = dialog<DialogFragment>(profile, "DIALOG PIN").requireView()
        // The list is indexed by digit, so keys[3] is R.id.vB3.
        val keys = listOf(R.id.vB0, R.id.vB1, R.id.vB2, R.id.vB3, R.id.vB4, R.id.vB5, R.id.vB6, R.id.vB7, R.id.vB8, R.id.vB9)
        // Subtracting '0' turns a digit character into its index ('7' − '0' = 7). Any other
        // character gives an index outside 0..9 and throws.
        pin.forEach { sheet.findViewById<View>(keys[it - '0']).performClick() }
    }

    /** The profile's change-password row, the PIN, then the new password twice. */
    private fun changePassword(activity: MainActivity, pin: String, new: String, again: String) {
        val profile = openProfile(activity)
        // The PIN sheet opens only after this row is tapped, and enterPin waits for it.
        profile.requireView().findViewById<View>(R.id.lytChangePassword).performClick()
        enterPin(profile, pin)
        driver.await("change password") {
            driver.innerDestination(activity) == R.id.changePasswordFragment && driver.innerScreen(activity)?.view != null
        }
        val form = driver.innerScreen(activity)!!.requireView()
        // The new password and its confirmation are typed separately, so a test can pass two
        // different values.
        form.findViewById<EditText>(R.id.et_new_password).setText(new)
        form.findViewById<EditText>(R.id.et_confirm_new_password).setText(again)
        form.findViewById<View>(R.id.btnSubmit).performClick()
    }

    /** Logs out from the drawer's last row and starts the app again at the login screen. */
    private fun logOut(activity: MainActivity): MainActivity {
        driver.tapLogout(activity)
        // Logging out finishes this activity, so the wait holds until isFinishing and a new
        // activity is launched.
        driver.await("logged out") { activity.isFinishing }
        return driver.launch()
    }

    @Test
    fun theOwnerRenamesHimselfAndPicksAPhotoFromTheGallery() {
        // a newly registered owner (status "registered") may still change his name
        ownerAccount { it.addProperty("active", 2) }
        // The owner also picks an outlet after login; Kemang is chosen.
        val activity = logIn("owner@toko.test", "owner123", "Kemang")
        val profile = openProfile(activity)
        val view = profile.requireView()
        assertEquals("Budi Santoso", view.findViewById<TextView>(R.id.txvName).text.toString())

        view.findViewById<View>(R.id.txvEditName).performClick()
        // The name editor is a child dialog of the profile tagged "DIALOG_INPUT"; its OK puts the
        // text back on the profile, and btnSave sends it.
        val input = dialog<DialogFragment>(profile, "DIALOG_INPUT").requireView()
        input.findViewById<EditText>(R.id.txvText).setText("Budi Santosa")
        input.findViewById<View>(R.id.btnOk).performClick()
        view.findViewById<View>(R.id.btnSave).performClick()
        // notifLyt becoming visible is the profile's sign that the save went through.
        driver.await("saved") { view.findViewById<View>(R.id.notifLyt).visibility == View.VISIBLE }
        assertEquals("Budi Santosa", ownerAccount().get("name").asString)
        var stored: String? = null
        // observeForever sets stored on every emission of the device's account table. The wait
        // checks that the new name reached the local database as well as the backend.
        AppDatabase.getInstance(driver.app)!!.accountDao().findFirst().observeForever { stored = it?.name }
        driver.await("stored on the device") { stored == "Budi Santosa" }

        // a new photo from the gallery, cropped in the photo editor
        val picture = File(driver.app.cacheDir, "avatar.png")
        // A 40×30 red PNG; because it is not square, the 300×300 checks below show the editor's
        // output size rather than the source's.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.CAMERA)
        view.findViewById<View>(R.id.changeAvatar).performClick()
        dialog<DialogFragment>(profile, "").requireView().findViewById<View>(R.id.galleryLyt).performClick()
        var pick: Intent? = null
        // peekNextStartedActivityForResult reads Robolectric's queue of started activities without
        // removing from it, so the check can repeat until the pick intent appears.
        driver.await("gallery opened") {
            pick = shadowOf(activity).peekNextStartedActivityForResult()?.intent
            pick?.action == Intent.ACTION_PICK
        }
        // Answers the pick as the gallery would, with RESULT_OK and the file's Uri as data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        dialog<PhotoEditorDialog>(profile, PhotoEditorDialog.TAG).requireView().findViewById<View>(R.id.buttonDone).performClick()
        // The account's avatar field stays empty until the cropped upload is stored.
        driver.await("photo saved") { ownerAccount().get("avatar").asString.isNotEmpty() }
        val sent = synchronized(driver.backend.store()) { driver.backend.store().records("avatars") }
        // Exactly one upload was recorded.
        assertEquals(1, sent.size)
        // The upload carries the picture Base64-encoded; decoding it shows a 300×300 bitmap even
        // though the source was 40×30.
        val bytes = android.util.Base64.decode(sent[0].get("image").asString, android.util.Base64.DEFAULT)
        val avatar = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(300, avatar.width)
        assertEquals(300, avatar.height)
    }

    @Test
    fun theOwnerChangesHisPasswordAndLogsInWithTheNewOne() {
        // A six-digit password can be typed on the digit-only PIN pad that enterPin presses.
        ownerAccount { it.addProperty("password", "135790") }
        val activity = logIn("owner@toko.test", "135790", "Kemang")
        changePassword(activity, "135790", "246801", "246801")
        driver.await("back on the profile") { driver.innerDestination(activity) == R.id.profileFragment }
        // The backend now holds the new password.
        assertEquals("246801", ownerAccount().get("password").asString)

        // log out from the drawer, then in again with the new password
        val again = logOut(activity)
        // The old password, after the change.
        driver.submitLogin(again, "owner@toko.test", "135790")
        driver.await("old password refused") {
            // Matches either the English or the Indonesian word, so the check holds in both
            // languages.
            driver.latestDialogTexts().any { it.contains("password", ignoreCase = true) || it.contains("sandi", ignoreCase = true) }
        }
        // A refused login stays on the login screen.
        assertEquals(R.id.loginFragment, driver.destination(again))
        driver.submitLogin(again, "owner@toko.test", "246801")
        driver.chooseOutlet(again, "Kemang")
        awaitHome(again)
    }

    @Test
    fun aNewPasswordTypedDifferentlyTwiceIsRefused() {
        ownerAccount { it.addProperty("password", "135790") }
        val activity = logIn("owner@toko.test", "135790", "Kemang")
        // The two values differ only in their last two digits.
        changePassword(activity, "135790", "246801", "246810")
        driver.await("refusal shown") {
            driver.latestDialogTexts().contains("The new password and its confirmation do not match")
        }
        // The form stays open, and the backend keeps the old password.
        assertEquals(R.id.changePasswordFragment, driver.innerDestination(activity))
        assertEquals("135790", ownerAccount().get("password").asString)
    }

    /**
     * Looks up a stock item by id under the store's lock; the !! throws if it is missing.
     */
    private fun stockItem(id: Long) = synchronized(driver.backend.store()) { driver.backend.store().find("stockItems", id)!! }

    private fun records(list: String) = synchronized(driver.backend.store()) { driver.backend.store().records(list) }

    /**
     * Finds the dialog by its type instead of by a tag, taking the first child fragment of type T.
     * reified lets filterIsInstance check T at run time.
     */
    private inline fun <reified T : DialogFragment> shownDialog(host: Fragment): T {
        var found: T? = null
        driver.await("dialog ${T::class.java.simpleName}") {
            found = host.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()
            found?.view != null
        }
        return found!!
    }

    @Test
    fun theOwnerCountsTheStockAndSavesTheAdjustment() {
        val activity = logIn("owner@toko.test", "owner123", "Kemang")
        openDrawerRow(activity, activity.getString(R.string.nav_menu_form_adjustment), R.id.listAdjustmentFragment)
        val screen = driver.innerScreen(activity)!!
        val view = screen.requireView()
        // Selects the spinner's second entry. The materials are loaded only after this, and
        // lytAdjustment becoming visible shows they have loaded.
        view.findViewById<Spinner>(R.id.categorySpinner).setSelection(1)
        driver.await("materials loaded") { view.findViewById<View>(R.id.lytAdjustment).visibility == View.VISIBLE }

        view.findViewById<View>(R.id.btnAddMaterial).performClick()
        val picker = shownDialog<CustomListDialog>(screen).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly two materials are offered, and the one showing "Gula aren" is tapped.
        driver.await("materials offered") { picker.childCount == 2 }
        (0 until picker.childCount).map { picker.getChildAt(it) }.first { texts(it).contains("Gula aren") }.performClick()

        val rows = view.findViewById<RecyclerView>(R.id.recyclerView)
        driver.await("row added") { rows.childCount == 1 }
        // The actual-stock cell of the new row opens the count dialog.
        rows.getChildAt(0).findViewById<View>(R.id.vActualStock).performClick()
        val count = shownDialog<InputAdjustmentDialog>(screen).requireView()
        count.findViewById<EditText>(R.id.vValue).setText("9")
        count.findViewById<View>(R.id.btnDone).performClick()
        // Counting 9 shows −3, so the recorded stock was 12 (9 − 12 = −3).
        driver.await("difference shown") { rows.getChildAt(0).findViewById<TextView>(R.id.vAdjustment).text == "-3" }

        view.findViewById<EditText>(R.id.noteEdt).setText("Stok opname akhir bulan")
        view.findViewById<View>(R.id.btnSimpan).performClick()
        driver.await("saved") { driver.latestDialogTexts().contains("Success adjustment") }
        // The adjustment sets item 4's stock to the counted 9, not to 12 − 3 applied again.
        assertEquals(9L, stockItem(4).get("stock").asLong)
        val saved = records("stockAdjustments").single()
        assertEquals("4", saved.get("materialId").asString)
        assertEquals("-3", saved.get("adjustment").asString)
        assertEquals("Stok opname akhir bulan", saved.get("note").asString)
        // Item 5, which was not counted, keeps its 15.
        assertEquals(15L, stockItem(5).get("stock").asLong)
    }

    @Test
    fun theOwnerOrdersIngredientsAndTheStockGrows() {
        val activity = logIn("owner@toko.test", "owner123", "Kemang")
        openDrawerRow(activity, activity.getString(R.string.nav_menu_form_po), R.id.addPurchaseOrderFragment)
        val view = driver.innerScreen(activity)!!.requireView()
        view.findViewById<Spinner>(R.id.categorySpinner).setSelection(1)
        val items = view.findViewById<Spinner>(R.id.materialSpinner)
        // The material spinner fills only after a category is chosen; three entries are expected.
        driver.await("materials loaded") { (items.adapter?.count ?: 0) == 3 }
        // Finds Gula aren's position by its label.
        val gulaAren = (0 until items.adapter.count).first { items.adapter.getItem(it) == "Gula aren" }
        items.setSelection(gulaAren)
        view.findViewById<EditText>(R.id.purchasePriceEdt).setText("25000")
        view.findViewById<EditText>(R.id.quantityPurchaseEdt).setText("5")

        // Menu.FIRST is 1, the toolbar item that submits the order.
        shadowOf(activity).clickMenuItem(Menu.FIRST)
        val done = activity.getString(R.string.success_add_po)
        driver.await("ordered") { driver.latestDialogTexts().contains(done) }
        // Item 4 starts at 12 in this store, so ordering 5 gives 12 + 5 = 17.
        assertEquals(17L, stockItem(4).get("stock").asLong)
        val order = records("purchaseOrders").single()
        assertEquals(4L, order.get("variantId").asLong)
        assertEquals(5L, order.get("purchaseUnitQty").asLong)
        assertEquals(25000L, order.get("purchaseUnitPrice").asLong)
        // The unit comes from the material, not from the form.
        assertEquals("kg", order.get("purchaseUnit").asString)
    }

    /** The password dialog of a profile row: types the password and presses OK. */
    private fun answerPassword(ask: android.app.Dialog, password: String) {
        // A refusal leaves this dialog open, so the same dialog can be answered again.
        ask.findViewById<EditText>(R.id.etPassword).setText(password)
        ask.findViewById<View>(R.id.btnOK).performClick()
    }

    /**
     * The first shown dialog that contains an etPassword field.
     */
    private fun passwordDialog(): android.app.Dialog = driver.shownDialogWith(R.id.etPassword)

    /** The confirmation dialog's OK. */
    private fun confirmDialog() = driver.shownDialogWith(R.id.btnOk).findViewById<View>(R.id.btnOk).performClick()

    /**
     * The owner changes his e-mail with the code mailed to the new one, then, in the same session, his phone
     * number with an SMS code; he logs in with the new number and changes his password through the PIN sheet. Each
     * right password is taken and each wrong one refused.
     */
    @Test
    fun theOwnerChangesHisEmailAndPhoneNumberAndHisPasswordStillHolds() {
        ownerAccount { it.addProperty("password", "135790") }
        val activity = logIn("owner@toko.test", "135790", "Kemang")
        openProfile(activity).requireView().findViewById<View>(R.id.lytChangeEmail).performClick()
        // The right password opens the change-e-mail form.
        answerPassword(passwordDialog(), "135790")
        driver.await("change e-mail") {
            driver.innerDestination(activity) == R.id.changeEmailFragment && driver.innerScreen(activity)?.view != null
        }
        val emailForm = driver.innerScreen(activity)!!.requireView()
        emailForm.findViewById<EditText>(R.id.et_new_email).setText("pemilik@toko.test")
        emailForm.findViewById<View>(R.id.btnSubmit).performClick()
        // The confirmation must be accepted before any code is sent.
        confirmDialog()
        driver.await("e-mail code asked") {
            driver.innerDestination(activity) == R.id.emailDashboardValidationFragment && driver.innerScreen(activity)?.view != null
        }
        // The code is read from the outbox record sent to the new address.
        val mail = records("outbox").single { it.get("to").asString == "pemilik@toko.test" }
        assertEquals("email", mail.get("channel").asString)
        val validation = driver.innerScreen(activity)!!.requireView()
        validation.findViewById<EditText>(R.id.codeEdt).setText(mail.get("code").asString)
        validation.findViewById<View>(R.id.submitBtn).performClick()
        driver.await("back home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
        assertEquals("pemilik@toko.test", ownerAccount().get("email").asString)
        // The new address also becomes the username.
        assertEquals("pemilik@toko.test", ownerAccount().get("username").asString)

        // the phone row: a wrong password is refused, the right one opens the form
        openProfile(activity).requireView().findViewById<View>(R.id.lytChangePhone).performClick()
        // The same dialog is kept and reused after the refusal.
        val ask = passwordDialog()
        answerPassword(ask, "111111")
        driver.await("wrong password refused") { driver.latestDialogTexts().contains("Wrong username or password") }
        // Closes the refusal message; the password dialog is still there.
        confirmDialog()
        answerPassword(ask, "135790")
        driver.await("change phone number") {
            driver.innerDestination(activity) == R.id.changePhoneNumberFragment && driver.innerScreen(activity)?.view != null
        }
        // half a minute after the e-mail's code: the codes share a 30-second lockout
        UserFunction.instance.lastOtpSend = 0
        val form = driver.innerScreen(activity)!!.requireView()
        form.findViewById<EditText>(R.id.et_new_phone_number).setText("081299990000")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        confirmDialog()

        // the code the SMS carries
        var otp: DialogFragment? = null
        driver.await("code asked") {
            // The OTP dialog belongs to the activity's fragment manager, not to the profile.
            otp = activity.supportFragmentManager.findFragmentByTag("otpDialog") as DialogFragment?
            otp?.view != null && records("otps").isNotEmpty()
        }
        val sms = records("otps").single()
        // The code went to the new number.
        assertEquals("081299990000", sms.get("msisdn").asString)
        otp!!.requireView().findViewById<EditText>(R.id.otpPinEdt).setText(sms.get("code").asString)
        otp!!.requireView().findViewById<View>(R.id.submitBtn).performClick()
        driver.await("back on the profile") { driver.innerDestination(activity) == R.id.profileFragment }
        assertEquals("081299990000", ownerAccount().get("msisdn").asString)
        // The new number becomes the username as well, replacing the e-mail set above.
        assertEquals("081299990000", ownerAccount().get("username").asString)

        // in again with the new number; the PIN sheet refuses a wrong PIN and takes the right one
        val again = logOut(activity)
        // The new number works as the username, while the password is unchanged.
        driver.submitLogin(again, "081299990000", "135790")
        driver.chooseOutlet(again, "Kemang")
        awaitHome(again)
        val profile = openProfile(again)
        profile.requireView().findViewById<View>(R.id.lytChangePassword).performClick()
        enterPin(profile, "111111")
        // The same sheet, fetched again after the wrong PIN.
        val sheet = dialog<DialogFragment>(profile, "DIALOG PIN").requireView()
        driver.await("wrong PIN refused") {
            // A wrong PIN keeps the sheet open and shows the error on it, so the right PIN is
            // typed on the same sheet.
            sheet.findViewById<TextView>(R.id.vErrorMessage).text.toString() == "Wrong username or password"
        }
        enterPin(profile, "135790")
        driver.await("change password") {
            driver.innerDestination(again) == R.id.changePasswordFragment && driver.innerScreen(again)?.view != null
        }
        val passwordForm = driver.innerScreen(again)!!.requireView()
        passwordForm.findViewById<EditText>(R.id.et_new_password).setText("246801")
        passwordForm.findViewById<EditText>(R.id.et_confirm_new_password).setText("246801")
        passwordForm.findViewById<View>(R.id.btnSubmit).performClick()
        driver.await("back on the profile") { driver.innerDestination(again) == R.id.profileFragment }
        assertEquals("246801", ownerAccount().get("password").asString)
    }
}
