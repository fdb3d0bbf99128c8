/*
 * Shows product variants as clickable rows with name, price and stock text, and passes each click
 * to an optional callback with the row's position. addAll replaces the contents of the list given
 * to the constructor and redraws everything, so the adapter and its caller share that one list.
 */
package velrolia.tech.pasarind.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_product_variant.view.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.util.Utils

class VariantAdapter(
    private val context: Context,
    private val itemList: List<Variant>,
    private val onItemClick: ((Int, Variant) -> Unit)? = null
) : RecyclerView.Adapter<VariantAdapter.DefaultViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_product_variant, parent, false)
        return DefaultViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /** Shows the given variants in place of the current rows (the list handed in is the one the screen keeps). */
    fun addAll(items: List<Variant>) {
        // The cast requires the constructor's list to be mutable; when the caller passes that same
        // list back, clearing it first would also empty the source, so the identity check skips
        // the copy and only redraws.
        val rows = itemList as MutableList<Variant>
        if (rows !== items) {
            rows.clear()
            rows.addAll(items)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        @SuppressLint("SetTextI18n")
        fun bindItem(itemPosition: Int, item: Variant, onItemClick: ((Int, Variant) -> Unit)? = null) {
            containerView.variantNameTxt.text = item.name
            // sellingPrice must be set, and unlimited below too, since both use !!.
            containerView.priceTxt.text = Utils.rupiahFormat(item.sellingPrice!!)
            // An unlimited variant shows the always-available string; otherwise the stock and the
            // unit name are joined with a space, so a stock of 12 with unit "kg" gives "12 kg"
            // inside the stock_variant text.
            containerView.stockTxt.text = context.getString(R.string.stock_variant, if (item.unlimited!!) {
                context.getString(R.string.selalu_tersedia)
            }else{
                "${item.stock} ${item.productUnit?.name}"
            })

            // The listener is set only when a callback exists, and it reports the position
            // captured at bind time.
            onItemClick?.let { thisItemClick ->
                containerView.setOnClickListener { thisItemClick(itemPosition,item) }
            }

            // The bound row is handed to getViewsByTag on every bind, after all its texts are set.
            MyApplication.getInstance().getViewsByTag(context, containerView as ViewGroup)
        }
    }
}
