/*
 * Shows a full-screen dialog where the user picks, adds or renames a product unit, using the
 * shared ProductUnitViewModel for search, create and update calls. A small integer mode drives
 * everything: 0 is the list, 1 and 2 are add and edit forms reached from the list, and 3 and 4 are
 * add and edit forms the dialog was opened straight into. initObject reads the arguments and
 * builds the list adapter, then the button listeners are wired, and initUi either loads the list
 * or switches to a direct form. Results go back through DialogAddProductUnitInterface, whose
 * listener must be set with setInterface before any save or cancel can reach the caller.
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
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ProductUnitAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel

class DialogAddProductUnitFragment : DialogFragment() {

    /**
     * Bundle keys shared by both factories and read back in initObject; a key that is absent
     * leaves the matching field at its default.
     */
    companion object {
        const val ARG_MODE = "ARG_MODE"
        const val ARG_SELECTED_EDIT_ID = "ARG_SELECTED_EDIT_ID"
        const val ARG_SELECTED_EDIT_POS = "ARG_SELECTED_EDIT_POS"
        const val ARG_SELECTED_EDIT_LABEL = "ARG_SELECTED_EDIT_LABEL"

        @JvmStatic
        fun newInstance(selectedCategoryId : ArrayList<Int>) = DialogAddProductUnitFragment().apply {
            arguments = Bundle().apply {
                putIntegerArrayList(DialogAddProductUnitFragment.ARG_SELECTED_EDIT_ID, selectedCategoryId)
            }
        }

        @JvmStatic
        fun newInstance(mode: Int, editId: Int?, editItemPos: Int?, editLabel: String?): DialogAddProductUnitFragment {
            return DialogAddProductUnitFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_MODE, mode)
                    putInt(ARG_SELECTED_EDIT_ID, editId ?: 0)
                    putInt(ARG_SELECTED_EDIT_POS, editItemPos ?: 0)
                    putString(ARG_SELECTED_EDIT_LABEL, editLabel)
                }
            }
        }
    }

    /**
     * Receives save, cancel and load events; when it was never set, every callback is skipped
     * silently and the dialog still dismisses.
     */
    private var mCallBack: DialogAddProductUnitInterface? = null
    fun setInterface(_mCallBack: DialogAddProductUnitInterface){
        mCallBack = _mCallBack
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_dialog_add_product_unit, container, false)
        // The inflated root is handed with its context to MyApplication.getViewsByTag; this step
        // is skipped when the fragment has no context.
        context?.let { dialogContext ->
            MyApplication.getInstance().getViewsByTag(dialogContext, v as ViewGroup)
        }
        return v
    }
    override fun onStart() {
        super.onStart()
        // Runs on each start, so every time the dialog becomes visible its window is sized to
        // match the parent in both directions and centred.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Uses the fade style and a transparent window background, so only the inflated layout is
        // drawn over the screen behind the dialog.
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // onCreateView has already returned the layout by now, so requireView inside the init
        // steps can find the views.
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * initObject must run first because it reads the arguments and creates the lateinit adapter
     * that initUi attaches. initUi runs last and may change mode from 1 to 3 or from 2 to 4; the
     * listeners read mode only when clicked, so they see the changed value.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private lateinit var productUnitViewModel: ProductUnitViewModel
    /**
     * Current screen state: 0 list, 1 add from list, 2 edit from list, 3 direct add, 4 direct
     * edit. The cancel and save listeners and the result observers all branch on it.
     */
    private var mode: Int = 0
    /**
     * Id sent to update when saving in mode 2 or 4; it comes from the arguments or from the row
     * chosen for editing.
     */
    private var editId: Int = 0
    /**
     * Index into itemList whose name is replaced after a successful edit in mode 2; it stays -1
     * until an argument or the edit callback sets it.
     */
    private var editItemPos: Int = -1
    private var editUnitLabel: String = ""

    private fun initObject() {
        // Scoped to the activity, so the dialog shares one ViewModel instance with the other
        // fragments of that activity.
        productUnitViewModel = ViewModelProvider(requireActivity()).get(ProductUnitViewModel::class.java)
        arguments?.let {
            if(it.containsKey(ARG_MODE)){
                mode = it.getInt(ARG_MODE)
            }
            if(it.containsKey(ARG_SELECTED_EDIT_ID)){
                editId = it.getInt(ARG_SELECTED_EDIT_ID)
            }
            if(it.containsKey(ARG_SELECTED_EDIT_POS)){
                editItemPos = it.getInt(ARG_SELECTED_EDIT_POS)
            }
            if(it.containsKey(ARG_SELECTED_EDIT_LABEL)){
                // A null label becomes an empty string.
                editUnitLabel = it.getString(ARG_SELECTED_EDIT_LABEL) ?: ""
            }
        }
        // The first callback returns a tapped unit to the caller and closes the dialog. The third
        // opens the edit form in place of the list for that row: editing row 2 with id 15 sets
        // mode 2, editId 15 and editItemPos 2, so a later save updates itemList[2]. item.id must
        // be non-null, or the edit callback throws.
        adapter = ProductUnitAdapter(requireContext(), itemList, {i: Int, item: ProductUnit  ->
            mCallBack?.onSave(item)
            dialog?.dismiss()
        }, null, { i: Int, item: ProductUnit ->
            mode = 2
            editId = item.id!!
            editItemPos = i
            requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
            requireView().findViewById<EditText>(R.id.nameEdt)?.setText(item.name)
            requireView().findViewById<EditText>(R.id.nameEdt)?.requestFocus()
            showKeyboard(requireView().findViewById<EditText>(R.id.nameEdt))
        })
    }
    private fun initData() {

    }

    private fun eventUi() {
        // Cancel backs out one level. From the list it reports onCancel and closes; from a form
        // opened from the list it returns to whichever of the list or the error panel the last
        // load left; from a direct form it just closes.
        requireView().findViewById<TextView>(R.id.batalLyt)?.setOnClickListener {
            when(mode){
                0 -> {
                    mCallBack?.onCancel()
                    dialog?.dismiss()
                }
                1, 2 -> {
                    requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.GONE
                    mode = 0
                    requireView().findViewById<EditText>(R.id.nameEdt)?.clearFocus()
                    closeKeyboard(requireView().findViewById<EditText>(R.id.nameEdt))
                    // isError stays true unless the last loadData returned a non-empty list, so
                    // after an empty or failed load, cancelling brings back the error panel and
                    // not an empty list.
                    if(isError){
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                    }
                    else {
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
                    }
                }
                3, 4 -> {
                    dialog?.dismiss()
                }
            }
        }

        // Add from the list: hides the list, loading and error panels and shows an empty form in
        // mode 1.
        requireView().findViewById<LinearLayout>(R.id.tambahLyt)?.setOnClickListener {
            mode = 1
            requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.nameEdt)?.setText("")
            requireView().findViewById<EditText>(R.id.nameEdt)?.requestFocus()
            showKeyboard(requireView().findViewById<EditText>(R.id.nameEdt))
        }

        // Modes 1 and 3 create a new unit and modes 2 and 4 update editId; in mode 0 the button
        // does nothing.
        requireView().findViewById<TextView>(R.id.savedBtn).setOnClickListener {
            when(mode){
                1, 3 -> {
                    savedData(requireView().findViewById<EditText>(R.id.nameEdt).trim())
                }
                2, 4 -> {
                    editData(editId ,requireView().findViewById<EditText>(R.id.nameEdt).trim())
                }
            }
        }
    }

    private fun initUi() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()

        // Mode 0 fetches the list; modes 1 and 2 from the arguments go straight to a form without
        // loading anything.
        if(mode == 0){
            loadData()
        } else {
            initUIFromListUnit()
        }
    }

    /**
     * Converts the argument modes to their direct form modes, 1 to 3 and 2 to 4. Cancel then
     * closes the dialog instead of returning to a list that was never loaded, and a save result
     * goes to the caller instead of updating itemList. Any other mode leaves the screen unchanged.
     */
    private fun initUIFromListUnit(){
        when(mode){
            1 -> {
                mode = 3
                requireView().findViewById<TextView>(R.id.judulUnitLyt)?.text = context?.resources?.getString(R.string.dialog_title_add_product_unit)
                requireView().findViewById<TextView>(R.id.savedBtn)?.text = context?.resources?.getString(R.string.btn_add)
                requireView().findViewById<LinearLayout>(R.id.tambahLyt)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                requireView().findViewById<EditText>(R.id.nameEdt)?.setText("")
                requireView().findViewById<EditText>(R.id.nameEdt)?.requestFocus()
                showKeyboard(requireView().findViewById<EditText>(R.id.nameEdt))
            }
            2 -> {
                mode = 4
                requireView().findViewById<TextView>(R.id.judulUnitLyt)?.text = context?.resources?.getString(R.string.dialog_title_edit_product_unit)
                requireView().findViewById<LinearLayout>(R.id.tambahLyt)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.nameEdt)?.setText(editUnitLabel)
                requireView().findViewById<EditText>(R.id.nameEdt)?.requestFocus()
                showKeyboard(requireView().findViewById<EditText>(R.id.nameEdt))
            }
        }
    }

    /**
     * Backing list owned by this fragment and shared with the adapter; loadData replaces its
     * contents, and a mode 2 edit changes one entry's name in place.
     */
    private val itemList: ArrayList<ProductUnit> = ArrayList()
    private lateinit var adapter: ProductUnitAdapter

    private var isError: Boolean = true

    private fun savedData(productUnitName: String) {
        // Observes the create call through viewLifecycleOwner, so updates stop when the dialog's
        // view is destroyed. LOADING swaps the form for the progress view, and SUCCESS or ERROR
        // bring the form back unless the dialog closes.
        productUnitViewModel.create(productUnitName).observe(viewLifecycleOwner, { resource: Resource<ProductUnit?> ->
            resource?.let {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                        // Mode 1 came from the list. When data is present, the new unit goes to
                        // the caller and the dialog closes without refreshing itemList.
                        if(mode == 1){
                            requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
                            resource.data?.let {
                                closeKeyboard(requireView().findViewById<EditText>(R.id.nameEdt))
                                mCallBack?.onSave(it)
                                dialog?.dismiss()
                            } ?: run {
                                DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.dialog_title_add_product_unit)).setDescription(getString(R.string.failed_connect)).build().show()
                            }
                        }
                        else {
                            // Mode 3 calls onLoad before onSave, then closes.
                            val data = resource.data
                            if (data != null) {
                                mCallBack?.onLoad()
                                mCallBack?.onSave(data)
                                dialog?.dismiss()
                            } else {
                                requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
                                DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.dialog_title_add_product_unit)).setDescription(getString(R.string.failed_connect)).build().show()
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
                        // The failure dialog shows the message carried by the resource.
                        DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.dialog_title_add_product_unit)).setDescription(resource.message).build().show()
                    }

                    Resource.Status.LOADING -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun editData(productUnitId: Int, productUnitName: String) {
        // LOADING and ERROR are handled the same way as in savedData, with the edit title on the
        // failure dialogs.
        productUnitViewModel.update(productUnitId, productUnitName).observe(viewLifecycleOwner, { resource: Resource<ProductUnit?> ->
            resource?.let {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                        // For an edit started from the list, the returned name is written into the
                        // row at editItemPos. The list is then shown again in mode 0 without a new
                        // search.
                        if(mode == 2){
                            requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
                            resource.data?.let {
                                requireView().findViewById<EditText>(R.id.nameEdt)?.clearFocus()
                                closeKeyboard(requireView().findViewById<EditText>(R.id.nameEdt))
                                mode = 0
                                //reload adapter
                                itemList[editItemPos].name = it.name
                                adapter.notifyDataSetChanged()
                                requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
                            }?: run {
                                DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.dialog_title_edit_product_unit)).setDescription(getString(R.string.failed_connect)).build().show()
                            }
                        }
                        else {
                            // A direct edit in mode 4 hands the updated unit to the caller,
                            // calling onLoad and then onSave, and closes.
                            val data = resource.data
                            if (data != null) {
                                mCallBack?.onLoad()
                                mCallBack?.onSave(data)
                                dialog?.dismiss()
                            } else {
                                requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
                                DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.dialog_title_edit_product_unit)).setDescription(getString(R.string.failed_connect)).build().show()
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.VISIBLE
                        DialogCustom.Builder(requireContext()).setStatus(false).setTitle(getString(R.string.dialog_title_edit_product_unit)).setDescription(resource.message).build().show()
                    }

                    Resource.Status.LOADING -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.formAddLyt)?.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun loadData() {
        // The refresh button is hidden and isError is reset before each search, so only a fresh
        // non-empty result can clear the error flag.
        requireView().findViewById<Button>(R.id.refreshBtn)?.visibility = View.GONE
        isError = true

        productUnitViewModel.search().observe(viewLifecycleOwner, { resource: Resource<ResPagination<ProductUnit>?> ->
            resource?.let {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        resource.data?.data?.let {
                            // A non-empty page replaces itemList wholesale before the adapter is
                            // told to redraw.
                            if (it.isNotEmpty()) {
                                itemList.clear()
                                itemList.addAll(it)
                                adapter.notifyDataSetChanged()
                                requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                                // While the error panel is hidden, its icon and text go back to
                                // the connection-failure defaults.
                                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                                requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.failed_connect)
                                isError = false
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_empty_box)
                                requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.empty_product_unit)
                            }
                        } ?: run {
                            requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                            requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.failed_connect)
                        }
                    }

                    Resource.Status.ERROR -> {
                        requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = resource?.message
                        requireView().findViewById<Button>(R.id.refreshBtn)?.visibility = View.VISIBLE
                    }

                    // Loading leaves the current views as they are.
                    Resource.Status.LOADING -> {

                    }
                }
            } ?: run {
                requireView().findViewById<LinearLayout>(R.id.loadingPgr)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.failed_connect)
                requireView().findViewById<Button>(R.id.refreshBtn)?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Hides the soft keyboard using the field's window token. Nothing happens without an attached
     * activity, and any exception from the service call is printed instead of thrown.
     */
    private fun closeKeyboard(v: View) {
        val activity = activity
        if (activity != null) {
            try {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks for the keyboard only if the view accepted focus; SHOW_IMPLICIT makes it an implicit
     * request that the system may decline.
     */
    private fun showKeyboard(v: View){
        if(v.requestFocus()){
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * onSave receives a selected, created or updated unit. onCancel fires only when cancelling
     * from the list, and onLoad fires just before onSave after a direct add or edit in mode 3 or
     * 4.
     */
    interface DialogAddProductUnitInterface {
        fun onCancel()
        fun onSave(item: ProductUnit)
        fun onLoad()
    }
}
