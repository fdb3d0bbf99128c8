/*
 * Lists suggested cash amounts as tappable rows. When showOtherAmount is true, it appends one
 * extra row that calls onOtherAmountClick instead. Every row uses the same layout and holder, and
 * the position alone decides which bind runs. Selection comes from each item's selected flag and
 * is not changed here, so the caller updates it and notifies the adapter.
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
import velrolia.tech.pasarind.database.model.NominalProbability

/**
 * The suggested cash amounts, one selectable row each. With showOtherAmount a last row opens the
 * manual amount entry through onOtherAmountClick.
 */
class NominalProbabilityAdapter(
    private val context: Context,
    private val itemList: List<NominalProbability>,
    private val showOtherAmount: Boolean,
    private val onItemClick: (Int, NominalProbability) -> Unit,
    private val onOtherAmountClick: () -> Unit
) : RecyclerView.Adapter<NominalProbabilityAdapter.DefaultViewHolder>() {

    /**
     * One extra slot holds the other-amount row: 4 amounts with showOtherAmount give 5 rows, and
     * position 4 is the extra one.
     */
    override fun getItemCount(): Int {
        return itemList.size + if (showOtherAmount) 1 else 0
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // Only indices inside itemList are amounts; anything past the end is the other-amount row.
        if (position < itemList.size) {
            holder.bindItem(position, itemList[position])
        } else {
            holder.bindOtherAmount()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        // Inflates with the parent's context; the constructor's context is used only for strings
        // and colours.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_options_text, parent, false)
        return DefaultViewHolder(itemView)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(itemPosition: Int, item: NominalProbability) {
            containerView.findViewById<TextView>(R.id.nominalTxt).text = item.label
            containerView.findViewById<LinearLayout>(R.id.parentLyt).setOnClickListener {
                onItemClick(itemPosition, item)
            }
            setSelected(item.selected)
        }

        fun bindOtherAmount() {
            containerView.findViewById<TextView>(R.id.nominalTxt).text = context.getString(R.string.other_amount)
            containerView.findViewById<LinearLayout>(R.id.parentLyt).setOnClickListener {
                onOtherAmountClick()
            }
            // Always reset to unselected, because this holder may have shown a selected amount
            // before it was recycled.
            setSelected(false)
        }

        /**
         * Sets both the background and the text colour in each branch, so no styling carries over
         * between recycled rows.
         */
        private fun setSelected(selected: Boolean) {
            if (selected) {
                containerView.findViewById<LinearLayout>(R.id.parentLyt).setBackgroundResource(R.drawable.bg_rounded_green)
                containerView.findViewById<TextView>(R.id.nominalTxt).setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                containerView.findViewById<LinearLayout>(R.id.parentLyt).setBackgroundResource(R.drawable.bg_rounded_grey_2)
                containerView.findViewById<TextView>(R.id.nominalTxt).setTextColor(ContextCompat.getColor(context, R.color.grey700))
            }
        }
    }
}
