/*
 * Shows outlets with a check box drawn from each item's isCheck, plus the outlet's name and
 * address. Taps call the optional onItemClick with the bind-time position and the outlet. isCheck
 * is never changed here, so the caller toggles it and notifies the adapter to update the box.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Outlet

/**
 * Outlets to choose from (DialogSelectOutletFragment): a check box that shows isCheck, the name and the address.
 * A tap on the row reports its position and outlet.
 */
class SelectOutletAdapter(
    private val context: Context,
    private val itemList: List<Outlet>,
    private val onItemClick: ((Int, Outlet) -> Unit)? = null
) : RecyclerView.Adapter<SelectOutletAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_select_outlet, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // The adapter's callback is passed in explicitly rather than read from the outer class
        // inside bindItem.
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(itemPosition: Int, item: Outlet, onItemClick: ((Int, Outlet) -> Unit)? = null) {
            containerView.findViewById<TextView>(R.id.outletNameTxt).text = item.name
            containerView.findViewById<TextView>(R.id.outletAddressTxt).text = item.address
            // Both drawables are set explicitly so a recycled row shows the current item's state.
            containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(
                if (item.isCheck) R.drawable.ic_check_box_black_24dp else R.drawable.ic_check_box_outline_blank_black_24dp
            )
            // Without a callback, no click listener is attached at all.
            if (onItemClick != null) {
                containerView.setOnClickListener { onItemClick(itemPosition, item) }
            }
        }
    }
}
