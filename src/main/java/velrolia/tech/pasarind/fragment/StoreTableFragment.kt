/*
 * Shows the store's tables and payment points as a grid and turns each tap into order entry, a
 * bill list, or a QR download or share, with most actions gated on an open cashier log in the
 * login session. onViewCreated picks the title and header icon from the business group and account
 * role, builds the adapter with five click callbacks, then calls loadData for the list and
 * getDetailStore(false) to cache the outlet's status fields quietly. In selection mode (KEY_MODE
 * argument equal to 1) a tap writes the table id and label into the activity-scoped
 * StoreTableViewModel and pops back. The ptenStatus fields are shared: getDetailStore fills them
 * and checkOpenCloseCashier reads them to choose between the QR dialog and the unavailable notice.
 * sharingQr is set before downloadQrStore runs, and it still holds after a permission round trip
 * through SplashViewModel or through the settings screen and onResume.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.downloader.PRDownloader
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import java.io.File
import java.sql.Timestamp
import java.util.Locale

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.downloadImage
import velrolia.tech.pasarind.shareImage
import velrolia.tech.pasarind.adapter.ItemDecorationAlbumColumns
import velrolia.tech.pasarind.adapter.StoreTableDashboardAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account.AccountType
import velrolia.tech.pasarind.database.model.BusinessGroupType
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.fragment.dialog.DialogQris
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel

import timber.log.Timber

class StoreTableFragment : BaseFragment(){

    private lateinit var outletViewModel: OutletViewModel
    private lateinit var adapter: StoreTableDashboardAdapter
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Activity-scoped, like most of the view models below, so the selected table id and label
     * written here stay in the activity's store after this fragment pops back.
     */
    lateinit var storeTableViewModel: StoreTableViewModel
    private lateinit var mViewModel: SplashViewModel
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var orderViewModel: OrderViewModel

    /**
     * Bound in onPrepareOptionsMenu, and only for non-owner accounts, so it stays null until then;
     * the unread observer uses safe calls for that reason.
     */
    private var redCircle: View? = null
    private var countTextView: TextView? = null
    private var isError: Boolean = false
    /**
     * The adapter is built with this same list object, and loadData refills it in place and then
     * calls notifyDataSetChanged.
     */
    private var itemList: ArrayList<QrPoint> = ArrayList()
    /**
     * Stays true until the first SUCCESS or ERROR from loadData, so the shimmer placeholder shows
     * only before the first result and not on later reloads.
     */
    private var isFirst: Boolean = true
    private var errMsg: String = ""
    /**
     * Business group id from the store session, or 0 when there is no session; it drives the title
     * text, the adapter layout and how loadData orders entries.
     */
    private var businessGroup: Int = 0
    /**
     * Set to true just before the user is sent to the app settings screen; onResume reads it once,
     * clears it, and checks the permission again.
     */
    private var requestPermission: Boolean = false
    /**
     * Chooses the branch in downloadQrStore: true shares the image, false downloads it.
     */
    private var sharingQr: Boolean = false
    /**
     * Read from the KEY_MODE argument in onViewCreated; a missing argument leaves browse mode.
     */
    private var mode: Int = 0  //0 for browse, 1 for select

    /**
     * Registered for two actions in onResume. Each broadcast sets shouldRefreshListBills, which
     * the observer in onViewCreated turns into loadDataOnlyFromInternet. The local list is
     * reloaded only when the intent has extras and a view exists, because loadData needs
     * viewLifecycleOwner and requireView.
     */
    private val fcmBroadCast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            orderViewModel.shouldRefreshListBills.value = true

            val extras = intent.extras
            if (extras != null) {
                if (view != null) {
                    loadData()
                }
            }
        }
    }

    /**
     * These stay null until getDetailStore succeeds; a null code makes checkOpenCloseCashier fetch
     * the outlet detail before it picks a dialog.
     */
    private var ptenStatusCode: String? = null
    private var ptenStatusMessage: String? = null
    private var ptenStatusTitle: String? = null


    companion object {
        /**
         * Bundle key for the int mode argument; a value of 1 selects selection mode.
         */
        const val KEY_MODE = "KEY_MODE"
    }

    /**
     * Inflates the layout without attaching it to the parent.
     */
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_store_table, parent, false)


    /**
     * Wires the screen. The menu, title, view models and adapter are set first, then data loading
     * and the observers. defineOpenCloseCashier runs last so the start button reflects the current
     * cashier log.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabletSize: Boolean = resources.getBoolean(R.bool.isTablet)

        // A push that opened the app leaves its extras in UserFunction. For the order type
        // (compared ignoring case, so "ORDER" also matches) the extras are cleared before
        // navigating, so coming back to this screen does not open the order again.
        val extra = UserFunction.getInstance().fcmExtras
        extra?.apply {
            if (extra.messageType?.equals("order", true) == true) {
                val bundle = Bundle().apply {
                    putInt("orderId", extra.id)
                }
                UserFunction.getInstance().fcmExtras = null
                findNavController().navigate(
                    R.id.orderDetailSuccessFragment,
                    bundle
                )
            }
        }


        setHasOptionsMenu(true)
        // The containsKey check keeps the default browse mode when the argument is absent, since
        // getInt would return 0 anyway.
        if (arguments?.containsKey(KEY_MODE) == true) {
            mode = arguments?.getInt(KEY_MODE) ?: 0
        }
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)

        businessGroup = UserFunction.getInstance().loginStoreSession?.businessType?.businessGroupId ?: 0

        // Title rule: selection mode always shows the select-table title; in browse mode owners
        // get a title that differs between food-and-beverage and other groups, and every other
        // role gets the dashboard title.
        if (businessGroup == BusinessGroupType.FNB.id) {
            if (mode == 1) {
                requireView().findViewById<TextView>(R.id.pageTitleTxt)
                    ?.text = getString(R.string.dialog_title_select_table)
            } else {
                if (UserFunction.getInstance().accountTypeId == AccountType.ROLE_OWNER.accountTypeId) {
                    requireView().findViewById<TextView>(R.id.pageTitleTxt)
                        ?.text = getString(R.string.page_select_table)
                } else {
                    requireView().findViewById<TextView>(R.id.pageTitleTxt)
                        ?.text = getString(R.string.page_dashboard)
                }
            }
        } else {
            if (mode == 1) {
                requireView().findViewById<TextView>(R.id.pageTitleTxt)
                    ?.text = getString(R.string.dialog_title_select_table)
            } else {
                if (UserFunction.getInstance().accountTypeId == AccountType.ROLE_OWNER.accountTypeId) {
                    requireView().findViewById<TextView>(R.id.pageTitleTxt)
                        ?.text = getString(R.string.page_select_table_non_fnb)
                } else {
                    requireView().findViewById<TextView>(R.id.pageTitleTxt)
                        ?.text = getString(R.string.page_dashboard)
                }
            }
        }

        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        storeTableViewModel =
            ViewModelProvider(requireActivity()).get(StoreTableViewModel::class.java)
        customerViewModel = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        // Scoped to this fragment rather than the activity, so outlet detail requests are not
        // shared with other screens.
        outletViewModel = ViewModelProvider(this).get(OutletViewModel::class.java)

        // Owners get a back arrow that pops the back stack and no start-selling button; other
        // roles keep the menu icon and the visible button, whose click is bound later by
        // defineOpenCloseCashier.
        if (UserFunction.getInstance().accountTypeId == AccountType.ROLE_OWNER.accountTypeId) {
            requireView().findViewById<ImageView>(R.id.menuIconImg)
                ?.setImageResource(R.drawable.back_icon)
            leftMenuLyt?.setOnClickListener { findNavController().popBackStack() }
            requireView().findViewById<Button>(R.id.startSoldBtn)?.visibility = GONE
        } else {
            requireView().findViewById<ImageView>(R.id.menuIconImg)
                ?.setImageResource(R.drawable.menu_icon)
            requireView().findViewById<Button>(R.id.startSoldBtn)?.visibility = VISIBLE
        }

        // The five lambdas each receive an int and the tapped QrPoint. In order: open a table,
        // continue without a table, show bills, get the QR image, and start a quick-pay sale.
        adapter = StoreTableDashboardAdapter(
            requireContext(),
            itemList,
            businessGroup,
            { i, item ->
                if (item.idServer != null) {
                    // In selection mode the table goes back to the caller through the view model,
                    // and no cashier check applies.
                    if (mode == 1) {
                        storeTableViewModel.selectedStoreTableId.value = item.idServer!!
                        storeTableViewModel.selectedStoreTableName.value = item.label
                        findNavController().popBackStack()
                    } else {
                        // A table with no orders starts a new transaction with the table
                        // preselected; a table with orders opens its bill list, but only when a
                        // cashier log is open.
                        if (item.totalOrder == 0) {
                            storeTableViewModel.selectedStoreTableId.value = item.idServer!!
                            storeTableViewModel.selectedStoreTableName.value = item.label
                            checkOpenCloseCashier(R.id.transactionFragment, false)
                        } else {
                            // With no login session at all the tap does nothing.
                            if (UserFunction.getInstance().loginSession != null) {
                                if (UserFunction.getInstance().loginSession?.cashierLog != null) {
                                    val fm: FragmentTransaction = childFragmentManager.beginTransaction()
                                    // Removing an earlier dialog with the same tag in the same
                                    // transaction keeps repeated taps from stacking bill lists.
                                    val prev = childFragmentManager.findFragmentByTag("dialogListBill")
                                    if (prev != null) {
                                        fm.remove(prev)
                                    }
                                    fm.addToBackStack(null)

                                    // Create and show the dialog.
                                    val newFragment = DialogListBillFragment.newInstance(item.idServer, item.label)
                                    newFragment.setListener(StoreTableBillDialogSelectListener(this, item))
                                    newFragment.show(fm, "dialogListBill")
                                } else {
                                    dialogOpenCloseCashier()
                                }
                            }
                        }
                    }
                } else {
                    // Entries with no server id cannot be used for orders, so the user only sees a
                    // toast.
                    Utils.showToast(
                        requireContext(),
                        requireContext().getString(R.string.label_table_cannot_be_use)
                    )
                }
            },
            { i, item ->
                if (mode == 1) {
                    storeTableViewModel.selectedStoreTableId.value = null
                    storeTableViewModel.selectedStoreTableName.value = null
                    findNavController().popBackStack()
                } else {
                    if (item.totalOrder == 0) {
                        storeTableViewModel.selectedStoreTableId.value = null
                        storeTableViewModel.selectedStoreTableName.value = null
                        checkOpenCloseCashier(R.id.transactionFragment, false)
                    } else {
                        if (UserFunction.getInstance().loginSession != null) {
                            if (UserFunction.getInstance().loginSession?.cashierLog != null) {
                                // This bill list goes through the activity's fragment manager
                                // under the "dialog" tag, not through the child manager used by
                                // the first callback.
                                activity?.let {
                                    it.supportFragmentManager?.apply {
                                        val fm: FragmentTransaction =
                                            it.supportFragmentManager.beginTransaction()
                                        val prev = it.supportFragmentManager.findFragmentByTag("dialog")
                                        if (prev != null) {
                                            fm.remove(prev)
                                        }
                                        fm.addToBackStack(null)

                                        // Create and show the dialog.
                                        val newFragment =
                                            DialogListBillFragment.newInstance(item.idServer, item.label)
                                        newFragment.setListener(StoreTableBillDialogNoItemListener(this@StoreTableFragment))
                                        newFragment.show(fm, "dialog")
                                    }
                                }
                            } else {
                                dialogOpenCloseCashier()
                            }
                        }
                    }
                }
            },
            { i, item ->
                if (item.totalOrder == 0) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.empty_bill),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    if (UserFunction.getInstance().loginSession != null) {
                        if (UserFunction.getInstance().loginSession?.cashierLog != null) {
                            activity?.let {
                                val fm: FragmentTransaction =
                                    it.supportFragmentManager.beginTransaction()
                                val prev = it.supportFragmentManager.findFragmentByTag("dialog")
                                if (prev != null) {
                                    fm.remove(prev)
                                }
                                fm.addToBackStack(null)

                                // Create and show the dialog.
                                val newFragment =
                                    DialogListBillFragment.newInstance(item.idServer, item.label, 1)
                                newFragment.setListener(StoreTableBillDialogListener(this@StoreTableFragment, item))
                                newFragment.show(fm, "dialog")
                            }
                        } else {
                            dialogOpenCloseCashier()
                        }
                    }
                }
            },
            { i, item ->
                if (item.idServer != null) {
                    // An int of 1 means share and anything else means download; sharingQr is set
                    // before downloadQrStore reads it. Only the share path checks the storage
                    // permission first.
                    sharingQr = i == 1
                    if (i == 1) {
                        if (!checkPermission()) {
                            requestPermission()
                        } else {
                            downloadQrStore()
                        }
                    } else {
                        downloadQrStore()
                    }
                }
            },
            { i, item ->
                if (mode == 1) {
                    storeTableViewModel.selectedStoreTableId.value = null
                    storeTableViewModel.selectedStoreTableName.value = null
                    findNavController().popBackStack()
                } else {
                    checkOpenCloseCashier(R.id.transactionFragment, true)
                }
            })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter

        // Tablets get three columns with 20dp spacing and phones two columns with 10dp; the column
        // count given to the decoration must match the layout manager's span count.
        if (tabletSize) {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()
            val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacer_grid_view_20dp)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                ?.addItemDecoration(ItemDecorationAlbumColumns(spacingInPixels, 3))
        } else {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()
            val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacer_grid_view_10dp)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                ?.addItemDecoration(ItemDecorationAlbumColumns(spacingInPixels, 2))
        }

        loadData()
        // Quiet prefetch with openDialog false: it only caches the status fields, so a later
        // quick-pay tap can skip the network call.
        getDetailStore(false)
        requireView().findViewById<Button>(R.id.refreshBtn)?.setOnClickListener {
            loadData()
        }
        // Fired by fcmBroadCast; null and false values are ignored.
        orderViewModel.shouldRefreshListBills.observe(viewLifecycleOwner) { shouldRefreshBills ->
            if (shouldRefreshBills != null && shouldRefreshBills) {
                loadDataOnlyFromInternet()
            }
        }
        // Unread badge: a null or non-positive count hides the red circle; for example 150 shows
        // "99+" and 7 shows "7".
        loginViewModel.notReadMessage.observe(viewLifecycleOwner) { count ->
            when {
                count == null -> redCircle?.visibility = View.INVISIBLE
                count > 0 -> {
                    redCircle?.visibility = View.VISIBLE
                    countTextView?.text = if (count <= 99) "$count" else "99+"
                }
                else -> redCircle?.visibility = View.INVISIBLE
            }
        }

        // The activity forwards permission results through the shared SplashViewModel; only the
        // request code that requestPermission sends is handled here.
        mViewModel.requestCode.observe(viewLifecycleOwner) { rc ->
            if (rc != null && rc == 64207) {
                permissionResult()
            }
        }

        // The downloader library must be initialised before any download helper uses it.
        PRDownloader.initialize(requireContext());
        defineOpenCloseCashier()
    }

    /**
     * Shared gate for starting a sale. With a cashier log it either navigates to fragmentId or,
     * for qris, picks a dialog from the cached status. Without a log it tells the user to open the
     * cashier. Without a login session it does nothing.
     */
    internal fun checkOpenCloseCashier(
        fragmentId: Int = R.id.transactionFragment,
        qris: Boolean = false
    ) {
        if (UserFunction.getInstance().loginSession != null) {
            if (UserFunction.getInstance().loginSession?.cashierLog != null) {
                if (!qris) findNavController().navigate(fragmentId)
                else {
                    // No status cached yet: fetch it with openDialog true, and getDetailStore
                    // makes the same "00" choice once the data arrives.
                    if (ptenStatusCode == null) {
                        getDetailStore(true)
                    } else {
                        // Code "00" opens the store QR dialog; any other code shows the
                        // not-yet-available notice.
                        if (ptenStatusCode != "00") {
                            openDialogQris()
                        } else {
                            dialogQrStore()
                        }
                    }
                }
            } else {
                // OK and cancel both lead to the open-cashier dialog, so dismissing this notice
                // still offers to open the cashier.
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(
                        requireContext().getString(R.string.dialog_title_open_cashier).uppercase(
                            Locale.US
                        )
                    )
                    .setDescription(requireContext().getString(R.string.err_dialog_must_open_cashier))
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
                    .show()
            }
        }
    }

    /**
     * The same open-cashier notice as in checkOpenCloseCashier, shown without session checks;
     * callers have already checked for a session and a missing cashier log.
     */
    fun dialogOpenCloseCashier() {
        DialogCustom.Builder(requireContext())
            .setStatus(false)
            .setTitle(
                requireContext().getString(R.string.dialog_title_open_cashier).uppercase(
                    Locale.US
                )
            )
            .setDescription(requireContext().getString(R.string.err_dialog_must_open_cashier))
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
            .show()
    }

    /**
     * Binds the start button to the cashier state: with a log it goes straight to the transaction
     * screen, without one it opens the open-cashier dialog. With no login session the button keeps
     * its layout text and has no click.
     */
    fun defineOpenCloseCashier() {
        if (UserFunction.getInstance().loginSession != null) {
            if (UserFunction.getInstance().loginSession?.cashierLog != null) {
                Timber.e("CASHIER LOG 1")
                requireView().findViewById<Button>(R.id.startSoldBtn).text =
                    resources.getString(R.string.btn_mulai_jualan)
                requireView().findViewById<Button>(R.id.startSoldBtn)
                    ?.setOnClickListener { findNavController().navigate(R.id.transactionFragment) }
            } else {
                Timber.e("CASHIER LOG 2")
                requireView().findViewById<Button>(R.id.startSoldBtn).text =
                    resources.getString(R.string.btn_open_cashier)
                requireView().findViewById<Button>(R.id.startSoldBtn)
                    .setOnClickListener { openDialogOpenCashier() }
            }
        }
    }


    /**
     * On success the listener keeps the new cashier log in the session and rebinds the start
     * button; a failure is shown as a toast. Either way the dialog closes.
     */
    private fun openDialogOpenCashier() {
        // A child-fragment dialog under its own tag; any earlier instance is removed first so only
        // one is open.
        val fm: FragmentTransaction = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialogOpenCashier")
        if (prev != null) {
            fm.remove(prev)
        }
        fm.addToBackStack(null)

        // Create and show the dialog.
        val dialogFragment: DialogOpenCashierFragment = DialogOpenCashierFragment.newInstance()
        // The listener gets both the dialog and this fragment, so it can close the dialog and
        // update the start button.
        dialogFragment.setInterface(StoreTableOpenCashierListener(dialogFragment, this))
        dialogFragment.show(fm, "dialogOpenCashier")
    }

    /**
     * Asks the view model to add the next table without user input; success shows a snackbar with
     * the new label (empty if the label is missing), and loading and error states show nothing.
     */
    private fun addTableAutomatically() {
        storeTableViewModel.addTableAutomatically().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        view?.let { v ->
                            Snackbar.make(
                                v,
                                getString(
                                    R.string.success_add_table,
                                    it.data?.label ?: ""
                                ),
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }

                    else -> {}
                }
            }
        })
    }

    /**
     * Manual path for adding a table, used when the automatic-add setting is off.
     */
    private fun addTableDialog() {
        activity?.let {
            val fm: FragmentTransaction = it.supportFragmentManager.beginTransaction()
            val prev = it.supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                fm.remove(prev)
            }
            fm.addToBackStack(null)

            // Create and show the dialog.
            val newFragment = DialogAddTableFragment()
            newFragment.show(fm, "dialog")
        }
    }

    /**
     * Observes the table list for the view lifecycle and switches among the shimmer, list and
     * error layouts by resource status.
     */
    private fun loadData(
    ) {
        storeTableViewModel.getAll().observe(viewLifecycleOwner) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerStoreTableLyt)?.visibility = GONE
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerStoreTableLyt)?.stopShimmer()
                        requireView().findViewById<RelativeLayout>(R.id.successLyt)?.visibility = VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = GONE

                        // The list is emptied and the adapter told before refilling, so both agree
                        // even if the rebuild adds nothing.
                        it.data?.let { tableList ->
                            itemList.clear()
                            adapter.notifyDataSetChanged()

                            // Food-and-beverage stores show three fixed-label entries first, in a
                            // fixed order, followed by every other entry in source order. Example:
                            // [A, fixed3, B, fixed1] becomes [fixed1, fixed3, A, B]. If a fixed
                            // label appears twice, findLast keeps only the later copy and the
                            // filter drops both copies from the rest.
                            if (businessGroup == BusinessGroupType.FNB.id) {
                                val bayarindIndomaret = tableList.findLast { tlist ->
                                    (tlist.label == "Bayarind")
                                }
                                bayarindIndomaret?.let { it1 -> itemList.add(it1) }
                                val bayarindWeb = tableList.findLast { tlist ->
                                    (tlist.label == "Bayarind-Web")
                                }
                                bayarindWeb?.let { it1 -> itemList.add(it1) }

                                val qris = tableList.findLast { tlist ->
                                    (tlist.label == "QRIS")
                                }
                                qris?. let { it1 -> itemList.add(it1) }

                                // Filter elements that meet the condition
                                val filteredList = tableList.filter { tlist ->
                                    tlist.label != "Bayarind" && tlist.label != "Bayarind-Web" && tlist.label != "QRIS"
                                }

                                // Add the remaining elements if there are any
                                if (filteredList.isNotEmpty()) {
                                    itemList.addAll(filteredList)
                                }
                            } else {
                                // Other business groups show only the second fixed-label entry
                                // plus every entry whose idServer is -1, in source order.
                                val bayarindWeb = tableList.findLast { tlist ->
                                    (tlist.label == "Bayarind-Web")
                                }
                                bayarindWeb?.let { it1 -> itemList.add(it1) }
                                tableList.forEach { tlist ->
                                    if (tlist.idServer == -1) {
                                        itemList.add(tlist)
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged()
                            isError = false
                        }
                            ?: run {
                                isError = true
                                errMsg = getString(R.string.empty_table)
                            }

                        Timber.e("DATA QR : " + Gson().toJson(itemList))
                        isFirst = false
                    }

                    // Later reloads skip the shimmer, so the list already on screen stays visible
                    // while refreshing.
                    Resource.Status.LOADING -> {
                        if (isFirst) {
                            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerStoreTableLyt)?.visibility = VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.successLyt)?.visibility = GONE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = GONE
                            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerStoreTableLyt)?.startShimmer()
                        }
                    }

                    // Shows the connection-failure icon and text; isFirst becomes false so a retry
                    // from the refresh button does not bring back the shimmer.
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerStoreTableLyt)?.visibility = GONE
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerStoreTableLyt)?.stopShimmer()
                        requireView().findViewById<RelativeLayout>(R.id.successLyt)?.visibility = GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                            .setImageResource(R.drawable.failed_connect_icon)
                        errMsg = getString(R.string.failed_connect)
                        requireView().findViewById<TextView>(R.id.errorTxt).text = errMsg
                        isError = true
                        isFirst = false
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Fetches the outlet detail and caches its three status fields. With openDialog true it also
     * shows a loading dialog and then opens the QR or unavailable dialog; with false it only
     * caches. An error shows a dialog in both modes.
     */
    private fun getDetailStore(openDialog: Boolean = true) {
        val sId = UserFunction.getInstance().storeId
        outletViewModel.getDetailOutlet(sId.toInt()).observe(viewLifecycleOwner) { res ->
            if (res != null) {
                when (res.status) {
                    Resource.Status.SUCCESS -> {
                        // The loading dialog is shown only in openDialog mode, so it is hidden
                        // only in that mode too.
                        if (openDialog) Utils.hideLoadingDialog()
                        res.data?.let {
                            ptenStatusCode = it.ptenStatusCode
                            ptenStatusMessage = it.ptenStatusMessage
                            ptenStatusTitle = it.ptenStatusTitle
                            if (openDialog) {
                                if (ptenStatusCode != "00") {
                                    openDialogQris()
                                } else {
                                    dialogQrStore()
                                }
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                        if (openDialog) Utils.hideLoadingDialog()
                        // Both listener methods are empty; the dialog only reports the server
                        // message.
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(
                                requireContext().getString(R.string.err_dialog_title_error)
                                    .uppercase(
                                        Locale.US
                                    )
                            )
                            .setDescription(res.message)
                            .setListener(object : DialogCustom.DialogCustomListener {
                                override fun setOnOkListener() {

                                }

                                override fun setOnCancelListener() {

                                }
                            })
                            .setPositiveButton(resources.getString(R.string.btn_dialog_ok))
                            .build()
                            .show()
                    }

                    Resource.Status.LOADING -> {
                        if (openDialog) Utils.showLoadingDialog(requireContext())
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Plain Dialog with the store QR. Glide is told to skip both its disk and memory caches, so
     * each opening loads the image from the server again.
     */
    private fun dialogQrStore() {
        val builder = Dialog(requireContext(), R.style.AppTheme_dialog_style)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)

        builder.setContentView(R.layout.fragment_dialog_qr_store)
        builder.setCancelable(true)
        builder.setCanceledOnTouchOutside(true)

        val mImageQr: ImageView = builder.findViewById(R.id.qrIv)
        val downloadBtn: TextView = builder.findViewById(R.id.downloadBtn)
        val shareBtn: TextView = builder.findViewById(R.id.shareBtn)
        val txtTitleHeader: TextView = builder.findViewById(R.id.tvTitleHeader)
        Glide.with(requireActivity())
            .load("https://api.market-pos.example/api/qr/storeQrCashier?data=${UserFunction.getInstance().loginStoreQr}")
            .centerCrop()
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
            )
            .into(mImageQr)

        // The download and share buttons differ only in sharingQr; both check the storage
        // permission and let permissionResult or onResume continue after a request.
        downloadBtn.setOnClickListener {
            sharingQr = false
            // Check if we have write permission
            if (!checkPermission()) {
                requestPermission()
            } else {
                downloadQrStore()
            }
        }

        // Falls back to an empty header when no store name is stored.
        txtTitleHeader.text = UserFunction.getInstance().loginStoreName ?: ""

        shareBtn.setOnClickListener { _ ->
            sharingQr = true
            if (!checkPermission()) {
                requestPermission()
            } else {
                downloadQrStore()
            }
        }

        builder.show()
    }

    /**
     * Notice shown when the status code is not "00"; the dialog reuses the child-fragment tag
     * pattern so only one copy is open.
     */
    private fun openDialogQris() {
        val fm: FragmentTransaction = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialogQris")
        if (prev != null) {
            fm.remove(prev)
        }
        fm.addToBackStack(null)

        // Create and show the dialog.
        val dialogFragment: DialogQris = DialogQris.newInstance(
            "-1",
            getString(R.string.fitur_qris_anda_belum_tersedia),
            getString(R.string.mohon_lengkapi_data_anda)
        )
        // Cancel only dismisses; save does nothing here.
        dialogFragment.setInterface(StoreTableQrisListener(dialogFragment))
        dialogFragment.show(fm, "dialogQris")
    }

    /**
     * Only asks Utils to fetch tables and transactions again; it changes no views here.
     */
    private fun loadDataOnlyFromInternet() {
        Utils.grabDataTable(requireContext())
        Utils.grabDataTransaction(requireContext())
    }

    /**
     * The notification item uses a custom action view, which does not raise normal item clicks;
     * performIdentifierAction forwards the click so onOptionsItemSelected handles it. Owners lose
     * the item, so onPrepareOptionsMenu skips the badge for them.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.menuInflater?.inflate(R.menu.store_table_menu, menu)
        val notifMenuItem: MenuItem = menu.findItem(R.id.actionNotif)
        notifMenuItem.actionView.setOnClickListener {
            menu.performIdentifierAction(notifMenuItem.itemId, 0)
        }
        if (UserFunction.getInstance().accountTypeId == AccountType.ROLE_OWNER.accountTypeId) {
            menu.removeItem(notifMenuItem.itemId)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * True only when write-external-storage is granted.
     */
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(
            requireContext()!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The request code must match the value the requestCode observer in onViewCreated checks, or
     * the result is never handled.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity()!!,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            64207
        )
    }

    /**
     * Handles the forwarded result. A missing or empty result array is ignored. A single denied
     * entry counts as refused; a full grant goes straight to downloadQrStore with the saved
     * sharingQr.
     */
    private fun permissionResult() {
        val grantResults: IntArray = mViewModel.grantResults.value ?: return
        if (grantResults.isEmpty())
            return
        var isPermitted = true
        var isDenied = false
        grantResults.forEach {
            if (it == PackageManager.PERMISSION_DENIED) {
                isPermitted = false
                return@forEach
            }
        }

        // When the rationale call returns true, the system can still ask, so OK requests again.
        // When it returns false, the system will not show the prompt, so OK opens the settings
        // screen instead. Cancel in either dialog flags an error on SplashViewModel.
        if (!isPermitted) {
            isDenied = ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            if (isDenied) {
                ConfirmationDialog.Builder(requireContext())
                    .setTitle(
                        getString(R.string.dialog_title_read_phone_state)
                    )
                    .setDescription(
                        getString(
                            R.string.dialog_description_request_permission_download,
                            getString(R.string.app_name)
                        )
                    )
                    .setOkText(getString(R.string.btn_dialog_default_yes))
                    .setCancelText(getString(R.string.btn_dialog_default_no))
                    .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                        override fun setOnOkListener() {
                            requestPermission()
                        }

                        override fun setOnCancelListener() {
                            mViewModel.isError().value = true
                        }

                    })
                    .build()
                    .show()
            } else {
                ConfirmationDialog.Builder(requireContext())
                    .setTitle(
                        getString(R.string.dialog_title_read_phone_state)
                    )
                    .setDescription(
                        getString(
                            R.string.dialog_description_request_permission_download,
                            getString(R.string.app_name)
                        )
                    )
                    .setOkText(getString(R.string.btn_dialog_default_yes))
                    .setCancelText(getString(R.string.btn_dialog_default_no))
                    .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                        override fun setOnOkListener() {
                            directToAllowedPermissionManualy()
                        }

                        override fun setOnCancelListener() {
                            mViewModel.isError().value = true
                        }
                    })
                    .build()
                    .show()
            }
        } else {
            downloadQrStore()
        }
    }

    /**
     * Sets requestPermission before leaving so onResume checks the grant on return. MIUI devices
     * use a helper; others open this package's details page in system settings.
     */
    private fun directToAllowedPermissionManualy() {
        context?.let { c ->
            requestPermission = true
            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(c)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                val uri =
                    Uri.fromParts("package", requireActivity()!!.packageName, null)
                intent.data = uri
                startActivity(intent)
            }

        }
    }

    /**
     * Builds the QR URL with the extra pten=1 parameter and a file name from the store name and
     * the current millis. For example, name "Store" and millis 1234 give "Store_1234.jpg", and a
     * null name gives "null_1234.jpg".
     */
    private fun downloadQrStore() {
        val url =
            "https://api.market-pos.example/api/qr/storeQrCashier?data=${UserFunction.getInstance().loginStoreQr}&pten=1"

        val fileName =
            UserFunction.getInstance().loginStoreName + "_" + Timestamp(System.currentTimeMillis()).time + ".jpg"
        if (sharingQr) {

            // The share helper reports status 0 as a failure, which shows an error dialog; other
            // statuses show nothing here.
            shareImage(url, "") { status ->
                if (status == 0) {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle("QR Code")
                        .setDescription("Failed Share Image")
                        .build()
                        .show()
                }
            }
        } else {
            // The downloadImage callback is moved to the UI thread before any dialog is built; a
            // null uri means the download failed.
            downloadImage(url) { image_uri ->
                if (image_uri != null) {
                    requireActivity()!!.runOnUiThread {
                        ConfirmationDialog.Builder(requireContext())
                            .setTitle("Download QR Code")
                            .setDescription("QR Code successfully downloaded, do you want to direct to this file ?")
                            .setOkText(getString(R.string.btn_dialog_default_yes))
                            .setCancelText(getString(R.string.btn_dialog_default_no))
                            .setListener(
                                object : ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        try {
                                            // OK tries to open the saved image through a content
                                            // picker; if no app handles it, the exception is only
                                            // printed.
                                            val openFolderIntent =
                                                Intent(Intent.ACTION_GET_CONTENT).setDataAndType(
                                                    image_uri,
                                                    "image/*"
                                                )
                                            startActivity(openFolderIntent)

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }

                                    override fun setOnCancelListener() {}
                                }
                            )
                            .build()
                            .show()

                        // In addition to the helper's copy, the same URL is queued with the system
                        // DownloadManager into the public Downloads folder under fileName; a
                        // failure here is only logged.
                        try {
                            val uri = Uri.parse(url)
                            val request = DownloadManager.Request(uri)
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) // Visibility of the download Notification
                                .setTitle("Download") // Title of the Download Notification
                                .setDescription("image downloading") // Description of the Download Notification
                                .setAllowedOverRoaming(false) // Set if download is allowed on roaming network
                                .setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS,
                                    fileName
                                ) // Set the local download Folder on your device

                            val downloadManager =
                                requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            downloadManager.enqueue(request)
                            Timber.e("sukses download dm")
                        } catch (e: Exception) {
                            Timber.e("oerror dwonload dm: ${e.message}")
                        }
                    }
                } else {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle("QR Code")
                        .setDescription("Failed Share Image")
                        .build()
                        .show()
                }
            }
        }
    }

    /**
     * Add table goes the automatic way when the store setting allows it, otherwise through the
     * manual dialog. Returning true for every item, including unknown ids, marks all of them as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionAddTable -> {
                if (UserFunction.getInstance().addTableSetting) {
                    addTableAutomatically()
                } else {
                    addTableDialog()
                }
            }

            R.id.actionNotif -> {
                findNavController().navigate(R.id.notificationFragment)
            }

            R.id.actionQrStore -> {
                dialogQrStore()
            }
        }
        return true
    }

    /**
     * Skipped for owners because onCreateOptionsMenu removed the notification item. The badge
     * starts from the count stored in UserFunction, and the notReadMessage observer updates it
     * later through the same views.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (UserFunction.getInstance().accountTypeId != AccountType.ROLE_OWNER.accountTypeId) {
            val alertMenuItem = menu.findItem(R.id.actionNotif)
            redCircle = alertMenuItem.actionView.findViewById(R.id.view_alert_red_circle)
            countTextView = alertMenuItem.actionView.findViewById(R.id.view_alert_count_textview)
            val notReadCount = UserFunction.getInstance().notReadMessage
            if (notReadCount > 0) {
                redCircle?.visibility = View.VISIBLE
                countTextView?.text =
                    if (notReadCount <= 99) String.format(Locale.US, "%d", notReadCount) else "99+"
            } else {
                redCircle?.visibility = View.INVISIBLE
            }
        }

        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Receivers are registered on the activity for order and invoice actions, so pushes refresh
     * the list only while this screen is resumed.
     */
    override fun onResume() {
        super.onResume()

        // The receivers are removed in onPause. That call is wrapped because unregisterReceiver
        // throws for a receiver that is not registered.
        requireActivity().registerReceiver(fcmBroadCast, IntentFilter("RECEIVER_ORDER"))
        requireActivity().registerReceiver(fcmBroadCast, IntentFilter("RECEIVER_INVOICE"))
        // On return from the settings screen the flag is cleared first so the check runs only
        // once. Still missing permission shows a notice and sets the permission error on
        // SplashViewModel; a grant continues the pending download or share.
        context?.let { c ->
            if (requestPermission) {
                requestPermission = false
                if (!checkPermission()) {
                    DialogCustom.Builder(c)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(
                            getString(R.string.err_permission_download_qr)
                        )
                        .build()
                        .show()
                    mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    mViewModel.isError().value = true
                } else {
                    downloadQrStore()
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            // The unregister call is wrapped because Android throws for a receiver that is not
            // registered.
            requireActivity().unregisterReceiver(fcmBroadCast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            requireActivity().unregisterReceiver(fcmBroadCast)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The permission and activity-result values are cleared because LiveData hands its last
        // value to new observers, so the next instance of this screen would otherwise handle an
        // old result.
        if (this::mViewModel.isInitialized) {
            mViewModel.apply {
                grantResults.value = null
                requestCode.value = null
                requestCodeActivityResult.value = null
            }
        }
        // Deletes this package's image folder, on external storage when it is mounted and in the
        // cache directory otherwise; errors are only printed.
        activity?.let { context ->
            try {
                val packageName = context.packageName
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val dirImage = File(Environment.getExternalStorageDirectory(), "$packageName/image")
                    if (dirImage.exists())
                        Utils.deleteDirectory(dirImage)
                } else {
                    val dirImage = File(context.cacheDir, "$packageName/image")
                    if (dirImage.exists())
                        Utils.deleteDirectory(dirImage)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
