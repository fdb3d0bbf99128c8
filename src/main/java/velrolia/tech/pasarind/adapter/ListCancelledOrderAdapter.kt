/*
 * Lists cancelled orders in a RecyclerView, one row per Order, showing the order's name, who
 * cancelled it, when, and the reason. Each bind overwrites all four text views and puts "-"
 * wherever a value is absent.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_cancelled_bill.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.extension.convertDate

class ListCancelledOrderAdapter(
    private val context: Context,
    private val itemList: List<Order>,
    private val onItemClick: ((position: Int, item: Order) -> Unit)? = null
) :
        RecyclerView.Adapter<ListCancelledOrderAdapter.DefaultViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
                val v = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_cancelled_bill, parent, false)
                // Replaces the inflated layout params so that every row fills the list's width and
                // wraps its content height.
                v.layoutParams =
                        RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                return DefaultViewHolder(v)
        }

        override fun getItemCount(): Int = itemList.size

        override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
                holder.bindItem(position, itemList[position], onItemClick)
        }

        inner class DefaultViewHolder(override val containerView: View) :
                RecyclerView.ViewHolder(containerView), LayoutContainer {
                fun bindItem(
                    pos: Int,
                    item: Order,
                    onItemClick: ((position: Int, item: Order) -> Unit)? = null
                ) {
                        containerView.orderNameTxt.text = item.orderName
                        // Shows "-" when either cancelBy or its name is null.
                        containerView.cancelByTxt.text = if (item.cancelBy != null) item.cancelBy?.name ?: "-" else "-"
                        // The cancel date, turned into a string, is converted twice from the
                        // pattern yyyy-MM-dd HH:mm:ss with Locale.US: once to dd MMM yyyy and once
                        // to HH:mm. The two results are joined as "<date> at <time>".
                        containerView.cancelDateTxt.text = if (item.cancelDate != null) ("${item.cancelDate}".convertDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", Locale.US)+" at "+ "${item.cancelDate}".convertDate("yyyy-MM-dd HH:mm:ss", "HH:mm", Locale.US)) else "-"
                        // A null reason falls back to "-", while an empty reason is shown as empty
                        // text.
                        containerView.reasonTxt.text = item.reason ?: "-"
                }
        }
}
