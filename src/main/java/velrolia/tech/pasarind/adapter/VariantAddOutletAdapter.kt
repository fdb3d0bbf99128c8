/*
 * Shows a checklist of product variants where each row has product and variant names, a tick
 * image, a thumbnail and a stock field with plus and minus controls. Taps on the tick image are
 * only forwarded to onItemClick with the bound position and item. Typed stock and plus or minus
 * presses are written straight into the Variant2 objects of itemList, which is internal so other
 * code in the module can read the edited values. Plus and minus call notifyDataSetChanged so every
 * row rebinds and shows the new count.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_product_add_outlet.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Variant2
import velrolia.tech.pasarind.util.UserFunction

class VariantAddOutletAdapter(
    private val context: Context,
    internal val itemList: MutableList<Variant2>,
    private val onItemClick: ((Int, Variant2) -> Unit)? = null
) : RecyclerView.Adapter<VariantAddOutletAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_product_add_outlet, parent, false)
        return DefaultViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        val item = itemList[position]
        holder.bindItem(position, item, onItemClick)
    }


    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Kept so a rebind can detach the previous watcher; without that, watchers would pile up
         * on a recycled row and every keystroke would run all of them.
         */
        private var stockWatcher: TextWatcher? = null

        fun bindItem(itemPosition: Int, item: Variant2, onItemClick: ((Int, Variant2) -> Unit)? = null) {
            productNameTxt.text = item.productName
            variantNameTxt.text = item.name
            // Unchecked rows hide the counter with INVISIBLE, which keeps its space; checked rows
            // swap it for the unlimited label only when unlimited is 1, so null or 0 shows the
            // counter.
            if (item.isCheck) {
                checkImg.setImageResource(R.drawable.ic_check_box_black_24dp)
                if (item.unlimited != null && item.unlimited == 1) {
                    counterLyt.visibility = View.INVISIBLE
                    unlimitedTxt.visibility = View.VISIBLE
                } else {
                    counterLyt.visibility = View.VISIBLE
                    unlimitedTxt.visibility = View.GONE
                }

            } else {
                checkImg.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp)
                counterLyt.visibility = View.INVISIBLE
                unlimitedTxt.visibility = View.GONE
            }

            if (!item.productImage.isNullOrEmpty()) {
                val thumbImg = containerView.findViewById<ImageView>(R.id.thumbImg)
                if (thumbImg != null) {
                    Glide.with(context)
                        .load(UserFunction.instance.assetUrl + item.productImage)
                        .apply(
                            RequestOptions()
                                .transform(
                                    CenterCrop(),
                                    RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.corner_radius))
                                )
                                .placeholder(R.drawable.ic_bag)
                        )
                        .into(thumbImg)
                }
            } else {
                // Stops a recycled row keeping a thumbnail loaded for an earlier item.
                containerView.findViewById<ImageView>(R.id.thumbImg)?.let { Glide.with(context).clear(it) }
            }

            checkImg.setOnClickListener {
                onItemClick?.invoke(itemPosition, item)
            }

            // Detached before setText so filling in the bound value does not fire the old watcher;
            // the new one is attached afterwards, so it does not see this change either.
            stockWatcher?.let { stockEdt.removeTextChangedListener(it) }
            stockEdt.setText(item.stock?.toString() ?: "")

            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        // Keep only the digits of the typed stock value
                        val text = s.trim().toString()
                        // For example "1a2 " becomes "12" and stores 12; text with no digits,
                        // including an empty field, leaves stock as it was.
                        val value = "" + text.replace("[^\\d]".toRegex(), "")
                        if (value.isNotEmpty()) {
                            // Digits too large for Int make toIntOrNull return null, and the edit
                            // is dropped.
                            val currentValue = value.toIntOrNull() ?: return
                            // Uses the holder's current layoutPosition, not the item captured at
                            // bind time.
                            itemList[layoutPosition].stock = currentValue
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            stockWatcher = watcher
            stockEdt.addTextChangedListener(watcher)

            // Editable only when hasRecipe is not true, unlimited is 0 and stockIsSet is exactly
            // false; a null stockIsSet or null unlimited leaves it disabled.
            if (item.hasRecipe == true) {
                stockEdt.isEnabled = false
            } else if (item.unlimited != null && item.unlimited == 0) {
                if (item.stockIsSet == false) {
                    stockEdt.isEnabled = true
                } else {
                    stockEdt.isEnabled = false
                }
            } else {
                stockEdt.isEnabled = false
            }

            // A null stock starts at 1; otherwise it goes up by one.
            plusLyt?.setOnClickListener {
                if (item.stock == null) {
                    item.stock = 1
                    notifyDataSetChanged()
                } else {
                    val currentStock: Int = item.stock ?: 0
                    item.stock = currentStock + 1
                    notifyDataSetChanged()
                }

            }

            minusLyt?.setOnClickListener {
                // Only a positive stock is decremented, so the count never drops below 0 and a
                // null stock stays null.
                if (item.stock != null && item.stock!! > 0) {
                    val currentStock: Int = item.stock ?: 0
                    item.stock = currentStock - 1
                    notifyDataSetChanged()
                }
            }
        }

    }
}
