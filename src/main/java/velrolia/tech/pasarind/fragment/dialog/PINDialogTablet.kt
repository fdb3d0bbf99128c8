/*
 * Offers a centred dialog in which the user types a six-digit PIN into an EditText and confirms it
 * with a button. The PIN is checked through the activity-scoped LoginViewModel, and the caller's
 * callback receives it only on success. A generic layout is reused and its title and description
 * are replaced with PIN strings. The callback must be set by show(), and onActivityCreated
 * dismisses the dialog when it is missing. While the check is loading, a progress bar takes the
 * field's place. An error restores the field and reports the message in a DialogCustom, and
 * success closes the dialog.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.LoginViewModel

class PINDialogTablet : DialogFragment() {

    lateinit var loginViewModel: LoginViewModel
    lateinit var callback: (pin :String) -> Unit

    companion object{
        /**
         * Sets the callback on a new instance before showing it. The fragment tag is an empty
         * string.
         */
        fun show(fm: FragmentManager, callback: (pin :String) -> Unit){
            PINDialogTablet().apply {
                this.callback = callback
            }.show(fm, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature is requested here, before the dialog's content is set. The back button
        // cancels the dialog, but touches outside it do not.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_change_current_store, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a callback a successful check would have nothing to report to, so the dialog
        // closes before any listeners are wired.
        if (!::callback.isInitialized) {
            dismiss()
            return
        }
        init()
    }

    private fun init() {
        initData()
        initUI()
    }

    private fun initData() {
        loginViewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]
    }

    private fun initUI() {
        // The reused layout's labels are overwritten so the dialog reads as a PIN confirmation.
        requireView().findViewById<TextView>(R.id.title).text = getString(R.string.confirm_pin)
        requireView().findViewById<TextView>(R.id.description).text = getString(R.string.enter_pin)
        // Both the close area and the cancel button only dismiss the dialog, and the callback is
        // never called.
        requireView().findViewById<LinearLayout>(R.id.closeLyt).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.changeBtn).setOnClickListener {
            val pin = requireView().findViewById<EditText>(R.id.passwordEdt).text.toString()
            // Input that is not exactly six characters is ignored without any message, so nothing
            // happens on the press.
            if (pin.length == 6) {
                // Each valid press observes checkPasswordNew again, tied to the view's lifecycle.
                loginViewModel.checkPasswordNew(pin).observe(viewLifecycleOwner){
                    when (it?.status) {
                        Resource.Status.SUCCESS -> {
                            callback(pin)
                            dismiss()
                        }
                        Resource.Status.LOADING -> {
                            requireView().findViewById<ProgressBar>(R.id.loadingPgr).visibility = View.VISIBLE
                            requireView().findViewById<EditText>(R.id.passwordEdt).visibility = View.GONE
                        }
                        Resource.Status.ERROR -> {
                            // The entered PIN stays in the field after an error. This differs from
                            // the bottom-sheet version, which clears it.
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.confirm_pin))
                                .setDescription(it.message)
                                .build().show()
                            requireView().findViewById<ProgressBar>(R.id.loadingPgr).visibility =
                                View.GONE
                            requireView().findViewById<EditText>(R.id.passwordEdt).visibility =
                                View.VISIBLE                        }
                        else -> {}
                    }
                }
            }
        }
    }

}
