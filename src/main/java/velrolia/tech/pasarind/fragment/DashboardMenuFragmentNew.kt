/*
 * Builds the merchant dashboard: the account header, a pager of per-outlet summaries, a banner
 * carousel, a store payment-status banner and the cashier actions that open the store QR and
 * barcode dialogs. onViewCreated runs init, which calls initObject, initUI, initNotif and eventUI
 * in that order; a swipe-to-refresh runs init again. The QR and barcode buttons record
 * downloadType and sharingQr before asking for storage permission, and permissionResult reads both
 * to resume the same download or share. That runs once the activity writes request code 64207 into
 * the activity-scoped SplashViewModel. A receiver registered in onResume and removed in onPause
 * reloads the summaries when a broadcast arrives.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.sql.Timestamp
import java.util.Locale
import java.util.Random

import kotlinx.android.synthetic.main.fragment_dashboard_menu_new.*

import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SummaryViewPagerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResBanner
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AccountBelongsToStore
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.downloadImage
import velrolia.tech.pasarind.fragment.dialog.DialogQris
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.shareImage
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

import timber.log.Timber

/**
 * Fragment whose view comes from provideYourFragmentView. All wiring happens in init, so it can
 * run again on refresh.
 */
class DashboardMenuFragmentNew : BaseFragment() {

    /**
     * Activity-scoped, so it holds requestCode and grantResults written outside this fragment.
     * They are cleared in onDestroyView so a later view does not react to an old result.
     */
    private lateinit var mViewModel: SplashViewModel
    /**
     * Shared with the activity. The broadcast receiver sets shouldRefreshListBills on it, so other
     * screens using the same instance can see the flag.
     */
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Unlike the other view models this one is scoped to the fragment itself, so its data is not
     * shared with other screens and lasts only as long as this fragment.
     */
    private lateinit var outletViewModel: OutletViewModel
    /**
     * Read from a resource boolean. It only chooses the device string "TABLET" or "PHONE" sent
     * with the banner request.
     */
    private var isTablet = false
    /**
     * Backs the carousel. imageListener and the image click listener both index it by page
     * position, so it must hold the same entries, in the same order, as the carousel's pageCount.
     */
    private val itemList = ArrayList<ResBanner>()

    private var requestPermission = false
    /**
     * True means share and false means save to a file. It is set by the dialog buttons and kept
     * across a permission request, so permissionResult resumes the same action the user picked.
     */
    private var sharingQr = false

    /**
     * Copied from the store detail response. The default "00" keeps the status banner hidden and
     * never opens the QR dialog. The code is also passed to DialogQris and decides where onSave
     * navigates.
     */
    private var ptenStatusCode = "00"
    private var ptenStatusMessage = ""
    private var ptenStatusTitle = ""

    /**
     * 1 selects the store QR download and 2 selects the barcode download when permissionResult
     * resumes after a grant.
     */
    private var downloadType = 1

    /**
     * The carousel calls this with each page position. Nothing is loaded once the fragment is
     * detached and context is null. FIT_XY stretches the banner to fill the page, and a failed
     * load shows the account_error drawable.
     */
    private val imageListener = ImageListener { position, imageView ->
        context?.let {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(it)
                .load(itemList[position].imgurl)
                .error(R.drawable.account_error)
                .into(imageView)
        }
    }

