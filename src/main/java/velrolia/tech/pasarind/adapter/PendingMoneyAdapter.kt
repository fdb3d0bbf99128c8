/*
 * Lists pending payments grouped under date headings, with headers and rows held in the same list.
 * Each JalinPayment carries its own viewType, which getItemViewType maps to this adapter's header
 * or item constant. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * dispatches to that holder's bindItem. Dates arrive as text in the yyyy-MM-dd HH:mm:ss shape and
 * are parsed with mysqlFormat before being shown, so the heading text of a header entry comes from
 * its own date.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kotlinx.android.extensions.LayoutContainer

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.util.Utils

class PendingMoneyAdapter(private val context: Context, private val itemList: List<JalinPayment>, private val onItemClick: ((Int, JalinPayment) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val timeFormat: DateTimeFormatter
    private val mysqlFormat: DateTimeFormatter
    private val dateFormat: DateTimeFormatter
    private val headerFormat: DateTimeFormatter

    /**
     * The parsing and day-key patterns are pinned to English so field handling does not vary with
     * the device. Only headerFormat follows the configuration's locale, because its weekday and
     * month names are shown to the user.
     */
    init {
        timeFormat = DateTimeFormat.forPattern("HH:mm").withLocale(Locale("en"))
        mysqlFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))
        dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withLocale(Locale("en"))
        headerFormat = DateTimeFormat.forPattern("EEE, dd MMM yy HH:mm")
            .withLocale(context.resources.configuration.locale)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bindItem(itemList[position])
        } else if (holder is ItemViewHolder) {
            holder.bindItem(position, itemList[position], onItemClick)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View
        val viewHolder: RecyclerView.ViewHolder
        // Any view type other than the header falls back to the pending-money row layout.
        when (viewType) {
            VIEW_TYPE_HEADER -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_payment_qris_parent, parent, false)
                viewHolder = HeaderViewHolder(itemView)
            }
            VIEW_TYPE_ITEM -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_pending_money, parent, false)
                viewHolder = ItemViewHolder(itemView)
            }
            else -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_pending_money, parent, false)
                viewHolder = ItemViewHolder(itemView)
            }
        }
        return viewHolder
    }

    /**
     * Only an entry marked JalinPayment.VIEW_TYPE_HEADER becomes a header. VIEW_TYPE_ITEM and
     * every other value map to VIEW_TYPE_ITEM, so unknown types still render as ordinary rows.
     */
    override fun getItemViewType(position: Int): Int {
        when (itemList[position].viewType) {
            JalinPayment.VIEW_TYPE_HEADER -> return VIEW_TYPE_HEADER
            else -> {
                var viewType = VIEW_TYPE_ITEM
                when (itemList[position].viewType) {
                    JalinPayment.VIEW_TYPE_ITEM -> viewType = VIEW_TYPE_ITEM
                }
                return viewType
            }
        }
    }

    inner class ItemViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(
            itemPosition: Int,
            item: JalinPayment,
            onItemClick: ((Int, JalinPayment) -> Unit)? = null
        ) {
            containerView.findViewById<TextView>(R.id.customerNameTxt).text =
                item.customerName
            containerView.findViewById<TextView>(R.id.issuerNameTxt).text = item.issuer
            // A null amount is formatted as zero rather than left blank.
            containerView.findViewById<TextView>(R.id.transactionAmountTxt).text =
                Utils.Factory.rupiahFormat(item.transactionAmount ?: 0L)
            // The row time uses the full header pattern. For example, a stored 13:05:00 shows as
            // the weekday, two-digit day, short month, two-digit year and 13:05. parseDateTime
            // throws if item.date does not match mysqlFormat.
            containerView.findViewById<TextView>(R.id.timeTxt).text =
                mysqlFormat.parseDateTime(item.date).toString(headerFormat)
            containerView.findViewById<TextView>(R.id.rrnTxt).text = item.rrn
            // The listener is always set, but with no callback a tap does nothing. Otherwise the
            // callback receives the position captured at bind time.
            containerView.setOnClickListener {
                onItemClick?.invoke(itemPosition, item)
            }
        }
    }

    inner class HeaderViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Builds the heading by comparing the item's yyyy-MM-dd day string with those of now and
         * of one day before now, both in the default time zone. An item from the same day reads
         * today, and one from the previous day reads yesterday. Anything older or in the future
         * shows its full date and time in headerFormat.
         */
        fun bindItem(item: JalinPayment) {
            val currentDate = DateTime()
            val currentDatelines = currentDate.toString(dateFormat)
            val yesterdayDate = currentDate.minusDays(1)
            val yesterdayDatelines = yesterdayDate.toString(dateFormat)
            val headerString = if (mysqlFormat.parseDateTime(item.date).toString(dateFormat) == currentDatelines) {
                context.resources.getString(R.string.today)
            } else {
                if (mysqlFormat.parseDateTime(item.date).toString(dateFormat) == yesterdayDatelines) {
                    context.resources.getString(R.string.yesterday)
                } else {
                    mysqlFormat.parseDateTime(item.date).toString(headerFormat)
                }
            }
            containerView.findViewById<TextView>(R.id.qrisDateTxt).text = headerString
        }
    }

    /**
     * These are adapter-level view type ids, kept apart from JalinPayment's own constants, which
     * getItemViewType translates into them.
     */
    companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_ITEM = 2
    }
}
