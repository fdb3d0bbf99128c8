/*
 * Shows the signed-in dashboard: a side drawer with a profile header and a menu list, next to a
 * nested navigation host whose start screen depends on the account role and the screen size.
 * onViewCreated gets the activity-scoped view models, registers a local printer broadcast receiver
 * (removed again in onDestroyView), sets up the drawer for roles other than kitchen, fills the
 * header from the current session and, for owners, may show a campaign dialog. The menu list is
 * refilled from PrimaryViewModel data, and a menu click either navigates inside the nested host or
 * starts logout. onResume runs an access check that logs out when the check returns no key, or
 * returns an error code other than 500 and 503.
 */
package velrolia.tech.pasarind.fragment

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Random

import kotlinx.android.synthetic.main.fragment_dashboard.view.*

import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.NavigationMenuAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.PrinterResponse
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.AccessCampaign
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.NavigationMenuModel
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.PrimaryViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

import timber.log.Timber

class DashboardFragment : BaseFragment() {

    private lateinit var primaryVm: PrimaryViewModel
    /**
     * Assigned only in the non-kitchen branch of onViewCreated and points at the nested dashboard
     * host. The profile clicks, the campaign callback and the menu clicks all read it, so using it
     * before that assignment, or for a kitchen account, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var navigationMenuAdapter: NavigationMenuAdapter
    /**
     * This list is the one the adapter holds. It is cleared and refilled in place so the adapter
     * keeps seeing the same list object.
     */
    private val navMenuList = ArrayList<NavigationMenuModel>()

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var mViewModel: SplashViewModel

    /**
     * toggle lives in the companion, so it outlives any single fragment instance, and each
     * settingDrawer call replaces it.
     */
    companion object Factory {

        lateinit var toggle: ActionBarDrawerToggle
        /**
         * The smallest scale of the page when the drawer is fully open: at a slide offset of 1 the
         * page shrinks to 70%.
         */
        const val END_SCALE = 0.7f
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_dashboard, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every view model comes from the activity's store, so other fragments of the same
        // activity share it and it survives re-creation of this fragment's view.
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        primaryVm = ViewModelProvider(requireActivity()).get(PrimaryViewModel::class.java)
        outletViewModel =
            ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        // Registered once per created view. The matching unregister in onDestroyView keeps the
        // count at one registration per view.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(receiverConnectPrinter, IntentFilter("RECEIVER_CONNECT_PRINTER"))

        // A true value unlocks the drawer, which undoes the lock that checkIncompleteOutletData
        // sets for owners with incomplete outlets.
        outletViewModel.wasComplete.observe(viewLifecycleOwner) {
            if (it == true) {
                requireView().mDrawerLayout?.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED
                )
            }
        }

