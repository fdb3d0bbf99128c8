package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel

class AddNewProductFragment : BaseFragment() {
    /**
     * Null until a price is read from a non-empty field in generateBundleVariant.
     */
    private var sellingPrice: Int? = null
    private var capitalPrice: Int? = null
    /**
     * Null means a new product; set means the screen edits an existing one.
     */
    private var currentProductId: Int? = null

    private var selectedProductUnit: ProductUnit? = null

    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var takeCamera: TakeCamera
    private var sku: String = ""
    private var hasRecipe: Boolean = false
    /**
     * Stock is treated as unlimited unless changed.
     */
    private var unlimited: Boolean = true
    private var sendMinStockNotif: Boolean = false
    private var minStockNotif: Int? = null

    private var shareSocialMediaURL: String = ""
    private var productUrl: String = ""

    private var itemListOutlet = ArrayList<Outlet>()
    private lateinit var adapterOutlet: SelectedOutletAdapter
    private var selectedOutlet = ArrayList<Outlet>()

    private var alreadyGetDetailOrder: Boolean = false

    private lateinit var reqPermission: ActivityResultLauncher<Array<String>>
    private lateinit var reqOpenCamera: ActivityResultLauncher<Intent>
    private lateinit var reqOpenGallery: ActivityResultLauncher<Intent>
    private lateinit var perm: Array<String>
    private var requestPermission: Boolean = false

    private val eventView22 = { view: View ->
        ConfirmationDialog.Builder(requireContext())
            .setTitle(getString(R.string.dialog_title_delete_product))
            .setDescription(getString(R.string.dialog_content_delete_product))
            .setOkText(getString(R.string.btn_dialog_default_yes))
            .setCancelText(getString(R.string.btn_dialog_default_no))
            .setListener(EventView13Listener(this))
            .build().show()
        Unit
    }

    /**
     * Sets every outlet's isCheck to the box state before refreshing the list and recalculating,
     * so calculateCheckStore sees the new selection. The label flips so the box offers the
     * opposite action.
     */
    private val eventView23 = { buttonView: CompoundButton, b: Boolean ->
        for (item in itemListOutlet)
            item.isCheck = b

        adapterOutlet.notifyDataSetChanged()

        if (b) requireView().findViewById<CheckBox>(R.id.selectAll)?.text = getString(R.string.unselect_all) else
            requireView().findViewById<CheckBox>(R.id.selectAll)?.text = getString(R.string.select_all)
        calculateCheckStore()
        Unit
    }

    // Editing a product loads its outlets; a new product loads the full outlet list
    private val eventView26 = { view: View ->
        currentProductId?.let {
            // Product detail is fetched only while alreadyGetDetailOrder is false. Once it is set,
            // the outlets are assumed loaded and only the list is shown, with the loading and
            // error views hidden.
            if (!alreadyGetDetailOrder) getDetailProduct(it)
            else {
                requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.VISIBLE
            }
        } ?: getListOutlet()
        Unit
    }

