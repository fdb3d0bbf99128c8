package velrolia.tech.pasarind.fragment

import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AssignStore
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel

class AddNewProductFragment : BaseFragment() {
    private var isTablet = false
    private var sku = ""
    private var description = ""
    private var unlimited: Boolean = true
    private var productName: String = ""
    private var shareSocialMediaURL: String = ""
    private var productUrl: String = ""
    private var selectedProductUnit: ProductUnit? = null
    private var capitalPrice: Int? = null
    private var sellingPrice: Int? = null
    private var productUnitId: Int? = null
    private var minStockNotif: Int? = null
    private var sendMinStockNotif = false
    private var alreadyGetDetailOrder = false
    private var isAssign: Boolean = false
    private var hasRecipe: Boolean = false
    private val categoryIdList = arrayListOf<String>()
    private var currentSelectedOutlet = arrayListOf<Outlet>()
    private lateinit var productOutletViewModel: ProductOutletViewModel

    private fun handleDetailProduct(resource: velrolia.tech.pasarind.api.payload.Resource<*>?) {
        resource?.let { res ->
            when (res.status) {
                velrolia.tech.pasarind.api.payload.Resource.Status.SUCCESS -> {
                    // Marks that the product detail has loaded successfully at least once.
                    alreadyGetDetailOrder = true
                    Utils.hideLoadingDialog()

                    view!!.findViewById<LinearLayout>(R.id.errorLyt)?.apply {
                        visibility = GONE
                    }

                    view!!.findViewById<LinearLayout>(R.id.successLyt)?.apply {
                        visibility = VISIBLE
                    }

                    // With null data, the layouts are still switched and the dialog hidden, but no
                    // field is filled and the outlet list is not requested.
                    if (res.data != null) {
                        val data = res.data as ProductOutlet
                        if (isTablet()) {
                            (lifecycleActivity as AppCompatActivity).supportActionBar?.title =
                                data.name.toString()
                        } else {
                            view!!.findViewById<TextView>(R.id.titleToolbar)?.apply {
                                text = data.name.toString()
                            }
                        }
                        view!!.findViewById<EditText>(R.id.productNameEdt)?.apply {
                            setText(data.name)
                        }
                        // image is dereferenced with !!, so a null image path is not accepted
                        // here. An empty path skips loading and leaves the ImageView's visibility
                        // unchanged.
                        if (data.image!!.length > 0) {
                            view!!.findViewById<ImageView>(R.id.productImg)?.apply {
                                visibility = VISIBLE
                            }
                            // Disk and memory caching are both off, so an image replaced under the
                            // same path is fetched again rather than shown from cache.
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
                        // Keeps the relative path. The full image address is assetUrl plus this
                        // path.
                        productUrl = data.image.toString()
                        productName = data.name.toString()
                        if (data.category != null) {
                            defaultCategoryId = data.categoryId
                            // The spinner position is found by the category id's index in
                            // categoryIdList, so that list must follow the spinner's entry order.
                            // If the id is not found (-1), the selection is left unchanged.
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
                            // The recipe flag comes from the first variant only, so a non-null
                            // variants list is expected to hold at least one entry.
                            hasRecipe = variant[0].hasRecipe ?: false
                            for (i in variant.indices) {
                                // Copies each assigned outlet's id and stock for this variant.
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

                                // Stays null when no outlet reports a stock, so "no stock data"
                                // differs from zero. Example: outlet stocks 5, null, 3 give 8,
                                // while all-null gives null.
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

                                productOutletViewModel.addVariant(t_variant)

                            }
                        }

                        data.sellingPrice?.let {
                            view!!.findViewById<EditText>(R.id.sellingPriceEdt)?.apply {
                                // Prices are shown as whole numbers through toInt().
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

                        // Only the value 1 counts as unlimited. A null or any other value means
                        // stock is tracked.
                        unlimited = data.unlimited == 1

                        // The switch shows stock tracking, so it is the inverse of unlimited.
                        view!!.findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)
                            ?.isChecked = !unlimited
                        if (data.variants != null) {
                            data.variants[0]?.productUnit?.let {
                                selectedProductUnit = it
                                productUnitId = selectedProductUnit?.id
                                view!!.findViewById<TextView>(R.id.productUnitTxt)?.apply {
                                    text = it.name
                                }

                            }

                            // Minimum-stock fields are filled only for tracked stock. For
                            // unlimited products they keep whatever they held.
                            if (!unlimited) {
                                data.variants[0]?.minStockNotif?.let {
                                    view!!.findViewById<EditText>(R.id.minimumStockEdt)?.apply {
                                        setText(it.toString())
                                    }
                                }
                            }
                            if (!unlimited) {
                                data.variants[0]?.sendMinStockNotif?.let {
                                    view!!.findViewById<CheckBox>(R.id.notifMinimumStockCheckbox)?.apply {
                                        // Any non-zero value checks the box.
                                        isChecked = it != 0
                                    }
                                }
                            }

                            // Outlet assignment is read only for single-variant products. With
                            // several variants, currentSelectedOutlet and isAssign keep their
                            // earlier values.
                            if (data.variants.size == 1) {
                                if (data.variants[0]?.assignOutlet != null) {
                                    currentSelectedOutlet.clear()
                                    currentSelectedOutlet.addAll(data.variants[0]?.assignOutlet!!)
                                }
                                val selectedOV = arrayListOf<Outlet>()
                                for (i in currentSelectedOutlet.indices) {
                                    if (currentSelectedOutlet[i].isAssign()) {
                                        selectedOV.add(currentSelectedOutlet[i])
                                    }
                                }

                                // True when at least one outlet of the single variant reports
                                // isAssign().
                                isAssign = !selectedOV.isNullOrEmpty()
                            }
                        }
                        // Without a social payment URL, this fixed text is used instead.
                        shareSocialMediaURL = if (data.socialPaymentUrl != null) {
                            data.socialPaymentUrl.toString()
                        } else {
                            "Testing Apps"
                        }

                        // Stock availability is hidden when stock comes from a recipe or outlet
                        // assignment. The switch is still kept in line with the unlimited flag.
                        if (hasRecipe || isAssign) {
                            view!!.findViewById<LinearLayout>(R.id.stockAvailability)
                                ?.apply {
                                    visibility = GONE
                                }
                            view!!.findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)
                                ?.isChecked = !unlimited


                        }


                        // The delete button is made visible only for owner and supervisor
                        // accounts. For other roles it keeps its layout visibility.
                        if (UserFunction.instance.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId || UserFunction.instance.accountTypeId == Account.AccountType.ROLE_SUPERVISOR.accountTypeId) {
                            view!!.findViewById<TextView>(R.id.deleteBtn)?.apply {
                                visibility = VISIBLE
                            }
                        }

                        // Runs after currentSelectedOutlet and isAssign have been set from this
                        // product.
                        getListOutlet()
                    }
                }

                // The error layout shows the server message and a refresh button so the load can
                // be retried.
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
                // The loading dialog shown here is hidden again on both SUCCESS and ERROR.
                velrolia.tech.pasarind.api.payload.Resource.Status.LOADING -> Utils.showLoadingDialog(
                    requireContext()
                )
                else -> {}
            }
        }
    }

}
