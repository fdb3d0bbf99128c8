/*
 * Runs a password-reset flow in four stages (username, verification code, new password, success),
 * tracked in `state`. A single button handler branches on `state`. Each branch calls a
 * LoginViewModel method and observes its Resource result, showing progress or an alert, and on
 * success moves `state` forward and redraws through showLayout. Steps depend on each other: the
 * store lookup must set `storeId` before sendVerification can run, and verifyCode supplies the
 * `token` that changePassword sends. A CountDownTimer spaces out resend requests, measured from a
 * timestamp stored on UserFunction.getInstance().
 */
package velrolia.tech.pasarind.fragment

import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_forgot_password.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResStore
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel

class ForgotPasswordFragment : Fragment() {
    /**
     * Current stage of the flow; starts at INPUT_USERNAME and is advanced by the SUCCESS branches
     * of sendVerification and verifyCode, after which showLayout redraws.
     */
    private var state = State.INPUT_USERNAME
    /**
     * Empty until verifyCode succeeds; it then holds the token from the response, which
     * changePassword passes to forgetChangePassword.
     */
    private var token = ""
    /**
     * Obtained from the activity's ViewModelProvider, so it is scoped to the hosting activity
     * rather than this fragment; assigned only when `activity` is non-null at view creation.
     */
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Set from the chosen ResStore before sendVerification runs; sendVerification reads it, so
     * calling that first would throw because the lateinit property is uninitialised.
     */
    lateinit var storeId: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * initObject must run before initEvent, because the click handlers call into loginViewModel.
     */
    private fun init() {
        initObject()
        initUi()
        initEvent()
    }

    private fun initObject() {
        activity?.let {
            loginViewModel = ViewModelProvider(it).get(LoginViewModel::class.java)
        }
    }

    private fun initUi() {
        showLayout()
    }

    private fun initEvent() {
        btnVerify?.setOnClickListener {
            when (state) {
                State.INPUT_USERNAME -> {
                    if (validateUsername()) {
                        // The callback runs only on a SUCCESS result. Two or more stores open a
                        // picker dialog, exactly one store is used directly, and a null or empty
                        // list does nothing.
                        getStore(etUsername?.text.toString()) {
                            if (it != null) {
                                if (it.size > 1) {
                                    // The list is wrapped in WraperListStore so it can be handed
                                    // over as a Serializable; the lambda receives the store the
                                    // user picked.
                                    DialogListStore.show(
                                        childFragmentManager, ForgotPasswordFragment.WraperListStore(
                                            it
                                        )
                                    ) {
                                        storeId = it.storeId.toString()
                                        sendVerification(etUsername?.text.toString())
                                    }
                                } else if (it.isNotEmpty()) {
                                    storeId = it.get(0).storeId.toString()
                                    sendVerification(etUsername?.text.toString())
                                }
                            }
                        }
                    }
                }
                State.INPUT_VERIFY_CODE -> {
                    if (validateVerification()) {
                        verifyCode(etVerification?.text.toString())
                    }
                }
                State.SET_PASSWORD -> {
                    if (validateSetPassword()) {
                        changePassword(
                            etPassword?.text.toString(),
                            etConfirmPassword?.text.toString()
                        )
                    }
                }
                else -> {
                }
            }
            // Runs right after the dispatch, before any async result arrives, so it redraws the
            // current stage; the observers call showLayout again once `state` advances.
            showLayout()
        }

        // Available only in the verification stage, since lytBottom is visible only there. The
        // timestamp is stored before the countdown starts, so the countdown works out to about
        // 30000 ms.
        txvResendEmail?.setOnClickListener {
            sendVerification(etUsername?.text.toString())
            UserFunction.getInstance().lastOtpSend = System.currentTimeMillis()
            startCountDownResendCode()
            // Re-enabled only by the timer's onFinish.
            txvResendEmail?.isEnabled = false
        }
    }

    private fun changePassword(password: String, passwordConfirm: String) {
        // Observed with the fragment itself as lifecycle owner, unlike verifyCode, which uses
        // viewLifecycleOwner. Each click registers a new observer on the returned LiveData.
        loginViewModel.forgetChangePassword(password, passwordConfirm, token)
            .observe(this, Observer {
                when (it?.status) {
                    Resource.Status.ERROR -> {
                        showProgress(false)
                        showAlert(getString(R.string.label_forget_password), it.message ?: "")
                    }
                    Resource.Status.SUCCESS -> {
                        showProgress(false)
                        // Both OK and cancel pop this fragment off the navigation back stack,
                        // returning to the previous screen.
                        DialogCustom.Builder(requireContext())
                            .setStatus(true)
                            .setTitle(getString(R.string.label_forget_password))
                            .setDescription(getString(R.string.label_success_change_password))
                            .setListener(object : DialogCustom.DialogCustomListener {
                                override fun setOnOkListener() {
                                    findNavController().popBackStack()
                                }

                                override fun setOnCancelListener() {
                                    findNavController().popBackStack()
                                }
                            })
                            .build()
                            .show()
                    }
                    Resource.Status.LOADING -> {
                        showProgress(true)
                    }
                    else -> {
                    }
                }
            })
    }

