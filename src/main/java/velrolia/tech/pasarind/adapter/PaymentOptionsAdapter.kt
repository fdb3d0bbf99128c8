/*
 * Shows a list of PaymentOptions as selectable text chips. The adapter inflates one row layout per
 * item. Each holder sets the label and passes the row to MyApplication's getViewsByTag. It then
 * wires the optional click callback and colours the row by the item's selected flag. Selection
 * state lives only in the items, so the caller must change selected and rebind to move the
 * highlight.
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

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.PaymentOptions

class PaymentOptionsAdapter(private val context: Context, private val itemList: List<PaymentOptions>, private val onItemClick: ((Int, PaymentOptions) -> Unit)? = null) : RecyclerView.Adapter<PaymentOptionsAdapter.DefaultViewHolder>() {
    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_options_text, parent, false)
        return DefaultViewHolder(itemView)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(itemPosition: Int, item: PaymentOptions, onItemClick: ((Int, PaymentOptions) -> Unit)? = null) {
            containerView.findViewById<TextView>(R.id.nominalTxt).text = item.label
            MyApplication.Factory.getInstance().getViewsByTag(context, containerView as ViewGroup)
            // The listener is attached only when a callback was given, and it reports the position
            // captured at bind time together with the item.
            if (onItemClick != null) containerView.findViewById<LinearLayout>(R.id.parentLyt).setOnClickListener {
                onItemClick(itemPosition, item)
            }
            // Selected rows get the green background with white text, and all others get the grey
            // background with grey700 text. Both branches set both properties, so a recycled row
            // never keeps the previous item's look.
            if (item.selected) {
                containerView.findViewById<LinearLayout>(R.id.parentLyt).setBackgroundResource(R.drawable.bg_rounded_green)
                containerView.findViewById<TextView>(R.id.nominalTxt).setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                containerView.findViewById<LinearLayout>(R.id.parentLyt).setBackgroundResource(R.drawable.bg_rounded_grey_2)
                containerView.findViewById<TextView>(R.id.nominalTxt).setTextColor(ContextCompat.getColor(context, R.color.grey700))
            }
        }
    }
}
