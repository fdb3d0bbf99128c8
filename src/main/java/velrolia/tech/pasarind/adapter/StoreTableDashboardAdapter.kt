/*
 * Renders a list of QrPoint entries as dashboard tiles, one list_item_store_table_default row per
 * entry, and sends a tap on each tile to one of five optional callbacks. onBindViewHolder hands
 * the item, its position, the business type and every callback to the holder's bindItem, which
 * picks the icon, label, icon size and click listener. The tile kind is chosen first by idServer
 * (-1, -2 or anything else) and, for other ids, by an exact match of the label against
 * "Bayarind-Web" or "QRIS". The isTablet flag selects drawables and, in some branches, icon
 * dimensions.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_store_table_default.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.BusinessGroupType
import velrolia.tech.pasarind.database.model.QrPoint

/**
 * Store table dashboard adapter
 * @param context activity context
 * @param itemList list of the store table
 * @param businessType type of the business
 * @property onItemClick callback to be invoked when the item in the list is tapped
 * @property takeAwayClick to invoke when the takeaway is tapped
 * @property bayarindClick to invoke when the bayarind is tapped
 * @property sospayClick to invoke when the sospay is tapped
 * @property qrisClick to invoke when the qris is tapped
 */
class StoreTableDashboardAdapter(
        private val context: Context,
        private val itemList: List<QrPoint>,
        private val businessType: Int,
        private val onItemClick: ((Int, QrPoint) -> Unit)? = null,
        private val takeAwayClick: ((Int, QrPoint) -> Unit)? = null,
        private val bayarindClick: ((Int, QrPoint) -> Unit)? = null,
        private val sospayClick: ((Int, QrPoint) -> Unit)? = null,
        private val qrisClick: ((Int, QrPoint) -> Unit)? = null
) : RecyclerView.Adapter<StoreTableDashboardAdapter.DefaultViewHolder>() {

    /**
     * Read once from the isTablet boolean resource when the adapter is built and not re-read on
     * later binds.
     */
    private var isTablet: Boolean = context.resources.getBoolean(R.bool.isTablet)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's root params resolve against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_store_table_default, parent, false)
        return DefaultViewHolder(view)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // The adapter's own callbacks are passed on every bind, so each tile's listener is rebuilt
        // from the current item and position.
        holder.bindItem(position, itemList[position], businessType, onItemClick, takeAwayClick, bayarindClick, sospayClick, qrisClick)
    }

    /**
     * Declared inner so bindItem can read the adapter's context and isTablet.
     */
    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        /**
         * fun for binding the content of the item
         *
         * @param item data pass to the function
         * @param onItemClick listener to be invoked on clicking on an item
         */
        fun bindItem(itemPosition: Int, item: QrPoint, businessType: Int, onItemClick: ((Int, QrPoint) -> Unit)? = null, takeAwayClick: ((Int, QrPoint) -> Unit)? = null, bayarindClick: ((Int, QrPoint) -> Unit)? = null, sospayClick: ((Int, QrPoint) -> Unit)? = null, qrisClick: ((Int, QrPoint) -> Unit)? = null) {
            // A null totalOrder, or a count of zero or less, hides the badge; a count of 3 shows
            // the text "3". Both paths set visibility explicitly, so a recycled row never keeps
            // the badge of the item it showed before.
            item.totalOrder?.let { totalOrder ->
                if (totalOrder > 0) {
                    this.containerView.totalOrderTxt.visibility = View.VISIBLE
                    this.containerView.totalOrderTxt.text = item.totalOrder.toString()
                } else {
                    this.containerView.totalOrderTxt.visibility = View.GONE
                }
            } ?: run { this.containerView.totalOrderTxt.visibility = View.GONE }

            // The size is written into the icon's existing layout params object; every branch
            // below sets both width and height, so a recycled row does not keep a previous item's
            // size.
            val params = this.containerView.iconTable.layoutParams
            // idServer is checked before the label, so an item with idServer -1 or -2 takes those
            // branches whatever its label is.
            when (item.idServer) {
                -1 -> {
                    // Both device kinds get the ic_table_width by ic_table_height size here; only
                    // the drawable differs.
                    if (isTablet) {
                        this.containerView.iconTable.setImageResource(R.drawable.take_away)
                        params.width = context.resources.getDimensionPixelSize(R.dimen.ic_table_width)
                        params.height = context.resources.getDimensionPixelSize(R.dimen.ic_table_height)
                    } else {
                        this.containerView.iconTable.setImageResource(R.drawable.ic_takeaway_logo)
                        params.width = context.resources.getDimensionPixelSize(R.dimen.ic_table_width)
                        params.height = context.resources.getDimensionPixelSize(R.dimen.ic_table_height)
                    }

                    // For a non-FNB business the text becomes table_offline_store and the icon
                    // chosen just above is overwritten with ic_bayarind_logo. This block must stay
                    // after the drawable choice, or the override would be undone.
                    if (businessType == BusinessGroupType.FNB.id) {
                        this.containerView.tableNameTxt.text = item.label
                    } else {
                        this.containerView.tableNameTxt.text = context.resources.getString(R.string.table_offline_store)
                        this.containerView.iconTable.setImageResource(R.drawable.ic_bayarind_logo)
                    }

                    // Each bind replaces the previous listener. When takeAwayClick is null the
                    // listener is still set, but a tap does nothing.
                    this.containerView.setOnClickListener {
                        takeAwayClick?.invoke(itemPosition, item)
                    }
                }

                -2 -> {
                    // On tablets this tile is empty_icon_size wide and default_height_row_menu
                    // high, unlike the ic_table_width by ic_table_height size used on phones.
                    if (isTablet) {
                        this.containerView.iconTable.setImageResource(R.drawable.bayarind_logo)
                        params.width = context.resources.getDimensionPixelSize(R.dimen.empty_icon_size)
                        params.height = context.resources.getDimensionPixelSize(R.dimen.default_height_row_menu)
                    } else {
                        this.containerView.iconTable.setImageResource(R.drawable.ic_bayarind_logo)
                        params.width = context.resources.getDimensionPixelSize(R.dimen.ic_table_width)
                        params.height = context.resources.getDimensionPixelSize(R.dimen.ic_table_height)
                    }

                    // The label comes from the item here regardless of business type.
                    this.containerView.tableNameTxt.text = item.label
                        this.containerView.setOnClickListener {
                            bayarindClick?.invoke(itemPosition, item)
                        }
                }

                else -> {
                    // Exact, case-sensitive match; any other label falls through to the plain
                    // table tile.
                    when (item.label) {
                        "Bayarind-Web" -> {
                            if (isTablet) {
                                this.containerView.iconTable.setImageResource(R.drawable.ic_social_payment)
                                params.width = context.resources.getDimensionPixelSize(R.dimen.empty_icon_size)
                                params.height = context.resources.getDimensionPixelSize(R.dimen.default_height_row_menu)
                            } else {
                                this.containerView.iconTable.setImageResource(R.drawable.ic_social_payment)
                                params.width = context.resources.getDimensionPixelSize(R.dimen.ic_table_width)
                                params.height = context.resources.getDimensionPixelSize(R.dimen.ic_table_height)
                            }

                            // As in the -1 branch, a non-FNB business swaps both the text
                            // (table_online_store) and the icon (ic_pay), overriding the drawable
                            // chosen above.
                            if (businessType == BusinessGroupType.FNB.id) {
                                this.containerView.tableNameTxt.text = context.resources.getString(R.string.table_social_payment)
                            } else {
                                this.containerView.tableNameTxt.text = context.resources.getString(R.string.table_online_store)
                                this.containerView.iconTable.setImageResource(R.drawable.ic_pay)
                            }

                            // Sent to sospayClick, not onItemClick, although this tile is reached
                            // through an ordinary idServer value.
                            this.containerView.setOnClickListener {
                                sospayClick?.invoke(itemPosition, item)
                            }
                        }

                        "QRIS" -> {
                            if (isTablet) {
                                this.containerView.iconTable.setImageResource(R.drawable.qris_icon)
                                params.width = context.resources.getDimensionPixelSize(R.dimen.empty_icon_size)
                                params.height = context.resources.getDimensionPixelSize(R.dimen.default_height_row_menu)
                            } else {
                                this.containerView.iconTable.setImageResource(R.drawable.qris_icon)
                                params.width = context.resources.getDimensionPixelSize(R.dimen.ic_table_width)
                                params.height = context.resources.getDimensionPixelSize(R.dimen.ic_table_height)
                            }

                            // The label is shown unchanged and business type is ignored for this
                            // tile.
                            this.containerView.tableNameTxt.text = item.label
                            this.containerView.setOnClickListener {
                                qrisClick?.invoke(itemPosition, item)
                            }
                        }

                        else -> {
                            // Only the drawable depends on isTablet; the size set below is the
                            // same on both.
                            if (isTablet) {
                                this.containerView.iconTable.setImageResource(R.drawable.icn_table_blue)
                            } else {
                                this.containerView.iconTable.setImageResource(R.drawable.ic_table_logo)
                            }

                            this.containerView.tableNameTxt.text = item.label
                            params.width = context.resources.getDimensionPixelSize(R.dimen.ic_table_width)
                            params.height = context.resources.getDimensionPixelSize(R.dimen.ic_table_height)

                            // A listener is attached only when onItemClick is given, so without it
                            // plain table rows clear any listener left from a previous bind.
                            onItemClick?.let {
                                this.containerView.setOnClickListener {
                                    onItemClick.invoke(itemPosition, item)
                                }
                            } ?: this.containerView.setOnClickListener(null)
                        }
                    }
                }
            }
        }

    }

}
