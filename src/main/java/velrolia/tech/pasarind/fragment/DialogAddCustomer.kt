/*
 * Shows a full-screen dialog form for creating or updating a customer's name, email and phone. The
 * caller puts a mode in the arguments bundle under the companion keys, and for editing also the
 * customer's id and current values. It registers a listener with setInterface before showing the
 * dialog. Once the view exists, onActivityCreated reads those arguments, prefills the fields in
 * edit mode and wires the two buttons. A save click checks the name, calls the activity-scoped
 * CustomerViewModel and reacts to each Resource status emitted by the returned LiveData, while the
 * listener hears about a successful save or a cancel.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Customer
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel

/* =========================================================================
     SUBMODULE: DIALOG ADD CUSTOMER
   ========================================================================= */

class DialogAddCustomer : DialogFragment(), View.OnClickListener {

    /**
     * Stays null until setInterface is called, and every call through it is null-safe, so without
     * a listener the dialog still saves and closes but nothing is told to refresh.
     */
    private var callback: DialogAddCustomerListener? = null

    fun setInterface(callback: DialogAddCustomerListener) { this.callback = callback }

    /* === SUBMODULE: VIEW === */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.fragment_dialog_add_customer, container, false)
    }

    /* === SUBMODULE: CREATE DIALOG === */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // A plain Dialog with the app's dialog style is returned instead of the superclass result,
        // and its window background is made transparent so only the inflated layout draws.
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyle)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /* === SUBMODULE: FULL SCREEN DIALOG === */
    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; MATCH_PARENT on both axes
        // stretches the window over the whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    /* === SUBMODULE: ACTIVITY CREATED === */
    private var idCustomer: Int = 0
    /**
     * getInt returns 0 for a missing key, which equals MODE_ADD, so a dialog shown without
     * ARG_MODE behaves as an add form.
     */
    private var mode: Int = MODE_ADD
    private var name: String = ""
    private var email: String = ""
    private var phone: String = ""
    /**
     * Assigned in onActivityCreated before any click listener is set, so the save handlers can
     * rely on it.
     */
    private lateinit var customerViewModel: CustomerViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the dialog shares the CustomerViewModel instance the host
        // activity uses.
        customerViewModel = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)

        /* === SUBMODULE: CHECK ARGUMENTS === */
        arguments?.let {
            mode = it.getInt(ARG_MODE)
            // Stays 0 when the key is absent; it is only sent to the view model in edit mode.
            idCustomer = it.getInt(ARG_CUSTOMER_ID)
            // Missing strings become empty so the fields can be set without null checks.
            name = it.getString(ARG_CUSTOMER_NAME) ?: ""
            email = it.getString(ARG_CUSTOMER_EMAIL) ?: ""
            phone = it.getString(ARG_CUSTOMER_PHONE) ?: ""
        }

        /* === SUBMODULE: SET DATA (IF IN EDIT MODE) === */
        if (mode == MODE_EDIT) {
            // Hides the soft keyboard for whatever view holds focus, then each field drops focus,
            // so the prefilled form opens with no field being edited.
            clearFocus()
            requireView().findViewById<EditText>(R.id.et_customer_name)?.clearFocus()
            requireView().findViewById<EditText>(R.id.et_customer_email)?.clearFocus()
            requireView().findViewById<EditText>(R.id.et_customer_phone)?.clearFocus()

            // The header shows the customer's current name, for example "Budi", while in add mode
            // the layout's own title stays.
            requireView().findViewById<TextView>(R.id.tv_dialog_customer)?.text = name
            requireView().findViewById<EditText>(R.id.et_customer_name)?.setText(name)
            requireView().findViewById<EditText>(R.id.et_customer_email)?.setText(email)
            requireView().findViewById<EditText>(R.id.et_customer_phone)?.setText(phone)
        }

        /* === SUBMODULE: INITIALIZE ON CLICK === */
        requireView().findViewById<TextView>(R.id.tv_customer_cancel)?.setOnClickListener(this)
        // Both buttons route to onClick on this fragment, which tells them apart by view id.
        requireView().findViewById<TextView>(R.id.tv_customer_save)?.setOnClickListener(this)
    }

    /* === SUBMODULE: ON CLICK === */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_customer_cancel -> {
                // The listener is told before dismissing, while the fragment is still attached.
                callback?.onCancel()
                dialog?.dismiss()
            }
            // A mode other than 0 or 1 makes the save button do nothing.
            R.id.tv_customer_save -> when (mode) {
                MODE_ADD -> addCustomer()
                MODE_EDIT -> editCustomer()
            }
        }
    }

    /* === SUBMODULE: FUNCTION ADD CUSTOMER === */
    private fun addCustomer() {
        // Skipped when the fragment is detached, and the context captured here builds every
        // message dialog below.
        context?.let { context ->
            val name = requireView().findViewById<EditText>(R.id.et_customer_name)?.text.toString().trim()
            // Optional fields become null when blank, so an email of "  " is sent as null, while a
            // name of "  " trims to "" and stops at the check below.
            val email = requireView().findViewById<EditText>(R.id.et_customer_email)?.text.toString().trim().ifBlank { null }
            val phone = requireView().findViewById<EditText>(R.id.et_customer_phone)?.text.toString().trim().ifBlank { null }
            if (name.isEmpty()) {
                DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_customer))
                    .setDescription(getString(R.string.err_dialog_empty_customer_name))
                    .build()
                    .show()
                // No request is made and the form stays open for correction.
                return
            }
            // Each save click requests a new LiveData and observes it with the view lifecycle, so
            // updates stop once the dialog's view is destroyed.
            customerViewModel.addCustomer(name, email, phone).observe(viewLifecycleOwner) {
                it?.let { resource ->
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            // The loading dialog shown for LOADING is hidden on both SUCCESS and
                            // ERROR, so each finished request clears it.
                            Utils.Factory.hideLoadingDialog()
                            // The error dialog is also shown when there is no dialog left to dismiss
                            resource.data?.let {
                                // A non-null payload counts as a saved customer, so the caller
                                // refreshes and the form closes, while a null payload shows a
                                // parsing error instead.
                                callback?.onRefresh()
                                dialog?.dismiss()
                            } ?: DialogCustom.Builder(context)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_add_customer))
                                .setDescription(getString(R.string.json_parser_error))
                                .build()
                                .show()
                        }
                        Resource.Status.ERROR -> {
                            Utils.Factory.hideLoadingDialog()
                            // The description comes straight from the failed Resource's message.
                            DialogCustom.Builder(context)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_add_customer))
                                .setDescription(resource.message)
                                .build()
                                .show()
                        }
                        Resource.Status.LOADING -> Utils.Factory.showLoadingDialog(requireContext())
                    }
                }
            }
        }
    }

    /* === SUBMODULE: FUNCTION EDIT CUSTOMER === */
    private fun editCustomer() {
        // Follows addCustomer step for step but passes idCustomer so that record is updated, and
        // titles its messages for editing.
        context?.let { context ->
            val name = requireView().findViewById<EditText>(R.id.et_customer_name)?.text.toString().trim()
            val email = requireView().findViewById<EditText>(R.id.et_customer_email)?.text.toString().trim().ifBlank { null }
            val phone = requireView().findViewById<EditText>(R.id.et_customer_phone)?.text.toString().trim().ifBlank { null }
            if (name.isEmpty()) {
                DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_edit_customer))
                    .setDescription(getString(R.string.err_dialog_empty_customer_name))
                    .build()
                    .show()
                return
            }
            // In edit mode without ARG_CUSTOMER_ID this sends id 0.
            customerViewModel.editCustomer(idCustomer, name, email, phone).observe(viewLifecycleOwner) {
                it?.let { resource ->
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            Utils.Factory.hideLoadingDialog()
                            // The error dialog is also shown when there is no dialog left to dismiss
                            resource.data?.let {
                                // As when adding, a non-null payload refreshes the caller and
                                // closes the dialog.
                                callback?.onRefresh()
                                dialog?.dismiss()
                            } ?: DialogCustom.Builder(context)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_edit_customer))
                                .setDescription(getString(R.string.json_parser_error))
                                .build()
                                .show()
                        }
                        Resource.Status.ERROR -> {
                            Utils.Factory.hideLoadingDialog()
                            DialogCustom.Builder(context)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_edit_customer))
                                .setDescription(resource.message)
                                .build()
                                .show()
                        }
                        Resource.Status.LOADING -> Utils.Factory.showLoadingDialog(requireContext())
                    }
                }
            }
        }
    }

    /* === SUBMODULE: FUNCTION TO CLEAR FOCUS === */
    private fun clearFocus() {
        // Uses the activity's focused view because the keyboard is tied to that view's window
        // token, and with no focused view there is nothing to hide.
        activity?.let { activity ->
            try {
                val currentFocuseView = activity.currentFocus
                if (currentFocuseView != null) {
                    val tokenView = currentFocuseView.windowToken
                    val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // HIDE_NOT_ALWAYS keeps the keyboard up if the user opened it explicitly.
                    inputManager.hideSoftInputFromWindow(tokenView, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                // A failure while hiding the keyboard is only printed, so prefilling continues.
                e.printStackTrace()
            }
        }
    }

    /* === SUBMODULE: INTERFACE === */
    interface DialogAddCustomerListener {
        /**
         * Called after a successful add or edit, just before the dialog is dismissed.
         */
        fun onRefresh()
        /**
         * Called when cancel is tapped, before the dismissal.
         */
        fun onCancel()
    }

    /* === SUBMODULE: COMPANION OBJECT === */
    companion object {
        /**
         * The caller uses these keys to build the arguments bundle that onActivityCreated reads.
         */
        const val ARG_MODE = "mode"
        const val ARG_CUSTOMER_ID = "customerId"
        const val ARG_CUSTOMER_NAME = "customerName"
        const val ARG_CUSTOMER_EMAIL = "customerEmail"
        const val ARG_CUSTOMER_PHONE = "customerPhone"

        /**
         * Private, so callers pass the raw values, 0 for add and 1 for edit, under ARG_MODE.
         */
        private const val MODE_ADD = 0
        private const val MODE_EDIT = 1
    }
}
