/*
 * Lists Bluetooth devices as printer choices. Each row shows the device name, or a fallback string
 * when it has none, along with the device address. Tapping a row hands the bound position and the
 * BluetoothDevice to the optional callback.
 */
package velrolia.tech.pasarind.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import velrolia.tech.pasarind.R

class PrinterAdapter(private val context: Context, private val itemList: List<BluetoothDevice>, private val onItemClick: ((Int, BluetoothDevice) -> Unit)? = null) : RecyclerView.Adapter<PrinterAdapter.DefaultViewHolder>() {
    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_bluetooth_printer, parent, false)
        // The inflated view's params are replaced so each row spans the full list width and is
        // only as tall as its content, whatever the layout root declares.
        val layoutParams =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        itemView.layoutParams = layoutParams
        return DefaultViewHolder(itemView)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindItem(pos: Int, item: BluetoothDevice, onItemClick: ((Int, BluetoothDevice) -> Unit)? = null) {
            // A null or empty name falls back to the unknown string, while the address is shown as
            // given.
            containerView.findViewById<TextView>(R.id.printerNameTxt).text =
                if (item.name.isNullOrEmpty()) context.getString(R.string.unknown) else item.name
            containerView.findViewById<TextView>(R.id.printerAddressTxt).text = item.address
            // With no callback the listener is still set but does nothing. The position passed is
            // the one captured at bind time.
            containerView.setOnClickListener {
                onItemClick?.invoke(pos, item)
            }
        }
    }
}
