package velrolia.tech.pasarind.jobs

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Json
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.fragment.UpgradeAccountFragment
import velrolia.tech.pasarind.fragment.dialog.CameraIdDialog2
import velrolia.tech.pasarind.fragment.dialog.CameraSelfieDialog2
import velrolia.tech.pasarind.fragment.dialog.KtpDetailDialog
import velrolia.tech.pasarind.fragment.dialog.ListUniversalDialog
import velrolia.tech.pasarind.fragment.dialog.PhotoEditorDialog2
import velrolia.tech.pasarind.start.ScreenWatch
import velrolia.tech.pasarind.util.UserFunction
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Upgrade the account: an owner whose identity has not been checked sees on his phone home that his outlet may
 * not take QRIS yet, photographs his ID card (read by the backend stand-in) and a selfie, checks the card's details
 * and sends them; the stand-in then reports the outlet able to take QRIS. The camera does not run on this host:
 * the camera dialogs' fallback camera view takes the newest picture of the device's gallery.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class UpgradeJobsTest {

    private lateinit var driver: AppDriver

    @Before
    fun start() {
        driver = AppDriver()
        val store = driver.backend.store()
        store.accountByUsername("owner@toko.test").addProperty("active", 2)
        store.outlet(1).addProperty("ptenStatusCode", "01")
        store.outlet(1).addProperty("ptenStatusTitle", "Upgrade akun")
        store.outlet(1).addProperty("ptenStatusMessage", "Upgrade akun Anda untuk menerima QRIS.")
        Robolectric.buildContentProvider(DeviceMediaStore::class.java).create("media")
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stop() {
        driver.stop()
    }

    private fun screen(activity: MainActivity): Fragment = driver.innerHost(activity)!!.childFragmentManager.primaryNavigationFragment!!

    private fun <T : DialogFragment> dialogOf(fm: FragmentManager, type: Class<T>): T {
        var found: T? = null
        driver.await("dialog ${type.simpleName}") {
            @Suppress("UNCHECKED_CAST")
            found = fm.fragments.lastOrNull { type.isInstance(it) } as T?
            found?.view != null
        }
        return found!!
    }

    /** A picture in the device's gallery (the shared Pictures folder). */
    private fun pictureInGallery(name: String, color: Int) {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        folder.mkdirs()
        val bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        File(folder, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Takes a picture in a camera dialog: the preview fails here, so its fallback view takes it. */
    private fun capture(dialog: DialogFragment) {
        val fallback = dialog.requireView().findViewById<View>(R.id.cameraView)
        driver.await("fallback camera") { fallback.visibility == View.VISIBLE }
        dialog.requireView().findViewById<View>(R.id.btnCapture).performClick()
    }

    @Test
    fun theOwnerUpgradesWithHisIdCardAndSelfieAndHisOutletMayTakeQris() {
        UserFunction.instance.isFirstTime = false
        val activity = driver.launch()
        driver.submitLogin(activity, "owner@toko.test", "owner123")
        driver.chooseOutlet(activity, "Menteng")
        driver.awaitDestination(activity, R.id.dashboardFragment)
        driver.await("phone home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
        val status = activity.findViewById<View>(R.id.ptenStatusLyt)
        driver.await("QRIS status asks for the upgrade") { status.isShown }
        status.performClick()
        driver.await("upgrade") { driver.innerDestination(activity) == R.id.upgradeAccountFragment }
        val upgrade = screen(activity) as UpgradeAccountFragment
        val root = upgrade.requireView()

        // the ID card: photographed, cropped, read by the stand-in, checked and completed
        pictureInGallery("ktp.png", Color.BLUE)
        root.findViewById<View>(R.id.idCardLyt).performClick()
        capture(dialogOf(upgrade.childFragmentManager, CameraIdDialog2::class.java))
        val editor = dialogOf(upgrade.childFragmentManager, PhotoEditorDialog2::class.java)
        editor.requireView().findViewById<View>(R.id.buttonDone).performClick()
        val ktp = dialogOf(upgrade.childFragmentManager, KtpDetailDialog::class.java)
        val details = ktp.requireView()
        driver.await("card read") { details.findViewById<View>(R.id.successLyt).visibility == View.VISIBLE }
        assertEquals("3171010101800001", details.findViewById<EditText>(R.id.etKtp).text.toString())
        assertEquals("Budi Santoso", details.findViewById<EditText>(R.id.etNameKtp).text.toString())
        details.findViewById<EditText>(R.id.etPlaceKtp).setText("Jakarta")
        details.findViewById<EditText>(R.id.etBirthDateKtp).setText("17-08-1980")
        details.findViewById<EditText>(R.id.etAddressKtp).setText("Jl. Cikini Raya No. 10")
        details.findViewById<View>(R.id.genderSpinner).performClick()
        val genders = dialogOf(ktp.childFragmentManager, ListUniversalDialog::class.java)
        val list = genders.requireView().findViewById<RecyclerView>(R.id.vRecycler)
        driver.await("genders") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        details.findViewById<View>(R.id.btnSave).performClick()
        driver.await("ID card taken") { root.findViewById<View>(R.id.idChecklist).visibility == View.VISIBLE }
        assertEquals(1, driver.backend.store().records("ocrImages").size)

        // the selfie
        pictureInGallery("selfie.png", Color.GREEN)
        root.findViewById<View>(R.id.selfieLyt).performClick()
        capture(dialogOf(upgrade.childFragmentManager, CameraSelfieDialog2::class.java))
        driver.await("selfie taken") { root.findViewById<View>(R.id.selfieChecklist).visibility == View.VISIBLE }

        // the card type, then send and confirm
        root.findViewById<Spinner>(R.id.idCardSpinner).setSelection(1)
        ScreenWatch.runUntil(timeoutMs = 200) { false }
        root.findViewById<View>(R.id.submitBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        driver.await("upgrade sent") { driver.backend.store().records("accountValidations").isNotEmpty() }
        val sent = driver.backend.store().records("accountValidations").single()
        assertEquals(listOf("KTP", "3171010101800001", "Budi Santoso", "Jakarta", "17-08-1980"),
            listOf("id_type", "id_no", "namaLengkap", "placeBirth", "birth").map { Json.string(sent, it) })
        assertTrue(Json.string(sent, "imageOfUser")!!.isNotBlank())

        // the stand-in now reports the account active and the outlet able to take QRIS
        assertEquals(1L, Json.number(driver.backend.store().accountByUsername("owner@toko.test"), "active"))
        assertEquals("00", Json.string(driver.backend.store().outlet(1), "ptenStatusCode"))
        driver.await("success shown") { driver.latestDialogTexts().contains(activity.getString(R.string.dialog_content_upgrade)) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        driver.await("back home") { driver.innerDestination(activity) == R.id.dashboardMenuFragmentNew }
    }
}

/**
 * The device's media store, which Android provides and Robolectric does not: pictures added to it
 * (MediaStore.Images.Media.insertImage, as the camera dialogs' callers do) are kept as files and read back by their
 * content Uri.
 */
class DeviceMediaStore : ContentProvider() {

    private fun fileOf(uri: Uri): File = File(context!!.cacheDir, "media-store/" + uri.path!!.replace('/', '_'))

    override fun onCreate(): Boolean = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val folder = File(context!!.cacheDir, "media-store").apply { mkdirs() }
        val added = Uri.withAppendedPath(uri, ((folder.list()?.size ?: 0) + 1).toString())
        val file = fileOf(added).apply { createNewFile() }
        // the resolver's streams for the picture (Robolectric's file descriptors can't be closed on this JDK)
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(added) { FileOutputStream(file) }
        shadowOf(context!!.contentResolver).registerInputStreamSupplier(added) { FileInputStream(file) }
        return added
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 1

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (fileOf(uri).delete()) 1 else 0

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String = "image/jpeg"
}
