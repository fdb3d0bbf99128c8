/*
 * Shows payment methods in two levels of RecyclerView: each outer row shows a group name and holds
 * its own inner list of that group's payment methods. The outer holder creates a new inner adapter
 * on every bind and forwards its clicks, so a tap on any method reaches the one onItemClick given
 * to the outer adapter. Each inner row shows the method name, a thumbnail loaded with Glide from
 * the asset base URL, and one inflated view per promo with its title and HTML description. The
 * callback receives the method id and that method's promo list, not a list position.
 */
package velrolia.tech.pasarind.adapter

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_payment_method_promo.view.*
import kotlinx.android.synthetic.main.list_item_payment_method_promo_child.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.ListPaymentPromo
import velrolia.tech.pasarind.database.model.ListPaymentPromoChild
import velrolia.tech.pasarind.database.model.ListPaymentPromoSubChild
import velrolia.tech.pasarind.util.UserFunction

/**
 * The Int passed to onItemClick is a payment method id from the inner rows, and the list may be
 * null when the method has no promos.
 */
class DialogListPaymentAdapter(private val context: Context, private val itemList: List<ListPaymentPromo>,
                               private val onItemClick: ((Int, List<ListPaymentPromoSubChild>?) -> Unit)? = null):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every row uses this one type, so both branches of onCreateViewHolder inflate the same
     * layout.
     */
    companion object Factory {
        const val VIEW_TYPE_DEFAULT = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_DEFAULT -> DefaultViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_method_promo, parent, false))
            else -> DefaultViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_method_promo, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is DefaultViewHolder -> {
                holder.bindItem(position, itemList[position], onItemClick)
            }
        }
    }

    /**
     * The same type for all positions lets any outer holder be reused for any group.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_DEFAULT
    }

    inner class DefaultViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(itemPosition: Int, item: ListPaymentPromo, onItemClick: ((Int, List<ListPaymentPromoSubChild>?) -> Unit)? = null){
            containerView.groupNameTxt.text = item.groupPaymentName
            // A new adapter and layout manager are set on each bind, so the inner list always
            // shows this row's item.childList; removing the item animator means a rebind shows no
            // change animation.
            containerView.mRecyclerView.apply {
                // Forwards both values unchanged, so the outer caller sees exactly what the inner
                // row reported.
                adapter = DialogListSubPaymentAdapter(context, item.childList) { position, promoName ->
                    onItemClick?.invoke(position, promoName)
                }
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                itemAnimator = null
            }
        }
    }

    /**
     * Declared as a nested class rather than an inner one, so it takes its own context and
     * callback; the outer holder builds one per group row.
     */
    class DialogListSubPaymentAdapter(private val context: Context, private val itemList: List<ListPaymentPromoChild>,
                                      private val onItemClick: ((Int, List<ListPaymentPromoSubChild>?) -> Unit)? = null):
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object Factory {
            const val VIEW_TYPE_DEFAULT = 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when(viewType) {
                VIEW_TYPE_DEFAULT -> DefaultViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_method_promo_child, parent, false))
                else -> DefaultViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_method_promo_child, parent, false))
            }
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when(holder) {
                is DefaultViewHolder -> {
                    holder.bindItem(position, itemList[position], onItemClick)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_DEFAULT
        }

        inner class DefaultViewHolder(override val containerView: View):
                RecyclerView.ViewHolder(containerView), LayoutContainer {
            fun bindItem(itemPosition: Int, item: ListPaymentPromoChild, onItemClick: ((Int, List<ListPaymentPromoSubChild>?) -> Unit)? = null){
                containerView.paymentNameTxt.text = item.paymentMethodName
                // Reports paymentMethodId rather than itemPosition: a method with id 7 in row 0
                // calls onItemClick(7, promoList).
                containerView.parentLyt.setOnClickListener {
                    onItemClick?.invoke(item.paymentMethodId, item.promoList)
                }

                // Loads are resized to 120 by 70 and fitted inside the view. With no image, clear
                // cancels any earlier Glide load into this recycled ImageView so another method's
                // thumbnail does not remain.
                if(item.paymentMethodImage != null){
                    Glide.with(context)
                            .load(UserFunction.instance.assetUrl + item.paymentMethodImage)
                            .override(120, 70)
                            .fitCenter()
                            .into(containerView.thumbImg)
                }
                else {
                    Glide.with(context).clear(containerView.thumbImg)
                }

                // Promo views are rebuilt on each bind; without removeAllViews a recycled row
                // would keep the previous method's promos and add new ones after them.
                containerView.promoDesLyt.removeAllViews()
                item.promoList?.let {
                    for(subItem in it) {
                        // The context is cast to Activity to get its inflater, so this adapter
                        // needs an Activity context or the cast throws ClassCastException.
                        // Inflating with a null parent ignores the root's layout attributes, and
                        // addView then applies default parameters.
                        val listItemPromoDescription = (context as Activity).layoutInflater
                                .inflate(R.layout.list_item_promo_description, null)
                        val promoTitleTxt = listItemPromoDescription.findViewById<TextView>(R.id.promoTitleTxt)
                        val promoDesTxt = listItemPromoDescription.findViewById<TextView>(R.id.promoDesTxt)

                        promoTitleTxt.text = subItem.promoName

                        // On Android N and later the description is parsed in legacy mode, and
                        // older versions use the single-argument form; a description of
                        // "<b>10%</b> off" shows a bold 10% followed by plain text.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            promoDesTxt.text = Html.fromHtml(subItem.promoDescription, Html.FROM_HTML_MODE_LEGACY)
                        }
                        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            @Suppress("DEPRECATION") promoDesTxt.text = Html.fromHtml(subItem.promoDescription, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
                        }
                        else {
                            @Suppress("DEPRECATION") promoDesTxt.text = Html.fromHtml(subItem.promoDescription)
                        }

                        containerView.promoDesLyt.addView(listItemPromoDescription)
                    }
                }
            }
        }
    }
}
