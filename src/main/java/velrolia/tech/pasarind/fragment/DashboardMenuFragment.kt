/*
 * Builds the dashboard screen: the logged-in account header, a banner carousel, a three-column
 * grid of summary tiles, per-outlet summary tabs, an outlet switcher, and the QR and barcode
 * download or share actions. Its data comes from activity-scoped view models observed with the
 * view lifecycle: the account, unread count, banners and outlet change come from LoginViewModel,
 * and store detail, summary and outlet lists come from OutletViewModel. For account type 4 the
 * store detail loads first; its status code drives a status banner and dialog, and only then is
 * the summary requested, which rebuilds itemList and the grid that shares it. Dialog buttons set
 * downloadType and sharingQr before asking for storage permission, and the permission result,
 * relayed through SplashViewModel, runs the matching download. While the fragment is resumed, a
 * broadcast receiver refreshes bills and the summary when order messages arrive.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.material.tabs.TabLayout
import com.synnapps.carouselview.ImageListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_dashboard_menu.*
import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.DashboardMenuAdapter
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.adapter.SummaryViewPagerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResBanner
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.DashboardMenu
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.Summary
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.dialog.DialogQris
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import timber.log.Timber

/**
 * The view comes from provideYourFragmentView, which BaseFragment calls. Everything else is wired
 * up in onViewCreated.
 */
class DashboardMenuFragment : BaseFragment(){

    /**
     * This adapter is built around the same itemList instance. populateData clears and refills
     * that list in place and then calls notifyDataSetChanged, so itemList must not be reassigned
     * once onViewCreated has created the adapter.
     */
    private lateinit var adapter: DashboardMenuAdapter
    /**
     * Set to true in directToAllowedPermissionManualy just before the user is sent to the
     * permission settings.
     */
    private var requestPermission: Boolean = false
    private lateinit var mViewModel: SplashViewModel


    /**
     * Tells the download callbacks what to do with the finished file: true means open a share
     * chooser, false means keep the file and show a toast. The dialog button that starts the
     * download sets it.
     */
    internal var sharingQr: Boolean = false

    /**
     * Holds the id of the current account's store, copied from the currenAccount observer.
     */
    private var idOutlet: Int? = null

    private lateinit var outletViewModel: OutletViewModel
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Backing list of the grid tiles. It is restored from the saved state in onCreate and rebuilt
     * by populateData.
     */
    private var itemList = ArrayList<DashboardMenu>()

    /**
     * Parallel to outletNameList: index i in both lists is the same outlet. Ids are kept as
     * strings, so the spinner finds the login outlet with indexOf on the stringified
     * loginOutletId.
     */
    private var outletIdList = arrayListOf<String>()

    private var outletNameList = arrayListOf<String>()

