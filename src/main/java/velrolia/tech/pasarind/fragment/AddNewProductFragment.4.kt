package velrolia.tech.pasarind.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddProduct
import velrolia.tech.pasarind.database.model.AssignStore
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel

class AddNewProductFragment : BaseFragment(){
    private lateinit var productUnitViewModel :ProductUnitViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private val itemListVariant: ArrayList<Variant> = ArrayList()
    private var currentProductId: Int? = null
    private var productName: String = ""
    private var sellingPrice: Int? = null
    private var sendMinStockNotif = false
    private var capitalPrice: Int? = null
    private var sku: String = ""
    private var description: String = ""
    private var unlimited = true
    private var currentVariant : Variant?= null
    private var productUnitId : Int? = null
    private var minStockNotif: Int? = null
    private var hasRecipe = false
    private val assignCategoryId: ArrayList<Int> = ArrayList()
    private val assignStoreId : ArrayList<Int> = ArrayList()
    private val assignStore: ArrayList<AssignStore> = ArrayList()
    private var selectedProductUnit: ProductUnit? = null
    private var shareSocialMediaURL: String = ""
    private var productUrl: String = ""
    private val selectedOutlet: ArrayList<Outlet> = ArrayList()
    private var defaultCategoryId = 0
    var base64Image: String? = null

    private fun onAddProductResource(resource: Resource<Any>?) {
        // A null resource is ignored. LOADING shows the loading dialog, and both SUCCESS and ERROR
        // hide it before showing their own dialog.
        resource?.let {
            when (resource.status) {
                Resource.Status.LOADING -> { Utils.showLoadingDialog(requireContext()) }
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()
                    // Data is refreshed on success before asking whether to add another product.
                    Utils.grabDataService(requireContext())
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.success_add_product))
                        .setDescription(getString(R.string.question_add_product_again))
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(AddAnotherProductListener(this))
                        .build()
                        .show()
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    // The server message is shown as given; it may be null.
                    val message = resource.message
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.page_add_product))
                        .setDescription(message)
                        .build()
                        .show()
                }
            }
        }
    }

    private fun onEditProductResource(resource: Resource<Any>?) {
        resource?.let {
            when (resource.status) {
                Resource.Status.LOADING -> { Utils.showLoadingDialog(requireContext()) }
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()
                    // Data is refreshed on success before the confirmation dialog is shown.
                    Utils.grabDataService(requireContext())
                    DialogCustom.Builder(requireContext()).setStatus(true)
                        .setTitle(getString(R.string.page_edit_product))
                        .setDescription(getString(R.string.success_edit_product))
                        .setListener(EditProductFinishedListener(this))
                        .build()
                        .show()
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    val message = resource.message
                    DialogCustom.Builder(requireContext()).setStatus(false)
                        .setTitle(getString(R.string.page_edit_product))
                        .setDescription(message)
                        .build()
                        .show()
                }
            }
        }
    }

    private fun fetchFormData(): ReqAddProduct {
        productName = trim(requireView().findViewById(R.id.productNameEdt))
        sellingPrice = requireView().findViewById<EditText>(R.id.sellingPriceEdt).getIntVal()
        sendMinStockNotif = requireView().findViewById<CheckBox>(R.id.notifMinimumStockCheckbox).isChecked
        // A blank capital price becomes null rather than zero, so "not entered" stays distinct
        // from a price of 0.
        capitalPrice = if (trim(requireView().findViewById(R.id.capitalPriceEdt)).isEmpty()) null else requireView().findViewById<EditText>(R.id.capitalPriceEdt).getIntVal()
        sku = trim(requireView().findViewById(R.id.skuEdt))
        description = trim(requireView().findViewById(R.id.descriptionEdt))
        // A minimum stock is only read when stock is not unlimited; otherwise it is sent as null.
        minStockNotif = if (!unlimited) requireView().findViewById<EditText>(R.id.minimumStockEdt).getIntVal() else null

        // These lists are cleared before refilling so that repeated calls do not pile up entries.
        // The category list always holds just defaultCategoryId.
        assignCategoryId.clear()
        assignCategoryId.add(defaultCategoryId)
        assignStoreId.clear()
        assignStore.clear()
        selectedOutlet.indices.forEach {
            // Every selected outlet must have an id; a null id throws here and no request is
            // built.
            assignStoreId.add(selectedOutlet[it].id!!)
            assignStore.add(AssignStore(
                userOutletId = selectedOutlet[it].id!!,
                stock = selectedOutlet[it].stock
            ))
        }

        val variant = ArrayList<Variant>()
        // With no variants in the view model, one variant is built from the form. Its id is
        // currentVariant's id, or null when there is no current variant.
        if(productOutletViewModel.variants.value.isNullOrEmpty()){
            variant.add(
                Variant(
                    id = currentVariant?.id,
                    name = productName,
                    retailPrice = sellingPrice,
                    purchasePrice = capitalPrice,
                    code = sku,
                    description = description,
                    unlimitedStock = unlimited,
                    hasRecipe = hasRecipe,
                    productUnitId = productUnitId,
                    stock = null,
                    minStock = minStockNotif,
                    sendMinStockNotif = sendMinStockNotif,
                    productUnit = selectedProductUnit,
                    assignStoreId = selectedOutlet,
                    assignStore =  assignStore,
                    uriShareSocialMedia = shareSocialMediaURL,
                    uriShareGeneral = productUrl
                )
            )
        }
        else{
            productOutletViewModel.variants.value?.let {
                variant.clear()
                // Exactly one existing variant keeps its server id, and the form's values
                // overwrite its fields. The name comes from the form only while itemListVariant is
                // empty; otherwise the variant keeps its own name.
                if(it.isNotEmpty() && it.size == 1){
                    variant.add(
                        Variant(
                            id = it[0].id,
                            name = if(itemListVariant.isEmpty()) productName else it[0].name,
                            retailPrice = sellingPrice,
                            purchasePrice = capitalPrice,
                            code = sku,
                            description = description,
                            unlimitedStock = unlimited,
                            hasRecipe = hasRecipe,
                            productUnitId = productUnitId,
                            stock = null,
                            minStock = minStockNotif,
                            sendMinStockNotif = sendMinStockNotif,
                            productUnit = selectedProductUnit,
                            assignStoreId = selectedOutlet,
                            assignStore =  assignStore,
                            uriShareSocialMedia = shareSocialMediaURL,
                            uriShareGeneral = productUrl
                        )
                    )
                }
                else variant.addAll(it)
            }
        }

        return ReqAddProduct(currentProductId, productName, assignCategoryId, defaultCategoryId, variant, base64Image)
    }

    internal fun clearFormData(){
        // requireView() throws if the fragment has no view yet, so this must run only while the
        // view exists.
        requireView().findViewById<ImageView>(R.id.productImg)?.apply { visibility = View.GONE }
        requireView().findViewById<EditText>(R.id.productNameEdt)?.setText("")
        requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.setText("")
        requireView().findViewById<CheckBox>(R.id.notifMinimumStockCheckbox)?.isChecked = false
        requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.setText("")
        requireView().findViewById<EditText>(R.id.skuEdt)?.setText("")
        requireView().findViewById<EditText>(R.id.descriptionEdt)?.setText("")
        requireView().findViewById<TextView>(R.id.productUnitTxt)?.text = ""
        requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.isChecked = false

        itemListVariant.clear()
        // Nulling the variants makes the next fetchFormData take the single-variant-from-form
        // branch.
        productOutletViewModel.variants.value = null
        productUnitViewModel.selectedProductUnit.value = null
    }
}