    private fun verifyCode(verificationCode: String) {
        // On SUCCESS with null data the stage stays unchanged; only non-null data stores the token
        // and moves on to SET_PASSWORD.
        loginViewModel.verifyCode(verificationCode).observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Resource.Status.ERROR -> {
                    showProgress(false)
                    showAlert(getString(R.string.label_forget_password), it.message ?: "")
                }
                Resource.Status.SUCCESS -> {
                    showProgress(false)
                    it.data?.let { data ->
                        token = data.token
                        state = State.SET_PASSWORD
                        showLayout()
                    }
                }
                Resource.Status.LOADING -> {
                    showProgress(true)
                }
                else -> {
                }
            }
        })
    }

    private fun sendVerification(username: String) {
        // Also called by the resend link while already in the verification stage. A success there
        // sets the same INPUT_VERIFY_CODE state again and redraws it.
        loginViewModel.sendVerificationForget(username, storeId).observe(this, Observer {
            when (it?.status) {
                Resource.Status.ERROR -> {
                    showProgress(false)
                    showAlert(getString(R.string.label_forget_password), it.message ?: "")
                }
                Resource.Status.SUCCESS -> {
                    showProgress(false)
                    state = State.INPUT_VERIFY_CODE
                    showLayout()
                }
                Resource.Status.LOADING -> {
                    showProgress(true)
                }
                else -> {
                }
            }
        })
    }

    private fun getStore(username: String, callback: (List<ResStore>?) -> Unit) {
        // On ERROR the alert is shown and the callback is never invoked, so the flow stays at the
        // username stage. SUCCESS passes the data through even if it is null.
        loginViewModel.forgetPasswordStore(username).observe(this) {
            when (it?.status) {
                Resource.Status.ERROR -> {
                    showProgress(false)
                    showAlert(getString(R.string.label_forget_password), it.message ?: "")
                }
                Resource.Status.SUCCESS -> {
                    showProgress(false)
                    callback(it.data)
                }
                Resource.Status.LOADING -> {
                    showProgress(true)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Checks only that the field is not null or empty; the format is not checked here.
     */
    private fun validateUsername(): Boolean {
        if (etUsername.text.isNullOrEmpty()) {
            showAlert(
                getString(R.string.label_verification),
                getString(R.string.err_username_empty)
            )
            return false
        }
        return true
    }

    private fun validateVerification(): Boolean {
        if (etVerification.text.isNullOrEmpty()) {
            showAlert(
                getString(R.string.label_verification),
                getString(R.string.verification_code_empty)
            )
            return false
        }
        return true
    }

    /**
     * Checks run in order and the first failure shows its alert: empty password, then empty
     * confirmation, then mismatch. For example, "abc12" and "abc13" pass both empty checks and
     * fail the comparison.
     */
    private fun validateSetPassword(): Boolean {
        if (etPassword.text.isNullOrEmpty()) {
            showAlert(
                getString(R.string.label_change_password),
                getString(R.string.err_password_empty)
            )
            return false
        }
        if (etConfirmPassword.text.isNullOrEmpty()) {
            showAlert(
                getString(R.string.label_change_password),
                getString(R.string.err_confirm_password_empty)
            )
            return false
        }

        if (etPassword.text.toString() != etConfirmPassword.text.toString()) {
            showAlert(
                getString(R.string.label_change_password),
                getString(R.string.err_password_not_match)
            )
            return false
        }
        return true
    }

    /**
     * The `when` covers every State value, so each stage maps to exactly one layout routine.
     */
    private fun showLayout() {
        when (state) {
            State.INPUT_USERNAME -> {
                showInputUsername()
            }
            State.INPUT_VERIFY_CODE -> {
                showInputVerification()
            }
            State.SET_PASSWORD -> {
                showInputPassword()
            }
            State.SUCCESS -> {
                showSucces()
            }
        }
    }

    private fun showInputUsername() {
        tilUsername?.visibility = View.VISIBLE
        tilVerification?.visibility = View.GONE
        lytSetPassword?.visibility = View.GONE
        lytBottom?.visibility = View.GONE
        btnVerify?.text = getString(R.string.btn_send)
        lytSuccess?.visibility = View.GONE
    }

    /**
     * The username text decides the wording. For a value that fails Utils.validateEmail (such as a
     * phone number) both info and subtitle get the OTP message; for an email address only the
     * subtitle changes, to the code message, and txv_info_forget keeps its previous text.
     */
    private fun showInputVerification() {
        tvTitleForgetPassword?.text = getString(R.string.verification)
        if (!Utils.validateEmail(etUsername?.text.toString())) {
            txv_info_forget?.text = getString(R.string.label_success_request_otp_code)
        }

        if (!Utils.validateEmail(etUsername?.text.toString())) {
            tvSubTitleForgetPassword?.text = getString(R.string.label_success_request_otp_code)
        } else {
            tvSubTitleForgetPassword?.text = getString(R.string.label_success_request_code)
        }
        tilUsername?.visibility = View.GONE
        tilVerification?.visibility = View.VISIBLE
        lytSetPassword?.visibility = View.GONE
        lytBottom?.visibility = View.VISIBLE
        btnVerify?.text = getString(R.string.btn_verify)
        lytSuccess?.visibility = View.GONE
    }

    private fun showInputPassword() {
        tvTitleForgetPassword?.text = getString(R.string.create_new_password)
        tvSubTitleForgetPassword?.text = getString(R.string.password_information)
        tilUsername?.visibility = View.GONE
        tilVerification?.visibility = View.GONE
        lytSetPassword?.visibility = View.VISIBLE
        lytBottom?.visibility = View.GONE
        btnVerify?.text = getString(R.string.btn_create_password)
        lytSuccess?.visibility = View.GONE
    }

    /**
     * Unlike the other stages, this hides lytForm and the main button and leaves only lytSuccess,
     * whose login button backs out of the screen.
     */
    private fun showSucces() {
        tilUsername?.visibility = View.GONE
        tilVerification?.visibility = View.GONE
        lytForm?.visibility = View.GONE
        lytSetPassword?.visibility = View.GONE
        lytBottom?.visibility = View.GONE
        btnVerify?.visibility = View.GONE
        lytSuccess?.visibility = View.VISIBLE

        btnLogin?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun showAlert(title: String, description: String) {
        DialogCustom.Builder(requireContext())
            .setStatus(false)
            .setTitle(title)
            .setDescription(description)
            .build()
            .show()
    }

    /**
     * Switches between the spinner and lytForm. lytSuccess is hidden in both branches, so a
     * request in progress always clears the success panel.
     */
    private fun showProgress(isProgress: Boolean) {
        if (isProgress) {
            progress?.visibility = View.VISIBLE
            lytForm?.visibility = View.GONE
            lytSuccess?.visibility = View.GONE
        } else {
            progress?.visibility = View.GONE
            lytForm?.visibility = View.VISIBLE
            lytSuccess?.visibility = View.GONE
        }
    }

    /**
     * Any running timer is cancelled first, so only one countdown drives txvResendEmail at a time.
     */
    private fun startCountDownResendCode() {
        cancelCountDownResendOtp()
        // 30 second wait between resends, measured from the last OTP request
        val countDown =
            30000 - (System.currentTimeMillis() - UserFunction.getInstance().lastOtpSend)
        // Remaining time over one second starts a timer. For example, with lastOtpSend 4000 ms ago
        // the wait is 26000 ms, ticking once per second. At 1000 ms or less no timer starts, and
        // only the plain resend label is shown.
        if (countDown > 1000) {
            if (cTimer != null) {
                cTimer?.cancel()
                cTimer = null
            }
            cTimer = object : CountDownTimer(countDown, 1000) {
                // Integer division truncates the remainder, so 25999 ms shows as 25.
                // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the
                // single-argument fromHtml.
                override fun onTick(millisUntilFinished: Long) {
                    if (txvResendEmail != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txvResendEmail?.text =
                                Html.fromHtml(
                                    getString(
                                        R.string.label_resend_code_password,
                                        (millisUntilFinished / 1000).toString()
                                    ), Html.FROM_HTML_MODE_LEGACY
                                )
                        } else {
                            txvResendEmail?.text =
                                Html.fromHtml(
                                    getString(
                                        R.string.label_resend_code_password,
                                        (millisUntilFinished / 1000).toString()
                                    )
                                )
                        }
                    }
                }

                // The timer can outlive the fragment's view, so the view is checked before the
                // link's enabled state, text and colour are restored.
                override fun onFinish() {
                    if (view != null) {
                        txvResendEmail?.isEnabled = true
                        txvResendEmail?.text = getString(R.string.label_resend_verify)
                        txvResendEmail?.setTextColor(resources.getColor(R.color.blue_text))
                    }
                }
            }
            cTimer?.start()
        } else {
            // Same API 24 split as onTick; this path only updates the text and does not change the
            // link's enabled state.
            if (view != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txvResendEmail?.text =
                        Html.fromHtml(getString(R.string.label_resend_code), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    txvResendEmail?.text = Html.fromHtml(getString(R.string.label_resend_code))
                }
            }
        }
    }

    private fun cancelCountDownResendOtp() {
        cTimer?.cancel()
    }

    /**
     * The one resend countdown, cancelled before a replacement is created.
     */
    private var cTimer: CountDownTimer? = null

    /**
     * Lets the store list be passed to DialogListStore as a Serializable value.
     */
    class WraperListStore(val data: List<ResStore>) : Serializable

    /**
     * Listed in flow order; showLayout maps each value to its own layout routine.
     */
    enum class State {
        INPUT_USERNAME, INPUT_VERIFY_CODE, SET_PASSWORD, SUCCESS
    }
}
