/*
 * Renders a flat list of JalinPayment records as date headers, payment rows and footers in a
 * RecyclerView. Each record's own viewType field picks the row kind in getItemViewType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on the holder's
 * class. Every record's date is a "yyyy-MM-dd HH:mm:ss" string that the shared formatters parse
 * and reformat for display. Tapping a payment row hands its position and record to the optional
 * onItemClick callback.
 */
package velrolia.tech.pasarind.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.JalinPayment
import velrolia.tech.pasarind.util.Utils

class ListPaymentQrisAdapter(private val context: Context,
                             private val itemList: List<JalinPayment>,
                             private val onItemClick: ((Int, JalinPayment?) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only hour and minute, shown on each payment row.
     */
    private val timeFormat: DateTimeFormatter = DateTimeFormat.forPattern("HH:mm").withLocale(Locale("id"))
    /**
     * Parses the stored date strings; a string that does not match this pattern makes Joda's
     * parseDateTime throw while binding.
     */
    private val mysqlFormat: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))
    /**
     * Day-only key used to compare a record's day with today and yesterday as plain strings.
     */
    private val dateFormat: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd").withLocale(Locale("en"))
    /**
     * Full weekday and abbreviated month names follow the device locale, so headers change
     * language with the system setting.
     */
    private val headerFormat: DateTimeFormatter = DateTimeFormat.forPattern("EEEE, dd MMM yyyy").withLocale(context.resources.configuration.locale)

    /**
     * These codes must equal the values stored in JalinPayment.viewType, because getItemViewType
     * passes them through unchanged.
     */
    companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_ITEM = 2
        const val VIEW_TYPE_FOOTER = 3
        const val VIEW_TYPE_END_FOOTER = 4
    }

    /**
     * Both footer kinds use FooterViewHolder and differ only by layout; an unknown type falls back
     * to the payment row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        VIEW_TYPE_HEADER -> {
            HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_qris_parent, parent, false))
        }
        VIEW_TYPE_ITEM -> {
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_qris_child, parent, false))
        }
        VIEW_TYPE_FOOTER -> {
            FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction_footer, parent, false))
        }
        VIEW_TYPE_END_FOOTER -> {
            FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction_end_footer, parent, false))
        }
        else -> {
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_qris_child, parent, false))
        }
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Footer holders have nothing to bind, so only headers and payment rows read their record.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bindItem(itemList[position])
        } else if (holder is ItemViewHolder) {
            holder.bindItem(position, itemList[position], onItemClick)
        } else if (holder is FooterViewHolder) {
            holder.bindItem()
        } else if (holder is EndFooterViewHolder) {
            holder.bindItem()
        }
    }

    /**
     * Any value other than the four codes, for example 0, is shown as a payment row, matching the
     * fallback in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when(itemList[position].viewType) {
        VIEW_TYPE_HEADER -> {
            VIEW_TYPE_HEADER
        }
        VIEW_TYPE_ITEM -> {
            VIEW_TYPE_ITEM
        }
        VIEW_TYPE_FOOTER -> {
            VIEW_TYPE_FOOTER
        }
        VIEW_TYPE_END_FOOTER -> {
            VIEW_TYPE_END_FOOTER
        }
        else -> {
            VIEW_TYPE_ITEM
        }
    }

    inner class HeaderViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        @SuppressLint("SetTextI18n")
        fun bindItem(item: JalinPayment) {
            // Both keys come from the device clock at bind time, so a header bound before midnight
            // keeps its label until the row is bound again.
            val todayDate = DateTime().toString(dateFormat)
            val yesterdayDate = DateTime().minusDays(1).toString(dateFormat)
            // Comparing day keys ignores the time, so a record at 23:59 on the previous day and
            // one at 00:01 on it both show the yesterday string; older days get the formatted
            // weekday and date.
            containerView.findViewById<TextView>(R.id.qrisDateTxt).text = when(mysqlFormat.parseDateTime(item.date).toString(dateFormat)) {
                todayDate -> context.resources.getString(R.string.today)
                yesterdayDate -> context.resources.getString(R.string.yesterday)
                else -> mysqlFormat.parseDateTime(item.date).toString(headerFormat)
            }
        }
    }

    inner class ItemViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        @SuppressLint("SetTextI18n")
        fun bindItem(itemPosition: Int,
                     item: JalinPayment,
                     onItemClick: ((Int, JalinPayment?) -> Unit)? = null) {
            // Null text fields simply leave the TextView empty; a null amount is formatted as 0.
            containerView.findViewById<TextView>(R.id.customerNameTxt).text = item.customerName
            containerView.findViewById<TextView>(R.id.issuerNameTxt).text = item.issuer
            containerView.findViewById<TextView>(R.id.transactionAmountTxt).text = Utils.rupiahFormat(item.transactionAmount?: 0L)
            containerView.findViewById<TextView>(R.id.timeTxt).text = mysqlFormat.parseDateTime(item.date).toString(timeFormat)
            containerView.findViewById<TextView>(R.id.rrnTxt).text = item.rrn

            // The listener captures the position passed at bind time, not the holder's current
            // adapter position.
            containerView.setOnClickListener {
                onItemClick?.invoke(itemPosition, item)
            }
            // Styling is first reset to the unselected look because holders are recycled; without
            // this a row that once showed a selected record would stay green with the check icon
            // visible.
            containerView.findViewById<AppCompatImageView>(R.id.checkImg).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.customerImg).setColorFilter(ContextCompat.getColor(context, R.color.grey600), PorterDuff.Mode.SRC_IN)
            containerView.findViewById<TextView>(R.id.customerNameTxt).setTextColor(ContextCompat.getColor(context, R.color.black_original))
            containerView.findViewById<TextView>(R.id.issuerNameTxt).setTextColor(ContextCompat.getColor(context, R.color.black))
            containerView.findViewById<TextView>(R.id.timeTxt).setTextColor(ContextCompat.getColor(context, R.color.grey600))
            containerView.findViewById<TextView>(R.id.transactionAmountTxt).setTextColor(ContextCompat.getColor(context, R.color.black_text))
            containerView.findViewById<TextView>(R.id.rrnTxt).setTextColor(ContextCompat.getColor(context, R.color.black_text))

            // A selected record overrides the reset with green text, a green tint on the customer
            // image and a visible check mark.
            if(item.selected) {
                containerView.findViewById<AppCompatImageView>(R.id.customerImg).setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_IN)
                containerView.findViewById<AppCompatImageView>(R.id.checkImg).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.customerNameTxt).setTextColor(ContextCompat.getColor(context, R.color.green))
                containerView.findViewById<TextView>(R.id.issuerNameTxt).setTextColor(ContextCompat.getColor(context, R.color.green))
                containerView.findViewById<TextView>(R.id.timeTxt).setTextColor(ContextCompat.getColor(context, R.color.green))
                containerView.findViewById<TextView>(R.id.transactionAmountTxt).setTextColor(ContextCompat.getColor(context, R.color.green))
                containerView.findViewById<TextView>(R.id.rrnTxt).setTextColor(ContextCompat.getColor(context, R.color.green))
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
}
