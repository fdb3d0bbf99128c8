package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.activity.MainActivity
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.extension.addIdrFormatEvent
import velrolia.tech.pasarind.extension.addThousandFormat
import velrolia.tech.pasarind.fragment.dialog.OpenImageSourceDialog
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

class AddNewProductFragment : BaseFragment(){

    private var tooltip: SimpleTooltip? = null
    private lateinit var adapterOutlet: SelectedOutletAdapter

    /**
     * Null means a new product is being added. A value means an existing product is being edited.
     */
    private var currentProductId: Int? = null

    private lateinit var mViewModel: SplashViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var productUnitViewModel: ProductUnitViewModel
    private var takeCamera: TakeCamera? = null

    /**
     * Starts true, matching the stock switch being off. It is kept in step with the switch by its
     * listener.
     */
    private var unlimited = true
    private var itemListOutlet: ArrayList<Outlet> = arrayListOf()
    private var selectedOutlet: ArrayList<Outlet> = arrayListOf()

    // 1 = product photo, 2 = barcode scanner
    private var permissionCameraType = 1

    /**
     * The callback does something only when every requested permission was granted. It reads
     * permissionCameraType, so that field must be set before the launch to pick the destination.
     */
    private val reqPermission: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.values.all { it }) {
                if (permissionCameraType == 2) {
                    findNavController().navigate(R.id.barcodeFragment)
                } else {
                    OpenImageSourceDialog.show(childFragmentManager) { }
                }
            }
        }

    companion object

    /**
     * Rebuilds selectedOutlet from scratch from the isCheck flags, keeping list order. An empty
     * outlet list gives an empty selection.
     */
    private fun calculateCheckStore() {
        selectedOutlet.clear()
        val max = itemListOutlet.size
        for (it in 0 until max) {
            if (itemListOutlet[it].isCheck) {
                selectedOutlet.add(itemListOutlet[it])
            }
        }
    }

    private fun initData() {

        mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION

        val args = this.arguments
        // The key is checked first because getInt returns 0 for a missing key. Without the check,
        // a new product would look like product id 0.
        val hasArgs = args?.containsKey("ARG_PRODUCT_ID") ?: false
        if (hasArgs) {
            this.currentProductId = args?.getInt("ARG_PRODUCT_ID")
        }
    }

    @SuppressLint("SetTextI18n", "CutPasteId")
    private fun eventView() {
        requireView().findViewById<LinearLayout>(R.id.minimumStockInfo)?.setOnClickListener {
            // A null tooltip means it is hidden. After dismissing, it is reset to null so the next
            // tap builds a fresh one.
            if (tooltip == null) {
                createTooltip()
                tooltip?.show()
            } else {
                tooltip?.dismiss()
                tooltip = null
            }
        }
        requireView().findViewById<LinearLayout>(R.id.moreDescLyt)?.setOnClickListener {
            val moreDescSwitch = requireView().findViewById<SwitchCompat>(R.id.moreDescSwitch)
            // Tapping the row only flips the switch. The switch's own listener then shows or hides
            // the extra form.
            if (moreDescSwitch != null) moreDescSwitch.isChecked =
                !moreDescSwitch.isChecked

        }
        requireView().findViewById<SwitchCompat>(R.id.moreDescSwitch)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                requireView().findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.visibility = View.VISIBLE
            }else{
                requireView().findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.visibility = View.GONE
            }
        }
        requireView().findViewById<LinearLayout>(R.id.stockAvailability)?.setOnClickListener {
            requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.isChecked =
                !requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch).isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<EditText>(R.id.minimumStockEdt)?.setText("")
            if (isChecked){
                requireView().findViewById<LinearLayout>(R.id.checkedStockLyt)?.visibility = View.VISIBLE
                unlimited = false
            }else{
                requireView().findViewById<LinearLayout>(R.id.checkedStockLyt)?.visibility = View.GONE
                unlimited = true
            }
            // The adapter may not exist yet. Either way, turning stock tracking off resets every
            // outlet's stock to null.
            if (this::adapterOutlet.isInitialized){
                if (!isChecked){
                    for (outlet in this.itemListOutlet) {
                        outlet.stock = null
                    }
                }
                adapterOutlet.isUnlimited = this.unlimited
                adapterOutlet.notifyDataSetChanged()
            }else{
                if (!isChecked){
                    for (outlet in this.itemListOutlet) {
                        outlet.stock = null
                    }
                }
            }

        }
        requireView().findViewById<SwitchCompat>(R.id.outletListSwitch)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                requireView().findViewById<LinearLayout>(R.id.listOutletLyt)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.receiptWarningTxt)?.visibility = View.VISIBLE
            }else{
                requireView().findViewById<LinearLayout>(R.id.listOutletLyt)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.receiptWarningTxt)?.visibility = View.GONE
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.productUnitLyt)?.setOnClickListener {
            // The SKU text is stored before leaving this screen so it can be restored on return.
            productUnitViewModel.skuEt = requireView().findViewById<EditText>(R.id.skuEdt)?.text.toString()
            clearFocus()
            selectUnitDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.addVariantLyt)?.setOnClickListener {
            productUnitViewModel.skuEt = requireView().findViewById<EditText>(R.id.skuEdt)?.text.toString()
            // For an existing product with variants, the first variant opens at position 0.
            // Otherwise, a new variant bundle is built.
            val arg = if (currentProductId == null) {
                generateBundleVariant()
            } else {
                val v = productOutletViewModel.variants.value
                if (v == null) {
                    generateBundleVariant()
                } else {
                    if (v.isNotEmpty()) {
                        Bundle().apply {
                            putParcelable("ARG_CURRENT_VARIANT", v[0])
                            putInt("ARG_CURRENT_VARIANT_POSITION", 0)
                        }
                    } else {
                        generateBundleVariant()
                    }
                }
            }
            findNavController().navigate(R.id.addNewVariantProduct, arg)
        }
        requireView().findViewById<LinearLayout>(R.id.tambahVariantLyt)?.setOnClickListener {
            if (currentProductId == null) {
                findNavController().navigate(R.id.addNewVariantProduct, generateBundleVariant())
            } else {
                // When editing an existing product, the variant screen is opened with no
                // arguments.
                findNavController().navigate(R.id.addNewVariantProduct)
            }
        }
        requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.addIdrFormatEvent()
        requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.addIdrFormatEvent()
        requireView().findViewById<EditText>(R.id.minimumStockEdt)?.addThousandFormat()
        requireView().findViewById<AppCompatImageView>(R.id.scannerImg)?.setOnClickListener {
            clearFocus()
            // The type is recorded before requesting permission so the result callback opens the
            // barcode scanner.
            if (!checkPermission()) {
                permissionCameraType = 2
                reqPermission()
            } else findNavController().navigate(R.id.barcodeFragment)
        }
        takeCamera = TakeCamera(requireContext())
        requireView().findViewById<RelativeLayout>(R.id.cameraLyt)?.setOnClickListener {
            clearFocus()
            if (!checkPermission()) {
                // The type is recorded before requesting permission so the result callback opens
                // the image source dialog.
                permissionCameraType = 1
                reqPermission()
            } else OpenImageSourceDialog.show(
                childFragmentManager
            ) { }
        }

        requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            submitData()
        }
        requireView().findViewById<TextView>(R.id.deleteBtn)?.setOnClickListener {
            val variant = productOutletViewModel.variants.value
            // Only the warning text differs depending on whether variants exist. Both
            // confirmations delete the product.
            if (!variant.isNullOrEmpty()) {
                MainActivity.showAlertDeleteFromParentMenu(
                    getString(R.string.delete_product_note_two), requireContext()
                ) {
                    deleteProduct()
                }
            } else {
                MainActivity.showAlertDeleteFromParentMenu(
                    getString(R.string.delete_product_note_one), requireContext()
                ) {
                    deleteProduct()
                }
            }
        }
        // Every outlet takes the checkbox state. The list is redrawn and the selection is
        // recomputed to match.
        requireView().findViewById<CheckBox>(R.id.selectAll)?.setOnCheckedChangeListener { _, isChecked ->
            for (outlet in itemListOutlet) {
                outlet.isCheck = isChecked
            }
            adapterOutlet.notifyDataSetChanged()
            calculateCheckStore()
        }
        requireView().findViewById<Button>(R.id.btnRefresh)?.setOnClickListener {
            // Navigates to this same screen again. The product id is passed so a refresh stays in
            // edit mode.
            if (currentProductId != null){
                val arg = bundleOf(
                    "ARG_PRODUCT_ID" to currentProductId
                )
                findNavController().navigate(R.id.addNewProductFragment,arg)
            }else{
                findNavController().navigate(R.id.addNewProductFragment)
            }
        }
    }

}
