/*
 * Shows customers in a RecyclerView, with one list_item_customer row per list entry.
 * onCreateViewHolder builds a full-width row, and onBindViewHolder hands the customer at each
 * position to DefaultViewHolder.bindItem. bindItem fills the name and contact text, wires the
 * optional click and edit callbacks, shades the row by position and loads a circular avatar. Both
 * callbacks receive the bound position and customer. The inner holder uses the outer adapter's
 * context for Glide and MyApplication.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Customer

class CustomerAdapter(private val context: Context,
                                  private val itemList: List<Customer>,
                                  private val onItemClick : ((Int, Customer) -> Unit)? = null,
                                  private val onItemEdit : ((Int, Customer) -> Unit)? = null) : RecyclerView.Adapter<CustomerAdapter.DefaultViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_customer, parent, false)
    // Replaces the inflated layout params so every row spans the list width and wraps its height,
    // whatever the layout file sets.
    v.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    return DefaultViewHolder(v)
  }

  override fun getItemCount(): Int {
    return itemList.size
  }

  override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
    holder.bindItem(position, itemList[position], onItemClick, onItemEdit)
  }

  inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bindItem(
        pos: Int,
        item: Customer,
        onItemClick: ((Int, Customer) -> Unit)? = null,
        onItemEdit: ((Int, Customer) -> Unit)? = null
    ) {

      containerView.findViewById<TextView?>(R.id.fullnameTxt)?.text = item.name
      // The contact line prefers phone, then email, and skips values that are null or empty; for
      // example, a customer with phone "" and email "a@b" shows "a@b".
      containerView.findViewById<TextView?>(R.id.phoneTxt)?.text =
        if (!item.phone.isNullOrEmpty()) item.phone
        else if (!item.email.isNullOrEmpty()) item.email
        else ""

      containerView.findViewById<View?>(R.id.parentLyt)?.setOnClickListener { onItemClick?.invoke(pos, item) }

      // The edit area gets a listener from this bind only when an edit callback was passed in.
      if(onItemEdit!=null) {
        containerView.findViewById<LinearLayout?>(R.id.editLyt)?.setOnClickListener { onItemEdit.invoke(pos, item) }
      }

      // Even positions (0, 2, 4…) get grey_1 and odd positions get grey_2, which alternates the
      // row shading.
      if (pos % 2 == 0) {
        containerView.findViewById<View?>(R.id.parentLyt)?.setBackgroundResource(R.drawable.bg_ripple_primary_grey_1)
      } else {
        containerView.findViewById<View?>(R.id.parentLyt)?.setBackgroundResource(R.drawable.bg_ripple_primary_grey_2)
      }

      Glide.with(context)
        .load(R.drawable.avatar_grey)
        .apply(RequestOptions.circleCropTransform())
        .into(containerView.findViewById<ImageView?>(R.id.avatarImg))

      // Passes the row's view tree to MyApplication; the cast requires the row's root view to be a
      // ViewGroup, otherwise it throws ClassCastException.
      MyApplication
        .getInstance()
        .getViewsByTag(context, containerView as ViewGroup)
    }
  }
}
