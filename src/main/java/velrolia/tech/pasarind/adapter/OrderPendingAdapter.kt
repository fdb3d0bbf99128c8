/*
 * Shows a RecyclerView list of pending orders mixed with date header rows, where each
 * OrderPending's own viewType decides which kind of row it becomes. getItemViewType turns that
 * field into one of two view types, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the item to that holder's bindItem. Order rows fill in the invoice,
 * table, customer, state and delivery texts, and they look at the next item to decide whether to
 * show their spacer. The optional click callbacks are passed through unchanged and get the bind
 * position together with the item.
 */
package velrolia.tech.pasarind.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderPending
import velrolia.tech.pasarind.extension.todayFormat

class OrderPendingAdapter (
    private val itemList: List<OrderPending>,
    private val onButtonClick: ((Int, OrderPending) -> Unit)? = null,
    private val onItemClick: ((Int, OrderPending) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * These values are compared with OrderPending.viewType, both in getItemViewType and when an
     * order row checks whether the row after it is a date header.
     */
    companion object{
        const val VIEW_TYPE_DATE = 1
        const val VIEW_TYPE_DEFAULT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            VIEW_TYPE_DATE -> {
                DateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_order_pending_date, parent, false))
            }
            VIEW_TYPE_DEFAULT -> {
                DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_order_pending, parent, false))
            }
            else -> {
                DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_order_pending, parent, false))
            }
        }
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Only a viewType equal to 1 gives a date row; any other value, such as 0 or 5, is shown as an
     * order row.
     */
    override fun getItemViewType(position: Int): Int {
        return when(itemList[position].viewType){
            VIEW_TYPE_DATE-> VIEW_TYPE_DATE
            else -> {
                VIEW_TYPE_DEFAULT
            }
        }
    }

    /**
     * The bind step is chosen by the holder's class, not by the position's view type, so each
     * holder only ever receives the fields its own layout shows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DefaultViewHolder){
            holder.bindItem(itemList[position], position, onButtonClick, onItemClick)
        } else if (holder is DateViewHolder){
            holder.bindItem(itemList[position])
        }
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(item: OrderPending, position: Int, onButtonClick: ((Int, OrderPending) -> Unit)? = null, onItemClick: ((Int, OrderPending) -> Unit)? = null) {

            containerView.findViewById<TextView>(R.id.tv_order_pending_id).text = item.invoiceId.toString()
            containerView.findViewById<TextView>(R.id.tv_table_name).text = item.tableName
            containerView.findViewById<TextView>(R.id.tv_customer_name).text = item.customerName

            when{
                // This when has no else branch, so an orderState that matches none of the three
                // states leaves tv_order_state holding the text it already had.
                item.orderState == Order.State.STATE_CONFIRM.state -> {
                    containerView.findViewById<TextView>(R.id.tv_order_state).text = Order.State.STATE_CONFIRM.stateName
                }
                item.orderState == Order.State.STATE_CANCELLED.state -> {
                    containerView.findViewById<TextView>(R.id.tv_order_state).text = Order.State.STATE_CANCELLED.stateName
                }
                item.orderState == Order.State.STATE_PAID.state -> {
                    containerView.findViewById<TextView>(R.id.tv_order_state).text = Order.State.STATE_PAID.stateName
                }
            }

            when{
                // The delivery status works the same way: a value outside the three states does
                // not change tv_delivery_status.
                item.deliveryStatus == Order.DeliveryState.STATE_WAITING.state -> {
                    containerView.findViewById<TextView>(R.id.tv_delivery_status).text = Order.DeliveryState.STATE_WAITING.stateName
                }
                item.deliveryStatus == Order.DeliveryState.STATE_PROCESS.state -> {
                    containerView.findViewById<TextView>(R.id.tv_delivery_status).text = Order.DeliveryState.STATE_PROCESS.stateName
                }
                item.deliveryStatus == Order.DeliveryState.STATE_FINISHED.state -> {
                    containerView.findViewById<TextView>(R.id.tv_delivery_status).text = Order.DeliveryState.STATE_FINISHED.stateName
                }
            }

            containerView.findViewById<TextView>(R.id.tv_variants).text = item.variants

            // The spacer shows only when the next row is also an order. For items [date, order,
            // order, date, order], the order at 1 shows it, the order at 2 hides it because a date
            // follows, and the order at 4 hides it because it is last.
            if((position + 1) < itemCount){
                if(itemList[position + 1].viewType == OrderPendingAdapter.VIEW_TYPE_DATE) {
                    containerView.findViewById<View>(R.id.view_spacer).visibility = View.GONE
                } else {
                    containerView.findViewById<View>(R.id.view_spacer).visibility = View.VISIBLE
                }
            } else {
                containerView.findViewById<View>(R.id.view_spacer).visibility = View.GONE
            }

            // The lambda captures the position passed to this bind, so a click reports that value
            // even if the list shifts later without a rebind.
            if (onItemClick != null){
                containerView.setOnClickListener { onItemClick(position, item)  }
            }

            // The done button hands the row to onButtonClick (the host marks the order delivered).
            containerView.findViewById<View>(R.id.btn_order_done)?.setOnClickListener { onButtonClick?.invoke(position, item) }

        }

    }

    inner class DateViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer{

        fun bindItem(item: OrderPending) {
            // dateCreated is turned into its toString form before todayFormat formats it with the
            // given pattern.
            containerView.findViewById<TextView>(R.id.tv_date_order).text = item.dateCreated.toString().todayFormat("yyyy-MM-dd HH:mm:ss")
        }

    }

}
