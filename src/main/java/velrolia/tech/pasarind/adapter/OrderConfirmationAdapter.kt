/*
 * Shows the TmpTransaction rows of an order confirmation in a RecyclerView, with one inflated row
 * layout per item. onBindViewHolder passes each item and the optional click callback to
 * DefaultViewHolder.bindItem. bindItem first returns the row to a neutral state: promo block
 * hidden, click listener removed and subtotal in the normal text colour. It then fills and reveals
 * fields from the item. This reset-then-apply order matters because rows are recycled, so a row
 * last used for a promo item would otherwise keep its promo block, colour or listener.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.rupiahThousandFormat

class OrderConfirmationAdapter (private val context: Context,
                                private val itemList: List<TmpTransaction>,
                                private val onItemClick: ((tmpTransaction: TmpTransaction) -> Unit)? = null
):
    RecyclerView.Adapter<OrderConfirmationAdapter.DefaultViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_order_confirmation, parent, false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        val item = itemList[position]
        holder.bindItem(item,onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(item: TmpTransaction, onItemClick: ((tmpTransaction: TmpTransaction) -> Unit)? = null) {

            // If title and subtitle are equal, the title is shown followed by a space; otherwise
            // both are joined, e.g. Apel and Fuji give Apel Fuji.
            containerView.findViewById<TextView>(R.id.itemNameTxt)?.let {
                it.setText(
                    if (!item.title.equals(item.subtitle))
                        item.title + " " + item.subtitle
                    else
                        item.title + " "
                )
            }
            containerView.findViewById<LinearLayout>(R.id.promoInfoLyt)?.let {
                it.visibility = View.GONE
            }
            // Cleared on every bind so a recycled row that was once a clickable promo row stops
            // firing for a different item. It is set again only at the end of the promo branch.
            containerView.setOnClickListener(null)
            containerView.findViewById<TextView>(R.id.qtyTxt)?.let {
                it.setText(
                   (item.qty.toString().rupiahThousandFormat()+"x")
                )
            }
            // A null selling price or subtotal is formatted as 0 rather than left blank.
            containerView.findViewById<TextView>(R.id.itemPriceTxt)?.let {
                it.setText(
                    (item.sellingPrice ?: "0").toString().rupiahThousandFormat()
                )
            }
            containerView.findViewById<TextView>(R.id.subTotalAfterDiscountTxt)?.let {
                it.setText(
                    (item.subtotalAfterDiscount ?: "0").toString().rupiahThousandFormat()
                )
                // Black text is the default here, and the promo branch below may switch it to the
                // primary colour for free items, so it is reset on each bind.
                it.setTextColor(
                    ContextCompat.getColor(context, R.color.black_text)
                )
            }

            // The description view is shown and filled only for a non-null, non-empty description
            // and is hidden otherwise, so a recycled row never shows an earlier item's text.
            if(!item.description.isNullOrEmpty()){

                containerView.findViewById<TextView>(R.id.itemDescriptionTxt)?.let {
                    it.visibility = View.VISIBLE
                }
                containerView.findViewById<TextView>(R.id.itemDescriptionTxt)?.let {
                    it.setText(
                        (item.description)
                    )
                }

            }else{
                containerView.findViewById<TextView>(R.id.itemDescriptionTxt)?.let {
                    it.visibility = View.GONE
                }
            }

            if(item.fromPromo == true){
                containerView.findViewById<LinearLayout>(R.id.promoInfoLyt)?.let {
                    it.visibility = View.VISIBLE
                }
                containerView.findViewById<TextView>(R.id.promoNameTxt)?.let {
                    it.setText(
                        (item.promoName)
                    )
                }

                // Inside a promo, a subtotal of exactly 0 replaces the amount with the free label
                // in the primary colour. Any other subtotal, including null, keeps its amount and
                // uses plain black.
                if(item.subtotalAfterDiscount == 0){
                    containerView.findViewById<TextView>(R.id.subTotalAfterDiscountTxt)?.let {
                        it.setText(
                            (context.getString(R.string.free))
                        )
                    }
                    containerView.findViewById<TextView>(R.id.subTotalAfterDiscountTxt)?.let {
                        it.setTextColor(
                            ContextCompat.getColor(context, R.color.colorPrimary)
                        )
                    }
                }else{
                    containerView.findViewById<TextView>(R.id.subTotalAfterDiscountTxt)?.let {
                        it.setTextColor(
                            ContextCompat.getColor(context, R.color.black)
                        )
                    }
                }

                // The callback is attached only for promo rows and only when one was given.
                if(onItemClick != null)
                    containerView.setOnClickListener {
                        onItemClick.invoke(item)
                    }
            }

        }

    }

}
