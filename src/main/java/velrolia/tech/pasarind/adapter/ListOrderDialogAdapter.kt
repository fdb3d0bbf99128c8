/*
 * Shows a list of Order records as swipeable rows and sends taps on each row back to the caller.
 * onCreateViewHolder inflates list_item_order_dialog, and onBindViewHolder passes the order at
 * that position, with the four optional callbacks, to DefaultViewHolder.bindItem. bindItem fills
 * the row's text fields, sets the click listeners and picks which views are visible. One
 * ViewBinderHelper is shared by all rows and keeps each row's swipe state, keyed by order id, as
 * views are recycled.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.ViewBinderHelper

import java.util.Locale

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_order_dialog.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.util.Utils

class ListOrderDialogAdapter(
    private val context: Context,
    private val itemList: List<Order>,
    private val fromBayarind: Int,
    private val onItemInfo: ((itemPosition: Int, item: Order) -> Unit)? = null,
    private val onItemCancelled: ((itemPosition: Int, item: Order) -> Unit)? = null,
    private val onItemRename: ((itemPosition: Int, item: Order) -> Unit)? = null,
    private val onItemClick: ((itemPosition: Int, item: Order) -> Unit)? = null,
) : RecyclerView.Adapter<ListOrderDialogAdapter.DefaultViewHolder>() {

    /**
     * A single instance for the whole adapter, so swipe open or closed state is kept per order id
     * and not per recycled view.
     */
    private val binderHelper = ViewBinderHelper()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder =
        DefaultViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_order_dialog, parent, false).apply {
                // Replaces whatever layout params came from inflation, so every row fills the
                // list's width and sizes its height to its content.
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        )

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position,
            itemList[position], onItemInfo, onItemCancelled, onItemRename, onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(itemPosition: Int, item: Order, onItemInfo: ((itemPosition: Int, item: Order) -> Unit)? = null,
                     onItemCancelled: ((itemPosition: Int, item: Order) -> Unit)? = null,
                     onItemRename: ((itemPosition: Int, item: Order) -> Unit)? = null,
                     onItemClick: ((itemPosition: Int, item: Order) -> Unit)? = null
        ) {
            containerView.orderNameTxt.text = item.orderName
            // A null created date gives an empty string; otherwise its text is reparsed from the
            // "yyyy-MM-dd HH:mm:ss" pattern into "dd MMM yyyy" with US month names.
            containerView.orderDateTxt.text = if (item.created != null) {item.created.toString().convertDate(
                "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", Locale.US)} else { "" }
            containerView.totalItemTxt?.text = if (item.totalItem != null) {item.totalItem.toString()} else { "" }
            containerView.totalTxt.text = item.grandTotal?.let { Utils.rupiahFormat(it) } ?: ""

            // Listeners are set again on every bind because recycled views still hold the previous
            // order's lambdas. A null callback makes the tap do nothing.
            containerView.frontLyt.setOnClickListener {
                onItemClick?.invoke(itemPosition, item)
            }
            containerView.deleteLyt.setOnClickListener {
                onItemCancelled?.invoke(itemPosition, item)
            }

            containerView.editLyt.setOnClickListener {
                onItemRename?.invoke(itemPosition, item)
            }

            containerView.infoLyt.setOnClickListener {
                onItemInfo?.invoke(itemPosition, item)
            }

            // This reads the order's own flag, while the table label below reads the adapter-wide
            // constructor flag.
            if(item.fromBayarind == 1) {
                containerView.bayarinLogo.visibility = View.VISIBLE
            } else {
                containerView.bayarinLogo.visibility = View.GONE
            }

            // customer name
            if(item.customer != null) {
                // A customer with a null name shows an empty string, but a missing customer shows
                // "-".
                containerView.customerNameTxt?.text = item.customer?.name ?: ""
            } else {
                containerView.customerNameTxt?.text = "-"
            }

            // table name
            if(fromBayarind == 1) {
                containerView.tableTxt?.visibility = View.VISIBLE
                containerView.tableTxt?.text = item.qrPoint?.label  ?: "-"
            } else {
                containerView.tableTxt?.visibility = View.GONE
            }

            // The string form of the order id is the key that restores this row's swipe state.
            binderHelper.bind(containerView.swipeLayout, item.id.toString())

            // The edit action appears only when the flag is exactly 0. With a value such as 2,
            // both the edit action and the logo are hidden.
            if(item.fromBayarind == 0) {
                containerView.editLyt.visibility = View.VISIBLE
            } else {
                containerView.editLyt.visibility = View.GONE
            }
        }
    }
}
