/*
 * Shows a full-screen dialog listing the categories passed to newInstance and lets the user pick
 * exactly one as the default. The list travels through the fragment arguments, is read back in
 * onActivityCreated and handed to ProductDefaultCategoryAdapter, whose click callback keeps the
 * single selection in categoryId. The save and cancel buttons only report to the listener given
 * through setInterface. The fragment never dismisses itself, so that listener decides what happens
 * next.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ProductDefaultCategoryAdapter
import velrolia.tech.pasarind.database.model.Category
import velrolia.tech.pasarind.helper.DialogCustom

class DialogSelectDefaultProductCategoryFragment : DialogFragment() {

    private lateinit var adapter: ProductDefaultCategoryAdapter
    /**
     * Replaced by the list from the arguments. If the bundle lacks the key it becomes null, and
     * then no adapter is created and the list stays blank.
     */
    private var itemList: ArrayList<Category>? = ArrayList()
    private var mCallBack: DialogSelectDefaultProductCategoryFragmentListener? = null
    /**
     * Id of the chosen category. 0 means nothing has been chosen yet, and the save button checks
     * for that value.
     */
    private var categoryId = 0

    interface DialogSelectDefaultProductCategoryFragmentListener {
        fun onSave(categoryId: Int)
        fun onCancel()
    }

    /**
     * The listener is a plain field, not part of the arguments, so a recreated fragment has none
     * until this is called again.
     */
    fun setInterface(_mCallBack: DialogSelectDefaultProductCategoryFragmentListener) {
        this.mCallBack = _mCallBack
    }

    companion object {
        const val ARG_LIST_CATEGORY = "ARG_LIST_CATEGORY"

        @JvmStatic
        fun newInstance(_itemList: List<Category>) =
            DialogSelectDefaultProductCategoryFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_LIST_CATEGORY, _itemList as ArrayList<Category>)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_dialog_select_default_product_category, container, false)
        context?.let {
            MyApplication.getInstance().getViewsByTag(
                it,
                view as ViewGroup
            )
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The result of super is not used. This themed dialog with a transparent window lets the
        // layout draw its own background.
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Fills the whole screen, unlike the outlet dialog, which wraps its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MyApplication.getInstance().getViewsByTag(
            requireContext(),
            view as ViewGroup
        )

        arguments?.let {
            itemList = it.getParcelableArrayList(ARG_LIST_CATEGORY)
        }

        itemList?.let {
            // Keeps a single selection: every item is cleared, the tapped one is marked, and the
            // whole list is redrawn. For example, tapping the second of three categories whose id
            // is 7 leaves only that item selected, sets categoryId to 7 and reveals the save
            // button.
            adapter = ProductDefaultCategoryAdapter(requireContext(), it) {position, item ->
                for (k in 0 until it.size) it[k].isSelected = false
                item.isSelected = true
                categoryId = item.id!!
                adapter.notifyDataSetChanged()
                view?.findViewById<TextView>(R.id.savedBtn)?.visibility = View.VISIBLE
            }
            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()
        }

        view?.findViewById<TextView>(R.id.batalLyt)?.setOnClickListener { mCallBack?.onCancel() }

        view?.findViewById<TextView>(R.id.savedBtn)?.setOnClickListener {
            // Guards against saving before any tap. With categoryId still 0, an error dialog is
            // shown and the listener is not called.
            if (categoryId == 0) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_select_category))
                    .setDescription(getString(R.string.err_dialog_select_default_category))
                    .build()
                    .show()
                return@setOnClickListener
            }
            mCallBack?.onSave(categoryId)
        }

    }
}
