/*
 * Runs the login screen: it checks the two fields, then chains three observed requests before it
 * opens the dashboard. sendingData gets a session key from splashViewModel and saves it as the
 * access token. checkAssignStore then fetches the user's outlets and either shows a picker or
 * takes the only outlet. login signs in for that outlet id, starts the background data loads and
 * ends in checkCampaign. Shared state lives in the UserFunction singleton (accessToken, campaign),
 * and the session error codes in errorSessionCode send the flow back to sendingData with the token
 * cleared.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController

import com.google.android.material.textfield.TextInputEditText

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqCampaign
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.PrimaryViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductVariantOutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

class LoginFragment : BaseFragment() {
    /**
     * Error codes that mark a broken session. In sendingData and checkAssignStore a matching
     * data.code clears the access token and restarts the session check. Any other error code takes
     * that method's ordinary error path.
     */
    private var errorSessionCode = arrayOf("93", "91")
    private var isTablet: Boolean = false
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var splashViewModel: SplashViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var productVariantOutletViewModel: ProductVariantOutletViewModel
    private lateinit var primaryVm: PrimaryViewModel

    /**
     * Parses campaign start and end strings of the form "yyyy-MM-dd HH:mm:ss" as local date-times.
     * checkCampaign then turns them into millis in the device's default zone. The fixed English
     * locale keeps parsing independent of the device locale.
     */
    private val mysqlFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_login, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        init()
    }

    /**
     * initObject must run before initUi, because initUi reads isTablet, which initObject sets.
     * initData is currently empty.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        isTablet = resources.getBoolean(R.bool.isTablet)
        // These four view models are scoped to the activity, so other fragments of the same
        // activity share them. primaryVm below is scoped to this fragment and goes away with it.
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        splashViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        productVariantOutletViewModel =
            ViewModelProvider(requireActivity()).get(ProductVariantOutletViewModel::class.java)
        primaryVm = ViewModelProvider(this).get(PrimaryViewModel::class.java)
    }

    private fun eventUi() {
        // With ADJUST_RESIZE the window shrinks while the soft keyboard is up instead of being
        // covered by it.
        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // viewBottom is shown while the username field has focus and hidden when it loses focus.
        // The password field below does the same.
        view?.findViewById<TextInputEditText>(R.id.usernameEdt)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view?.findViewById<View>(R.id.viewBottom)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<View>(R.id.viewBottom)?.visibility = View.GONE
            }
        }
        view?.findViewById<TextInputEditText>(R.id.passwordEdt)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view?.findViewById<View>(R.id.viewBottom)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<View>(R.id.viewBottom)?.visibility = View.GONE
            }
        }
    }

    private fun initUi() {
        // On phones only, the cover image is made taller than the display by 100 px. For example,
        // a 1920 px display gives a 2020 px image.
        if (!isTablet) {
            val displaymetrics = DisplayMetrics()
            requireActivity().windowManager?.defaultDisplay?.getMetrics(displaymetrics)
            val height1 = displaymetrics.heightPixels
            view?.findViewById<ImageView>(R.id.imgCover)?.layoutParams?.let {
                it.height = height1 + 100
            }
            // Editing layoutParams in place does not trigger a new measure, so a layout pass is
            // requested explicitly.
            view?.findViewById<ImageView>(R.id.imgCover)?.requestLayout()
        }
        view?.findViewById<LinearLayout>(R.id.registerLyt)?.setOnClickListener {
            findNavController().navigate(R.id.registerFragment)
        }
        view?.findViewById<LinearLayout>(R.id.forgetLyt)?.setOnClickListener {
            it.findNavController().navigate(R.id.forgotPasswordFragment)
        }
        // Focus is cleared and the keyboard hidden before the request chain starts.
        view?.findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            clearFocus()
            sendingData()
        }
    }

    private fun sendingData() {
        // Built as "height x width", height first, from the Utils helpers.
        val resolution = "${Utils.screenHeight(requireActivity())} x ${Utils.screenWidth(requireActivity())}"
        val versionName: String = requireActivity().packageManager?.getPackageInfo(requireActivity().packageName, 0)?.versionName ?: ""
        // longVersionCode exists only from API 28 (P). Older devices fall back to the int
        // versionCode widened to Long. Either branch gives 0 if the package info is null.
        val versionCode: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) requireActivity().packageManager?.getPackageInfo(
            requireActivity().packageName,
            0
        )?.longVersionCode ?: 0L
        else requireActivity().packageManager?.getPackageInfo(requireActivity().packageName, 0)?.versionCode?.toLong() ?: 0L
        val telephonyManager = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        val username = requireView().findViewById<TextInputEditText>(R.id.usernameEdt).trim()
        val password = requireView().findViewById<TextInputEditText>(R.id.passwordEdt).trim()

        // The username is checked before the password, so at most one error dialog shows per tap.
        if (username.isEmpty()) {
            DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.page_login))
                .setDescription(getString(R.string.err_username_empty)).build().show()
            return
        }
        if (password.isEmpty()) {
            DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.page_login))
                .setDescription(getString(R.string.err_password_empty)).build().show()
            return
        }
        val version = Build.VERSION.RELEASE
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        val countryCode = telephonyManager.simCountryIso
        val operatorCode = telephonyManager.simOperator
        val operatorName = telephonyManager.networkOperatorName
        val deviceId = UserFunction.getInstance().deviceId
        // The third argument is passed as an empty string. The LiveData is observed with
        // viewLifecycleOwner, so updates stop once the view is destroyed. Each call to sendingData
        // starts a new observation.
        splashViewModel.checkSession(
            version, deviceModel, "", countryCode, operatorCode, operatorName, resolution, deviceId, versionName,
            versionCode
        ).observe(viewLifecycleOwner) { data ->
            data?.let {
                when (data.status) {
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        val dataResp = data.data
                        // The elvis on the outer let also catches a null key. In that case
                        // resp.key?.let yields null and the outer let returns null. So a missing
                        // response or a missing key both lead back to the splash screen, and only
                        // a present key is saved as the token before checkAssignStore runs.
                        dataResp?.let { resp ->
                            resp.key?.let { key ->
                                UserFunction.getInstance().accessToken = key
                                checkAssignStore(username, password)
                            }
                        } ?: run {
                            findNavController().popBackStack()
                            findNavController().navigate(R.id.splashFragment)
                        }
                    }
                    Resource.Status.ERROR -> {
                        // find returns the matching code or null, so isNullOrEmpty is true for any
                        // code outside the list. Those errors return to the splash screen. "93" or
                        // "91" clears the token and calls sendingData again, with no retry limit.
                        if (errorSessionCode.find { code -> code == data.code }.isNullOrEmpty()) {
                            findNavController().popBackStack()
                            findNavController().navigate(R.id.splashFragment)
                        } else {
                            UserFunction.getInstance().accessToken = ""
                            sendingData()
                        }
                    }
                }
            }
        }
    }

    private fun checkAssignStore(username: String, password: String) {
        loginViewModel.getNewAssignStore(username, password).observe(viewLifecycleOwner) { data ->
            data?.let {
                when (data.status) {
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        val outletList = data.data
                        outletList?.let {
                            // With more than one outlet, a picker dialog asks the user. With
                            // exactly one, login runs directly. An empty list or a null list shows
                            // the parse-error dialog.
                            if (it.size > 1) {
                                val fm: FragmentManager = requireActivity().supportFragmentManager
                                val ft: FragmentTransaction = fm.beginTransaction()
                                // Any earlier dialog tagged "dialog" is removed in the same
                                // transaction. Adding the transaction to the back stack lets Back
                                // pop the picker.
                                val prev = fm.findFragmentByTag("dialog")
                                prev?.let { ft.remove(it) }
                                ft.addToBackStack(null)
                                val dialogFragment = DialogSelectAssignStoreFragment.newInstance(it)
                                dialogFragment.setInterface(object :
                                    DialogSelectAssignStoreFragment.DialogAssignStoreFragmentLister {
                                    // The id the user picked is passed to login first, and then
                                    // the picker is dismissed.
                                    override fun onItemClick(id: Int) {
                                        login(username, password, id)
                                        dialogFragment.dismiss()
                                    }
                                })
                                dialogFragment.show(ft, "dialog")
                            } else if (it.size == 1) {
                                val outlet = it.first()
                                // The `!!` throws if that outlet's id is null.
                                login(username, password, outlet.id!!)
                            } else {
                                DialogCustom.Builder(requireContext()).setStatus(false)
                                    .setTitle(getString(R.string.page_login))
                                    .setDescription(getString(R.string.json_parser_error)).build()
                                    .show()
                            }
                        } ?: run {
                            DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.page_login))
                                .setDescription(getString(R.string.json_parser_error)).build().show()
                        }
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        // Same session-code check as in sendingData. A non-session error shows the
                        // server message instead of going to the splash screen.
                        if (errorSessionCode.find { code -> code == data.code }.isNullOrEmpty()) {
                            val error = data.message
                            DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.page_login))
                                .setDescription(error).build().show()
                        } else {
                            UserFunction.getInstance().accessToken = ""
                            sendingData()
                        }
                    }
                }
            }
        }
    }

    /**
     * On success the loading dialog stays open: start data, the FCM token update and the three
     * grab calls are started, and checkCampaign closes the dialog when it finishes. Errors here
     * only show the message. Session codes are not checked in this method.
     */
    fun login(username: String, password: String, outletId: Int) {
        loginViewModel.loginNew(username, password, outletId).observe(viewLifecycleOwner) { data ->
            data?.let {
                when (data.status) {
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    Resource.Status.SUCCESS -> {
                        primaryVm.initiateStartData(requireContext())
                        MyApplication.getInstance().updateFcmToken(requireActivity())
                        Utils.grabDataService(requireContext())
                        Utils.grabDataTable(requireContext())
                        Utils.grabDataTransaction(requireContext())
                        checkCampaign()
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        val error = data.message
                        DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.page_login))
                            .setDescription(error).build().show()
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard from whichever view has focus. An exception is printed and swallowed, so
     * both fields still get their focus cleared afterwards.
     */
    private fun clearFocus() {
        val fragmentActivity = requireActivity()
        try {
            fragmentActivity.currentFocus?.let { view ->
                (fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        view?.findViewById<TextInputEditText>(R.id.usernameEdt)?.clearFocus()
        view?.findViewById<TextInputEditText>(R.id.passwordEdt)?.clearFocus()
    }

    private fun initData() {
    }

    private fun checkCampaign() {
        // The stored campaign is reset before the request. A failed request, an empty list or an
        // expired campaign therefore leaves none stored.
        UserFunction.getInstance().campaign = null
        // Asks for a popup campaign, with the device kind taken from the same isTablet resource
        // that initObject reads.
        val campaign = if (resources.getBoolean(R.bool.isTablet)) ReqCampaign("POPUP", "TABLET")
        else ReqCampaign("POPUP", "PHONE")
        splashViewModel.campaign(campaign).observe(viewLifecycleOwner) {
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    val data = it.data
                    if (data != null && data.isNotEmpty()) {
                        // Only the first campaign in the list is considered.
                        val first = data.first()
                        // The active window is inclusive at both ends. With start 1000 ms, end
                        // 5000 ms and now 5000 ms, the campaign is kept.
                        val startDate = mysqlFormat.parseLocalDateTime(first.startDate)
                            .toDateTime().millis
                        val endDate = mysqlFormat.parseLocalDateTime(first.endDate)
                            .toDateTime().millis
                        // Only keep the campaign while the current time lies in its active window
                        if (startDate <= DateTime().millis && endDate >= DateTime().millis) {
                            UserFunction.getInstance().campaign = first
                        }
                    }
                    // Reached whether or not a campaign was stored. Loading states fall
                    // through to the empty branch and leave the loading dialog as it is.
                    Utils.hideLoadingDialog()
                    // Popping login before navigating means Back from the dashboard does not
                    // return to this screen.
                    findNavController().popBackStack()
                    findNavController().navigate(R.id.dashboardFragment)
                }
                // A failed campaign request still opens the dashboard, with the stored campaign
                // left null.
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    findNavController().popBackStack()
                    findNavController().navigate(R.id.dashboardFragment)
                }
                else -> {
                }
            }
        }
    }
}
