/*
 * Presents a dialog for adding a named table and reports the outcome through StoreTableViewModel,
 * which it shares with the host activity. The view model is fetched in onActivityCreated, where
 * the listeners are attached. The submit button and the keyboard's done action both go to
 * submitData, while close and cancel just dismiss. submitData trims the typed name and rejects it
 * if it is empty or if findByName already returns a table. Otherwise it stores the name, sets
 * shouldRefreshListTable to true and dismisses; close, cancel and the duplicate case set that
 * value to null instead.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel

class DialogAddTableFragment : DialogFragment() {

    private lateinit var storeTableViewModel: StoreTableViewModel
    private lateinit var splashViewModel: SplashViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_add_table, container, false)
        context?.let { context ->
            MyApplication.getInstance().getViewsByTag(context, view as ViewGroup)
        }
        return view
    }

    /**
     * The dialog from super is discarded; a plain Dialog with a transparent window background lets
     * the inflated layout supply all of the visible framing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so the screen that opened this dialog sees the same instance and
        // its shouldRefreshListTable value.
        storeTableViewModel = ViewModelProvider(requireActivity()).get(StoreTableViewModel::class.java)
        splashViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)

        // An empty listener makes the loading overlay consume taps, so the controls beneath it
        // cannot be pressed while a submit is showing it.
        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.setOnClickListener {
            //preventing click
        }

        requireView().findViewById<LinearLayout>(R.id.closeLyt)?.setOnClickListener {
            storeTableViewModel.shouldRefreshListTable.value = null
            dialog?.dismiss()
        }

        // Returning false leaves the event unhandled, so the system's default done behaviour still
        // runs after submitData.
        requireView().findViewById<EditText>(R.id.tableNameEdt)?.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                context?.let {
                    submitData(it)
                }
            }
            return@setOnEditorActionListener false
        }

        context?.let { context ->
            requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
                submitData(context)
            }
        }

        requireView().findViewById<Button>(R.id.btnCancel)?.setOnClickListener{
            storeTableViewModel.shouldRefreshListTable.value = null
            dialog?.dismiss()
        }
    }

    private fun submitData(context: Context){
        // The overlay is shown first; each early exit below hides it again, while a successful add
        // leaves it up until the dialog is dismissed.
        requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.VISIBLE

        try{
            // hide keyboard
            val view = activity?.currentFocus
            view?.windowToken?.let {
                val imm: InputMethodManager = context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

        requireView().findViewById<EditText>(R.id.tableNameEdt)?.clearFocus()

        // Surrounding whitespace is dropped, so "  Table 1 " is checked and stored as "Table 1",
        // and a name made only of spaces counts as empty.
        val tableName: String = requireView().findViewById<EditText>(R.id.tableNameEdt)?.text.toString().trim()
        if(tableName.isEmpty()){
            DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_table))
                    .setDescription(getString(R.string.err_dialog_empty_table_name))
                    .build()
                    .show()
            requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
            return
        }

        // check exist table
        val currentTable = storeTableViewModel.findByName(tableName)
        // A null lookup means no table with this name exists yet, and only then is the name added.
        if(currentTable==null){
            storeTableViewModel.addTableToDB(tableName)
            storeTableViewModel.shouldRefreshListTable.value = true
            dialog?.dismiss()
        }else{
            // For a duplicate name the dialog stays open with the overlay hidden, so the name can
            // be edited after the error is read.
            storeTableViewModel.shouldRefreshListTable.value = null
            requireView().findViewById<LinearLayout>(R.id.loadingLyt)?.visibility = View.GONE
            DialogCustom.Builder(context)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_table))
                    .setDescription(getString(R.string.err_dialog_table_name_already_exists))
                    .build()
                    .show()
        }
    }
}
