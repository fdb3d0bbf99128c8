/*
 * Lists product categories in a RecyclerView, each row showing a category label and its product
 * count. onBindViewHolder passes the item at a position and the three optional callbacks to
 * DefaultViewHolder.bindItem. bindItem wires a row click to the first callback and an options
 * button to a popup menu whose two entries call the edit and delete callbacks. A callback left
 * null makes its action do nothing.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_category_product.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Category
import timber.log.Timber

class CategoryProductListAdapter(
        private val context: Context,
        private val itemList: List<Category>,
        private val onItemClick: ((Int, Category) -> Unit)? = null,
        private val onItemEdit: ((Int, Category) -> Unit)? = null,
        private val onItemDelete: ((Int, Category) -> Unit)? = null
) : RecyclerView.Adapter<CategoryProductListAdapter.DefaultViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_category_product, parent, false
        )
        return DefaultViewHolder(view)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(
            holder: DefaultViewHolder,
            position: Int
    ) = holder.bindItem(
            position,
            itemList[position],
            onItemClick,
            onItemEdit,
            onItemDelete
    )

    inner class DefaultViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {

        // onItemCheck receives the adapter's onItemClick.
        fun bindItem(
                itemPosition: Int,
                item: Category,
                onItemCheck: ((Int, Category) -> Unit)? = null,
                onItemEdit: ((Int, Category) -> Unit)? = null,
                onItemDelete: ((Int, Category) -> Unit)? = null
        ) {

            tv_category_name.text = item.label
            // The count is followed by the fixed word Produk, so a total of 3 shows as "3 Produk".
            tv_category_sum.text = "${item.total_products} Produk"
            Timber.e("ADAPTER : $item")
            // The row listener is set only when a callback exists, so without one the row has no
            // click handling.
            onItemCheck?.let {
                containerView.setOnClickListener {
                    onItemCheck(itemPosition, item)
                }
            }
            // The safe call skips the menu wiring when the layout has no optionMenu view; the
            // popup is anchored to the whole row, not to the button.
            optionMenu?.setOnClickListener {
                val popupMenu = PopupMenu(context, containerView)
                // Ids 1 and 2 are the values matched in the listener below, so both places must
                // change together.
                popupMenu.menu.add(1, 1, 1, context.resources.getString(R.string.label_edit))
                popupMenu.menu.add(2, 2, 2, context.resources.getString(R.string.btn_delete))
                // setGravity exists on PopupMenu only from API 23, so older devices keep the
                // default alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popupMenu.setGravity(GravityCompat.END)
                }

                popupMenu.setOnMenuItemClickListener {
                    when (it.itemId) {
                        1 -> onItemEdit?.let { it(itemPosition, item) }

                        2 -> onItemDelete?.let { it(itemPosition, item) }

                    }
                    // Both choices report the click as not consumed.
                    false
                }
                popupMenu.show()
            }
        }
    }

}
