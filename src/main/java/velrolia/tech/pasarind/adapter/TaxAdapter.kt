/*
 * Binds a list of Tax entries into list_item_tax rows that show each tax name, with separate
 * optional callbacks for tapping the row and its delete area. onBindViewHolder passes the
 * position, the item and both callbacks to bindItem. bindItem sets the name and listeners, then
 * hands the row's view tree and the adapter's context to MyApplication.getViewsByTag.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_tax.view.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Tax

/**
 * Tax adapter
 * @param context activity context
 * @param itemList list of taxes
 */
class TaxAdapter(private val context: Context, private val itemList: List<Tax>,
                 private val onItemClick: ((Int, Tax) -> Unit)? = null,
                 private val onDeleteClick: ((Int, Tax) -> Unit)? = null) :
    RecyclerView.Adapter<TaxAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_tax, parent, false)
        return DefaultViewHolder(view)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // Callbacks receive the position captured at bind time together with the Tax item.
        holder.bindItem(position, itemList[position], onItemClick, onDeleteClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        /**
         * fun for binding the content of the item
         *
         * @param item data pass to the function
         * @param onItemClick listener to be invoked on clicking on an item
         */
        fun bindItem(itemPosition: Int, item: Tax, onItemClick: ((Int, Tax) -> Unit)? = null,
                     onDeleteClick: ((Int, Tax) -> Unit)? = null) {
            this.containerView.tv_tax_name.text = item.name
            // A listener is attached only when the matching callback is non-null; a null callback
            // leaves whatever listener the view already had.
            onItemClick?.let {
                this.containerView.setOnClickListener {
                    onItemClick.invoke(itemPosition, item)
                }
            }

            onDeleteClick?.let {
                this.containerView.deleteLyt.setOnClickListener {
                    onDeleteClick.invoke(itemPosition, item)
                }
            }

            // Runs on every bind, after the text and listeners are set. The cast requires the
            // list_item_tax root to be a ViewGroup, otherwise it throws ClassCastException.
            MyApplication.getInstance()
                .getViewsByTag(context, this.containerView as ViewGroup)
        }

    }

}
