/*
 * Runs the app's startup screen. It checks runtime permissions, then asks the server for a
 * session, a popup campaign, static data and the user's access. Finally it routes to the intro,
 * login or dashboard screen, or shows an update prompt first. Control moves as a chain of LiveData
 * observers: checkSession on success starts checkCampaign and getStaticData, and getStaticData on
 * success calls checkAccess. The activity-scoped SplashViewModel holds the error type, message and
 * isError flag that switch between the error and loading panels, and it also carries permission
 * results through requestCode and grantResults. Results such as the access token, update type,
 * download URL and campaign are stored in the UserFunction singleton for later screens.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqCampaign
import velrolia.tech.pasarind.database.model.Campaign
import velrolia.tech.pasarind.database.model.TYPE_UPDATE
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductVariantOutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import timber.log.Timber
import java.util.Locale

class SplashFragment : BaseFragment() {

    /**
     * Set just before the user is sent to a system settings screen, so that onResume re-checks
     * permissions once on return; onResume clears it again.
     */
    private var requestPermission = false
    /**
     * All view models below are fetched from the activity's ViewModelProvider in onViewCreated, so
     * they are shared with the host activity and must not be used before that point.
     */
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var mViewModel: SplashViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var productVariantOutletViewModel: ProductVariantOutletViewModel
    private lateinit var orderViewModel: OrderViewModel
    /**
     * Initialized in onViewCreated and read in checkSession for the SIM country, SIM operator and
     * network operator name sent with the session request.
     */
    private lateinit var telephonyManager: TelephonyManager
    /**
     * Parses campaign start and end strings of the shape "yyyy-MM-dd HH:mm:ss" with 24-hour hours.
     * The fixed English locale keeps parsing independent of the device locale. A string in another
     * shape makes parseLocalDateTime throw inside the campaign observer.
     */
    private val mysqlFormat =
        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))

    /**
     * Inflates with attachToRoot false, because the fragment's view is attached to the parent by
     * the fragment system, not here.
     */
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_splash, parent, false)

    /**
     * Order matters here: the view models must be assigned and the observers registered before
     * checkPermission or checkSession run, because those paths write to isError and errType right
     * away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        telephonyManager =
            requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
        // The error state is preset to the permission case. If isError turns true before any
        // network call, the panel shows the phone-state permission text and Refresh re-requests
        // permissions.
        mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
        mViewModel.errMessage.value = getString(R.string.err_permission_read_phone_state)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        productOutletViewModel =
            ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        productVariantOutletViewModel =
            ViewModelProvider(requireActivity()).get(ProductVariantOutletViewModel::class.java)
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)

        // Permission results arrive through the shared SplashViewModel rather than a fragment
        // callback. Code 1 matches the request code used in requestPermission. requestCode is
        // reset to null before handling, so the same result is not processed again when the
        // observer re-fires on re-subscription.
        mViewModel.requestCode.observe(viewLifecycleOwner, {
            if (it != null && it == 1) {
                mViewModel.requestCode.value = null
                permissionResult(requireActivity(), mViewModel.grantResults.value)
            }
        })

        // isError switches between the error panel and the loading panel. The message is read from
        // errMessage at the moment of the switch, so errMessage has to be set before isError
        // becomes true.
        mViewModel.isError.observe(viewLifecycleOwner, {
            if (it) {
                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.errorTxt)?.text =
                    mViewModel.errMessage.value
            } else {
                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.errorTxt)?.text = ""
            }
        })

        // The session check starts at once if any one of the three permissions is already granted.
        // Otherwise the outcome comes back later through requestCode into permissionResult.
        if (checkPermission()) {
            checkSession()
        } else {
            requestPermission()
        }

        // Refresh is the only way out of the error panel besides a connectivity change
        // re-triggering checkSession.
        requireView().findViewById<Button>(R.id.refreshBtn)?.setOnClickListener {
            refresh()
        }

        // Startup housekeeping runs each time this fragment's view is created: the stored logo
        // path is cleared and the temporary and photo folders are deleted.
        Utils.createNotificationChannel(requireContext())

        UserFunction.getInstance().fileStoreLogoPath = null
        Utils.deleteTMPFolder(requireContext())
        Utils.deletePhotoFolder(requireContext())
    }

    /**
     * Retries whatever failed last. A permission error asks the system again. Any other error
     * hides the error panel and restarts the whole chain from checkSession.
     */
    private fun refresh() {
        if (mViewModel.errType.value == SplashViewModel.ErrorType.PERMISSION) {
            requestPermission()
        } else {
            mViewModel.isError.value = false
            checkSession()
        }
    }

    /**
     * The result is not delivered to this fragment directly. It reaches permissionResult only
     * after requestCode 1 and grantResults are written to SplashViewModel.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            1
        )
    }

    // true when at least one of the requested permissions is granted
    private fun checkPermission(): Boolean =
        (ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED)

    /**
     * Proceeds only when every entry in grantResults is granted. A null or empty array does
     * nothing, which leaves the loading panel in place.
     */
    private fun permissionResult(activity: Activity, grantResults: IntArray?) {
        if (grantResults != null) {
            if (grantResults.isNotEmpty()) {
                var denied = false

                //FOREACH ALL REQUESTED PERMISSION
                for (result in grantResults) {
                    // One denial among the three permissions marks the whole request as denied.
                    // For example, results [GRANTED, DENIED, GRANTED] give denied = true and stop
                    // the loop at the second entry.
                    if (PackageManager.PERMISSION_DENIED == result) {
                        denied = true
                        break
                    }
                }

                if (!denied) {
                    mViewModel.isError.value = false
                    checkSession()
                } else {
                    // Only READ_PHONE_STATE is checked for a rationale. When it is true, the
                    // system prompt can still be shown again, so OK simply re-requests. When it is
                    // false, the prompt would not appear, so the second dialog's OK sends the user
                    // to the settings screen instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            Manifest.permission.READ_PHONE_STATE
                        )
                    ) {
                        ConfirmationDialog.Builder(activity)
                            .setTitle(getString(R.string.dialog_title_read_phone_state))
                            .setDescription(
                                getString(
                                    R.string.dialog_description_read_phone_state,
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
                                    // Declining shows the error panel with whatever errMessage
                                    // holds, which onViewCreated preset to the permission message.
                                    mViewModel.isError.value = true
                                }
                            }).build().show()
                    } else {
                        ConfirmationDialog.Builder(activity)
                            .setTitle(getString(R.string.dialog_title_read_phone_state))
                            .setDescription(
                                getString(
                                    R.string.dialog_description_read_phone_state,
                                    getString(R.string.app_name)
                                )
                            )
                            .setOkText(getString(R.string.btn_dialog_default_yes))
                            .setCancelText(getString(R.string.btn_dialog_default_no))
                            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                override fun setOnOkListener() {
                                    // Sends the user to settings and sets the requestPermission
                                    // flag, so onResume re-checks when the user comes back.
                                    directToAllowedPermissionManualy()
                                }

                                override fun setOnCancelListener() {
                                    mViewModel.isError.value = true
                                }
                            }).build().show()
                    }
                }
            }
        }
    }

    /**
     * Looks up an active popup campaign for this device class and stores it in
     * UserFunction.campaign. It runs alongside getStaticData and never raises the error panel or
     * blocks navigation; only SUCCESS is handled.
     */
    private fun checkCampaign() {
        // Cleared first so that an empty, failed or out-of-range response leaves no campaign from
        // an earlier run.
        UserFunction.getInstance().campaign = null

        // The isTablet boolean resource picks the device target sent to the server, "TABLET" or
        // "PHONE".
        val campaignData = if (resources.getBoolean(R.bool.isTablet)) {
            ReqCampaign(
                "POPUP",
                "TABLET"
            )
        } else {
            ReqCampaign(
                "POPUP",
                "PHONE"
            )
        }

        mViewModel.campaign(campaignData).observe(viewLifecycleOwner, { resource ->
            if (resource != null) {

                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        //get data from response
                        val data = resource.data

                        // Null or empty data means there is no campaign. Only the first entry of a
                        // non-empty list is considered.
                        if (data.isNullOrEmpty()) {
                            return@observe
                        } else {
                            val campaign = data.first()

                            val startDate = mysqlFormat.parseLocalDateTime(campaign.startDate)
                            val endDate = mysqlFormat.parseLocalDateTime(campaign.endDate)

                            // Keeps the campaign only when now lies in [start, end], with both
                            // ends inclusive. The parsed values are local times turned into
                            // instants in the device's default zone. For example, with a start of
                            // 08:00 and an end of 20:00 the same day, a check at 12:00 keeps it
                            // and a check at 20:00:01 drops it.
                            if (startDate.toDateTime().millis <= DateTime().millis && endDate.toDateTime().millis >= DateTime().millis) {
                                UserFunction.getInstance().campaign = campaign
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
        })
    }

    /**
     * Second step of the chain. A successful static-data load continues to checkAccess. A failure
     * becomes a NETWORK error, so Refresh restarts from checkSession, not from here.
     */
    private fun getStaticData() {
        mViewModel.getStaticData().observe(viewLifecycleOwner, { resource ->
            if (resource != null) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        checkAccess()
                    }
                    Resource.Status.ERROR -> {
                        mViewModel.errType.value = SplashViewModel.ErrorType.NETWORK
                        mViewModel.errMessage.value = getString(R.string.failed_connect)
                        mViewModel.isError.value = true
                    }
                    // Updates the loading text and panels directly without changing isError.
                    Resource.Status.LOADING -> {
                        requireView().findViewById<TextView>(R.id.loadingInfoTxt)?.text =
                            getString(R.string.loading_get_data_static)
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility =
                            View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Collects device details and, when connected, registers the device with the server to obtain
     * an access key. When offline, the stored token decides between login and home.
     */
    private fun checkSession() {
        // Height comes first. For example, a height of 2340 and a width of 1080 give "2340 x
        // 1080".
        val screenSize =
            "${Utils.screenHeight(requireActivity())} x ${Utils.screenWidth(
                requireActivity()
            )}"
        val versionName = requireActivity().packageManager?.getPackageInfo(
            requireActivity().packageName,
            0
        )?.versionName ?: ""
        // longVersionCode exists only from API 28. Older devices use the int versionCode widened
        // to Long. Either path falls back to 0 on a null result.
        val longVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) requireActivity().packageManager?.getPackageInfo(
            requireActivity().packageName, 0
        )?.longVersionCode ?: 0 else requireActivity().packageManager?.getPackageInfo(
            requireActivity().packageName ?: "`", 0
        )?.versionCode?.toLong() ?: 0

        // Old observers are removed first because checkSession runs again from Refresh, after a
        // permission grant and from onResume. Without this, each call would add another observer
        // and start extra session requests on every connectivity emission.
        mViewModel.isConnect.removeObservers(viewLifecycleOwner)
        // Every emission of isConnect restarts this step. A connectivity change while the splash
        // is shown therefore re-runs the session request or the offline routing.
        mViewModel.isConnect.observe(viewLifecycleOwner, { isConnected ->
            //if connected check session id
            mViewModel.isError.value = false
            if (isConnected) {
                val osVersion = Build.VERSION.RELEASE
                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"

                // SIM and operator values are sent exactly as TelephonyManager returns them. They
                // are read only when connected, just before the request.
                val simCountryISO = telephonyManager.simCountryIso
                val simOperator =
                    telephonyManager.simOperator //eg. mcc/mnc for gsm phone

                val simCarrierName =
                    telephonyManager.networkOperatorName //eg. Flexy, Smartfren etc.

                mViewModel.checkSession(
                    osVersion,
                    deviceName,
                    "",
                    simCountryISO,
                    simOperator,
                    simCarrierName,
                    screenSize,
                    UserFunction.getInstance().deviceId,
                    versionName,
                    longVersionCode
                ).observe(viewLifecycleOwner, { resource ->
                    if (resource != null) {

                        when (resource.status) {
                            Resource.Status.SUCCESS -> {
                                //get data from response
                                val data = resource.data

                                // A success with no body is treated as a parse failure and shown
                                // as a NETWORK error, so Refresh retries from checkSession.
                                if (data == null) {
                                    mViewModel.errType.value = SplashViewModel.ErrorType.NETWORK
                                    mViewModel.errMessage.value =
                                        getString(R.string.json_parser_error)
                                    mViewModel.isError.value = true
                                    return@observe
                                } else {

                                    // Version details are stored even if the key check below
                                    // fails. Missing fields default to 0 or an empty URL.
                                    // typeUpdate and downloadAppUrl are read later by checkAccess
                                    // and the update dialogs.
                                    UserFunction.getInstance().typeUpdate =
                                        data.version?.type ?: 0
                                    UserFunction.getInstance().serverAppVersion =
                                        data.version?.versionCode ?: 0
                                    UserFunction.getInstance().downloadAppUrl =
                                        data.version?.downloadURL ?: ""

                                    //token not empty
                                    if (data.key != null) {
                                        UserFunction.getInstance().accessToken = data.key
                                    } else {
                                        mViewModel.errType.value = SplashViewModel.ErrorType.NETWORK
                                        mViewModel.errMessage.value =
                                            getString(R.string.json_parser_error)
                                        mViewModel.isError.value = true
                                        return@observe
                                    }

                                    // Campaign and static-data requests start together. Only
                                    // getStaticData continues the chain toward checkAccess.
                                    checkCampaign()
                                    getStaticData()
                                }
                            }
                            Resource.Status.ERROR -> {
                                mViewModel.errType.value = SplashViewModel.ErrorType.NETWORK
                                mViewModel.errMessage.value = getString(R.string.failed_connect)
                                mViewModel.isError.value = true
                            }
                            Resource.Status.LOADING -> {
                                requireView().findViewById<TextView>(R.id.loadingInfoTxt)?.text =
                                    getString(R.string.loading_get_access_key)
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                })
            } else {
                // Offline: an empty stored token goes to login. Otherwise the stored session is
                // reused and the user goes to the dashboard without contacting the server.
                if (UserFunction.getInstance().accessToken.isEmpty()) {
                    // popBackStack before navigate takes the splash off the back stack, so Back
                    // from the next screen does not return here. The same pairing is used for
                    // every exit below.
                    findNavController().popBackStack()
                    findNavController().navigate(R.id.loginFragment)
                } else {
                    directToHome()
                }
            }
        })
    }

    /**
     * Third step: checks the stored session with the server and routes the user. A success with no
     * data means there is no valid session, so the user is logged out and sent to intro on a first
     * run or to login otherwise. A success with data logs the user in and goes on to the
     * dashboard. In both cases an update prompt may come first.
     */
    private fun checkAccess() {
        //CHECK SESSION ID
        mViewModel.checkAccess().observe(viewLifecycleOwner, { resource ->
            if (resource != null) {

                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        //get data from response
                        val data = resource.data

                        if (data == null) {
                            loginViewModel.logout()

                            if (UserFunction.getInstance().isFirstTime) {
                                findNavController().popBackStack()
                                findNavController().navigate(R.id.introNewFragment)
                            } else {
                                if (Utils.isAppNeedUpdate(
                                        requireContext()
                                    )
                                ) {
                                    // A mandatory update type shows a dialog that cannot be
                                    // dismissed. Any other type offers "maybe later" and then
                                    // continues to the given destination.
                                    if (UserFunction.getInstance().typeUpdate == TYPE_UPDATE.TYPE_MANDATORY.id) {
                                        dialogShowUpdateAppsMandatory()
                                    } else {
                                        dialogShowUpdateApps(R.id.loginFragment)
                                    }
                                } else {
                                    findNavController().popBackStack()
                                    findNavController().navigate(R.id.loginFragment)
                                }
                            }
                        } else {
                            //token not empty
                            if (data.key != null) {
                                // The refreshed key replaces the one stored by checkSession. A
                                // missing key stops here before isLogin is set.
                                UserFunction.getInstance().accessToken = data.key
                            } else {
                                mViewModel.errType.value = SplashViewModel.ErrorType.NETWORK
                                mViewModel.errMessage.value =
                                    getString(R.string.json_parser_error)
                                mViewModel.isError.value = true
                                return@observe
                            }

                            // isLogin is set only after a key has been stored, and updateFcmToken
                            // runs after that, so it sees the logged-in state.
                            UserFunction.getInstance().isLogin = true

                            MyApplication.getInstance().updateFcmToken(requireActivity())

                            // The unread count defaults to 0 and is also pushed into the shared
                            // loginViewModel, so any observer of notReadMessage gets the new
                            // value.
                            UserFunction.getInstance().notReadMessage = data.notReadMessage ?: 0
                            loginViewModel.notReadMessage.value =
                                UserFunction.getInstance().notReadMessage

                            // The three background grabs start before any update dialog, so they
                            // run whether or not the user chooses to update.
                            Utils.grabDataService(requireContext())
                            Utils.grabDataTable(requireContext())
                            Utils.grabDataTransaction(requireContext())

                            if (Utils.isAppNeedUpdate(
                                    requireContext()
                                )
                            ) {
                                if (UserFunction.getInstance().typeUpdate == TYPE_UPDATE.TYPE_MANDATORY.id) {
                                    dialogShowUpdateAppsMandatory()
                                } else {
                                    dialogShowUpdateApps(R.id.dashboardFragment)
                                }
                            } else {
                                directToHome()
                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        //ON INVALID LOGIN
                        if (resource.code == "500" || resource.code == "503") {
                            mViewModel.errType.value = SplashViewModel.ErrorType.NETWORK
                            // If resource.message is null, the error text view ends up empty.
                            mViewModel.errMessage.value = resource.message
                            mViewModel.isError.value = true
                        } else {
                            loginViewModel.logout()
                            if (UserFunction.getInstance().isFirstTime) {
                                findNavController().popBackStack()
                                findNavController().navigate(R.id.introNewFragment)
                            } else {
                                if (Utils.isAppNeedUpdate(
                                        requireContext()
                                    )
                                ) {
                                    if (UserFunction.getInstance().typeUpdate == TYPE_UPDATE.TYPE_MANDATORY.id) {
                                        dialogShowUpdateAppsMandatory()
                                    } else {
                                        dialogShowUpdateApps(R.id.loginFragment)
                                    }
                                } else {
                                    findNavController().popBackStack()
                                    findNavController().navigate(R.id.loginFragment)
                                }
                            }
                        }
                    }
                    Resource.Status.LOADING -> {
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.loadingInfoTxt)?.text =
                            getString(R.string.loading_get_access_key)
                        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility =
                            View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Does nothing when the fragment is detached and context is null. Utils.isMIUI() selects
     * Utils.applyMiuiPermission instead of the standard app-details settings screen.
     */
    private fun directToAllowedPermissionManualy() {
        context?.let { context ->
            requestPermission = true
            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(context)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                startActivity(intent)
            }
        }
    }

    private fun dialogShowUpdateApps(navigate: Int) {
        // Records when the optional update prompt was shown, as epoch milliseconds, before the
        // dialog appears.
        UserFunction.getInstance().lastWarningAppUpdate = System.currentTimeMillis()
        ConfirmationDialog.Builder(requireContext())
            .setTitle(getString(R.string.dialog_title_update_apps))
            .setDescription(
                getString(
                    R.string.dialog_description_update_apps,
                    getString(R.string.app_name)
                )
            )
            .setOkText(getString(R.string.btn_dialog_default_yes))
            .setCancelText(getString(R.string.btn_dialog_maybe_later))
            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                // Both buttons go on to the same destination. OK first opens downloadAppUrl in
                // another app. setCancelOutside(false) stops a tap outside the dialog from closing
                // it without a choice.
                override fun setOnOkListener() {
                    val intentGo =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(UserFunction.getInstance().downloadAppUrl)
                        )
                    startActivity(intentGo)
                    findNavController().popBackStack()
                    findNavController().navigate(navigate)
                }

                override fun setOnCancelListener() {
                    findNavController().popBackStack()
                    findNavController().navigate(navigate)
                }
            }).setCancelOutside(false).build().show()
    }

    /**
     * Mandatory update prompt. It cannot be cancelled and has a single OK button. OK opens the
     * download URL and then navigates to splashFragment again, so the startup checks repeat and
     * this prompt returns while an update is still needed.
     */
    private fun dialogShowUpdateAppsMandatory() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.dialog_title_update_apps))
        builder.setMessage(
            getString(
                R.string.dialog_description_update_apps,
                getString(R.string.app_name)
            )
        )

        builder.setPositiveButton(
            "OK"
        ) { _, _ ->
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(UserFunction.getInstance().downloadAppUrl)
                )
            )
            findNavController().popBackStack()
            findNavController().navigate(R.id.splashFragment)
        }
        builder.setCancelable(false).show()
    }

    /**
     * Handles the return from the settings screen and re-checks only when requestPermission was
     * set. If no permission is granted yet, an info dialog and the permission error panel appear,
     * and Refresh then asks again. Otherwise the flow resumes at checkSession.
     */
    override fun onResume() {
        super.onResume()
        context?.let { context ->
            if (requestPermission) {
                requestPermission = false
                if (!checkPermission()) {
                    DialogCustom.Builder(context)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.err_permission_read_phone_state))
                        .build().show()
                    mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    mViewModel.isError.value = true
                } else {
                    //PERMISSION GRANTED
                    checkSession()
                }
            }
        }
    }

    /**
     * Replaces the splash with the dashboard in the back stack. This is used both by the offline
     * route with a stored token and by a successful access check with no update pending.
     */
    private fun directToHome() {
        Timber.e("DIRECT TO HOME")
        findNavController().popBackStack()
        findNavController().navigate(R.id.dashboardFragment)
    }
}
