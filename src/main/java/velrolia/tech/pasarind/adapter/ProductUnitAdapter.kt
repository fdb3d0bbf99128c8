/*
 * Shows a list of ProductUnit rows in a RecyclerView, each with its name and an options popup.
 * onBindViewHolder passes the row's position, the unit and the three optional callbacks to the
 * holder. The holder wires a tap on the name to onItemClick and a tap on the edit area to a popup,
 * whose first entry calls onEditClick and whose second calls onItemDelete. A callback left null
 * makes its action do nothing.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.ProductUnit

/**
 * itemList is stored as given rather than copied, so changes to it appear only after the caller
 * notifies the adapter.
 */
class ProductUnitAdapter(private val context: Context, private val itemList : List<ProductUnit>,
                         private val onItemClick: ((Int, ProductUnit) -> Unit)? = null,
                         private val onEditClick: ((Int, ProductUnit) -> Unit)? = null,
                         private val onItemDelete: ((Int, ProductUnit) -> Unit)? = null) : RecyclerView.Adapter<ProductUnitAdapter.DefaultViewHolder>() {

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick, onEditClick, onItemDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving RecyclerView to add the view itself.
        val view = inflater.inflate(R.layout.list_item_product_unit, parent, false)
        return DefaultViewHolder(view)
    }

    override fun getItemCount(): Int = this.itemList.size

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * This runs on every bind, including for recycled holders, so every listener is replaced
         * each time. The position and item captured here are what the callbacks receive, even if
         * the list later shifts.
         */
        fun bindItem(itemPosition: Int, item: ProductUnit, onItemClick: ((Int, ProductUnit) -> Unit)? = null, onEditClick: ((Int, ProductUnit) -> Unit)? = null, onItemDelete: ((Int, ProductUnit) -> Unit)? = null) {
            // display the unit name
            containerView.findViewById<TextView>(R.id.nameTxt).text = item.name

            containerView.findViewById<TextView>(R.id.nameTxt).setOnClickListener {
                onItemClick?.let { click ->
                    click(itemPosition, item)
                }
            }

            // Because of the ?. call, a row whose layout lacks editLyt simply gets no popup.
            containerView.findViewById<LinearLayout>(R.id.editLyt)?.setOnClickListener {
                val popup = PopupMenu(this@ProductUnitAdapter.context, containerView)
                // Group, id and order are 1 for Edit and 2 for Delete. The when below matches on
                // these ids, so both places must change together.
                popup.menu.add(1, 1, 1, this@ProductUnitAdapter.context.resources.getString(R.string.label_edit))
                popup.menu.add(2, 2, 2, this@ProductUnitAdapter.context.resources.getString(R.string.btn_delete))
                // PopupMenu.setGravity exists only from API 23, so older devices keep the popup's
                // default gravity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popup.gravity = Gravity.END
                }
                popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        1 -> {
                            onEditClick?.let { click ->
                                click(itemPosition, item)
                            }
                            // Returning false marks the menu click as not consumed by this
                            // listener.
                            false
                        }
                        2 -> {
                            onItemDelete?.let { click ->
                                click(itemPosition, item)
                            }
                            false
                        }

                        else -> false
                    }
                })

                popup.show()
            }
        }


    }
}
