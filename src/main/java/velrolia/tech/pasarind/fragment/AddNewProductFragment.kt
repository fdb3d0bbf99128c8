/*
 * Runs a product form that either creates a product or edits an existing one: name, category,
 * prices, SKU, description, stock tracking, unit, image, variants and per-outlet assignment, sent
 * through ProductOutletViewModel as insertSingle or editProduct. State is shared through
 * ViewModels scoped to the activity (variants, selected unit and category, SKU text, barcode
 * result, image bitmap, request and result codes), so the variant editor, the unit dialog and the
 * barcode scanner write there and this fragment's observers react. init must run initObject first,
 * because eventView and initUi use the ViewModels, adapters and lists it sets up. In edit mode the
 * product detail is fetched first, its variants are passed to productOutletViewModel, and only
 * then is the outlet list loaded, so outlet checks can be merged with currentSelectedOutlet.
 * onDestroy resets the shared ViewModel values so the next time the form opens it starts empty.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.adapter.VariantAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqAddProduct
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.bitmapToBase64
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AssignStore
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.extension.addIdrFormatEvent
import velrolia.tech.pasarind.extension.addThousandFormat
import velrolia.tech.pasarind.extension.getIntVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.dialog.DialogSelectProductUnit
import velrolia.tech.pasarind.fragment.dialog.OpenImageSourceDialog
import velrolia.tech.pasarind.fragment.dialog.PhotoEditorDialog
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.BarcodeViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel
import velrolia.tech.pasarind.viewmodel.ProductViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

/**
 * Both modes share one screen: a null currentProductId means a new product, and any other value
 * means that product is loaded and edited.
 */
class AddNewProductFragment : BaseFragment() {

