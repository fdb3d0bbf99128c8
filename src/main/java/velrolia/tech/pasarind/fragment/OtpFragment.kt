/*
 * Shows a dialog where the user types a one-time code sent to a phone number, and uses the
 * activity-scoped PrimaryViewModel both to request that code and to verify the typed value. The
 * arguments supply the number and an OTP type. filterOtpSms maps that type to a numeric otpCode
 * and then either requests a code or starts the resend countdown, depending on a 30-second window
 * measured from a timestamp kept in UserFunction. A successful request records the send time and
 * starts a CountDownTimer that hides the resend button until the window ends. A successful
 * verification passes the typed code to the callback given to setInterface.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.alimuzaffar.lib.pin.PinEntryEditText
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.PrimaryViewModel

class OtpFragment : DialogFragment() {
    companion object {
        const val ARGS_OTP_TYPE = "ARGS_OTP_TYPE"
        const val ARGS_MSISDN = "ARGS_MSISDN"
        const val ARGS_ACCOUNT_NO = "ARGS_ACCOUNT_NO"
        /**
         * In filterOtpSms these types map to the otpCode sent to the server: REGISTER,
         * CHANGE_PASSWORD and CHANGE_PHONE_NUMBER give 1, ADD_BANK_ACCOUNT gives 2, RESET_PASSWORD
         * gives 3, and any other value gives -1.
         */
        const val REGISTER_OTP = 1
        const val CHANGE_PASSWORD_OTP = 2
        const val RESET_PASSWORD_OTP = 3
        const val ADD_BANK_ACCOUNT_OTP = 4
        const val CHANGE_PHONE_NUMBER_OTP = 5

        @JvmStatic
        fun newInstance(_msisdn: String, _otpType: Int): OtpFragment {
            // Only the number and the type are put in the bundle; ARGS_ACCOUNT_NO is absent unless
            // a caller adds it, and accountNo is then read as null.
            val fragment = OtpFragment()
            val args = Bundle()
            args.putInt(ARGS_OTP_TYPE, _otpType)
            args.putString(ARGS_MSISDN, _msisdn)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var primaryViewModel: PrimaryViewModel
    /**
     * This is the only receiver of a verified code; if it is null, a successful verification just
     * hides the loading dialog.
     */
    private var mCallBack: OtpFragmentInterface? = null

    private var otpDescription: String? = null
    private var otpType: Int = 0
    private var msisdn: String? = null
    private var accountNo: String? = null
    /**
     * Stays -1 until filterOtpSms runs, and is sent with both the request and the verification.
     */
    private var otpCode: Int = -1
    private var cTimer: CountDownTimer? = null

    fun setInterface(_mCallBack: OtpFragmentInterface) {
        this.mCallBack = _mCallBack
    }

    interface OtpFragmentInterface {
        fun onSuccess(otp: String)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_otp, container, false)
        context?.also { MyApplication.getInstance().getViewsByTag(it, view as ViewGroup) }
        return view
    }

    override fun onStart() {
        super.onStart()

        // The dialog exists by onStart, so the window can be placed at the top centre; back press
        // closes it, but a touch outside does not.
        val window = dialog!!.window!!
        window.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        dialog!!.setCancelable(true)
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog built by super is discarded and replaced by a plain Dialog with
        // DialogFragmentStyle and a transparent background.
        super.onCreateDialog(savedInstanceState)
        val alertDialog = Dialog(requireContext(), R.style.DialogFragmentStyle)
        alertDialog.window?.setBackgroundDrawable((ColorDrawable(Color.TRANSPARENT)))
        return alertDialog
    }

    override fun onDestroyView() {
        // The timer is cancelled before the view goes away; its callbacks also check view for null
        // in case a tick is already queued.
        cancelCountDownResendOtp()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        MyApplication.getInstance().getViewsByTag(requireContext(), view!! as ViewGroup)

        // Scoped to the activity, so the same instance is shared with other fragments of that
        // activity.
        primaryViewModel = ViewModelProvider(requireActivity()).get(PrimaryViewModel::class.java)

        arguments?.also {
            msisdn = it.getString(ARGS_MSISDN)
            otpType = it.getInt(ARGS_OTP_TYPE)
            accountNo = it.getString(ARGS_ACCOUNT_NO)
        }

        // Runs before any button can be pressed, so otpCode is set before verifyOtp can send it.
        filterOtpSms()

        view!!.findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            verifyOtp()
        }

        view!!.findViewById<Button>(R.id.resendBtn)?.setOnClickListener {
            // Resend goes through filterOtpSms again, so the 30-second check is applied once more;
            // the button stays hidden while a countdown runs.
            filterOtpSms()
        }

        view!!.findViewById<PinEntryEditText>(R.id.otpPinEdt)?.apply {
            setOnEditorActionListener { textView, i, keyEvent ->
                if (i == EditorInfo.IME_ACTION_DONE) {
                    verifyOtp()
                }
                // Returning false leaves the action unconsumed even after verifyOtp has run.
                false
            }
        }
    }

    private fun verifyOtp() {
        val otpString =
            view!!.findViewById<PinEntryEditText>(R.id.otpPinEdt)?.text!!.toString().trim()
        // A blank or whitespace-only entry shows an error dialog and sends nothing.
        if (otpString.isEmpty()) {
            DialogCustom.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_otp))
                .setDescription(getString(R.string.err_dialog_otp_validation))
                .setStatus(false)
                .build()
                .show()
            return
        }

        // Each press attaches a new observer to the returned data, bound to viewLifecycleOwner so
        // it stops with the view.
        primaryViewModel.verifyOtp(msisdn!!, otpCode.toString(), otpString)
            .observe(viewLifecycleOwner, {
                it?.also {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            // The OTP dialog is not dismissed here; what happens next is left to
                            // the callback.
                            mCallBack?.onSuccess(otpString)
                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()

                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_otp))
                                .setDescription(getString(R.string.err_dialog_content_failed_otp_validation))
                                .setStatus(false)
                                .build()
                                .show()
                        }

                        // LOADING shows the loading dialog, and both SUCCESS and ERROR hide it.
                        Resource.Status.LOADING -> Utils.showLoadingDialog(requireContext())

                        else -> {
                        }
                    }
                }
            })
    }

    private fun requestOtp() {
        primaryViewModel.requestOtp(msisdn!!, otpCode)
            .observe(viewLifecycleOwner, {
                it?.also {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            // The send time is stored only when the request succeeds, so a failed
                            // request does not start the 30-second window.
                            UserFunction.getInstance().setLastOtpSend(System.currentTimeMillis())
                            startCountDownResendOtp()
                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.err_dialog_title_error))
                                .setDescription(
                                    "${
                                        getString(
                                            R.string.err_dialog_content_failed_request_otp,
                                            msisdn.toString()
                                        )
                                    } ${it.message}"
                                )
                                .setStatus(false)
                                .build()
                                .show()

                            // After a failed request the error dialog is shown and the OTP dialog
                            // itself is closed.
                            dialog?.dismiss()
                        }

                        Resource.Status.LOADING -> Utils.showLoadingDialog(requireContext())

                        else -> {
                        }
                    }
                }
            })
    }

    private fun filterOtpSms() {
        // The mask drops the alpha byte, so opaque white 0xFFFFFFFF becomes "#ffffff"; toHexString
        // does not pad, so a colour such as 0x0000FF would give "#ff".
        val hex =
            "#" + Integer.toHexString(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                ) and 0x00ffffff
            )
        when (otpType) {
            REGISTER_OTP -> {
                otpDescription = requireActivity().getString(
                    R.string.otp_content_register,
                    hex, requireActivity().getString(R.string.app_name)
                )
                otpCode = 1
            }

            CHANGE_PASSWORD_OTP -> {
                otpDescription = requireActivity().getString(R.string.otp_content_forgot_password, hex)
                otpCode = 1
            }

            RESET_PASSWORD_OTP -> {
                otpDescription = requireActivity().getString(R.string.otp_content_forgot_password, hex)
                otpCode = 3
            }

            ADD_BANK_ACCOUNT_OTP -> {
                otpDescription = requireActivity().getString(R.string.otp_add_bank_account, hex, accountNo)
                otpCode = 2
            }

            CHANGE_PHONE_NUMBER_OTP -> {
                otpDescription = requireActivity().getString(R.string.otp_content_change_phone_number, hex)
                otpCode = 1
            }

            else -> {
                otpDescription = requireActivity().getString(R.string.otp_desc)
                otpCode = -1
            }
        }

        // A new OTP may only be requested 30 seconds after the last one
        val lastOtpSend = UserFunction.getInstance().lastOtpSend
        // Example: a send 12000 ms ago gives delay 18000, which starts the countdown; a send 45000
        // ms ago gives -15000, which requests a new code.
        val delay = 30000 - (System.currentTimeMillis() - lastOtpSend)
        if (delay <= 0L) requestOtp() else startCountDownResendOtp()
    }

    private fun startCountDownResendOtp() {
        // Stops any running countdown, so only one timer updates the label at a time.
        cancelCountDownResendOtp()

        view!!.findViewById<Button>(R.id.resendBtn)?.visibility = View.GONE

        val lastOtpSend = UserFunction.getInstance().lastOtpSend
        // This is recomputed rather than passed in, so a call straight after requestOtp stores the
        // time sees a delay close to 30000.
        val delay = 30000 - (System.currentTimeMillis() - lastOtpSend)
        // With one second or less remaining no timer is started; the label is set from the
        // remaining seconds and the resend button is shown at once.
        if (delay > 1000) {
            // The timer was already cancelled above; this step also drops the reference.
            if (cTimer != null) {
                cTimer!!.cancel()
                cTimer = null
            }

            view!!.findViewById<TextView>(R.id.otpResendTxt)?.apply { setVisibility(View.VISIBLE) }
            // Ticks every second from the remaining delay; the label shows whole seconds by
            // integer division, so 17999 ms shows 17.
            cTimer = object : CountDownTimer(delay, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (view != null && view!!.findViewById<TextView>(R.id.otpResendTxt) != null) {
                        // The two-argument Html.fromHtml overload with a mode flag exists only
                        // from API 24 (N); older versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            view!!.findViewById<TextView>(R.id.otpResendTxt)?.text =
                                Html.fromHtml(
                                    getString(
                                        R.string.label_resend_otp,
                                        (millisUntilFinished / 1000).toString()
                                    ),
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                        } else {
                            view!!.findViewById<TextView>(R.id.otpResendTxt)?.text =
                                Html.fromHtml(
                                    getString(
                                        R.string.label_resend_otp,
                                        (millisUntilFinished / 1000).toString()
                                    )
                                )
                        }
                    }
                }

                // When time runs out, the label is hidden and the resend button is shown again.
                override fun onFinish() {
                    if (view != null) {
                        view!!.findViewById<TextView>(R.id.otpResendTxt)?.visibility = View.GONE
                        view!!.findViewById<Button>(R.id.resendBtn)?.visibility = View.VISIBLE
                    }
                }
            }.start()
        } else {
            // Here delay is at most 1000, so the label gets 1, 0 or a negative count, but it is
            // hidden straight away and the resend button is shown.
            if (view != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view!!.findViewById<TextView>(R.id.otpResendTxt)?.text =
                        Html.fromHtml(
                            getString(R.string.label_resend_otp, (delay / 1000).toString()),
                            Html.FROM_HTML_MODE_LEGACY
                        )
                } else {
                    view!!.findViewById<TextView>(R.id.otpResendTxt)?.text =
                        Html.fromHtml(getString(R.string.label_resend_otp, (delay / 1000).toString()))
                }
                view!!.findViewById<TextView>(R.id.otpResendTxt)?.visibility = View.GONE
                view!!.findViewById<Button>(R.id.resendBtn)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stops the timer but keeps the reference; startCountDownResendOtp replaces it on the next
     * start.
     */
    private fun cancelCountDownResendOtp() {
        if (cTimer != null) {
            cTimer!!.cancel()
        }
    }
}
