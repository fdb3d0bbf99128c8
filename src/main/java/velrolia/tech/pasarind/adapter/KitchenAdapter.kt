/*
 * Lists kitchen orders, one row per order, each with a header showing table, customer, order id
 * and creation date, an elapsed-time counter, a select-all control and a nested list of the
 * order's items. Each DefaultViewHolder owns a main-thread Handler. bindItem clears that handler
 * and posts a fresh runnable from startTime, and onViewRecycled clears it again so a recycled row
 * stops ticking. Clicks in the nested KitchenItemAdapter reach onItemClick together with the
 * parent Kitchen, while the select-all control passes the row position and Kitchen to onCheckAll.
 */
package velrolia.tech.pasarind.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_kitchen.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Kitchen
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.extension.convertDate

class KitchenAdapter(
        private val context: Context,
        private val itemList: List<Kitchen>,
        private val onItemClick: ((position: Int, model: OrderItem, headerItem: Kitchen) -> Unit)? = null,
        private val onCheckAll: ((position:Int, model: Kitchen) -> Unit)? = null
) : RecyclerView.Adapter<KitchenAdapter.DefaultViewHolder>(){

    /**
     * Added to the elapsed milliseconds before formatting; it starts at zero and can only be
     * assigned from inside this class.
     */
    var timeSwap : Long = 0L
        private set

    // header background colors, picked by row position
    var list = arrayOf("#C0CC75", "#EDD06F", "#F47584", "#6FB3ED")

    /**
     * Returns a runnable that writes the time since startTime as HH:MM:SS and re-posts itself with
     * no delay, so it keeps running until its handler's callbacks are removed. For example,
     * 3,725,000 ms elapsed with timeSwap 0 gives 3725 s, 1 hour, 2 minutes and 5 seconds, shown as
     * 01:02:05.
     */
    fun startTime(startTime: Long, textView: TextView, handler: Handler): Runnable {
        return object : Runnable {
            override fun run() {
                val millis = System.currentTimeMillis() - startTime
                var seconds = (timeSwap + millis) / 1000
                var hours = seconds / (60 * 60)
                // Minutes are what remains after whole hours; hours are not wrapped at 24, so %02d
                // simply prints more digits past 99.
                var minutes = (seconds - (hours * 60 * 60)) / 60
                seconds %= 60

                textView.text = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds)
                handler.postDelayed(this, 0)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_kitchen, parent, false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onViewRecycled(holder: DefaultViewHolder) {
        super.onViewRecycled(holder)
        // Removes every callback and message on this holder's handler, including the
        // self-reposting timer, before the holder is reused.
        holder.timerHandler.removeCallbacksAndMessages(null)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(
                position,
                itemList[position],
                onItemClick,
                onCheckAll
        )
    }

    inner class DefaultViewHolder(
            override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Bound to the main looper so the timer runnable can write to timerTxt.
         */
        val timerHandler = Handler(Looper.getMainLooper())

        @SuppressLint("SetTextI18n")
        fun  bindItem(
                itemPosition:Int,
                item: Kitchen,
                onItemClick: ((position: Int, model: OrderItem, headerItem: Kitchen) -> Unit)? = null,
                onCheckAll:((position:Int, model: Kitchen) -> Unit)? = null

        ) {
            // The checks run in order, so positions 0, 4 and 8 take list[0]; 3, 6 and 9 take
            // list[1]; 2 and 10 take list[2]; and 1, 5 and 7 take list[3]. Every integer is
            // divisible by 1, so the empty-string branch is never taken. The color uses
            // layoutPosition, while the callbacks receive itemPosition.
            val color = if (layoutPosition % 4 == 0) {
                list[0]
            } else if (layoutPosition % 3 == 0) {
                list[1]
            } else if (layoutPosition % 2 == 0) {
                list[2]
            } else if (layoutPosition % 1 == 0) {
                list[3]
            } else ""

            containerView.selectAll.setOnClickListener {
                onCheckAll?.invoke(itemPosition,item)
            }

            // isCheck selects the label and icon, so the control offers unselect-all when the
            // order is already marked as checked.
            if (item.isCheck) {
                containerView.checkAllTxt.text = context.getString(R.string.unselect_all)
                containerView.checkAllImg.setImageResource(R.drawable.ic_ceklist_active)
            }else{
                containerView.checkAllTxt.text = context.getString(R.string.select_all)
                containerView.checkAllImg.setImageResource(R.drawable.ic_ceklist_inactive)
            }

            containerView.tableNameTxt.text = item.tableName
            containerView.customerNameTxt.text = item.customerName
            containerView.orderIdTxt.text = context.getString(R.string.order_number,item.orderId)
            // Reformats created from yyyy-MM-dd HH:mm:ss into a long US-English date, falling back
            // to empty text when created is null or convertDate returns null.
            containerView.orderDateTxt.text = item.created?.toString()?.convertDate("yyyy-MM-dd HH:mm:ss","EEEE, dd MMMM yyyy, h:mm a",Locale.US)?:""

            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.US)
            // Unlike the line above, this requires created to be non-null and in yyyy-MM-dd
            // HH:mm:ss form, otherwise it throws; the parsed epoch milliseconds become the timer's
            // start.
            val mDate = simpleDateFormat.parse(item.created!!)
            val startTIme = mDate!!.time

            timerHandler.removeCallbacksAndMessages(null)
            // Every bind stops this holder's previous timer and starts a new timer runnable for
            // timerTxt.
            timerHandler.postDelayed(startTime(startTIme,containerView.timerTxt,timerHandler), 0L)

            // A new nested adapter is built on every bind from a mutable copy of the order's
            // items. Its callback adds the parent Kitchen before forwarding and does nothing when
            // onItemClick is null.
            val adapter = KitchenItemAdapter(
                            context = context,
                            itemList = item.item.toMutableList(), onItemClick = { mPosition, model ->
                                onItemClick?.invoke(mPosition, model, item)
                    })

            containerView.mRecyclerView.adapter = adapter
            containerView.mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            containerView.mRecyclerView.itemAnimator = DefaultItemAnimator()

            // Color.parseColor needs a #RRGGBB string, such as the entries in list.
            containerView.headerBgLyt.setBackgroundColor(Color.parseColor(color))
        }
    }
}
