/*
 * A full-screen dialog for picking a customer, which can also add a new customer or edit an
 * existing one. It uses a CustomerViewModel taken from the host activity, so it shares that
 * instance with the host. The `mode` field switches the dialog between list, add form and edit
 * form, and each switch shows or hides the same set of views. Tapping a row, or a successful add
 * or edit, writes the customer's id and name into the view model's selectedCustomerId and
 * selectedCustomerName and then dismisses the dialog. The host therefore reads the result from the
 * shared view model rather than from a return value.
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
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.text.trim

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.CustomerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Customer
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.CustomerViewModel

class DialogSelectCustomerFragment : DialogFragment() {

    /**
     * Backing list that the adapter receives by reference. loadData() replaces its contents in
     * place and notifies the adapter, so the adapter keeps the same list object.
     */
    private val itemList = ArrayList<Customer>()
    private lateinit var adapter : CustomerAdapter
    /**
     * Decides what the cancel and save buttons do. It starts in list mode and is set to MODE_ADD
     * or MODE_EDIT only when a form is opened.
     */
    private var mode = MODE_LIST
    private lateinit var _vm : CustomerViewModel
    /**
     * Id of the customer being edited, stored as a string. The edit callback sets it from item.id
     * and edit() parses it back with toInt(). It stays empty until an edit row has been tapped.
     */
    private var editId : String = ""

    companion object {
        // Dialog states: customer list, add form, edit form
        private const val MODE_LIST = 0
        private const val MODE_ADD = 1
        private const val MODE_EDIT = 2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_select_customer, container, false)
    }

    /**
     * Builds a plain Dialog instead of using the result of super. The transparent window
     * background lets the inflated layout's own background and corners show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart(), which is where DialogFragment shows the dialog, so the
        // window exists here. The size is forced to fill the screen instead of the default wrapped
        // dialog size.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    /**
     * Runs after onCreateView, so requireView() returns the inflated layout for all of the lookups
     * below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        _vm = ViewModelProvider(requireActivity()).get(CustomerViewModel::class.java)
        // The first callback handles choosing a row and the second handles editing a row.
        adapter = CustomerAdapter(
            requireContext(),
            itemList,
            { i, item ->
                _vm.selectedCustomerId.value = item.id
                _vm.selectedCustomerName.value = item.name
                dialog?.dismiss()
            },
            { i, item ->
                mode = MODE_EDIT
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.addLyt)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.formAddCategoryLyt)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.savedBtn)?.visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.customerNameEdt)?.setText(item.name)

                // A null email or phone is written as an empty string, so text left in the form
                // from an earlier add or edit does not carry over.
                item.email?.let {
                    requireView().findViewById<EditText>(R.id.emailEdt)?.setText(it)
                } ?: requireView().findViewById<EditText>(R.id.emailEdt)?.setText("")
                item.phone?.let {
                    requireView().findViewById<EditText>(R.id.phoneEdt)?.setText(it)
                } ?: requireView().findViewById<EditText>(R.id.phoneEdt)?.setText("")
                // Saved so that edit() knows which record to update once save is pressed.
                editId = item.id.toString()
            }
        )

        // Vertical linear list. The adapter is attached before loadData() fills itemList.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()

        // Starts observing the customer list as soon as the view is wired.
        loadData()

        // Hides the error panel and observes getAll() again, so a failed load can be retried.
        requireView().findViewById<Button>(R.id.btnRefresh)?.setOnClickListener(View.OnClickListener {
            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
            loadData()
        })

        // Hides the keyboard first, then steps back one level: from a form to the list, or closes
        // the dialog from the list.
        requireView().findViewById<TextView>(R.id.batalLyt)?.setOnClickListener(View.OnClickListener {
            clearFocus()

            when(mode) {
                MODE_LIST -> this.dialog?.dismiss()

                MODE_ADD -> {
                    requireView().findViewById<TextView>(R.id.savedBtn)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.formAddCategoryLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.addLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE

                    // Opening the add form hid errorLyt. If there are no customers, the empty or
                    // error panel has to be shown again on return. The edit branch skips this
                    // because the edit callback never hides errorLyt.
                    if (itemList.isEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                    }

                    mode = MODE_LIST
                }

                MODE_EDIT -> {
                    requireView().findViewById<TextView>(R.id.savedBtn)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.formAddCategoryLyt)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.addLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE

                    mode = MODE_LIST
                }
            }
        })

        // Opens a blank add form and hides the list, the error panel and the add entry itself, so
        // only the form and the save button remain.
        requireView().findViewById<LinearLayout>(R.id.addLyt)?.setOnClickListener(View.OnClickListener {
            mode = MODE_ADD
            requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.addLyt)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.formAddCategoryLyt)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.savedBtn)?.visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.customerNameEdt)?.setText("")
            requireView().findViewById<EditText>(R.id.emailEdt)?.setText("")
            requireView().findViewById<EditText>(R.id.phoneEdt)?.setText("")
        })

        // Save dispatches on mode. In list mode nothing happens, and the button is hidden in that
        // mode anyway.
        requireView().findViewById<TextView>(R.id.savedBtn)?.setOnClickListener(View.OnClickListener {
            when(mode) {
                MODE_ADD -> {
                    add()
                }

                MODE_EDIT -> {
                    edit()
                }
            }
        })
    }

    /**
     * Observes getAll() with the view's lifecycle and maps each Resource status onto the layout.
     * SUCCESS with customers shows the list. SUCCESS with an empty list or null data shows an
     * empty-state panel with different icons. ERROR shows a connection icon and the message.
     * LOADING shows the spinner over a hidden list.
     */
    private fun loadData() {
        _vm.getAll().observe(viewLifecycleOwner) {
            if (it != null) {
                when(it.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                        it.data?.let { customers ->
                            if (customers.isNotEmpty()) {
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
                                // The list is cleared and the adapter notified before addAll, so
                                // the adapter never shows stale rows mixed with new ones.
                                itemList.clear()
                                adapter.notifyDataSetChanged()
                                itemList.addAll(customers)
                                adapter.notifyDataSetChanged()
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_empty_box)
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                                // The refresh button is hidden only for an empty list. No other
                                // branch in this class sets it back to visible.
                                requireView().findViewById<Button>(R.id.btnRefresh)?.visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.errorTxt)?.setText(getString(R.string.empty_customer))
                            }
                        } ?:
                        run {
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.empty_icon)
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.errorTxt)?.setText(getString(R.string.empty_customer))
                        }
                    }

                    Resource.Status.ERROR -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.errorTxt)?.setText(it.message)
                    }

                    Resource.Status.LOADING -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Shows the spinner, hides the keyboard, then reads the trimmed form values. A blank email or
     * phone becomes null, so "  " gives null and " Ana " gives "Ana". An empty name shows an error
     * dialog, hides the spinner and returns without calling the view model.
     */
    private fun add() {
        requireView().findViewById<LinearLayout>(R.id.loadingLyt).visibility = View.VISIBLE
        context?.let { ctx ->
            clearFocus()
            requireView().findViewById<EditText>(R.id.customerNameEdt).clearFocus()
            requireView().findViewById<EditText>(R.id.emailEdt).clearFocus()
            requireView().findViewById<EditText>(R.id.phoneEdt).clearFocus()
            val name = requireView().findViewById<EditText>(R.id.customerNameEdt).text.toString().trim()
            val email = if (requireView().findViewById<EditText>(R.id.emailEdt).text.toString().trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.emailEdt).text.toString().trim()
            val phone = if (requireView().findViewById<EditText>(R.id.phoneEdt).text.toString().trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.phoneEdt).text.toString().trim()

            if (name.isEmpty()) {
                DialogCustom.Builder(ctx).setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_table))
                    .setDescription(getString(R.string.err_dialog_empty_table_name))
                    .build().show()
                requireView().findViewById<LinearLayout>(R.id.loadingLyt).visibility = View.GONE
                return
            }

            // Each emission first hides the spinner. A LOADING emission then shows it again, so
            // the spinner tracks the latest status.
            _vm.addCustomer(name, email, phone).observe(viewLifecycleOwner) {
                requireView().findViewById<LinearLayout>(R.id.loadingLyt).visibility = View.GONE
                if (it != null) {
                    when(it.status) {
                        // Dismisses even when data is null. Only a non-null result updates the
                        // selected id and name.
                        Resource.Status.SUCCESS -> {
                            this.dialog?.dismiss()
                            it.data?.let {
                                _vm.selectedCustomerId.value = it.id
                                _vm.selectedCustomerName.value = it.name
                                dialog?.dismiss()
                                dialog?.dismiss()
                            }
                        }

                        // The dialog stays open on failure, so the user can correct the form and
                        // save again.
                        Resource.Status.ERROR -> {
                            DialogCustom.Builder(ctx).setStatus(false)
                                .setTitle(getString(R.string.dialog_title_add_customer))
                                .setDescription(it.message)
                                .build().show()
                        }

                        Resource.Status.LOADING -> {
                            requireView().findViewById<LinearLayout>(R.id.loadingLyt).visibility = View.VISIBLE
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Same input handling as add(): trimmed fields, blank email or phone mapped to null, and an
     * empty name rejected before any call.
     */
    private fun edit() {
        requireView().findViewById<LinearLayout>(R.id.loadingLyt).visibility = View.VISIBLE
        context?.let { ctx ->
            clearFocus()
            requireView().findViewById<EditText>(R.id.customerNameEdt).clearFocus()
            requireView().findViewById<EditText>(R.id.emailEdt).clearFocus()
            requireView().findViewById<EditText>(R.id.phoneEdt).clearFocus()
            val name = requireView().findViewById<EditText>(R.id.customerNameEdt).text.toString().trim()
            val email = if (requireView().findViewById<EditText>(R.id.emailEdt).text.toString().trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.emailEdt).text.toString().trim()
            val phone = if (requireView().findViewById<EditText>(R.id.phoneEdt).text.toString().trim().isEmpty()) null else requireView().findViewById<EditText>(R.id.phoneEdt).text.toString().trim()

            if (name.isEmpty()) {
                DialogCustom.Builder(ctx).setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_table))
                    .setDescription(getString(R.string.err_dialog_empty_table_name))
                    .build().show()
                requireView().findViewById<LinearLayout>(R.id.loadingLyt).visibility = View.GONE
                return
            }

            // editId came from item.id.toString() in the edit callback, so toInt() turns it back
            // into the numeric id. Edit mode is reached only through that callback, which also
            // sets editId.
            _vm.editCustomer(editId.toInt(), name, email, phone).observe(viewLifecycleOwner) {
                requireView().findViewById<LinearLayout>(R.id.loadingLyt).visibility = View.GONE
                if (it != null) {
                    when(it.status) {
                        // On success the edited customer also becomes the selected one, so editing
                        // a row selects it as well.
                        Resource.Status.SUCCESS -> {
                            this.dialog?.dismiss()
                            it.data?.let {
                                _vm.selectedCustomerId.value = it.id
                                _vm.selectedCustomerName.value = it.name
                                dialog?.dismiss()
                                dialog?.dismiss()
                            }
                        }

                        Resource.Status.ERROR -> {
                            DialogCustom.Builder(ctx).setStatus(false)
                                .setTitle(getString(R.string.dialog_title_edit_customer))
                                .setDescription(it.message)
                                .build().show()
                        }

                        Resource.Status.LOADING -> {
                            requireView().findViewById<LinearLayout>(R.id.loadingLyt).visibility = View.VISIBLE
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view in the activity currently has focus, and does
     * nothing when no view has focus. It does not clear focus itself; add() and edit() call
     * clearFocus on each EditText separately. Any exception from the system service lookup is
     * printed and otherwise ignored.
     */
    private fun clearFocus() {
        activity?.let {
            try {
                val imm: InputMethodManager
                val view = it.currentFocus
                if (view != null) {
                    imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
