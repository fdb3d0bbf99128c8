/*
 * Binds a list of TmpTransaction items into shopping-cart detail rows of a RecyclerView, each
 * showing product name, quantity and a rupiah-formatted subtotal. The adapter holds the list and
 * the optional tap callbacks, and onBindViewHolder passes each item with all of them to the
 * holder's bindItem. bindItem fills the row and attaches a listener only for callbacks that are
 * non-null. Plus and minus taps change the item's qty and subtotalBeforeDiscount in place, refresh
 * the row's texts and then pass the same item object to the caller's callback.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_detail_shopping_cart.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.util.Utils

import timber.log.Timber

class TransactionDetailAdapter(private val context: Context,
                               private val itemList: List<TmpTransaction>,
                               private  val onMinusClick: ((TmpTransaction)->Unit)? = null,
                               private  val onPlusClick: ((TmpTransaction)->Unit)? = null,
                               private  val onQtyClick: ((TmpTransaction)->Unit)? = null,
                               private  val onNoteClick: ((TmpTransaction)->Unit)? = null,
                               private val onNegoClick: ((TmpTransaction) -> Unit)? = null)
    : RecyclerView.Adapter<TransactionDetailAdapter.DefaultViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DefaultViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_detail_shopping_cart, parent,
            false))

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) = holder.bindItem(itemList[position],
        onMinusClick,  onPlusClick, onQtyClick, onNoteClick, onNegoClick)

    inner class DefaultViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        // Captures the layout's starting subtotal colors once per holder, so a recycled row that
        // was recolored for a promo gets its original colors back in the non-promo branch.
        private val defaultSubtotalColors = containerView.subtotalTxt?.textColors

        fun bindItem(
            item: TmpTransaction,
            onMinusClick: ((TmpTransaction)->Unit)? = null,
            onPlusClick: ((TmpTransaction)->Unit)? = null,
            onQtyClick: ((TmpTransaction)->Unit)? = null,
            onNoteClick: ((TmpTransaction)->Unit)? = null,
            onNegoClick: ((TmpTransaction) -> Unit)? = null
        ) = with(containerView) {

            Timber.e(">> ${item.toString()}")

            // When title and subtitle match ignoring case, only the title is shown; otherwise both
            // are joined, e.g. "Apple - Red".
            if(item.title.equals(item.subtitle, ignoreCase = true)) {
                productNameTxt.text = item.title.toString()
            } else {
                productNameTxt.text = item.title+" - "+item.subtitle
            }

            productQtyTxt.text = "${item.qty} x"
            qtyTxt?.text = item.qty.toString()
            // A null subtotalAfterDiscount skips the formatting and sets the text to null.
            subtotalTxt?.text = item.subtotalAfterDiscount?.let { Utils.rupiahFormat(it) }


            // Promo rows hide the quantity counter and show the promo name. A zero subtotal shows
            // the "free" string in the blue color, and any other amount is shown in black.
            if(item.fromPromo){
                counterLyt?.visibility = View.GONE
                promoInfoLyt?.visibility = View.VISIBLE
                promoNameTxt?.text = item.promoName




                if(item.subtotalAfterDiscount==0) {
                    subtotalTxt?.text = this@TransactionDetailAdapter.context.getString(R.string.free)
                    subtotalTxt?.setTextColor(ContextCompat.getColor(this@TransactionDetailAdapter.context, R.color.blue_sea_new))
                }
                else subtotalTxt?.setTextColor(ContextCompat.getColor(this@TransactionDetailAdapter.context, R.color.black))
            } else {
                counterLyt?.visibility = View.VISIBLE
                promoInfoLyt?.visibility = View.GONE
                defaultSubtotalColors?.let { subtotalTxt?.setTextColor(it) }
            }

            // A non-empty description shows the note content view in place of the note view; a
            // null or empty description does the reverse.
            if (!item.description.isNullOrEmpty()){
              noteLyt?.visibility = View.GONE
                noteContentLyt?.visibility = View.VISIBLE
            } else {
                noteLyt?.visibility = View.VISIBLE
                noteContentLyt?.visibility = View.GONE
            }


            if(onPlusClick!=null) plusLyt?.setOnClickListener {
                // Example: qty 2 and sellingPrice 5000 become qty 3 and subtotalBeforeDiscount
                // 15000, and a null price counts as 0. From here the row shows the before-discount
                // amount rather than the after-discount value set at bind time.
                item.qty++
                item.subtotalBeforeDiscount = item.qty * (item.sellingPrice ?: 0)
                productQtyTxt?.text = "${item.qty} x"
                qtyTxt?.text = item.qty.toString()
                subtotalTxt?.text = item.subtotalBeforeDiscount?.let { Utils.rupiahFormat(it) }
                onPlusClick.invoke(item)
            }
            if(onMinusClick!=null) minusLyt?.setOnClickListener {
                // Above 1, qty is decremented and the texts refreshed as for plus. At 1, qty drops
                // to 0 with no text refresh, and the callback still receives the item.
                if(item.qty>1) {

                    item.qty--
                    item.subtotalBeforeDiscount = item.qty * (item.sellingPrice ?: 0)
                    productQtyTxt?.text = "${item.qty} x"
                    qtyTxt?.text = item.qty.toString()
                    subtotalTxt?.text = item.subtotalBeforeDiscount?.let { Utils.rupiahFormat(it) }
                    onMinusClick.invoke(item)
                } else {
                    item.qty--
                    onMinusClick.invoke(item)
                }

            }
            if(onQtyClick!=null) qtyTxt.setOnClickListener {
                onQtyClick.invoke(item)
            }
            // Both note views call the same callback, so a tap works whichever of the two bindItem
            // made visible.
            if(onNoteClick!=null) {
                noteLyt?.setOnClickListener { onNoteClick.invoke(item) }
                noteContentLyt?.setOnClickListener { onNoteClick.invoke(item) }
            }
            if(onNegoClick!=null) negoLyt?.setOnClickListener {
                onNegoClick.invoke(item)
            }
        }
    }
}
