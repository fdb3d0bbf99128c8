/*
 * Edits a week's opening hours in place: each row binds one ResScheduleStore, and its switch and
 * two time fields write back into that object and report the change through onItemChange. The
 * holder's item field gates the text watchers so that binding itself neither writes nor reports.
 * The switch listener is replaced on every bind.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.response.ResScheduleStore

/**
 * The opening hours of an outlet, one row per day (dayNo 0 is Sunday): a switch for open or closed and the
 * opening and closing times ("HH:mm"). Changes are written straight into the items of itemList (a closed day
 * has no times) and reported with the row's position.
 */
class ScheduleStoreAdapter(
    private val context: Context,
    private val itemList: List<ResScheduleStore>,
    private val onItemChange: ((Int, ResScheduleStore) -> Unit)? = null
) : RecyclerView.Adapter<ScheduleStoreAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_schedule_store, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position])
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Null while a bind is in progress and before the first bind; the watchers do nothing
         * while it is null.
         */
        private var item: ResScheduleStore? = null
        private val openSwitch = containerView.findViewById<SwitchCompat>(R.id.openSwitch)
        private val openEdt = containerView.findViewById<EditText>(R.id.openTimeEdt)
        private val closedEdt = containerView.findViewById<EditText>(R.id.closedTimeEdt)

        /**
         * Watchers are attached once per holder, not per bind, and act on whichever schedule is
         * currently in item.
         */
        init {
            openEdt.addTextChangedListener(watcher { text -> item?.open = text })
            closedEdt.addTextChangedListener(watcher { text -> item?.closed = text })
        }

        private fun watcher(write: (String) -> Unit) = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Times are stored only while the switch is on, so a closed day's open and closed
                // values stay null.
                item?.let { if (openSwitch.isChecked) write(s.toString().trim()) }
                item?.let { onItemChange?.invoke(adapterPosition, it) }
            }
        }

        fun bindItem(itemPosition: Int, schedule: ResScheduleStore) {
            // Cleared first so the setText calls below fire the watchers without writing or
            // reporting anything.
            item = null
            val days = context.resources.getStringArray(R.array.schedule_days)
            // The index wraps by the array length: with seven names, dayNo 7 shows the same name
            // as dayNo 0.
            containerView.findViewById<TextView>(R.id.dayNameTxt).text = days[schedule.dayNo % days.size]
            // Removing the old listener first keeps the isChecked assignment from running the
            // previous row's toggle logic.
            openSwitch.setOnCheckedChangeListener(null)
            openSwitch.isChecked = schedule.open != null
            openEdt.setText(schedule.open ?: "")
            closedEdt.setText(schedule.closed ?: "")
            openEdt.isEnabled = openSwitch.isChecked
            closedEdt.isEnabled = openSwitch.isChecked
            item = schedule
            // Turning the switch on fills empty fields with the defaults, so both empty gives
            // 08:00 and 22:00; turning it off sets both to null. notifyItemChanged then rebinds
            // the row so the fields and their enabled state match.
            openSwitch.setOnCheckedChangeListener { _, open ->
                schedule.open = if (open) openEdt.text.toString().trim().ifEmpty { DEFAULT_OPEN } else null
                schedule.closed = if (open) closedEdt.text.toString().trim().ifEmpty { DEFAULT_CLOSED } else null
                notifyItemChanged(itemPosition)
                onItemChange?.invoke(itemPosition, schedule)
            }
        }
    }

    companion object {
        const val DEFAULT_OPEN = "08:00"
        const val DEFAULT_CLOSED = "22:00"
    }
}
