/*
 * Draws drawer menu rows from NavigationMenuModel items, colouring the name and marking the row
 * view selected from each item's isSelected. Taps go to the optional onItemClick. Selection state
 * is never changed here, so the caller updates the models and notifies the adapter.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.NavigationMenuModel

/**
 * The drawer's menu rows (DashboardFragment): icon and name; the selected row is highlighted. A tap
 * reports the row's item and position.
 */
class NavigationMenuAdapter(
    private val context: Context,
    private val itemList: List<NavigationMenuModel>,
    private val onItemClick: ((NavigationMenuModel, Int) -> Unit)? = null
) : RecyclerView.Adapter<NavigationMenuAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_navigation_menu, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position])
    }

    /**
     * Implements LayoutContainer with the row view, but bindItem still looks its views up by id on
     * every bind.
     */
    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(itemPosition: Int, item: NavigationMenuModel) {
            containerView.findViewById<ImageView>(R.id.menuIconImg).setImageResource(item.iconDrawable)
            val menuNameTxt = containerView.findViewById<TextView>(R.id.menuNameTxt)
            menuNameTxt.text = item.menuName
            // Both colours are set explicitly so a recycled row does not keep the previous item's
            // highlight.
            menuNameTxt.setTextColor(ContextCompat.getColor(context, if (item.isSelected) R.color.colorPrimary else R.color.black_text))
            containerView.isSelected = item.isSelected
            // The position is the one captured at bind time. With a null callback the row still
            // gets a listener, which does nothing.
            containerView.setOnClickListener { onItemClick?.invoke(item, itemPosition) }
        }
    }
}
