/*
 * Shows a list of Category rows as checkable entries, where the checkbox icon and the row
 * background follow each category's isSelected flag. A tap on the row goes to onItemCheck and a
 * tap on the option menu goes to onEditClick, both with (position, category). The adapter never
 * changes isSelected itself, so a new check state appears only after the caller updates the flag
 * and the row is bound again.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Category

class ProductCategoryAdapter(private val context: Context, private val itemList: MutableList<Category>, private val onItemCheck: ((Int, Category) -> Unit)? = null, private val onEditClick: ((Int, Category) -> Unit)? = null): RecyclerView.Adapter<ProductCategoryAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_list_category,
            parent,
            false
        ))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        return holder.bindItem(position, itemList[position], onItemCheck, onEditClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(itemPosition: Int, item: Category, onItemCheck: ((Int, Category) -> Unit)? = null, onEditClick: ((Int, Category) -> Unit)? = null) {
            containerView.findViewById<TextView>(R.id.categoryNameTxt).text = item.label

            // Both branches set the icon and the background, so a recycled row does not keep the
            // state of the category it showed before.
            if (item.isSelected){
                containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(R.drawable.ic_check_box_black_50dp)
                containerView.setBackgroundColor(Color.parseColor("#80ecf8ff"))
            }else{
                containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(R.drawable.ic_check_box_outline_blank_black_50dp)
                containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }

            // The callbacks are fixed for the adapter's lifetime, so either every row gets this
            // listener or none does. If no callback is given, the row has no click listener.
            onItemCheck?.let {
                containerView.setOnClickListener {
                    // Inside this block onItemCheck is smart-cast to non-null because it is a
                    // read-only constructor property.
                    onItemCheck.let { it(itemPosition, item) }
                }
            }

            // The edit listener is attached only when a callback exists, so the option menu stays
            // inert otherwise.
            onEditClick?.let {
                containerView.findViewById<TextView>(R.id.optionMenu).setOnClickListener {
                    onEditClick.let { it(itemPosition, item) }
                }
            }
        }
    }
}
