package velrolia.tech.pasarind.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.text.Html
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import java.io.File
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.BarcodeViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel
import velrolia.tech.pasarind.viewmodel.ProductViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import timber.log.Timber

class AddNewProductFragment : BaseFragment() {
    private var isTablet: Boolean = false

    private var requestPermission: Boolean = false

    private lateinit var mViewModel: SplashViewModel
    private lateinit var barcodeViewModel: BarcodeViewModel
    private lateinit var productUnitViewModel: ProductUnitViewModel
    internal lateinit var productViewModel: ProductViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    internal var selectedBitmap: Bitmap? = null

    // 1 opens the image source dialog, any other value opens the barcode scanner
    private var permissionCameraType = 1

    /**
     * Handles the stored permission results: shows one dialog for the first denied permission, or
     * continues to the image source dialog or the barcode scanner when all are granted.
     */
    private fun permissionResult() {
        mViewModel.grantResults.value?.let { grantResults ->
            if (grantResults.isEmpty()) {
                // An empty result array means the request ended without an answer, so nothing is
                // shown.
                return
            }
            //if user has denied any permission, then show confirmation dialog
            //Check if all permissions are granted
            var allPermissionsGranted = true
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false

                    // A true rationale flag means the system dialog can still be shown, so the
                    // request is repeated in-app. Otherwise the user chose not to be asked again
                    // and only the settings screen can grant it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        //show ConfirmationDialog and request permissions again by opening OS permission dialog if user clicks YES button
                        ConfirmationDialog.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_read_phone_state))
                                .setDescription(getString(R.string.dialog_description_camera, getString(R.string.app_name)))
                                .setOkText(getString(R.string.btn_dialog_default_yes))
                                .setCancelText(getString(R.string.btn_dialog_default_no))
                                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        requestPermission()
                                    }

                                    override fun setOnCancelListener() {
                                        mViewModel.isError().value = true
                                    }

                                }).build().show()
                        // Stops at the first denied permission so only one dialog is shown per
                        // result.
                        break
                    } else {
                        //show ConfirmationDialog and request permissions again by opening Setting menu if user clicks YES button
                        ConfirmationDialog.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_read_phone_state))
                                .setDescription(getString(R.string.dialog_description_camera, getString(R.string.app_name)))
                                .setOkText(getString(R.string.btn_dialog_default_yes))
                                .setCancelText(getString(R.string.btn_dialog_default_no))
                                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        directToAllowedPermissionManualy()
                                    }

                                    override fun setOnCancelListener() {
                                        mViewModel.isError().value = true
                                    }

                                }).build().show()
                        break
                    }
                }
            }
            if (allPermissionsGranted) {
                // Type 1 was set by the image picker path; any other value continues to the
                // barcode scanner.
                if (permissionCameraType == 1) {
                    //open dialog selection image source
                    dialogOpenImageSource()
                    return
                }
                // Clears the stored request code before navigating to the scanner.
                mViewModel.requestCode.value = null
                findNavController().navigate(R.id.barcodeFragment)
            }

        }
    }

    /**
     * open setting to allowed permission
     */
    private fun directToAllowedPermissionManualy(){
        getContext()?.let {
            // Marks that the user was sent to settings, so onResume rechecks the permission when
            // they come back.
            requestPermission = true
            // MIUI gets its own permission screen via Utils; other systems open this app's details
            // page in settings.
            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(it)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        }

    }

    override fun onResume() {
        super.onResume()

        Timber.e("onResume")

        productUnitViewModel.skuEt.observe(viewLifecycleOwner, Observer {
            it?.let {
                val sku = view!!.findViewById<EditText>(R.id.skuEdt)
                sku?.setText(it)
            }
        })
        context?.let { ctx ->
            if (requestPermission) {
                // Cleared before the check so the denial dialog appears once per return from
                // settings.
                requestPermission = false
                if (!checkPermission()) {
                    DialogCustom.Builder(ctx).setStatus(false)
                            .setTitle(getString(R.string.dialog_title_read_phone_state))
                            .setDescription(getString(R.string.err_permission_camera))
                            .build().show()
                    mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    mViewModel.isError().value = true
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        Timber.e("ONPAUSE BERJALAN")
        // Guarded because onPause can run before the view model is assigned.
        if (this::mViewModel.isInitialized) {
            // Clears the last results so they are not handled again after the fragment resumes.
            mViewModel.grantResults.value = null
            mViewModel.requestCode.value = null
            mViewModel.requestCodeActivityResult.value = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("ONDESTROY BERJALAN")
        productViewModel.image.value = null
        // Each view model is reset only if it was assigned, so leftover form values are not read
        // after this fragment is gone.
        if (this::productOutletViewModel.isInitialized) {
            productOutletViewModel.variants.value = ArrayList()
            productOutletViewModel.searchKeyword.value = ""
            productOutletViewModel.afterEdit.value = false
            productOutletViewModel.selectedCategoryId.value = 0
            productOutletViewModel.selectedCategoryList.value = java.util.ArrayList()
        }
        if (this::productUnitViewModel.isInitialized) {
            productUnitViewModel.selectedProductUnit.value = null
            productUnitViewModel.skuEt.value = null
        }
        if (this::barcodeViewModel.isInitialized) {
            barcodeViewModel.scanResult.value = ""
        }
        if (this::mViewModel.isInitialized) {
            mViewModel.grantResults.value = null
            mViewModel.requestCode.value = null
            mViewModel.requestCodeActivityResult.value = null
        }
        selectedBitmap = null
        getLifecycleActivity()?.let { ims ->
            try {
                val packageName = ims.packageName
                // Images live under external storage when it is mounted, otherwise under the cache
                // directory. The same choice picks the folder to delete.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val imageDir = File(Environment.getExternalStorageDirectory(), "$packageName/image")
                    if (imageDir.exists()) {
                        Utils.deleteDirectory(imageDir)
                    }
                } else {
                    val imageDir = File(ims.cacheDir, "$packageName/image")
                    if (imageDir.exists()) {
                        Utils.deleteDirectory(imageDir)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Group, item id and order are all 1. The id must match the check in
        // onOptionsItemSelected. The leading space separates the text from the icon.
        menu.add(1, 1, 1, Html.fromHtml("&nbsp; " + getString(R.string.save_toolbar_menu))).let {
            context?.getDrawable(R.drawable.ic_save_white_24dp)?.apply { setTint(ContextCompat.getColor(requireContext(), R.color.white)) }
            // Only tablets show the icon next to the text.
            if (isTablet) it.setIcon(R.drawable.ic_save_white_24dp)
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Id 1 is the save item added in onCreateOptionsMenu.
            1 -> {
                submitData()
            }
        }
        return true
    }

    companion object

}
