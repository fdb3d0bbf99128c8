/*
 * Shows a full-screen dialog that lists store tables from the shared StoreTableViewModel and lets
 * the user pick one, add a new one, or rename one. The `mode` field decides which panel is
 * visible: the list at 0, the add form at 1, the edit form at 2. The cancel and save buttons read
 * it to decide whether to close, go back to the list, or call addTable or editTable. Picking a
 * row, or a successful add or edit, writes the table's id and label into the view model's
 * selectedStoreTableId and selectedStoreTableName and closes the dialog.
 */
package velrolia.tech.pasarind.fragment

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.StoreTableAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.repository.StoreTableRepository
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel

class DialogListTableFragment : DialogFragment() {

    // 0 = showing the list, 1 = adding a table, 2 = editing a table
    private var mode = 0
    /**
     * Taken from the activity's ViewModelProvider, so the selection written here stays readable by
     * anything else using that activity's StoreTableViewModel after this dialog is gone.
     */
    private lateinit var _vm: StoreTableViewModel
    /**
     * The adapter is given this exact instance, so refreshes must mutate it in place and call
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private var itemList: ArrayList<QrPoint> = ArrayList()
    private lateinit var adapter: StoreTableAdapter
    /**
     * Used only for the duplicate-name checks before add and edit; the add and edit calls
     * themselves go through the view model.
     */
    private val storeTableRepository: StoreTableRepository =
        StoreTableRepository(MyApplication.getInstance() as Application)
    /**
     * Server id of the row being edited, as a string; set by the adapter's edit callback and read
     * by editTable. A null idServer becomes the text "null" through toString.
     */
    private var editId = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; every view lookup and listener is wired later in
        // onActivityCreated through requireView.
        return inflater.inflate(R.layout.fragment_dialog_list_table, container, false)
    }

    /**
     * The result of super is discarded and a plain Dialog is built instead, so its window
     * background can be made transparent and only the inflated layout draws.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Sized in onStart because the dialog's window exists by then; MATCH_PARENT on both axes
        // makes the dialog fill the screen instead of wrapping its content.
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog?.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        _vm = ViewModelProvider(requireActivity()).get(StoreTableViewModel::class.java)

        // First callback handles a row tap. idServer 5 selects id 5 with its label; idServer 0 or
        // -1 clears the selection; a null idServer shows a toast and clears it. Every case ends by
        // dismissing the dialog.
        adapter = StoreTableAdapter(itemList, { _, it ->
            it.idServer?.let { idServer ->
                if (idServer > 0) {
                    _vm.selectedStoreTableId.value = it.idServer
                    _vm.selectedStoreTableName.value = it.label
                } else {
                    _vm.selectedStoreTableId.value = null
                    _vm.selectedStoreTableName.value = null
                }
            } ?: run {
                Utils.showToast(
                    context!!, getString(
                        R.string.label_table_cannot_be_use
                    )
                )
                _vm.selectedStoreTableId.value = null
                _vm.selectedStoreTableName.value = null
            }

            // Reached on all three branches above, so tapping any row always closes the dialog.
            dialog?.dismiss()
        }, { _, it ->
            mode = 2
            requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.addLyt)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.formAddCategoryLyt)?.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.savedBtn)?.visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.tableNameEdt)?.setText(it.label)
            editId = it.idServer.toString()
        })

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(
                this.activity,
                androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,
                false
            )

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
            androidx.recyclerview.widget.DefaultItemAnimator()

        // Tied to viewLifecycleOwner so the observer stops when this dialog's view is destroyed;
        // each emission switches between the loading view and the list.
        _vm.getAll().observe(viewLifecycleOwner, {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                            View.VISIBLE
                        val data = it.data
                        if (data != null) {
                            // Cleared and notified before refilling, so the adapter never holds
                            // stale positions while the list is rebuilt.
                            itemList.clear()
                            adapter.notifyDataSetChanged()

                            // Entries with server id -2 are left out of the list
                            for (i in data.indices) {
                                // Server ids 3, -2 and null give a list of 3 and null: non-null
                                // ids are kept unless they are -2, and null ids take the second
                                // branch and are kept too.
                                if (data[i].idServer != null && data[i].idServer != -2) {
                                    itemList.add(data[i])
                                } else if (data[i].idServer == null) {
                                    itemList.add(data[i])
                                }
                            }

                            adapter.notifyDataSetChanged()
                        }
                    }
                    // On error both the loading view and the list are hidden, leaving the list
                    // area empty with no message shown.
                    Resource.Status.ERROR -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                            View.GONE
                    }
                    Resource.Status.LOADING -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                            View.GONE
                    }
                }
            }

        })

        // Cancel closes the dialog in list mode, or returns from the add or edit form to the list
        // and resets mode to 0.
        requireView().findViewById<TextView>(R.id.batalLyt)?.setOnClickListener {
            // The soft keyboard is hidden first, whichever mode is active.
            clearFocus()

            when (mode) {
                0 -> dialog?.dismiss()
                1, 2 -> {
                    requireView().findViewById<TextView>(R.id.savedBtn)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.formAddCategoryLyt)?.visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.addLyt)?.visibility = View.VISIBLE
                    mode = 0
                }
            }
        }

        // Opens the add form. The name field is emptied so text left from an earlier edit is not
        // carried into a new table.
        requireView().findViewById<LinearLayout>(R.id.addLyt)?.setOnClickListener {
            mode = 1
            requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.addLyt)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.formAddCategoryLyt)?.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.savedBtn)?.visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.tableNameEdt)?.setText("")
        }

        // Save does nothing in mode 0; the button is hidden in that mode anyway.
        requireView().findViewById<TextView>(R.id.savedBtn)?.setOnClickListener {
            when (mode) {
                1 -> addTable()
                2 -> editTable()
            }
        }
    }

    /**
     * Shows the loading view, then validates the trimmed name. Each rejected input shows an error
     * dialog and hides the loading view again before returning; otherwise the name is sent to the
     * view model.
     */
    private fun addTable() {
        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.VISIBLE
        context?.let { context ->
            clearFocus()
            requireView().findViewById<EditText>(R.id.tableNameEdt)?.clearFocus()
            // Surrounding spaces are stripped, so "  A1 " is checked and saved as "A1", and a name
            // of only spaces counts as empty.
            val name = requireView().findViewById<EditText>(R.id.tableNameEdt)?.text.toString().trim()

            if (name.isEmpty()) {
                DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_table))
                    .setDescription(getString(R.string.err_dialog_empty_table_name))
                    .build()
                    .show()
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                return
            }

            // Any non-null match from the repository blocks the add and the view model is never
            // called.
            if (storeTableRepository.findByName(name) != null) {
                DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_table))
                    .setDescription(getString(R.string.err_dialog_table_name_already_exists))
                    .build()
                    .show()
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                return
            }

            // Every emission first hides the loading view; LOADING shows it again, so it stays
            // visible only while the request is running.
            _vm.addTable(name).observe(viewLifecycleOwner, {
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                if (it != null) {
                    when (it.status) {

                        Resource.Status.SUCCESS -> {
                            // The dialog closes on success even when data is null; the selection
                            // is updated only when a table is returned.
                            dialog?.dismiss()
                            val data = it.data
                            data?.let { qrPoint ->
                                _vm.selectedStoreTableId.value = qrPoint.idServer
                                _vm.selectedStoreTableName.value = qrPoint.label
                                dialog?.dismiss()
                            }
                        }

                        Resource.Status.ERROR -> {
                            // The error dialog shows the Resource's own message, not a local
                            // string.
                            DialogCustom.Builder(context)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_add_table))
                                .setDescription(it.message)
                                .build()
                                .show()
                        }

                        Resource.Status.LOADING -> {
                            requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility =
                                View.VISIBLE
                        }
                    }
                }
            })
        }
    }

    /**
     * Works like addTable but renames the row stored in editId through editSingle, and uses the
     * edit title for the duplicate and error dialogs.
     */
    private fun editTable() {
        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.VISIBLE

        context?.let { context ->
            try {
                // Hides the keyboard for the activity's focused view, the same steps as
                // clearFocus, wrapped in its own try/catch.
                val view: View? = activity?.getCurrentFocus()
                view?.windowToken?.let { windowToken ->
                    val imm =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            requireView().findViewById<EditText>(R.id.tableNameEdt)?.clearFocus()
            val name =
                requireView().findViewById<EditText>(R.id.tableNameEdt)?.text.toString().trim()

            if (name.isEmpty()) {
                DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_table))
                    .setDescription(getString(R.string.err_dialog_empty_table_name))
                    .build()
                    .show()
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                return
            }

            // A non-null result from findByNameAndId with the new name and editId is treated as a
            // name clash and stops the edit.
            if (storeTableRepository.findByNameAndId(name, editId) != null) {
                DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_edit_table))
                    .setDescription(getString(R.string.err_dialog_table_name_already_exists))
                    .build()
                    .show()
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                return
            }

            // Sends editId and the trimmed name. On success the returned table becomes the current
            // selection, the same as after an add.
            _vm.editSingle(
                editId,
                name,
            ).observe(viewLifecycleOwner, {
                requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
                if (it != null) {
                    when (it.status) {

                        Resource.Status.SUCCESS -> {
                            dialog?.dismiss()
                            val data = it.data
                            data?.let { qrPoint ->
                                _vm.selectedStoreTableId.value = qrPoint.idServer
                                _vm.selectedStoreTableName.value = qrPoint.label
                                dialog?.dismiss()
                            }
                        }

                        Resource.Status.ERROR -> {
                            DialogCustom.Builder(context)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_edit_table))
                                .setDescription(it.message)
                                .build()
                                .show()
                        }

                        Resource.Status.LOADING -> {
                            requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility =
                                View.VISIBLE
                        }
                    }
                }
            })
        }
    }

    /**
     * Hides the soft keyboard using the window token of whatever view has focus in the host
     * activity. It does nothing when the fragment has no activity or nothing is focused, and any
     * exception is printed and swallowed.
     */
    private fun clearFocus() {
        val activity = activity
        activity?.let {
            try {
                val view: View? = it.currentFocus
                view?.let { v ->
                    val imm: InputMethodManager =
                        it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace();
            }
        }
    }
}
