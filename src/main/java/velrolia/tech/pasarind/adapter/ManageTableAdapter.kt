/*
 * Shows a list of QrPoint records as table rows that all use one layout. A row with a QR value
 * shows a thumbnail that Glide loads from the asset URL; a row without one shows its label text
 * instead. The host supplies optional click, edit and delete callbacks, each invoked with the row
 * position and record. Edit and delete can be reached from a popup menu and also from the editLyt
 * and deleteLyt views when the layout has them.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.util.UserFunction

class ManageTableAdapter(private val context: Context,
                         private val itemList: List<QrPoint>,
                         private val onItemClick: ((Int, QrPoint) -> Unit)? = null,
                         private val onItemDelete: ((Int, QrPoint) -> Unit)? = null,
                         private val onItemEdit: ((Int, QrPoint) -> Unit)? = null) : RecyclerView.Adapter<ManageTableAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            = DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_table, parent, false))

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick, onItemDelete, onItemEdit)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(itemPosition: Int,
                     item: QrPoint,
                     onItemClick: ((Int, QrPoint) -> Unit)? = null,
                     onItemDelete: ((Int, QrPoint) -> Unit)? = null,
                     onItemEdit: ((Int, QrPoint) -> Unit)? = null) {
            if (!item.qr.isNullOrEmpty()) {
                val qrStoreWidthThumb = context.resources.getDimensionPixelOffset(R.dimen.qr_store_width_thumb)
                val qrStoreHeightThumb = context.resources.getDimensionPixelOffset(R.dimen.qr_store_height_thumb)
                // The "&t=" suffix carries updatedTime and both caches are turned off, so a
                // regenerated QR image is fetched again rather than shown from cache; override
                // decodes it at thumbnail size.
                Glide.with(context)
                    .load(UserFunction.getInstance().getAssetUrl() + item.qr + "&t=" + item.updatedTime)
                    .override(qrStoreWidthThumb, qrStoreHeightThumb)
                    .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                    .into(containerView.findViewById<ImageView>(R.id.thumbImg))
                // Label views are looked up as nullable, so a layout without labelTableTxt simply
                // skips these steps.
                containerView.findViewById<TextView?>(R.id.labelTableTxt)?.visibility = View.GONE
            } else {
                // Clearing cancels any pending load into this recycled ImageView, so another row's
                // QR image cannot land on a label-only row.
                Glide.with(context).clear(containerView.findViewById<ImageView>(R.id.thumbImg))
                containerView.findViewById<TextView?>(R.id.labelTableTxt)?.visibility = View.VISIBLE
                containerView.findViewById<TextView?>(R.id.labelTableTxt)?.text = item.label
            }
            // The thumbnail listener is set only when a click callback exists.
            onItemClick?.let {
                containerView.findViewById<ImageView>(R.id.thumbImg).setOnClickListener {
                    onItemClick.invoke(itemPosition, item)
                }
            }
            containerView.findViewById<TextView?>(R.id.optionMenu)?.setOnClickListener {
                // The popup anchors to the whole row; item ids 1 and 2 must match the branches in
                // the click listener below.
                val popup = PopupMenu(context, containerView)
                popup.menu.add(1, 1, 1, context.resources.getString(R.string.label_edit))
                popup.menu.add(2, 2, 2, context.resources.getString(R.string.btn_delete))
                //styling
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popup.gravity = Gravity.END
                }
                popup.setOnMenuItemClickListener {
                    when(it.itemId) {
                        1 -> onItemEdit?.invoke(itemPosition, item)
                        2 -> onItemDelete?.invoke(itemPosition, item)
                    }
                    return@setOnMenuItemClickListener false
                }
                popup.show()
            }
            // Direct edit and delete views are optional in the layout; each listener is attached
            // only when its callback exists and the view is found.
            if (onItemEdit != null) {
                containerView.findViewById<LinearLayout?>(R.id.editLyt)?.setOnClickListener {
                    onItemEdit.invoke(itemPosition, item)
                }
            }
            if (onItemDelete != null) {
                containerView.findViewById<LinearLayout?>(R.id.deleteLyt)?.setOnClickListener {
                    onItemDelete.invoke(itemPosition, item)
                }
            }
        }
    }
}
