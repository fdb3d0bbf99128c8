/*
 * Renders dashboard menu entries in a RecyclerView, inflating each row from
 * list_item_dashboard_menu. onBindViewHolder passes each DashboardMenu to
 * DefaultViewHolder.bindItem. bindItem sets the name, description and icon, and forwards row
 * clicks with the position and entry to the optional callback.
 */
package velrolia.tech.pasarind.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.DashboardMenu

class DashboardMenuAdapter(private val itemList: List<DashboardMenu>,
                           private val onItemClick : ((Int, DashboardMenu) -> Unit)? = null) : RecyclerView.Adapter<DashboardMenuAdapter.DefaultViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_dashboard_menu, parent, false)

    return DefaultViewHolder(v)
  }

  override fun getItemCount(): Int {
    return itemList.size
  }

  override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
    holder.bindItem(position, itemList[position], onItemClick)
  }

  inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    fun bindItem(itemPosition: Int, item: DashboardMenu, onItemClick : ((Int, DashboardMenu) -> Unit)? = null){

      // These lookups are not null-checked, so the layout must contain each id or binding throws
      // NullPointerException.
      containerView.findViewById<TextView>(R.id.menuNameTxt).text = item.menuName
      containerView.findViewById<TextView>(R.id.menuDescriptionTxt).text = item.menuDescription

      if(onItemClick!=null) {
        containerView.setOnClickListener {
          onItemClick.invoke(itemPosition,item)
        }
      }

      // iconDrawable is used directly as a drawable resource id.
      containerView.findViewById<ImageView>(R.id.menuIconImg).setImageResource(item.iconDrawable)

    }
  }
}
