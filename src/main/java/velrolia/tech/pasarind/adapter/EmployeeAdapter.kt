/*
 * Lists employees, showing each one's name, account type name and a thumbnail. The thumbnail is
 * loaded with Glide from the shared asset URL joined with the employee's image path. When an
 * item-click callback is given, tapping a row passes its position and employee to that callback.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_employee.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Employee
import velrolia.tech.pasarind.util.UserFunction

class EmployeeAdapter(private val context: Context, private val itemList: MutableList<Employee>, private val onItemClick : ((Int, Employee) -> Unit)? = null) :
    RecyclerView.Adapter<EmployeeAdapter.DefaultViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_employee,
                parent, false
            ))
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(
            itemPosition: Int,
            item: Employee,
            onItemClick: ((Int, Employee) -> Unit)? = null
        ) {

            containerView.nameTxt.text = item.name
            containerView.jabatanTxt.text = item.accountTypeName

            // Center-crops the image and shows the `ic_employee` drawable both while loading and
            // when the load fails; the URL is a plain string join of the base asset URL and
            // `item.image`.
            Glide.with(context)
                .applyDefaultRequestOptions(RequestOptions().transform(CenterCrop()).placeholder(R.drawable.ic_employee).error(R.drawable.ic_employee))
                .load(UserFunction.getInstance().assetUrl + item.image)
                .into(containerView.thumbImg)

            // Rows get a click listener only if a callback exists; with none, rows do not react to
            // taps.
            onItemClick?.let {
                containerView.setOnClickListener {
                    onItemClick(itemPosition, item)
                }
            }

        }

    }
}