    /**
     * Requires currentProductId to be set. On a new product the !! throws. On success the screen
     * is popped; on error the server message is shown.
     */
    internal fun deleteProduct() {
        productOutletViewModel.deleteProduct(currentProductId!!).observe(viewLifecycleOwner) {
            it?.run {
                when (this.status) {
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        findNavController().popBackStack()
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_delete_product))
                            .setDescription(this.message)
                            .build().show()
                    }
                }
            }
        }
    }

    /**
     * Reads SKU and the notification checkbox from the view at call time, overwriting the fields.
     * Selling price, capital price and minimum stock are put only when their trimmed text is
     * non-empty, so a receiver must treat a missing key as unset. An emptied field leaves its
     * earlier value in the property but still omits the key.
     */
    private fun generateBundleVariant(): Bundle {
        val bundle = Bundle()
        sku = requireView().findViewById<EditText>(R.id.skuEdt).trim()
        sendMinStockNotif = requireView().findViewById<CheckBox>(R.id.notifMinimumStockCheckbox).isChecked

        bundle.putString("ARG_SKU", sku)
        bundle.putBoolean("ARG_HAS_RECIPE", hasRecipe)
        bundle.putBoolean("ARG_UNLIMITED_STOCK", unlimited)
        bundle.putBoolean("ARG_NOTIF_MINIMUM_STOCK", sendMinStockNotif)
        bundle.putParcelable("ARG_PRODUCT_UNIT", selectedProductUnit)
        bundle.putParcelableArrayList("ARG_SELECTED_OUTLET_ID", selectedOutlet)
        bundle.putString("ARG_SHARE_SOCIAL_MEDIA_URL", shareSocialMediaURL)
        bundle.putString("ARG_PRODUCT_URL", productUrl)

        if (requireView().findViewById<EditText>(R.id.sellingPriceEdt).trim().isNotEmpty()) {
            sellingPrice = requireView().findViewById<EditText>(R.id.sellingPriceEdt).getIntVal()
            bundle.putInt("ARG_SELLING_PRICE", sellingPrice!!)
        }

        if (requireView().findViewById<EditText>(R.id.capitalPriceEdt).trim().isNotEmpty()) {
            capitalPrice = requireView().findViewById<EditText>(R.id.capitalPriceEdt).getIntVal()
            bundle.putInt("ARG_CAPITAL_PRICE", capitalPrice!!)
        }

        if (requireView().findViewById<EditText>(R.id.minimumStockEdt).trim().isNotEmpty()) {
            minStockNotif = requireView().findViewById<EditText>(R.id.minimumStockEdt).getIntVal()
            bundle.putInt("ARG_MINIMUM_STOCK", minStockNotif!!)
        }

        return bundle
    }

    /**
     * True only when both storage-write and camera are granted; either one missing gives false.
     */
    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun reqPermission() {
        reqPermission.launch(perm)
    }

    /**
     * Any source other than "camera" opens the image picker. Results come back through the
     * matching launcher.
     */
    internal fun openSource(source: String) {
        if (source == "camera") {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            reqOpenCamera.launch(takePictureIntent)
        } else {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            reqOpenGallery.launch(intent)
        }
    }

    /**
     * These results go to the activity's onRequestPermissionsResult under this request code, not
     * to reqPermission.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ),
            64207
        )
    }

    /**
     * The dialog can be cancelled by back press or an outside touch. Those cancels show the
     * message below. The buttons only dismiss, which does not fire the cancel listener.
     */
    private fun dialogOpenImageSource() {
        val dialogSource = Dialog(requireContext())
        dialogSource.window
        dialogSource.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogSource.setContentView(R.layout.dialog_source_photo)
        dialogSource.setCancelable(true)
        dialogSource.setCanceledOnTouchOutside(true)

        val llParent: LinearLayout = dialogSource.findViewById(R.id.llParent)
        val rlCamera: LinearLayout = dialogSource.findViewById(R.id.rlCamera)
        val rlGallery: LinearLayout = dialogSource.findViewById(R.id.rlGallery)
        val rlCancel: LinearLayout = dialogSource.findViewById(R.id.rlCancel)

        // Dismissed before launching so the dialog is not left over the picker.
        rlGallery.setOnClickListener {
            dialogSource.dismiss()
            takeCamera.OpenGallery(28829)
        }

        rlCamera.setOnClickListener {
            dialogSource.dismiss()
            takeCamera.OpenCamera(38829)
        }
        // After the fragment's view is destroyed, view is null, so a Toast on the activity
        // replaces the Snackbar.
        dialogSource.setOnCancelListener { dialog ->
            if (view == null)
                Toast.makeText(
                    lifecycleActivity as Context,
                    getString(R.string.err_cancel_take_camera), Toast.LENGTH_SHORT
                ).show() else Snackbar.make(
                view!!,
                getString(R.string.err_cancel_take_camera),
                Snackbar.LENGTH_LONG
            )
                .show()
        }

        rlCancel.setOnClickListener { dialogSource.dismiss() }

        MyApplication.instance.getViewsByTag(requireContext(), llParent)
        dialogSource.show()
    }

    /**
     * Focus is cleared before the form is read. A null currentProductId means insert, otherwise
     * edit.
     */
    private fun submitData() {
        clearFocus()
        val requestBody = fetchFormData()
        if (currentProductId == null) productOutletViewModel.insertSingle(requestBody)
            .observe(viewLifecycleOwner) {
                it?.run {
                    when (this.status) {
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }
                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            // After an insert the screen is simply popped.
                            findNavController().popBackStack()
                        }
                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_insert_product))
                                .setDescription(this.message)
                                .build().show()
                        }
                    }
                }
            } else productOutletViewModel.editProduct(requestBody).observe(viewLifecycleOwner) {
            it?.run {
                when (this.status) {
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        // After an edit it navigates to AddNewFragment with a success message
                        // instead of popping.
                        findNavController().navigate(
                            R.id.AddNewFragment, bundleOf(
                                "ARG_SHOW_SNACKBAR_MESSAGE" to getString(R.string.detail_product_success_message))
                        )
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_edit_product))
                            .setDescription(this.message)
                            .build().show()
                    }
                }
            }
        }
    }

}