        // Kitchen accounts get no toggle and no menu list. Their drawer is locked closed and
        // painted with the page background.
        if (UserFunction.instance.accountTypeId != Account.AccountType.ROLE_KITCHEN.accountTypeId) {
            settingDrawer()


            // Looks up the NavController of the view with this id in the activity, which is the
            // nested dashboard host, not the controller that hosts this fragment.
            navController =
                Navigation.findNavController(requireActivity(), R.id.dashboard_navigation)
            settingMenuNavigation()

            // Only owners check for incomplete outlet data, and that check can lock the drawer
            // again.
            if (UserFunction.instance.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) {
                checkIncompleteOutletData()
            }


        } else {
            requireView().mDrawerLayout?.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            )
            requireView().mDrawerLayout?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.pageBackground
                )
            )
        }

        val isTablet = resources.getBoolean(R.bool.isTablet)
        if (isTablet) {
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        requireView().avatarLyt?.setOnClickListener {
            requireView().mDrawerLayout?.closeDrawer(GravityCompat.START)
            navController.navigate(R.id.profileFragment)
        }

        requireView().fullnameTxt?.setOnClickListener {
            requireView().mDrawerLayout?.closeDrawer(GravityCompat.START)
            navController.navigate(R.id.profileFragment)
        }

        requireView().storeNameTxt?.setOnClickListener {
            requireView().mDrawerLayout?.closeDrawer(GravityCompat.START)
            navController.navigate(R.id.profileFragment)
        }

        // With no saved local logo file, the logo is converted from the login logo URL. An empty
        // string is passed when that URL is null.
        if (UserFunction.instance.fileStoreLogoPath.isNullOrEmpty()) {
            Utils.changeToBitmap(requireContext(), UserFunction.instance.loginStoreLogoUrl ?: "")
        }


        (childFragmentManager.findFragmentById(R.id.dashboard_navigation) as NavHostFragment?)?.let { host ->
            val inflater = host.navController.navInflater
            // The graph is inflated and given its start destination before it is assigned, because
            // assigning a graph to a NavController navigates to that graph's start destination.
            val graph = inflater.inflate(R.navigation.dashboard_navigation)

            // Tablet and phone differ only for owners and unknown roles (dashboardMenuFragment or
            // dashboardMenuFragmentNew). Supervisors and cashiers start at storeTableFragment and
            // kitchen accounts at kitchen on both.
            if (isTablet) {
                when (UserFunction.instance.accountTypeId) {
                    Account.AccountType.ROLE_OWNER.accountTypeId -> {
                        graph.setStartDestination(R.id.dashboardMenuFragment)
                    }
                    Account.AccountType.ROLE_SUPERVISOR.accountTypeId -> {
                        graph.setStartDestination(R.id.storeTableFragment)
                    }
                    Account.AccountType.ROLE_CASHIER.accountTypeId -> {
                        graph.setStartDestination(R.id.storeTableFragment)
                    }
                    Account.AccountType.ROLE_KITCHEN.accountTypeId -> {
                        graph.setStartDestination(R.id.kitchen)
                    }
                    else -> graph.setStartDestination(R.id.dashboardMenuFragment)
                }
            } else {
                when (UserFunction.instance.accountTypeId) {
                    Account.AccountType.ROLE_OWNER.accountTypeId -> {
                        graph.setStartDestination(R.id.dashboardMenuFragmentNew)
                    }
                    Account.AccountType.ROLE_SUPERVISOR.accountTypeId -> {
                        graph.setStartDestination(R.id.storeTableFragment)
                    }
                    Account.AccountType.ROLE_CASHIER.accountTypeId -> {
                        graph.setStartDestination(R.id.storeTableFragment)
                    }
                    Account.AccountType.ROLE_KITCHEN.accountTypeId -> {
                        graph.setStartDestination(R.id.kitchen)
                    }
                    else -> graph.setStartDestination(R.id.dashboardMenuFragmentNew)
                }
            }

            host.navController.graph = graph
        }

        // Fills the drawer header each time the shared session changes. A null session leaves the
        // header as it is.
        loginViewModel.currenAccount.observe(viewLifecycleOwner, { session ->
            if (session != null) {
                val account = session.account
                // Empty when there is no account. Owners show the owner role's constant name, and
                // every other role shows the account's own type name.
                val accountTypeName =
                    if (account == null) {
                        ""
                    } else {
                        requireView().fullnameTxt?.text = account.name
                        val name = if (account.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) {
                            Account.AccountType.ROLE_OWNER.accountTypeName
                        } else {
                            account.accountTypeName.toString()
                        }

                        if (account.avatar?.isNotEmpty() == true) {
                            // nextInt(8999) gives 0..8998, so the query value lies in 1000..9998.
                            // A different URL gives Glide a new cache key, so a changed avatar is
                            // more likely to be fetched again than taken from the cache.
                            val uuid = (Random().nextInt(8999) + 1000)
                            val url =
                                UserFunction.instance.assetUrl + account.avatar + "?time=" + uuid
                            Glide.with(requireActivity())
                                .load(url)
                                .apply(RequestOptions.circleCropTransform())
                                .into(requireView().avatarImg)
                        }
                        name
                    }

                // The status label comes from UserFunction's stored login status, not from the
                // session being observed.
                requireView().statusNameTxt?.text =
                    if (UserFunction.instance.loginStatusId == Account.AccountStatus.STATUS_ACTIVE.statusId) {
                        "(" + getString(R.string.label_account_active) + ")"
                    } else {
                        "(" + getString(R.string.label_account_inactive) + ")"
                    }

                val store = session.store
                // With no store the line is hidden. Otherwise it reads the role name, a space and
                // the store name, so an empty role name leaves a leading space.
                if (store == null) {
                    requireView().storeNameTxt?.visibility = View.GONE
                } else {
                    requireView().storeNameTxt?.text =
                        accountTypeName + " " + store.storeName
                }

                // The outlet line also reads from session.store, so it is hidden under the same
                // condition as the store name.
                val outlet = session.store
                if (outlet != null) {
                    requireView().outletNameTxt?.text = "Outlet : " + outlet.outletName
                } else {
                    requireView().outletNameTxt?.visibility = View.GONE
                }

            }
        })

        // Owners see the campaign dialog once per campaign id. No campaign clears the stored
        // access record. A record for a different id is reset (used 0, home true) and the dialog
        // is shown. A missing record is created and the dialog is shown. A record whose id matches
        // shows nothing.
        if (UserFunction.instance.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId) {

            val accessCampaign = UserFunction.instance.accessCampaign
            val campaign = UserFunction.instance.campaign
            if (campaign == null) {
                UserFunction.instance.accessCampaign = null
            } else {
                if (accessCampaign != null) {
                    if (accessCampaign.campaignId != campaign.id) {
                        accessCampaign.campaignId = campaign.id
                        accessCampaign.used = 0
                        accessCampaign.home = true
                        UserFunction.instance.accessCampaign = accessCampaign
                        showCampaign()
                    }
                } else {
                    UserFunction.instance.accessCampaign = AccessCampaign(campaign.id, 0, true)
                    showCampaign()
                }
            }
        }
        // Runs on every view creation, whatever the role.
        turnOnAllPrinter()

    }

    /**
     * For owners, a non-empty list of incomplete outlets locks the drawer closed. An empty list
     * calls settingMenuNavigation again, which builds a new adapter and adds one more observer on
     * primaryVm.all next to the one from onViewCreated.
     */
    private fun checkIncompleteOutletData() {

        outletViewModel
            .incompleDataOutlet
            .observe(viewLifecycleOwner, { response ->
                if (response != null) {
                    when (response?.status) {
                        Resource.Status.SUCCESS -> {
                            // The cast expects a ResPagination or null. Any other type throws
                            // ClassCastException. A null page or null inner list does nothing.
                            val data = response.data as ResPagination<*>?
                            data?.data?.let {
                                if (it.isNotEmpty()) {
                                    requireView().mDrawerLayout?.setDrawerLockMode(
                                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                                    )
                                    requireView().mDrawerLayout?.setBackgroundColor(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.pageBackground
                                        )
                                    )
                                } else {
                                    settingMenuNavigation()
                                }
                            }

                        }

                        else -> {}
                    }
                }

            })
    }


    /**
     * Any fragment already tagged "dialog" is removed in the same transaction before the new
     * campaign dialog is added, so only one is shown.
     */
    private fun showCampaign() {
        val fm = activity?.supportFragmentManager
        fm?.let {
            val ft = it.beginTransaction()
            val prev = it.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            // Because the transaction is on the back stack, pressing back reverses it and closes
            // the dialog.
            ft.addToBackStack(null)
            val campaign = DialogCampaign.newInstance()
            campaign.setInterface(object : DialogCampaign.DialogCampaignListener {
                override fun onCampaignClick(url: String, title: String) {
                    campaign.dismiss()
                    // Navigation to the web view is posted 100 ms later on the main looper, after
                    // dismiss() has been called. The title and URL travel as ARG_TITLE and
                    // ARG_URL.
                    Handler(Looper.getMainLooper()).postDelayed({
                        val bundle = Bundle()
                        bundle.putString("ARG_TITLE", title)
                        bundle.putString("ARG_URL", url)
                        navController.navigate(R.id.webViewFragment, bundle)
                    }, 100)
                }
            })
            campaign.show(ft, "dialog")
        }

    }

    private fun settingDrawer() {
        // A transparent scrim and zero elevation mean the page behind the open drawer is not
        // darkened and the drawer casts no shadow.
        requireView().mDrawerLayout?.setScrimColor(Color.TRANSPARENT)
        requireView().mDrawerLayout?.drawerElevation = 0f

        // No toolbar is passed, so the toggle only follows drawer events and the indicator state.
        toggle = object : ActionBarDrawerToggle(
            requireActivity(),
            requireView().mDrawerLayout,
            null,
            R.string.drawer_open,
            R.string.drawer_close
        ) {
            // On tablets the page shrinks and slides along with the opening drawer
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if (resources.getBoolean(R.bool.isTablet)) {
                    // Example: slideOffset 0.5 gives diff 0.15 and scale 0.85. With a 300 px
                    // drawer and a 1000 px page, xOffset is 150 and xOffsetDiff is 75, so
                    // translation is 75. The view scales around its centre by default, so its left
                    // edge first moves in by 75 px, and the translation then puts it at 150 px,
                    // the right edge of the drawer.
                    val diffScaledOffset = slideOffset * (1 - END_SCALE)
                    val offSetScale = 1 - diffScaledOffset
                    requireView().dynamicPageLyt?.scaleX = offSetScale
                    requireView().dynamicPageLyt?.scaleY = offSetScale

                    val xOffset = drawerView.width * slideOffset
                    val xOffsetDiff = requireView().dynamicPageLyt.width * diffScaledOffset / 2
                    val xTranslation = xOffset - xOffsetDiff
                    requireView().dynamicPageLyt?.translationX = xTranslation
                }
            }
        }

        // Each call adds another listener. syncState aligns the indicator with the drawer's
        // current open or closed state.
        requireView().mDrawerLayout?.addDrawerListener(toggle)
        toggle.isDrawerIndicatorEnabled = true
        toggle.syncState()
    }

    private fun settingMenuNavigation() {
        navMenuList.clear()
        // A new adapter is built on every call over the same list. A click clears every selection,
        // marks the clicked item, closes the drawer and does nothing more when the item's
        // fragmentId is already the current destination.
        navigationMenuAdapter = NavigationMenuAdapter(
            requireContext(),
            navMenuList
        ) { item, _ ->
            for (index in navMenuList.indices) navMenuList[index].isSelected = false
            item.isSelected = true
            navigationMenuAdapter.notifyDataSetChanged()
            requireView().mDrawerLayout?.closeDrawer(GravityCompat.START)
            if (item.fragmentId != navController.currentDestination?.id) {
                // Logout is found by the menu text in either language, so renaming these entries
                // stops logout from running.
                if (item.menuName == "Keluar" || item.menuName == "Logout") {
                    Timber.e("Navigate - 1")
                    val session = UserFunction.instance.loginSession
                    // With no stored login session, the logout item only closes the drawer.
                    if (session != null) {

                        // An open cashier log blocks logout. A non-cancelable dialog sends the
                        // user to detailCashFragment with the log id, and the !! throws
                        // NullPointerException if the log or its id is null.
                        if (session.cashierLog != null) {
                            val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                            builder.setTitle(getString(R.string.dialog_title_cashier_still_open))
                            builder.setMessage(getString(R.string.err_cashier_still_open))
                                .setCancelable(false)
                                .setPositiveButton("OK") { _, _ ->
                                    val bundle = Bundle()
                                    bundle.putLong(
                                        "cashLogId",
                                        session.cashierLog!!.id!!
                                    )
                                    navController.navigate(
                                        R.id.detailCashFragment,
                                        bundle
                                    )
                                }
                            builder.show()
                        } else {
                            // After 100 ms this clears the session, the token and the logo path,
                            // deletes the cache, temp and photo folders, then starts MainActivity
                            // in a new, cleared task with no transition animation and removes the
                            // current task.
                            Handler(Looper.getMainLooper()).postDelayed({
                                loginViewModel.logout()
                                UserFunction.instance.accessToken = ""
                                UserFunction.instance.fileStoreLogoPath = ""
                                Utils.deleteCache(requireContext())
                                Utils.deleteTMPFolder(requireContext())
                                Utils.deletePhotoFolder(requireContext())
                                startActivity(
                                    Intent(requireContext(), MainActivity::class.java)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                                requireActivity().overridePendingTransition(0, 0)
                                requireActivity().finishAndRemoveTask()
                            }, 100)
                        }
                    }

                } else {
                    Timber.e("Navigate - 2")
                    // Items without a fragmentId do nothing. The others navigate 100 ms after the
                    // drawer starts closing.
                    item.fragmentId?.let { id ->
                        Handler(Looper.getMainLooper()).postDelayed({
                            navController.navigate(id)
                        }, 100)
                    }
                }
            }
        }
        requireView().navRecyclerView?.adapter = navigationMenuAdapter
        requireView().navRecyclerView?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().navRecyclerView?.itemAnimator = DefaultItemAnimator()
        generateMainMenu()
    }

    /**
     * Replaces the list contents in place and refreshes the adapter. A null list leaves the menu
     * unchanged. Each call adds a new observer scoped to the view lifecycle.
     */
    private fun generateMainMenu() {
        primaryVm.all.observe(viewLifecycleOwner, { primaryList ->
            if (primaryList != null) {
                navMenuList.clear()
                navMenuList.addAll(primaryList)
                navigationMenuAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * After the base receiver runs, a PrinterResponse extra whose code is not 1 shows a printer
     * error for that printer. Intents without the extra are only passed to the base receiver.
     */
    private val receiverConnectPrinter = object : ConnectPrinterReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.e("MASUK RECEIVER DASHBOAD FRAGMENT")
            super.onReceive(context, intent)
            if (intent.hasExtra("ARG_CONNECT_PRINTER")) {
                val resPrinter =
                    intent.extras?.getParcelable<PrinterResponse>("ARG_CONNECT_PRINTER")
                resPrinter?.let { response ->
                    if (response.code != 1) {
                        Utils.showErrorPrinter(requireContext(), response.printer)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While UserFunction reports an account update in progress, the access check is skipped.
        if (!UserFunction.instance.isUpdateAccount) {
            Timber.e("getSession")
            checkAccess()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in onViewCreated. The fragment is still attached here, so
        // requireContext is available.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiverConnectPrinter)
    }

    /**
     * Runs on every resume and observes a new LiveData each time. Success with a key stores it as
     * the access token. Success with no data or no key, and any error other than codes 500 and
     * 503, logs out and replaces this screen with login. Statuses other than success and error are
     * ignored.
     */
    private fun checkAccess() {
        mViewModel.checkAccess().observe(viewLifecycleOwner, { resource ->
            if (resource != null) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        val data = resource.data
                        if (data == null) {
                            loginViewModel.logout()
                            // findNavController() is the controller that hosts this fragment, not
                            // the nested dashboard one. Popping first removes the dashboard, so
                            // login does not sit on top of it.
                            findNavController().popBackStack()
                            findNavController().navigate(R.id.loginFragment)
                        } else {
                            val key = data.key
                            if (key == null) {
                                loginViewModel.logout()
                                findNavController().popBackStack()
                                findNavController().navigate(R.id.loginFragment)
                            } else {
                                UserFunction.instance.accessToken = key
                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        // Codes are compared as strings, so only exactly "500" or "503" keep the
                        // session on error.
                        if (resource.code != "500" && resource.code != "503") {
                            loginViewModel.logout()
                            findNavController().popBackStack()
                            findNavController().navigate(R.id.loginFragment)
                        }
                    }
                    else -> {}
                }
            }
        })
    }


}
