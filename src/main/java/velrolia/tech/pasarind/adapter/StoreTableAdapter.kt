/*
 * Lists QrPoint entries by label in rows that alternate between two grey backgrounds by position
 * parity. Each row can take two optional callbacks, one for a tap on the whole row (parentLyt) and
 * one for the edit area (editLyt). Both callbacks receive the bound position and the item. The
 * background is set on every bind: positions 0 and 2 get grey_1 and position 1 gets grey_2, so
 * recycled rows take the right shade.
 */
package velrolia.tech.pasarind.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_store_table.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.QrPoint

class StoreTableAdapter(private val itemList: List<QrPoint>,
private val onItemClick:((itemPosition:Int,currentItem:QrPoint)->Unit)? = null,
private val onEditClick:((itemPosition:Int,currentItem:QrPoint)->Unit)? = null) : RecyclerView.Adapter<StoreTableAdapter.DefaultViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_store_table,
            parent,false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // Both callbacks pass through to every holder; either may be null.
        holder.bindItem(position,itemList[position],onItemClick,onEditClick)
    }

    inner class DefaultViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView) , LayoutContainer
    {
        fun bindItem(itemPosition: Int, item: QrPoint,
                     onItemClick:((itemPosition:Int,currentItem:QrPoint)->Unit)? = null,
                     onEditClick:((itemPosition:Int,currentItem:QrPoint)->Unit)? = null)
        {
            containerView.tableNameTxt.text = item.label
            if(onItemClick!=null)
            {
                // The row listener sits on parentLyt, not on the root view.
                containerView.parentLyt.setOnClickListener {
                    onItemClick(itemPosition,item)
                }
            }

            // The edit listener is separate from the row listener, so a tap on editLyt fires only
            // onEditClick, provided editLyt handles the click itself.
            if(onEditClick!=null)
            {
                containerView.editLyt.setOnClickListener {
                    onEditClick(itemPosition,item)
                }
            }

            // Alternate row backgrounds
            if(itemPosition%2==0) containerView.parentLyt.setBackgroundResource(R.drawable.bg_ripple_primary_grey_1)
            else containerView.parentLyt.setBackgroundResource(R.drawable.bg_ripple_primary_grey_2)
        }
    }
}
