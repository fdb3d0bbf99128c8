/*
 * Shows a list of Kalkulator entries in which each entry appears either as a text label or as an
 * image, chosen by its isImage flag. getItemViewType maps that flag to one of two view types, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then checks the
 * holder's class and binds the entry at that position. Both holders use the outer adapter's
 * context and an optional click callback, which receives the position and the entry.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_calculator_image.view.*
import kotlinx.android.synthetic.main.list_item_calculator_text.view.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Kalkulator

/**
 * A custom adapter of [Kalkulator]
 * Provides a view item with the type of numeric label and image icon.
 */
class KalkulatorAdapter(
    private val context: Context,
    private val itemList: List<Kalkulator>,
    private val onItemClick: (( Int, Kalkulator) -> Unit)? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These two values are returned by getItemViewType and read back by onCreateViewHolder to pick
     * a layout.
     */
    companion object {
        /** The type of the [Kalkulator] view. */
        const val VIEW_TYPE_NUMERIC = 0
        const val VIEW_TYPE_ICON = 1
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Only VIEW_TYPE_NUMERIC gets the text layout; every other viewType value, including
        // VIEW_TYPE_ICON, falls through to the image layout and IconHolder.
        if (viewType == VIEW_TYPE_NUMERIC) {
            // inflate layout with a numeric label
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_calculator_text, parent, false)
            viewHolder = NumericHolder(view)
        } else {
            // inflate layout with an image icon
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_calculator_image, parent, false)
            viewHolder = IconHolder(view)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The branch is chosen by the holder's class, which was fixed when onCreateViewHolder ran
        // for the position's view type; a holder of neither class is left unbound.
        when (holder) {
            is NumericHolder -> {
                // bind items with VIEW_TYPE_NUMERIC
                holder.bindItem(position, itemList[position], onItemClick)
            }
            is IconHolder -> {
                // bind items with VIEW_TYPE_ICON
                holder.bindItem(position, itemList[position], onItemClick)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val kalkulatorItem = itemList[position]

        // For example, an entry with isImage true gets VIEW_TYPE_ICON (1) and is therefore
        // inflated from list_item_calculator_image.
        return if (kalkulatorItem.isImage) {
            VIEW_TYPE_ICON
        } else {
            VIEW_TYPE_NUMERIC
        }
    }

    /** A view holder for items with numeric labels. [list_item_calculator_text.xml] */
    inner class NumericHolder(
        override val containerView: View
    ) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun  bindItem(
            itemPosition: Int,
            item: Kalkulator,
            onItemClick: (( Int,  Kalkulator) -> Unit)? = null
        ) {
            containerView.contentTxt.text = item.numericLabel

            // Runs on every bind with the holder's root view; the cast requires the inflated
            // layout's root to be a ViewGroup, otherwise it throws ClassCastException.
            MyApplication.Factory.getInstance().getViewsByTag(context, containerView as ViewGroup)

            // The listener is attached only when a callback exists, and it captures itemPosition
            // and item from this bind, so a click reports the position this holder was last bound
            // to.
            if(onItemClick!=null)containerView.parentLyt.setOnClickListener { onItemClick(itemPosition, item) }

        }

    }


    /** A view holder for items with images. [list_item_calculator_image.xml] */
    inner class IconHolder(
        override val containerView: View
    ) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun  bindItem(
            itemPosition: Int,
            item: Kalkulator,
            onItemClick: (( Int,  Kalkulator) -> Unit)? = null
        ) {
            val options = RequestOptions()
                .centerCrop()

            // Glide loads iconDrawable into contentImg through the adapter's context,
            // center-cropping it to the view's bounds.
            Glide.with(context).load(item.iconDrawable).apply(options).into(
                containerView.contentImg
            )

            MyApplication.Factory.getInstance().getViewsByTag(context, containerView as ViewGroup)

            // Clicks are taken on parentLytImage here, while NumericHolder uses parentLyt.
            if(onItemClick!=null)containerView.parentLytImage.setOnClickListener { onItemClick(itemPosition, item) }

        }

    }



}
