/*
 * Lets the user replace their phone number, gated by the password passed in the arguments and by a
 * one-time code. The submit button and the toolbar item both lead to showConfirmationDialog. That
 * method rejects empty input, asks for confirmation and then calls checkPhoneNumber through
 * submitData. A successful check opens OtpFragment as a dialog. Its onSuccess calls
 * changePhoneNumber with the stored password, the code and the number. Every network step goes
 * through the activity-scoped LoginViewModel, and its LiveData results are observed against
 * viewLifecycleOwner.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel

class ChangePhoneNumberFragment : BaseFragment(){

    /**
     * Obtained from the activity's ViewModelProvider, so the same instance is shared with other
     * fragments hosted by that activity.
     */
    private lateinit var loginViewModel: LoginViewModel
    private var isTablet: Boolean = false
    /**
     * Stays "" when the ARG_PASSWORD key is absent. It can become null if getString returns null,
     * and changePhoneNumber then sends "" instead.
     */
    private var password: String? = ""

    companion object {
        const val ARG_PASSWORD = "ARG_PASSWORD"
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_change_phone_number, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        isTablet = resources.getBoolean(R.bool.isTablet)
        // Only non-tablet layouts get the support action bar, the save menu item and the back
        // handler. On tablets the btnSubmit button is the only way to submit.
        if (!isTablet) {
            (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
            setHasOptionsMenu(true)

            leftMenuLyt?.setOnClickListener {
                findNavController().popBackStack()
            }
        }

        if(arguments != null && arguments!!.containsKey(ARG_PASSWORD)) {
            password = arguments!!.getString(ARG_PASSWORD)
        }


        // Both this button and toolbar item 1 go through showConfirmationDialog, so the empty
        // check and the confirmation apply to either path.
        view!!.findViewById<Button>(R.id.btnSubmit)?.setOnClickListener {
            showConfirmationDialog()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Item id 1 must match the branch in onOptionsItemSelected. Changing only one side leaves
        // the save action doing nothing.
        val item: MenuItem = menu.add(Menu.FIRST, 1, Menu.FIRST, getString(R.string.save_toolbar_menu))
        context?.getDrawable(R.drawable.ic_save_white_24dp)?.setTint(resources.getColor(R.color.white))
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                showConfirmationDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reached only after the user confirms. The chain continues as check, then code request, then
     * change.
     */
    private fun submitData(msisdn: String) {
        checkPhoneNumber(msisdn)

    }

    /**
     * Only a SUCCESS result leads to the code request. ERROR shows the server message in a dialog,
     * and LOADING shows no spinner for this step. Each call registers a new observer.
     */
    private fun checkPhoneNumber(msisdn: String) {
        loginViewModel.checkUsername(msisdn).observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> sendOtpRequest(msisdn)
                    Resource.Status.ERROR -> {
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.label_change_phone_number))
                            .setDescription(resource.message).build().show()
                    }
                    else -> {}
                }
            }
        }

    }


    private fun showConfirmationDialog() {
        // Text is read through the project's trim extension. An empty result shows an error dialog
        // and returns without any request.
        val msisdn = view!!.findViewById<TextInputEditText>(R.id.et_new_phone_number).trim()

        if (msisdn.isEmpty()) {
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.label_change_phone_number))
                .setDescription(getString(R.string.err_not_telp_empty)).build().show()
            return
        }

        ConfirmationDialog.Builder(requireContext())
            .setTitle(getString(R.string.title_confirmation_phone_number))
            .setDescription(getString(R.string.confirmation_phone_number))
            .setOkText(getString(R.string.btn_dialog_default_yes))
            .setCancelText(getString(R.string.btn_cancel))
            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                // msisdn was captured when the dialog was built, so edits made while it is open
                // are not sent.
                override fun setOnOkListener() {
                    submitData(msisdn)
                }

                override fun setOnCancelListener() {
                }
            })
            .build().show()
    }

    /**
     * An existing dialog tagged "otpDialog" is removed in the same transaction before the new one
     * is shown, so only one is present. Adding the transaction to the back stack lets Back undo
     * it.
     */
    private fun sendOtpRequest(msisdn: String) {
        activity?.let { activity ->
            val fragmentManager = activity.supportFragmentManager
            fragmentManager?.let {
                val ft = fragmentManager.beginTransaction()
                val prev = fragmentManager.findFragmentByTag("otpDialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null);

                val otpFragment = OtpFragment.newInstance(msisdn, OtpFragment.CHANGE_PHONE_NUMBER_OTP)
                // On a valid code the dialog dismisses itself first. The change request then
                // carries the code together with the number checked earlier.
                otpFragment.setInterface(object : OtpFragment.OtpFragmentInterface {
                    override fun onSuccess(otp: String) {
                        otpFragment.dismiss()
                        changePhoneNumber(otp, msisdn)
                    }
                })
                otpFragment.show(ft, "otpDialog")
            }
        }
    }

    internal fun changePhoneNumber(otp: String, msisdn: String) {
        // LOADING shows the shared loading dialog, and both SUCCESS and ERROR hide it before
        // reporting. On success the fragment pops itself off the back stack and then shows a
        // toast.
        loginViewModel.changePhoneNumber(password ?: "", otp, msisdn).observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        findNavController().popBackStack()
                        Utils.hideLoadingDialog()
                        Utils.showToast(context!!, "Change Phone Number Success")
                    }

                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(context!!)
                    }

                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        DialogCustom.Builder(context!!)
                            .setStatus(false)
                            .setTitle(getString(R.string.label_change_phone_number))
                            .setDescription(resource.message).build().show()
                    }
                }
            }
        }
    }
}
