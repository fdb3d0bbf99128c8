/*
 * Shows a full-screen dialog where the user picks product categories from a list loaded through
 * ProductViewModel, or adds or renames a category in an inline form that replaces the list. One
 * integer mode field steers every button: 0 is the list, 1 and 2 are add and edit forms opened
 * from the list that return to it, and 3 and 4 are the same forms opened directly from newInstance
 * arguments that close the dialog after saving. Results reach the caller only through mCallBack,
 * as a default category id plus the selected categories. When several are chosen, a second dialog
 * picks the default first.
 */
package velrolia.tech.pasarind.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ProductCategoryAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Category
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductViewModel

/**
 * Mode, preselected ids and the edit target live only in fields filled from arguments in
 * onActivityCreated; this class writes none of them to a saved-state bundle.
 */
class DialogAddProductCategoryFragment : DialogFragment() {

    /**
     * Created in onActivityCreated, so loadData and the row click lambdas can only run after that
     * point.
     */
    private lateinit var adapter: ProductCategoryAdapter
    /**
     * Every use is a safe call, so with no listener set the results are dropped and the dialog
     * still closes.
     */
    var mCallBack: DialogAddProductCategoryFragmentListener? = null

    /**
     * Modes 3 and 4 are never passed in directly; initUIfromListCategory turns an incoming
     * ARG_MODE of 1 into 3 and 2 into 4.
     */
    private var mode = 0  //0: list kategori, 1: tambah kategori baru, 2: edit kategori, 3: tambah dari list kategori, 4: edit dari list kategori

    /**
     * The adapter receives this same list instance, so clearing or filling it here changes what
     * the adapter shows once notifyDataSetChanged is called; each row's isSelected flag holds the
     * user's picks.
     */
    private val itemList = ArrayList<Category>()
    private lateinit var _vm: ProductViewModel

    /**
     * Kept as a String because editCategorySingle receives it that way; it is set from
     * ARG_SELECTED_EDIT_ID or from the edit click on a row.
     */
    private var editCategoryId = ""
    private var editCategoryLabel = ""
    /**
     * Holds the layout's original title so that cancelling or saving a form opened from the list
     * can restore it after the form replaced it.
     */
    private var listTitle: CharSequence = ""

    fun setInterface(_mCallBack: DialogAddProductCategoryFragmentListener) {
        this.mCallBack = _mCallBack
    }

