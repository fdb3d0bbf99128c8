/*
 * Collects a name, username and password on the registration screen, has the activity-scoped
 * LoginViewModel validate them, and on success passes all three in a Bundle to the business
 * information step. The view model is fetched in initObject before initUi wires the buttons,
 * because the Next handler reads it. The LOADING, SUCCESS and ERROR statuses of the returned
 * Resource drive a shared loading dialog, navigation and an error dialog.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel

class RegisterFragment : BaseFragment() {
    /**
     * Scoped to the host activity rather than this fragment, so any fragment in the same activity
     * that asks ViewModelProvider(requireActivity()) gets this same instance. It is set in
     * initObject and must not be read before that.
     */
    private lateinit var loginViewModel: LoginViewModel

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_register, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(false)

        init()
    }

    /**
     * The order matters: initObject must run before initUi, because the Next click handler uses
     * loginViewModel. initData and eventUi are empty.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
    }

    private fun initData() {
    }

    private fun eventUi() {
    }

    private fun initUi() {
        // The safe calls mean that a layout lacking loginLyt or nextBtn simply leaves that action
        // unwired.
        requireView().findViewById<Button>(R.id.loginLyt)?.setOnClickListener {
            findNavController().navigate(R.id.loginFragment)
        }

        requireView().findViewById<Button>(R.id.nextBtn)?.setOnClickListener {
            // Hides the keyboard and drops focus before reading the fields, so the dialogs that
            // follow are not covered by the keyboard.
            clearFocus()
            submitData()
        }
    }

    private fun clearFocus() {
        val activity = activity
        if (activity != null) {
            // Any failure while hiding the keyboard is only printed. Clearing the fields' focus
            // below still runs.
            try {
                //Hide the soft keyboard
                val view = activity.currentFocus
                // With no focused view there is no window token to pass, so the keyboard is left
                // alone.
                if (view != null) {
                    val iBinder = view.windowToken
                    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        requireView().findViewById<TextInputEditText>(R.id.nameEdt)?.clearFocus()
        requireView().findViewById<TextInputEditText>(R.id.usernameEdt)?.clearFocus()
        requireView().findViewById<TextInputEditText>(R.id.passwordEdt)?.clearFocus()
    }

    private fun submitData() {
        val name = requireView().findViewById<TextInputEditText>(R.id.nameEdt)?.text.toString().trim()
        val username = requireView().findViewById<TextInputEditText>(R.id.usernameEdt).trim()
        val password = requireView().findViewById<TextInputEditText>(R.id.passwordEdt)?.text.toString().trim()

        // The observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        // A typical run goes from LOADING, which shows the loading dialog, to SUCCESS, which hides
        // it and navigates.
        loginViewModel.registerValidation(name, username, password).observe(viewLifecycleOwner, { response ->
            if (response != null) {
                when (response.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        // The next destination receives the values under these exact keys.
                        // Renaming a key here means renaming it wherever it is read.
                        val bundle = Bundle()
                        bundle.putString("name", name)
                        bundle.putString("username", username)
                        bundle.putString("password", password)

                        findNavController().navigate(R.id.registerBusinessInformationFragment, bundle)
                    }
                    Resource.Status.ERROR -> {
                        // The loading dialog is hidden before the error dialog opens. The error
                        // dialog shows the Resource's message under the register page title.
                        Utils.hideLoadingDialog()
                        requireContext().let {
                            val errorMessage = response.message
                            DialogCustom.Builder(it).setStatus(false)
                                .setTitle(getString(R.string.page_register))
                                .setDescription(errorMessage)
                                .build().show()
                        }
                    }
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                }
            }
        })
    }
}
