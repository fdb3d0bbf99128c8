/*
 * Shows inbox entries where each item's own viewType decides whether it is a date header or a
 * message. The caller must therefore already have inserted the header entries in the list. Headers
 * show the created date, and message rows show title, text, time and a read or unread style. Only
 * message rows react to taps.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Inbox
import velrolia.tech.pasarind.extension.convertDate

/**
 * The notification inbox (NotificationFragment): a date header row (viewType 1) before each day's
 * messages, then one row per message with its title, text and time; unread messages are marked. A tap
 * on a message reports it.
 */
class NotificationAdapter(
    private val context: Context,
    private val itemList: List<Inbox>,
    private val onItemClick: (Inbox) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * No headers are inserted here; the type is taken as stored on each Inbox entry.
     */
    override fun getItemViewType(position: Int): Int = itemList[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Any viewType other than DATE_HEADER, including 0, gets the message layout.
        return if (viewType == DATE_HEADER) {
            DateViewHolder(inflater.inflate(R.layout.list_item_notification_date, parent, false))
        } else {
            MessageViewHolder(inflater.inflate(R.layout.list_item_notification, parent, false))
        }
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemList[position]
        // created is turned into text and parsed as yyyy-MM-dd HH:mm:ss. Headers show day, short
        // month and year, and messages show hour and minute; month names use Locale.US.
        when (holder) {
            is DateViewHolder -> holder.dateTxt.text =
                item.created.toString().convertDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", Locale.US)
            is MessageViewHolder -> holder.bindItem(item)
        }
    }

    inner class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateTxt: TextView = view.findViewById(R.id.dateTxt)
    }

    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleTxt: TextView = view.findViewById(R.id.titleTxt)
        private val messageTxt: TextView = view.findViewById(R.id.messageTxt)
        private val timeTxt: TextView = view.findViewById(R.id.timeTxt)
        private val unreadMarker: View = view.findViewById(R.id.unreadMarker)

        fun bindItem(item: Inbox) {
            titleTxt.text = item.title ?: ""
            messageTxt.text = item.message ?: ""
            timeTxt.text = item.created.toString().convertDate("yyyy-MM-dd HH:mm:ss", "HH:mm", Locale.US)
            // Only the READ status id counts as read; every other value is styled as unread.
            val read = item.status == Inbox.Status.READ.id
            // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line
            // up.
            unreadMarker.visibility = if (read) View.INVISIBLE else View.VISIBLE
            itemView.setBackgroundColor(ContextCompat.getColor(context, if (read) R.color.white else R.color.notification_unread))
            itemView.setOnClickListener { onItemClick(item) }
        }
    }

    companion object {
        const val DATE_HEADER = 1
    }
}
