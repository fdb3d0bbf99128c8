/*
 * Lists the items of an order in a RecyclerView with two row kinds: header rows that show only a
 * sub-order label, and default rows with price, discount, notes and delivery state.
 * getItemViewType picks the kind from each item's viewType, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder hands the item to that holder's bindItem. Default rows are
 * recycled, so bindItem resets each view it may change before applying the new item. The
 * adapter-wide isEcommerce flag decides at bind time whether the status badge and the
 * strike-through for cancelled items apply.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.util.Utils

/**
 * Positions passed to onItemClick are the adapter positions captured when the row was bound.
 */
class OrderItemAdapter(private val context: Context,
                       private val itemList: List<OrderItem>,
                       private val onItemClick: ((position: Int, product: OrderItem) -> Unit)? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // To check order is ecommerce
    var isEcommerce: Boolean = false

    /**
     * VIEW_TYPE_HEADER is compared directly with OrderItem.viewType, so item data must carry the
     * value 1 for header rows.
     */
    companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_DEFAULT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_suborder_2,
                    parent,
                    false
                )
            )
        } else {
            DefaultViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_order_item,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DefaultViewHolder)
            holder.bindItem(position, itemList[position], onItemClick)
        else if (holder is HeaderViewHolder)
            holder.bindItem(itemList[position])
    }

    /**
     * Only a viewType equal to 1 gives a header; null or any other value, including 2, yields a
     * default row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemList[position].viewType == VIEW_TYPE_HEADER) {
            VIEW_TYPE_HEADER
        } else {
            VIEW_TYPE_DEFAULT
        }
    }

    inner class DefaultViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer {
        val isTablet = context.resources.getBoolean(R.bool.isTablet)
        /**
         * Captured once from the freshly inflated layout, before any binding, so the original
         * status colour can be restored after a processing item has painted the text white.
         */
        private val defaultStatusColors = containerView.findViewById<TextView>(R.id.deliveryStatusTxt).textColors
        fun bindItem(itemPosition: Int, item: OrderItem, onItemClick: ((position: Int, product: OrderItem) -> Unit)? = null) {

            // If title and subtitle are equal the title is shown alone; otherwise both are joined
            // by a space, e.g. Apel and Fuji give Apel Fuji.
            containerView.findViewById<TextView>(R.id.orderNameTxt).setText(
                if (!item.title.equals(item.subtitle))
                    item.title + " " + item.subtitle
                else
                    item.title
            )

            // A null subtotal is shown as a formatted zero.
            if (item.subtotalAfterDiscount != null) {
                containerView.findViewById<TextView>(R.id.grandTotalTxt).setText(Utils.rupiahFormat((item.subtotalAfterDiscount ?: 0)))
            } else {
                containerView.findViewById<TextView>(R.id.grandTotalTxt).setText(Utils.rupiahFormat((0)))
            }




            // The notes row appears only for non-empty notes, prefixed with a fixed Note label.
            if (!item.notes.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.notesOrderTxt)?.let {
                    it.visibility = View.VISIBLE
                    it.text = "Note : " + item.notes
                }
            } else {
                containerView.findViewById<TextView>(R.id.notesOrderTxt)?.let {
                    it.visibility = View.GONE
                }
            }

            // The discount row is visible only when totalDiscount is above zero, and then shows as
            // a negative amount; zero, a negative value or null hides it.
            item.totalDiscount?.let { totalDiscount ->
                if(totalDiscount>0){
                    containerView.findViewById<TextView>(R.id.discountValueTxt)?.let {
                        it.text =  " -"+Utils.rupiahFormat((totalDiscount))
                    }
                    containerView.findViewById<LinearLayout>(R.id.discountLyt1)?.let {
                        it.visibility =  View.VISIBLE
                    }
                }else{
                    containerView.findViewById<LinearLayout>(R.id.discountLyt1)?.let {
                        it.visibility =  View.GONE
                    }
                }

            }?: kotlin.run {
                containerView.findViewById<LinearLayout>(R.id.discountLyt1)?.let {
                    it.visibility =  View.GONE
                }
            }


            // Hidden first on each bind and shown again below only when the item was sold below
            // its basic price.
            containerView.findViewById<LinearLayout>(R.id.negoLyt).visibility = View.GONE

            // The product label reads as selling price times approvedQuantity. Without a selling
            // price it shows only a formatted zero and the nego block stays hidden.
            if (item.sellingPrice != null) {

                containerView.findViewById<TextView>(R.id.productLabelTxt).setText(
                    Utils.rupiahFormat((item.sellingPrice ?: 0)) + " x " + item.approvedQuantity
                )

                val basicPrice = (item.basicPrice ?: 0).toLong()
                // Basic price defaults to 0 when null, so an item without one never counts as sold
                // below it. Example: a selling price of 9000 against a basic price of 10000 shows
                // the nego block, with the basic price struck through next to the selling price.
                if ((item.sellingPrice ?: 0) < basicPrice) {
                    containerView.findViewById<LinearLayout>(R.id.negoLyt).visibility =
                        View.VISIBLE
                    val priceValue = Utils.rupiahFormat(basicPrice.toInt())
                    val spannableString = SpannableString(priceValue)
                    // The strike-through is a span over the whole formatted basic price, so it
                    // affects only that text and not the view's paint flags.
                    spannableString.setSpan(StrikethroughSpan(), 0, priceValue.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    containerView.findViewById<TextView>(R.id.itemPriceTxt).setText(spannableString)
                    containerView.findViewById<TextView>(R.id.sellingPriceTxt).setText(Utils.rupiahFormat((item.sellingPrice ?: 0)))
                }
            } else {
                containerView.findViewById<TextView>(R.id.productLabelTxt).setText(Utils.rupiahFormat((0)))
            }

            // Every holder receives the adapter's single callback, so either all default rows get
            // a listener or none do.
            if (onItemClick != null) {
                containerView.setOnClickListener {
                    onItemClick.invoke(
                        itemPosition,
                        item
                    )
                }
            }

            val itemState = item.itemState
            if(itemState != null) {

                containerView.findViewById<TextView>(R.id.deliveryStatusTxt).visibility = View.VISIBLE

                // Reset to the colour captured at creation before the state switch, because only
                // the processing state sets its own white text.
                containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setTextColor(defaultStatusColors)
                // Each matching state sets its label and capsule background. The badge's final
                // visibility is decided again further down.
                when (itemState) {
                    OrderItem.State.STATE_WAITING_LIST.state -> {
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setText(OrderItem.State.STATE_WAITING_LIST.stateName)
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setBackgroundResource(R.drawable.btn_capsule_yellow)
                    }
                    OrderItem.State.STATE_PROCESS.state -> {
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setText(OrderItem.State.STATE_PROCESS.stateName)
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setTextColor(Color.WHITE)
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setBackgroundResource(R.drawable.btn_capsule_blue)
                    }

                    OrderItem.State.STATE_DELIVERING.state -> {
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setText(OrderItem.State.STATE_DELIVERING.stateName)
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setBackgroundResource(R.drawable.btn_capsule_green)
                    }
                    OrderItem.State.STATE_DELIVERED.state -> {
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setText(OrderItem.State.STATE_DELIVERED.stateName)
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setBackgroundResource(R.drawable.btn_capsule_blue)
                    }

                    OrderItem.State.STATE_CANCELLED.state -> {
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setText(OrderItem.State.STATE_CANCELLED.stateName)
                        containerView.findViewById<TextView>(R.id.deliveryStatusTxt).setBackgroundResource(R.drawable.btn_capsule_red)
                    }
                }
            }else{
                containerView.findViewById<TextView>(R.id.deliveryStatusTxt).visibility = View.GONE
            }

            // Strike-through flags are cleared on all four views first so a row recycled from a
            // cancelled item does not keep them.
            listOf(R.id.orderNameTxt, R.id.productLabelTxt, R.id.grandTotalTxt, R.id.deliveryStatusTxt).forEach { id ->
                containerView.findViewById<TextView>(id)?.let { it.paintFlags = it.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv() }
            }
            // This block runs after the state block and overrides its visibility. Ecommerce rows
            // show the badge only for cancelled items, while other orders always show it, even
            // when itemState is null.
            if(isEcommerce){
                // In ecommerce orders an item without an itemState is treated as not
                // cancelled.
                if(itemState == OrderItem.State.STATE_CANCELLED.state){

                    containerView.findViewById<TextView>(R.id.orderNameTxt)?.let {
                        // Strike-through is added to the existing paint flags rather than
                        // replacing them.
                        it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    containerView.findViewById<TextView>(R.id.productLabelTxt)?.let {
                        it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    containerView.findViewById<TextView>(R.id.grandTotalTxt)?.let {
                        it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    containerView.findViewById<TextView>(R.id.deliveryStatusTxt)?.let {
                        it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }

                    containerView.findViewById<TextView>(R.id.deliveryStatusTxt).visibility = View.VISIBLE

                }else{
                    containerView.findViewById<TextView>(R.id.deliveryStatusTxt).visibility = View.GONE
                }
            }else {
                containerView.findViewById<TextView>(R.id.deliveryStatusTxt).visibility = View.VISIBLE
            }
        }


    }

    /**
     * Header rows show only the sub-order label and take no click callback.
     */
    inner class HeaderViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(item: OrderItem) {

            containerView.findViewById<TextView>(R.id.productLabeltxt).setText(item.subOrderLabel)


        }
    }

}