    /**
     * Cleared once a summary request ends in SUCCESS or ERROR, and kept across recreation through
     * the saved state.
     */
    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key is read only when the bundle holds it. A bundle that lacks a key leaves that
        // field at its initial empty value.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_ITEM_LIST)) {
                itemList = savedInstanceState.getParcelableArrayList(KEY_ITEM_LIST)!!
            }
            if (savedInstanceState.containsKey(KEY_OUTLET_ID_LIST)) {
                outletIdList = savedInstanceState.getStringArrayList(KEY_OUTLET_ID_LIST)!!
            }
            if (savedInstanceState.containsKey(KEY_OUTLET_NAME_LIST)) {
                outletNameList = savedInstanceState.getStringArrayList(KEY_OUTLET_NAME_LIST)!!
            }
            // getBoolean returns false when the key is missing, so a restored bundle without it
            // marks the fragment as no longer first.
            isFirst = savedInstanceState.getBoolean(KEY_IS_FIRST)
        }
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_dashboard_menu, parent, false)
    }

    /**
     * Filled by showBanner. Both imageListener and the carousel click handler index it by carousel
     * position, so it must hold at least pageCount entries.
     */
    private val itemListBanner = arrayListOf<ResBanner>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Extras from a pending notification. For an "order" message type, matched
        // case-insensitively, the extras are cleared before navigating to the order detail with
        // its id, so coming back to the dashboard does not navigate again.
        val fcmExtras = UserFunction.instance.fcmExtras
        if (fcmExtras != null) {
            if (fcmExtras.messageType != null) {
                if (fcmExtras.messageType.equals("order", true)) {
                    val bundle = Bundle()
                    bundle.putInt("orderId", fcmExtras.id)
                    UserFunction.instance.fcmExtras = null
                    findNavController().navigate(
                        R.id.orderDetailSuccessFragment,
                        bundle
                    )
                }
            }
        }

        // All four view models are scoped to the activity, so their LiveData is shared with the
        // other fragments in it.
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)

        // SplashViewModel relays permission request codes. Only 64208, the code that
        // requestPermission passes, is handled here; any other code is ignored.
        mViewModel.requestCode.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer {
                when (it) {
                    64208 -> permissionResult()
                }
            }
        )


        // The click lambda ignores the position and routes on the tile's menuId through onClick.
        adapter = DashboardMenuAdapter(itemList) { _, dashboardMenu ->
            onClick(dashboardMenu.menuId)
        }

        mRecyclerView?.adapter = adapter
        // The span count of 3 must match the column count passed to ItemDecorationAlbumColumns
        // below, or the spacing will not line up with the grid.
        mRecyclerView?.layoutManager = GridLayoutManager(requireContext(), 3, LinearLayoutManager.VERTICAL, false)
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        mRecyclerView?.addItemDecoration(
            ItemDecorationAlbumColumns(
                resources.getDimensionPixelSize(R.dimen.spacer_grid_view_10dp),
                3
            )
        )
        // Default action of the main button. checkOpenCloseCashier, called later in this method,
        // replaces this listener whenever a login session exists.
        startSoldBtn?.setOnClickListener {
            findNavController().navigate(R.id.storeTableFragment)
        }
        // A null account result changes nothing. A missing account or store inside the result
        // leaves that part of the header as it was.
        loginViewModel.currenAccount.observe(viewLifecycleOwner){ currentAccount ->
            currentAccount?.let {
                val acc = currentAccount.account
                acc?.let {
                    tvNameDashboard?.text = "${acc.name}"
                    // The owner type always shows the fixed name from Account.AccountType. Any
                    // other type shows the name the server sent; a null name shows the text "null"
                    // through the string template.
                    tvRoleDashboard?.text = if (acc.accountTypeId != null && acc.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) {
                        Account.AccountType.ROLE_OWNER.accountTypeName
                    } else {
                        "${acc.accountTypeName}"
                    }
                    if (!acc.avatar.isNullOrEmpty()) {
                        // The avatar is stored as a path relative to assetUrl. For example, an
                        // avatar "a/1.png" loads assetUrl + "a/1.png", cropped to a circle.
                        val url = UserFunction.instance.assetUrl + acc.avatar
                        Glide.with(requireActivity())
                            .load(url)
                            .apply(RequestOptions.circleCropTransform())
                            .into(avatar)
                    }
                }
                val currentstore = currentAccount.store
                currentstore?.let {
                    storeNameDashboardTxt?.text = "${currentstore.storeName}"
                    idOutlet = currentstore.id
                }
            }
        }
        // Badge rules: null, 0 or a negative count hides the badge as INVISIBLE, which keeps its
        // space in the layout. Counts from 1 to 99 show the number, and anything larger, for
        // example 150, shows "99+".
        loginViewModel.notReadMessage.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it == null){
                this.totalNotReadMessageTxt?.visibility = View.INVISIBLE
            } else{
                if (it > 0){
                    this.totalNotReadMessageTxt?.visibility = View.VISIBLE
                    this.totalNotReadMessageTxt?.text = if (it <= 99) "$it" else "99+"
                } else{
                    this.totalNotReadMessageTxt?.visibility = View.INVISIBLE
                }
            }
        })
        rightMenuLyt?.setOnClickListener {
            findNavController().navigate(R.id.notificationFragment)

        }
        showBanner()
        // The status text depends only on whether loginStatusId equals the ACTIVE status id. Every
        // other value shows the inactive label.
        statusNameAcc?.text = if (UserFunction.instance.loginStatusId == Account.AccountStatus.STATUS_ACTIVE.statusId) getString(R.string.label_account_active) else getString(R.string.label_account_inactive)
        checkOpenCloseCashier()
        // Only this account type loads the store detail. The summary, tabs and tile grid load only
        // after that detail succeeds, or when an order broadcast arrives.
        if (UserFunction.instance.accountTypeId == 4){
            getDetailStore()
        }
    }

    /**
     * Sets the main button according to the session's cashier log: a log present means selling can
     * start, and no log means the open-cashier dialog is shown first. Without a login session the
     * button keeps the listener set in onViewCreated.
     */
    internal fun checkOpenCloseCashier(){
        val loginSession = UserFunction.instance.loginSession
        if (loginSession != null) {
            if (loginSession.cashierLog != null){
                startSoldBtn.text = resources.getString(R.string.btn_mulai_jualan)
                startSoldBtn.setOnClickListener {
                    findNavController().navigate(R.id.storeTableFragment)
                }
            }else{
                startSoldBtn.text = resources.getString(R.string.btn_open_cashier)
                startSoldBtn.setOnClickListener {
                    openDialogOpenCashier()
                }
            }
        }
    }

    /**
     * The previous dialog with the same tag is removed in the same transaction, so only one
     * open-cashier dialog exists at a time. The back stack entry lets Back pop the dialog.
     * OpenCashierListener receives both the dialog and this fragment.
     */
    private fun openDialogOpenCashier() {
        val fragmentManager = childFragmentManager
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("dialogOpenCashier")
        if (prev != null) ft.remove(prev)
        ft.addToBackStack(null)
        val newFragment: DialogOpenCashierFragment = DialogOpenCashierFragment.newInstance()
        newFragment.setInterface(OpenCashierListener(newFragment, this))
        newFragment.show(ft, "dialogOpenCashier")
    }

    /**
     * Stores the four fields that onCreate reads back, under the keys in the companion object.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_ITEM_LIST, this.itemList)
        outState.putStringArrayList(KEY_OUTLET_ID_LIST, this.outletIdList)
        outState.putStringArrayList(KEY_OUTLET_NAME_LIST, this.outletNameList)
        outState.putBoolean(KEY_IS_FIRST, this.isFirst)
    }

    /**
     * Called by the carousel for each page. If the fragment is no longer attached, nothing loads.
     * Otherwise the image is stretched to fill the view, and a spinning progress drawable stands
     * in while Glide fetches the banner URL at this position.
     */
    private val imageListener = ImageListener { position, imageView ->
        val mContext = context ?: return@ImageListener
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val circularProgressDrawable = CircularProgressDrawable(mContext)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()
        Glide.with(mContext)
            .load(itemListBanner[position].imgurl)
            .placeholder(circularProgressDrawable)
            .into(imageView)
    }

    /**
     * The carousel stays visible only for the owner account type. This runs only after banners
     * have loaded successfully.
     */
    private fun checkAccountStatus() {
        if (UserFunction.instance.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId){
            updateImg?.visibility = View.VISIBLE
        }else{
            updateImg?.visibility = View.GONE
        }
    }

    /**
     * On SUCCESS it fills the date range and totals and rebuilds the tiles. On ERROR it only
     * reveals the layout. Other statuses, such as loading, are ignored. The view pager and tabs
     * are set up straight away, without waiting for the summary result.
     */
    private fun getSummaryData() {
        Timber.e("ABY - 1")
        outletViewModel.getOutletSummary(true).observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        Timber.e("ABY - 2")
                        isFirst = false
                        successLyt?.visibility = View.VISIBLE
                        val data = it.data
                        // The range runs from the registration date to now, both formatted as "dd
                        // MMM yyyy", for example "05 Jan 2023 - 12 Mar 2024".
                        registrationdate?.text = "${Utils.timestampToDate("${data?.registrationDate}", "dd MMM yyyy")} - ${Utils.timestampToDate(Utils.currentTimeStamp, "dd MMM yyyy")}"
                        // A missing amount is formatted as 0 instead of being left blank.
                        lytTotalInc?.text = Utils.rupiahFormat(data?.totalAmountAll ?: 0)
                        lytSaldo?.text = Utils.rupiahFormat(data?.totalAmount ?: 0)
                        populateData(data)
                    }
                    Resource.Status.ERROR -> {
                        isFirst = false
                        successLyt?.visibility = View.VISIBLE
                    }
                    else -> {
                        return@Observer
                    }
                }
            }
        })
        setupViewPager(mViewPager)
        tabLayout?.setupWithViewPager(mViewPager)
    }


    /**
     * storeId is converted with toInt. A non-SUCCESS status or null data leaves the status banner
     * untouched and never requests the summary.
     */
    private fun getDetailStore(){
        val storeid = UserFunction.instance.storeId
        outletViewModel.getDetailOutlet(storeid.toInt()).observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        val store = it.data ?: return@Observer
                        // These three values are kept in fields because the QR tile and
                        // openDialogQris read them later.
                        ptenStatusCode = store.ptenStatusCode
                        ptenStatusMessage = store.ptenStatusMessage
                        ptenStatusTitle = store.ptenStatusTitle
                        ptenStatusLyt?.visibility = View.GONE
                        ptenMessageTxt?.text = ptenStatusMessage
                        ptenTitleTxt?.text = ptenStatusTitle
                        // Any code other than "00" shows the status banner, and every such code
                        // except "02", "08" and "09" also opens the status dialog. For example,
                        // "01" shows the banner and the dialog, while "08" shows only the banner.
                        if (ptenStatusCode != "00" ) {
                            ptenStatusLyt?.visibility = View.VISIBLE
                            if (ptenStatusCode != "02" && ptenStatusCode != "08" && ptenStatusCode != "09"){
                                openDialogQris()
                            }
                        }
                        // Each listed code sets the colour, action text and icon, and sets a tap
                        // action on the banner. A code missing from this list still shows the
                        // banner with whatever styling the layout already had.
                        when (ptenStatusCode) {
                            "00" -> {}
                            "01" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_yellow)
                               ptenActionLyt?.visibility = View.VISIBLE
                                ptenActionTxt?.text = "UPGRADE"
                                ptenIconImg?.setImageResource(R.drawable.icn_upgrade_account)
                                ptenStatusLyt?.setOnClickListener {
                                    findNavController().navigate(R.id.upgradeAccountFragment)

                                }
                            }
                            "02" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_green_2)
                               ptenActionLyt?.visibility = View.GONE
                                ptenActionTxt?.text = ""
                                ptenIconImg?.setImageResource(R.drawable.icn_upgrade_account)
                                // An empty listener replaces any earlier action, so tapping the
                                // banner for this code does nothing.
                                ptenStatusLyt?.setOnClickListener {
                                }
                            }
                            "03" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_red_2)
                               ptenActionLyt?.visibility = View.VISIBLE
                                ptenActionTxt?.text = "UPGRADE"
                                ptenIconImg?.setImageResource(R.drawable.icn_upgrade_account)
                                ptenStatusLyt?.setOnClickListener {
                                    findNavController().navigate(R.id.upgradeAccountFragment)
                                }
                            }
                            "04" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_yellow)
                               ptenActionLyt?.visibility = View.VISIBLE
                                ptenActionTxt?.text = "UPDATE"
                                ptenIconImg?.setImageResource(R.drawable.icn_upgrade_account)
                                ptenStatusLyt?.setOnClickListener {
                                    findNavController().navigate(R.id.upgradeAccountFragment)

                                }
                            }
                            "05" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_red_2)
                               ptenActionLyt?.visibility = View.VISIBLE
                                ptenActionTxt?.text = "COMPLETE"
                                ptenIconImg?.setImageResource(R.drawable.icn_qris)
                                ptenStatusLyt?.setOnClickListener {
                                    // Codes "05", "06", "07" and "10" open the outlet edit screen
                                    // for the login store. Codes "01", "03" and "04" go to the
                                    // upgrade screen instead.
                                    directToEditStore()

                                }
                            }
                            "06" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_yellow)
                               ptenActionLyt?.visibility = View.VISIBLE
                                ptenActionTxt?.text = "ACTIVATE"
                                ptenIconImg?.setImageResource(R.drawable.icn_qris)
                                ptenStatusLyt?.setOnClickListener {
                                    directToEditStore()

                                }
                            }
                            "07" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_red_2)
                               ptenActionLyt?.visibility = View.VISIBLE
                                ptenActionTxt?.text = "COMPLETE"
                                ptenIconImg?.setImageResource(R.drawable.icn_qris)
                                ptenStatusLyt?.setOnClickListener {
                                    directToEditStore()
                                }
                            }
                            "08" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_green_2)
                               ptenActionLyt?.visibility = View.GONE
                                ptenActionTxt?.text = ""
                                ptenIconImg?.setImageResource(R.drawable.icn_qris)
                                ptenStatusLyt?.setOnClickListener {

                                }
                            }
                            "09" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_green_2)
                               ptenActionLyt?.visibility = View.GONE
                                ptenActionTxt?.text = ""
                                ptenIconImg?.setImageResource(R.drawable.icn_qris)
                                ptenStatusLyt?.setOnClickListener {

                                }
                            }
                            "10" -> {
                                ptenStatusLyt?.setBackgroundResource(R.drawable.bg_rounded_red_2)
                               ptenActionLyt?.visibility = View.GONE
                                // For this code the action row is hidden even though its text is
                                // set, but tapping the banner still opens the outlet edit screen.
                                ptenActionTxt?.text = "COMPLETE"
                                ptenIconImg?.setImageResource(R.drawable.icn_qris)
                                ptenStatusLyt?.setOnClickListener {
                                    directToEditStore()
                                }
                            }
                        }
                        // The summary is requested only after the store detail arrives, so the
                        // tiles and tabs appear after the status banner has been set.
                        getSummaryData()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Both arguments get the same login store id, which opens the edit screen on the store that is
     * logged in.
     */
    private fun directToEditStore() {
        val bundle = Bundle()
        bundle.putInt("ARG_OUTLET_ID", UserFunction.instance.storeId.toInt())
        bundle.putInt("ARG_OUTLET_ID_LOGIN", UserFunction.instance.storeId.toInt())
        findNavController().navigate(R.id.addOutletFragment, bundle)
    }

    /**
     * Keeps the value "00" until getDetailStore replaces it. With "00", the QR tile opens the
     * store QR dialog directly instead of the status dialog.
     */
    private var ptenStatusCode = "00"
    private var ptenStatusMessage = ""
    private var ptenStatusTitle = ""


    /**
     * Requests banners for the "TABLET" platform and the login account. SUCCESS with data fills
     * the carousel. An empty list or ERROR hides it, and other statuses are ignored.
     */
    private fun showBanner() {
        val accountId = UserFunction.instance.loginAccountId
        loginViewModel.getBanner(
            "",
            "TABLET",
            accountId
        ).observe(viewLifecycleOwner) {
            Timber.e(">> $it")
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    val data = it.data ?: return@observe
                    if (data.isNotEmpty()) {
                        // Items are appended, so the carousel positions match these indices only
                        // while the list was empty before this call. pageCount is set from this
                        // response alone.
                        itemListBanner.addAll(data)
                        updateImg?.setImageListener(imageListener)
                        updateImg?.pageCount = data.size
                        // Only the "WEB_VIEW" and "UPGRADE_ACCOUNT" actions react to a tap; any
                        // other action value does nothing.
                        updateImg?.setImageClickListener { position ->
                            if (itemListBanner[position].action == "WEB_VIEW") {
                                val title = itemListBanner[position].title
                                val url = itemListBanner[position].actionUrl
                                // The title and URL are read at tap time, and the web view
                                // navigation runs 100 ms later on the main thread.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    val bundle = Bundle()
                                    bundle.putString("ARG_TITLE", title)
                                    bundle.putString("ARG_URL", url)
                                    findNavController().navigate(R.id.webViewFragment, bundle)
                                }, 100)
                            }else if(itemListBanner[position].action == "UPGRADE_ACCOUNT"){
                                findNavController().navigate(R.id.upgradeAccountFragment)
                            }
                        }
                        // An owner keeps the filled carousel visible, while every other account
                        // type hides it again.
                        checkAccountStatus()
                    } else {
                        updateImg?.visibility = View.GONE
                    }
                }
                Resource.Status.ERROR -> {
                    updateImg?.visibility = View.GONE
                }
                else -> {
                    return@observe
                }
            }
        }
    }

    /**
     * Returns early if the tab layout is gone or the fragment is detached. The second argument of
     * setupWithViewPager makes the tabs rebuild when the pager's adapter changes. Each tab is then
     * replaced by a custom view whose title colour follows the selection.
     */
    private fun setupTabLayout(viewPager: ViewPager?) {
        if (tabLayout == null) return
        val context = context ?: return
        tabLayout?.setupWithViewPager(viewPager, true)
        // Recolour the custom tab title when the selection changes
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tabTitleTxt)
                    ?.setTextColor(ContextCompat.getColor(context, R.color.black_text))
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tabTitleTxt)
                    ?.setTextColor(ContextCompat.getColor(context, R.color.tab_title_off))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // tabCount is read after setupWithViewPager, so it equals the number of pages in the
        // adapter just set.
        val count = tabLayout.tabCount

        for (i in 0 until count) {
            // Each custom tab is inflated from tab_text_layout_fix without being attached. The tab
            // takes ownership of it through customView.
            val fragmentView = LayoutInflater.from(activity).inflate(
                R.layout.tab_text_layout_fix,
                parentTabLyt,
                false
            ) as LinearLayout
            val tabTxt = fragmentView.findViewById<TextView>(R.id.tabTitleTxt)
            // Copies the title produced by the pager adapter into the custom view. A null title
            // would show the text "null".
            tabTxt.text = "${tabLayout.getTabAt(i)?.text}"
            if (i == tabLayout.selectedTabPosition){
                tabTxt.setTextColor(ContextCompat.getColor(context, R.color.black_text))
            }else{
                tabTxt.setTextColor(ContextCompat.getColor(context, R.color.tab_title_off))
            }
            fragmentView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            tabLayout.getTabAt(i)?.customView = fragmentView
        }

        // Marks the current tab's custom view as selected so its selected state matches the title
        // colour set above.
        tabLayout.getTabAt(tabLayout.selectedTabPosition)?.customView?.isSelected = true

    }

    /**
     * Rebuilds the pager on every allOutlet emission. The login outlet comes first and the rest
     * follow in list order; for example, ids [5, 7, 9] with loginOutletId 7 give tabs 7, 5, 9.
     * Each outlet id must be non-null because of the !! calls.
     */
    private fun setupViewPager(mViewPager: ViewPager?) {
        val fragmentsArrayList = ArrayList<Fragment>()
        val outletNameArrayList = ArrayList<String>()


        outletViewModel.allOutlet.observe(viewLifecycleOwner) {
            fragmentsArrayList.clear()
            outletNameArrayList.clear()

            // Cari outlet login terlebih dahulu untuk ditambahkan pertama
            val firstOutlet = it.find { outlet -> outlet.id == UserFunction.instance.loginOutletId }
            firstOutlet?.let { outlet ->
                fragmentsArrayList.add(SummaryFragment.newInstance(outlet.id!!))
                outletNameArrayList.add("${outlet.name}")
            }

            // Kemudian tambahkan outlet lainnya yang bukan outlet yang sedang dipilih
            it.filter { outlet -> outlet.id != UserFunction.instance.loginOutletId }.forEach { otlet ->
                fragmentsArrayList.add(SummaryFragment.newInstance(otlet.id!!))
                outletNameArrayList.add("${otlet.name}")
            }

            // A new adapter is created on each emission. It uses childFragmentManager because the
            // summary pages are nested in this fragment.
            val adapter = SummaryViewPagerAdapter(childFragmentManager, fragmentsArrayList, outletNameArrayList)
            mViewPager?.adapter = adapter
            setupTabLayout(mViewPager)
            // The page indicator counts the summary pages and is shown only when there is more
            // than one outlet.
            indicator.count = fragmentsArrayList.size
            if (it.size > 1){
                indicator.visibility = View.VISIBLE
            }else{
                indicator.visibility = View.GONE
            }
        }
    }

    /**
     * Maps a tile's menuId to its destination, and ids with no match are ignored. The two QR tiles
     * also need a login session with an open cashier log. Without a log, an error dialog appears,
     * and both its OK and cancel open the open-cashier dialog. Without a session, nothing happens.
     */
    private fun onClick(menuId: Int) {
        when (menuId) {
            DashboardMenu.Menu.PRODUCT.menuId -> {
                findNavController().navigate(R.id.listProductOwnerFragment)
            }
            DashboardMenu.Menu.CATEGORY_PRODUCT.menuId -> {
                findNavController().navigate(R.id.listCategoryProductFragment)
            }
            DashboardMenu.Menu.OUTLET.menuId -> {
                findNavController().navigate(R.id.listOutletFragment)

            }
            DashboardMenu.Menu.TABLE.menuId -> {
                findNavController().navigate(R.id.storeTableFragment)
            }
            DashboardMenu.Menu.BILL.menuId -> {
                findNavController().navigate(R.id.orderPendingFragment)
            }
            DashboardMenu.Menu.CUSTOMER.menuId -> {
                findNavController().navigate(R.id.listCustomerFragment)
            }
            DashboardMenu.Menu.EMPLOYEE.menuId -> {
                findNavController().navigate(R.id.listEmployeeFragment)
            }
            DashboardMenu.Menu.QR_CUST.menuId -> {
                val loginSession = UserFunction.instance.loginSession
                if (loginSession != null) {
                    if (loginSession.cashierLog != null){
                        // When the store status is anything but "00", the status dialog is shown
                        // instead of the QR code.
                        if (ptenStatusCode != "00") {
                            openDialogQris()
                        } else {
                            dialogQrStore()
                        }
                    }else{
                        val builderError = DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_open_cashier).uppercase(
                                Locale.US))
                            .setDescription(getString(R.string.err_dialog_must_open_cashier))
                            .setListener(object : DialogCustom.DialogCustomListener {
                                override fun setOnOkListener() {
                                    openDialogOpenCashier()
                                }
                                override fun setOnCancelListener() {
                                    openDialogOpenCashier()
                                }
                            })
                            .setPositiveButton(resources.getString(R.string.btn_dialog_ok))
                            .build()
                        builderError.show()
                    }
                }
            }

            DashboardMenu.Menu.BARCODE_STATIC.menuId -> {
                val loginSession = UserFunction.instance.loginSession
                if (loginSession != null) {
                    if (loginSession.cashierLog != null){
                        // The static barcode dialog does not check ptenStatusCode; it only needs
                        // the cashier log.
                        dialogBarcode()
                    }else{
                        val builderError = DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_open_cashier).uppercase(
                                Locale.US))
                            .setDescription(getString(R.string.err_dialog_must_open_cashier))
                            .setListener(object : DialogCustom.DialogCustomListener {
                                override fun setOnOkListener() {
                                    openDialogOpenCashier()
                                }
                                override fun setOnCancelListener() {
                                    openDialogOpenCashier()
                                }
                            })
                            .setPositiveButton(resources.getString(R.string.btn_dialog_ok))
                            .build()
                        builderError.show()
                    }
                }
            }
        }
    }
    /**
     * 1 means the store QR download and 2 means the static barcode download. Each dialog button
     * sets it before the permission check, so permissionResult and the download callbacks can tell
     * which flow asked.
     */
    private var downloadType = 1
    /**
     * Both buttons set downloadType to 2 and sharingQr, then either download right away behind the
     * loading overlay or ask for storage permission. When permission has to be asked,
     * permissionResult starts the download later without the overlay.
     */
    private fun dialogBarcode(){
        val dialog = Dialog(requireContext(), R.style.AppTheme_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_dialog_barcode)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<View>(R.id.closeBtnImg)
        val download = dialog.findViewById<View>(R.id.downloadBtn) as TextView
        val sharing = dialog.findViewById<View>(R.id.shareBtn) as TextView
        val titleTxt = dialog.findViewById<View>(R.id.tvTitleHeader) as TextView
        val qrImage = dialog.findViewById<View>(R.id.closeBtnImg) as AppCompatImageView
        val bgBlack = dialog.findViewById<View>(R.id.bgBlack) as View
        val loadingDownload = dialog.findViewById<View>(R.id.loadingPgr) as ProgressBar
        val qrUrl = "${BuildConfig.API_BASE_URL}api/qr/storeBarcode?data=${UserFunction.instance.loginStoreQr}"
        // Disk and memory caching are both turned off, so every time the dialog opens it fetches
        // the current image from the server.
        Glide.with(requireActivity())
            .load(qrUrl)
            .centerCrop()
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
            )
            .into(qrImage)
        download?.setOnClickListener {
            downloadType = 2
            sharingQr = false
            if (!checkPermission()) {
                requestPermission()
            } else {
                sharingQr = false
                downloadBarcodeStatic(bgBlack, loadingDownload)
            }
        }
        // A null store name shows an empty title.
        titleTxt.text = UserFunction.instance.loginStoreName ?: ""
        sharing?.setOnClickListener {
            downloadType = 2
            sharingQr = true
            if (!checkPermission()) {
                requestPermission()
            } else {
               sharingQr  = true
                downloadBarcodeStatic(bgBlack, loadingDownload)
            }
        }

        dialog.show()
    }

    /**
     * The overlay and progress bar default to null, so the call from permissionResult runs without
     * them. The overlay gets an empty click listener so it swallows taps while it is visible.
     */
    private fun downloadBarcodeStatic(bgBlack: View? = null, loadingPgr: ProgressBar? = null){
        // The download URL adds template=1 to the same endpoint the dialog preview loads.
        val URL = "${BuildConfig.API_BASE_URL}api/qr/storeBarcode?data=${UserFunction.instance.loginStoreQr}&template=1"
        bgBlack?.visibility = View.VISIBLE
        bgBlack?.setOnClickListener {  }
        loadingPgr?.visibility = View.VISIBLE
        // The file is named after the store, so every download for the same store writes to the
        // same file name.
        val fileName = UserFunction.instance.loginStoreName + ".jpg"
        var directoryPath = ""
        val mainDirectoryname = requireActivity().packageName
        // If external storage is mounted, the target is "<package>/image/" under the external
        // storage root; otherwise it is the same subpath under cacheDir. mkdirs creates any
        // missing parent folders.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val file2 = File(Environment.getExternalStorageDirectory(), "$mainDirectoryname/image")
            if (!file2.exists()) file2.mkdirs()
            directoryPath = Environment.getExternalStorageDirectory().path + "/" + mainDirectoryname + "/image/"
        } else {
            val file2 = File(requireActivity().cacheDir, "$mainDirectoryname/image")
            if (!file2.exists()) file2.mkdirs()
            directoryPath = requireActivity().cacheDir.toString() + "/" + mainDirectoryname + "/image/"
        }
        // The cancel, start, pause and progress listeners are empty; only completion and error are
        // handled.
        PRDownloader.download(URL, directoryPath, fileName)
            .build()
            .setOnCancelListener {  }
            .setOnStartOrResumeListener {  }
            .setOnPauseListener {
            }
            .setOnProgressListener {
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    bgBlack?.visibility = View.GONE
                    loadingPgr?.visibility = View.GONE
                    // Asks the media scanner to index the saved file so gallery apps can see it.
                    makeSureFile(File(directoryPath + fileName))
                    // A barcode download followed by sharing decodes the saved JPEG, copies it
                    // into app-private storage and shares the FileProvider URI from
                    // saveToInternalStorage, with a text caption. Without sharing, it shows a
                    // toast.
                    if (downloadType == 2){
                        if (sharingQr){
                            val bitmap =  toBitmap(File(directoryPath + fileName).toURI().toURL())
                            val path = saveToInternalStorage(bitmap!!, requireActivity())
                            val share = Intent(Intent.ACTION_SEND)
                            share?.type = "image/*"
                            share?.putExtra(Intent.EXTRA_STREAM, path)
                            val text2Copy = StringBuilder()
                            text2Copy.append("QR Code " + "\r\n")
                            text2Copy.append("${UserFunction.instance.loginStoreName}" + "\r\n")
                            text2Copy.append("Kunjungi Daftar hari ini! Dan nikmati berbagai transaksi tanpa ribet." + "\r\n")

                            share?.putExtra(
                                Intent.EXTRA_TEXT, text2Copy.toString()
                            )
                            startActivity(
                                Intent.createChooser(
                                    share,
                                    "Share QR Code Payment"
                                )
                            )
                        }else{
                            displayToast(requireContext(), "Qr Code Berhasil terdownload")
                        }
                    }else{
                        // This branch covers any other downloadType. Sharing sends the path
                        // directly below API 29, and a FileProvider URI from API 29 on. When not
                        // sharing, it does nothing.
                        if (sharingQr){
                            val imagePath = directoryPath +
                                fileName
                            val share = Intent(Intent.ACTION_SEND)
                            share?.type = "image/jpeg"
                            val uri: Uri
                            if (Build.VERSION.SDK_INT < 29) {
                                uri =
                                    Uri.parse(imagePath)
                            } else {
                                val mFile = File(imagePath)
                                // The authority must match the provider the app declares,
                                // APPLICATION_ID + ".provider", the same one saveToInternalStorage
                                // uses.
                                uri = FileProvider.getUriForFile(requireContext(), BuildConfig.APPLICATION_ID + ".provider", mFile)
                            }
                            share?.putExtra(Intent.EXTRA_STREAM, uri)
                            share?.putExtra(
                                Intent.EXTRA_TEXT, "Mulai cari Teman untuk menjadi Mitra Pemilik dan keuntungan ${UserFunction.instance.fullAvatarUrl}")
                            startActivity(
                                Intent.createChooser(
                                    share,
                                    "Share QR Code Payment"
                                )
                            )
                        }
                    }
                }



                // A failed download hides the overlay and shows a short toast. No partial file is
                // scanned.
                override fun onError(error: Error?) {
                    bgBlack?.visibility = View.GONE
                    loadingPgr?.visibility = View.GONE
                    Toast.makeText(requireContext(), "Download Error", Toast.LENGTH_SHORT).show()

                }
            })

    }

    /**
     * Follows the same single-instance pattern as openDialogOpenCashier, tagged "dialogQris". The
     * dialog gets the current status code, title and message.
     */
    private fun openDialogQris() {
        val fragmentManager = childFragmentManager
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("dialogQris")
        if (prev != null) ft.remove(prev)
        ft.addToBackStack(null)
        val newFragment: DialogQris =
            DialogQris.newInstance(ptenStatusCode, ptenStatusTitle, ptenStatusMessage)
        newFragment.setInterface(object : DialogQris.DialogQrisListener {
            override fun onSave() {
                // The save action uses the same code groups as the banner in getDetailStore: "01",
                // "03" and "04" go to the upgrade screen, and "05", "06", "07" and "10" open the
                // store edit screen. For "00", "02", "08" and "09" the dialog stays open.
                when (ptenStatusCode) {
                    "00" -> {}
                    "01" -> {
                        newFragment.dismiss()
                        findNavController().navigate(R.id.upgradeAccountFragment)

                    }
                    "02" -> {}
                    "03" -> {
                        newFragment.dismiss()
                        findNavController().navigate(R.id.upgradeAccountFragment)

                    }
                    "04" -> {
                        newFragment.dismiss()
                        findNavController().navigate(R.id.upgradeAccountFragment)

                    }
                    "05" -> {
                        newFragment.dismiss()
                        val storeID = UserFunction.instance.storeId
                        val bundle = Bundle()
                        bundle.putInt("ARG_OUTLET_ID", storeID.toInt())
                        bundle.putInt("ARG_OUTLET_ID_LOGIN", storeID.toInt())
                        findNavController().navigate(R.id.addOutletFragment, bundle)
                    }
                    "06" -> {
                        newFragment.dismiss()
                        val storeID = UserFunction.instance.storeId
                        val bundle = Bundle()
                        bundle.putInt("ARG_OUTLET_ID", storeID.toInt())
                        bundle.putInt("ARG_OUTLET_ID_LOGIN", storeID.toInt())
                        findNavController().navigate(R.id.addOutletFragment, bundle)
                    }
                    "07" -> {
                        newFragment.dismiss()
                        val storeID = UserFunction.instance.storeId
                        val bundle = Bundle()
                        bundle.putInt("ARG_OUTLET_ID", storeID.toInt())
                        bundle.putInt("ARG_OUTLET_ID_LOGIN", storeID.toInt())
                        findNavController().navigate(R.id.addOutletFragment, bundle)
                    }
                    "08" -> {}
                    "09" -> {}
                    "10" -> {
                        newFragment.dismiss()
                        val storeID = UserFunction.instance.storeId
                        val bundle = Bundle()
                        bundle.putInt("ARG_OUTLET_ID", storeID.toInt())
                        bundle.putInt("ARG_OUTLET_ID_LOGIN", storeID.toInt())
                        findNavController().navigate(R.id.addOutletFragment, bundle)
                    }
                }
            }

            override fun onCancel() {
                newFragment.dismiss()
            }
        })
        newFragment.show(ft, "dialogQris")
    }


    /**
     * Works like dialogBarcode but loads the cashier QR endpoint, sizes the window to its content,
     * and sets downloadType to 1. Its download shows no overlay.
     */
    private fun dialogQrStore(){
        val dialog = Dialog(requireContext(), R.style.AppTheme_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_dialog_qr_store)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val qrImage = dialog.findViewById<View>(R.id.closeBtnImg) as ImageView
        val download = dialog.findViewById<View>(R.id.downloadBtn) as TextView
        val sharing = dialog.findViewById<View>(R.id.shareBtn) as TextView
        val titleTxt = dialog.findViewById<View>(R.id.tvTitleHeader) as TextView
        val qrUrl = "${BuildConfig.API_BASE_URL}api/qr/storeQrCashier?data=${UserFunction.instance.loginStoreQr}"
        Glide.with(requireActivity())
            .load(qrUrl)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
            )
            .into(qrImage)
        download?.setOnClickListener {
            downloadType = 1
            sharingQr = false
            if (!checkPermission()) {
                requestPermission()
            } else {
                sharingQr = false
                downloadQrStore()
            }
        }
        titleTxt.text = UserFunction.instance.loginStoreName ?: ""
        sharing?.setOnClickListener {
            downloadType = 1
            sharingQr = true
            if (!checkPermission()) {
                requestPermission()
            } else {
              sharingQr  = true
              downloadQrStore()
            }
        }

        dialog.show()
    }

    /**
     * The grant results come from the shared SplashViewModel, and a null or empty array is
     * ignored. On a denial, if the system still allows a rationale, OK asks again. Otherwise OK
     * opens the app's permission settings. Cancel in either dialog sets isError to true.
     */
    private fun permissionResult() {
        val grantResults = mViewModel.grantResults.value
        if (grantResults != null && grantResults.isNotEmpty()) {
            if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    val builderConfirm = ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.dialog_description_request_permission_download, getString(
                            R.string.app_name)))
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun setOnOkListener() {
                                requestPermission()
                            }
                            override fun setOnCancelListener() {
                                mViewModel.isError.value = true
                            }
                        })
                        .build()
                    builderConfirm.show()
                } else {
                    val builderConfirm = ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.dialog_description_request_permission_download, getString(
                            R.string.app_name)))
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun setOnOkListener() {
                                directToAllowedPermissionManualy()
                            }
                            override fun setOnCancelListener() {
                                mViewModel.isError.value = true
                            }
                        })
                        .build()
                    builderConfirm.show()
                }
            } else{
                // Every fully granted result continues with the download chosen by downloadType.
                // Both download methods read downloadType and sharingQr as they were left by the
                // click that asked for the permission.
                if (downloadType == 2) {
                    downloadBarcodeStatic()
                } else {
                    downloadQrStore()
                }
            }
        }
    }

    /**
     * Same directory and file name rules as downloadBarcodeStatic, so both downloads write to the
     * same store-named JPEG. The URL adds pten=1, and no loading overlay is shown.
     */
    private fun downloadQrStore(){
        val URL = "${BuildConfig.API_BASE_URL}api/qr/storeQrCashier?data=${UserFunction.instance.loginStoreQr}&pten=1"
        val fileName = UserFunction.instance.loginStoreName + ".jpg"
        var directoryPath = ""
        val mainDirectoryname = requireActivity().packageName
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val file2 = File(Environment.getExternalStorageDirectory(), "$mainDirectoryname/image")
            if (!file2.exists()) file2.mkdirs()
            directoryPath = Environment.getExternalStorageDirectory().path + "/" + mainDirectoryname + "/image/"
        } else {
            val file2 = File(requireActivity().cacheDir, "$mainDirectoryname/image")
            if (!file2.exists()) file2.mkdirs()
            directoryPath = requireActivity().cacheDir.toString() + "/" + mainDirectoryname + "/image/"
        }
        PRDownloader.download(URL, directoryPath, fileName)
            .build()
            .setOnCancelListener {  }
            .setOnStartOrResumeListener {  }
            .setOnPauseListener {
            }
            .setOnProgressListener {
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    makeSureFile(File(directoryPath + fileName))
                    // A store QR download followed by sharing goes through saveToInternalStorage
                    // and a FileProvider URI with a caption. Without sharing, it shows a toast.
                    // The else branch handles any other downloadType the same way as the barcode
                    // flow.
                    if (downloadType == 1){
                        if (sharingQr){
                            val bitmap =  toBitmap(File(directoryPath + fileName).toURI().toURL())
                            val path = saveToInternalStorage(bitmap!!, requireActivity())
                            val share = Intent(Intent.ACTION_SEND)
                            share?.type = "image/*"
                            share?.putExtra(Intent.EXTRA_STREAM, path)
                            val text2Copy = StringBuilder()
                            text2Copy.append("QR Code Kasir " + "\r\n")
                            text2Copy.append("${UserFunction.instance.loginStoreName}" + "\r\n")
                            text2Copy.append("Kunjungi Daftar hari ini! Dan nikmati berbagai transaksi tanpa ribet." + "\r\n")

                            share?.putExtra(
                                Intent.EXTRA_TEXT, text2Copy.toString()
                            )
                            startActivity(
                                Intent.createChooser(
                                    share,
                                    "Share QR Code Payment"
                                )
                            )
                        }else{
                            displayToast(requireContext(), "Qr Code Berhasil terdownload")
                        }
                    }else{
                        if (sharingQr){
                            val imagePath = directoryPath +
                                fileName
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "image/jpeg"
                            val uri: Uri
                            if (Build.VERSION.SDK_INT < 29) {
                                uri =
                                    Uri.parse(imagePath)
                            } else {
                                val mFile = File(imagePath)
                                uri = FileProvider.getUriForFile(requireContext(), BuildConfig.APPLICATION_ID + ".provider", mFile)
                            }
                            share?.putExtra(Intent.EXTRA_STREAM, uri)
                            share?.putExtra(
                                Intent.EXTRA_TEXT, "Mulai cari Teman untuk menjadi Mitra Pemilik dan keuntungan ${UserFunction.instance.fullAvatarUrl}")
                            startActivity(
                                Intent.createChooser(
                                    share,
                                    "Share QR Code Payment"
                                )
                            )
                        }
                    }
                }
                // Only a toast is shown here because this flow has no overlay to hide.
                override fun onError(error: Error?) {
                    Toast.makeText(requireContext(), "Download Error", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * use closes the stream even if decoding throws. An IOException while opening or reading
     * returns null, and decodeStream itself returns null for data it cannot decode.
     */
    private fun toBitmap(url: URL): Bitmap? {
        return try {
            val stream = url.openStream()
            stream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Writes a JPEG at quality 100 into the app-private "images" dir, overwriting any file with
     * the same store name. Returns the file's content Uri from the app's FileProvider, which the
     * app that receives the share can read, or null if the write fails.
     */
    private fun saveToInternalStorage(bitmap: Bitmap, context: Context): Uri? {
        // getDir creates the private "images" folder if it does not exist yet.
        var directory: File?
        val fileName = UserFunction.instance.loginStoreName + ".jpg"
        val cw = ContextWrapper(context)
        directory = cw.getDir("images", Context.MODE_PRIVATE)
        val imageFile = File(directory, fileName)
        try {
            val fos: OutputStream = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            return FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", imageFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The scan callback is empty, so this only starts the scan and does not wait for it.
     */
    internal fun makeSureFile(file: File) {
        MediaScannerConnection.scanFile(requireContext(), arrayOf(file.toString()), null) { path, uri -> }
    }

    /**
     * Does nothing if the fragment is detached. On devices where Utils.isMIUI is true, the Utils
     * helper opens the permission screen. Elsewhere the app's details page in system settings
     * opens, identified by a package: URI.
     */
    private fun directToAllowedPermissionManualy() {
        val context = context ?: return
        requestPermission = true
        if (Utils.isMIUI){
            Utils.applyMiuiPermission(context)
        }else{
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri: Uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE. Both download dialogs call this before deciding whether
     * to ask.
     */
    private fun checkPermission(): Boolean {
        val phoneStatePermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return phoneStatePermission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 64208 is the request code that the requestCode observer in onViewCreated waits for. Those
     * two values must stay the same.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 64208)
    }

    /**
     * Every total defaults to "0" when the summary or that field is null. The tile list is rebuilt
     * in this fixed order: product, category, outlet, table, bill, customer, employee, cashier QR,
     * static barcode.
     */
    private fun populateData(summary: Summary?) {
        val totalProduct = summary?.totalProduct?.toString() ?: "0"
        val totalCategoryProduct = summary?.totalCategory?.toString() ?: "0"
        val totalTable = summary?.totalTable?.toString() ?: "0"
        val totalOutlet = summary?.totalOutlet?.toString() ?: "0"
        val totalCashier = summary?.totalEmployee?.toString() ?: "0"
        val totalCustomer = summary?.totalCustomer?.toString() ?: "0"
        val totalBill = summary?.totalPendingBill?.toString() ?: "0"

        itemList.clear()

        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.PRODUCT.menuId,
                getString(R.string.dashboard_menu_product),
                getString(R.string.total_product, totalProduct),
                R.drawable.ic_product_new
            )
        )
        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.CATEGORY_PRODUCT.menuId,
                getString(R.string.dashboard_menu_category_product),
                getString(R.string.total_category_product, totalCategoryProduct),
                R.drawable.ic_categori_product
            )
        )
        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.OUTLET.menuId,
                getString(R.string.dashboard_menu_outlet),
                getString(R.string.total_outlet, totalOutlet),
                R.drawable.ic_store_new
            )
        )
        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.TABLE.menuId,
                getString(R.string.dashboard_menu_table),
                getString(R.string.total_table, totalTable),
                R.drawable.ic_table_new
            )
        )
        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.BILL.menuId,
                getString(R.string.dashboard_menu_bill),
                getString(R.string.total_bill, totalBill),
                R.drawable.ic_pending_new
            )
        )
        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.CUSTOMER.menuId,
                getString(R.string.dashboard_menu_customer),
                getString(R.string.total_customer, totalCustomer),
                R.drawable.ic_customer_new
            )
        )
        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.EMPLOYEE.menuId,
                getString(R.string.dashboard_menu_employee),
                getString(R.string.total_cashier, totalCashier),
                R.drawable.ic_karyawan_new,
            )
        )
        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.QR_CUST.menuId,
                getString(R.string.nav_qr_cashier),
                getString(R.string.nav_qr_cashier_info),
                R.drawable.qr_cashier,
            )
        )
        itemList.add(
            DashboardMenu(
                DashboardMenu.Menu.BARCODE_STATIC.menuId,
                getString(R.string.nav_barcode),
                getString(R.string.nav_barcode_info),
                R.drawable.barcode_nav_menu,
            )
        )
        // Refreshes the grid, since the adapter holds the same itemList that was just refilled.
        adapter.notifyDataSetChanged()

        // Only owners get the outlet switcher. When stores is null or empty it returns early,
        // leaving the switcher and the outlet lists as they were.
        if (UserFunction.instance.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) {
            val stores = summary?.stores
            if (stores == null || stores.isEmpty()) {
                return
            }
            outletIdList.clear()
            outletNameList.clear()
            changeOutletLyt?.visibility = View.VISIBLE
            stores.forEach {
                outletIdList.add("${it.id}")
                outletNameList.add("${it.outletName}")
            }
            // The old adapter is detached before defineSpinnerAdapter builds a new one from the
            // refilled lists.
            changeOutletSpinner?.adapter = null
            defineSpinnerAdapter()
        }
    }

    /**
     * The selection is set to the login outlet before the listener is attached. If the login
     * outlet is not in outletIdList, indexOf returns -1 and that value is passed to setSelection.
     */
    private fun defineSpinnerAdapter() {
        val outletListAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, outletIdList, outletNameList)
        changeOutletSpinner?.adapter = outletListAdapter
        changeOutletSpinner?.setSelection(outletIdList.indexOf("${UserFunction.instance.loginOutletId}"))

        changeOutletSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>) {
                // Clearing the adapter's marked position with -1 shows that nothing is chosen.
                outletListAdapter.setCurrentSelectedPosition(-1)
                val selectedNoCategoryTV = changeOutletSpinner?.selectedView?.findViewById<TextView>(R.id.itemTv)
                selectedNoCategoryTV?.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.white)
                )
            }

            override fun onItemSelected(
                adapterView: AdapterView<*>, view: View?, position: Int,
                id: Long
            ) {
                val loginSession = UserFunction.instance.loginSession
                val isCashierLogged = loginSession?.cashierLog != null // Cek apakah kasir sudah login
                // Switching to another outlet while a cashier log is open is blocked. For example,
                // with a login outlet of 7, choosing "9" shows the still-open dialog, whose OK
                // opens that cashier log's detail screen, and the spinner goes back to 7.
                if (outletIdList[position].toInt() != UserFunction.instance.loginOutletId && isCashierLogged) {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(getString(R.string.dialog_title_cashier_still_open))

                    builder.setMessage(getString(R.string.err_cashier_still_open))
                        .setCancelable(false)
                        .setPositiveButton("OK") { dialog, id ->
                            if (loginSession != null) {
                                val bundle = Bundle()

                                bundle.putLong("cashLogId", loginSession.cashierLog!!.id!!)
                                findNavController().navigate(R.id.detailCashFragment, bundle)
                            }
                        }

                    builder.show()
                    // Putting the selection back fires onItemSelected again with the login outlet.
                    // That call passes both checks and only updates the highlight.
                    changeOutletSpinner?.setSelection(outletIdList.indexOf("${UserFunction.instance.loginOutletId}"))
                    return
                }
                outletListAdapter.setCurrentSelectedPosition(position)
                view?.let {
                    // The white text colour is applied only to positions after the first.
                    if (position > 0) {
                        view.findViewById<TextView>(R.id.itemTv)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    }
                }
                // Picking the outlet that is already logged in does nothing more. Any other outlet
                // needs the account password first.
                if (outletIdList[position].toInt() != UserFunction.instance.loginOutletId) {
                    dialogPassword(outletIdList[position].toInt())
                }
            }
        }
    }

    /**
     * Does nothing if the fragment is detached. Both cancel controls close the dialog and put the
     * spinner back on the login outlet. A tap outside does not close it.
     */
    private fun dialogPassword(storeId: Int) {
        val context = context ?:return
        val dialog = Dialog(context, R.style.AppTheme_dialog_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_change_current_store)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        val cancelBtnLyt = dialog.findViewById<View>(R.id.cancelBtnLyt) as LinearLayout
        val cancelBtnTv = dialog.findViewById<View>(R.id.cancelBtnTv) as TextView
        val changeBtnTv = dialog.findViewById<View>(R.id.changeBtnTv) as TextView
        val loadingPgr = dialog.findViewById<View>(R.id.loadingPgr) as ProgressBar
        val password = dialog.findViewById<View>(R.id.password) as EditText
        cancelBtnLyt.setOnClickListener { view: View? ->
            dialog.dismiss()
            changeOutletSpinner?.setSelection(outletIdList.indexOf("${UserFunction.instance.loginOutletId}"))
        }
        cancelBtnTv.setOnClickListener { view: View? ->
            dialog.dismiss()
            changeOutletSpinner?.setSelection(outletIdList.indexOf("${UserFunction.instance.loginOutletId}"))
        }
        changeBtnTv.setOnClickListener {
            // The text returned by the project's trim extension on the field must not be empty
            // before a request is sent.
            val passwordTxt = password.trim()
            if (passwordTxt.isEmpty()) {
                val builderError = DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_change_outlet))
                    .setDescription(getString(R.string.err_password_empty))
                    .build()
                builderError.show()
                return@setOnClickListener
            }
            // LOADING swaps the password field for the progress bar, and ERROR shows the server
            // message and swaps them back. SUCCESS updates the push token, then restarts
            // MainActivity as a fresh task with no transition and ends the current task, so every
            // screen reloads for the new outlet.
            loginViewModel.changecurrentoutlet(passwordTxt, storeId).observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            MyApplication.instance.updateFcmToken(requireActivity())
                            startActivity(Intent(requireContext(), MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            requireActivity().overridePendingTransition(0, 0)
                            requireActivity().finishAndRemoveTask()
                        }
                        Resource.Status.ERROR -> {
                            val builderError = DialogCustom.Builder(context)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_change_outlet))
                                .setDescription(it.message)
                                .build()
                            builderError.show()
                            loadingPgr.visibility = View.GONE
                            password.visibility = View.VISIBLE
                        }
                        Resource.Status.LOADING -> {
                            loadingPgr.visibility = View.VISIBLE
                            password.visibility = View.GONE
                        }
                        else -> {}
                    }
                }
            })
        }
        dialog.show()
    }

    /**
     * When the server lists outlets with incomplete data, a DialogUpdateOutlet listing them is
     * shown. An empty or null list, or any status other than SUCCESS, shows nothing.
     */
    private fun checkIncompleteOutletData() {
        outletViewModel.incompleDataOutlet.observe(viewLifecycleOwner, Observer { it ->
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        val data = it.data?.data ?: return@Observer
                        val itemListOutlet = ArrayList<Outlet>()
                        if (data.isNotEmpty()) {
                            itemListOutlet.addAll(data)
                            showOutletListDialog(itemListOutlet)
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    private fun showOutletListDialog(itemList: ArrayList<Outlet>) {
        DialogUpdateOutlet.show(
            childFragmentManager,
            getString(R.string.label_update_outlet),
            getString(R.string.label_subtitle_update_outlet),
            itemList
        )
    }


    /**
     * For account type 4, each resume checks again for outlets with incomplete data.
     */
    override fun onResume() {
        super.onResume()
        if (UserFunction.instance.accountTypeId == 4) {
            checkIncompleteOutletData()
        }
        // The receiver is registered each time the fragment resumes. It is unregistered in
        // onPause.
        activity?.registerReceiver(broadCastFcm, IntentFilter("RECEIVER_ORDER"))
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Both onPause and onDestroyView unregister, so the second call normally lands in this catch.
     */
    override fun onPause() {
        super.onPause()
        try {
            activity?.unregisterReceiver(broadCastFcm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            activity?.unregisterReceiver(broadCastFcm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every broadcast flags the bill list for refresh. Only an extra messageType of exactly
     * "order", compared case-sensitively unlike the notification check in onViewCreated, reloads
     * the summary, tiles and tabs.
     */
    private val broadCastFcm: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            orderViewModel.run {
                shouldRefreshListBills.value = true
            }
            val bundle = intent.extras
            bundle?.let {
                if (it.getString("messageType") == "order") {
                    getSummaryData()
                }
            }
        }
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate, so both must use the same names.
     */
    companion object {
        const val KEY_ITEM_LIST = "KEY_ITEM_LIST"
        const val KEY_OUTLET_ID_LIST = "KEY_OUTLET_ID_LIST"
        const val KEY_OUTLET_NAME_LIST = "KEY_OUTLET_NAME_LIST"
        const val KEY_IS_FIRST = "KEY_IS_FIRST"
    }
}