    /**
     * Receives the broadcasts registered in onResume.
     */
    private val broadCastFcm: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            // The bill refresh flag is raised for every broadcast, even one without extras.
            orderViewModel.shouldRefreshListBills.value = true
            extras?.let {
                // Summaries reload only when the intent carries extras and the view exists.
                // getSummaryOutlet observes with viewLifecycleOwner, which is not available
                // without a view.
                if (view != null) {
                    getSummaryOutlet()
                }
            }
        }
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the caller adds the returned view. The synthetic view
        // references used below resolve against this layout.
        return inflater.inflate(R.layout.fragment_dashboard_menu_new, parent, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init must run only after the view exists, because its observers are bound to
        // viewLifecycleOwner.
        init()
    }

    /**
     * initObject must come first, since initUI and eventUI use the lateinit view models it
     * assigns. This method is also the swipe-refresh handler.
     */
    internal fun init() {
        initObject()
        initUI()
        initNotif()
        eventUI()
    }

    private fun initNotif() {
        // A pending push payload is consumed once. It is cleared before navigating, so coming back
        // to the dashboard does not open the same order again.
        val fcmLyfe = UserFunction.getInstance().fcmExtras
        if (fcmLyfe != null) {
            // Only messages whose type is "order", in any letter case, are handled here. Any other
            // payload is left in place untouched.
            if (fcmLyfe.messageType != null && fcmLyfe.messageType.equals("order", ignoreCase = true)) {
                val bundle = Bundle()
                bundle.putInt("orderId", fcmLyfe.id)
                UserFunction.getInstance().fcmExtras = null
                findNavController().navigate(R.id.orderDetailSuccessFragment, bundle)
            }
        }
    }

    private fun initObject() {
        // Login, order and splash view models come from the activity, so they share state with
        // other fragments. The outlet view model is this fragment's own.
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        outletViewModel = ViewModelProvider(this).get(OutletViewModel::class.java)
        isTablet = resources.getBoolean(R.bool.isTablet)
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)

        // Old observers are removed first, so repeated calls to init on refresh keep a single
        // observer on requestCode.
        mViewModel.requestCode.removeObservers(viewLifecycleOwner)
        mViewModel.requestCode.observe(viewLifecycleOwner, {
            if (it != null) {
                // 64207 is the code passed by requestPermission. Any other request code is ignored
                // by this fragment.
                if (it == 64207) {
                    permissionResult()
                }
            }
        })
    }

    private fun initUI() {
        // Nullable synthetic view; the call is skipped when it is absent.
        mCoordinator?.visibility = View.VISIBLE
        // Fills the role label, the name label and the avatar from the current account. A null
        // account or a null inner account leaves them unchanged.
        loginViewModel.currenAccount.observe(viewLifecycleOwner, { account: AccountBelongsToStore? ->
            if (account != null) {
                account.account?.let {
                    view?.findViewById<TextView>(R.id.tvRoleDashboard)?.let { mY ->
                        if (it.accountTypeId != null && it.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) {
                            mY.text = Account.AccountType.ROLE_OWNER.accountTypeName
                        } else {
                            mY.text = it.accountTypeName.toString()
                        }
                    }

                    view?.findViewById<TextView>(R.id.tvNameDashboard)?.let { mY ->
                        mY.text = it.name.toString()
                    }


                    // Blank or null avatars keep whatever image the layout shows.
                    if (it.avatar.isNullOrEmpty().not()) {
                        val r = Random()
                        // nextInt(8999) returns 0 to 8998, so the suffix runs from 1000 to 9998.
                        // For example, avatar "a.png" with 3321 drawn gives assetUrl +
                        // "a.png?time=4321". Each load then has a different URL, so Glide does not
                        // reuse a cached copy of an avatar that was replaced.
                        val random = 1000 + r.nextInt(8999)

                        val url = UserFunction.getInstance().assetUrl + it.avatar + "?time=" + random

                        // The load only starts while the view exists, since requireView below
                        // would throw otherwise.
                        view?.let {
                            Glide.with(requireActivity())
                                .load(url)
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // Returning false in both callbacks lets Glide carry on as
                                        // normal, so the target is updated or the failure is
                                        // handled by the default path.
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        return false
                                    }
                                })
                                .into(requireView().findViewById<CircleImageView>(R.id.avatar))
                        }
                    }
                }
            }
        })
        // Summaries and banners are requested again on every init, including each swipe refresh.
        getSummaryOutlet()
        showBanner()

        // Only accountTypeId 4 loads the store detail that drives the payment-status banner.
        // onResume applies the same check.
        if(UserFunction.getInstance().accountTypeId == 4) {
            getDetailStore()
        }
    }

    private fun getDetailStore() {
        // storeId must be a numeric string, because toInt throws NumberFormatException otherwise.
        val outletId: String =  UserFunction.getInstance().storeId

        outletViewModel.getDetailOutlet(outletId.toInt()).observe(viewLifecycleOwner, { resource ->
                if (resource != null) {
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            val storeData = resource.data
                            // A success result without data ends handling and leaves the banner as
                            // it was.
                            storeData?: return@observe

                            ptenStatusCode = storeData.ptenStatusCode
                            ptenStatusMessage = storeData.ptenStatusMessage
                            ptenStatusTitle = storeData.ptenStatusTitle

                            // The banner is hidden first and shown again only for codes other than
                            // "00". A later result with "00" therefore hides a banner left by an
                            // earlier one.
                            requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.ptenMessageTxt).text = ptenStatusMessage
                            requireView().findViewById<TextView>(R.id.ptenTitleTxt).text = ptenStatusTitle

                            // setOnClickListener keeps only the last listener. Whichever runs
                            // later, this line or eventUI, decides what tapping qrCashierLyt does.
                            if(ptenStatusCode != "00"){
                                requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).visibility = View.VISIBLE

                                // The QR dialog opens at once for every non-"00" code except "02",
                                // "08" and "09". For example, "05" opens it as soon as the data
                                // arrives, while "08" only shows the banner.
                                if(ptenStatusCode != "02" && ptenStatusCode != "08" && ptenStatusCode != "09"){
                                    openDialogQris()
                                }

                                requireView().findViewById<LinearLayout>(R.id.qrCashierLyt).setOnClickListener {
                                    openDialogQris()
                                }
                            }

                            // Styles the banner per code. "01", "03" and "04" lead to the upgrade
                            // screen. "05", "06", "07" and "10" lead to the edit-store screen.
                            // "02", "08" and "09" hide the action row and tapping does nothing.
                            // Codes not listed keep the previous styling.
                            when (ptenStatusCode) {
                                "01" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_yellow)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = "UPGRADE"
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_upgrade_account)
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {
                                        findNavController().navigate(R.id.upgradeAccountFragment)
                                    }
                                }
                                "02" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_green_2)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = ""
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_upgrade_account)
                                    // The empty listener replaces any earlier one, so tapping the
                                    // banner does nothing for this code.
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {

                                    }
                                }
                                "03" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_red_2)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = "UPGRADE"
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_upgrade_account)
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {
                                        findNavController().navigate(R.id.upgradeAccountFragment)
                                    }
                                }
                                "04" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_yellow)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = "UPDATE"
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_upgrade_account)
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {
                                        findNavController().navigate(R.id.upgradeAccountFragment)
                                    }
                                }
                                "05" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_red_2)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = "COMPLETE"
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_qris )
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {
                                        directToEditStore()
                                    }
                                }
                                "06" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_yellow)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = "ACTIVATE"
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_qris )
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {
                                        directToEditStore()
                                    }
                                }
                                "07" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_red_2)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = "COMPLETE"
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_qris )
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {
                                        directToEditStore()
                                    }
                                }
                                "08" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_green_2)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = ""
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_qris )
                                    // The empty listener replaces an earlier one, so a tap is
                                    // ignored.
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {

                                    }
                                }
                                "09" -> {
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_green_2)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = ""
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_qris )
                                    // As with "08", a tap on the banner is ignored.
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {

                                    }
                                }
                                "10" -> {
                                    // The action row is hidden for this code, yet tapping the
                                    // banner still opens the edit-store screen.
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setBackgroundResource(R.drawable.bg_rounded_red_2)
                                    requireView().findViewById<LinearLayout>(R.id.ptenActionLyt).visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.ptenActionTxt).text = "COMPLETE"
                                    requireView().findViewById<AppCompatImageView>(R.id.ptenIconImg).setImageResource(R.drawable.icn_qris )
                                    requireView().findViewById<LinearLayout>(R.id.ptenStatusLyt).setOnClickListener {
                                        directToEditStore()
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                }
            })
    }

    /**
     * Both arguments get the same numeric storeId. That numeric-string precondition holds here
     * too.
     */
    private fun directToEditStore(){
        val bundle = Bundle()
        bundle.putInt("ARG_OUTLET_ID", UserFunction.getInstance().storeId.toInt())
        bundle.putInt("ARG_OUTLET_ID_LOGIN", UserFunction.getInstance().storeId.toInt())
        findNavController().navigate(R.id.addOutletFragment, bundle)
    }

    private fun openDialogQris(){
        // Any dialog already shown under the same tag is removed in this transaction, so only one
        // QR dialog exists at a time.
        val ft = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialogQris")
        if (prev != null) {
            ft.remove(prev)
        }
        // Adding to the back stack means the back key pops the dialog fragment.
        ft.addToBackStack(null)

        val dialog = DialogQris.newInstance(ptenStatusCode, ptenStatusTitle, ptenStatusMessage)
        dialog.setInterface(object : DialogQris.DialogQrisListener{
            override fun onSave() {
                // Codes "02", "08" and "09" match no branch, so Save leaves the dialog open and
                // only Cancel closes it.
                when (ptenStatusCode) {
                    "01", "03", "04" -> {
                        dialog.dismiss()
                        findNavController().navigate(R.id.upgradeAccountFragment)
                    }
                    "05", "07", "06", "10" -> {
                        dialog.dismiss()
                        val outletId: String =  UserFunction.getInstance().storeId

                        val bundle = Bundle()
                        bundle.putInt("ARG_OUTLET_ID", outletId.toInt())
                        bundle.putInt("ARG_OUTLET_ID_LOGIN", outletId.toInt())
                        findNavController().navigate(R.id.addOutletFragment, bundle)
                    }
                }
            }
            override fun onCancel() {
                dialog.dismiss()
            }
        })
        // show commits the transaction built above under the tag looked up earlier.
        dialog.show(ft, "dialogQris")
    }

    /**
     * The image goes to the app-private directory under a fixed name and overwrites any earlier
     * file. The directory path is returned, not the file path, and null is returned when writing
     * throws.
     */
    internal fun saveToInternalStorage(bitmapImage: Bitmap): String? {
        val cw = ContextWrapper(requireContext())
        // getDir creates the private directory when it does not exist yet, so the first save works
        // without any setup.
        val directory = cw.getDir("pasarind", Context.MODE_PRIVATE)
        val mypath = File(directory, "logo_merchant.jpg")
        var fos: FileOutputStream? = null
        try {
            // The stream is opened on the fixed file name, so each save truncates and replaces the
            // previous image.
            fos = FileOutputStream(mypath)
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: java.lang.Exception) {
            // Any exception while opening or writing ends the call with null. The finally block
            // still runs and closes the stream.
            e.printStackTrace()
            return null
        } finally {
            try {
                // fos is null when the FileOutputStream constructor threw, and the safe call then
                // skips close.
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return directory.absolutePath
    }

    private fun checkIncompleteOutletData() {
        // Observes the incomplete-outlet data. It is called from onResume for accountTypeId 4.
        outletViewModel.incompleDataOutlet.observe(viewLifecycleOwner) { resource ->
            resource?.let {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        val resData = resource.data
                        // A success without an inner data list returns early, so no dialog
                        // appears.
                        val outletData = resData?.data ?: return@observe
                        val tmpItemList: ArrayList<Outlet> = ArrayList()
                        // An empty list opens nothing. A non-empty list is copied into a fresh
                        // list before it is handed to the dialog.
                        if (outletData.isNotEmpty()) {
                            tmpItemList.clear()
                            tmpItemList.addAll(outletData)
                            showOutletListDialog(tmpItemList)
                        }
                    }
                    else -> {

                    }
                }
            }
        }
    }

    private fun showOutletListDialog(itemList: ArrayList<Outlet>) {
        // Shows the update-outlet dialog on the child fragment manager with a fixed title and
        // subtitle.
        DialogUpdateOutlet.show(
            childFragmentManager,
            getString(R.string.label_update_outlet),
            getString(R.string.label_subtitle_update_outlet),
            itemList
        )
    }

    private fun toggleRefreshing(isEnable: Boolean) {
        // Pull-to-refresh is disabled while the pager is being dragged and re-enabled at idle, so
        // a horizontal swipe between summary pages does not start a refresh.
        mSwipeRefreshLayout?.isEnabled = isEnable
    }

    private fun eventUI() {
        // A refresh reruns the whole init sequence. The spinner is cleared by the summary observer
        // on success or error.
        mSwipeRefreshLayout?.setOnRefreshListener {
            init()
        }

        accountLyt?.setOnClickListener { findNavController().navigate(R.id.profileFragment) }

        notifLyt?.setOnClickListener { findNavController().navigate(R.id.notificationFragment) }

        productMenu?.setOnClickListener {
            findNavController().navigate(R.id.listProductOwnerFragment)
        }

        withdrawalMenu?.setOnClickListener {
            findNavController().navigate(R.id.withdrawalFragment)
        }

        historyMenu?.setOnClickListener {
            findNavController().navigate(R.id.historyFragment)
        }

        //cek cashierlog
        val loginSession = UserFunction.getInstance().loginSession
        // With no login session, none of the cashier-dependent buttons get a listener or a label
        // here.
        if (loginSession != null) {
            // An open cashier log enables the QR and barcode dialogs, and the main button goes to
            // the table screen. Without one, both tiles only explain that the cashier must be
            // opened, and the button opens the open-cashier dialog.
            if(loginSession.cashierLog != null) {
                qrCashierLyt?.setOnClickListener { dialogQrStore() }
                barcodeLyt?.setOnClickListener { dialogBarcode() }
                openCashierBtn.text = resources.getString(R.string.btn_mulai_jualan)
                openCashierBtn.setOnClickListener {
                    findNavController().navigate(R.id.storeTableFragment)
                }
            } else {
                qrCashierLyt?.setOnClickListener {
                    // The notice has a single OK button. Its listener does nothing, so the notice
                    // only dismisses.
                    requireContext().let { it1 ->
                        DialogCustom.Builder(it1)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_open_cashier).uppercase(Locale.US))
                                .setDescription(getString(R.string.err_dialog_must_open_cashier))
                                .setListener(object : DialogCustom.DialogCustomListener {
                                    override fun setOnOkListener() {}
                                    override fun setOnCancelListener() {}
                                }).setPositiveButton(resources.getString(R.string.btn_dialog_ok))
                                .build().show()
                    }
                }
                barcodeLyt?.setOnClickListener {
                    requireContext().let { it1 ->
                        DialogCustom.Builder(it1)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_open_cashier).uppercase(Locale.US))
                                .setDescription(getString(R.string.err_dialog_must_open_cashier))
                                .setListener(object : DialogCustom.DialogCustomListener {
                                    override fun setOnOkListener() {}
                                    override fun setOnCancelListener() {}
                                }).setPositiveButton(resources.getString(R.string.btn_dialog_ok)).build()
                                .show()
                    }
                }
                // The label shows the open-cashier text so the button matches the dialog it opens.
                openCashierBtn.text = resources.getString(R.string.btn_open_cashier)
                openCashierBtn.setOnClickListener {
                        openDialogOpenCashier()
                }
            }
        }
    }

    internal fun openDialogOpenCashier() {
        // Follows the same single-instance pattern as openDialogQris, using its own tag.
        val ft = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialogOpenCashier")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        val dialog = DialogOpenCashierFragment.newInstance()
        dialog.setInterface(object: DialogOpenCashierFragment.DialogOpenCashierListener {
            override fun onSuccessSave(cashierLog: CashierLog) {
                dialog.dismiss()

                // The new cashier log is kept in the session, as the other hosts of this dialog do.
                val loginSession = UserFunction.getInstance().loginSession
                // A null session stays null and is stored back as null. The cashier log is then
                // not kept in the session.
                loginSession?.cashierLog = cashierLog
                UserFunction.getInstance().loginSession = loginSession

                // These names are stored before navigating; the QR and barcode dialogs show
                // loginStoreName. A log without its store keeps the names already stored.
                UserFunction.getInstance().loginStoreName = cashierLog.store?.storeName ?: UserFunction.getInstance().loginStoreName
                UserFunction.getInstance().loginOutletName = cashierLog.store?.outletName ?: UserFunction.getInstance().loginOutletName

                // Navigation is posted to the main looper 100 ms later instead of running inside
                // the callback, after the dialog is dismissed.
                Handler(Looper.getMainLooper()).postDelayed({
                    val bundle = Bundle().apply {
                        // A log without a beginning cash or id sends 0.0 and 0 to the order
                        // screen.
                        this.putDouble("ARG_OPEN_BALANCE", cashierLog.beginningCash ?: 0.0)
                        this.putInt("ARG_BALANCE_ID", cashierLog.id?.toInt() ?: 0)
                    }
                    findNavController().navigate(R.id.orderFragment, bundle)
                }, 100)
            }
            override fun onFailedSave(errorMsg: String) {
                // The error message is not shown here; the dialog is only dismissed.
                dialog.dismiss()
            }
        })

        dialog.show(ft, "dialogOpenCashier")
    }

    private fun dialogQrStore() {
        // Plain dialog with no title bar, closable by back or by a tap outside.
        val dialog = Dialog(requireContext(), R.style.AppTheme_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_dialog_qr_store)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val imageView = dialog.findViewById<ImageView>(R.id.qrIv)
        val downloadBtn = dialog.findViewById<TextView>(R.id.downloadBtn)
        val shareBtn = dialog.findViewById<TextView>(R.id.shareBtn)
        val textStoreName = dialog.findViewById<TextView>(R.id.tvTitleHeader)
        // The QR image is fetched with both disk and memory caching off, so each opening requests
        // a fresh image from the server.
        Glide.with(requireActivity())
            .load("${BuildConfig.API_BASE_URL}api/qr/storeQrCashier?data=" + UserFunction.getInstance().loginStoreQr) //load image from URL
            .centerCrop()
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .into(imageView)

        downloadBtn.setOnClickListener {
            // Type and mode are stored before the permission check, so a grant delivered later
            // through permissionResult resumes this same save.
            downloadType = 1
            sharingQr = false
            if (!checkPermission()) {
                requestPermission()
            } else {
                sharingQr = false
                downloadQrStore()
            }
        }

        // A null store name shows as an empty header.
        textStoreName.text = UserFunction.getInstance().loginStoreName ?: ""

        shareBtn.setOnClickListener {
            // Marks a share of the QR, so a later grant resumes sharing rather than saving.
            downloadType = 1
            sharingQr = true
            if (!checkPermission()) {
                requestPermission()
            } else {
                sharingQr = true
                downloadQrStore()
            }

        }

        dialog.show()
    }

    private fun dialogBarcode() {

        // Same dialog setup as dialogQrStore but with the barcode layout.
        val dialog = Dialog(requireContext(), R.style.AppTheme_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_dialog_barcode)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val imageView = dialog.findViewById<ImageView>(R.id.qrIv)
        val downloadBtn = dialog.findViewById<TextView>(R.id.downloadBtn)
        val shareBtn = dialog.findViewById<TextView>(R.id.shareBtn)
        val textStoreName = dialog.findViewById<TextView>(R.id.tvTitleHeader)
        // Looks up the same qrIv view as imageView; the barcode is loaded into this reference.
        val ivbarcode = dialog.findViewById<AppCompatImageView>(R.id.qrIv)
        val bgBlack = dialog.findViewById<View>(R.id.bgBlack)
        // The overlay and progress bar are passed to downloadBarcodeStatic, so a download started
        // from this dialog shows a loading state.
        val loadingPgr = dialog.findViewById<ProgressBar>(R.id.loadingPgr)

        // Barcode image loaded with caching disabled, so each opening shows the current server
        // image.
        Glide.with(requireActivity())
            .load("${BuildConfig.API_BASE_URL}api/qr/storeBarcode?data=" + UserFunction.getInstance().loginStoreQr)
            .centerCrop()
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .into(ivbarcode)

        downloadBtn.setOnClickListener {
            // Records a barcode save, so a grant arriving later resumes the same action.
            downloadType = 2
            sharingQr = false
            if (!checkPermission()) {
                requestPermission()
            } else {
                sharingQr = false
                downloadBarcodeStatic(bgBlack, loadingPgr)
            }
        }

        textStoreName.text = UserFunction.getInstance().loginStoreName ?: ""

        shareBtn.setOnClickListener {
            // Records a barcode share before the permission check.
            downloadType = 2
            sharingQr = true
            if (!checkPermission()) {
                requestPermission()
            } else {
                sharingQr = true
                downloadBarcodeStatic(bgBlack, loadingPgr)
            }
        }

        dialog.show()
    }

    private fun permissionResult() {
        // grantResults is filled outside this fragment. A null or empty array means nothing is
        // done.
        val values = mViewModel.grantResults.value
        if (values?.isNotEmpty() == true) {
            var isPermit = false
            // isPermit is set true when any entry is denied. return@forEach only ends the current
            // element, so later entries are still checked, but the flag stays true.
            values.forEach {
                if (it == PackageManager.PERMISSION_DENIED) {
                    isPermit = true
                    return@forEach
                }
            }
            if (isPermit) {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    requireContext().let {
                        ConfirmationDialog.Builder(it)
                            .setTitle(getString(R.string.dialog_title_read_phone_state))
                            .setDescription(
                                getString(R.string.dialog_description_request_permission_download,
                                getString(R.string.app_name
                                ))
                            )
                            .setOkText(getString(R.string.btn_dialog_default_yes))
                            .setCancelText(getString(R.string.btn_dialog_default_no))
                            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                override fun setOnOkListener() {
                                    requestPermission()
                                }

                                override fun setOnCancelListener() {
                                    // Reports the refusal through the activity-scoped view model
                                    // instead of acting here.
                                    mViewModel.isError.value = true
                                }
                            }).build().show()
                    }
                } else {
                    requireContext().let {
                        ConfirmationDialog.Builder(it)
                            .setTitle(getString(R.string.dialog_title_read_phone_state))
                            .setDescription(
                                getString(R.string.dialog_description_request_permission_download,
                                getString(R.string.app_name))
                            )
                            .setOkText(getString(R.string.btn_dialog_default_yes))
                            .setCancelText(getString(R.string.btn_dialog_default_no))
                            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                override fun setOnOkListener() {
                                     directToAllowedPermissionManualy()
                                }

                                override fun setOnCancelListener() {
                                    // Same refusal signal as the rationale branch.
                                    mViewModel.isError.value = true
                                }
                            }).build().show()
                    }
                }
            } else {
                // downloadType picks which download to resume: 1 is the store QR, 2 is the
                // barcode. The barcode is resumed without overlay views, so no loading indicator
                // appears. sharingQr holds the value set by the button that asked for permission.
                if(downloadType == 1){
                    downloadQrStore()
                } else {
                    downloadBarcodeStatic()
                }
            }
        }
    }

    /**
     * Both views are optional. Callers without the dialog overlay, such as permissionResult, pass
     * nothing, and every view update is skipped.
     */
    private fun downloadBarcodeStatic(bgBlack: View ?= null, loadingPgr: ProgressBar ?= null) {

        val url =
            "${BuildConfig.API_BASE_URL}api/qr/storeBarcode?data=" + UserFunction.getInstance().loginStoreQr + "&template=1"

        bgBlack?.visibility = View.VISIBLE
        // The empty click listener makes the overlay absorb taps, so dialog buttons under it
        // cannot be pressed again during the download.
        bgBlack?.setOnClickListener {

        }

        loadingPgr?.visibility = View.VISIBLE

        val fileName =
            UserFunction.getInstance().loginStoreName + "_" + Timestamp(System.currentTimeMillis()).time + ".jpg"

        if (sharingQr) {
            // The loading views are hidden through runOnUiThread because the callback may arrive
            // off the main thread. A result of 0 is treated as a failed share.
            shareImage(url, "") { bmp ->
                requireActivity().runOnUiThread {
                    bgBlack?.visibility = View.GONE
                    loadingPgr?.visibility = View.GONE
                }

                if (bmp == 0) {
                    requireContext().let {
                        DialogCustom.Builder(it).setStatus(false).setTitle("Barcode").setDescription("Failed Share Image").build().show()
                    }
                }
            }
        } else {
            // A non-null result counts as success. Its string form is later parsed as the URI
            // opened by the image viewer.
            downloadImage(url) {
                if (it != null) {
                    requireActivity().runOnUiThread {
                        bgBlack?.visibility = View.GONE
                        loadingPgr?.visibility = View.GONE

                        requireContext().let { it1 ->
                            ConfirmationDialog.Builder(it1)
                                .setTitle("Download Barode")
                                .setDescription("Barcode successfully downloaded, do you want to direct to this file ?")
                                .setOkText(getString(R.string.btn_dialog_default_yes))
                                .setCancelText(getString(R.string.btn_dialog_default_no))
                                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        // "$it" turns the callback result into a string before it
                                        // is parsed as a URI.
                                        val selectedUri: Uri = Uri.parse("$it")
                                        val intent = Intent(Intent.ACTION_VIEW, selectedUri).apply {
                                            // The image MIME wildcard lets any image viewer app
                                            // handle the intent.
                                            setDataAndType(selectedUri, "image/*")

                                        }
                                        startActivity(intent)
                                    }

                                    override fun setOnCancelListener() {}
                                }).build().show()
                        }
                        // Make new download
                        try {
                            val muri = Uri.parse(url)
                            // Apart from the downloadImage result, the same URL is also queued
                            // with DownloadManager into the public Downloads folder under
                            // fileName. A notification shows when it completes, and the download
                            // does not run over roaming.
                            val request = DownloadManager.Request(muri)
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            request.setTitle("Download")
                            request.setDescription("image downloading")
                            request.setAllowedOverRoaming(false)
                            request.setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS,
                                fileName
                            )
                            val manager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            manager.enqueue(request)
                            Timber.e("sukses download dm")
                        } catch (e: Exception) {
                            Timber.e("oerror dwonload dm: " + e.message)
                        }

                    }
                } else {
                    // On failure the overlay is cleared and an error notice is shown on the main
                    // thread.
                    requireActivity().runOnUiThread {
                        bgBlack?.visibility = View.GONE
                        loadingPgr?.visibility = View.GONE

                        requireContext().let {
                            DialogCustom.Builder(it).setStatus(false).setTitle("Barcode").setDescription("Failed download Image").build().show()
                        }
                    }
                }
            }
        }
    }

    private fun downloadQrStore() {

        val url =
            "${BuildConfig.API_BASE_URL}api/qr/storeQrCashier?data=" + UserFunction.getInstance().loginStoreQr + "&pten=1"

        if (sharingQr) {
            // A result of 0 from shareImage is treated as a failure and shows an error notice.
            shareImage(url, "") { bmp ->
                if (bmp == 0) {
                    requireContext().let {
                        DialogCustom.Builder(it)
                            .setStatus(false)
                            .setTitle("Download QR Code")
                            .setDescription("Failed Share Image")
                            .build().show()
                    }
                }
            }
        } else {
            downloadImage(url) {
                if (it != null) {
                    // Only the confirmation dialog is posted to the UI thread. The DownloadManager
                    // request below runs on whatever thread delivered the callback.
                    requireActivity().runOnUiThread {
                        requireContext().let { it1 ->
                            ConfirmationDialog.Builder(it1)
                                .setTitle("Download QR Code")
                                .setDescription("Qr code successfully downloaded, do you want to direct to this file ?")
                                .setOkText(getString(R.string.btn_dialog_default_yes))
                                .setCancelText(getString(R.string.btn_dialog_default_no))
                                .setListener(object :
                                    ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        val selectedUri: Uri = Uri.parse("$it")
                                        val intent = Intent(Intent.ACTION_VIEW, selectedUri).apply {
                                            setDataAndType(selectedUri, "image/*")
                                        }
                                        startActivity(intent)
                                    }

                                    override fun setOnCancelListener() {}
                                }).build().show()
                        }
                    }

                    // Make new download
                    try {
                        // File name pattern is store name + "_qris_" + milliseconds + ".jpg", e.g.
                        // "Kedai_qris_1234567890123.jpg".
                        val fileNameStr =
                            UserFunction.getInstance().loginStoreName.toString() + "_qris_" + Timestamp(System.currentTimeMillis()).time + ".jpg"
                        val muri = Uri.parse(url)
                        val request = DownloadManager.Request(muri)
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        request.setTitle("Download")
                        request.setDescription("image downloading")
                        request.setAllowedOverRoaming(false)
                        request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            fileNameStr
                        )
                        val manager =
                            requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        manager.enqueue(request)
                        Timber.e("sukses download dm")
                    } catch (e: Exception) {
                        Timber.e("oerror dwonload dm: " + e.message)
                    }

                } else {
                    // A null result from downloadImage shows a failure notice and queues nothing.
                    requireContext().let {
                        DialogCustom.Builder(it)
                            .setStatus(false)
                            .setTitle("Download QR Code")
                            .setDescription("Download Failed")
                            .build().show()
                    }
                }
            }
        }

    }

    private fun directToAllowedPermissionManualy() {
        // Does nothing when the fragment is detached.
        context?.let {
            requestPermission = true
            // When Utils.isMIUI() returns true, Utils.applyMiuiPermission handles the settings
            // screen. Otherwise the standard app-details settings page for this package opens.
            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(it)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Builds a URI of the form "package:" plus this app's package name, which points
                // the settings page at this app.
                val uri = Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                startActivity(intent)

            }
        }
    }

    private fun checkPermission(): Boolean {
        // Returns true only when WRITE_EXTERNAL_STORAGE is currently granted.
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        val CODE_CHOOSE_PDF = 64207
        // Requested through the activity, so the result arrives at the activity. This fragment
        // only acts once requestCode 64207 appears in SplashViewModel, as set up in initObject.
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            CODE_CHOOSE_PDF
        )
    }

    private fun getSummaryOutlet() {

        // LOADING shows the refresh spinner, and SUCCESS or ERROR clears it. A null resource
        // changes nothing.
        outletViewModel.getOutletSummary(true).observe(viewLifecycleOwner, { resource ->
                if (resource != null) {
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            mSwipeRefreshLayout?.isRefreshing = false
                            val summary = resource.data
                            // A missing summary or a missing amount is formatted as 0.
                            lyttSaldo?.text = Utils.formatNonrp(summary?.totalAmount?: 0)
                            lytTotalInc?.text = Utils.formatNonrp(summary?.totalAmountAll?: 0)
                        }
                        Resource.Status.ERROR -> {
                            mSwipeRefreshLayout?.isRefreshing = false
                        }
                        Resource.Status.LOADING  -> {
                            mSwipeRefreshLayout?.isRefreshing = true
                        }
                    }
                }
        })

        // The unread marker shows only for a count above zero. A null count leaves it as it was.
        loginViewModel.notReadMessage.observe(viewLifecycleOwner, { count ->
            count?.let {
                if (count > 0) {
                    notifMarker?.visibility = View.VISIBLE
                } else {
                    notifMarker?.visibility = View.GONE
                }
            }
        })

        // The pager adapter is filled by the outlet observer in setupViewPager, and the tabs
        // follow it.
        setupViewPager(mViewPager)
        tabLayout?.setupWithViewPager(mViewPager)

        mViewPager.addOnPageChangeListener(
            object : ViewPager.SimpleOnPageChangeListener(){
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Refresh is allowed only while the pager is idle, via toggleRefreshing.
                    toggleRefreshing(state == ViewPager.SCROLL_STATE_IDLE)
                }

            })
    }

    private fun showBanner(){
        // Chooses the device string sent with the banner request from the tablet resource flag.
        val getDevice: String = if (isTablet) { "TABLET" }
        else { "PHONE" }

        val loginAccountId = UserFunction.getInstance().loginAccountId

        // Banners are requested with an empty first argument, the device type and the logged-in
        // account id.
        loginViewModel.getBanner("", getDevice, loginAccountId).observe(viewLifecycleOwner, { resources: Resource<List<ResBanner>> ->
                when (resources.status) {
                    Resource.Status.SUCCESS -> {
                        val results = resources.data
                        // itemList is cleared only after the null check. A null result therefore
                        // leaves the carousel's earlier pages and their items in place.
                        results?: return@observe
                        itemList.clear()

                        // An empty list hides the carousel, and so does an error. A non-empty list
                        // fills itemList, then lets checkAccountStatus decide visibility.
                        if (results.isNotEmpty()){
                            itemList.addAll(results)
                            // The image listener is attached before the page count is set, so
                            // pages created for the new count can load from the filled itemList.
                            view?.findViewById<CarouselView>(R.id.updateImg)?.setImageListener(imageListener)
                            view?.findViewById<CarouselView>(R.id.updateImg)?.pageCount = results.size
                            view?.findViewById<CarouselView>(R.id.updateImg)?.setImageClickListener {
                                    // The clicked page position indexes itemList. WEB_VIEW opens
                                    // the web view with that banner's title and URL after a 100 ms
                                    // post. UPGRADE_ACCOUNT navigates at once. Other actions do
                                    // nothing.
                                    if(itemList[it].action == "WEB_VIEW"){

                                        // Title and URL are read before the delayed post, so the
                                        // navigation uses the banner that was tapped.
                                        val title = itemList[it].title
                                        val url = itemList[it].actionUrl
                                        Handler(Looper.getMainLooper()).postDelayed({
                                                        val bundle = Bundle().apply {
                                                            this.putString("ARG_TITLE", title)
                                                            this.putString("ARG_URL", url)
                                                        }
                                                        findNavController().navigate(R.id.webViewFragment, bundle)

                                        }, 100)

                                    } else if(itemList[it].action == "UPGRADE_ACCOUNT"){
                                        findNavController().navigate(R.id.upgradeAccountFragment)
                                    }
                            }
                            // Even with banners loaded, only owners see the carousel.
                            checkAccountStatus()
                        } else {
                            view?.findViewById<CarouselView>(R.id.updateImg)?.visibility = View.GONE
                        }
                    }
                    Resource.Status.ERROR -> {
                        view?.findViewById<CarouselView>(R.id.updateImg)?.visibility = View.GONE
                    }
                    else -> {}
                }
        })
    }

    private fun setupViewPager(mViewPager: ViewPager) {

        val fragments: ArrayList<Fragment> = ArrayList()
        val titles: ArrayList<String> = ArrayList()

        // Every emission rebuilds the page and title lists and installs a new adapter on the
        // pager.
        outletViewModel.allOutlet.observe(viewLifecycleOwner, { resData ->
            fragments.clear()
            titles.clear()

            // set the default current outlet to top
            resData.find { it.id == UserFunction.getInstance().loginOutletId}?.let {
                fragments.add(SummaryFragment.newInstance(it.id!!))
                titles.add(it.name.toString())
            }


            // The login outlet is skipped here, so it appears only once, as the first tab.
            resData.filter { it.id != UserFunction.getInstance().loginOutletId }.forEach {
                fragments.add(SummaryFragment.newInstance(it.id!!))
                titles.add(it.name.toString())
            }

            mViewPager.adapter = SummaryViewPagerAdapter(childFragmentManager, fragments, titles)
        })
    }


    private fun checkAccountStatus() {
        // The carousel is visible for the owner account type and hidden for every other type.
        when (UserFunction.getInstance().accountTypeId) {
            Account.AccountType.ROLE_OWNER.accountTypeId -> {
                view?.findViewById<CarouselView>(R.id.updateImg)?.visibility = View.VISIBLE
            }
            else -> {
                view?.findViewById<CarouselView>(R.id.updateImg)?.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // For accountTypeId 4 the incomplete-outlet check runs on every resume.
        if(UserFunction.getInstance().accountTypeId == 4) {
            checkIncompleteOutletData()
        }
        // The same receiver object is registered once per action. Registration happens on every
        // resume, and removal happens in onPause.
        activity?.registerReceiver(broadCastFcm, IntentFilter("RECEIVER_ORDER"))
        activity?.registerReceiver(broadCastFcm, IntentFilter("RECEIVER_INVOICE"))
    }

    override fun onPause() {
        super.onPause()
        try {
            // Removes the receiver for both actions. The try catches the exception thrown when it
            // is not registered.
            activity?.unregisterReceiver(broadCastFcm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The guard covers a view destroyed before initObject ran. LiveData replays its last value
        // to new observers, so clearing these stops a new view from reacting to an old permission
        // result.
        if (this::mViewModel.isInitialized) {
            mViewModel.grantResults.value = null
            mViewModel.requestCode.value = null
            mViewModel.requestCodeActivityResult.value = null
        }

        try {
            // onPause has usually unregistered the receiver already, and the try absorbs the
            // exception a second unregister throws.
            activity?.unregisterReceiver(broadCastFcm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
