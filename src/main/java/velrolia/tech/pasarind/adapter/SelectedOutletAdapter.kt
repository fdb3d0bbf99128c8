/*
 * Lists outlets with name, address, thumbnail and a checkbox. Checked outlets also get a stock
 * counter that can be typed into or stepped with plus and minus buttons. Stock edits are written
 * straight into the Outlet objects of itemList, which is public so the caller can read the values
 * back. hasRecipe and unlimited are read on each bind, so they must be set before binding or
 * followed by notifyDataSetChanged. A checkbox tap only reaches the callback; the caller flips
 * isCheck and refreshes the list.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.util.UserFunction

class SelectedOutletAdapter(
    private val context: Context,
    val itemList: List<Outlet>,
    private val onItemClick: ((Int, Outlet) -> Unit)? = null

) : RecyclerView.Adapter<SelectedOutletAdapter.DefaultViewHolder>() {

    /**
     * When true, the stock field is disabled on every checked row, because the enabled test
     * becomes false whatever isAssign is.
     */
    var hasRecipe = false
    /**
     * When true, a checked row shows the counter only if the outlet is assigned, and then always
     * read-only. When false, every checked row shows the counter.
     */
    var unlimited = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_selected_outlet, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Held per holder so the watcher from the previous bind can be detached before setText
         * below. This keeps setText from firing it and stops watchers piling up on a recycled
         * field.
         */
        private var stockWatcher: TextWatcher? = null

        fun bindItem(itemPosition: Int, item: Outlet, onItemClick: ((Int, Outlet)-> Unit)? = null) {

            containerView.findViewById<TextView>(R.id.outletNameTxt).text = item.name
            containerView.findViewById<TextView>(R.id.outletAddressTxt).text = item.address
            // Images load from the asset base URL plus the stored path, center-cropped with
            // rounded corners. With no image, the view's Glide request is cleared so a recycled
            // row does not keep, or later receive, the previous outlet's picture.
            if (!item.image.isNullOrEmpty()) {
                containerView.findViewById<ImageView>(R.id.thumbImg)?.let {
                    Glide.with(context)
                        .load(UserFunction.getInstance().assetUrl + item.image)
                        .apply(RequestOptions().transform(
                            CenterCrop(),
                            RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.corner_radius))
                        ).placeholder(R.drawable.ic_store))
                        .into(it)
                }
            } else {
                containerView.findViewById<ImageView>(R.id.thumbImg)?.let { Glide.with(context).clear(it) }
            }

            if (item.isCheck) {
                containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(R.drawable.ic_check_box_black_24dp)
                // Example with unlimited true: an unassigned checked outlet gets an invisible
                // counter. An assigned one gets a visible counter that is disabled, since isAssign
                // alone makes the enabled test false.
                if (unlimited) {
                    containerView.findViewById<LinearLayout>(R.id.counterLyt)?.visibility = View.INVISIBLE
                    if (item.isAssign) {
                        containerView.findViewById<LinearLayout>(R.id.counterLyt)?.visibility = View.VISIBLE
                        containerView.findViewById<EditText>(R.id.stockEdt)?.isEnabled = !(hasRecipe || item.isAssign)
                    }
                } else {
                    containerView.findViewById<LinearLayout>(R.id.counterLyt)?.visibility = View.VISIBLE
                    containerView.findViewById<EditText>(R.id.stockEdt)?.isEnabled = !(hasRecipe || item.isAssign)
                }
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.checkImg).setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp)
                containerView.findViewById<LinearLayout>(R.id.counterLyt)?.visibility = View.INVISIBLE
            }

            onItemClick?.let {
                containerView.findViewById<AppCompatImageView>(R.id.checkImg).setOnClickListener {
                    onItemClick.invoke(itemPosition, item)
                }
            }

            stockWatcher?.let { containerView.findViewById<EditText>(R.id.stockEdt).removeTextChangedListener(it) }
            // A null stock shows the app-wide default in the field, but the outlet's stock stays
            // null because the watcher is attached only after this setText.
            if (item.stock == null) {
                containerView.findViewById<EditText>(R.id.stockEdt).setText(UserFunction.getInstance().defaultStock.toString())
            } else {
                containerView.findViewById<EditText>(R.id.stockEdt).setText(item.stock.toString())
            }
            stockWatcher = object: TextWatcher{
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Non-digits are stripped, so "1,5a" becomes 15. An empty result leaves stock
                // unchanged, and so does a digit string beyond the Int range.
                override fun afterTextChanged(text: Editable?) {
                    text?.let {
                        // keep digits only
                        val txt = Regex("[^\\d]").replace(it.toString().trim(), "")
                        if(txt.isNotEmpty()) {
                            // layoutPosition is read at edit time rather than captured, so the
                            // write goes to the outlet the holder is currently showing.
                            itemList[layoutPosition].stock = txt.toIntOrNull() ?: return
                        }
                    }
                }
            }
            containerView.findViewById<EditText>(R.id.stockEdt).addTextChangedListener(stockWatcher)

            containerView.findViewById<LinearLayout>(R.id.plusLyt)?.setOnClickListener {
                if (containerView.findViewById<EditText>(R.id.stockEdt).isEnabled) {
                    // A null stock counts as 0, so the first tap gives 1. notifyDataSetChanged
                    // rebinds the rows so the field shows the new value.
                    item.stock = (item.stock ?: 0) + 1
                    notifyDataSetChanged()
                }
            }

            containerView.findViewById<LinearLayout>(R.id.minusLyt)?.setOnClickListener {
                if (containerView.findViewById<EditText>(R.id.stockEdt).isEnabled) {
                    // Minus does nothing on a null stock or at 0, so this button cannot take stock
                    // below 0.
                    item.stock?.let {
                        if (it > 0) {
                            item.stock = it - 1
                            notifyDataSetChanged()
                        }
                    }
                }
            }

            // The steppers follow the field's enabled state as left by the branches above, so this
            // check must run after them.
            if (!containerView.findViewById<EditText>(R.id.stockEdt).isEnabled) {
                containerView.findViewById<LinearLayout>(R.id.plusLyt)?.visibility = View.INVISIBLE
                containerView.findViewById<LinearLayout>(R.id.minusLyt)?.visibility = View.INVISIBLE
            } else {
                containerView.findViewById<LinearLayout>(R.id.plusLyt)?.visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.minusLyt)?.visibility = View.VISIBLE
            }
        }
    }

}
