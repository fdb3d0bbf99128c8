/*
 * Lets the user enter a new email address and starts the email-change validation flow. The Submit
 * button and, on non-tablet layouts, a toolbar menu item both call showConfirmationDialog, which
 * rejects an empty address and otherwise asks for confirmation. Confirming runs checkUsername on
 * the activity-scoped LoginViewModel. Only on its SUCCESS does sendValidation request the
 * validation email. When that request succeeds, the address, the password received as an argument
 * and mode 1 are bundled for the validation screen.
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
import androidx.lifecycle.Observer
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

class ChangeEmailFragment : BaseFragment() {

    /**
     * Obtained from the activity's ViewModelProvider, so the same instance is shared with other
     * fragments of that activity rather than owned by this one.
     */
    private lateinit var loginViewModel: LoginViewModel
    private var isTablet = false
    /**
     * Password received under ARG_PASSWORD; it is only forwarded to the validation screen. It
     * stays empty when the argument is absent and becomes null if the argument holds null.
     */
    private var password: String? = ""

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_change_email, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        // The toolbar, options menu and back handler are set up only when the isTablet resource is
        // false, so on tablet layouts the Submit button is the only trigger.
        isTablet = resources.getBoolean(R.bool.isTablet)
        if (!isTablet) {
            val toolbar = mToolbar as Toolbar
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            // Without this, onCreateOptionsMenu is not called and the save item never appears.
            setHasOptionsMenu(true)
            leftMenuLyt?.setOnClickListener {
                findNavController().popBackStack()
            }
        }

        arguments?.let {
            if (it.containsKey(ARG_PASSWORD)) {
                this.password = it.getString(ARG_PASSWORD)
            }
        }

        // The button is looked up as nullable, so a layout without btnSubmit simply gets no
        // handler.
        requireView().findViewById<Button?>(R.id.btnSubmit)?.setOnClickListener {
            showConfirmationDialog()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Group, item id and order are all 1; the item id 1 is what onOptionsItemSelected matches.
        val save = menu.add(1, 1, 1, getString(R.string.save_toolbar_menu))
        context?.getDrawable(R.drawable.ic_save_white_24dp)?.setTint(resources.getColor(R.color.white))
        save.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM or
                MenuItem.SHOW_AS_ACTION_WITH_TEXT
        )
        return super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Id 1 is the save item added in onCreateOptionsMenu, so it behaves exactly like the
            // Submit button.
            1 -> {
                showConfirmationDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showConfirmationDialog() {
        // The value checked here is what the trim extension returns for the field, and that same
        // string is captured by the OK listener and submitted.
        val email = requireView().findViewById<TextInputEditText>(R.id.et_new_email).trim()

        if (email.isEmpty()) {
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle(getString(R.string.label_change_email))
                .setDescription(getString(R.string.err_username_empty))
                .build()
                .show()
        } else {
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.title_confirmation_email_address))
                .setDescription(getString(R.string.confirmation_email_address))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_cancel))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    override fun setOnOkListener() {
                        submitData(email)
                    }

                    // Cancel takes no action here, so nothing is submitted.
                    override fun setOnCancelListener() {

                    }
                })
                .build()
                .show()
        }
    }

    /**
     * Only delegates to checkEmail, so the validation email is requested only after the address
     * passes the username check.
     */
    private fun submitData(email : String) {
        checkEmail(email)
    }

    private fun checkEmail (email : String) {
        // The observer is tied to the view lifecycle, so results arriving after the view is
        // destroyed are not delivered. LOADING and other statuses fall to the empty branch, so no
        // loading dialog is shown during this check.
        loginViewModel.checkUsername(email).observe(viewLifecycleOwner, Observer { resource ->
            resource?.let {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        sendValidation(email)
                    }
                    Resource.Status.ERROR -> {
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.label_change_email))
                            .setDescription(resource.message)
                            .build()
                            .show()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun sendValidation(email : String) {
        // The loading dialog is shown on LOADING and hidden on both SUCCESS and ERROR, so either
        // outcome clears it.
        loginViewModel.sendValidationEmail(email, "change_email_app").observe(viewLifecycleOwner, Observer { resource ->
            resource?.let {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        val bundle = Bundle()
                        bundle.putString("ARG_EMAIL", email)
                        // The forwarded password is the argument received by this fragment, which
                        // may be empty or null.
                        bundle.putString("ARG_PASSWORD", password)
                        bundle.putInt("ARG_MODE", 1)

                        // Popping back to profileFragment removes this fragment before the validation
                        // screen is pushed; the validation screen pops the profile after the change.
                        findNavController().popBackStack(R.id.profileFragment, false)
                        findNavController().navigate(R.id.emailDashboardValidationFragment, bundle)
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.label_change_email))
                            .setDescription(resource.message)
                            .build()
                            .show()
                    }
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    else -> {
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Argument key for the password; ChangePasswordFragment defines the same value.
         */
        const val ARG_PASSWORD = "ARG_PASSWORD"
    }
}
