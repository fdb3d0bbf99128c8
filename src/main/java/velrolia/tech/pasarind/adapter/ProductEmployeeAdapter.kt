/*
 * Binds product variants to RecyclerView rows for an employee screen, showing the name, a price or
 * variant count, a thumbnail or initials, and quantity controls. The adapter inflates each row and
 * hands all binding to DefaultViewHolder.bindItem. bindItem uses the isSosPay flag and the tablet
 * resource to decide which controls show and which clicks are wired. Quantity changes leave the
 * row in two ways: the add, plus and minus buttons report a proposed quantity to onItemQtyClick,
 * while typing in the quantity field writes the number straight back into itemList. Because
 * holders are recycled, bindItem swaps the field's TextWatcher on each bind so only one stays
 * attached.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.dao.ProductOutletDao
import velrolia.tech.pasarind.extension.getInitial
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

/**
 * itemList is public and its elements are changed in place by the quantity field, so callers
 * reading it see typed quantities without any callback.
 */
class ProductEmployeeAdapter(
    private val context: Context,
    val itemList: List<ProductOutletDao.VariantOutlet2>,
    private val isSosPay: Boolean,
    private val onItemClick: ((position: Int, data: ProductOutletDao.VariantOutlet2) -> Unit)? = null,
    private val onItemQtyClick: ((position: Int, data: ProductOutletDao.VariantOutlet2) -> Unit)? = null
) : RecyclerView.Adapter<ProductEmployeeAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductEmployeeAdapter.DefaultViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.list_item_product_employee, parent, false)
        return DefaultViewHolder(layout)
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ProductEmployeeAdapter.DefaultViewHolder, position: Int) {
        holder.apply {
            // Passes the adapter's flag and callbacks through, so the default values on bindItem
            // never apply here.
            bindItem(position, itemList[position], isSosPay, onItemClick, onItemQtyClick)
        }
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Holds the watcher added on the last bind so the next bind can detach it before adding a
         * new one.
         */
        private var qtyWatcher: TextWatcher? = null

        fun bindItem(
            itemPosition: Int,
            item: ProductOutletDao.VariantOutlet2,
            isSosPay: Boolean = false,
            onItemClick: ((position: Int, data: ProductOutletDao.VariantOutlet2) -> Unit)? = null,
            onItemQtyClick: ((position: Int, data: ProductOutletDao.VariantOutlet2) -> Unit)? = null
        ) {
            // Read on every bind; on tablets rows stay clickable even in SosPay mode.
            val isTablet: Boolean = context.resources.getBoolean(R.bool.isTablet)

            containerView.findViewById<TextView>(R.id.productNameTxt).text = item.name

            // A product with several variants shows a count instead of a price, e.g. totalVariant
            // 3 fills product_price with "3"; otherwise the selling price is formatted as rupiah.
            containerView.findViewById<TextView>(R.id.productPriceTxt).text = when {
                item.totalVariant > 1 -> context.getString(
                    R.string.product_price, item.totalVariant.toString()
                )
                else -> Utils.rupiahFormat(item.sellingPrice)
            }

            //** Load thumbnail *//
            when (item.image.isNullOrEmpty()) {
                false -> {
                    // The image path is appended to the asset base URL, and the image is resized
                    // to 200 by 150 and center-cropped.
                    Glide.with(context)
                        .load(UserFunction.getInstance().assetUrl + item.image)
                        .override(200, 150)
                        .centerCrop()
                        .into(containerView.findViewById(R.id.thumbImg))
                    containerView.findViewById<TextView>(R.id.initialTxt).visibility = View.GONE
                    containerView.findViewById<ImageView>(R.id.thumbImg).visibility = View.VISIBLE
                }
                else -> {
                    // Without an image, the name's initials stand in for the thumbnail.
                    containerView.findViewById<TextView>(R.id.initialTxt).visibility = View.VISIBLE
                    containerView.findViewById<ImageView>(R.id.thumbImg).visibility = View.GONE
                    containerView.findViewById<TextView>(R.id.initialTxt).text =
                        item.name.getInitial()
                }
            }
            //** Item Click event *//
            if (!isSosPay || isTablet) {
                // The row click listener is attached only outside SosPay mode or on tablets.
                onItemClick?.let { click ->
                    containerView.setOnClickListener { click(itemPosition, item) }
                }
            }

            //** Item Qty click event *//
            onItemQtyClick?.let { click ->
                containerView.findViewById<LinearLayout>(R.id.addQtyLyt)?.let { layout ->
                    layout.setOnClickListener {
                        // Tapping add on quantity 0 proposes 1 and writes "1" into the field,
                        // which also fires the watcher and stores 1 in itemList; a nonzero
                        // quantity is passed on unchanged.
                        var qty = item.qty
                        if (item.qty == 0) {
                            qty++
                            containerView.findViewById<EditText>(R.id.qtyEdt)?.setText("$qty")
                        }
                        // The quantity, not the row position, goes in the first argument.
                        click(qty, item)
                    }
                }
            }

            val qty = item.qty
            // Shows the model's current quantity so a recycled row does not keep the previous
            // item's number.
            containerView.findViewById<EditText>(R.id.qtyEdt)?.setText("$qty")

            // In SosPay mode a single-variant item shows the add button at quantity 0 or less and
            // the counter above 0, e.g. quantity 2 shows the counter; multi-variant items always
            // show the add button and hide the counter.
            if (isSosPay) {
                //** IF variant only have 1 **//
                if (item.totalVariant == 1) {
                    //** Set visibility of qtyAdd and counterProduct **//
                    // if item qty <= 0
                    if (item.qty <= 0) {
                        containerView.findViewById<LinearLayout>(R.id.addQtyLyt)
                            ?.visibility = View.VISIBLE
                        containerView.findViewById<LinearLayout>(R.id.counterLyt)
                            ?.visibility = View.GONE
                    }
                    // if item qty > 0
                    else {
                        containerView.findViewById<LinearLayout>(R.id.addQtyLyt)
                            ?.visibility = View.GONE
                        containerView.findViewById<LinearLayout>(R.id.counterLyt)
                            ?.visibility = View.VISIBLE
                    }
                }
                //** IF variant more than 1 **//
                else {
                    containerView.findViewById<LinearLayout>(R.id.addQtyLyt)?.visibility =
                        View.VISIBLE
                    containerView.findViewById<LinearLayout>(R.id.counterLyt)
                        ?.visibility = View.GONE
                }
            }
            else {
                // Outside SosPay mode the add button is hidden and the counter's visibility is
                // left as it is.
                containerView.findViewById<LinearLayout>(R.id.addQtyLyt)?.visibility = View.GONE
            }

            val qtyEdt = containerView.findViewById<EditText>(R.id.qtyEdt)
            // Detaching the old watcher keeps a recycled holder from piling up listeners that
            // would each write into itemList.
            qtyWatcher?.let { qtyEdt?.removeTextChangedListener(it) }
            val watcher = object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.let { editable ->
                        val qty = "${editable.trim()}".replace(Regex("[^\\d]"), "")
                        // Non-digits are stripped first, so "1 2x" becomes "12"; if nothing is
                        // left, the stored quantity stays unchanged.
                        if (qty.isNotEmpty()) {
                            // Writes to the element at the holder's current layoutPosition rather
                            // than to the item captured at bind time.
                            itemList[layoutPosition].qty = qty.toInt()
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            }
            qtyWatcher = watcher
            qtyEdt?.addTextChangedListener(watcher)

            containerView.findViewById<LinearLayout>(R.id.plusLyt)?.setOnClickListener {
                // Plus proposes one more than the model's quantity, e.g. 4 gives 5; the model
                // itself is not changed here.
                val qty = item.qty + 1
                onItemQtyClick?.invoke(qty, item)
            }

            containerView.findViewById<LinearLayout>(R.id.minusLyt)?.setOnClickListener {
                var qty = item.qty
                // Minus stops at zero: 3 proposes 2, and 0 proposes 0.
                if (qty >= 1) {
                    qty -= 1
                }
                onItemQtyClick?.invoke(qty, item)
            }

            // In SosPay mode a multi-variant item shows its selected variant name when one is set
            // and otherwise hides and clears the label; single-variant items always hide it, and
            // outside SosPay the label is left untouched.
            if (isSosPay && item.totalVariant > 1) {
                item.itemSelected?.let { variantName ->
                    containerView.findViewById<TextView>(R.id.isOpenTxt)?.visibility =
                        View.VISIBLE
                    containerView.findViewById<TextView>(R.id.isOpenTxt)?.text = variantName
                } ?: containerView.findViewById<TextView>(R.id.isOpenTxt)?.let {
                    it.visibility = View.GONE
                    it.text = ""
                }
            }
            else if (isSosPay && item.totalVariant == 1) {
                containerView.findViewById<TextView>(R.id.isOpenTxt)?.let {
                    it.visibility = View.GONE
                    it.text = ""
                }
            }
        }
    }
}
