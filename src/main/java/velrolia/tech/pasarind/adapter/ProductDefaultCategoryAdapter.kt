/*
 * Shows a list of Category rows where selection appears as a visible check area rather than an
 * icon swap. A row tap reports (position, category) through the optional onItemClick. A spacer
 * view separates the rows and is hidden on the final row. The inner view holder reads the
 * adapter's itemCount to decide this, and it does so only at bind time.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Category

class ProductDefaultCategoryAdapter(private val context: Context, private val itemList: MutableList<Category>, private val onItemClick: ((Int, Category) -> Unit)? = null): RecyclerView.Adapter<ProductDefaultCategoryAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_default_category,
            parent,
            false
        ))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        return holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(itemPosition: Int, item: Category, onItemClick: ((Int, Category) -> Unit)? = null) {
            containerView.findViewById<TextView>(R.id.categoryNameTxt).text = item.label

            // Visibility is set in both branches so a recycled row shows the check only for a
            // selected category.
            if (item.isSelected){
                containerView.findViewById<LinearLayout>(R.id.checkLyt).visibility = View.VISIBLE
            }else{
                containerView.findViewById<LinearLayout>(R.id.checkLyt).visibility = View.GONE
            }

            // The listener is attached only when a callback exists. Because the callback is fixed
            // per adapter, recycled rows never mix rows that have listeners with rows that have
            // none.
            onItemClick?.let {
                containerView.setOnClickListener {
                    onItemClick.let { it(itemPosition, item) }
                }
            }

            // The last item has no spacer below it
            if (itemPosition == itemCount - 1){
                // itemCount is the outer adapter's getItemCount through the inner class. With 4
                // items, position 3 hides the spacer and positions 0–2 show it. After an item is
                // added, the former last row keeps its hidden spacer until it is bound again.
                containerView.findViewById<View>(R.id.spacerLyt).visibility = View.GONE
            }else{
                containerView.findViewById<View>(R.id.spacerLyt).visibility = View.VISIBLE
            }
        }
    }
}
