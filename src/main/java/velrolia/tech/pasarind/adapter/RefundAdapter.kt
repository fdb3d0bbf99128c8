/*
 * Shows past refunds as cards, each listing its date, creator, reason, refunded items, taxes,
 * subtotal and grand total. RefundAdapter binds one card per Refund, and each card builds a nested
 * RefundItemAdapter over that refund's own item list. Dates arrive as database-style strings and
 * are reparsed with the two formatters on every bind. Money values go through Utils.rupiahFormat.
 * Only one view type exists, so every position gets an ItemViewHolder.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.extensions.LayoutContainer
import org.joda.time.format.DateTimeFormat
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Refund
import velrolia.tech.pasarind.database.model.RefundItem
import velrolia.tech.pasarind.util.Utils
import java.util.Locale

class RefundAdapter(private val context: Context, private val itemList : List<Refund>,
                    private val onItemClick: ((Int, Refund) -> Unit)? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // ini deklarasi formatter untuk tgl
    private val mysqlFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))
    /**
     * Uses the device's configured locale, so month names follow the app language, while stored
     * values are always read with an English locale.
     */
    private val dateFormat = DateTimeFormat.forPattern("dd MMM yyyy, HH:mm").withLocale(context.resources.configuration.locale)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This check always passes, because onCreateViewHolder builds only ItemViewHolder.
        if (holder is RefundAdapter.ItemViewHolder) {
            // bind refund ke item holdernya
            holder.bindItem(position, itemList[position], onItemClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Both branches inflate list_item_refund, so any viewType yields the same card.
        if (viewType == RefundAdapter.VIEW_TYPE_ITEM) {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.list_item_refund, parent, false)
            holder = ItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_refund, parent, false)
            holder = ItemViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int = this.itemList.size

    override fun getItemViewType(position: Int): Int {
        return RefundAdapter.VIEW_TYPE_ITEM
    }

    // ini viewholder untuk pendefinisian item
    inner class ItemViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * item.created must match yyyy-MM-dd HH:mm:ss, or Joda's parseDateTime throws
         * IllegalArgumentException while the row is being bound.
         */
        fun bindItem(itemPosition: Int, item: Refund, onItemClick: ((Int, Refund) -> Unit)? = null) {
            // ini assign value views nya ke refunnya
            containerView.findViewById<TextView>(R.id.refunDateTxt).text = mysqlFormat.parseDateTime(item.created).toString(dateFormat) // implement display date
            containerView.findViewById<TextView>(R.id.refundByTxt).text = item.createdBy // created by refund
            containerView.findViewById<TextView>(R.id.refundReasonTxt).text = item.refundReason // reason notes buatan user
            containerView.findViewById<TextView>(R.id.subtotalRefundTxt).text = Utils.rupiahFormat(item.subtotal) // subtotal refund yang db
            containerView.findViewById<TextView>(R.id.totalRefundTxt).text = Utils.rupiahFormat(item.grandTotal) // grandtotal refund yang db

            // Each card reports its bound position and its Refund to the callback.
            onItemClick?.let { click ->
                containerView.setOnClickListener { click(itemPosition, item) }
            }

            // set value refund item nya ke recyclerview
            containerView.findViewById<RecyclerView>(R.id.refundItemRv).apply {
                // A fresh nested adapter and layout manager are created on each bind, so the inner
                // list shows this refund's items rather than those of whichever card was recycled.
                adapter = RefundItemAdapter(context, item.items)
                layoutManager = LinearLayoutManager(context)
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }

            // Holders are recycled, so tax rows left from the previous refund are cleared first,
            // or they would pile up. The section stays hidden when tax is null or empty.
            containerView.findViewById<LinearLayout>(R.id.taxLyt).removeAllViews()
            containerView.findViewById<LinearLayout>(R.id.taxLyt).visibility = View.GONE
            if (!item.tax.isNullOrEmpty())
            {
                // ini definisain tax layout nya
                containerView.findViewById<LinearLayout>(R.id.taxLyt).visibility = View.VISIBLE
                // The null-or-empty check smart-casts item.tax, so the loop iterates it directly
                // and inflates one row per tax entry.
                for (tax in item.tax) {
                    val view = LayoutInflater.from(this@RefundAdapter.context).inflate(R.layout.list_item_tax_order, null)
                    // The percentage is built as taxValue followed by %, so a taxValue of 10
                    // becomes 10% and is placed next to taxName by the string resource.
                    view.findViewById<TextView>(R.id.tax_name).text = context.getString(R.string.tax_variant_label, tax.taxName, "${tax.taxValue}%")
                    view.findViewById<TextView>(R.id.tax_value).text = Utils.rupiahFormat(tax.taxAmount)
                    containerView.findViewById<LinearLayout>(R.id.taxLyt).addView(view)
                }
            }
        }
    }

    /**
     * RefundAdapter's bind passes only context and items, so these nested rows never get a click
     * callback.
     */
    class RefundItemAdapter(private val context: Context, private val itemList : List<RefundItem>,
                            private val onItemClick: ((Int, RefundItem) -> Unit)? = null)
        : RecyclerView.Adapter<RefundItemAdapter.DefaultViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.list_item_refund_item, parent, false)
            return DefaultViewHolder(view)
        }

        override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
            holder.bindItem(position, itemList[position], onItemClick)
        }

        override fun getItemCount(): Int = this.itemList.size

        inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
            fun bindItem(itemPosition: Int, item: RefundItem, onItemClick: ((Int, RefundItem) -> Unit)? = null) {
                // A discount of zero or below hides the discount row. The explicit GONE is needed
                // because a recycled row may still show an earlier discount.
                if (item.discount > 0) {
                    containerView.findViewById<TextView>(R.id.discountValueTxt)?.text = " -" + Utils.rupiahFormat(item.discount)
                    containerView.findViewById<LinearLayout>(R.id.discountLyt)?.visibility = View.VISIBLE
                } else
                {
                    containerView.findViewById<LinearLayout>(R.id.discountLyt)?.visibility = View.GONE
                }

                containerView.findViewById<TextView>(R.id.refundItemNameTxt).text = item.title
                // Shows unit price times quantity: a sellingPrice of 5000 and a qty of 3 give the
                // formatted 5000 followed by x 3.
                containerView.findViewById<TextView>(R.id.productLabelTxt).text = Utils.rupiahFormat(item.sellingPrice) + " x " + item.qty
                containerView.findViewById<TextView>(R.id.subTotalTxt).text = Utils.rupiahFormat(item.subtotal)


                onItemClick?.let { click ->
                    containerView.setOnClickListener { click(itemPosition, item) }
                }
            }
        }
    }

    /**
     * VIEW_TYPE_ITEM is the only value getItemViewType returns.
     */
    companion object {
        // view type of a refund item
        const val VIEW_TYPE_ITEM = 1
    }
}
