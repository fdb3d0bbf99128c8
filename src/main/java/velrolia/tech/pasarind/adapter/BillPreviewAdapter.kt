/*
 * Renders a read-only list of order items for a bill preview, one row per OrderItem with its
 * title, a quantity-by-price line and its discounted subtotal.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.util.Utils

/**
 * BillPreviewFragment's item rows: name, quantity times price and the row's total.
 */
class BillPreviewAdapter(private val context: Context, private val itemList: List<OrderItem>) :
    RecyclerView.Adapter<BillPreviewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_bill_preview, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        // Views are looked up on each bind because the holder keeps no references to them.
        holder.itemView.findViewById<TextView>(R.id.itemNameTxt).text = item.title
        // A missing quantity or price shows as 0; quantity 2 at price 5000 gives "2 x " followed
        // by the rupiahFormat output for 5000.
        holder.itemView.findViewById<TextView>(R.id.itemQuantityTxt).text =
            "${item.requestQuantity ?: 0} x ${Utils.rupiahFormat(item.sellingPrice ?: 0)}"
        holder.itemView.findViewById<TextView>(R.id.itemTotalTxt).text =
            Utils.rupiahFormat(item.subtotalAfterDiscount ?: 0)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
