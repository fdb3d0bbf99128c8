/*
 * Collects a current, new and confirmation password and submits them through changePassword on the
 * activity-scoped LoginViewModel. On tablet layouts the current password is typed into a field;
 * otherwise it comes from the ARG_PASSWORD argument. submitData stops at the first empty field
 * with an alert, then observes the request. While it runs, a loading dialog is shown; success
 * brings a toast and back navigation, and error an alert with the returned message.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.android.material.textfield.TextInputEditText

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel

class ChangePasswordFragment : BaseFragment() {

    private lateinit var loginViewModel: LoginViewModel
    private var isTablet = false
    /**
     * Current password sent to changePassword. It is set from the argument in onActivityCreated
     * and, on tablets, overwritten from the input field at each submit. It is never null because a
     * null argument becomes empty.
     */
    private var password: String = ""

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_change_password, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        isTablet = resources.getBoolean(R.bool.isTablet)

        arguments?.let {
            if (it.containsKey(ARG_PASSWORD)) {
                this.password = it.getString(ARG_PASSWORD) ?: ""
            }
        }

        requireView().findViewById<Button?>(R.id.btnSubmit)?.setOnClickListener {
            submitData()
        }

    }

    private fun submitData() {
        // Only tablet layouts read the current password from et_current_password; elsewhere the
        // argument value is used as is, even when empty.
        if (isTablet) {
            password = requireView().findViewById<TextInputEditText>(R.id.et_current_password)?.trim() ?: ""

            if (password.isEmpty()) {
                showAlert(getString(R.string.label_change_password), getString(R.string.err_password_empty))
                return
            }
        }

        // Checks run in order and return at the first empty field, so at most one alert is shown
        // per tap.
        if (requireView().findViewById<TextInputEditText>(R.id.et_new_password).trim().isEmpty()) {
            showAlert(getString(R.string.label_change_password), getString(R.string.err_password_empty))
            return
        }

        if (requireView().findViewById<TextInputEditText>(R.id.et_confirm_new_password).trim().isEmpty()) {
            showAlert(getString(R.string.label_change_password), getString(R.string.err_password_empty))
            return
        }

        // The emptiness checks above use the trim extension, but the values sent here are the raw
        // field text. The new and confirmation passwords are not compared in this code; both are
        // passed on.
        val newPassword = requireView().findViewById<TextInputEditText>(R.id.et_new_password)?.text.toString()
        val confirmPassword = requireView().findViewById<TextInputEditText>(R.id.et_confirm_new_password)?.text.toString()
        // Each tap starts a new request and a new observation bound to the view lifecycle.
        loginViewModel.changePassword(password, newPassword, confirmPassword).observe(viewLifecycleOwner, Observer { resource ->
            resource?.let {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        Utils.showToast(requireContext(), getString(R.string.label_success_change_password))
                        // After the toast, the screen pops itself off the back stack.
                        findNavController().popBackStack()
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        showAlert(getString(R.string.label_change_password), resource.message)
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

    /**
     * Shared by the validation failures and request errors; the dialog is always built with status
     * false.
     */
    private fun showAlert(title: String, description: String) {
        DialogCustom.Builder(requireContext())
            .setStatus(false)
            .setTitle(title)
            .setDescription(description)
            .build()
            .show()
    }

    companion object {
        const val ARG_PASSWORD = "ARG_PASSWORD"
    }
}
