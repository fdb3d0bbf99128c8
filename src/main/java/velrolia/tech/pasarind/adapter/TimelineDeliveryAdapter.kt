/*
 * Shows delivery tracking steps as a vertical timeline, one list_item_timeline_delivery row per
 * Tracking entry with its status text and formatted date. getItemViewType asks TimelineView for
 * each row's type from its position and the total count. onCreateViewHolder passes that type to
 * the holder, whose init draws the line and marker once per created view, while bindItem fills
 * only the two text fields.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.github.vipulasri.timelineview.TimelineView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_timeline_delivery.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Tracking
import velrolia.tech.pasarind.util.Utils

/**
 * Timeline delivery adapter
 * @param context activity context
 * @param itemList list of timeline
 */
class TimelineDeliveryAdapter(private val context: Context, private val itemList: List<Tracking>) :
    RecyclerView.Adapter<TimelineDeliveryAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_timeline_delivery, parent, false)
        return DefaultViewHolder(view, viewType)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(itemList[position])
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends on both position and itemCount, so rows at different places in the list
        // get distinct view types, and RecyclerView reuses a holder only for a row of the same
        // type.
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    inner class DefaultViewHolder(override val containerView: View, viewType: Int) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        init {
            // Done in init rather than in bindItem because a holder's view type never changes; the
            // marker colour is likewise set once per holder.
            this.containerView.timeline.initLine(viewType)
            this.containerView.timeline.setMarkerColor(Color.parseColor("#B0C722"))
        }

        /**
         * fun for binding the content of the item
         *
         * @param item data pass to the function
         */
        fun bindItem(item: Tracking) {
            this.containerView.tvDeliveryStatus.text = item.displayStatus
            // A null date is passed to Utils.timestampToDate as an empty string.
            this.containerView.tvDeliveryDate.text =  Utils.timestampToDate(item.date ?: "")
        }

    }

}
