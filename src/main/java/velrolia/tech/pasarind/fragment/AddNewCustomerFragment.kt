/*
 * A form screen for a customer's name, email and phone that sends them to a CustomerViewModel
 * shared across the host activity. onActivityCreated must run first: it installs the toolbar,
 * turns on the options menu, fetches the lateinit view model and fills the header from the "name"
 * argument. Tapping the save menu item reads and checks the fields, then sends the request. The
 * request's LiveData result is observed for as long as the fragment's view lives. A loading dialog
 * shows while it runs, success pops the back stack and an error shows a dialog with the returned
 * message.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource.Status
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel

class AddNewCustomerFragment : BaseFragment(), View.OnClickListener {

    private var mode: Int = 0
    private lateinit var customerViewModel: CustomerViewModel
    private var name: String = ""
    private var email : String = ""
    private var phone : String = ""
    /**
     * Sent as the customer id in every editCustomer request.
     */
    private var idCustomer : Int=0


    private var currentCustomerId: Int? = null
    private var customerId: Int? = null
    private var callback: AddNewCustomerFragment.Callback? = null

    interface Callback {
        fun onCancel()
        fun onRefresh()
    }

    fun setInterface() {
        this.callback = callback
    }

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_add_new_customer, parent, false)

    /**
     * Sets up the toolbar, enables the menu and binds the view model. The save action needs
     * customerViewModel, so it must come after this method or the lateinit access throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        setHasOptionsMenu(true)

        // Scoped to requireActivity(), so every fragment of the same activity receives this same
        // CustomerViewModel instance.
        customerViewModel = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)

        // The safe call skips the listener if the layout has no btnBack.
        requireView().findViewById<ImageView>(R.id.btnBack)?.setOnClickListener(this)

        // With no arguments, the header keeps its layout text. With arguments but no "name" key,
        // getString yields null and the TextView shows empty text.
        arguments?.let {

            val status = it.getString("name")
            requireView().findViewById<TextView>(R.id.custumerlyt).text = status
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> findNavController().popBackStack()
        }
    }

    /**
     * Adds the save entry with group 1, id 1 and order 1; onOptionsItemSelected matches on that id
     * 1.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(
            1,
            1,
            1,
            getString(R.string.save_toolbar_menu)
        ).apply {
            context?.getDrawable(R.drawable.ic_save_white_24dp)?.setTint(
                resources.getColor(
                    R.color.white
                )
            )
            // The item appears in the bar with its title when there is room, otherwise in the
            // overflow menu.
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true to consume the save click, and hands every other id to super. context!! throws
     * if the fragment is detached.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1 -> {
                Utils.showToast(context!!, "hallo")
                when (item.itemId) {
                    1 -> addCustomer()
                    1 -> editCustomer()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Trims all three fields and turns a blank email or phone into null, so "  " becomes "" and
     * then null. A blank name shows an error dialog and returns before any request.
     */
    private fun addCustomer() { //Ini code untuk menambah customer baru
        context?.let {

            val customerName = requireView().findViewById<EditText>(R.id.nameEdt)?.text.toString().trim()
            val email = if (requireView().findViewById<EditText>(R.id.emailEdt)?.text.toString().trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.emailEdt)?.text.toString().trim()
            val phone = if (requireView().findViewById<EditText>(R.id.phoneEdt)?.text.toString().trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.phoneEdt)?.text.toString().trim()

            if (customerName.isEmpty()) {
                DialogCustom.Builder(it)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_customer))
                    .setDescription(getString(R.string.err_dialog_empty_customer_name))
                    .build()
                    .show()
                return
            }

            // Each call observes a new LiveData, tied to viewLifecycleOwner, so updates stop once
            // the view is destroyed. A null resource or an unlisted status lands in else and does
            // nothing.
            customerViewModel.addCustomer(customerName, email,phone)
                .observe(viewLifecycleOwner, { resource ->
                    when (resource?.status) {
                        Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }
                        Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            // On success with null data, the loading dialog is hidden but the
                            // screen stays open and shows no message.
                            resource?.data?.let {
                                findNavController().popBackStack()
                            }
                        }
                        Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            // it here is the Context from the outer let, because the observer's
                            // parameter is named resource.
                            DialogCustom.Builder(it)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_add_customer))
                                .setDescription(resource.message)
                                .build()
                                .show()
                        }
                        else -> {}
                    }
                })

        }
    }

    /**
     * Uses the same field reading and blank-name check as addCustomer, with edit titles, and sends
     * idCustomer along with the fields.
     */
    private fun editCustomer() {
        context?.let {

            val customerName = requireView().findViewById<EditText>(R.id.nameEdt)?.text.toString().trim()
            val email = if (requireView().findViewById<EditText>(R.id.emailEdt)?.text.toString().trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.emailEdt)?.text.toString().trim()
            val phone = if (requireView().findViewById<EditText>(R.id.phoneEdt)?.text.toString().trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.phoneEdt)?.text.toString().trim()

            if (customerName.isEmpty()) {
                DialogCustom.Builder(it)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_edit_customer))
                    .setDescription(getString(R.string.err_dialog_empty_customer_name))
                    .build()
                    .show()
                return
            }

            customerViewModel.editCustomer(idCustomer,customerName, email,phone)
                .observe(viewLifecycleOwner, { resource ->
                    when (resource?.status) {
                        Status.LOADING -> Utils.showLoadingDialog(requireContext())
                        Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            resource?.data?.let {
                                findNavController().popBackStack()
                            } ?: run {
                                // run takes no parameter, so it still refers to the outer Context,
                                // and the dialog reports a parser error.
                                DialogCustom.Builder(it)
                                    .setStatus(false)
                                    .setTitle(getString(R.string.dialog_title_edit_customer))
                                    .setDescription(getString(R.string.json_parser_error))
                                    .build()
                                    .show()
                            }
                        }
                        Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            DialogCustom.Builder(it)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_edit_customer))
                                .setDescription(resource.message)
                                .build()
                                .show()
                        }
                        else -> {}
                    }
                })
        }
    }
}
