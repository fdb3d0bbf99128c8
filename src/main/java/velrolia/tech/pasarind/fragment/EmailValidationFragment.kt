/*
 * Runs a code-verification screen for either a phone number or an email address, chosen by which
 * arguments are present. After the view exists, the ViewModels are bound, the arguments are read,
 * the click handlers are set, and a code is requested or a resend countdown is started. A
 * submitted code goes to one of three checks, picked by the integer mode argument; the
 * check-and-change-email path chains a second request. The time of the last code send is kept in
 * the UserFunction instance, so the 30-second resend countdown is worked out from it, not from
 * this fragment's lifetime.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.alimuzaffar.lib.pin.PinEntryEditText
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.PrimaryViewModel

class EmailValidationFragment : BaseFragment() {
    /**
     * Bundle keys this fragment reads in initData; ARG_EMAIL and ARG_PHONE are also the keys used
     * in the bundle passed to the success screen.
     */
    companion object {
        const val ARG_EMAIL = "ARG_EMAIL"
        const val ARG_PHONE = "ARG_PHONE"
        const val ARG_PASSWORD = "ARG_PASSWORD"
        const val ARG_MODE = "ARG_MODE"
    }

    /**
     * Both ViewModels are obtained with requireActivity() as owner, so they are shared with other
     * fragments hosted by the same activity.
     */
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var primaryViewModel: PrimaryViewModel
    private var email: String? = null
    private var phone: String? = null
    private var password: String? = null
    /**
     * Stays null when no ARG_MODE was passed, which makes submitData use the email-verification
     * branch.
     */
    private var mode: Int? = null
    private var code: String = ""
    /**
     * The one live resend countdown; startCountDownResendCode cancels it before making a new one,
     * and onDestroyView cancels it.
     */
    private var cTimer: CountDownTimer? = null
    /**
     * Sent both when requesting an OTP and when verifying one, so the two requests always carry
     * the same value.
     */
    private var otpCode = 1
    /**
     * Filled only by a successful verifyCode and then passed on to changeEmail.
     */
    private var token: String? = ""

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_email_validation, parent, false)
    }

    /**
     * All setup waits for this callback because it needs requireView() and viewLifecycleOwner.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(false)
        init()
    }

    /**
     * The order matters: the ViewModels must exist before initUi can call requestCode, and the
     * arguments must be read before initUi picks the phone or email layout.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        loginViewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]
        primaryViewModel = ViewModelProvider(requireActivity())[PrimaryViewModel::class.java]
    }

    private fun initData() {
        // Each key falls back to null when it is missing, so a missing phone means email mode and
        // a missing mode means plain email verification.
        arguments?.run {
            email = if (containsKey(ARG_EMAIL)) getString(ARG_EMAIL) else null
            phone = if (containsKey(ARG_PHONE)) getString(ARG_PHONE) else null
            password = if (containsKey(ARG_PASSWORD)) getString(ARG_PASSWORD) else null
            mode = if (containsKey(ARG_MODE)) getInt(ARG_MODE) else null
        }
    }

    private fun eventUi() {
        requireView().findViewById<TextView?>(R.id.tvResendCode)?.setOnClickListener {
            requestCode()

            // Resend stays disabled until the countdown's onFinish enables it again, or until the
            // code request fails.
            requireView().findViewById<TextView?>(R.id.tvResendCode)?.isEnabled = false

            requireView().findViewById<TextView?>(R.id.tvResendCode)
                ?.setTextColor(resources.getColor(R.color.grey600))
        }

        requireView().findViewById<Button?>(R.id.submitBtn)?.setOnClickListener {
            clearFocus()
            submitData()
        }

        // Returning false leaves the action unconsumed, so the keyboard's own handling still runs
        // after submitData.
        requireView().findViewById<PinEntryEditText?>(R.id.codeEdt)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == 6) {
                submitData()
            }
            false
        }
    }

    /**
     * Phone flow: a non-empty phone sets the phone texts and requests an OTP right away; the
     * countdown starts only after that request succeeds.
     */
    private fun initUi() {
        if (!phone.isNullOrEmpty()) {
            // The string argument is formatted into HTML and parsed with Html.fromHtml, so markup
            // in the resource is shown styled.
            if (phone != null) {
                requireView().findViewById<TextView?>(R.id.tvTitleVerification)?.text =
                    getString(R.string.verify_phone_number)

                requireView().findViewById<TextView?>(R.id.tvSubtitleVerification)?.text =
                    Html.fromHtml(
                        getString(
                            R.string.verify_phone_number_subtitle,
                            phone
                        )
                    )
            } else {
                requireView().findViewById<TextView?>(R.id.tvTitleVerification)?.text =
                    getString(R.string.verify_phone_number)

                requireView().findViewById<TextView?>(R.id.tvSubtitleVerification)?.text =
                    Html.fromHtml(getString(R.string.verify_phone_number_subtitle, ""))
            }

            requestCode()
        } else {
            // Email flow: no code is requested here. The send time is stamped as now, so the
            // resend countdown runs the full 30 seconds.
            if (email != null) {
                requireView().findViewById<TextView?>(R.id.tvTitleVerification)?.text =
                    getString(R.string.verify_email_address)

                requireView().findViewById<TextView?>(R.id.tvSubtitleVerification)?.text =
                    Html.fromHtml(
                        getString(
                            R.string.verify_email_address_subtitle,
                            email
                        )
                    )
            } else {
                requireView().findViewById<TextView?>(R.id.tvTitleVerification)?.text =
                    getString(R.string.verify_email_address)


                requireView().findViewById<TextView?>(R.id.tvSubtitleVerification)?.text =
                    Html.fromHtml(getString(R.string.verify_email_address_subtitle, ""))
            }

            UserFunction.getInstance().lastOtpSend = System.currentTimeMillis()

            startCountDownResendCode()
        }
    }

    /**
     * Reads the pin field through the trim extension. An empty result only shows an error dialog.
     * Otherwise mode selects the check: 1 runs verifyCode and then changeEmail, 2 runs verifyOTP,
     * and anything else, null included, runs verifyEmail.
     */
    private fun submitData() {
        code = requireView().findViewById<PinEntryEditText>(R.id.codeEdt).trim()
        if (code.isEmpty()) {
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.code_validation))
                .setDescription(getString(R.string.err_empty_code))
                .build().show()

            return
        }

        when (mode) {
            1 -> {
                verifyCode(code)
            }

            2 -> {
                verifyOTP(code)
            }

            else -> {
                verifyEmail(code)
            }
        }
    }

    /**
     * Each call observes a new LiveData tied to viewLifecycleOwner, so its updates stop when the
     * view is destroyed. A successful send refreshes lastOtpSend and restarts the countdown. An
     * error re-enables the resend link, undoing the disable done in its click handler.
     */
    private fun requestCode() {
        if (!phone.isNullOrEmpty()) {
            // phone is known to be non-empty here, so toString() yields the number itself.
            primaryViewModel.requestOtp(phone.toString(), otpCode).observe(viewLifecycleOwner) {
                if (it != null) {
                    when (it.status) {
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }

                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()

                            UserFunction.getInstance().lastOtpSend = System.currentTimeMillis()

                            startCountDownResendCode()
                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()

                            requireView().findViewById<TextView?>(R.id.tvResendCode)?.isEnabled = true
                            requireView().findViewById<TextView?>(R.id.tvResendCode)
                                ?.setTextColor(resources.getColor(R.color.blue_text))

                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.err_dialog_title_error))
                                .setDescription(
                                    getString(
                                        R.string.err_dialog_content_failed_request_otp,
                                        phone.toString()
                                    ) + " " + it.message
                                )
                                .setStatus(false)
                                .build().show()
                        }

                        else -> {

                        }
                    }
                }
            }
        } else {
            // The purpose string depends on mode: mode 1 sends "change_email_app", and every other
            // mode, null included, sends "register".
            loginViewModel.sendValidationEmail(
                email.toString(), if (mode == 1) "change_email_app" else "register"
            ).observe(viewLifecycleOwner) { result ->
                if (result != null) {
                    when (result.status) {
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }

                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()

                            UserFunction.getInstance().lastOtpSend = System.currentTimeMillis()

                            startCountDownResendCode()

                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()

                            requireView().findViewById<TextView?>(R.id.tvResendCode)?.isEnabled = true
                            requireView().findViewById<TextView?>(R.id.tvResendCode)
                                ?.setTextColor(resources.getColor(R.color.blue_text))

                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.code_validation))
                                .setDescription(result.message)
                                .build().show()
                        }

                        else -> {

                        }
                    }
                }
            }
        }
    }

    /**
     * Has no LOADING branch, so no loading dialog is shown while the code is checked. The token
     * from a successful response goes into the field, and changeEmail then reads it.
     */
    private fun verifyCode(code: String) {
        loginViewModel.verifyCode(code).observe(viewLifecycleOwner) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        val data = it.data
                        token = data?.token

                        changeEmail()
                    }

                    Resource.Status.ERROR -> {
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.page_email_verification))
                            .setDescription(it.message)
                            .build().show()
                    }

                    else -> {

                    }
                }
            }
        }
    }

    /**
     * The OTP is checked against the same phone and otpCode used by requestCode.
     */
    private fun verifyOTP(code: String) {
        primaryViewModel.verifyOtp(
            phone.toString(), otpCode.toString(), code
        ).observe(viewLifecycleOwner) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }

                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()


                        // Popping this fragment before navigating keeps it off the back stack, so
                        // Back from the success screen does not return here.
                        findNavController().popBackStack()
                        findNavController().navigate(
                            R.id.emailValidationSuccessFragment,
                            Bundle().apply {
                                putString(ARG_PHONE, phone)
                            }
                        )
                    }

                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()

                        DialogCustom.Builder(requireContext())
                            .setTitle(getString(R.string.dialog_title_otp))
                            .setDescription(getString(R.string.err_dialog_content_failed_otp_validation))
                            .setStatus(false)
                            .build().show()
                    }

                    else -> {

                    }
                }

            }
        }
    }

    /**
     * A null password, token or email is sent as an empty string. On success the stack is popped
     * up to and including profileFragment before the toast is shown.
     */
    private fun changeEmail() {
        loginViewModel.changeEmail(
            password ?: "", token ?: "", email ?: ""
        ).observe(viewLifecycleOwner) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        findNavController().popBackStack(R.id.profileFragment, true)
                        Utils.hideLoadingDialog()
                        Utils.showToast(requireContext(), "Change Email Success")
                    }

                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.label_change_phone_number))
                            .setDescription(it.message)
                            .build().show()
                    }

                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }

                    else -> {

                    }
                }
            }
        }
    }

    private fun verifyEmail(code: String) {
        // email!! throws NullPointerException when no ARG_EMAIL was given, so this branch requires
        // the email argument.
        loginViewModel.emailVerification(email!!, code).observe(viewLifecycleOwner) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }

                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()


                        // Same pop-then-navigate order as verifyOTP, with the email passed on to
                        // the success screen.
                        findNavController().popBackStack()

                        findNavController().navigate(
                            R.id.emailValidationSuccessFragment,
                            Bundle().apply {
                                putString(ARG_EMAIL, email)
                            }
                        )
                    }

                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()

                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.page_email_verification))
                            .setDescription(it.message)
                            .build()
                            .show()
                    }

                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Hides the soft keyboard through the window token of the activity's focused view; any
     * exception is printed and ignored. The pin field then loses focus either way.
     */
    private fun clearFocus() {
        activity?.let {
            try {
                if (it.currentFocus != null) {
                    val windowToken = it.currentFocus!!.windowToken
                    val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<PinEntryEditText?>(R.id.codeEdt)?.clearFocus()
    }

    /**
     * Worked example: if lastOtpSend was 12 s ago, mills is 30000 - 12000 = 18000, so a timer runs
     * with 1-second ticks and shows about 18, 17, … seconds, then enables resend. If it was 29.5 s
     * ago, mills is 500, so no timer is made and only the label without a count is set.
     */
    private fun startCountDownResendCode() {
        cancelCountDownResendOtp()

        // a new code may be requested 30 seconds after the last one was sent
        val mills =
            30000 - (System.currentTimeMillis() - UserFunction.getInstance().lastOtpSend)

        // A remaining time of 1000 ms or less is treated as already elapsed.
        if (mills > 1000) {
            if (cTimer != null) {
                cTimer!!.cancel()
                cTimer = null
            }

            cTimer = object : CountDownTimer(mills, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Ticks can arrive while the view is gone, so the label lookup is guarded by
                    // the nullable view.
                    if (view?.findViewById<TextView?>(R.id.tvTimerResend) != null) {
                        // The flag-taking Html.fromHtml overload exists only from API 24 (N);
                        // older versions use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            requireView().findViewById<TextView?>(R.id.tvTimerResend)?.text = Html.fromHtml(
                                getString(
                                    R.string.label_resend_code,
                                    (millisUntilFinished / 1000).toString()
                                ), FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            requireView().findViewById<TextView?>(R.id.tvTimerResend)?.text = Html.fromHtml(
                                getString(
                                    R.string.label_resend_code,
                                    (millisUntilFinished / 1000).toString()
                                )
                            )
                        }
                    }
                }

                // Gives the resend link back its enabled state and blue colour, undoing the grey
                // disabled look set when it was tapped.
                override fun onFinish() {
                    if (view != null) {
                        requireView().findViewById<TextView?>(R.id.tvResendCode)?.isEnabled = true

                        requireView().findViewById<TextView?>(R.id.tvResendCode)
                            ?.setTextColor(resources.getColor(R.color.blue_text))
                    }
                }
            }.start()
        } else {
            // Fallback when the countdown has run out: the label is set from the resource without
            // a seconds argument, and the enabled state of tvResendCode is not changed here.
            if (view != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    requireView().findViewById<TextView?>(R.id.tvTimerResend)?.text = Html.fromHtml(
                        getString(R.string.label_resend_code),
                        FROM_HTML_MODE_LEGACY
                    )
                } else {
                    requireView().findViewById<TextView?>(R.id.tvTimerResend)?.text =
                        Html.fromHtml(getString(R.string.label_resend_code))
                }
            }
        }
    }

    private fun cancelCountDownResendOtp() {
        cTimer?.cancel()
    }

    /**
     * The timer is cancelled before the view is torn down, so no tick or finish callback runs
     * against this view after it is gone.
     */
    override fun onDestroyView() {
        cancelCountDownResendOtp()
        super.onDestroyView()
    }
}
