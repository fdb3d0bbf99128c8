/*
 * Renders a mutable list of order items as kitchen rows in a RecyclerView. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder hands each position and item to the holder's
 * bindItem. bindItem fills in the row number, quantity, title and notes. It strikes these through
 * and italicizes them for cancelled items, picks the check icon and text colors from the item's
 * state, and wires the optional click callback. Because holders are recycled, bindItem clears the
 * icon tint and sets each visibility again on every bind.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_kitchen_item.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.OrderItem

/**
 * The list is kept by reference and its size is read on each call, so changes to it only show once
 * the caller notifies the adapter. The click callback is optional; when it is null, taps do
 * nothing.
 */
class KitchenItemAdapter(private val context: Context,
                         private val itemList: MutableList<OrderItem>,
                         private val onItemClick: ((position: Int, item: OrderItem) -> Unit)? = null) :
        RecyclerView.Adapter<KitchenItemAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        // Passing attachToRoot as false lets the RecyclerView attach the view itself, while the
        // parent still supplies its layout params.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_kitchen_item, parent, false)
        return DefaultViewHolder(v)
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(itemPosition: Int, item: OrderItem, onItemClick: ((position: Int, item: OrderItem) -> Unit)? = null) {

            // Title and subtitle are joined with a space only when they differ; when they are
            // equal only the title is used, or an empty string if it is null. For example, "Fried
            // Rice" and "Large" give "Fried Rice Large".
            val textTitle =
                if (item.title != item.subtitle) {
                    "${item.title} ${item.subtitle}"
                } else {
                    item.title ?: ""
                }

            val spannableStringBuilder = SpannableStringBuilder(textTitle)
            // Styled copies of the title, row number and quantity are built up front but are only
            // shown when the item is cancelled. The number is layoutPosition plus one, so position
            // 0 shows "1.", and a requestQuantity of 2 shows "2X".
            var newSpannableStringBuilder = SpannableStringBuilder("${layoutPosition + 1}.")
            val qtySpannableStringBuilder = SpannableStringBuilder("${item.requestQuantity}X")
            val strikeThroughSpan = StrikethroughSpan()
            val fontSpan = StyleSpan(Typeface.ITALIC)
            // Each span covers the whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing if
            // text is later inserted at either end.
            spannableStringBuilder.setSpan(
                    fontSpan, 0, textTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                    strikeThroughSpan, 0, textTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            newSpannableStringBuilder.setSpan(
                    fontSpan, 0, "${layoutPosition + 1}.".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            newSpannableStringBuilder.setSpan(
                    strikeThroughSpan, 0, "${layoutPosition + 1}.".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            qtySpannableStringBuilder.setSpan(
                    fontSpan, 0, "${item.requestQuantity}X".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            qtySpannableStringBuilder.setSpan(
                    strikeThroughSpan, 0, "${item.requestQuantity}X".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Cancelled items get the italic, struck-through versions; every other state,
            // including a null itemState, gets plain strings.
            containerView.itemNameTxt.text = if (item.itemState != null && item.itemState == OrderItem.State.STATE_CANCELLED.state) spannableStringBuilder else textTitle
            containerView.counterTxt.text = if (item.itemState != null && item.itemState == OrderItem.State.STATE_CANCELLED.state) newSpannableStringBuilder else "${layoutPosition + 1}."
            containerView.qtyTxt.text = if (item.itemState != null && item.itemState == OrderItem.State.STATE_CANCELLED.state) qtySpannableStringBuilder else "${item.requestQuantity}X"

            // Shows the notes view only for non-null, non-empty notes. It yields the note text, or
            // an empty string otherwise, for the cancelled-styling check below.
            val notes = item.notes?.let {
                if (it.isNotEmpty()) {
                    containerView.notesTxt.visibility = View.VISIBLE
                    containerView.notesTxt.text = it
                    it
                } else {
                    containerView.notesTxt.visibility = View.GONE
                    containerView.notesTxt.text = ""
                    ""
                }
            } ?: run {
                containerView.notesTxt.visibility = View.GONE
                ""
            }

            // Replaces the plain note text set above with a struck-through italic copy; it only
            // runs for non-empty notes, so the view it restyles is visible.
            if (notes.isNotEmpty() && (item.itemState != null && item.itemState == OrderItem.State.STATE_CANCELLED.state)) {
                val noteSpanBuilder = SpannableStringBuilder(notes)
                noteSpanBuilder.setSpan(
                        fontSpan, 0, notes.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                noteSpanBuilder.setSpan(
                        strikeThroughSpan, 0, notes.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                containerView.notesTxt.text = noteSpanBuilder
            }

            // itemCount is the adapter's count, reached through the inner class; with 3 items,
            // only position 2 has its spacer hidden.
            if (itemPosition == itemCount - 1){
                containerView.spacer.visibility = View.GONE
            } else {
                containerView.spacer.visibility = View.VISIBLE
            }

            // The listener captures the position and item from this bind, and it is replaced the
            // next time this holder is bound.
            containerView.setOnClickListener {
                onItemClick?.invoke(itemPosition, item)
            }

            // Clears any grey tint left by a cancelled item that was bound earlier into this
            // recycled holder, since only the cancelled branch sets one.
            containerView.stateStatusImg.colorFilter = null
            // Delivering rows hide the icon but keep its space (INVISIBLE), and cancelled rows
            // show a grey-tinted inactive icon. All other rows show the active or inactive icon
            // according to isCheck.
            if ((item.itemState != null && item.itemState == OrderItem.State.STATE_DELIVERING.state) || (item.itemState != null && item.itemState == OrderItem.State.STATE_CANCELLED.state)) {
                if (item.itemState != null && item.itemState == OrderItem.State.STATE_CANCELLED.state) {
                    containerView.stateStatusImg.setColorFilter(ContextCompat.getColor(context, R.color.grey_500), PorterDuff.Mode.SRC_IN)
                    containerView.stateStatusImg.setImageResource(R.drawable.ic_ceklist_inactive)
                    containerView.stateStatusImg.visibility = View.VISIBLE
                } else {
                    containerView.stateStatusImg.visibility = View.INVISIBLE
                }
            } else {
                if(item.isCheck) {
                    containerView.stateStatusImg.setImageResource(R.drawable.ic_ceklist_active)
                } else {
                    containerView.stateStatusImg.setImageResource(R.drawable.ic_ceklist_inactive)
                }
                containerView.stateStatusImg.visibility = View.VISIBLE
            }

            // Sets the text colors and status label for each known state: black text for waiting,
            // process and delivering, and grey for cancelled. A state that matches none of the
            // four leaves the colors and label as they were last bound. Color.parseColor throws
            // IllegalArgumentException if stateColor is not a parsable color string.
            if (item.itemState == OrderItem.State.STATE_WAITING_LIST.state) {

                containerView.itemNameTxt.setTextColor(ContextCompat.getColor(context, R.color.black))
                containerView.counterTxt.setTextColor(ContextCompat.getColor(context, R.color.black))
                containerView.qtyTxt.setTextColor(ContextCompat.getColor(context, R.color.black))

                containerView.statusNameTxt.text = OrderItem.State.STATE_WAITING_LIST.stateName
                containerView.statusNameTxt.setTextColor(Color.parseColor(OrderItem.State.STATE_WAITING_LIST.stateColor))
            } else if (item.itemState == OrderItem.State.STATE_PROCESS.state) {

                containerView.itemNameTxt.setTextColor(ContextCompat.getColor(context, R.color.black))
                containerView.counterTxt.setTextColor(ContextCompat.getColor(context, R.color.black))
                containerView.qtyTxt.setTextColor(ContextCompat.getColor(context, R.color.black))

                containerView.statusNameTxt.text = OrderItem.State.STATE_PROCESS.stateName
                containerView.statusNameTxt.setTextColor(Color.parseColor(OrderItem.State.STATE_PROCESS.stateColor))
            } else if (item.itemState == OrderItem.State.STATE_DELIVERING.state) {

                containerView.itemNameTxt.setTextColor(ContextCompat.getColor(context, R.color.black))
                containerView.counterTxt.setTextColor(ContextCompat.getColor(context, R.color.black))
                containerView.qtyTxt.setTextColor(ContextCompat.getColor(context, R.color.black))

                containerView.statusNameTxt.text = OrderItem.State.STATE_DELIVERING.stateName
                containerView.statusNameTxt.setTextColor(Color.parseColor(OrderItem.State.STATE_DELIVERING.stateColor))
            } else if (item.itemState == OrderItem.State.STATE_CANCELLED.state) {

                containerView.itemNameTxt.setTextColor(ContextCompat.getColor(context, R.color.grey_500))
                containerView.counterTxt.setTextColor(ContextCompat.getColor(context, R.color.grey_500))
                containerView.qtyTxt.setTextColor(ContextCompat.getColor(context, R.color.grey_600))

                containerView.statusNameTxt.text = OrderItem.State.STATE_CANCELLED.stateName
                containerView.statusNameTxt.setTextColor(ContextCompat.getColor(context, R.color.grey_500))
            }
        }
    }

}
