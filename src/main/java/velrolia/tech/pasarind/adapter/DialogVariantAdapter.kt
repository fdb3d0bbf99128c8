/*
 * Shows product variants in a dialog list, one row each with name, rupiah-formatted selling price,
 * stock text and an editable quantity. The plus and minus buttons change `qty` directly on the
 * `VariantOutlet` objects in `itemList`, then redraw every row. The caller can therefore read the
 * chosen quantities back from the same list it passed in. Tapping the quantity field sends the
 * row's position and item to `onChangeQty` instead of changing the value here.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_variant_dialog.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.dao.ProductVariantOutletDao.VariantOutlet
import velrolia.tech.pasarind.util.Utils

import timber.log.Timber

class DialogVariantAdapter(
    private val context: Context,
    private val itemList: MutableList<VariantOutlet>,
    private val isSosPay: Boolean,
    private val onItemShareClick: ((Int, VariantOutlet) -> Unit)? = null,
    private val onChangeQty: ((Int, VariantOutlet) -> Unit)? = null
) : RecyclerView.Adapter<DialogVariantAdapter.DefaultViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_variant_dialog,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], isSosPay, onItemShareClick, onChangeQty)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(
            itemPosition: Int,
            item: VariantOutlet,
            isSosPay: Boolean = false,
            onItemShareClick: ((Int, VariantOutlet) -> Unit)? = null,
            onChangeQty: ((Int, VariantOutlet) -> Unit)? = null
        ) {
            containerView.variantNameTxt.text = item.name
            containerView.sellingPriceTxt.text = Utils.rupiahFormat(item.sellingPrice)

            var stock = ""
            // A value of 1 in `unlimited` shows the always-available text instead of a count;
            // otherwise stock 5 with unit name "pcs" shows "5 pcs".
            if (item.unlimited == 1) stock = context.getString(R.string.selalu_tersedia)
            else stock = "${item.stock} ${item.productUnitName}"

            containerView.stockTxt.text = context.getString(R.string.stock_variant,stock)
            // A null quantity leaves the field empty rather than showing 0, so an untouched
            // variant looks different from one reduced to zero.
            if (item.qty == null) {
                containerView.stockEdt.setText("")
            }else {
                containerView.stockEdt.setText(item.qty.toString())
                Timber.e("MASUK")
            }

            containerView.plusLyt.setOnClickListener {
                // Null counts as zero here, so the first tap sets the quantity to 1.
                if (item.qty == null) item.qty = 1
                else item.qty = item.qty!!+1
                // Rebinding all rows redraws the field with the new quantity; listeners are set
                // again on each bind, so they always refer to the row's current item.
                notifyDataSetChanged()
            }

            containerView.minusLyt.setOnClickListener {
                if (item.qty == null) {
                    // no update qty
                }else {
                    // The quantity never goes below 0, and minus on a null quantity does nothing.
                    if (item.qty!! > 0 ) {
                        item.qty = item.qty!!-1
                        notifyDataSetChanged()
                    }

                }
            }

            containerView.stockEdt.setOnClickListener {
                onChangeQty?.let {
                    it(itemPosition, item)
                }

            }

            if (isSosPay) {
                containerView.shareVariantLyt?.visibility = View.GONE

            }else {
                containerView.shareVariantLyt?.visibility = View.GONE

            }

            // The share click is wired only when a callback was supplied.
            onItemShareClick?.let {
                containerView.shareVariantLyt?.setOnClickListener {
                    onItemShareClick(itemPosition, item)
                }
            }


        }

    }
}