    /**
     * These helpers take the fragment as an explicit parameter instead of using this. Because they
     * sit in the class's companion, they can still read and write its private fields, lists and
     * adapters.
     */
    companion object {
        /**
         * Bundle key for the product being edited. initData reads the same literal text, so a
         * caller that puts an Int under this key switches the form into edit mode.
         */
        const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"


        // Shows either the single product form or the variant list for the loaded
        // variants, and fills the inputs from the only variant when there is one.
        private fun handleVariantList(
            addNewProductFragment: AddNewProductFragment,
            it: List<Variant>?
        ) {
            // A null list and an empty list both skip to the outer run block, which shows the
            // plain single-product form. onDestroy stores an empty ArrayList, so a fresh form
            // opening with leftover state still lands in that branch.
            it?.takeIf { it.isNotEmpty() }?.apply {
                // Logged at error level, so the checkpoint shows up even when lower log levels are
                // filtered out.
                Timber.e("CHECKPOINT GRABVARIANT != 0")
                // If there's current product
                addNewProductFragment.currentProductId?.let {
                    // Edit product
                    if (addNewProductFragment.isTablet) (addNewProductFragment.activity as AppCompatActivity).supportActionBar?.title =
                        addNewProductFragment.productName
                    else {
                        // On phones the title is a TextView in the fragment's own toolbar layout;
                        // on tablets the activity's support action bar carries it.
                        addNewProductFragment.requireView()
                            .findViewById<TextView>(R.id.titleToolbar)?.let {
                                // productName is filled by handleDetailProduct, so the title shows
                                // the loaded product's name once the detail has arrived.
                                it.text = addNewProductFragment.productName
                            }
                    }

                    // productUrl is a relative path that handleDetailProduct fills in. It is
                    // joined to the asset base URL from UserFunction, and an empty path leaves the
                    // image view unchanged.
                    if (addNewProductFragment.productUrl.isNotEmpty()) {
                        addNewProductFragment.requireView()
                            .findViewById<ImageView>(R.id.productImg)?.let {
                                it.visibility = View.VISIBLE
                            }
                        // Disk and memory caching are both off, so each call downloads the image
                        // again. The placeholder shows until the download ends, and the result is
                        // centre-cropped and given corners of the corner_radius dimension.
                        Glide.with(addNewProductFragment.requireActivity())
                            .load(
                                UserFunction.getInstance().assetUrl + addNewProductFragment.productUrl
                            )
                            .apply(
                                RequestOptions()
                                    .transforms(
                                        CenterCrop(),
                                        RoundedCorners(addNewProductFragment.resources.getDimensionPixelSize(R.dimen.corner_radius))
                                    )
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.default_image_2)
                            )
                            .into(addNewProductFragment.requireView()
                                .findViewById<ImageView>(R.id.productImg))
                    }

                    // The list mode is chosen when the product has several variants, or when
                    // afterEdit is true even with one. For example, one variant with afterEdit
                    // false goes to the else branch and keeps the single form; two variants always
                    // show the list.
                    if (this.size > 1 || addNewProductFragment.productOutletViewModel.afterEdit.value == true) {
                        // itemListVariant is the same ArrayList handed to VariantAdapter in
                        // initObject. Changing it in place and then calling notifyDataSetChanged
                        // is how the RecyclerView gets refreshed.
                        addNewProductFragment.itemListVariant.clear()
                        addNewProductFragment.requireView()
                            .findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.let {
                                it.visibility = View.GONE
                            }
                        addNewProductFragment.requireView()
                            .findViewById<LinearLayout>(R.id.moreDescLyt)?.let {
                                it.visibility = View.GONE
                            }
                        addNewProductFragment.requireView()
                            .findViewById<LinearLayout>(R.id.addVariantLyt)?.let {
                                it.visibility = View.GONE
                            }
                        addNewProductFragment.requireView()
                            .findViewById<RelativeLayout>(R.id.sellingPriceLyt)?.let {
                                it.visibility = View.GONE
                            }
                        addNewProductFragment.requireView()
                            .findViewById<TextView>(R.id.deleteBtn)?.let {
                                it.visibility = View.GONE
                            }
                        addNewProductFragment.requireView()
                            .findViewById<LinearLayout>(R.id.listVariantLyt)?.let {
                                it.visibility = View.VISIBLE
                            }
                        addNewProductFragment.itemListVariant.clear()
                        // The list is replaced, not appended to: it was cleared just above, then
                        // the loaded variants are copied in.
                        addNewProductFragment.itemListVariant.addAll(this)
                        addNewProductFragment.adapter.notifyDataSetChanged()

                        // Inside the list branch, exactly one variant means afterEdit was true.
                        // The hidden single-form inputs are still filled from that variant, so
                        // fetchFormData, which reads them on save, sends its current values.
                        if (this.size == 1) {
                            addNewProductFragment.requireView()
                                .findViewById<EditText>(R.id.sellingPriceEdt)?.let {
                                    // String concatenation turns the number into text for the
                                    // formatted price field.
                                    it.setText("" + get(0).sellingPrice)
                                }
                            get(0).capitalPrice?.toInt()?.let { capitalPrice ->
                                addNewProductFragment.requireView()
                                    .findViewById<EditText>(R.id.capitalPriceEdt)?.let {
                                        // The capital price is truncated to Int before display.
                                        // When it is null, the field is cleared rather than left
                                        // with an older value.
                                        it.setText("" + capitalPrice)
                                    }
                            } ?: addNewProductFragment.requireView()
                                .findViewById<EditText>(R.id.capitalPriceEdt)?.setText("")

                            get(0).sku?.let { sku ->
                                addNewProductFragment.requireView()
                                    .findViewById<EditText>(R.id.skuEdt)?.let {
                                        it.setText(sku)
                                    }
                            } ?: addNewProductFragment.requireView()
                                .findViewById<EditText>(R.id.skuEdt)?.setText("")

                            get(0).description?.let { desc ->
                                addNewProductFragment.requireView()
                                    .findViewById<EditText>(R.id.descriptionEdt)?.let {
                                        it.setText(desc)
                                    }
                            } ?: addNewProductFragment.requireView()
                                .findViewById<EditText>(R.id.descriptionEdt)?.setText("")

                            // Stock
                            get(0).unlimited?.let { unlimited ->
                                addNewProductFragment.requireView()
                                    .findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.let {
                                        // The switch means stock is tracked, so it is the inverse
                                        // of unlimited. Setting it runs the listener from
                                        // eventView, which clears minimumStockEdt and updates
                                        // unlimited and the outlets' stock. That is why the
                                        // minimum stock is written further down, after this line.
                                        it.isChecked = !unlimited
                                    }
                            }
                            get(0).productUnit?.let { productUnit ->
                                addNewProductFragment.selectedProductUnit = productUnit
                                // productUnitId is kept next to selectedProductUnit because
                                // fetchFormData sends the id separately in the Variant.
                                addNewProductFragment.productUnitId = productUnit.id
                                addNewProductFragment.requireView()
                                    .findViewById<TextView>(R.id.productUnitTxt)?.let {
                                        // label_stock_unit is a format string with the unit name
                                        // as its argument. Html.fromHtml lets it carry markup.
                                        it.text =
                                            Html.fromHtml(
                                                addNewProductFragment.getString(
                                                    R.string.label_stock_unit,
                                                    productUnit.name
                                                )
                                            )
                                    }
                            }
                            get(0).minStockNotif?.toInt()?.let { minStockNotif ->
                                addNewProductFragment.requireView()
                                    .findViewById<EditText>(R.id.minimumStockEdt)?.let {
                                        // Written only after the stock switch above, so the
                                        // listener's clearing of this field does not wipe the
                                        // value again.
                                        it.setText("" + minStockNotif)
                                    }
                            }
                            get(0).sendMinStockNotif?.let { sendMinStockNotif ->
                                addNewProductFragment.requireView()
                                    .findViewById<CheckBox>(R.id.notifMinimumStockCheckbox)?.let {
                                        it.isChecked = sendMinStockNotif
                                    }
                            }

                            get(0).assignOutlet?.let {
                                // currentSelectedOutlet keeps the variant's assigned outlets.
                                // getListOutlet later copies their check, stock and assign flags
                                // onto the freshly loaded outlet list.
                                addNewProductFragment.currentSelectedOutlet.clear()
                                addNewProductFragment.currentSelectedOutlet.addAll(it)
                                run searchSelectedOutlet@{
                                    // All checks are reset first, then the outlets whose id is in
                                    // the variant's assignOutlet are checked and given its stock.
                                    // For example, loaded outlets 1, 2 and 3 with assignOutlet [2
                                    // with stock 7] leave only outlet 2 checked, with stock 7.
                                    addNewProductFragment.itemListOutlet.indices.forEach { i ->
                                        addNewProductFragment.itemListOutlet[i].isCheck = false
                                    }
                                    addNewProductFragment.itemListOutlet.indices.forEach { i ->
                                        it.indices.forEach { k ->
                                            if (it[k].id == addNewProductFragment.itemListOutlet[i].id) {
                                                addNewProductFragment.itemListOutlet[i].isCheck = true
                                                addNewProductFragment.itemListOutlet[i].stock =
                                                    it[k].stock
                                            }
                                        }
                                    }
                                    // adapterOutlet here is the SelectedOutletAdapter.
                                    addNewProductFragment.adapterOutlet.notifyDataSetChanged()
                                }
                            } ?: run {
                                // With no assigned outlets, only currentSelectedOutlet is emptied.
                                // The check flags already in itemListOutlet stay as they were.
                                addNewProductFragment.currentSelectedOutlet.clear()
                            }
                            // selectedOutlet is rebuilt from the check flags.
                            // generateBundleVariant and fetchFormData send that list, so it must
                            // follow every change to isCheck.
                            addNewProductFragment.calculateCheckStore()

                            // A product with a recipe hides the capital price field and its
                            // spacer. hasRecipe comes from the first loaded variant in
                            // handleDetailProduct.
                            if (addNewProductFragment.hasRecipe) {
                                addNewProductFragment.requireView()
                                    .findViewById<View>(R.id.capitalPriceLyt).visibility =
                                    View.GONE
                                addNewProductFragment.requireView()
                                    .findViewById<View>(R.id.capitalPriceSpacer)?.visibility =
                                    View.GONE
                            } else {
                                addNewProductFragment.requireView()
                                    .findViewById<View>(R.id.capitalPriceLyt).visibility =
                                    View.VISIBLE
                                addNewProductFragment.requireView()
                                    .findViewById<View>(R.id.capitalPriceSpacer)?.visibility =
                                    View.VISIBLE
                            }
                        }
                    } else {
                        // Editing a product with one variant and afterEdit not set: the single
                        // form is shown with its extra description toggle, its add-variant row and
                        // its selling price.
                        addNewProductFragment.requireView()
                            .findViewById<LinearLayout>(R.id.moreDescLyt)?.let {
                                it.visibility = View.VISIBLE
                            }
                        addNewProductFragment.requireView()
                            .findViewById<LinearLayout>(R.id.addVariantLyt)?.let {
                                it.visibility = View.VISIBLE
                            }
                        addNewProductFragment.requireView()
                            .findViewById<RelativeLayout>(R.id.sellingPriceLyt)?.let {
                                it.visibility = View.VISIBLE
                            }
                        // Only the owner and supervisor roles get the delete button. For any other
                        // role it keeps its previous visibility.
                        if (UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId ||
                            UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_SUPERVISOR.accountTypeId
                        ) {
                            addNewProductFragment.requireView()
                                .findViewById<TextView>(R.id.deleteBtn)?.let {
                                    it.visibility = View.VISIBLE
                                }

                        }
                        addNewProductFragment.requireView()
                            .findViewById<LinearLayout>(R.id.listVariantLyt)?.let {
                                it.visibility = View.GONE
                            }
                        // On tablets the extra-description block is always shown. On phones it
                        // follows moreDescSwitch through the listener set in eventView.
                        if (addNewProductFragment.isTablet) {
                            addNewProductFragment.requireView()
                                .findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.let {
                                    it.visibility = View.VISIBLE
                                }
                        }

                        if (addNewProductFragment.hasRecipe) {
                            addNewProductFragment.requireView()
                                .findViewById<View>(R.id.capitalPriceLyt).visibility =
                                View.GONE
                            addNewProductFragment.requireView()
                                .findViewById<View>(R.id.capitalPriceSpacer)?.visibility =
                                View.GONE
                        } else {
                            addNewProductFragment.requireView()
                                .findViewById<View>(R.id.capitalPriceLyt).visibility =
                                View.VISIBLE
                            addNewProductFragment.requireView()
                                .findViewById<View>(R.id.capitalPriceSpacer)?.visibility =
                                View.VISIBLE
                        }
                    }
                } ?: run {
                    // A new product that already has variants, added through the variant screen
                    // into the shared LiveData: the list is shown, and delete stays hidden because
                    // there is nothing saved yet to delete.
                    addNewProductFragment.requireView()
                        .findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.let {
                            it.visibility = View.GONE
                        }
                    addNewProductFragment.requireView()
                        .findViewById<LinearLayout>(R.id.moreDescLyt)?.let {
                            it.visibility = View.GONE
                        }
                    addNewProductFragment.requireView()
                        .findViewById<LinearLayout>(R.id.addVariantLyt)?.let {
                            it.visibility = View.GONE
                        }
                    addNewProductFragment.requireView()
                        .findViewById<RelativeLayout>(R.id.sellingPriceLyt)?.let {
                            it.visibility = View.GONE
                        }
                    addNewProductFragment.requireView()
                        .findViewById<TextView>(R.id.deleteBtn)?.let {
                            it.visibility = View.GONE
                        }

                    addNewProductFragment.requireView()
                        .findViewById<LinearLayout>(R.id.listVariantLyt)?.let {
                            it.visibility = View.VISIBLE
                        }
                    addNewProductFragment.itemListVariant.clear()
                    addNewProductFragment.itemListVariant.addAll(this)
                    addNewProductFragment.adapter.notifyDataSetChanged()
                }
            } ?: run {
                // No variants: the single-product form. Delete is hidden here; in edit mode
                // handleDetailProduct shows it again for owner and supervisor roles.
                addNewProductFragment.requireView()
                    .findViewById<LinearLayout>(R.id.moreDescLyt)?.let {
                        it.visibility = View.VISIBLE
                    }
                addNewProductFragment.requireView()
                    .findViewById<LinearLayout>(R.id.addVariantLyt)?.let {
                        it.visibility = View.VISIBLE
                    }
                addNewProductFragment.requireView()
                    .findViewById<RelativeLayout>(R.id.sellingPriceLyt)?.let {
                        it.visibility = View.VISIBLE
                    }
                addNewProductFragment.requireView()
                    .findViewById<TextView>(R.id.deleteBtn)?.let {
                        it.visibility = View.GONE
                    }
                addNewProductFragment.requireView()
                    .findViewById<LinearLayout>(R.id.listVariantLyt)?.let {
                        it.visibility = View.GONE
                    }
                if (addNewProductFragment.isTablet) {
                    addNewProductFragment.requireView()
                        .findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.let {
                            it.visibility = View.VISIBLE
                        }
                }
            }
        }

