/*
 * Shows the screen that confirms a verification succeeded, with its title and subtitle worded for
 * a phone number when a phone argument is present and for email otherwise. init runs the steps in
 * a fixed order: initData reads the arguments into fields before initUi uses them to choose the
 * text. The button leaves this screen for the login screen.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R

class EmailValidationSuccessFragment : BaseFragment() {

    /**
     * Argument keys read by initData.
     */
    companion object {
        const val ARG_EMAIL = "ARG_EMAIL"
        const val ARG_PHONE = "ARG_PHONE"
    }

    private var email: String? = null
    private var phone: String? = null

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_email_validation_success, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(false)

        init()
    }

    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initData() {
        arguments?.let {
            // A missing key leaves the field null. That falls through to the email wording,
            // because initUi only tests phone.
            email = if (it.containsKey(ARG_EMAIL)) it.getString(ARG_EMAIL) else null
            phone = if (it.containsKey(ARG_PHONE)) it.getString(ARG_PHONE) else null
        }
    }

    private fun eventUi() {
        // This screen is popped before login opens, so it is not left on the back stack behind the
        // login screen.
        requireView().findViewById<Button>(R.id.loginBtn)?.setOnClickListener {
            findNavController().popBackStack()
            findNavController().navigate(R.id.loginFragment)
        }
    }

    private fun initUi() {
        // A non-empty phone decides the wording even if an email was also passed.
        if (!phone.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvTitleValidation)?.let {
                it.text = resources.getString(R.string.email_successfully_verified, "Phone Number")
            }
            requireView().findViewById<TextView>(R.id.tvSubtitleValidation)?.let {
                it.text = resources.getString(R.string.success_verification_email, "Phone Number", "Phone Number")
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvTitleValidation)?.let {
                it.text = resources.getString(R.string.email_successfully_verified, "Email")
            }
            requireView().findViewById<TextView>(R.id.tvSubtitleValidation)?.let {
                it.text = resources.getString(R.string.success_verification_email, "Email", "Email")
            }
        }
    }

    private fun initObject() {

    }

}
