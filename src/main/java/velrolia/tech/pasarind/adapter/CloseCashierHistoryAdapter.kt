/*
 * Shows cashier session logs in a RecyclerView, where each CashierLog's own viewType marks it as
 * either a day header row or a session row, and also supplies the callbacks for a sticky date
 * header. getItemViewType turns the stored viewType into a layout choice. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder sends the row to the right holder. Both
 * holders and bindHeaderData parse the log's open and close strings with the same yyyy-MM-dd
 * HH:mm:ss format. The sticky callbacks walk itemList backwards to find the header that covers the
 * visible row.
 */
package velrolia.tech.pasarind.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_history_cashier.view.*
import kotlinx.android.synthetic.main.list_item_history_cashier_header.view.*
import org.joda.time.format.DateTimeFormat
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.util.Utils

class CloseCashierHistoryAdapter (private val itemList: MutableList<CashierLog>, private val onItemClick: ((Int, CashierLog) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() ,
    KmStickyListener {

    /**
     * Every open and close value must match this pattern, because Joda's parseDateTime throws
     * IllegalArgumentException on any other text.
     */
    private val mysqlFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))
    private val timeFormat = DateTimeFormat.forPattern("HH:mm").withLocale(Locale("en"))
    private val timeFormat2 = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm").withLocale(Locale("en"))
    private val mysqlDateFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withLocale(Locale("en"))
    /**
     * The Indonesian locale gives local weekday and month names, shown as full weekday, day, short
     * month and year.
     */
    private val formatHeader = DateTimeFormat.forPattern("EEEE, dd MMM yyyy").withLocale(Locale("id"))

    companion object {
        const val VIEW_TYPE_CONTENT = 1
        const val VIEW_TYPE_HEADER = 2
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        VIEW_TYPE_CONTENT -> DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_history_cashier, parent, false))
        VIEW_TYPE_HEADER -> DateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_history_cashier_header, parent, false))
        else -> DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_history_cashier, parent, false))
    }

    override fun getItemCount() = itemList.size

    /**
     * Any stored viewType other than VIEW_TYPE_CONTENT, including 0 or an unknown value, renders
     * as a header row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position].viewType) {
            VIEW_TYPE_CONTENT -> VIEW_TYPE_CONTENT
            else -> VIEW_TYPE_HEADER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DefaultViewHolder -> holder.bindItem(position, itemList[position], onItemClick)
            is DateViewHolder -> holder.bindItem(itemList[position])
        }
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(itemPosition: Int, item: CashierLog, onItemClick: ((Int, CashierLog) -> Unit)? = null) {
            val openAt = mysqlFormat.parseDateTime(item.open)
            containerView.timeStartTxt.text = openAt.toString(timeFormat)

            // Sessions closing on another day show the full close date
            val closeAt = mysqlFormat.parseDateTime(item.close)
            // Compares calendar days. For example, a session opened at 23:30 and closed at 00:15
            // has different date strings, so the close time shows as dd/MM/yyyy HH:mm.
            if(openAt.toString(mysqlDateFormat) != closeAt.toString(mysqlDateFormat)) {
                containerView.timeEndTxt.text = closeAt.toString(timeFormat2)
            }else containerView.timeEndTxt.text = closeAt.toString(timeFormat)

            containerView.cashierNameTxt.text = item.cashier?.name ?: ""
            // The amount goes through Double to Int, which drops the fraction (1500.75 becomes
            // 1500) before rupiah formatting. A null amount leaves the text empty.
            containerView.totalAmountInSystemTxt.text = item.totalAmountInSystem?.let { Utils.rupiahFormat(it.toDouble().toInt()) } ?: ""

            // The position passed to the callback is the one captured when the row was bound.
            containerView.setOnClickListener {
                onItemClick?.invoke(itemPosition, item)
            }
        }
    }

    /**
     * The loop stops before index 0, so 0 is the fallback without being checked. With headers at 0
     * and 5, item 7 gives 5 and item 3 gives 0.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var i = itemPosition
        while (i > 0) {
            if (isHeader(i)) return i
            --i
        }
        return 0
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.list_item_history_cashier_header
    }

    override fun bindHeaderData(header: View, headerPosition: Int) {
        if (itemList.isNullOrEmpty()) return
        val txtTitle = header.findViewById<TextView>(R.id.headerDateTxt)
        // The title is set only when the position really holds a header, so for any other position
        // the sticky view keeps its previous text.
        if(itemList[headerPosition].viewType == VIEW_TYPE_HEADER) {
            val formatted = mysqlFormat.parseDateTime(itemList[headerPosition].open)
            txtTitle.text = formatted.toString(formatHeader)
        }
    }

    override fun isHeader(itemPosition: Int): Boolean {
        // Positions past the end of the list count as non-headers.
        return if (itemPosition < itemList.size) {
            (itemList.isNotEmpty()) && (itemList[itemPosition].viewType == VIEW_TYPE_HEADER)
        } else false
    }

    inner class DateViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(item: CashierLog) {
            val formatted = mysqlFormat.parseDateTime(item.open)
            containerView.headerDateTxt.text = formatted.toString(formatHeader)
        }
    }
}
