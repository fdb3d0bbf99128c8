/*
 * Shows a plainer outlet list with only a combined name and an address, with no image or status.
 * The name line merges storeName and name unless they match, ignoring case. The optional click
 * callback gets the bind position and the outlet, and a spacer is hidden on the last row.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Outlet

class OutletAdapter2(
    private val context: Context,
    private val itemList: List<Outlet>,
    private val onItemClick: ((Int, Outlet) -> Unit)? = null
) : RecyclerView.Adapter<OutletAdapter2.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_outlet_2, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(itemPosition: Int, item: Outlet, onItemClick: ((Int, Outlet) -> Unit)? = null) {
            // The comparison ignores case. storeName "Kopi" with name "KOPI" shows "Kopi", while
            // "Kopi" with "Cabang 2" shows "Kopi - Cabang 2".
            if(item.storeName.equals(item.name, true)){
                containerView.findViewById<TextView>(R.id.outletNameTxt).text = "${item.storeName}"
            } else {
                containerView.findViewById<TextView>(R.id.outletNameTxt).text = "${item.storeName} - ${item.name}"
            }
            containerView.findViewById<TextView>(R.id.outletAddressTxt).text = item.address

            if (onItemClick != null){
                containerView.setOnClickListener { onItemClick(itemPosition, item) }
            }

            // itemCount is read at bind time, and the safe call skips layouts that have no spacer
            // view.
            if(itemPosition == itemCount - 1) {
                containerView.findViewById<View>(R.id.spacer)?.let { it.visibility = View.GONE}
            } else {
                containerView.findViewById<View>(R.id.spacer)?.let { it.visibility = View.VISIBLE}
            }

        }

    }

}
