package velrolia.tech.pasarind.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.helper.BluetoothHelper
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.PrinterOrderHelper
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class TransactionFragment : BaseFragment() {

    private lateinit var mViewModel: SplashViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    lateinit var transactionViewModel: TransactionViewModel

    private var requestPermission = false

    /**
     * Looks up a scanned SKU and adds it as a temporary transaction line at its selling price; an
     * unknown SKU adds nothing and only shows an error dialog.
     */
    private fun getDetailVariant(sku: String) {
        val detailVariant = productOutletViewModel.getDetailVariantBySku(sku)
        if (detailVariant != null) {
            transactionViewModel.addNewTmpTransaction(
                detailVariant.id,
                detailVariant.variantId,
                detailVariant.categoryId,
                detailVariant.name,
                detailVariant.variantName,
                "",
                detailVariant.sellingPrice,
                detailVariant.image
            )
        } else {
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle("SCAN PRODUCT")
                .setDescription("Produk tidak tersedia!")
                .build()
                .show()
        }
    }

    private fun checkPermission(): Boolean {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
        // permissions are granted (0 + 0). One denial gives -1 and two give -2.
        val result = (ContextCompat.checkSelfPermission(
            requireContext(),
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
                + ContextCompat.checkSelfPermission(
            requireContext(),
            android.Manifest.permission.CAMERA
        ))

        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(), arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            ), 64207
        )
    }

    /**
     * Reads the grant results held by the view model. A null or empty array does nothing, so no
     * dialog appears and the scanner does not open.
     */
    private fun permissionResult() {
        val grantResults = mViewModel.grantResults.value
        if (grantResults != null && grantResults.isNotEmpty()) {
            // True when at least one requested permission was denied, despite the variable's name.
            val permissionGranted = grantResults.contains(PackageManager.PERMISSION_DENIED)
            if (permissionGranted) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        android.Manifest.permission.READ_PHONE_STATE
                    )
                ) {
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(
                            getString(
                                R.string.dialog_description_camera,
                                getString(R.string.app_name)
                            )
                        )
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            // Asks for the same permissions again, so this dialog can appear again
                            // after another denial.
                            override fun setOnOkListener() {
                                requestPermission()
                            }

                            override fun setOnCancelListener() {
                                mViewModel.isError().value = true
                            }

                        })
                        .build()
                        .show()
                } else {
                    // Rationale can no longer be shown, so send the user to the app settings
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(
                            getString(
                                R.string.dialog_description_camera,
                                getString(R.string.app_name)
                            )
                        )
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun setOnOkListener() {
                                directToAllowedPermissionManualy()
                            }

                            override fun setOnCancelListener() {
                                mViewModel.isError().value = true
                            }

                        })
                        .build()
                        .show()
                }
            } else {
                // Every permission was granted, so the barcode dialog can open.
                openDialogBarcode()
            }
        }

    }

    /**
     * Does nothing if the fragment is no longer attached to a context.
     */
    private fun directToAllowedPermissionManualy() {
        val c = context
        if (c != null) {
            // Set only on this path, just before the user leaves the app for the permission
            // settings.
            requestPermission = true
            // MIUI uses its own permission screen. Other devices open the standard app-details
            // settings page for this package.
            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(c)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", requireActivity().packageName, null)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Prints the order on every printer saved for the current store whose auto-print flags are
     * set. A printer with both flags gets both the bill and the kitchen ticket.
     */
    private fun printBill(order: Order) {
        val printerList = ArrayList<Printer>()
        val userFunction = UserFunction.getInstance()
        val loginSession = userFunction.loginSession

        // Without a login session or store, nothing is printed. A store with a null id is looked
        // up as id 0.
        loginSession?.store?.let { store ->
            getPrinterViewModel().findByStoreId((store.id ?: 0).toLong()).observe(viewLifecycleOwner) {
                // The observer can fire more than once, so the list is cleared to keep printers
                // from earlier emissions out of it.
                printerList.clear()
                if (!it.isNullOrEmpty()) {
                    printerList.addAll(it)
                    val printBills = printerList.filter { it.otomaticWhenSave == 1 }
                    for (printerBill in printBills) {

                        // Printers are matched to open sockets by address. A printer with no
                        // socket entry is skipped.
                        val printerSocket =
                            BluetoothHelper.getInstance().getPrinterSocket().find {
                                it.printer.address == printerBill.address
                            }
                        printerSocket?.let { socket ->
                            if (socket.socket.isConnected) {
                                PrinterOrderHelper(
                                    requireActivity(),
                                    order,
                                    socket.socket
                                ).printOut()
                            } else
                                BluetoothHelper.getInstance().startPrinterService(
                                    requireContext(),
                                    socket.printer
                                )
                        }
                    }
                    val printKitchens = printerList.filter { it.kitchenWhenSave == 1 }
                    for (printerKitchen in printKitchens) {
                        val printerSocket =
                            BluetoothHelper.getInstance().getPrinterSocket().find {
                                it.printer.address == printerKitchen.address
                            }
                        printerSocket?.let { socket ->
                            if (socket.socket.isConnected) {
                                PrinterOrderHelper(
                                    requireActivity(),
                                    order,
                                    socket.socket
                                ).printKitchen()
                            } else
                                BluetoothHelper.getInstance().startPrinterService(
                                    requireContext(),
                                    socket.printer
                                )
                        }
                    }
                }
            }
        }
    }

    companion object
}
