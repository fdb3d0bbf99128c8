/*
 * Shows the campaign held by UserFunction as an image in a full-screen dialog, scaled to fit the
 * screen. onCreateDialog and onStart make the dialog transparent, centered and full-window; the
 * back button can cancel it but outside taps cannot. onActivityCreated picks the tablet or phone
 * dimensions, shrinks them to fit the screen minus a margin, and loads the image with Glide at
 * that size without caching. Tapping the image hands the campaign's action URL and title to the
 * listener set through setInterface. If the campaign, activity, URL or listener is missing, the
 * dialog just dismisses.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import kotlin.jvm.JvmStatic

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Campaign
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.CustomerViewModel

import timber.log.Timber

class DialogCampaign : DialogFragment() {


    /**
     * Set only through setInterface; while it is null, tapping the image closes the dialog instead
     * of reporting a click.
     */
    private var callback: DialogCampaignListener? = null
    private var customerViewModel: CustomerViewModel? = null

    interface DialogCampaignListener{
        fun onCampaignClick(url: String, title: String)
    }

    fun setInterface(callback: DialogCampaignListener){
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_campaign, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(),R.style.DialogFragmentStyle)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, when the dialog's window exists; filling the screen lets the image be
        // centered and sized on its own.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        dialog!!.window!!.setGravity(Gravity.CENTER);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The whole setup needs a current campaign and an attached activity; if either is missing,
        // the dialog is dismissed at once.
        UserFunction.getInstance().campaign?.let { campaign: Campaign ->
            activity?.let { activity ->
                var showAsTablet = false
                if(resources.getBoolean(R.bool.isTablet)){
                    showAsTablet = true
                }

                val display: Display = activity.windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                val screenWidth = size.x
                val screenHeight = size.y

                val imageUrl = campaign.imgurl

                // The usable area on each axis is the screen size minus the campaign margin, and
                // these are the bounds checked below.
                val maxWidth = screenWidth - resources.getDimensionPixelSize(R.dimen.margin_campaign)
                val maxHeight = screenHeight - resources.getDimensionPixelSize(R.dimen.margin_campaign)

                var width = 0
                var height = 0
                if(showAsTablet){
                    // Missing dimensions fall back to 0, which later makes the dialog close
                    // itself.
                    width = campaign.widthTablet ?: 0
                    height = campaign.heightTablet ?: 0
                }else{
                    width = campaign.widthPhone ?: 0
                    height = campaign.heightPhone ?: 0
                }

                var newWidth = width
                var newHeight = height

                // The image is fitted in two steps, width first and then height. Example: for an
                // image of 1200x800 and a maximum of 1000x600, the width is too large, so the
                // height becomes 1000*800/1200 = 666 and the width 1000. 666 is still over 600, so
                // the width becomes 1200*600/800 = 900 and the height 600, which keeps the 3:2
                // ratio. Integer division truncates.
                if(width > maxWidth){
                    // shrink
                    newHeight = maxWidth * height / width
                    newWidth = maxWidth
                }

                if(newHeight > maxHeight){
                    // shrink, keeping the original aspect ratio
                    newWidth = width * maxHeight / height
                    newHeight = maxHeight
                }

                Timber.e("SCREEN WIDTH:$maxWidth")
                Timber.e("SCREEN HEIGHT:$maxHeight")
                Timber.e("CAMPAIGN WIDTH:$width")
                Timber.e("CAMPAIGN HEIGHT:$height")
                Timber.e("NEW WIDTH:$newWidth")
                Timber.e("NEW HEIGHT:$newHeight")

                // A zero size means the campaign cannot be shown. The dismiss is posted to run
                // after 100 ms, and the rest of the setup still runs in the meantime.
                if(newWidth == 0 || newHeight == 0){
                    val handler = Handler()
                    handler.postDelayed({
                        dialog?.dismiss()
                    }, 100)
                }

                // Caching is turned off in memory and on disk, so each showing fetches imageUrl
                // again; override requests the image decoded at the fitted size.
                Glide.with(activity)
                        .load(imageUrl)
                        .apply(RequestOptions().override(newWidth, newHeight).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(requireView().findViewById<AppCompatImageView>(R.id.image))

                requireView().findViewById<LinearLayout>(R.id.closeLyt).setOnClickListener {
                    dialog?.dismiss()
                }

                // The title falls back to an empty string, so the listener always receives a
                // non-null value.
                val title = campaign.title ?: ""

                // When there is both an action URL and a listener, the click is reported and the
                // dialog stays open for the listener to handle; otherwise it just closes.
                requireView().findViewById<AppCompatImageView>(R.id.image).setOnClickListener{
                    campaign.actionUrl?.let { actionUrl ->
                        callback?.let {
                            it.onCampaignClick(
                                actionUrl,
                                title
                            )
                        } ?: kotlin.run {
                            dialog?.dismiss()
                        }
                    } ?: kotlin.run {
                        dialog?.dismiss()
                    }
                }
            } ?: kotlin.run {
                dialog?.dismiss()
            }

        } ?: kotlin.run {
            dialog?.dismiss()
        }
    }

    companion object {
        private const val ARG_CURRENT_ITEM = "ARG_CURRENT_ITEM"

        /**
         * Returns a plain instance with no arguments; setInterface must be called on it before
         * showing for image taps to be reported.
         */
        @JvmStatic
        fun newInstance() =
                DialogCampaign().apply {
                }
    }
}
