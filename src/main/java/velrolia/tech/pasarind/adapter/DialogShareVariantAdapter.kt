/*
 * Lists product variants in a share dialog, one row per entry in `itemList`, showing its name,
 * rupiah selling price and stock. Tapping a row's share area passes the row position and variant
 * to the optional callback.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_variant_dialog.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.ProductVariantOutlet
import velrolia.tech.pasarind.util.Utils

class DialogShareVariantAdapter(private val context: Context, private val itemList : List<ProductVariantOutlet>,
                                private val onItemShareClick: ((itemPosition: Int, item: ProductVariantOutlet) -> Unit)? = null) : RecyclerView.Adapter<DialogShareVariantAdapter.DefaultViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return DefaultViewHolder(inflater.inflate(R.layout.list_item_variant_dialog,
            parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemShareClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(itemPosition: Int, item : ProductVariantOutlet, onItemShareClick: ((itemPosition: Int, item: ProductVariantOutlet) -> Unit)? = null) {
            // The counter layout is hidden on every bind because this dialog doesn't use it.
            counterLyt?.visibility = View.GONE
            variantNameTxt.text = item.name
            // A missing selling price is shown as 0 rupiah.
            sellingPriceTxt.text = Utils.rupiahFormat(item.sellingPrice ?: 0)
            // An `unlimited` value of 1 shows the always-available text. Any other value shows the
            // stock count followed by the product unit name.
            val stockUnit = if (item.unlimited == 1) context.getString(R.string.selalu_tersedia) else "${item.stock} ${item.productUnit?.name}"
            stockTxt.text = context.getString(R.string.stock_variant, stockUnit)
            // The share listener is attached only when a callback was supplied.
            onItemShareClick?.run {
                shareVariantLyt?.setOnClickListener { invoke(itemPosition, item) }
            }
        }
    }
}
