/*
 * Shows taxes as rows with name, percentage and a checkbox icon that reflects each Tax's isCheck.
 * Unlike the employee list, the checkbox area is shown on every row. The adapter holds no
 * selection state: a row tap passes the bound position and item to the optional callback. The
 * caller must update isCheck and notify the adapter for the icon to change.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Tax

class SelectedTaxAdapter(
    private val context: Context,
    private val itemList: List<Tax>,
    private val onItemClick: ((Int, Tax) -> Unit)? = null
) : RecyclerView.Adapter<SelectedTaxAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_selected_tax, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bindItem(itemPosition: Int, item: Tax, onItemClick: ((Int, Tax)-> Unit)? = null) {

            // Forced visible on each bind; no tax row hides it.
            containerView.findViewById<LinearLayout>(R.id.checkLyt).visibility = View.VISIBLE

            if (item.isCheck) {
                containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(R.drawable.ic_check_box_black_24dp)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp)
            }
            containerView.findViewById<TextView>(R.id.taxNameTxt).text = item.name
            // The percentage is shown as its plain toString, with no percent sign or number
            // formatting added here.
            containerView.findViewById<TextView>(R.id.percentageNameTxt).text = item.percentage.toString()

            onItemClick?.let {
                containerView.setOnClickListener {
                    onItemClick.invoke(itemPosition, item)
                }
            }
        }
    }

}
