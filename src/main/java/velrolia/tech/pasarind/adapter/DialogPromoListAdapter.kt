/*
 * Shows the promos offered for a payment as rows in a dialog, each with a checkbox and a reward
 * detail area that is rebuilt on every bind. Free-item rewards appear either as one radio button
 * per reward item or as a single comma-joined line, depending on the reward operand. Discount and
 * multiple rewards appear as bold HTML amounts. Clicks change the `selected` flags on the objects
 * in `itemList` directly and then rebind every row, so the caller reads the user's choices back
 * from that same list.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_promo.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.ListPromoSelectedPayment
import velrolia.tech.pasarind.database.model.Promo
import velrolia.tech.pasarind.util.Utils

class DialogPromoListAdapter(private val context: Context, private val itemList : List<ListPromoSelectedPayment>,
                             private val onItemClick: ((itemPosition: Int, item: ListPromoSelectedPayment) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    companion object Factory {
        const val VIEW_TYPE_DEFAULT = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return DefaultViewHolder(
            inflater.inflate(
                R.layout.list_item_promo,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DefaultViewHolder) holder.bindItem(position, itemList[position], onItemClick)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_DEFAULT
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(itemPosition: Int, item: ListPromoSelectedPayment, onItemClick: ((itemPosition: Int, item: ListPromoSelectedPayment) -> Unit)? = null) {
            promoNameTxt.text = item.promoName
            // Holders are recycled, so reward views from a previously bound row must be cleared
            // first or they would pile up.
            detailPromoLyt.removeAllViews()
            if (item.promoRewardTypeId == Promo.REWARD_TYPE_FREE_ITEM) {
                if (item.promoRewardOperand == Promo.PROMO_REWARD_OR) {
                    // Every radio button in one row gets the same id, derived from the row: row 0
                    // gives 100, row 2 gives 300.
                    val id = (itemPosition+1)*100
                    for (promoRewardItem in item.promoRewardItem ?: listOf()) {
                        // When the product and variant names match, the name is shown once, so
                        // "Teh"/"Teh" becomes "Teh" and "Teh"/"Manis" becomes "Teh Manis".
                        val itemName = if (promoRewardItem.productName == promoRewardItem.variantName) promoRewardItem.variantName else "${promoRewardItem.productName} ${promoRewardItem.variantName}"
                        val rbt = RadioButton(context)
                        // The per-item quantity is multiplied by the promo's total reward count,
                        // so qty 2 with totalReward 3 reads "6 …".
                        rbt.text = "${promoRewardItem.qty*item.totalReward} $itemName"
                        rbt.tag = promoRewardItem.promoRewardItemId
                        rbt.isChecked = promoRewardItem.selected
                        rbt.id = id
                        // Only the clicked reward item stays selected
                        rbt.setOnClickListener {
                            // Clears every reward item in the row and then marks only the clicked
                            // one, matched by id. The full rebind then refreshes each radio
                            // button's checked state from these flags.
                            for (pri in itemList[itemPosition].promoRewardItem ?: listOf()) {
                                pri.selected  = false
                            }
                            itemList[itemPosition].promoRewardItem?.find { it -> it.promoRewardItemId == promoRewardItem.promoRewardItemId }?.selected = true
                            notifyDataSetChanged()
                        }
                        detailPromoLyt.addView(rbt)
                    }
                }
                else {
                    val tv = TextView(context)
                    // All reward items are joined with commas. After 100 items, joinToString cuts
                    // the list off and appends "...". A null reward list leaves the text empty.
                    tv.text = if (item.promoRewardItem != null) item.promoRewardItem!!.joinToString(",", "", "", 100) {
                        val itemName = if (it.productName == it.variantName) it.variantName else "${it.productName} ${it.variantName}"
                        "${it.qty*item.totalReward} $itemName"
                    } else null
                    detailPromoLyt.addView(tv)
                }
            }
            else if (item.promoRewardTypeId == Promo.REWARD_TYPE_DISCOUNT || item.promoRewardTypeId == Promo.REWARD_TYPE_MULTIPLE) {
                // For percent discounts, add-on values are chained, so [10, 5] renders "<b>10% +
                // 5%</b>". A plain percent drops its fraction (12.5 becomes 12%), and fixed
                // discounts are formatted as rupiah.
                var htmlSpanned = if (item.promoRewardItem != null) item.promoRewardItem!!.joinToString(",", "", "", 100) {
                    if (it.discountTypeId == Promo.DISCOUNT_TYPE_PERCENT) {
                        if (it.addOnDiscount != null) "<b>${it.addOnDiscount.joinToString("% + ", "", "%", 100) }</b>"
                        else "<b>${it.discountValue.toInt()}%</b>"
                    }
                    else "<b>${Utils.rupiahFormat(it.discountValue.toInt())}</b>"
                } else null
                // The joined HTML amounts are placed into a string resource template before
                // rendering.
                htmlSpanned = MyApplication.resourceProvider.getString(R.string.total_reward_promo_discount_2, htmlSpanned)
                val tv = TextView(context)
                // fromHtml is needed so the `<b>` tags display as bold instead of literal text.
                tv.text = Html.fromHtml(htmlSpanned)
                detailPromoLyt.addView(tv)
            }
            checkBox.isChecked = item.selected
            checkBox.setOnClickListener {
                // Toggles the promo. Selecting an AND-operand promo also marks its first reward
                // item.
                itemList[itemPosition].selected = !itemList[itemPosition].selected
                if (itemList[itemPosition].selected && item.promoRewardOperand == Promo.PROMO_REWARD_AND) {
                    itemList[itemPosition].promoRewardItem?.get(0)?.selected = true
                }
                // Deselecting a promo clears all of its reward item selections, so none stay
                // chosen after the promo itself is off.
                if (!itemList[itemPosition].selected) {
                    for (pri in item.promoRewardItem ?: listOf()) {
                        pri.selected  = false
                    }
                }
                notifyDataSetChanged()
            }
        }
    }
}
