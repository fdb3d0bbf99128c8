/*
 * Shows a dialog for choosing employees from the full list that EmployeeViewModel loads, with the
 * employees passed to newInstance already checked, and hands the chosen ones to a listener on
 * save. loadData fills itemListOriginal and itemListDisplay with the same Employee objects, so a
 * row's isCheck flag is shared by every list that holds it. The adapter is given itemListDisplay
 * itself, so filtering and reloading change that list in place and then notify the adapter. Typing
 * in the search field sets the keyword LiveData after a delay, and its observer narrows
 * itemListDisplay to matching names. setInterface has to be called before save for the selection
 * to reach anyone.
 */
package velrolia.tech.pasarind.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_dialog_select_assign_employee.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedEmployeeAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Employee
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.EmployeeViewModel

class DialogSelectAssignEmployeeFragment : DialogFragment() {

    companion object {
        /**
         * Bundle key for the preselected employees: newInstance writes it and onActivityCreated
         * reads it back into argItemListSelected.
         */
        private const val ARG_SELECTED_PRODUCT = "ARG_SELECTED_PRODUCT"
        @JvmStatic
        fun newInstance(selectedEmployees: ArrayList<Employee>) =
            DialogSelectAssignEmployeeFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_SELECTED_PRODUCT, selectedEmployees)
                }
            }
    }

    /**
     * Receiver of the saved selection; while null, save still dismisses the dialog but hands the
     * selection to no one.
     */
    private var mCallBack: DialogSelectAssignEmployeeFragmentListener? = null
    /**
     * Mirrors the check-all box. The check-all click flips it, and checkCheckAllOrNot recomputes
     * it after row taps and loads.
     */
    private var selectAll = false

    /**
     * The same instance the adapter holds, so it is only cleared and refilled, never reassigned; a
     * new list would not be seen by the adapter.
     */
    private var itemListDisplay = arrayListOf<Employee>()
    private var itemListOriginal = arrayListOf<Employee>()
    /**
     * Preselected employees from the arguments; loadData matches them to loaded rows by id only.
     */
    private var argItemListSelected = arrayListOf<Employee>()
    /**
     * Current selection, which save sorts and passes to onSave as this same list object, not a
     * copy.
     */
    private var itemListSelected = arrayListOf<Employee>()

    private lateinit var employeeViewModel: EmployeeViewModel
    internal var keyword = MutableLiveData<String>()

    private var q = ""
    /**
     * Time of the latest non-empty edit, compared by each delayed search runnable.
     */
    internal var lastTextEdit = 0L
    internal var alreadyQueried = false
    internal val idleMin = 500L
    internal var lastKeywords = ""

    init {
        keyword.value = "jane doe"
    }

    fun setInterface(_mCallBack: DialogSelectAssignEmployeeFragmentListener) {
        mCallBack = _mCallBack
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resets the keyword on each view creation, so the observer registered later in
        // onActivityCreated first receives an empty keyword.
        keyword.value = ""
        return inflater.inflate(R.layout.fragment_dialog_select_assign_employee, container, false)
    }

    /**
     * The result of super is discarded; the dialog gets the fade style, and the transparent window
     * background leaves only the layout's own background visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the dialog starts, so the window wraps its content and is re-centred.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model lives as long as the dialog fragment.
        employeeViewModel = ViewModelProvider(this).get(EmployeeViewModel::class.java)

        arguments?.let {
            if (it.containsKey(ARG_SELECTED_PRODUCT)) {
                argItemListSelected = it.getParcelableArrayList(ARG_SELECTED_PRODUCT)!!
            }
        }

        requireView().mRecyclerView?.let { recyclerView ->
            recyclerView.adapter =
                SelectedEmployeeAdapter(requireContext(), itemListDisplay) { i, item ->
                    item.isCheck = !item.isCheck
                    // Selection membership is checked by id, so an employee with the same id is
                    // never added twice; unchecking removes this same object.
                    if (item.isCheck) {

                        if (itemListSelected.none { it.id == item.id }) {
                            itemListSelected.add(item)
                        }

                    } else {
                        itemListSelected.remove(item)
                    }

                    // Only the tapped row is redrawn, then the check-all icon is recomputed from
                    // the displayed rows.
                    requireView().mRecyclerView?.adapter?.notifyItemChanged(i)
                    checkCheckAllOrNot()
                }
            // With no item animator, row changes are drawn without an animation.
            recyclerView.itemAnimator = null
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Loading starts only after the adapter and layout manager are set, and only when the
            // list view exists.
            loadData()
        }

        requireView().savedBtn?.setOnClickListener {

            // An empty selection shows an error dialog and leaves this dialog open.
            if (itemListSelected.size == 0) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.select_product))
                    .setDescription(getString(R.string.err_dialog_empty_selected_product))
                    .build()
                    .show()
            } else {
                if (itemListSelected.size > 1) {
                    itemListSelected.sortBy { it.name }
                }
                mCallBack?.onSave(itemListSelected)
                dialog?.dismiss()
            }
        }

        requireView().cancelBtn?.setOnClickListener {
            dialog?.dismiss()
        }

        requireView().searchEdt?.let { searchEdt ->
            searchEdt.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    p0?.let { it ->
                        q = it.toString()

                        if (q.isNotEmpty()) {
                            lastTextEdit = System.currentTimeMillis()
                            val handler = android.os.Handler()

                            // Publishes the typed keyword once input has been idle for idleMin
                            val runnable = object : Runnable {
                                override fun run() {
                                    // requireView would throw once the view is gone, hence the
                                    // view check. With idleMin at 500 the time test reduces to now
                                    // > lastTextEdit: a runnable posted at 1000 and run at 1500
                                    // passes even when a keystroke at 1400 set lastTextEdit to
                                    // 1400.
                                    if (view != null && System.currentTimeMillis() > lastTextEdit + idleMin - 500) {
                                        requireView().searchEdt?.let { searchEdit ->
                                            keyword.value = requireView().searchEdt.trim()
                                            // These flags do not gate the assignment above;
                                            // keyword is already set and its observer has already
                                            // run by this point.
                                            if (keyword.value != lastKeywords && keyword.value!!.isNotEmpty()) {
                                                if (!alreadyQueried) {
                                                    alreadyQueried = true
                                                    lastKeywords = keyword.value!!
                                                } else {
                                                    alreadyQueried = false
                                                }
                                            } else {
                                                alreadyQueried = false
                                            }
                                        }
                                    } else {
                                        alreadyQueried = false
                                    }
                                }
                            }

                            handler.postDelayed(runnable, idleMin)

                            requireView().searchDrawable?.setImageResource(R.drawable.ic_close_black_24dp)
                        } else {
                            // Clearing the field publishes the empty keyword at once, without the
                            // delay, which restores the full list.
                            keyword.value = ""
                            requireView().searchDrawable?.setImageResource(R.drawable.search_icon)
                            alreadyQueried = false
                        }
                    }

                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
        }

        requireView().searchDrawableLyt?.setOnClickListener {
            if (q.isNotEmpty()) {
                // Setting empty text runs afterTextChanged's empty branch, which clears the
                // keyword and restores the full list.
                requireView().searchEdt?.setText("")
                requireView().searchEdt?.clearFocus()
                hideKeyboard()
            }
        }

        keyword.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                // ArrayList equality compares contents, so the list is refilled only when a filter
                // has changed it.
                if (itemListDisplay != itemListOriginal) {
                    itemListDisplay.clear()
                    itemListDisplay.addAll(itemListOriginal)
                    requireView().mRecyclerView?.adapter?.notifyDataSetChanged()
                }
            } else {
                // Keywords of one or two characters leave the current list as it is. Matching is a
                // case-insensitive substring: "ann" matches "Joanna".
                if (it.length > 2) {
                    val search = it.lowercase(Locale.US)
                    val queryResult = itemListOriginal.filter { item ->
                        item.name!!.lowercase(Locale.US).indexOf(search) > -1
                    }

                    // A keyword that matches nothing keeps the previous rows on screen instead of
                    // showing an empty list.
                    if (queryResult.isNotEmpty()) {
                        itemListDisplay.clear()
                        itemListDisplay.addAll(queryResult)
                        requireView().mRecyclerView?.adapter?.notifyDataSetChanged()

                    }
                }
            }
        })

        requireView().checkAllLyt?.setOnClickListener {
            if (selectAll) {
                requireView().checkImg?.setImageResource(R.drawable.ic_check_box_outline_blank_black_50dp)
                requireView().checkImg?.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
                )
                // Clearing the search runs the watcher and observer at once, so itemListDisplay is
                // the full list again before the loop below unchecks it.
                requireView().searchEdt?.setText("")

                for (employee in itemListDisplay) {
                    employee.isCheck = false
                }
                itemListSelected.clear()
            } else {
                requireView().checkImg?.setImageResource(R.drawable.ic_check_box_black_24dp)
                requireView().checkImg?.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
                )

                // Select-all checks the rows currently displayed. Checked employees hidden by
                // the filter stay in the selection.
                itemListSelected.clear()
                for (employee in itemListDisplay) {
                    employee.isCheck = true
                }
                // The selection is cleared first so this rebuild from itemListOriginal adds each
                // checked employee once.
                itemListSelected.addAll(itemListOriginal.filter { it.isCheck })
            }

            requireView().mRecyclerView?.adapter?.notifyDataSetChanged()
            selectAll = !selectAll
        }
    }

    /**
     * toString turns a null name into the text "null".
     */
    fun selector(p: Employee): String = p.name.toString()

    private fun hideKeyboard() {
        try {
            // Uses the activity's focused view; with nothing focused the keyboard is left alone,
            // and any exception is printed and swallowed.
            val windowToken: IBinder? = activity?.currentFocus?.windowToken
            windowToken?.let {
                val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadData() {
        // Clears the selection first, since preselected matches are re-added to it on success.
        itemListSelected.clear()

        employeeViewModel.employeeAll().observe(this, {
            it?.let { resource ->
                when (resource.status) {
                    // Loading and error states change nothing, so the list stays empty until a
                    // success arrives.
                    Resource.Status.LOADING -> {
                    }

                    Resource.Status.SUCCESS -> {

                        resource.data?.let { resultEmployee ->

                            if (resultEmployee.isNotEmpty()) {

                                // A preselected employee with no loaded match by id is dropped;
                                // matches are checked and added to the selection as the loaded
                                // objects themselves.
                                argItemListSelected.forEach {
                                    val searchItem = resultEmployee.find { wrk -> wrk.id == it.id }
                                    searchItem?.let { ol -> ol.isCheck = true }
                                    searchItem?.let { ol -> itemListSelected.add(ol) }
                                }

                                // Display and original get the same objects, so later isCheck
                                // changes made through either list show in both.
                                itemListDisplay.clear()
                                itemListDisplay.addAll(resultEmployee)

                                itemListOriginal.clear()
                                itemListOriginal.addAll(resultEmployee)

                                requireView().mRecyclerView?.adapter?.notifyDataSetChanged()
                                checkCheckAllOrNot()
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                    }
                }
            }
        })
    }

    private fun checkCheckAllOrNot() {
        // True when no displayed row is unchecked, which also holds for an empty list.
        val allChecked = itemListDisplay.none { !it.isCheck }

        if (allChecked) {
            selectAll = true
            requireView().checkImg?.setImageResource(R.drawable.ic_check_box_black_24dp)
            requireView().checkImg?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )

        } else {
            selectAll = false
            requireView().checkImg?.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp)
            requireView().checkImg?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Implemented by the host to receive a non-empty selection, sorted by name when it has more
     * than one employee.
     */
    interface DialogSelectAssignEmployeeFragmentListener {
        fun onSave(employees: ArrayList<Employee>)
    }
}
