/*
 * Shows cash-flow records in a RecyclerView, one row per CashFlow in the given list.
 * onCreateViewHolder inflates the row layout. onBindViewHolder passes the item at a position and
 * the optional click callback to DefaultViewHolder.bindItem, which fills the row. The record's
 * type decides the row's icon, label and text colours. Its amount goes through Utils.rupiahFormat,
 * and its created text is reparsed into a long Indonesian date, using two formatters built once
 * per adapter and shared by every row.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_cash_flow.*
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.CashFlow
import velrolia.tech.pasarind.util.Utils
import java.util.Locale

class CashFlowAdapter(
        private val context: Context,
        private val itemList: List<CashFlow>,
        private val onItemClick: ((Int, CashFlow) -> Unit)? = null
) : RecyclerView.Adapter<CashFlowAdapter.DefaultViewHolder>() {

    /**
     * Reads created, which must have exactly the shape year-month-day then 24-hour time with
     * seconds; Joda formatters are immutable, so one instance serves every bind.
     */
    private val mysqlFormat: DateTimeFormatter =
        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(
                Locale("en")
        )
    /**
     * Prints the full weekday name, two-digit day, short month name and four-digit year in
     * Indonesian, so the time of day parsed above is not shown.
     */
    private val formatHeader: DateTimeFormatter =
        DateTimeFormat.forPattern("EEEE, dd MMM yyyy").withLocale(Locale("id"))


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_cash_flow, parent, false
        )
        return DefaultViewHolder(view)
    }

    /**
     * The count follows the list given at construction; the adapter never changes it, so any
     * change made by its owner appears only after a notify call.
     */
    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(
            holder: DefaultViewHolder,
            position: Int
    ) = holder.bindItem(
            position,
            itemList[position],
            onItemClick
    )

    /**
     * Inner so it can use the adapter's context for strings and colours; as a LayoutContainer it
     * lets synthetic properties such as typeIconImg be looked up inside containerView and cached
     * per holder.
     */
    inner class DefaultViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(
                itemPosition: Int,
                item: CashFlow,
                onItemClick: ((Int, CashFlow) -> Unit)? = null
        ) {

            // Replaces any listener from an earlier binding of this recycled view; position and
            // item are captured now, so a click reports this bind's values, and nothing happens
            // when no callback was given.
            containerView.setOnClickListener { onItemClick?.invoke(itemPosition, item) }
            // Type: 1 = beginning cash, 2 = cash in, 3 = cash out, 4 = closing cash
            when (item.type) {
                CashFlow.TYPE_BEGINING -> {
                    typeIconImg.setImageResource(R.drawable.ic_beggining_cash)
                    typeNameTxt.text = context.getString(R.string.cash_beggining)
                    typeNameTxt.setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.green_2
                            )
                    )
                    amountTxt.setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.green_2
                            )
                    )
                }
                CashFlow.TYPE_CASH_IN -> {
                    typeIconImg.setImageResource(R.drawable.ic_download_green)
                    typeNameTxt.text = context.getString(R.string.cash_in)
                    typeNameTxt.setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.green_2
                            )
                    )
                    amountTxt.setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.green_2
                            )
                    )
                }
                CashFlow.TYPE_CASH_OUT -> {
                    typeIconImg.setImageResource(R.drawable.ic_upload_green)
                    typeNameTxt.text = context.getString(R.string.cash_out)
                    typeNameTxt.setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.red_2
                            )
                    )
                    amountTxt.setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.red_2
                            )
                    )
                }
                CashFlow.TYPE_CASH_CLOSE -> {
                    typeIconImg.setImageResource(R.drawable.ic_close_cash)
                    typeNameTxt.text = context.getString(R.string.cash_close)
                    typeNameTxt.setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.black_original
                            )
                    )
                    amountTxt.setTextColor(
                            ContextCompat.getColor(
                                    context,
                                    R.color.black_original
                            )
                    )
                }
            }
            amountTxt.text = Utils.rupiahFormat(item.amount.toInt())
            // parseDateTime throws IllegalArgumentException when created does not match the
            // pattern of mysqlFormat.
            dateTxt.text = mysqlFormat.parseDateTime(item.created).toString(formatHeader)
            cashierNameTxt.text = item.cashierName
            noteTxt.text = item.note

        }
    }
}
