/*
 * Shows employees as rows with their name and account type, plus a checkbox icon on every row
 * whose account type is not the owner type. Each row is inflated from a single layout and bound by
 * position from the list passed in. The adapter keeps no selection state of its own: it reads
 * isCheck from each Employee, so a caller that flips isCheck must notify the adapter before the
 * icon changes. A row tap passes the bound position and item to the optional callback.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Employee

class SelectedEmployeeAdapter (
    private val context: Context,
    private val itemList: List<Employee>,
    private val onItemClick: ((Int, Employee) -> Unit)? = null
) : androidx.recyclerview.widget.RecyclerView.Adapter<SelectedEmployeeAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_selected_employee, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bindItem(itemPosition: Int, item: Employee, onItemClick: ((Int, Employee)-> Unit)? = null) {
            // Owner rows hide the checkbox area entirely. Both branches set visibility because a
            // recycled view may still carry the other state from the row it showed before.
            if (item.accountTypeId != Account.AccountType.ROLE_OWNER.accountTypeId) {
                containerView.findViewById<LinearLayout>(R.id.checkLyt).visibility = View.VISIBLE
                if (item.isCheck) {
                    containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(R.drawable.ic_check_box_black_24dp)
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp)
                }
            } else {
                containerView.findViewById<LinearLayout>(R.id.checkLyt).visibility = View.GONE
            }
            containerView.findViewById<TextView>(R.id.employeeNameTxt).text = item.name
            containerView.findViewById<TextView>(R.id.accountTypeNameTxt).text = item.accountTypeName

            // The listener is set only when a callback was given. It captures this bind's position
            // and item, so it reports whatever the holder was last bound to.
            onItemClick?.let {
                containerView.setOnClickListener {
                    onItemClick.invoke(itemPosition, item)
                }
            }
        }
    }

}
