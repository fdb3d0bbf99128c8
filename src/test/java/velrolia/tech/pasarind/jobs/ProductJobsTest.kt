/*
 * Robolectric UI tests for product management by the shop owner on a phone-sized screen, driving
 * MainActivity through a fresh AppDriver and checking the result in the driver's backend store.
 * Each test logs in, chooses the Kemang outlet and reaches the dashboard, either directly or
 * through ownerOpensProducts. It then clicks views inside the dashboard's inner navigation host
 * and blocks on driver.await conditions until the expected screen, dialog or backend record
 * appears. The helpers read the current inner fragment through shown, find list rows by their
 * visible texts, and drive popup menus and confirm dialogs through Robolectric shadows.
 */
package velrolia.tech.pasarind.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction

/** Products and variants, product categories, product units: the owner on a phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class ProductJobsTest {

    /**
     * Created anew before each test and stopped after it, so no test sees the app or backend state
     * of another.
     */
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
    }

    @After
    fun stop() = driver.stop()

    /**
     * Waits until the inner navigation host sits on the given destination; the resource name of
     * the id labels the wait.
     */
    private fun awaitInner(activity: MainActivity, id: Int) =
        driver.await(activity.resources.getResourceName(id)) { driver.innerDestination(activity) == id }

    /** The fragment the dashboard shows now. */
    private fun shown(activity: MainActivity): Fragment =
        driver.innerHost(activity)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Texts currently visible anywhere in the activity window, as ScreenWatch collects them from
     * the decor view.
     */
    private fun texts(activity: MainActivity) = ScreenWatch.visibleTexts(activity.window.decorView)

    /** The owner logs in to the Kemang outlet on his phone and opens the product list from his home. */
    private fun ownerOpensProducts(): MainActivity {
        // Clearing the first-time flag before launch keeps the launch from starting on the
        // first-run path, so the login screen can be used straight away.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, "Kemang")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        awaitInner(activity, R.id.dashboardMenuFragmentNew)
        // The product menu tile on the dashboard menu is the route to the owner's product list.
        activity.findViewById<View>(R.id.productMenu).performClick()
        awaitInner(activity, R.id.listProductOwnerFragment)
        // The list counts as loaded only once a seeded product name is visible, so callers can
        // search its rows at once.
        driver.await("products listed") { texts(activity).contains("Kopi Susu Gula Aren") }
        return activity
    }

    /** The row of a list whose texts hold the given text. */
    private fun row(list: RecyclerView, text: String): View {
        // Assigned inside the await lambda, so the row found on the last successful check is what
        // gets returned.
        var found: View? = null
        driver.await("row $text") {
            // Only the RecyclerView's attached children are searched, so the row must be laid out
            // on screen; matching is by substring, so "Kopi" would also match a row holding
            // "Non-Kopi".
            found = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { ScreenWatch.visibleTexts(it).any { t -> t.contains(text) } }
            found != null
        }
        return found!!
    }

    /**
     * The first product in the backend store with exactly this name, or null when none exists; the
     * save and delete waits rely on that null.
     */
    private fun backendProduct(name: String): JsonObject? =
        driver.backend.store().records("products").firstOrNull { Json.string(it, "name") == name }

    private fun type(view: View, id: Int, text: String) {
        // Sets the text directly without focus or key events, so only listeners that react to text
        // changes see it.
        view.findViewById<EditText>(id).setText(text)
    }

    /** On the variant screen: name and price, saved from the toolbar; back on the product form. */
    private fun addVariant(activity: MainActivity, name: String, price: String) {
        awaitInner(activity, R.id.addNewVariantProduct)
        val variant = shown(activity).requireView()
        // The variant form is filled only after both outlet rows are listed, which the later
        // assignOutlet check expects on each variant.
        driver.await("variant outlets") { variant.findViewById<RecyclerView>(R.id.mRecyclerViewOutlet).childCount == 2 }
        type(variant, R.id.variantNameEdt, name)
        type(variant, R.id.sellingPriceEdt, price)
        // Menu item id 1 on the activity toolbar is the save action of the variant screen, as the
        // return to the product form shows.
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(1)
        awaitInner(activity, R.id.addNewProductFragment)
    }

    /** The owner adds a product in a category from the product list, with two variants sold at his outlets. */
    @Test
    fun ownerAddsAProductWithVariants() {
        val activity = ownerOpensProducts()
        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.listCategoryProductFragment)
        // Tapping add leads first to the category list, and the tapped category becomes the
        // product's category.
        val categories = shown(activity).requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        row(categories, "Non-Kopi").performClick()
        awaitInner(activity, R.id.addNewProductFragment)

        var form = shown(activity).requireView()
        // Both outlets must be listed before a variant is added, as each variant is later expected
        // to be assigned to outlets 1 and 2.
        driver.await("outlets listed") { form.findViewById<RecyclerView>(R.id.mRecyclerViewOutlet).childCount == 2 }
        form.findViewById<View>(R.id.addVariantLyt).performClick()
        addVariant(activity, "Kecil", "8000")
        // The product form is fetched again after returning from the variant screen, because the
        // view held in form may no longer be the one shown.
        form = shown(activity).requireView()
        driver.await("first variant listed") { ScreenWatch.visibleTexts(form.findViewById(R.id.mRecyclerView)).contains("Kecil") }
        // The second variant is started from tambahVariantLyt, not the addVariantLyt used for the
        // first.
        form.findViewById<View>(R.id.tambahVariantLyt).performClick()
        addVariant(activity, "Besar", "12000")
        form = shown(activity).requireView()
        driver.await("variants listed") { ScreenWatch.visibleTexts(form.findViewById(R.id.mRecyclerView)).containsAll(listOf("Kecil", "Besar")) }
        type(form, R.id.productNameEdt, "Es Teh Manis")
        form.findViewById<View>(R.id.submitBtn).performClick()

        // The store is checked first and the screen second: after a save, the app goes back to the
        // category list, not the product list.
        driver.await("saved") { backendProduct("Es Teh Manis") != null }
        awaitInner(activity, R.id.listCategoryProductFragment)
        val saved = backendProduct("Es Teh Manis")!!
        // Category id 2 is the backend's id for the "Non-Kopi" row picked above.
        assertEquals(2L, Json.number(saved, "categoryId"))
        val variants = Json.objects(Json.array(saved, "variants"))
        // The order of the pairs is checked too, so the variants must be stored in the order they
        // were added, small at 8000 and then large at 12000.
        assertEquals(listOf("Kecil" to 8000L, "Besar" to 12000L), variants.map { Json.string(it, "name") to Json.number(it, "sellingPrice") })
        // Each variant must be assigned to outlets 1 and 2; the ids are sorted so the order they
        // are stored in does not matter.
        variants.forEach { v ->
            assertEquals(listOf(1L, 2L), Json.objects(Json.array(v, "assignOutlet")).map { Json.number(it, "id") }.sorted())
        }
    }

    /** The owner opens a product, changes its price, then opens it again and deletes it. */
    @Test
    fun ownerEditsAndDeletesAProduct() {
        val activity = ownerOpensProducts()
        val list = shown(activity).requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        row(list, "Teh Tarik").performClick()
        awaitInner(activity, R.id.addNewProductFragment)
        var form = shown(activity).requireView()
        // The form is filled asynchronously, so the name field showing "Teh Tarik" marks the
        // detail as loaded before the price is changed.
        driver.await("detail loaded") { form.findViewById<EditText>(R.id.productNameEdt).text.toString() == "Teh Tarik" }
        form.findViewById<EditText>(R.id.sellingPriceEdt).setText("15000")
        form.findViewById<View>(R.id.submitBtn).performClick()

        driver.await("price saved") {
            // single() throws unless the product has exactly one variant, and the wait keeps
            // checking until its selling price reads 15000.
            Json.objects(Json.array(backendProduct("Teh Tarik"), "variants")).single().let { Json.number(it, "sellingPrice") } == 15000L
        }
        awaitInner(activity, R.id.listProductOwnerFragment)

        row(shown(activity).requireView().findViewById(R.id.mRecyclerView), "Teh Tarik").performClick()
        awaitInner(activity, R.id.addNewProductFragment)
        form = shown(activity).requireView()
        // The delete button only becomes visible on a loaded existing product, so the wait guards
        // against tapping it too early.
        driver.await("delete offered") { form.findViewById<View>(R.id.deleteBtn).visibility == View.VISIBLE }
        form.findViewById<View>(R.id.deleteBtn).performClick()
        // The confirmation is taken from the most recent dialog Robolectric saw, so no other
        // dialog may open between the tap and this line.
        val yes = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk)
        yes.performClick()
        driver.await("deleted") { backendProduct("Teh Tarik") == null }
        awaitInner(activity, R.id.listProductOwnerFragment)
    }

    /** Saving a product without a name is refused by the backend and the form stays open with the reason. */
    @Test
    fun aProductWithoutANameIsNotSaved() {
        val activity = ownerOpensProducts()
        activity.findViewById<View>(R.id.addBtn).performClick()
        awaitInner(activity, R.id.listCategoryProductFragment)
        row(shown(activity).requireView().findViewById(R.id.mRecyclerView), "Kopi").performClick()
        awaitInner(activity, R.id.addNewProductFragment)
        val form = shown(activity).requireView()
        type(form, R.id.sellingPriceEdt, "5000")
        // The product count before the submit is kept so the count check below can show that the
        // refused save created no record.
        val before = driver.backend.store().records("products").size
        form.findViewById<View>(R.id.submitBtn).performClick()

        // The reason for the refusal comes back in a dialog, matched by substring.
        driver.await("refusal shown") { driver.latestDialogTexts().any { it.contains("Nama produk wajib diisi") } }
        assertEquals(before, driver.backend.store().records("products").size)
        // The inner host must still show the product form, so a refused save does not navigate
        // away.
        assertEquals(R.id.addNewProductFragment, driver.innerDestination(activity))
    }

    /** The view of the form's child dialog of this type, once it shows. */
    private fun childDialogView(screen: Fragment, type: Class<*>): View {
        // Filled by the wait below with the view of the first child fragment of the given class,
        // once that view exists.
        var view: View? = null
        driver.await("dialog ${type.simpleName}") {
            view = screen.childFragmentManager.fragments.firstOrNull { type.isInstance(it) }?.view
            view != null
        }
        return view!!
    }

    private fun dialogView(activity: MainActivity, tag: String, type: Class<*>): View {
        // The fragment must both carry the tag and be of the expected class, and its view must
        // exist, because a tagged fragment can be found before its view is created.
        driver.await("dialog ${type.simpleName}") {
            type.isInstance(activity.supportFragmentManager.findFragmentByTag(tag)) &&
                (activity.supportFragmentManager.findFragmentByTag(tag) as Fragment).view != null
        }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as Fragment).requireView()
    }

    /** Picks an item of the row menu (PopupMenu) the last tap opened. */
    private fun popupItem(itemId: Int) {
        // The popup is not tapped; its click listener is invoked directly with the menu item of
        // the given id, which must exist in the popup's menu.
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    /**
     * Taps the OK button of the latest dialog; this is the confirmation step after a delete choice
     * in the tests below.
     */
    private fun confirm() =
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()

    /**
     * Generic form of backendProduct: the first record of any store list whose string field equals
     * the value, or null.
     */
    private fun backendRecord(list: String, field: String, value: String): JsonObject? =
        driver.backend.store().records(list).firstOrNull { Json.string(it, field) == value }

    /** The owner opens the category list from the drawer menu, adds a category, renames it and deletes it. */
    @Test
    fun ownerManagesProductCategories() {
        // This test does not use ownerOpensProducts, because the category list is opened from the
        // drawer menu rather than from the dashboard tiles.
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, "Kemang")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        awaitInner(activity, R.id.dashboardMenuFragmentNew)
        val drawer = activity.findViewById<RecyclerView>(R.id.navRecyclerView)
        // The drawer row is found by its localized label from the string resources, not by
        // position.
        row(drawer, activity.getString(R.string.label_management_product_category)).performClick()
        awaitInner(activity, R.id.listCategoryProductFragment)
        // "Camilan" is a category already in the backend, so seeing it means the list has loaded.
        driver.await("categories listed") { texts(activity).contains("Camilan") }

        // the toolbar's add item
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(1)
        var form = dialogView(activity, "dialog", velrolia.tech.pasarind.fragment.DialogAddProductCategoryFragment::class.java)
        type(form, R.id.categoryNameEdt, "Minuman Dingin")
        form.findViewById<View>(R.id.savedBtn).performClick()
        driver.await("category saved") { backendRecord("categories", "label", "Minuman Dingin") != null }
        // The list is captured once and reused for the rename and delete steps below, and row
        // waits until its rows show the new label.
        val list = shown(activity).requireView().findViewById<RecyclerView>(R.id.mRecyclerView)

        row(list, "Minuman Dingin").findViewById<View>(R.id.optionMenu).performClick()
        // Popup item 1 opens the same add dialog prefilled with the name, which makes it the edit
        // path, as the next assertion checks.
        popupItem(1)
        form = dialogView(activity, "dialog", velrolia.tech.pasarind.fragment.DialogAddProductCategoryFragment::class.java)
        assertEquals("Minuman Dingin", form.findViewById<EditText>(R.id.categoryNameEdt).text.toString())
        type(form, R.id.categoryNameEdt, "Minuman Segar")
        form.findViewById<View>(R.id.savedBtn).performClick()
        driver.await("category renamed") { backendRecord("categories", "label", "Minuman Segar") != null }

        row(list, "Minuman Segar").findViewById<View>(R.id.optionMenu).performClick()
        // Popup item 2 followed by confirm is the delete path; the wait after it needs both the
        // record and its row to be gone.
        popupItem(2)
        confirm()
        driver.await("category deleted") { backendRecord("categories", "label", "Minuman Segar") == null }
        driver.await("list without it") { !texts(activity).contains("Minuman Segar") }
    }

    /** On the product form the owner opens the unit picker, adds a unit (it becomes the product's unit),
     *  renames it and deletes it. */
    @Test
    fun ownerManagesProductUnits() {
        val activity = ownerOpensProducts()
        row(shown(activity).requireView().findViewById(R.id.mRecyclerView), "Teh Tarik").performClick()
        awaitInner(activity, R.id.addNewProductFragment)
        val product = shown(activity).requireView()
        driver.await("detail loaded") { product.findViewById<EditText>(R.id.productNameEdt).text.toString() == "Teh Tarik" }

        product.findViewById<View>(R.id.productUnitLyt).performClick()
        val picker = dialogView(activity, "DialogSelectProductUnit", velrolia.tech.pasarind.fragment.dialog.DialogSelectProductUnit::class.java)
        val units = picker.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Waiting for the existing "Porsi" unit makes sure the picker's list has loaded before a
        // new unit is added.
        row(units, "Porsi")
        picker.findViewById<View>(R.id.rightMenuLyt).performClick()
        val form = dialogView(activity, "dialog", velrolia.tech.pasarind.fragment.DialogAddProductUnitFragment::class.java)
        type(form, R.id.nameEdt, "Gelas")
        form.findViewById<View>(R.id.savedBtn).performClick()
        driver.await("unit saved") { backendRecord("productUnits", "name", "Gelas") != null }
        // A saved unit is expected to become the product's unit on the form still behind the
        // dialogs.
        driver.await("unit chosen") { product.findViewById<TextView>(R.id.productUnitTxt).text.toString() == "Gelas" }
        assertEquals(R.id.addNewProductFragment, driver.innerDestination(activity))
        // The outer navigation is expected to stay on the dashboard, so adding a unit must not
        // leave the product form.
        assertEquals(R.id.dashboardFragment, driver.destination(activity))

        product.findViewById<View>(R.id.productUnitLyt).performClick()
        val again = dialogView(activity, "DialogSelectProductUnit", velrolia.tech.pasarind.fragment.dialog.DialogSelectProductUnit::class.java)
        val rows = again.findViewById<RecyclerView>(R.id.mRecyclerView)
        // In the unit picker, the row menu is opened from editLyt rather than from an optionMenu
        // view.
        row(rows, "Gelas").findViewById<View>(R.id.editLyt).performClick()
        popupItem(1)
        val rename = dialogView(activity, "dialog", velrolia.tech.pasarind.fragment.DialogAddProductUnitFragment::class.java)
        assertEquals("Gelas", rename.findViewById<EditText>(R.id.nameEdt).text.toString())
        type(rename, R.id.nameEdt, "Gelas Besar")
        rename.findViewById<View>(R.id.savedBtn).performClick()
        driver.await("unit renamed") { backendRecord("productUnits", "name", "Gelas Besar") != null }

        row(rows, "Gelas Besar").findViewById<View>(R.id.editLyt).performClick()
        popupItem(2)
        confirm()
        driver.await("unit deleted") { backendRecord("productUnits", "name", "Gelas Besar") == null }
        // All rows containing "Gelas" must be gone, which also covers the old name "Gelas" from
        // before the rename.
        driver.await("picker without it") { ScreenWatch.visibleTexts(rows).none { it.contains("Gelas") } }
    }

    /** The owner picks a photo from the gallery for a product, crops it in the editor and saves the product; the next
     *  product form takes its own photo too. */
    @Test
    fun ownerGivesAProductAPhotoFromTheGallery() {
        val activity = ownerOpensProducts()
        // a picture in the gallery; the user allows the camera
        val picture = java.io.File(driver.app.cacheDir, "gallery.png")
        val bitmap = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(android.graphics.Color.rgb(200, 120, 40))
        picture.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // Camera permission is granted first, so the image source dialog can open without a
        // permission request getting in the way.
        org.robolectric.Shadows.shadowOf(driver.app).grantPermissions(android.Manifest.permission.CAMERA)
        // Two products run the same steps in turn, and the second must get its own stored image
        // record rather than reuse the first one's.
        for (name in listOf("Teh Tarik", "Kopi Susu Gula Aren")) {
            awaitInner(activity, R.id.listProductOwnerFragment)
            driver.await("products listed") { texts(activity).contains(name) }
            row(shown(activity).requireView().findViewById(R.id.mRecyclerView), name).performClick()
            awaitInner(activity, R.id.addNewProductFragment)
            val screen = shown(activity)
            val form = screen.requireView()
            driver.await("detail loaded") { form.findViewById<EditText>(R.id.productNameEdt).text.toString() == name }

            form.findViewById<View>(R.id.cameraLyt).performClick()
            childDialogView(screen, velrolia.tech.pasarind.fragment.dialog.OpenImageSourceDialog::class.java)
                .findViewById<View>(R.id.galleryLyt).performClick()
            val shadow = org.robolectric.Shadows.shadowOf(activity)
            // The gallery tap should have started an activity for result with ACTION_PICK; that
            // same intent is answered below.
            val pick = shadow.nextStartedActivityForResult
            assertEquals(android.content.Intent.ACTION_PICK, pick.intent.action)
            // The result is sent back through the activity shadow with RESULT_OK and the file URI,
            // which leads on to the photo editor dialog.
            shadow.receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                android.content.Intent().setData(android.net.Uri.fromFile(picture)))

            val editor = childDialogView(screen, velrolia.tech.pasarind.fragment.dialog.PhotoEditorDialog::class.java)
            // One right rotation before Done means the image comes back through the editor instead
            // of going through unchanged.
            editor.findViewById<View>(R.id.buttonRotateRight).performClick()
            editor.findViewById<View>(R.id.buttonDone).performClick()
            driver.await("photo shown") { form.findViewById<android.widget.ImageView>(R.id.productImg).drawable != null }

            form.findViewById<View>(R.id.submitBtn).performClick()
            // Json.string may give null, so the comparison with true covers both a missing image
            // field and an empty one.
            driver.await("photo saved") { Json.string(backendProduct(name), "image")?.isNotEmpty() == true }
            // The newest productImages record is taken as the one just saved, and it must belong
            // to this product's id.
            val stored = driver.backend.store().records("productImages").last()
            assertEquals(Json.number(backendProduct(name), "id"), Json.number(stored, "productId"))
            // More than 100 characters of stored data shows that image content was actually
            // uploaded, not just a short or empty value.
            assertTrue(Json.string(stored, "data")!!.length > 100)
        }
    }
}
