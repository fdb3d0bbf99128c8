/*
 * Shows a bottom sheet that previews a product (its name, its price, and either a round image or
 * its initial) above a four-column grid of seven share targets. The companion show() stores the
 * product fields on a new instance before it shows the dialog. onActivityCreated then builds the
 * target list, wraps it in an adapter whose click handler shares productUrl, and binds the views.
 * Each target's menuId is also used as an Android package name. A tap sends plain text to that
 * package when it is installed, opens an SMS compose screen for the SMS entry, and otherwise shows
 * a toast.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.adapter.SocialMediaMenuAdapter
import velrolia.tech.pasarind.database.model.SocialMediaMenu
import velrolia.tech.pasarind.extension.getInitial
import velrolia.tech.pasarind.lib.RoundedBottomSheetDialogFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

import timber.log.Timber

class CustomDialogShareFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Set by show() before the dialog is shown and read in initUI; productUrl is the only value
     * that gets shared.
     */
    var productName: String = ""
    var productImage: String = ""
    var productPrice: String = ""
    var productUrl: String = ""

    private lateinit var adapter: SocialMediaMenuAdapter
    /**
     * Holds the share targets in display order and is passed to the adapter, so initData must fill
     * it before initObject runs.
     */
    private val itemList: ArrayList<SocialMediaMenu> = arrayListOf()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Opens the sheet fully expanded when it appears, instead of at its collapsed height.
        dialog?.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheetInternal = d.findViewById<View>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheetInternal!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.fragment_custom_dialog_share, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init(){
        // The order matters: initObject gives the list to the adapter, and initUI attaches that
        // lateinit adapter, which would throw if it had not been assigned yet.
        initData()
        initObject()
        initUI()
    }

    private fun initData(){
        // Clearing first means a second call rebuilds the seven entries instead of appending
        // duplicates; with 4 columns they fill one row of 4 and one of 3.
        itemList.clear()
        itemList.add(SocialMediaMenu(SocialMediaMenu.SocialMedia.FACEBOOK.menuId,
            R.drawable.ic_facebook_logo,
            getString(R.string.label_facebook)))
        itemList.add(SocialMediaMenu(SocialMediaMenu.SocialMedia.WHATSAPP.menuId,
            R.drawable.ic_whatsapp_logo,
            getString(R.string.label_whatsapp)))
        itemList.add(SocialMediaMenu(SocialMediaMenu.SocialMedia.MESSENGER.menuId,
            R.drawable.ic_messenger_logo,
            getString(R.string.label_messenger)))
        itemList.add(SocialMediaMenu(SocialMediaMenu.SocialMedia.INSTAGRAM.menuId,
            R.drawable.ic_instagram_logo,
            getString(R.string.label_instagram)))
        itemList.add(SocialMediaMenu(SocialMediaMenu.SocialMedia.GMAIL.menuId,
            R.drawable.ic_gmail_logo,
            getString(R.string.label_gmail)))
        itemList.add(SocialMediaMenu(SocialMediaMenu.SocialMedia.TWITTER.menuId,
            R.drawable.ic_twitter_logo,
            getString(R.string.label_twitter)))
        itemList.add(SocialMediaMenu(SocialMediaMenu.SocialMedia.SMS.menuId,
            R.drawable.ic_sms_logo,
            getString(R.string.label_sms)))
    }

    private fun initObject(){
        adapter = SocialMediaMenuAdapter(itemList){ _, menu ->
            if(detectApp(menu.menuId)){
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "PRODUCT")
                shareIntent.putExtra(Intent.EXTRA_TEXT, productUrl)
                shareIntent.type = "text/plain"
                shareIntent.`package` = menu.menuId
                startActivity(shareIntent)
            } else {
                // SMS is reached only when its menuId is not found as an installed package; the
                // sms: URI with an sms_body extra opens a compose screen prefilled with the URL.
                if(menu.menuId == SocialMediaMenu.SocialMedia.SMS.menuId){
                    val uri = Uri.parse("sms:")
                    val smsIntent = Intent(Intent.ACTION_VIEW).setData(uri).putExtra("sms_body", productUrl)
                    startActivity(smsIntent)
                } else {
                    Utils.showToast(requireContext(), "App not installed")
                }
            }
        }
    }

    private fun detectApp(packageName: String): Boolean {
        val pm = requireContext().packageManager
        return try {
            // getPackageInfo throws when the package is not installed, so reaching the next line
            // means it is present; any exception counts as absent.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun detectApp(){

        val pm = requireContext().packageManager
        for (menu in itemList) {
            try {
                Timber.e("PACKAGEINFO "+pm.getPackageInfo(menu.menuId, PackageManager.GET_META_DATA))
                val packageInfo = pm.getPackageInfo(menu.menuId, PackageManager.GET_META_DATA)
                val info = packageInfo.toString()
                if(info.isNotEmpty()) { menu.there = true }
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
                menu.there = false
            }
        }

    }

    private fun initUI(){
        requireView().findViewById<TextView?>(R.id.productNameTxt)?.text = productName
        requireView().findViewById<TextView?>(R.id.productPriceTxt)?.text = productPrice

        // show() turns a null image into "", so an empty string chooses the initial-letter badge
        // instead of a network image.
        if(productImage.isNotEmpty()){

            // The stored image path is appended to the shared asset base URL; Glide crops the
            // image to a circle and shows the bag icon while it loads.
            val url = UserFunction.getInstance().assetUrl + productImage
            Glide.with(requireActivity())
                .load(url)
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_bag))
                .into(requireView().findViewById<ImageView>(R.id.productImg))

            requireView().findViewById<TextView>(R.id.initialTxt).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.productImg).visibility = View.VISIBLE

        } else {
            requireView().findViewById<TextView>(R.id.initialTxt).apply {
                visibility = View.VISIBLE
                text       = productName.getInitial()
            }
            requireView().findViewById<ImageView>(R.id.productImg).visibility  = View.GONE
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        // The span count here and the 4 passed to the spacing decoration below should stay equal
        // so that the gaps match the columns.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = GridLayoutManager(requireContext(), 4, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.addItemDecoration(ItemDecorationAlbumColumns(resources.getDimensionPixelSize(R.dimen.spacer_grid_view_20dp), 4))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()

    }

    companion object {
        fun show(fm: FragmentManager,
                 productName: String,
                 productImage: String? = null,
                 productPrice: String,
                 productUrl: String,
        ) {

            val fragment = CustomDialogShareFragment().apply {
                this.productName = productName
                // A null image is normalised to "" so that initUI only has to test for emptiness.
                this.productImage = productImage ?: ""
                this.productPrice = productPrice
                this.productUrl = productUrl
            }

            fragment.show(fm, "DIALOG SHARE")
        }
    }
}
