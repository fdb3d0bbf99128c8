/*
 * Renders a withdrawal history list in which each Withdrawal entry's viewType field picks the row
 * kind: a date header, a withdrawal row or an empty footer. getItemViewType maps that field onto
 * the three constants, onCreateViewHolder inflates the matching layout and onBindViewHolder
 * dispatches on the holder class. Only withdrawal rows use onItemClick. A boolean resource
 * switches those rows between a fuller tablet text layout and a shorter phone one.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_withdrawal_history.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Withdrawal
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

class WithdrawalHistoryAdapter(
    private val context: Context,
    private val itemList: MutableList<Withdrawal>,
    private val onItemClick: ((Int, Withdrawal) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row kinds, matched against Withdrawal.viewType; getItemViewType returns only these three.
     */
    companion object {
        const val VIEW_TYPE_DATE = 1
        const val VIEW_TYPE_DEFAULT = 2
        const val VIEW_TYPE_FOOTER = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DATE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction_history_date_new, parent, false)
                DateViewHolder(view)
            }

            VIEW_TYPE_DEFAULT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_withdrawal_history, parent, false)
                DefaultViewHolder(view)
            }

            VIEW_TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction_footer, parent, false)
                FooterViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_withdrawal_history, parent, false)
                DefaultViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Footer rows ignore their entry; date rows read only entryTime from it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DateViewHolder -> {
                holder.bindItem(itemList[position])
            }
            is DefaultViewHolder -> {
                val item = itemList[position]
                holder.bindItem(position, item, onItemClick)
            }
            is FooterViewHolder -> {
                holder.bindItem()
            }
        }
    }

    /**
     * Any value other than 1, 2 or 3, for example 0, is shown as a withdrawal row (2), so
     * unrecognised entries still appear in the list.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position].viewType) {
            VIEW_TYPE_DATE -> VIEW_TYPE_DATE
            VIEW_TYPE_DEFAULT -> VIEW_TYPE_DEFAULT
            VIEW_TYPE_FOOTER -> VIEW_TYPE_FOOTER
            else -> VIEW_TYPE_DEFAULT
        }
    }


    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(itemPosition: Int, item: Withdrawal, onItemClick: ((Int, Withdrawal) -> Unit)? = null) {
            // On tablets the name line becomes "bankName - name" and the time uses
            // timestampToDate's default format; on phones it is the name alone with an "HH:mm"
            // time.
            val isTablet = context.resources.getBoolean(R.bool.isTablet)
            // A null icon skips the image load and clears the image view.
            val thumbImg = containerView.findViewById<ImageView>(R.id.thumbImg)
            item.icon?.let { icon ->
                Glide.with(context)
                    .load(UserFunction.instance.assetUrl + icon)
                    .apply(
                        RequestOptions()
                            .transform(CenterCrop())
                            .placeholder(R.drawable.home_icon)
                    )
                    .into(thumbImg)
            } ?: Glide.with(context).clear(thumbImg)

            // String templates and toString print a null bankName or name as the text "null".
            bankAccountNameTxt.text = if (isTablet) "${item.bankName} - ${item.name}" else item.name.toString()
            bankAccNoTxt.text = item.accno

            // With no callback the row gets no click listener.
            if (onItemClick != null) {
                containerView.setOnClickListener {
                    onItemClick.invoke(itemPosition, item)
                }
            }

            // A null amount is shown as a formatted zero.
            withDrawalValueTxt.text = Utils.rupiahFormat(item.amount ?: 0)

            // A null entryTime leaves reqDate with whatever text the view already had.
            item.entryTime?.let {
                reqDate.text = if (isTablet) Utils.timestampToDate(it) else Utils.timestampToDate(it, "HH:mm")
            }

            // Status is matched against the codes of Withdrawal.Status OPEN, CANCEL and SUCCESS;
            // each sets its own name and background, and any other code shows "UNKNOWN STATUS" on
            // a white capsule.
            when (item.status) {
                Withdrawal.Status.OPEN.status -> {
                    statusTxt.text = Withdrawal.Status.OPEN.statusName
                    statusTxt.setBackgroundResource(R.drawable.bg_status_waiting)
                }

                Withdrawal.Status.CANCEL.status -> {
                    statusTxt.text = Withdrawal.Status.CANCEL.statusName
                    statusTxt.setBackgroundResource(R.drawable.bg_status_failed)
                }

                Withdrawal.Status.SUCCESS.status -> {
                    statusTxt.text = Withdrawal.Status.SUCCESS.statusName
                    statusTxt.setBackgroundResource(R.drawable.bg_status_success)
                }

                else -> {
                    statusTxt.text = "UNKNOWN STATUS"
                    statusTxt.setBackgroundResource(R.drawable.btn_capsule_white)
                }
            }
        }

    }

    /**
     * Footer rows carry no data, so binding does nothing.
     */
    inner class FooterViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem() {

        }

    }

    /**
     * Header row showing an entry's entryTime in the "dd MMM yyyy" format; a null entryTime leaves
     * the header text unchanged.
     */
    inner class DateViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(item: Withdrawal) {
            item.entryTime?.let {
                containerView.findViewById<TextView>(R.id.tv_date_transaction).text = Utils.timestampToDate(it, "dd MMM yyyy")

            }
        }

    }
}
