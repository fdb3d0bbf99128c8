/*
 * Shows a list of printers in a RecyclerView, one row per printer, with its name, address,
 * connection state and a test-print button. The adapter inflates each row and hands the printer at
 * that position, plus both optional callbacks, to the holder's bindItem. bindItem sets every view
 * on each bind because rows are reused.
 */
package velrolia.tech.pasarind.ui.printer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_store_printer.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Printer

class PrinterStoreAdapter(
    private val context: Context,
    private val itemList: List<Printer>,
    private val onItemClick: ((Int, Printer) -> Unit)? = null,
    private val onTestPrint: ((Int, Printer) -> Unit)? = null,
) : RecyclerView.Adapter<PrinterStoreAdapter.DefaultViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView, which needs
        // it unattached here.
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_store_printer, parent, false))
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // An index outside itemList throws, so the list must not change size without telling the
        // adapter.
        holder.bindItem(position, itemList[position], onItemClick, onTestPrint)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(
            itemPosition: Int,
            item: Printer,
            onItemClick: ((Int, Printer) -> Unit)? = null,
            onTestPrint: ((Int, Printer) -> Unit)? = null,
        ) =
            with(containerView) {
                printerNameTxt.text = item.name
                printerAddressTxt.text = item.address
                // isOn drives the enabled state and colours, while status below sets the button
                // label separately.
                if(item.isOn) {
                    printTest.isEnabled = true
                    printTest.setBackgroundResource(R.drawable.bg_rounded_blue)
                    printTest.setTextColor(ContextCompat.getColor(this@PrinterStoreAdapter.context, R.color.white))
                    isConnect.setTextColor(ContextCompat.getColor(this@PrinterStoreAdapter.context, R.color.green))
                    isConnect.text = this@PrinterStoreAdapter.context.getString(R.string.connected)
                } else {
                    // Turning the button off also blocks onTestPrint, since a disabled view gets
                    // no clicks.
                    printTest.isEnabled = false
                    printTest.setBackgroundResource(R.drawable.bg_rounded_border_primary_disabled_2)
                    printTest.setTextColor(ContextCompat.getColor(this@PrinterStoreAdapter.context, R.color.white))
                    isConnect.setTextColor(ContextCompat.getColor(this@PrinterStoreAdapter.context, R.color.red))
                    isConnect.text = this@PrinterStoreAdapter.context.getString(R.string.not_connected)
                }

                // Test button label follows the printer's connection status code
                when (item.status) {
                    // The when has no else, so any other status value leaves the label a reused
                    // row already showed.
                    Printer.STATUS_CONNECTED -> printTest.text = this@PrinterStoreAdapter.context.getString(R.string.test_cetak)
                    Printer.STATUS_LOADING -> {
                        printTest.text = "Mencoba menghubungkan.."
                    }
                    Printer.STATUS_DISCONNECTED -> {
                        printTest.text = this@PrinterStoreAdapter.context.getString(R.string.not_connected)
                    }
                }
                // The position is captured at bind time, so it is stale if the list changes
                // without a rebind.
                containerView.setOnClickListener {
                    onItemClick?.invoke(itemPosition, item)
                }

                printTest.setOnClickListener {
                    onTestPrint?.invoke(itemPosition, item)
                }
            }
    }
}
