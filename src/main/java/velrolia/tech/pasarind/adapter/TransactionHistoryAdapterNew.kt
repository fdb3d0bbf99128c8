/*
 * Shows a list of Order entries in a RecyclerView, where each Order's own viewType field decides
 * whether its row is a date header, a transaction, a footer or an end footer. getItemViewType maps
 * that field to one of four constants, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder dispatches on the holder's class. Transaction rows look at the next entry to
 * decide whether to show their spacer, and they report clicks with their position through the
 * optional callback. The adapter only reads its list, so the caller must supply the headers and
 * footers already placed among the orders in display order.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_transaction_history_date_new.view.*
import kotlinx.android.synthetic.main.list_item_transaction_history_new.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.extension.todayFormat
import velrolia.tech.pasarind.util.Utils

class TransactionHistoryAdapterNew(
    private val context: Context,
    private val itemList: List<Order>,
    private val onItemClick: ((Int, Order) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The viewType here is a value from getItemViewType, and anything other than date, footer or
     * end footer gets the transaction layout, so VIEW_TYPE_DEFAULT needs no branch of its own.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DATE -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction_history_date_new, parent, false)
                DateViewHolder(itemView)
            }
            VIEW_TYPE_FOOTER -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction_footer, parent, false)
                FooterViewHolder(itemView)
            }
            VIEW_TYPE_END_FOOTER -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction_end_footer, parent, false)
                EndFooterViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction_history_new, parent, false)
                DefaultViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Dispatch is on the holder's class, not on the view type, so it relies on onCreateViewHolder
     * having built the holder that matches this position's type; footer holders have nothing to
     * bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DefaultViewHolder -> holder.bindItem(position, itemList[position], onItemClick)
            is DateViewHolder -> {
                holder.bindItem(itemList[position])
            }
            is FooterViewHolder -> holder.bindItem()
            is EndFooterViewHolder -> holder.bindItem()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any value other than 1, 3 or 4, including an unset or unknown one, is reported as
        // VIEW_TYPE_DEFAULT, so such an Order is drawn as a transaction row.
        return when (this.itemList[position].viewType) {
            VIEW_TYPE_DATE -> {
               VIEW_TYPE_DATE
            }
            VIEW_TYPE_FOOTER -> {
               VIEW_TYPE_FOOTER
            }
            VIEW_TYPE_END_FOOTER -> {
                VIEW_TYPE_END_FOOTER
            }
            else -> {
                VIEW_TYPE_DEFAULT
            }
        }
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(pos: Int, item: Order, onItemClick: ((Int, Order) -> Unit)? = null) {
            // Colors are reset on every bind because rows are recycled; without this, a row that
            // once showed a refunded order would keep its red tint when reused for another order.
            containerView.coverLyt.setBackgroundResource(R.color.white)
            containerView.iconImg.setColorFilter(ContextCompat.getColor(context, R.color.black))
            containerView.tv_id_transaksi.setTextColor(ContextCompat.getColor(context, R.color.grey600))
            containerView.tv_status_transaksi.setTextColor(ContextCompat.getColor(context, R.color.black_text))
            containerView.tv_total_transaksi.setTextColor(ContextCompat.getColor(context, R.color.black_text))
            containerView.tv_item_text.setTextColor(ContextCompat.getColor(context, R.color.grey600))
            containerView.tv_time_transaction.setTextColor(ContextCompat.getColor(context, R.color.grey600))
            containerView.tv_payment_transaksi.setTextColor(ContextCompat.getColor(context, R.color.black))
            containerView.tv_payment_transaksi.setTextColor(ContextCompat.getColor(context, R.color.black))
            // Refund statuses 1, 2 and 3 turn the icon and the texts red; any other value,
            // including null, keeps the defaults set above.
            if (item.refundStatus == 3 || item.refundStatus == 2 || item.refundStatus == 1) {
                containerView.iconImg.setColorFilter(ContextCompat.getColor(context, R.color.red_700))
                containerView.tv_id_transaksi.setTextColor(ContextCompat.getColor(context, R.color.red_700))
                containerView.tv_status_transaksi.setTextColor(ContextCompat.getColor(context, R.color.red_700))
                containerView.tv_total_transaksi.setTextColor(ContextCompat.getColor(context, R.color.red_700))
                containerView.tv_item_text.setTextColor(ContextCompat.getColor(context, R.color.red_700))
                containerView.tv_time_transaction.setTextColor(ContextCompat.getColor(context, R.color.red_700))
                containerView.tv_payment_transaksi.setTextColor(ContextCompat.getColor(context, R.color.red_700))
                containerView.tv_payment_transaksi.setTextColor(ContextCompat.getColor(context, R.color.red_700))
            }

            containerView.tv_id_transaksi.text = item.invoiceId.toString()
            // Binding a transaction row requires grandTotal to be set, since the !! throws on
            // null.
            containerView.tv_total_transaksi.text = Utils.rupiahFormat(item.grandTotal!!)
            containerView.tv_item_text.text = item.itemListText
            // created is parsed with the "yyyy-MM-dd HH:mm:ss" pattern and only hour and minute
            // are shown, because the day appears in the separate date rows.
            containerView.tv_time_transaction.text = item.created.toString().convertDate("yyyy-MM-dd HH:mm:ss","HH:mm", Locale.US)
            // A null stateId is passed to getOrderStatus as 0.
            containerView.tv_status_transaksi.text = Utils.getOrderStatus(item.stateId?:0,item.refundStatus)
            // A non-null jalin takes priority and shows its issuer name, or an empty text if that
            // is null; otherwise the payment method is shown through Order.replacePaymentOption,
            // and with neither the text is empty.
            containerView.tv_payment_transaksi.text = if ( item.jalin != null)(item.jalin?.issuerName?:"") else if (item.paymentMethod != null) Order.replacePaymentOption(item.paymentMethod?:"") else ""

            // Hide the spacer when the next item is a footer or this is the last item
            val nextPosition = pos + 1;
            // With 5 entries, pos 4 gives nextPosition 5, which is not below itemCount and so
            // hides the spacer; pos 2 followed by a date row at 3 shows it.
            if ( nextPosition < this@TransactionHistoryAdapterNew.itemCount && itemList[nextPosition].viewType == VIEW_TYPE_FOOTER ) {
                containerView.view_spacer.visibility = View.GONE
            }else if (nextPosition < this@TransactionHistoryAdapterNew.itemCount){
                containerView.view_spacer.visibility = View.VISIBLE
            }else{
                containerView.view_spacer.visibility = View.GONE
            }

            // The listener is set only when a callback exists, and it reports the position
            // captured at bind time.
            onItemClick?.let { thisOnItemClick ->
                containerView.setOnClickListener { thisOnItemClick(pos,item) }
            }
        }
    }

    inner class DateViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(item: Order) {
            // A null created gives an empty header; otherwise it is formatted with the same input
            // pattern that the transaction rows use.
            containerView.tv_date_transaction.text = if (item.created != null) {
                item.created.toString().todayFormat(
                    "yyyy-MM-dd HH:mm:ss",
                )
            } else {
                ""
            }
        }
    }

    inner class FooterViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem() {

        }
    }

    inner class EndFooterViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem() {

        }
    }

    /**
     * These values are compared against Order.viewType, so whatever builds the list must use the
     * same numbers.
     */
    companion object {
        const val VIEW_TYPE_DEFAULT = 2
        const val VIEW_TYPE_DATE = 1
        const val VIEW_TYPE_FOOTER = 3
        const val VIEW_TYPE_END_FOOTER = 4
    }
}
