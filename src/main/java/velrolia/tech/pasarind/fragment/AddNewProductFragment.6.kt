package velrolia.tech.pasarind.fragment

import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.VariantAdapter
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import timber.log.Timber

/**
 * Keeps the form state for adding or editing a product with its variants, stock settings and
 * outlet assignment.
 */
class AddNewProductFragment : BaseFragment() {
    private lateinit var adapter: VariantAdapter
    private val itemListVariant: ArrayList<Variant> = ArrayList()

    private val itemListOutlet: ArrayList<Outlet> = ArrayList()
    /**
     * Replaced with the single variant's assignOutlet when the form is filled from it, and emptied
     * when that variant has none.
     */
    private val currentSelectedOutlet: ArrayList<Outlet> = ArrayList()
    /**
     * Stock starts as unlimited until a loaded variant says otherwise.
     */
    private var unlimited: Boolean  = true //default
    private var description = ""
    private var capitalPrice: Int? = null
    private var sendMinStockNotif: Boolean = false
    private var minStockNotif: Int? = null
    private var productUnitId: Int? = null
    private var productName = ""
    private var productUrl = ""
    /**
     * A null id means a new product. A set id puts the variant handling into edit mode.
     */
    private var currentProductId: Int? = null
    private var sku: String = ""

    private lateinit var productOutletViewModel: ProductOutletViewModel

    private var isTablet: Boolean = false
    private var hasRecipe: Boolean = false

    private var selectedProductUnit: ProductUnit? = null

    companion object {

        // Shows either the single product form or the variant list for the loaded
        // variants, and fills the inputs from the only variant when there is one.
        private fun handleVariantList(
            addNewProductFragment: AddNewProductFragment,
            it: List<Variant>?
        ) {
            // Every branch calls requireView(), so this must only run while the fragment's view
            // exists; otherwise it throws.
            it?.takeIf { it.isNotEmpty() }?.apply {
                Timber.e("CHECKPOINT GRABVARIANT != 0")
                // If there's current product
                addNewProductFragment.currentProductId?.let {
                    // Edit product
                    if (addNewProductFragment.isTablet()) (addNewProductFragment.lifecycleActivity as AppCompatActivity).supportActionBar?.title =
                        addNewProductFragment.productName
                    else {
                        addNewProductFragment.requireView()
                            .findViewById<TextView>(R.id.titleToolbar)?.let {
                                it.text = addNewProductFragment.productName
                            }
                    }

                    // With an empty productUrl, productImg keeps whatever visibility and image it
                    // already had.
                    if (addNewProductFragment.productUrl.isNotEmpty()) {
                        addNewProductFragment.requireView()
                            .findViewById<ImageView>(R.id.productImg)?.let {
                                it.visibility = View.VISIBLE
                            }
                        // Memory and disk caching are both off, so every call fetches the image
                        // from assetUrl + productUrl again.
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

                    // A list with more than one variant, or any list after an edit, switches to
                    // the variant list. Only the afterEdit case can reach the size == 1 block
                    // below, so a single variant fills the inputs only after an edit.
                    if (this.size > 1 || addNewProductFragment.productOutletViewModel.afterEdit.value == true) {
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
                        // The list is replaced, not appended, so reloading does not duplicate
                        // variants.
                        addNewProductFragment.itemListVariant.clear()
                        addNewProductFragment.itemListVariant.addAll(this)
                        addNewProductFragment.adapter.notifyDataSetChanged()

                        if (this.size == 1) {
                            addNewProductFragment.requireView()
                                .findViewById<EditText>(R.id.sellingPriceEdt)?.let {
                                    it.setText("" + get(0).sellingPrice)
                                }
                            get(0).capitalPrice?.toInt()?.let { capitalPrice ->
                                addNewProductFragment.requireView()
                                    .findViewById<EditText>(R.id.capitalPriceEdt)?.let {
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
                                        // The switch is inverted: checked means stock is tracked,
                                        // so unlimited = false turns it on. A null unlimited
                                        // leaves the switch as it was.
                                        it.isChecked = !unlimited
                                    }
                            }
                            get(0).productUnit?.let { productUnit ->
                                addNewProductFragment.selectedProductUnit = productUnit
                                addNewProductFragment.productUnitId = productUnit.id
                                addNewProductFragment.requireView()
                                    .findViewById<TextView>(R.id.productUnitTxt)?.let {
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
                                addNewProductFragment.currentSelectedOutlet.clear()
                                addNewProductFragment.currentSelectedOutlet.addAll(it)
                                run searchSelectedOutlet@{
                                    addNewProductFragment.itemListOutlet.indices.forEach { i ->
                                        addNewProductFragment.itemListOutlet[i].check = false
                                    }
                                    addNewProductFragment.itemListOutlet.indices.forEach { i ->
                                        it.indices.forEach { k ->
                                            if (it[k].id == addNewProductFragment.itemListOutlet[i].id) {
                                                addNewProductFragment.itemListOutlet[i].check = true
                                                addNewProductFragment.itemListOutlet[i].stock =
                                                    it[k].stock
                                            }
                                        }
                                    }
                                    // adapter here is the VariantAdapter.
                                    addNewProductFragment.adapter.notifyDataSetChanged()
                                }
                            } ?: run {
                                addNewProductFragment.currentSelectedOutlet.clear()
                            }
                            // This runs after the outlet flags are rebuilt, so it sees the current
                            // selection.
                            addNewProductFragment.calculateCheckStore()

                            // capitalPriceLyt is looked up without a null check, so every layout
                            // this fragment inflates must contain it. capitalPriceSpacer is
                            // optional.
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
                        // The delete button is shown only to owners and supervisors, and only in
                        // single-product edit mode. Every other branch hides it.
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
                        // noPrimaryFormLyt is made visible only on tablets. On phones it is left
                        // as it was.
                        if (addNewProductFragment.isTablet()) {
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
                    // With no currentProductId this is a new product, so the loaded variants are
                    // shown as a list and no inputs are filled.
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
                // A null or empty list falls back to the single product form with the delete
                // button and variant list hidden. noPrimaryFormLyt is shown on tablets only.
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
                if (addNewProductFragment.isTablet()) {
                    addNewProductFragment.requireView()
                        .findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.let {
                            it.visibility = View.VISIBLE
                        }
                }
            }
        }
    }
}
