/*
 * Lists customers as simpler rows that reuse the list_item_customer layout. onBindViewHolder
 * passes each position's customer to DefaultViewHolder.bindItem. bindItem fills the name and
 * contact text and hides the edit area. When a callback exists, a click anywhere on the row
 * reports its position and customer.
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
import velrolia.tech.pasarind.database.model.Customer

class CustomerListAdapter(private val context: Context,
                      private val itemList: List<Customer>,
                      private val onItemClick : ((Int, Customer) -> Unit)? = null) : RecyclerView.Adapter<CustomerListAdapter.DefaultViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_customer, parent, false)

    return DefaultViewHolder(v)
  }

  override fun getItemCount(): Int {
    return itemList.size
  }

  override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
    holder.bindItem(position, itemList[position], onItemClick)
  }

  inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    fun bindItem(itemPosition: Int, item: Customer, onItemClick : ((Int, Customer) -> Unit)? = null){

      containerView.findViewById<TextView?>(R.id.fullnameTxt)?.text = item.name
      // This fallback reacts only to null: phone, else email, else the empty_answer string. A
      // phone of "" is shown as is rather than replaced by the email.
      containerView.findViewById<TextView?>(R.id.phoneTxt)?.text =
        item.phone ?: item.email ?: context.resources.getString(R.string.empty_answer)

      // Hides the edit area, so rows from this adapter offer no edit action.
      containerView.findViewById<LinearLayout?>(R.id.editLyt)?.visibility = View.GONE

      if(onItemClick!=null) {
        containerView.setOnClickListener {
          onItemClick.invoke(itemPosition,item)
        }
      }
    }
  }
}
