/*
 * Binds ProductOutlet items into owner-facing list rows that show the name, a price or variant
 * count, stock text, and a thumbnail or initials. A row whose item is marked selected gets a
 * tinted background and initials, and any image load for it is cancelled. An unselected row loads
 * the image without caching and resets the background to white, so a recycled row never keeps a
 * previous row's look. Taps on the whole row go to onItemClick and taps on addQtyLyt go to
 * onItemShareClick, both with the bound position and item.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.ProductOutlet
import velrolia.tech.pasarind.extension.getInitial
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

class ProductOwnerAdapter(
    private val context: Context,
    private val itemList: List<ProductOutlet>,
    private val onItemClick: ((position: Int, data: ProductOutlet) -> Unit)? = null,
    private val onItemShareClick: ((position: Int, data: ProductOutlet) -> Unit)? = null,
) : RecyclerView.Adapter<ProductOwnerAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductOwnerAdapter.DefaultViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.list_item_product_owner, parent, false)
        return DefaultViewHolder(layout)
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ProductOwnerAdapter.DefaultViewHolder, position: Int) {
        holder.apply {
            bindItem(position, itemList[position], onItemClick, onItemShareClick)
        }
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bindItem(
            itemPosition: Int,
            item: ProductOutlet,
            onItemClick: ((position: Int, data: ProductOutlet) -> Unit)? = null,
            onItemShareClick: ((position: Int, data: ProductOutlet) -> Unit)? = null,
        ) {
            containerView.findViewById<TextView>(R.id.nameTxt).text = item.name

            containerView.findViewById<TextView>(R.id.sellingPriceTxt).text = when {
                // With more than one variant the total_variant string is filled with totalVariant;
                // with zero or one variant, including a null list, sellingPrice is formatted as
                // rupiah and must be non-null.
                item.variants?.size?:0 > 1 -> context.getString(
                    R.string.total_variant,
                    item.totalVariant.toString()
                )

                else -> Utils.rupiahFormat(item.sellingPrice!!)
            }

            // Stock text is hidden for multi-variant items because it is read only from the first
            // variant.
            if (item.variants?.size?:0 > 1) {
                containerView.findViewById<TextView>(R.id.totalStockTxt).visibility = View.GONE
            }
            else {
                containerView.findViewById<TextView>(R.id.totalStockTxt).text =
                    when((item.variants?.getOrNull(0)?.unlimited?:1) == 0) {
                        true -> context.resources.getString(
                        R.string.stock_variant, (item.variants?.getOrNull(0)?.stock?:0).toString())
                        false -> context.getString(R.string.selalu_tersedia)
                    }
                containerView.findViewById<TextView>(R.id.totalStockTxt).visibility = View.VISIBLE
            }

            if(item.isSelected) {
                // The semi-transparent tint marks the selected row; the unselected branch restores
                // white.
                containerView.setBackgroundColor(Color.parseColor("#70ecf8ff"))
                containerView.findViewById<ImageView>(R.id.thumbImg)?.let {
                    // Clearing the Glide request cancels any load still running for this recycled
                    // view, so a late image cannot cover the initials.
                    Glide.with(context).clear(it)
                    it.visibility = View.GONE
                }
                containerView.findViewById<TextView>(R.id.initialTxt)?.visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.initialTxt)?.text = item.name?.getInitial()
            } else {
                //** Load thumbnail *//
                when (item.image.isNullOrEmpty()) {
                    false -> {
                        containerView.findViewById<TextView>(R.id.initialTxt)?.visibility = View.GONE
                        containerView.findViewById<ImageView>(R.id.thumbImg)?.visibility = View.VISIBLE
                        // Both the disk and the memory cache are skipped, so each bind fetches the
                        // image again; ic_bag shows until it arrives.
                        Glide.with(context)
                            .load(UserFunction.getInstance().assetUrl + item.image)
                            .apply(
                                RequestOptions()
                                    .transform(
                                        CenterCrop(),
                                        RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.corner_radius))
                                    )
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.ic_bag)
                            )
                            .into(containerView.findViewById(R.id.thumbImg))
                    }
                    else -> {
                        containerView.findViewById<ImageView>(R.id.thumbImg)?.visibility = View.GONE
                        containerView.findViewById<TextView>(R.id.initialTxt)?.visibility = View.VISIBLE
                        containerView.findViewById<TextView>(R.id.initialTxt)?.text =
                            item.name?.getInitial()
                    }
                }
                // This reset is needed because the selected branch changes the background and
                // holders are reused.
                containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }

            //** Item Click event *//
            onItemClick?.let { click ->
                containerView.setOnClickListener { click(itemPosition, item) }
            }

            //** Share Click event *//
            onItemShareClick?.let { click ->
                containerView.findViewById<LinearLayout>(R.id.addQtyLyt)?.setOnClickListener{
                    // Share taps come from addQtyLyt and pass the bound position and item.
                    click(itemPosition, item)
                }
            }

            // Runs after all other binding, handing the finished row's view tree and the context
            // to the application instance.
            MyApplication.getInstance().getViewsByTag(context, containerView as ViewGroup)
        }
    }
}