        // 38829: photo taken with the camera, 28829: photo picked from the gallery
        private fun onActivityRequestCode(fragment: AddNewProductFragment, integer: Int?) {
            // The result code is read from mViewModel.resultCodeActivityResult. Any code other
            // than Activity.RESULT_OK, including a null one, is reported as a cancelled capture.
            if (integer == 38829) {
                val resultCode = fragment.mViewModel.resultCodeActivityResult.value
                if (resultCode != Activity.RESULT_OK) {
                    // A Snackbar needs an attached view. When the fragment has none, a Toast on
                    // the activity is shown instead.
                    fragment.view?.let { v ->
                        Snackbar.make(
                            v,
                            fragment.getString(R.string.err_cancel_take_camera),
                            Snackbar.LENGTH_LONG
                        ).show()
                    } ?: kotlin.run {
                        Toast.makeText(
                            fragment.activity as Context,
                            fragment.getString(R.string.err_cancel_take_camera),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // The capture is processed by TakeCamera inside the coordinator layout, with
                    // target sizes 800 and 800 and the SQUARE mode. Its urifromCamera then points
                    // to the file that is passed to the rotate step.
                    fragment.takeCamera.apply {
                        onResultCamera(
                            fragment.mCoordinator as ViewGroup,
                            null,
                            800,
                            800,
                            TakeCamera.SQUARE
                        )
                    }
                    // RotateImageFragment is shown in the child fragment manager with mode 2.
                    // AddNewProductBitmapSelectedWithFile receives the bitmap it produces.
                    RotateImageFragment.show(
                        fragment.childFragmentManager,
                        2,
                        fragment.takeCamera.urifromCamera!!.toUri(),
                        AddNewProductBitmapSelectedWithFile(fragment)
                    )
                }
            } else if (integer == 28829) {
                // The same cancel handling as the camera branch, but with the gallery message.
                val resultCode = fragment.mViewModel.resultCodeActivityResult.value
                if (resultCode != Activity.RESULT_OK) {
                    fragment.view?.let { v ->
                        Snackbar.make(
                            v,
                            fragment.getString(R.string.err_cancel_get_photo_from_gallery),
                            Snackbar.LENGTH_LONG
                        ).show()
                    } ?: kotlin.run {
                        Toast.makeText(
                            fragment.activity as Context,
                            fragment.getString(R.string.err_cancel_get_photo_from_gallery),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // The picked image URI comes from the data Intent stored in
                    // mViewModel.dataActivityResult. The non-null assertion expects that value to
                    // have been set before RESULT_OK is reported.
                    RotateImageFragment.show(
                        fragment.childFragmentManager,
                        2,
                        fragment.mViewModel.dataActivityResult.value!!.data,
                        AddNewProductBitmapSelected(fragment)
                    )
                }
            }
        }

        /**
         * A null scan result leaves the SKU field untouched. Any non-null string, including an
         * empty one, replaces its text.
         */
        private fun onSkuScanned(fragment: AddNewProductFragment, s: String?) {
            if (s!=null) {
                fragment.view!!.findViewById<EditText>(R.id.skuEdt)?.setText(s)
            }
        }

        // 64207: permission request finished
        private fun onPermissionRequestCode(fragment: AddNewProductFragment, integer: Int?) {
            // Only 64207, the code requestPermission sends, leads to permissionResult. A null code
            // and any other code are ignored.
            if (integer != null && integer == 64207) {
                fragment.permissionResult()
            }
        }

    }
    /**
     * Holds the image LiveData and the category source. It is internal, so image handlers outside
     * this class can reach it.
     */
    internal lateinit var productViewModel: ProductViewModel
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var productUnitViewModel: ProductUnitViewModel
    /**
     * This activity-scoped ViewModel carries the error type, request codes, grant results and
     * activity results between the activity and this fragment.
     */
    private lateinit var mViewModel: SplashViewModel
    /**
     * Lists the variants. Its item click opens the variant editor for that variant and position.
     */
    private lateinit var adapter: VariantAdapter
    /**
     * Lists the outlets. Its item click flips isCheck and recomputes selectedOutlet.
     */
    private lateinit var adapterOutlet: SelectedOutletAdapter
    private lateinit var barcodeViewModel: BarcodeViewModel

    /**
     * Only its id is read, in fetchFormData, for the variant of a product that has no loaded
     * variants. A null value sends that variant without an id.
     */
    private var currentVariant: Variant? = null
    /**
     * Set in initData from the arguments. It chooses insert or edit in submitData, and detail
     * fetch or plain outlet load in initUi.
     */
    private var currentProductId: Int? = null
    private var selectedProductUnit: ProductUnit? = null
    /**
     * Filled from the first loaded variant. It hides the capital price, is handed to the outlet
     * adapter, and goes into the variant bundle.
     */
    private var hasRecipe = false
    /**
     * The JVM accessors are named getA and setA, so Java code reaches this property through those
     * names and not getSimpleTooltip.
     */
    @get:JvmName("getA")
    @set:JvmName("setA")
    var simpleTooltip: SimpleTooltip? = null
    /**
     * True when the single loaded variant has any outlet with isAssign. Together with hasRecipe it
     * hides the stock availability row.
     */
    private var isAssign = false
    private var sendMinStockNotif = false
    /**
     * Set just before the app settings screen opens. onResume reads it once, resets it, and checks
     * the permissions again.
     */
    private var requestPermission = false
    /**
     * Set after the first successful detail load. When the view is built again, initUi then only
     * reveals the outlet list instead of fetching the product again.
     */
    private var alreadyGetDetailOrder = false
    /**
     * The encoded image sent as the last argument of ReqAddProduct. It is written when a bitmap
     * arrives through productViewModel.image or selectedBitmap.
     */
    internal var base64Image: String? = null

    private var capitalPrice: Int? = null
    /**
     * The category sent as both the only entry of assignCategoryId and the default category. The
     * spinner listener, the selectedCategoryId observer and handleDetailProduct all update it.
     */
    var defaultCategoryId = 0
    private var productUnitId: Int? = null
    private var minStockNotif: Int? = null
    private var sellingPrice: Int? = null

    internal var fileImage: Bitmap? = null
    internal var selectedBitmap: Bitmap? = null
    var categoryId = ArrayList<Int>()
    private var sku = ""
    private var description = ""
    /**
     * Starts true, which means no stock tracking. The stock switch listener keeps it as the
     * inverse of the switch.
     */
    private var unlimited = true
    private var productName = ""
    private var assignCategoryId = ArrayList<Int>()
    private var assignStoreId = ArrayList<Int>()
    private var assignStore = ArrayList<AssignStore>()
    /**
     * Empty unless the loaded product has a social payment URL. It is copied into every variant
     * built by fetchFormData and into the variant bundle.
     */
    private var shareSocialMediaURL = ""
    /**
     * Relative image path of the loaded product. It is joined to UserFunction's asset URL for
     * display and passed on as the variant's productUrl.
     */
    private var productUrl = ""
    private lateinit var categoryAdapter: SpinnerAdapter
    /**
     * Parallel to categoryNameList, so index i holds the id and the label of the same category.
     * Ids are kept as strings, so lookups use toString before indexOf.
     */
    private val categoryIdList = ArrayList<String>()
    private val categoryNameList = ArrayList<String>()
    private var itemListVariant = ArrayList<Variant>()
    /**
     * The outlet adapter shows this list, and its Outlet objects are changed in place (isCheck,
     * stock). selectedOutlet holds references to some of the same objects.
     */
    private var itemListOutlet = ArrayList<Outlet>()
    /**
     * Derived from itemListOutlet by calculateCheckStore: only the checked outlets, in list order.
     */
    private var selectedOutlet = ArrayList<Outlet>()
    /**
     * 1 means the camera or gallery source was asked for and 2 means the barcode scanner was. It
     * is set before a permission request so the grant callback knows where to go next.
     */
    private var permissionCameraType = 1
    /**
     * Outlets assigned to the loaded single variant, matched by id when the full outlet list
     * arrives.
     */
    private var currentSelectedOutlet = ArrayList<Outlet>()

    /**
     * Read from a boolean resource, so the layout qualifiers decide it per device configuration.
     */
    var isTablet = false

    /**
     * The view is inflated without attaching it, and the parent only supplies layout parameters.
     */
    override fun provideYourFragmentView(layoutInflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View = layoutInflater.inflate(R.layout.fragment_add_new_product, parent, false)

    /**
     * The view already exists here, so the requireView calls made during init succeed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * The order matters: initObject creates the ViewModels, adapters and lists; initData sets
     * currentProductId; eventView wires listeners and TakeCamera; initUi then observes data and
     * may start network loads.
     */
    private fun init() {
        initObject()
        initData()
        eventView()
        initUi()
    }

    private fun initObject() {
        // All ViewModels use the activity as owner, so they are shared with the other screens of
        // that activity and outlive this fragment. onDestroy resets them for that reason.
        productViewModel = ViewModelProvider(requireActivity()).get(ProductViewModel::class.java)
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        productUnitViewModel = ViewModelProvider(requireActivity()).get(ProductUnitViewModel::class.java)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        barcodeViewModel = ViewModelProvider(requireActivity()).get(BarcodeViewModel::class.java)
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)

        isTablet = resources.getBoolean(R.bool.isTablet)

        // The variant is put as a Parcelable together with its position, for the
        // addNewVariantProduct destination to edit.
        adapter = VariantAdapter(requireContext(), itemListVariant) { position, variant ->
            val bundle = Bundle().apply {
                putParcelable("ARG_CURRENT_VARIANT",variant)
                putInt("ARG_CURRENT_VARIANT_POSITION",position)
            }
            findNavController().navigate(R.id.addNewVariantProduct, bundle)
        }
        // Toggling changes the Outlet object itself, then the whole list is redrawn and
        // selectedOutlet is rebuilt.
        adapterOutlet = SelectedOutletAdapter(requireContext(), itemListOutlet) { _, item ->
            item.isCheck = !item.isCheck
            adapterOutlet.notifyDataSetChanged()
            calculateCheckStore()
        }
    }


    /**
     * The same two permissions that checkPermission tests and requestPermission asks for.
     */
    val perm: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**
     * Result launchers are registered as field initializers because AndroidX requires registration
     * before the fragment reaches STARTED. Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns a
     * small thumbnail in the "data" extra.
     */
    private val reqOpenCamera = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.data != null){
            val thumbnail = it?.data?.extras!!["data"] as Bitmap?

            val resized = Bitmap.createScaledBitmap(thumbnail!!, 300, 300, true)
            // Writing the shared LiveData triggers the image observer in initUi, which shows the
            // bitmap and stores it as base64.
            productViewModel.image.value = resized
        }
    }

    /**
     * Created in eventView. dialogOpenImageSource and onActivityRequestCode use it, so neither may
     * run before eventView.
     */
    private lateinit var takeCamera: TakeCamera

    /**
     * The picked content URI goes to PhotoEditorDialog as a string, with mode 1.
     * AddNewProductGalleryBitmapHandler receives the edited bitmap.
     */
    private val reqOpenGallery = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.data != null){
            it?.data?.data?.let {
                val realUri = it.toString()
                PhotoEditorDialog.show(1, childFragmentManager, realUri, AddNewProductGalleryBitmapHandler(this))
            }
        }
    }

    private val categorySpinnerListener = object : AdapterView.OnItemSelectedListener {
        // The adapter is told the selected position, so it can mark it in the dropdown.
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            categoryAdapter.setCurrentSelectedPosition(position)
            // view can be null, for example before the spinner has drawn its selected item; in
            // that case no category is taken from this event.
            if (position >= 0 && view != null) {
                //on below line we are setting color
                val selectedTv = view?.findViewById<TextView>(R.id.spinner_tv)
                selectedTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                // Writing selectedCategoryId runs the observer in initUi, which sets
                // defaultCategoryId again and selects the same index.
                productOutletViewModel.selectedCategoryId.value = categoryIdList[position].toInt()
                defaultCategoryId = categoryIdList[position].toInt()
            }else{
                outletViewModel.selectedProvinceId.value = null
            }
        }

        // -1 tells the adapter that no row is selected.
        override fun onNothingSelected(parent: AdapterView<*>) {
            categoryAdapter.setCurrentSelectedPosition(-1)
        }
    }


    /**
     * Null means no tooltip is showing. The minimumStockInfo click either creates and shows one,
     * or dismisses it and sets this back to null.
     */
    private var tooltip: SimpleTooltip? = null
    /**
     * Flips on each result code 99, switching the container between its two background drawables.
     */
    private var alternateBG = false

    /**
     * Any denial does nothing here. Kotlin's all is true on an empty map, so a request that
     * returns no entries is treated as granted and goes on by permissionCameraType.
     */
    private val reqPermission: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.values.all { it }) {
                if (permissionCameraType == 2) {
                    findNavController().navigate(R.id.barcodeFragment)
                } else {
                    OpenImageSourceDialog.show(childFragmentManager, AddNewProductPermissionSourceHandler(this))
                }
            }
        }

    /**
     * For example, outlets A (checked), B (not checked) and C (checked) give selectedOutlet [A,
     * C]. An empty outlet list gives an empty selection.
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

        // The error type is preset to PERMISSION, so an error raised through mViewModel during
        // this screen is read as a permission problem.
        mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION

        val args = this.arguments
        // containsKey is checked first because getInt returns 0 for a missing key, and 0 would
        // otherwise put the form into edit mode for product 0.
        val hasArgs = args?.containsKey("ARG_PRODUCT_ID") ?: false
        if (hasArgs) {
            this.currentProductId = args?.getInt("ARG_PRODUCT_ID")
        }
    }

    @SuppressLint("SetTextI18n", "CutPasteId")
    private fun eventView() {
        // The first click shows the tooltip and the next one dismisses it. A dismissal caused by
        // touch leaves the field set, so the next click dismisses and clears it.
        requireView().findViewById<LinearLayout>(R.id.minimumStockInfo)?.setOnClickListener {
            if (tooltip == null) {
                createTooltip()
                tooltip?.show()
            } else {
                tooltip?.dismiss()
                tooltip = null
            }
        }
        // Tapping the row flips the switch, and the switch's own listener below then shows or
        // hides the extra form.
        requireView().findViewById<LinearLayout>(R.id.moreDescLyt)?.setOnClickListener {
            val moreDescSwitch = requireView().findViewById<SwitchCompat>(R.id.moreDescSwitch)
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
        // Tapping the row flips the stock switch. Its listener below does the actual work.
        requireView().findViewById<LinearLayout>(R.id.stockAvailability)?.setOnClickListener {
            requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.isChecked =
                !requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch).isChecked
        }
        // Every change clears the minimum stock text. Switching tracking off also sets each
        // outlet's stock to null, so fetchFormData sends no per-outlet stock when stock is
        // unlimited.
        requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<EditText>(R.id.minimumStockEdt)?.setText("")
            if (isChecked){
                requireView().findViewById<LinearLayout>(R.id.checkedStockLyt)?.visibility = View.VISIBLE
                unlimited = false
            }else{
                requireView().findViewById<LinearLayout>(R.id.checkedStockLyt)?.visibility = View.GONE
                unlimited = true
            }
            if (this::adapterOutlet.isInitialized){
                if (!isChecked){
                    for (outlet in this.itemListOutlet) {
                        outlet.stock = null
                    }
                }
                // The adapter gets the new unlimited flag, so each outlet row can show or hide its
                // stock input when the list is redrawn.
                adapterOutlet.unlimited = this.unlimited
                adapterOutlet.notifyDataSetChanged()
            }else{
                if (!isChecked){
                    for (outlet in this.itemListOutlet) {
                        outlet.stock = null
                    }
                }
            }

        }
        // The outlet list and its receipt warning show together with the switch. getListOutlet
        // turns the switch on when any outlet is checked.
        requireView().findViewById<SwitchCompat>(R.id.outletListSwitch)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                requireView().findViewById<LinearLayout>(R.id.listOutletLyt)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.receiptWarningTxt)?.visibility = View.VISIBLE
            }else{
                requireView().findViewById<LinearLayout>(R.id.listOutletLyt)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.receiptWarningTxt)?.visibility = View.GONE
            }
        }
        // The SKU typed so far is saved in productUnitViewModel before the unit dialog opens. The
        // skuEt observer in onResume puts it back into the field.
        requireView().findViewById<RelativeLayout>(R.id.productUnitLyt)?.setOnClickListener {
            productUnitViewModel.setSkuEt(requireView().findViewById<EditText>(R.id.skuEdt)?.text.toString())
            clearFocus()
            selectUnitDialog()
        }
        // A new product, or an edit with null or empty variants, sends the current form as a
        // bundle. An edit with variants opens the first variant at position 0 instead.
        requireView().findViewById<LinearLayout>(R.id.addVariantLyt)?.setOnClickListener {
            productUnitViewModel.setSkuEt(requireView().findViewById<EditText>(R.id.skuEdt)?.text.toString())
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
        // In edit mode the variant screen opens with no arguments; only a new product passes the
        // form values.
        requireView().findViewById<LinearLayout>(R.id.tambahVariantLyt)?.setOnClickListener {
            if (currentProductId == null) {
                findNavController().navigate(R.id.addNewVariantProduct, generateBundleVariant())
            } else {
                findNavController().navigate(R.id.addNewVariantProduct)
            }
        }
        // These text watchers format the typed amounts. getIntVal reads the number back in
        // generateBundleVariant and fetchFormData.
        requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.addIdrFormatEvent()
        requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.addIdrFormatEvent()
        requireView().findViewById<EditText>(R.id.minimumStockEdt)?.addThousandFormat()
        // Type 2 makes the permission callback open the barcode scanner. With permissions already
        // granted, it opens at once.
        requireView().findViewById<AppCompatImageView>(R.id.scannerImg)?.setOnClickListener {
            clearFocus()
            if (!checkPermission()) {
                permissionCameraType = 2
                reqPermission()
            } else findNavController().navigate(R.id.barcodeFragment)
        }
        takeCamera = TakeCamera(requireContext())
        // Type 1 makes the permission callback open the image source dialog. With permissions
        // already granted, the dialog opens at once.
        requireView().findViewById<RelativeLayout>(R.id.cameraLyt)?.setOnClickListener {
            clearFocus()
            if (!checkPermission()) {
                permissionCameraType = 1
                reqPermission()
            } else OpenImageSourceDialog.show(
                childFragmentManager, AddNewProductEventSourceHandler(this)
            )
        }

        requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            submitData()
        }
        // The note differs depending on whether variants are loaded; both confirmations end in
        // deleteProduct.
        requireView().findViewById<TextView>(R.id.deleteBtn)?.setOnClickListener {
            val variant = productOutletViewModel.variants.value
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
        // Every outlet takes the box's state, then the list is redrawn and selectedOutlet rebuilt,
        // so checking it selects all outlets and unchecking it selects none.
        requireView().findViewById<CheckBox>(R.id.selectAll)?.setOnCheckedChangeListener { _, isChecked ->
            for (outlet in itemListOutlet) {
                outlet.isCheck = isChecked
            }
            adapterOutlet.notifyDataSetChanged()
            calculateCheckStore()
        }
        // Reloads by navigating to this same destination again, passing the product id when there
        // is one, so a new instance goes through init from scratch.
        requireView().findViewById<Button>(R.id.btnRefresh)?.setOnClickListener {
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


    /**
     * Builds a delete confirmation for any clicked view. AddNewProductDeleteListener handles the
     * yes and no answers.
     */
    private val eventView22 = { view: View ->
        ConfirmationDialog.Builder(requireContext())
            .setTitle(getString(R.string.dialog_title_delete_product))
            .setDescription(getString(R.string.dialog_content_delete_product))
            .setOkText(getString(R.string.btn_dialog_default_yes))
            .setCancelText(getString(R.string.btn_dialog_default_no))
            .setListener(AddNewProductDeleteListener(this))
            .build().show()
        Unit
    }

    /**
     * Sets every outlet's check to the toggle state, relabels the selectAll box between unselect
     * and select, and rebuilds selectedOutlet.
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
     * The delete button is only made visible in branches where currentProductId is set, so the
     * assertion expects delete to be reachable only in edit mode. Success pops this screen; an
     * error shows the server message.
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
     * Besides building the bundle, it overwrites the sku, sendMinStockNotif and price fields with
     * the current inputs. An empty price or stock input leaves its key out, so the receiver sees
     * it as missing and not as 0.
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
        // Sends the currently checked outlets. The list must be up to date, which is why each
        // check change calls calculateCheckStore.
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
     * True only when both storage writing and camera are granted. One missing permission sends the
     * caller to a new request.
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
     * Only the exact text "camera" opens the capture intent. Any other value opens a picker
     * limited to image MIME types.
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
     * Uses the older activity-based request with code 64207, so the answer arrives at the
     * activity's onRequestPermissionsResult and not at the reqPermission launcher.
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
     * A plain Dialog with no title that can be closed by back or outside touch. Gallery uses code
     * 28829 and camera 38829, the codes onActivityRequestCode checks.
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

        rlGallery.setOnClickListener {
            dialogSource.dismiss()
            takeCamera.OpenGallery(28829)
        }

        rlCamera.setOnClickListener {
            dialogSource.dismiss()
            takeCamera.OpenCamera(38829)
        }
        // Runs on back or an outside touch. Dialog.dismiss does not call the cancel listener, so
        // the Cancel row closes the dialog without this message.
        dialogSource.setOnCancelListener { dialog ->
            if (view == null)
                Toast.makeText(
                    activity as Context,
                    getString(R.string.err_cancel_take_camera), Toast.LENGTH_SHORT
                ).show() else Snackbar.make(
                view!!,
                getString(R.string.err_cancel_take_camera),
                Snackbar.LENGTH_LONG
            )
                .show()
        }

        rlCancel.setOnClickListener { dialogSource.dismiss() }

        // The dialog's root layout goes through the same getViewsByTag pass that initUi applies to
        // the fragment view.
        MyApplication.instance.getViewsByTag(requireContext(), llParent)
        dialogSource.show()
    }

    /**
     * The keyboard is hidden before the form is read. A new product goes through insertSingle and
     * an existing one through editProduct, each observed with the view's lifecycle.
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
                            // After a successful insert the previous screen is shown again.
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
                        // After a successful edit the app navigates to AddNewFragment and passes a
                        // message under ARG_SHOW_SNACKBAR_MESSAGE.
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


    /**
     * Maps an add result to the UI. Success also calls grabDataService and asks whether to add
     * another product; AddNewProductSubmitOkListener handles the answer.
     */
    private fun onAddProductResource(resource: Resource<Any>?) {
        resource?.let {
            when (resource.status) {
                Resource.Status.LOADING -> { Utils.showLoadingDialog(requireContext()) }
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()
                    Utils.grabDataService(requireContext())
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.success_add_product))
                        .setDescription(getString(R.string.question_add_product_again))
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(AddNewProductSubmitOkListener(this))
                        .build()
                        .show()
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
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

    /**
     * Maps an edit result to the UI. Success calls grabDataService and shows a success dialog
     * whose close is handled by AddNewProductSubmitDialogListener.
     */
    private fun onEditProductResource(resource: Resource<Any>?) {
        resource?.let {
            when (resource.status) {
                Resource.Status.LOADING -> { Utils.showLoadingDialog(requireContext()) }
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()
                    Utils.grabDataService(requireContext())
                    DialogCustom.Builder(requireContext()).setStatus(true)
                        .setTitle(getString(R.string.page_edit_product))
                        .setDescription(getString(R.string.success_edit_product))
                        .setListener(AddNewProductSubmitDialogListener(this))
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

    /**
     * Reads every input, updates the matching fields, and builds the request. An empty capital
     * price becomes null, and the minimum stock is null whenever stock is unlimited.
     */
    private fun fetchFormData(): ReqAddProduct {
        productName = requireView().findViewById<EditText>(R.id.productNameEdt).trim()
        sellingPrice = requireView().findViewById<EditText>(R.id.sellingPriceEdt).getIntVal()
        sendMinStockNotif = requireView().findViewById<CheckBox>(R.id.notifMinimumStockCheckbox).isChecked
        capitalPrice = if (requireView().findViewById<EditText>(R.id.capitalPriceEdt).trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.capitalPriceEdt).getIntVal()
        sku = requireView().findViewById<EditText>(R.id.skuEdt).trim()
        description = requireView().findViewById<EditText>(R.id.descriptionEdt).trim()
        // For example, with the stock switch on, unlimited is false and the formatted minimum
        // stock is read as an Int; with the switch off it is sent as null.
        minStockNotif = if (!unlimited) requireView().findViewById<EditText>(R.id.minimumStockEdt).getIntVal() else null

        assignCategoryId.clear()
        // The request always carries exactly one category, the one chosen in the spinner or loaded
        // from the product.
        assignCategoryId.add(defaultCategoryId)
        assignStoreId.clear()
        assignStore.clear()
        // Each checked outlet becomes an id in assignStoreId and an AssignStore with its stock.
        // The non-null assertions expect every loaded outlet to have an id.
        selectedOutlet.indices.forEach {
            assignStoreId.add(selectedOutlet[it].id!!)
            assignStore.add(AssignStore(
                id = selectedOutlet[it].id!!,
                stock = selectedOutlet[it].stock
            ))
        }

        val variant = ArrayList<Variant>()
        // With no loaded variants, one variant is built from the form. It takes the product name
        // and currentVariant's id.
        if(productOutletViewModel.variants.value.isNullOrEmpty()){
            variant.add(
                Variant(
                    id = currentVariant?.id,
                    name = productName,
                    sellingPrice = sellingPrice,
                    capitalPrice = capitalPrice,
                    sku = sku,
                    description = description,
                    unlimited = unlimited,
                    hasRecipe = hasRecipe,
                    productUnitId = productUnitId,
                    stock = null,
                    minStockNotif = minStockNotif,
                    sendMinStockNotif = sendMinStockNotif,
                    productUnit = selectedProductUnit,
                    assignOutlet = selectedOutlet,
                    assignStore =  assignStore,
                    socialPaymentUrl = shareSocialMediaURL,
                    productUrl = productUrl
                )
            )
        }
        else{
            productOutletViewModel.variants.value?.let {
                variant.clear()
                // With exactly one loaded variant, its id is kept and the form values replace the
                // rest. The name stays the variant's own when itemListVariant holds entries, and
                // becomes the product name when that list is empty.
                if(it.isNotEmpty() && it.size == 1){
                    variant.add(
                        Variant(
                            id = it[0].id,
                            name = if(itemListVariant.isEmpty()) productName else it[0].name,
                            sellingPrice = sellingPrice,
                            capitalPrice = capitalPrice,
                            sku = sku,
                            description = description,
                            unlimited = unlimited,
                            hasRecipe = hasRecipe,
                            productUnitId = productUnitId,
                            stock = null,
                            minStockNotif = minStockNotif,
                            sendMinStockNotif = sendMinStockNotif,
                            productUnit = selectedProductUnit,
                            assignOutlet = selectedOutlet,
                            assignStore =  assignStore,
                            socialPaymentUrl = shareSocialMediaURL,
                            productUrl = productUrl
                        )
                    )
                }
                else variant.addAll(it)
            }
        }

        // currentProductId is null for a new product. base64Image is null when no image was
        // chosen.
        return ReqAddProduct(currentProductId, productName, assignCategoryId, defaultCategoryId, variant, base64Image)
    }

    /**
     * Resets the inputs and the shared variant and unit LiveData. A null variants value makes
     * handleVariantList show the single form again, and a null unit clears the unit label.
     */
    internal fun clearFormData(){
        requireView().findViewById<ImageView>(R.id.productImg)?.apply { visibility = View.GONE }
        requireView().findViewById<EditText>(R.id.productNameEdt)?.setText("")
        requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.setText("")
        requireView().findViewById<CheckBox>(R.id.notifMinimumStockCheckbox)?.isChecked = false
        requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.setText("")
        requireView().findViewById<EditText>(R.id.skuEdt)?.setText("")
        requireView().findViewById<EditText>(R.id.descriptionEdt)?.setText("")
        requireView().findViewById<TextView>(R.id.productUnitTxt)?.text = ""
        // CompoundButton calls its listener only when the state changes, so the stock listener
        // runs here only if tracking was on.
        requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.isChecked = false

        itemListVariant.clear()
        productOutletViewModel.variants.value = null
        productUnitViewModel.selectedProductUnit.value = null
    }

    private fun initUi() {
        // mToolbar comes from BaseFragment and becomes the activity's support action bar.
        val toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        // Tablets use the action bar's title and up arrow; phones use the layout's back area and
        // title text.
        if (isTablet) {
            (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(
                true
            )
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.page_add_product)
        } else {
            leftMenuLyt?.setOnClickListener {
                findNavController().popBackStack()
            }
            requireView().findViewById<TextView>(R.id.titleToolbar)?.text =
                getString(R.string.page_add_product)
        }

        MyApplication.getInstance().getViewsByTag(requireContext(), requireView() as ViewGroup)
        // Makes the system call onCreateOptionsMenu, which adds the save item.
        setHasOptionsMenu(true)
        // Null values, such as the reset in onDestroy, are ignored, so the last image stays on
        // screen.
        productViewModel.image.observe(viewLifecycleOwner) { bitmap ->
            if (bitmap != null) {
                requireView().findViewById<ImageView>(R.id.productImg)?.setImageBitmap(bitmap)
                base64Image = bitmapToBase64(bitmap)
            }
        }
        // The category lists are refilled on each non-empty emission, and the adapter and listener
        // are installed again. An empty list leaves the spinner as it was.
        productViewModel.getAllCategory3().observe(viewLifecycleOwner) { categories ->
            if (categories.isNotEmpty()) {
                categoryIdList.clear()
                categoryNameList.clear()
                for (i in categories.indices) {
                    categoryIdList.add(categories[i].id.toString())
                    categoryNameList.add(categories[i].label.toString())
                }
                categoryAdapter = SpinnerAdapter(
                    requireActivity(),
                    android.R.layout.simple_list_item_1,
                    categoryIdList,
                    categoryNameList
                )
                requireView().findViewById<Spinner>(R.id.categorySpinner)?.adapter = categoryAdapter
                requireView().findViewById<Spinner>(R.id.categorySpinner)?.onItemSelectedListener =
                    categorySpinnerListener
                // Maps a selected category id to its spinner index. An id that is missing gives -1
                // and leaves the spinner on its current item.
                productOutletViewModel.selectedCategoryId.observe(viewLifecycleOwner) { selectedCategoryId ->
                    if (selectedCategoryId != null) {
                        defaultCategoryId = selectedCategoryId
                        val selectedIndex =
                            categoryIdList.indexOf(selectedCategoryId.toString())
                        if (selectedIndex >= 0) {
                            requireView().findViewById<Spinner>(R.id.categorySpinner)
                                ?.setSelection(selectedIndex)
                        }
                    }
                }
            }
        }
        // At first init selectedProductUnit is normally null, so the label starts empty until the
        // unit observer or the loaded detail fills it.
        if (selectedProductUnit != null) {
            requireView().findViewById<TextView>(R.id.productUnitTxt)
                ?.apply { text = selectedProductUnit?.name }
        } else {
            requireView().findViewById<TextView>(R.id.productUnitTxt)?.apply { text = "" }
        }
        // A unit picked in DialogSelectProductUnit arrives here and sets both the id and the
        // object. A null value clears only the label and keeps the last unit.
        productUnitViewModel.selectedProductUnit.observe(viewLifecycleOwner) { selectedUnit ->
            selectedUnit?.let {
                productUnitId = null
                selectedProductUnit = null
                productUnitId = it.id
                selectedProductUnit = it
                requireView().findViewById<TextView>(R.id.productUnitTxt)
                    ?.apply { text = it.name }
            } ?: apply {
                requireView().findViewById<TextView>(R.id.productUnitTxt)?.apply { text = "" }
            }
        }
        productOutletViewModel.variants.observe(viewLifecycleOwner) { variants ->
            if (variants.isNotEmpty()) {
                adapter.addAll(variants)
            }
        }
        // handleVariantList decides which layout shows for each change of the shared variants
        // list.
        productOutletViewModel.variants.observe(viewLifecycleOwner) { variants -> handleVariantList(this, variants) }
        // The variant list uses a vertical linear layout with the default item animator.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
            DefaultItemAnimator()

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.adapter =
            adapterOutlet
        // Change animations are turned off for the outlet list, so notifyDataSetChanged after each
        // toggle redraws rows without the cross-fade. The cast expects the default animator, which
        // is a SimpleItemAnimator.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // A "barcode" argument of "1", or no such argument at all, lets a non-empty scan fill the
        // SKU. Any other value, for example "0", ignores scans.
        barcodeViewModel.scanResult.observe(viewLifecycleOwner) { barcode ->
            arguments?.getString("barcode")?.let {
                if (it == "1") {
                    if (!barcode.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.skuEdt)
                            ?.apply { text = barcode }
                    }
                }
            } ?: apply {
                if (!barcode.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.skuEdt)?.apply { text = barcode }
                }
            }
        }

        // Code 99 draws the current screen into a cached image file.
        mViewModel.requestCode.observe(viewLifecycleOwner) { requestCode ->
            if(requestCode == 99){
                takeScreenShot(requireView())
            }
        }
        // LiveData delivers only once the view lifecycle is STARTED, so clearing the value here,
        // still in the created state, keeps a leftover 99 from triggering a screenshot on first
        // start.
        mViewModel.requestCode.value = null
        // 99 flips the parent container between the two selector backgrounds. 0 and any other
        // value change nothing.
        mViewModel.requestCodeActivityResult.observe(viewLifecycleOwner) { resultCode ->
            when(resultCode){
                0 -> {}
                99 -> {
                    if(alternateBG) {
                        requireView().findViewById<ConstraintLayout>(R.id.parentContainer)?.background = AppCompatResources.getDrawable(requireContext(), R.drawable.bg_img_selector)
                        alternateBG = false
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.parentContainer)?.background = AppCompatResources.getDrawable(requireContext(),
                            R.drawable.bg_img_selector_alternate)
                        alternateBG = true
                    }
                }
            }
        }
        // A bitmap left by an image handler is shown again when the view is rebuilt. It is encoded
        // with Utils.toBase64, not the bitmapToBase64 used by the image observer.
        selectedBitmap?.let { selected ->
            requireView().findViewById<ImageView>(R.id.productImg)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.productImg)?.setImageBitmap(selected)
            base64Image = Utils.toBase64(selected)
        }
        // In edit mode the detail is fetched only once; after that, a rebuilt view only hides the
        // progress and error and shows the outlet list. A new product loads the outlet list
        // straight away.
        currentProductId?.let {
            if (!alreadyGetDetailOrder) {
                getDetailProduct(it)
            } else {
                requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility =
                    View.VISIBLE
            }
        } ?: apply {
            getListOutlet()
        }
    }



    /**
     * Always writes to the single name "image" in the cache directory, so each call replaces the
     * previous file. PNG is lossless and ignores the quality argument of 0.
     */
    @Throws(IOException::class)
    fun convertBitmapToFile(bitmap: Bitmap): File {
        val file = File(context?.cacheDir, "image")
        file.createNewFile()
        val bs = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bs)
        val bitmapdata = bs.toByteArray()
        val fos =  FileOutputStream(file)
        fos.write(bitmapdata)
        fos.flush()
        fos.close()
        return file
    }



    /**
     * The detail LiveData is observed with the view's lifecycle and every state is passed to
     * handleDetailProduct.
     */
    private fun getDetailProduct(productId: Int){
        productOutletViewModel.detail(productId).observe(
            viewLifecycleOwner,
            { resource -> handleDetailProduct(resource) })
    }


    /**
     * On success it fills the form, passes each variant to the shared ViewModel, sets the flags
     * that hide stock or capital inputs, and then loads the outlets. On error it shows a message
     * with a refresh button.
     */
    private fun handleDetailProduct(resource: velrolia.tech.pasarind.api.payload.Resource<*>?) {
        resource?.let { res ->
            when (res.status) {
                velrolia.tech.pasarind.api.payload.Resource.Status.SUCCESS -> {
                    // Set before anything else so a rebuilt view does not fetch again, even if
                    // filling the form fails further on.
                    alreadyGetDetailOrder = true
                    Utils.hideLoadingDialog()

                    view!!.findViewById<LinearLayout>(R.id.errorLyt)?.apply {
                        visibility = GONE
                    }

                    view!!.findViewById<LinearLayout>(R.id.successLyt)?.apply {
                        visibility = VISIBLE
                    }

                    if (res.data != null) {
                        // The payload is cast to ProductOutlet, so this handler only works with a
                        // detail resource of that type.
                        val data = res.data as ProductOutlet
                        if (isTablet) {
                            (activity as AppCompatActivity).supportActionBar?.title =
                                data.name.toString()
                        } else {
                            view!!.findViewById<TextView>(R.id.titleToolbar)?.apply {
                                text = data.name.toString()
                            }
                        }
                        view!!.findViewById<EditText>(R.id.productNameEdt)?.apply {
                            setText(data.name)
                        }
                        // A null or empty path skips loading and leaves the ImageView's visibility
                        // unchanged.
                        if (!data.image.isNullOrEmpty()) {
                            view!!.findViewById<ImageView>(R.id.productImg)?.apply {
                                visibility = VISIBLE
                            }
                            Glide.with(requireActivity())
                                .load(UserFunction.instance.assetUrl + data.image)
                                .apply(
                                    RequestOptions()
                                        .transforms(
                                            CenterCrop(),
                                            RoundedCorners(resources.getDimensionPixelSize(R.dimen.corner_radius))
                                        )
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .placeholder(R.drawable.default_image_2)
                                )
                                .into(view!!.findViewById<ImageView>(R.id.productImg)!!)
                        }
                        productUrl = data.image.toString()
                        productName = data.name.toString()
                        // The spinner is moved only when the category list has already loaded and
                        // contains the id; otherwise the index is -1 and only defaultCategoryId
                        // changes.
                        if (data.category != null) {
                            defaultCategoryId = data.categoryId
                            val index =
                                categoryIdList.indexOf(defaultCategoryId.toString())
                            if (index >= 0) {
                                val categorySpinner =
                                    view!!.findViewById<Spinner>(R.id.categorySpinner)
                                categorySpinner?.setSelection(index)
                            }
                        }
                        val variant = data.variants
                        //melihat stok semua assign store di tambah
                        if (variant != null) {
                            // The recipe flag comes from the first variant alone, and a null flag
                            // counts as no recipe.
                            hasRecipe = variant[0].hasRecipe ?: false
                            // Each variant's outlets become AssignStore entries, and their
                            // non-null stocks are summed. For example, outlet stocks 5, null and 3
                            // give 8; all null gives a null total.
                            for (i in variant.indices) {
                                var assignStores = arrayListOf<AssignStore>()
                                if (variant[i].assignOutlet != null) {
                                    for (j in variant[i].assignOutlet!!.indices) {
                                        val t_assing = AssignStore(
                                            variant[i].assignOutlet!![j].id,
                                            variant[i].assignOutlet!![j].stock
                                        )
                                        assignStores.add(t_assing)
                                    }
                                }

                                var totalStock: Int? = null
                                if (variant[i].assignOutlet != null) {
                                    for (j in variant[i].assignOutlet!!.indices) {

                                        if (variant[i].assignOutlet!![j].stock != null) {
                                            val stock = variant[i].assignOutlet!![j].stock!!.toInt()
                                            totalStock = totalStock ?: 0
                                            totalStock += stock
                                        }

                                    }
                                }

                                // Numeric flags become Booleans: 1 is true, any other number is
                                // false, and null stays null. The summed total is the variant's
                                // stock.
                                val t_variant = Variant(
                                    variant[i].id,
                                    variant[i].name,
                                    variant[i].sellingPrice,
                                    variant[i].capitalPrice,
                                    variant[i].sku,
                                    variant[i].description,
                                    if (variant[i].unlimited != null) variant[i].unlimited == 1 else null,
                                    variant[i].hasRecipe,
                                    variant[i].productUnitId,
                                    totalStock,
                                    variant[i].minStockNotif,
                                    if (variant[i].sendMinStockNotif != null) variant[i].sendMinStockNotif == 1 else null,
                                    variant[i].productUnit,
                                    variant[i].assignOutlet,
                                    assignStores,
                                    variant[i].socialPaymentUrl
                                )

                                // Each converted variant goes to
                                // productOutletViewModel.addVariant, whose variants LiveData feeds
                                // the observers set up in initUi.
                                productOutletViewModel.addVariant(t_variant)

                            }
                        }

                        data.sellingPrice?.let {
                            view!!.findViewById<EditText>(R.id.sellingPriceEdt)?.apply {
                                setText(it.toInt().toString())
                            }
                        }
                        data.capitalPrice?.let {
                            view!!.findViewById<EditText>(R.id.capitalPriceEdt)?.apply {
                                setText(it.toInt().toString())
                            }
                        }
                        data.sku?.let {
                            view!!.findViewById<EditText>(R.id.skuEdt)?.apply {
                                setText(it)
                            }
                        }
                        data.description?.let {
                            view!!.findViewById<EditText>(R.id.descriptionEdt)?.apply {
                                setText(it)
                            }
                        }

                        // Only 1 means unlimited; null, 0 or any other value means stock is
                        // tracked.
                        unlimited = data.unlimited == 1

                        // Setting the switch runs its listener, which clears the minimum stock
                        // field. That is why the minimum stock is filled only afterwards.
                        view!!.findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)
                            ?.isChecked = !unlimited
                        if (!data.variants.isNullOrEmpty()) {
                            data.variants!![0]?.productUnit?.let {
                                selectedProductUnit = it
                                productUnitId = selectedProductUnit?.id
                                view!!.findViewById<TextView>(R.id.productUnitTxt)?.apply {
                                    text = it.name
                                }

                            }

                            // The minimum stock and its notification are filled only when stock is
                            // tracked. Any non-zero notification flag checks the box.
                            if (!unlimited) {
                                data.variants!![0]?.minStockNotif?.let {
                                    view!!.findViewById<EditText>(R.id.minimumStockEdt)?.apply {
                                        setText(it.toString())
                                    }
                                }
                            }
                            if (!unlimited) {
                                data.variants!![0]?.sendMinStockNotif?.let {
                                    view!!.findViewById<CheckBox>(R.id.notifMinimumStockCheckbox)?.apply {
                                        isChecked = it != 0
                                    }
                                }
                            }

                            // With exactly one variant, its assigned outlets become
                            // currentSelectedOutlet. isAssign is true when any of them has
                            // isAssign.
                            if (data.variants!!.size == 1) {
                                if (data.variants!![0]?.assignOutlet != null) {
                                    currentSelectedOutlet.clear()
                                    currentSelectedOutlet.addAll(data.variants!![0]?.assignOutlet!!)
                                }
                                val selectedOV = arrayListOf<Outlet>()
                                for (i in currentSelectedOutlet.indices) {
                                    if (currentSelectedOutlet[i].isAssign) {
                                        selectedOV.add(currentSelectedOutlet[i])
                                    }
                                }

                                isAssign = !selectedOV.isNullOrEmpty()
                            }
                        }
                        // Without a social payment URL, an empty string is used instead.
                        shareSocialMediaURL = if (data.socialPaymentUrl != null) {
                            data.socialPaymentUrl.toString()
                        } else {
                            ""
                        }

                        // A recipe or an assigned outlet hides the stock availability row, and the
                        // switch is set to the loaded state once more.
                        if (hasRecipe || isAssign) {
                            view!!.findViewById<LinearLayout>(R.id.stockAvailability)
                                ?.apply {
                                    visibility = GONE
                                }
                            view!!.findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)
                                ?.isChecked = !unlimited


                        }


                        if (UserFunction.instance.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId || UserFunction.instance.accountTypeId == Account.AccountType.ROLE_SUPERVISOR.accountTypeId) {
                            view!!.findViewById<TextView>(R.id.deleteBtn)?.apply {
                                visibility = VISIBLE
                            }
                        }

                        // The outlets load only now, after currentSelectedOutlet is filled, so
                        // getListOutlet can copy the product's outlet choices onto the full list.
                        getListOutlet()
                    }
                }

                // Shows the error block with the server message and the refresh button, which
                // rebuilds this screen.
                velrolia.tech.pasarind.api.payload.Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()

                    view!!.findViewById<LinearLayout>(R.id.successLyt)?.apply {
                        visibility = GONE
                    }

                    view!!.findViewById<LinearLayout>(R.id.errorLyt)?.apply {
                        visibility = VISIBLE
                    }

                    view!!.findViewById<TextView>(R.id.errorTxt)?.apply {
                        text = res.message
                    }
                    view!!.findViewById<Button>(R.id.btnRefresh)?.apply {
                        visibility = VISIBLE
                    }
                }
                velrolia.tech.pasarind.api.payload.Resource.Status.LOADING -> Utils.showLoadingDialog(
                    requireContext()
                )
                else -> {}
            }
            Unit
        }
    }


    /**
     * Hides the soft keyboard using the focused view's window token. Any exception is printed, not
     * thrown. Then the five text fields lose focus so no formatting watcher is left mid-edit.
     */
    private fun clearFocus() {
        activity?.let {
            try {
                val currentFocus = it.currentFocus
                if (currentFocus != null) {
                    val windowToken = currentFocus.windowToken
                    val inputMethodManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    inputMethodManager.hideSoftInputFromWindow(
                            windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<EditText>(R.id.productNameEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.skuEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.descriptionEdt)?.clearFocus()
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * is open. The transaction is added to the back stack, so back closes the dialog.
     */
    private fun selectUnitDialog() {
        val fm = activity?.supportFragmentManager
        fm?.let {
            val ft = it.beginTransaction()
            val prev: Fragment? = it.findFragmentByTag("DialogSelectProductUnit")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            val newDialogFragment: DialogFragment = DialogSelectProductUnit.newInstance()
            newDialogFragment.show(ft, "DialogSelectProductUnit")
        }
    }

    /**
     * A new tooltip is built for each show. It is anchored above the minimumStockInfo row, has no
     * arrow or animation, and closes on any touch.
     */
    private fun createTooltip() {
        tooltip = SimpleTooltip.Builder(context)
                .anchorView(requireView().findViewById<LinearLayout>(R.id.minimumStockInfo))
                .text("Batas minimum stock yang harus tersedia")
                .gravity(Gravity.TOP)
                .animated(false)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(true)
                .showArrow(false)
                .contentView(R.layout.layout_tooltips, R.id.tooltipTxt)
                .build()
    }

    /**
     * Loads all outlets. In edit mode, each outlet found in currentSelectedOutlet by id takes its
     * check, stock and assign flags; in create mode, every outlet is checked and gets the default
     * stock.
     */
    private fun getListOutlet() {
        outletViewModel.search().observe(viewLifecycleOwner, { obj: Resource<ResPagination<Outlet>>? ->
            obj?.let {
                when (obj.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        obj.data?.let { it5 ->
                            it5.data?.let { mData ->
                                if (mData.isNotEmpty()) {
                                    for (i in mData.indices) {
                                        // When editing a product, keep the outlet state already chosen for it
                                        if (currentProductId != null) {
                                            for (e in currentSelectedOutlet.indices) {
                                                if (currentSelectedOutlet[e].id == mData[i].id) {
                                                    mData[i].isCheck = currentSelectedOutlet[e].isCheck
                                                    mData[i].stock = currentSelectedOutlet[e].stock
                                                    mData[i].isAssign = currentSelectedOutlet[e].isAssign
                                                }
                                            }
                                        } else {
                                            // For example, a new product with three outlets ends
                                            // with all three checked, each with UserFunction's
                                            // default stock, and the outlet switch turned on.
                                            mData[i].isCheck = true
                                            mData[i].stock = UserFunction.getInstance().getDefaultStock()
                                        }
                                    }
                                    itemListOutlet.clear()
                                    itemListOutlet.addAll(mData)
                                    // The adapter gets hasRecipe before the redraw, so the rows
                                    // can reflect a recipe product.
                                    adapterOutlet.hasRecipe = hasRecipe
                                    adapterOutlet.notifyDataSetChanged()

                                    // selectedOutlet is rebuilt after the merge, so a save right
                                    // after loading sends the outlets that are shown as checked.
                                    calculateCheckStore()
                                    requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.VISIBLE

                                    var checkedCount = 0
                                    for (i in mData.indices) {
                                        if (mData[i].isCheck) checkedCount++
                                    }
                                    // The switch is only ever turned on here. When nothing is
                                    // checked it keeps its current state.
                                    if (checkedCount > 0) {
                                        requireView().findViewById<SwitchCompat>(R.id.outletListSwitch)?.isChecked = true
                                    }
                                } else {
                                    // A successful but empty list shows the empty-box message in
                                    // place of the list.
                                    requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                                    requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_empty_box)
                                    requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.empty_outlet)
                                }
                            } ?: run {
                                // A success without a data list, or without a page at all, is
                                // shown as a parsing error with the connection icon.
                                requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                                requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_error_connection)
                                requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.json_parser_error)
                            }
                        } ?: run {
                            requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                            requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_error_connection)
                            requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.json_parser_error)
                        }
                    }
                    // A failed request shows the connection failure message with the same icon.
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                        requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_error_connection)
                        requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.failed_connect)
                    }
                    Resource.Status.LOADING -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
                    }
                }
            } ?: run {
                // A null resource only hides the progress bar.
                requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
            }
        })
    }


    /**
     * Reads the grant results stored in mViewModel. An empty array is ignored. At the first denial
     * it shows one dialog and stops: if the system would show a rationale it asks again, otherwise
     * it offers the settings screen.
     */
    private fun permissionResult() {
        mViewModel.grantResults.value?.let { grantResults ->
            if (grantResults.isEmpty()) {
                return
            }
            //if user has denied any permission, then show confirmation dialog
            //Check if all permissions are granted
            var allPermissionsGranted = true
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false

                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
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
                                        // Declining marks an error on mViewModel, and errType
                                        // stays the PERMISSION value set in initData.
                                        mViewModel.isError().value = true
                                    }

                                }).build().show()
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
            // With all granted, type 1 opens the image source dialog. Type 2 clears the request
            // code and opens the barcode scanner.
            if (allPermissionsGranted) {
                if (permissionCameraType == 1) {
                    //open dialog selection image source
                    dialogOpenImageSource()
                    return
                }
                mViewModel.requestCode.value = null
                findNavController().navigate(R.id.barcodeFragment)
            }

        }
    }

    /**
     * open setting to allowed permission
     */
    private fun directToAllowedPermissionManualy(){
        // requestPermission is set first, so onResume checks again when the user returns from
        // settings. Devices detected as MIUI use the Utils path; others open this app's details
        // screen by package URI.
        getContext()?.let {
            requestPermission = true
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

    /**
     * Each resume restores the SKU saved before the unit dialog opened. The first resume after a
     * settings visit checks the permissions again and reports an error if any is still missing.
     */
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
                requestPermission = false
                if (!checkPermission()) {
                    // A permission still missing shows the camera permission error, sets the error
                    // type to PERMISSION and raises isError.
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

    /**
     * Grant results and request codes are cleared on pause, so values left for this screen are not
     * handled again after a return. The guard covers a pause before init has set mViewModel.
     */
    override fun onPause() {
        super.onPause()
        Timber.e("ONPAUSE BERJALAN")
        if (this::mViewModel.isInitialized) {
            mViewModel.grantResults.value = null
            mViewModel.requestCode.value = null
            mViewModel.requestCodeActivityResult.value = null
        }
    }

    /**
     * Resets the shared ViewModels so the next form starts empty: no variants, category 0, no
     * unit, SKU or scan, and no pending codes. The isInitialized guards cover destruction before
     * initObject ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.e("ONDESTROY BERJALAN")
        productViewModel.image.value = null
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
        activity?.let { ims ->
            try {
                val packageName = ims.packageName
                // With external storage mounted, the image directory named after the package is
                // removed from external storage; otherwise the one under the cache directory is.
                // Any failure is printed and the destroy goes on.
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
        // Adds one item with group, id and order all 1; the id must match the check in
        // onOptionsItemSelected. The title starts with a non-breaking space, and the icon is set
        // only on tablets.
        menu.add(1, 1, 1, Html.fromHtml("&nbsp; " + getString(R.string.save_toolbar_menu))).let {
            context?.getDrawable(R.drawable.ic_save_white_24dp)?.apply { setTint(ContextCompat.getColor(requireContext(), R.color.white)) }
            if (isTablet) it.setIcon(R.drawable.ic_save_white_24dp)
            // Shown in the bar when there is room, with its text next to any icon.
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only item id 1 saves, but every selected item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                submitData()
            }
        }
        return true
    }

    /** Draws the screen as it stands into an image file (request code 99). */
    private fun takeScreenShot(view: View) {
        // coerceAtLeast(1) is needed because createBitmap throws on a zero width or height; a view
        // not yet laid out, with width 0, gives a 1 by 1 bitmap. The result is written over the
        // cached "image" file.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        convertBitmapToFile(bitmap)
    }
}
