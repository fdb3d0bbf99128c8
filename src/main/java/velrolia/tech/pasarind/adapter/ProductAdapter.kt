/*
 * Renders a list of Product rows in a RecyclerView, where each row shows the name, a
 * rupiah-formatted price, a rounded thumbnail loaded with Glide and, when applicable, a quantity
 * counter with a minus control. The adapter holds the list it is given and reads it by position on
 * every bind. Taps are passed back to the caller as (position, product) through the two optional
 * callbacks. The adapter never changes the list or a product's qty, so the caller must update the
 * data and notify the adapter before the rows change.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Product
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

/**
 * Both callbacks default to null; a null callback leaves its listener in place but the tap does
 * nothing.
 */
class ProductAdapter(private val context: Context, private val itemList: MutableList<Product>, private val onItemClick: ((Int, Product) -> Unit)? = null, private val onMinusClick: ((Int, Product) -> Unit)? = null): RecyclerView.Adapter<ProductAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_product,
            parent,
            false
        ).also {
            // Replaces the inflated root's layout params so every row spans the full list width
            // and wraps its height, whatever the XML root declares.
            it.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        })
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // Passes the current position and the adapter's callbacks so each listener reports the row
        // it was bound to.
        return holder.bindItem(position, itemList[position], onItemClick, onMinusClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(itemPosition: Int, item: Product, onItemClick: ((Int, Product) -> Unit)? = null, onMinusClick: ((Int, Product) -> Unit)? = null) {
            containerView.findViewById<TextView>(R.id.productNameTxt).text = item.name
            // A null sellingPrice is shown as the formatted value of 0; otherwise the value is
            // converted with toInt() before formatting.
            containerView.findViewById<TextView>(R.id.priceTxt).text = Utils.rupiahFormat(item.sellingPrice?.toInt() ?: 0)

            // The name area and the thumbnail both fire onItemClick. Listeners are reassigned on
            // every bind, so a recycled row never keeps the closure of a previous product.
            containerView.findViewById<LinearLayout>(R.id.productNameLyt).setOnClickListener{
                onItemClick?.let {it(itemPosition, item)}
            }

            containerView.findViewById<RelativeLayout>(R.id.thumbnailLyt).setOnClickListener{
                onItemClick?.let {it(itemPosition, item)}
            }

            containerView.findViewById<LinearLayout>(R.id.minusLyt).setOnClickListener{
                onMinusClick?.let {it(itemPosition, item)}
            }

            // A non-empty image path is appended to the asset base URL. Both branches load into
            // the same ImageView with the same crop and corner transform, so a recycled row always
            // replaces the old picture and keeps the same look.
            if (!item.image.isNullOrEmpty()) {
                Glide
                    .with(context)
                    .load(UserFunction.instance.assetUrl + item.image)
                    .apply(RequestOptions()
                        .transform(CenterCrop(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.corner_radius)))
                        .placeholder(R.drawable.default_image_2))
                    .into(containerView.findViewById<ImageView>(R.id.productImg))

            }else{
                Glide
                    .with(context)
                    .load(R.drawable.default_image_2)
                    .apply(RequestOptions()
                        .transform(CenterCrop(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.corner_radius)))
                        .placeholder(R.drawable.default_image_2))
                    .into(containerView.findViewById<ImageView>(R.id.productImg))
            }

            // The counter and minus control show only for a product with no subOrderId and a qty
            // above zero. For example, qty 3 with an empty subOrderId shows "3", while qty 0 or
            // any subOrderId hides both. Every branch sets visibility and text, so recycled rows
            // never show a stale count.
            if (item.subOrderId.isNullOrEmpty()){
                if (item.qty > 0){
                    containerView.findViewById<LinearLayout>(R.id.minusLyt).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.totalItemTxt).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.totalItemTxt).text = item.qty.toString()
                }else{
                    containerView.findViewById<LinearLayout>(R.id.minusLyt).visibility = View.GONE
                    containerView.findViewById<TextView>(R.id.totalItemTxt).visibility = View.GONE
                    containerView.findViewById<TextView>(R.id.totalItemTxt).text = ""
                }
            }else{
                containerView.findViewById<LinearLayout>(R.id.minusLyt).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.totalItemTxt).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.totalItemTxt).text = ""
            }
        }
    }
}