    /**
     * Rebuilt on each mode-0 save, and this same instance is handed to onSave.
     */
    var itemListBundle = ArrayList<Category>()
    /**
     * Ids to show as checked when the list loads; a category added in mode 1 appends its new id
     * here.
     */
    private var selectedCategoryId = ArrayList<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_dialog_add_product_category, container, false)

        context?.let { MyApplication.getInstance().getViewsByTag(it, view as ViewGroup) }

        return view
    }

    /**
     * Returns a new Dialog with the fade style rather than the one built by super. The transparent
     * window background lets the inflated layout's own background show instead of the default
     * dialog frame.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return Dialog(requireContext(), R.style.DialogFragmentStyleFade).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onStart() {
        super.onStart()
        // Size is applied in onStart, once the dialog window exists, so the dialog fills the
        // screen instead of wrapping its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        dialog!!.window!!.setGravity(Gravity.CENTER)
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        _vm = ViewModelProvider(requireActivity()).get(ProductViewModel::class.java)
        // Read before any mode switch rewrites the title, so it keeps the list heading.
        listTitle = view?.findViewById<TextView>(R.id.judulKategoriLyt)?.text ?: ""

        // newInstance(list) sets only the preselected ids, leaving mode at 0; newInstance(mode,
        // id, label) sets mode and the edit target. The preselected key must hold a non-null list,
        // because the value is force-unwrapped.
        arguments?.let {
            if (it.containsKey(ARG_SELECTED_CATEGORY_ID)) {
                selectedCategoryId = it.getIntegerArrayList(ARG_SELECTED_CATEGORY_ID)!!
            }

            if (it.containsKey(ARG_MODE)) {
                mode = it.getInt(ARG_MODE)
            }

            if (it.containsKey(ARG_SELECTED_EDIT_ID)) {
                // A null id given to newInstance was stored as 0, so it arrives here as "0".
                editCategoryId = it.getInt(ARG_SELECTED_EDIT_ID).toString()
            }

            if (it.containsKey(ARG_SELECTED_EDIT_LABEL)) {
                editCategoryLabel = it.getString(ARG_SELECTED_EDIT_LABEL)?:""
            }
        }

        // The first lambda toggles a row's check mark and rebinds all rows. The second opens the
        // edit form for the tapped row.
        adapter = ProductCategoryAdapter(requireContext(), itemList, { _, model ->
            model.isSelected = !model.isSelected
            adapter.notifyDataSetChanged()
        }, { _, model ->
            mode = 2

            // Swaps the list for the form: the title becomes the edit title, the list and add row
            // are hidden, and the field is prefilled with the row's label. editCategoryId is taken
            // from the row so that saving renames that category.
            view?.findViewById<TextView>(R.id.judulKategoriLyt)?.let {
                it.text = context?.resources?.getString(R.string.dialog_title_edit_category) }
            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.visibility = View.GONE

            view?.findViewById<View>(R.id.formAddCategoryLyt)?.visibility = View.VISIBLE

            view?.findViewById<EditText>(R.id.categoryNameEdt)?.setText(model.label)
            editCategoryId = model.id.toString()

            view?.findViewById<EditText>(R.id.categoryNameEdt)?.requestFocus()
            // showKeyboard shows the soft keyboard only if the field accepts focus.
            showKeyboard(requireView().findViewById(R.id.categoryNameEdt))
        })

        view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(activity,
            LinearLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()

        // Only the list mode loads categories. post delays the first load until the
        // SwipeRefreshLayout has been laid out, so the refreshing indicator set on LOADING can
        // appear. Other modes go straight to a form and never fetch the list.
        if (mode == 0) {
            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
                loadData()
            }
            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.post {
                loadData()
            }
        } else {
            initUIfromListCategory()
        }

        // The add row opens an empty form in mode 1. Cancel and a successful save both bring the
        // list back.
        view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.setOnClickListener {
            mode = 1
            view?.findViewById<TextView>(R.id.judulKategoriLyt)?.let {
                it.text = context?.resources?.getString(R.string.dialog_title_add_category) }
            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.visibility = View.GONE

            view?.findViewById<View>(R.id.formAddCategoryLyt)?.visibility = View.VISIBLE

            view?.findViewById<EditText>(R.id.categoryNameEdt)?.setText("")

            view?.findViewById<EditText>(R.id.categoryNameEdt)?.requestFocus()
            showKeyboard(requireView().findViewById(R.id.categoryNameEdt))
        }

        // The save button's action depends on the mode: add for 1 and 3, rename for 2 and 4, and
        // confirming the selection for 0.
        view?.findViewById<TextView>(R.id.savedBtn)?.setOnClickListener {
            when (mode) {
                1, 3 -> addCategory()
                2, 4 -> editCategory()
                0 -> {
                    // At least one checked row is required; otherwise an error dialog appears and
                    // nothing is reported.
                    if (getTotalItemCheck() == 0) {
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_select_category))
                            .setDescription(getString(R.string.err_dialog_empty_selected_category))
                            .build().show()
                        return@setOnClickListener
                    }

                    // Copies each checked row with isSelected false, so the caller gets unchecked
                    // copies while the rows shown keep their marks. For example, if two rows are
                    // checked, the list holds two copies and the default picker opens.
                    itemListBundle.clear()
                    for (i in 0 until itemList.size) {
                        if (itemList[i].isSelected) {
                            itemListBundle.add(
                                Category(
                                    itemList[i].id, itemList[i].entryTime,
                                    itemList[i].label, itemList[i].orderNo,
                                    itemList[i].storeId, itemList[i].totalItem,
                                    itemList[i].total_products, false))
                        }
                    }

                    // With more than one choice the user picks the default in a second dialog.
                    // With exactly one, that category becomes the default. The count check above
                    // guarantees index 0 exists.
                    if (itemListBundle.size > 1) {
                        activity?.let {
                            // Removes any earlier picker under the same tag so that only one is
                            // shown, and puts the transaction on the back stack.
                            val fm = it.supportFragmentManager.beginTransaction()
                            val prev = it.supportFragmentManager.findFragmentByTag("dialogSelectDefaultCategory")
                            if (prev != null) {
                                fm.remove(prev)
                            }
                            fm.addToBackStack(null)
                            val dialog = DialogSelectDefaultProductCategoryFragment()
                            val bundle = Bundle()

                            bundle.putParcelableArrayList("ARG_LIST_CATEGORY", itemListBundle)
                            dialog.arguments = bundle
                            dialog.setInterface(object : DialogSelectDefaultProductCategoryFragment.DialogSelectDefaultProductCategoryFragmentListener {
                                override fun onCancel() {
                                    dialog.dismiss()
                                }

                                // Closes the picker, reports the chosen default together with the
                                // full selection, then closes this dialog as well.
                                override fun onSave(categoryId: Int) {
                                    dialog.dismiss()

                                    mCallBack?.onSave(categoryId, itemListBundle)

                                    // The qualified reference is needed because, inside this
                                    // object, dialog names the local picker rather than this
                                    // fragment's dialog.
                                    this@DialogAddProductCategoryFragment.dialog?.dismiss()
                                }
                            })

                            dialog.show(fm, "dialogSelectDefaultCategory")
                        }
                    } else {
                        // The selected category's id must be non-null, since it is
                        // force-unwrapped.
                        mCallBack?.onSave(itemListBundle[0].id!!, itemListBundle)
                        dialog?.dismiss()
                    }
                }
            }
        }

        // Cancel hides the keyboard first. In modes 1 and 2 it restores the list view and title
        // and goes back to mode 0; in every other mode it closes the dialog without calling the
        // listener.
        view?.findViewById<TextView>(R.id.batalLyt)?.setOnClickListener {
            view?.findViewById<EditText>(R.id.categoryNameEdt)?.clearFocus()
            closeKeyboard()

            when (mode) {
                1 -> {
                    view?.findViewById<View>(R.id.formAddCategoryLyt)?.visibility = View.GONE
                    view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.judulKategoriLyt)?.text = listTitle

                    mode = 0
                }
                2 -> {
                    view?.findViewById<View>(R.id.formAddCategoryLyt)?.visibility = View.GONE
                    view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.judulKategoriLyt)?.text = listTitle

                    mode = 0
                }
                3, 4 -> dialog?.dismiss()
                0 -> dialog?.dismiss()
            }
        }
    }

    /**
     * Counts the rows whose isSelected flag is set, for example 2 when the user has checked two
     * categories.
     */
    private fun getTotalItemCheck(): Int {
        var total = 0
        for (i in 0 until itemList.size) {
            if (itemList[i].isSelected) {
                ++total
            }
        }
        return total
    }

    /**
     * Uses the focused view of the dialog's own window, since the dialog has a window separate
     * from the activity's. Any exception is printed and ignored.
     */
    private fun closeKeyboard() {
        activity?.let {
            try {
                val view = dialog?.currentFocus
                if (view != null) {
                    val binder = view.windowToken
                    val imm = it.getSystemService(
                        Activity.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        binder,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The keyboard is requested only when the view actually takes focus; SHOW_IMPLICIT lets the
     * system decline.
     */
    private fun showKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = requireActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Opens the form directly for a dialog created with a mode. It maps 1 to 3 and 2 to 4, so that
     * save closes the dialog and cancel dismisses it instead of returning to a list that was never
     * loaded. Any other mode shows nothing here.
     */
    private fun initUIfromListCategory() {
        when (mode) {
            1 -> {
                mode = 3

                view?.findViewById<TextView>(R.id.judulKategoriLyt)?.let {
                    it.text = context?.resources?.getString(R.string.dialog_title_add_category) }
                view?.findViewById<TextView>(R.id.savedBtn)?.let {
                    it.text = context?.resources?.getString(R.string.btn_add) }

                view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.visibility = View.GONE
                view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.visibility = View.GONE

                view?.findViewById<View>(R.id.formAddCategoryLyt)?.visibility = View.VISIBLE

                view?.findViewById<EditText>(R.id.categoryNameEdt)?.setText("")

                view?.findViewById<EditText>(R.id.categoryNameEdt)?.requestFocus()
                showKeyboard(requireView().findViewById(R.id.categoryNameEdt))
            }
            2 -> {
                mode = 4

                view?.findViewById<TextView>(R.id.judulKategoriLyt)?.let {
                    it.text = context?.resources?.getString(R.string.dialog_title_edit_category) }
                view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.visibility = View.GONE
                view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.visibility = View.GONE

                view?.findViewById<View>(R.id.formAddCategoryLyt)?.visibility = View.VISIBLE

                view?.findViewById<EditText>(R.id.categoryNameEdt)?.setText(editCategoryLabel)

                view?.findViewById<EditText>(R.id.categoryNameEdt)?.requestFocus()
                showKeyboard(requireView().findViewById(R.id.categoryNameEdt))
            }
        }
    }

    /**
     * Each call subscribes a new observer, tied to the view lifecycle, to getAllCategory(true).
     * LOADING shows the refresh indicator. SUCCESS with rows fills the list, with an empty list
     * shows the empty message, and with no data shows the parse error message. ERROR shows the
     * connection failure message.
     */
    private fun loadData() {
        _vm.getAllCategory(true)
            .observe(viewLifecycleOwner, {
                it?.let {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false

                            it.data?.let { category ->
                                if (category.isNotEmpty()) {
                                    view?.findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                                    view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE

                                    // Drops the old rows before the fresh list is added, so
                                    // repeated refreshes do not stack duplicates.
                                    itemList.clear()
                                    adapter.notifyDataSetChanged()
                                    // Marks a loaded row when its id is in selectedCategoryId. For
                                    // example, ids [3, 7] and loaded ids 1, 3, 5 check only row 3;
                                    // id 7 is ignored.
                                    category.forEach { model ->
                                        if (selectedCategoryId.contains(model.id)) {
                                            model.isSelected = true
                                        }
                                    }
                                    itemList.addAll(category)
                                    adapter.notifyDataSetChanged()
                                } else {
                                    view?.findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                                    view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE

                                    view?.findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_empty_box)
                                    view?.findViewById<TextView>(R.id.errorTxt)?.setText(getString(R.string.empty_category))
                                }
                            } ?: run {
                                view?.findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                                view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE

                                view?.findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                                view?.findViewById<TextView>(R.id.errorTxt)?.setText(getString(R.string.json_parser_error))
                            }
                        }

                        Resource.Status.ERROR -> {
                            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false

                            view?.findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE

                            view?.findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                            view?.findViewById<TextView>(R.id.errorTxt)?.setText(getString(R.string.failed_connect))
                        }

                        Resource.Status.LOADING -> view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true

                        else -> {
                            //empty
                        }
                    }
                }
            })
    }

    /**
     * Hides the keyboard through the activity's focused window, then sends the trimmed field text
     * to addCategorySingle. For example, "  Snacks " is sent as "Snacks", while "   " trims to
     * empty and shows an error without any request.
     */
    private fun addCategory() {
        context?.let { mContext ->
            try {
                val binder = activity?.currentFocus?.windowToken
                binder?.let {
                    val imm = mContext.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            view?.findViewById<EditText>(R.id.categoryNameEdt)?.clearFocus()

            val categoryName = view?.findViewById<EditText>(R.id.categoryNameEdt)?.text.toString().trim()
            if (categoryName.isEmpty()) {
                DialogCustom.Builder(mContext)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_add_category))
                    .setDescription(getString(R.string.err_dialog_empty_category_name))
                    .build().show()
                return
            }

            _vm.addCategorySingle(categoryName)
                .observe(viewLifecycleOwner, {
                    it?.let {
                        when (it.status) {
                            Resource.Status.SUCCESS -> {
                                Utils.hideLoadingDialog()

                                // In mode 1 the form closes back to the list, and the new id is
                                // added to selectedCategoryId so the category is checked on the
                                // next load. In mode 3 the new category is reported as both the
                                // default and the only selection, onLoad is called, and the dialog
                                // closes.
                                when (mode) {
                                    1 -> {
                                        mode = 0

                                        it.data?.let { category ->
                                            selectedCategoryId.add(category.id!!)
                                            view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.visibility = View.VISIBLE
                                            view?.findViewById<TextView>(R.id.judulKategoriLyt)?.text = listTitle

                                            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.visibility = View.VISIBLE
                                            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
                                            view?.findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE

                                            view?.findViewById<View>(R.id.formAddCategoryLyt)?.visibility = View.GONE
                                        } ?: kotlin.run {
                                            DialogCustom.Builder(mContext)
                                                .setStatus(false)
                                                .setTitle(getString(R.string.dialog_title_add_category))
                                                .setDescription(getString(R.string.json_parser_error))
                                                .build().show()
                                        }
                                    }
                                    else -> {
                                        // The success payload must be present here, since it is
                                        // force-unwrapped, and so must its id.
                                        val category = it.data!!
                                        val data = listOf(category)
                                        mCallBack?.onSave(category.id!!, data)
                                        mCallBack?.onLoad()
                                        dialog?.dismiss()
                                    }
                                }
                            }

                            Resource.Status.ERROR -> {
                                Utils.hideLoadingDialog()
                                DialogCustom.Builder(mContext)
                                    .setStatus(false)
                                    .setTitle(getString(R.string.dialog_title_add_category))
                                    .setDescription(it.message)
                                    .build().show()
                            }

                            // The shared loading dialog is shown on LOADING and hidden on both
                            // SUCCESS and ERROR.
                            Resource.Status.LOADING -> Utils.showLoadingDialog(requireContext())

                            else -> {
                                //empty
                            }
                        }
                    }
                })
        }
    }

    /**
     * Follows the same steps as addCategory, but sends the trimmed name together with
     * editCategoryId to editCategorySingle.
     */
    private fun editCategory() {
        context?.let { mContext ->
            try {
                val binder = activity?.currentFocus?.windowToken
                binder?.let {
                    val imm = mContext.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            requireView().findViewById<EditText>(R.id.categoryNameEdt).clearFocus()

            val categoryName = view?.findViewById<EditText>(R.id.categoryNameEdt)?.text.toString().trim()
            if (categoryName.isEmpty()) {
                DialogCustom.Builder(mContext)
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_edit_category))
                    .setDescription(getString(R.string.err_dialog_empty_category_name))
                    .build().show()
                return
            }

            _vm.editCategorySingle(categoryName, editCategoryId)
                .observe(viewLifecycleOwner, {
                    it?.let {
                        when (it.status) {
                            Resource.Status.SUCCESS -> {
                                Utils.hideLoadingDialog()

                                // In mode 2 the form returns to the list; the list is not
                                // refetched here, so the old label stays until a refresh. In mode
                                // 4 only onLoad is called before closing, and onSave is not
                                // called.
                                when (mode) {
                                    2 -> {
                                        mode = 0

                                        it.data?.let { _ ->
                                            view?.findViewById<LinearLayout>(R.id.tambahKategoriLyt)?.visibility = View.VISIBLE
                                            view?.findViewById<TextView>(R.id.judulKategoriLyt)?.text = listTitle
                                            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.visibility = View.VISIBLE
                                            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
                                            view?.findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE

                                            view?.findViewById<View>(R.id.formAddCategoryLyt)?.visibility = View.GONE
                                        } ?: kotlin.run {
                                            DialogCustom.Builder(mContext)
                                                .setStatus(false)
                                                .setTitle(getString(R.string.dialog_title_edit_category))
                                                .setDescription(getString(R.string.json_parser_error))
                                                .build().show()
                                        }
                                    }
                                    else -> {
                                        mCallBack?.onLoad()
                                        dialog?.dismiss()
                                    }
                                }
                            }

                            Resource.Status.ERROR -> {
                                Utils.hideLoadingDialog()
                                DialogCustom.Builder(mContext)
                                    .setStatus(false)
                                    .setTitle(getString(R.string.dialog_title_edit_category))
                                    .setDescription(it.message)
                                    .build().show()
                            }

                            Resource.Status.LOADING -> Utils.showLoadingDialog(requireContext())

                            else -> {
                                //empty
                            }
                        }
                    }
                })
        }
    }

    /**
     * onSave receives the default category id and the chosen categories. onLoad is called after an
     * add opened in mode 3 or an edit opened in mode 4.
     */
    interface DialogAddProductCategoryFragmentListener {
        fun onCancel()
        fun onSave(defaultCategoryId: Int, selectedCategory: List<Category>)
        fun onLoad()
    }

    companion object {
        /**
         * Bundle keys read back in onActivityCreated; both newInstance overloads write them.
         */
        const val ARG_SELECTED_CATEGORY_ID = "ARG_SELECTED_CATEGORY_ID"
        const val ARG_MODE = "ARG_MODE"
        const val ARG_SELECTED_EDIT_ID = "ARG_SELECTED_EDIT_ID"
        const val ARG_SELECTED_EDIT_LABEL = "ARG_SELECTED_EDIT_LABEL"

        /**
         * Opens the selectable list in mode 0, with the given ids checked once the data loads.
         */
        @JvmStatic
        fun newInstance(selectedCategoryId: ArrayList<Int>) =
            DialogAddProductCategoryFragment().apply {
                arguments = Bundle().apply {
                    putIntegerArrayList(ARG_SELECTED_CATEGORY_ID, selectedCategoryId)
                }
            }

        /**
         * Mode 1 opens the add form, and mode 2 opens the edit form for the given id and label. A
         * null id is stored as 0.
         */
        @JvmStatic
        fun newInstance(mode: Int, editCategoryId: Int?, editCategoryLabel: String?) =
            DialogAddProductCategoryFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_MODE, mode)
                    putInt(ARG_SELECTED_EDIT_ID, editCategoryId?:0)
                    putString(ARG_SELECTED_EDIT_LABEL, editCategoryLabel)
                }
            }
    }
}
