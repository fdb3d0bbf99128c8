/*
 * Lists outlets with their name, address, a thumbnail and a colored status label. Glide loads
 * either a bundled store icon or an image whose URL is built from UserFunction's assetUrl and the
 * outlet's image path. Every bind first clears the status text and restores the color captured
 * when the holder was created, and only then applies the status code. The row click callback is
 * optional and gets the bind position and the outlet.
 */
package velrolia.tech.pasarind.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.extensions.LayoutContainer
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.util.UserFunction

class OutletAdapter(
    private val context: Context,
    private val itemList: List<Outlet>,
    private val onItemClick: ((Int, Outlet) -> Unit)? = null
) : RecyclerView.Adapter<OutletAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        return DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_outlet, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        holder.bindItem(position, itemList[position], onItemClick)
    }

    inner class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * This runs once, when the holder is created and before any bind has recolored the text.
         * It therefore keeps the layout's original color list, which each bind restores.
         */
        private val defaultStatusColors = containerView.findViewById<TextView>(R.id.ptenStatusTxt).textColors

        fun bindItem(itemPosition: Int, item: Outlet, onItemClick: ((Int, Outlet) -> Unit)? = null) {
            containerView.findViewById<TextView>(R.id.outletNameTxt).text = item.name
            containerView.findViewById<TextView>(R.id.outletAddressTxt).text = item.address

            // A null image and an empty string both fall back to the local icon, which is fitted
            // and given rounded corners instead of being center-cropped.
            if(item.image.isNullOrEmpty()){
                Glide.with(context)
                    .load(R.drawable.ic_store)
                    .apply(RequestOptions().transform(FitCenter(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.corner_radius))).placeholder(R.drawable.ic_store))
                    .into(containerView.findViewById<ImageView>(R.id.thumbImg))
            } else {
                Glide.with(context)
                    .load(UserFunction.getInstance().assetUrl + item.image)
                    .apply(RequestOptions().transform(CenterCrop()).placeholder(R.drawable.ic_store))
                    .into(containerView.findViewById<ImageView>(R.id.thumbImg))
            }

            // The listener is set only when a callback was supplied.
            if (onItemClick != null){
                containerView.setOnClickListener { onItemClick(itemPosition, item) }
            }

            // A null status code becomes "-01", which matches no branch, so ptenStatusTxt is left
            // empty in its default color. Codes 01–07 map to the not-active string, 08–09 to in-process, and 10 to
            // denied. "00" shows nmid, or an empty string when nmid is null.
            containerView.findViewById<TextView>(R.id.ptenStatusTxt).text = ""
            // The default color is restored before the when, so "00" and unmatched codes show in
            // the layout's color instead of one left over from an earlier bind of a recycled row.
            containerView.findViewById<TextView>(R.id.ptenStatusTxt).setTextColor(defaultStatusColors)
            // The codes are matched as exact strings, so a value without its leading zero, such as
            // "8", matches no branch and the label stays blank.
            when(item.ptenStatusCode ?: "-01") {
                "00" -> containerView.findViewById<TextView>(R.id.ptenStatusTxt).text = item.nmid ?: ""

                "01", "02", "03", "04", "05", "06", "07" -> {
                    containerView.findViewById<TextView>(R.id.ptenStatusTxt).text = context.getString(R.string.nmid_not_active)
                    containerView.findViewById<TextView>(R.id.ptenStatusTxt).setTextColor(Color.parseColor("#F6BD06"))
                }

                "10" -> {
                    containerView.findViewById<TextView>(R.id.ptenStatusTxt).text = context.getString(R.string.nmid_denied)
                    containerView.findViewById<TextView>(R.id.ptenStatusTxt).setTextColor(Color.parseColor("#C12323"))
                }

                "08","09" -> {
                    containerView.findViewById<TextView>(R.id.ptenStatusTxt).text = context.getString(R.string.nmid_in_process)
                    containerView.findViewById<TextView>(R.id.ptenStatusTxt).setTextColor(Color.parseColor("#20953C"))
                }
            }


        }

    }

}
