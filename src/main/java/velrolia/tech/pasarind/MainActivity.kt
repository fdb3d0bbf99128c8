/*
 * Hosts the app's navigation, fixes its language and orientation, and passes system events into
 * view models that belong to this activity. Three broadcast receivers are registered in onResume
 * and removed in onPause. Order and invoice broadcasts replace the dialog tagged "fcmDialog",
 * refresh the unread count and the bill list, and replay the notification sound. Connectivity
 * changes set SplashViewModel's connect flag, and an observer on that flag posts table data. Back
 * presses are handled by the current destination of either the outer host or a nested dashboard
 * host, and permission and activity results are forwarded to SplashViewModel as LiveData values.
 */
package velrolia.tech.pasarind

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.NotificationFcm
import velrolia.tech.pasarind.fragment.FcmDialogFragment
import velrolia.tech.pasarind.util.NetworkUtil
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.PrimaryViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel
import timber.log.Timber

class MainActivity : AppCompatActivity() {
    /**
     * Created once in onCreate and shared by both message receivers, then released in onDestroy;
     * the isInitialized checks stop a read before assignment, which throws for a lateinit
     * property.
     */
    private lateinit var mp: MediaPlayer
    /**
     * Replaced by a fresh Configuration on every setLocale call, so the locale is the only field
     * set on it before it is applied.
     */
    private var configuration = Configuration()
    private lateinit var host: NavHostFragment
    private lateinit var navController: NavController
    private lateinit var mViewModel: SplashViewModel
    private lateinit var primaryVm : PrimaryViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var orderViewModel : OrderViewModel
    private lateinit var transactionViewModel : TransactionViewModel
    private lateinit var storeTableViewModel : StoreTableViewModel
    private var locale : Locale?= null
    /**
     * Runs for "RECEIVER_INVOICE" broadcasts while the activity is resumed. When extras exist it
     * shows "invoiceContent" (an empty string if absent) in a new dialog and updates the view
     * models. The sound plays even when the intent has no extras.
     */
    private val invoiceBroadCast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            if (bundle != null) {
                val invoiceContent : String = bundle.getString("invoiceContent")?: ""
                invoiceContent.apply {
                    // Removing the old "fcmDialog" in the same transaction that shows the new one
                    // means a second message replaces the dialog already on screen under that tag.
                    val ft = supportFragmentManager.beginTransaction()
                    val prev = supportFragmentManager.findFragmentByTag("fcmDialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)

                    val dlgAlert = FcmDialogFragment.newInstance(invoiceContent)
                    dlgAlert.showDialog(ft, "fcmDialog")
                }
                // Copies the singleton's unread count so observers of notReadMessage update.
                // Setting shouldRefreshListBills to true fires the observer in onCreate, which
                // calls Utils.grabDataTransaction.
                loginViewModel.notReadMessage.value = UserFunction.getInstance().notReadMessage
                orderViewModel.shouldRefreshListBills.value = true
            }
            if (this@MainActivity::mp.isInitialized) {
                mp.apply {
                    try {
                        // restart the sound from the beginning if it is still playing
                        if (isPlaying) {
                            pause()
                            seekTo(0)
                        }
                        // If the player throws here, only the sound step ends; the dialog and view
                        // model updates above have already run.
                        start()
                        setOnCompletionListener {
                            Timber.e("MP IS COMPLETE")
                        }

                    }catch (e: Exception){

                    }
                }
            }

        }
    }
    /**
     * Same flow as invoiceBroadCast, but for "RECEIVER_ORDER" broadcasts; it reads the "content"
     * extra and prints the stack trace of any player exception.
     */
    private val fcmBroadCast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            if (bundle != null) {
                val content : String = bundle.getString("content")?: ""
                content.apply {
                    val ft = supportFragmentManager.beginTransaction()
                    val prev = supportFragmentManager.findFragmentByTag("fcmDialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)

                    val dlgAlert = FcmDialogFragment.newInstance(content)
                    dlgAlert.showDialog(ft, "fcmDialog")
                }
                loginViewModel.notReadMessage.value = UserFunction.getInstance().notReadMessage
                orderViewModel.shouldRefreshListBills.value = true
            }
            if (this@MainActivity::mp.isInitialized) {
                mp.apply {
                    try {
                        // restart the sound from the beginning if it is still playing
                        if (isPlaying) {
                            pause()
                            seekTo(0)
                        }
                        start()

                        setOnCompletionListener {

                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }

        }
    }
    /**
     * Wi-Fi and mobile both map to true and not-connected maps to false; any other status leaves
     * the flag as it was.
     */
    private val connectionBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = NetworkUtil.getConnectivityStatus(context)
            if (status == NetworkUtil.TYPE_WIFI) {
                mViewModel.isConnect().value = true
            } else if (status == NetworkUtil.TYPE_MOBILE) {
                mViewModel.isConnect().value = true
            } else if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                mViewModel.isConnect().value = false
            }
        }
    }
    /**
     * The order of steps matters: the layout is inflated before getNavigationHost looks up its
     * fragment, and loginViewModel is obtained before the language block uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces light mode whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // lock orientation: landscape on tablets, portrait on phones
        requestedOrientation = if (resources.getBoolean(R.bool.isTablet)) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_main)

        // MediaPlayer.create returns an already prepared player, so the receivers can call start()
        // without preparing it first.
        mp = MediaPlayer.create(this@MainActivity, R.raw.notification)
        // findFragmentById can only find the NavHostFragment once setContentView has inflated it;
        // if the lookup fails, host and navController stay unassigned.
        getNavigationHost()
        // ViewModelProvider(this) scopes all six view models to this activity, so fragments that
        // ask the activity's provider receive these same instances.
        mViewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        primaryVm = ViewModelProvider(this).get(PrimaryViewModel::class.java)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        orderViewModel = ViewModelProvider(this).get(OrderViewModel::class.java)
        transactionViewModel = ViewModelProvider(this).get(TransactionViewModel::class.java)
        storeTableViewModel = ViewModelProvider(this).get(StoreTableViewModel::class.java)

        // Only the stored values "en" and "id" change anything. For example, "id" sets the locale
        // with "ID" but passes "IN" to loginViewModel.changeLanguage. Any other value leaves both
        // the locale and the call untouched, and the observers only log success or error.
        if (UserFunction.getInstance().changeLanguage == "en"){
            setLocale("EN")
            loginViewModel.changeLanguage("EN").observe(this){
                if (it != null) {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            Timber.e("LANGUAGE-SUCCESS")
                        }
                        Resource.Status.ERROR -> {
                            Timber.e("LANGUAGE-ERROR")
                        }
                        Resource.Status.LOADING -> {

                        }
                    }
                }
            }
        }else{
            if (UserFunction.getInstance().changeLanguage == "id"){
                setLocale("ID")
                loginViewModel.changeLanguage("IN").observe(this){
                    if (it != null) {
                        when (it.status) {
                            Resource.Status.SUCCESS -> {
                                Timber.e("LANGUAGE-SUCCESS")
                            }
                            Resource.Status.ERROR -> {
                                Timber.e("LANGUAGE-ERROR")
                            }
                            Resource.Status.LOADING -> {

                            }
                        }
                    }
                }
            }
        }
        // initialize checker start data
        primaryVm.initiateStartData(this)

        // Together these flags lay the content out under a transparent status bar that the window
        // draws itself.
        val w: Window = window
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        w.statusBarColor = Color.TRANSPARENT

        // A "FCM_EXTRAS" parcel on the launching intent is stored on the UserFunction singleton,
        // and onDestroy clears it again.
        val bundle = intent.extras
        if (intent.hasExtra("FCM_EXTRAS") && bundle != null) {
            val notificationFcm : NotificationFcm? = bundle.getParcelable("FCM_EXTRAS")
            UserFunction.getInstance().fcmExtras = notificationFcm
        }

        // check connection
        mViewModel.isConnect().observe(this) {
            if (it == true) {
               Utils.postDataTableService(this)
            } else {
                Toast.makeText(this@MainActivity, "Not Connect", Toast.LENGTH_LONG).show()
            }
        }
        // A refresh request is acted on only while the network is available; a request made
        // offline is not retried here.
        storeTableViewModel.shouldRefreshListTable.observe(this){
            if (it == true){
                if (NetworkUtil.isNetworkAvailable(this)){
                    Timber.e("Masuk perubahan table connect")
                    Utils.postDataTableService(this)
                }
            }
        }
        // Both message receivers set this to true, and each true value triggers a transaction
        // fetch; nothing in this class sets it back to false.
        orderViewModel.shouldRefreshListBills.observe(this){
            if (it == true){
                Utils.grabDataTransaction(this)
            }
        }


    }

    /**
     * Pairs with registration in onResume, so the receivers run only while the activity is in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        try {
            unregisterReceiver(connectionBroadcast)
            unregisterReceiver(fcmBroadCast)
            unregisterReceiver(invoiceBroadCast)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // register receivers for connection, order and invoice broadcasts
        registerReceiver(connectionBroadcast, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        registerReceiver(fcmBroadCast, IntentFilter("RECEIVER_ORDER"), Context.RECEIVER_NOT_EXPORTED)
        registerReceiver(invoiceBroadCast, IntentFilter("RECEIVER_INVOICE"), Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * onPause has already removed the receivers by now, so the first unregisterReceiver normally
     * throws IllegalArgumentException and the catch skips the rest. Clearing fcmExtras keeps the
     * stored notification from outliving the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(connectionBroadcast)
            unregisterReceiver(fcmBroadCast)
            unregisterReceiver(invoiceBroadCast)
        }catch (e: Exception){
            e.printStackTrace()
        }
        UserFunction.getInstance().fcmExtras = null
        if (::mp.isInitialized) {
            mp.release()
        }
    }

    /**
     * host and navController are lateinit and are set only when the splash NavHostFragment is
     * found, yet onBackPressed reads both without a check. The destination listener does nothing.
     */
    private fun getNavigationHost() {
        val navigationHost = supportFragmentManager.findFragmentById(R.id.splash_navigation) as? NavHostFragment
        navigationHost?.let { navHost ->
            host = navHost
            val navHostController = host.navController
            navController = navHostController
            navController.addOnDestinationChangedListener { _, _, _ ->

            }
        }
    }

    /**
     * Chooses which controller to inspect: the outer splash host, or for a logged-in user the
     * dashboard NavHostFragment nested in the outer host's primary navigation fragment. The branch
     * taken then depends on that controller's current destination.
     */
    override fun onBackPressed() {
        Timber.e("onBackPressed")
        // When a "fcmDialog" is open, it is dismissed and the default back handling runs, and
        // execution then continues into the destination handling below.
        val prev = supportFragmentManager.findFragmentByTag("fcmDialog")
        if (prev != null) {
            val dlgAlert = prev as DialogFragment
            dlgAlert.dismiss()
            super.onBackPressed()
        }

        // A logged-out user always falls back to the outer host, because the nested lookup is
        // skipped.
        val primaryNavigationFragment = if (UserFunction.getInstance().isLogin()){
            host.childFragmentManager.primaryNavigationFragment
        } else {
            null
        }
        val hostFragment =
            primaryNavigationFragment?.childFragmentManager?.findFragmentById(R.id.dashboard_navigation) as NavHostFragment?
        var hostChild = host
        var navChild = navController

        //get host child
        if (hostFragment == null || !UserFunction.getInstance().isLogin()) {
            hostChild = host
            navChild = navController
        }else {
            if (hostFragment != null) {
                hostChild = hostFragment
                navChild = hostChild.navController
            }
        }

        // The number of entries on the chosen host's child back stack; only the final else branch
        // uses it, and zero means there is nothing left to pop there.
        val count = hostChild.childFragmentManager.backStackEntryCount
        val currentPage = navChild.currentDestination?.id
        when(currentPage){
            // The detail and summary screens do not get the default back handling; instead a new
            // timestamp is posted, so each press changes the value and lets the observing screen
            // decide what back does.
            R.id.transactionDetailFragment -> {
                transactionViewModel.backPressedTransactionDetail.value = System.currentTimeMillis()
            }
            // On root screens, cashiers and supervisors are asked to confirm exit only on the
            // table screen, and owners only on a dashboard menu. For example, a supervisor on
            // dashboardMenuFragment goes back and re-selects the menu item. Logged-out users are
            // always asked to confirm exit.
            R.id.splashFragment,R.id.storeTableFragment,R.id.dashboardMenuFragment,R.id.dashboardMenuFragmentNew -> {
                Timber.e("onBackPressed - 1")
                if (UserFunction.getInstance().isLogin()) {
                    when {
                        UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_CASHIER.accountTypeId ||
                        UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_SUPERVISOR.accountTypeId -> {
                            if (navChild.currentDestination?.id == R.id.storeTableFragment){
                                confirmDialog()
                            } else{
                               super.onBackPressed()
                                navChild.currentDestination?.let {
                                    // mark the current destination as the selected menu item
                                    primaryVm.selectItem(it.id)
                                }
                            }
                        }
                        UserFunction.getInstance().accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId -> {
                            Timber.e("CURRENT DESTINATION:"+navChild.currentDestination?.id)
                            if (navChild.currentDestination?.id == R.id.dashboardMenuFragment || navChild.currentDestination?.id == R.id.dashboardMenuFragmentNew) {
                                confirmDialog()
                            } else{
                                super.onBackPressed()
                                navChild.currentDestination?.let {
                                    // mark the current destination as the selected menu item
                                    primaryVm.selectItem(it.id)
                                }
                            }
                        }
                        else -> {
                            super.onBackPressed()
                            navChild.currentDestination?.let {
                                // mark the current destination as the selected menu item
                                primaryVm.selectItem(it.id)
                            }
                        }
                    }
                }else {
                    confirmDialog()
                }
            }
            R.id.summaryOrderTransactionFragment ->{
                Timber.e("onBackPressed - 2")
                transactionViewModel.backPressedSummaryOrderTransaction.value = System.currentTimeMillis()
            }
            else -> {
                // go to home if no back stack
                if (count == 0) {
                    Timber.e("onBackPressed - 3")
                    if (navChild.currentDestination?.id == R.id.dashboardMenuFragment || navChild.currentDestination?.id == R.id.dashboardMenuFragmentNew || navChild.currentDestination?.id == R.id.kitchen) {
                        confirmDialog()
                    } else{
                        navChild.popBackStack()
                        if (resources.getBoolean(R.bool.isTablet)){
                            navChild.navigate(R.id.dashboardMenuFragment)
                        }else{
                            navChild.navigate(R.id.dashboardMenuFragmentNew)
                        }
                    }
                } else {
                    // pop child fragment back stack
                    Timber.e("onBackPressed - 4")
                    super.onBackPressed()
                    navChild.currentDestination?.let {
                        // mark the current destination as the selected menu item
                        primaryVm.selectItem(it.id)
                    }
                }
            }
        }
    }

    /**
     * "Yes" closes the activity without a transition animation and removes its task from recents;
     * "no" only cancels the dialog.
     */
    private fun confirmDialog(){
        AlertDialog.Builder(this).apply {
            setMessage(R.string.label_exit)
            setPositiveButton(R.string.btn_dialog_default_yes) { _, _ ->
                overridePendingTransition(0, 0)
                finishAndRemoveTask()
            }
            setNegativeButton(R.string.btn_dialog_default_no) { dialog, _ ->
                dialog.cancel()
            }
        }.show()
    }

    /**
     * lang must not be null, because the !! throws otherwise. The locale is applied to this
     * activity's resources, so strings loaded after the call use it.
     */
    private fun setLocale(lang: String?) {
        configuration = Configuration()
        locale = Locale(lang!!)
        configuration.setLocale(locale)
        resources?.updateConfiguration(configuration, resources?.displayMetrics)
    }

    /**
     * grantResults is stored before requestCode, so an observer of requestCode can read the
     * matching grantResults right away.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mViewModel.grantResults.value = grantResults
        mViewModel.requestCode.value = requestCode
    }

    /**
     * requestCode is set last, so its observers find the result code and data already stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mViewModel.resultCodeActivityResult.value = resultCode
        mViewModel.dataActivityResult.value = data
        mViewModel.requestCodeActivityResult.value = requestCode
    }

    /**
     * The toolbar's up button goes through the same back handling as the system back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Applies the stored language again after a configuration change. The lowercase value here,
     * such as "en", gives the same locale as "EN" in onCreate, because Locale normalizes language
     * codes to lowercase.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLocale(UserFunction.getInstance().changeLanguage)
    }

    /**
     * These helpers can be called without a MainActivity instance; the context passed in hosts the
     * dialog and supplies its strings.
     */
    companion object {
        /** Asks to confirm a delete with the given note; only "yes" runs onDelete. */
        fun showAlertDeleteFromParentMenu(description: String, context: Context, onDelete: () -> Unit) {
            velrolia.tech.pasarind.helper.ConfirmationDialog.Builder(context)
                .setTitle(context.getString(R.string.btn_delete))
                .setDescription(description)
                .setOkText(context.getString(R.string.btn_dialog_default_yes))
                .setCancelText(context.getString(R.string.btn_dialog_default_no))
                .setListener(object : velrolia.tech.pasarind.helper.ConfirmationDialog.ConfirmationDialogListener {
                    override fun setOnOkListener() {
                        onDelete()
                    }

                    override fun setOnCancelListener() {
                    }
                }).build().show()
        }
    }
}
