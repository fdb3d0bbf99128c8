/*
 * Shows a list of SocialMediaMenu entries as rows holding a name and an icon, and forwards row
 * taps to an optional callback. The adapter inflates each row from list_item_social_media_share,
 * and the view holder fills it from the item at the bound position.
 */
package velrolia.tech.pasarind.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_social_media_share.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.SocialMediaMenu

class SocialMediaMenuAdapter(private val itemList:List<SocialMediaMenu>,
                            private val onItemClick:((itemPosition:Int,currentItem:SocialMediaMenu)->Unit)? = null) : RecyclerView.Adapter<SocialMediaMenuAdapter.DefaultViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_social_media_share,
            parent,false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // The holder captures the position at bind time, so the callback gets the position the row
        // had when it was last bound.
        holder.bindItem(position,itemList[position],onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView) , LayoutContainer
    {
        fun bindItem(itemPosition: Int, item: SocialMediaMenu,
                     onItemClick:((itemPosition:Int,currentItem:SocialMediaMenu)->Unit)? = null)
        {
            containerView.menuNameTxt.text = item.menuName
            // menuIcon is used directly as a drawable resource id.
            containerView.menuIconImg.setImageResource(item.menuIcon)
            // With no callback, this code sets no click listener on the row.
            if(onItemClick!=null)
            {
                containerView.setOnClickListener {
                    onItemClick(itemPosition,item)
                }
            }

        }
    }
}
