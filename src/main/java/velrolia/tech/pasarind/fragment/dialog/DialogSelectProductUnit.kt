/*
 * A full-screen dialog lists product units from a ProductUnitViewModel scoped to the activity, and
 * lets the user pick, edit, add or delete a unit. Picking a row writes it to the view model's
 * selectedProductUnit and closes the dialog. Editing and adding open DialogAddProductUnitFragment
 * under the "dialog" tag and reload the list through its onLoad callback, while deleting asks for
 * confirmation first and reloads once the delete succeeds. Setup must run in order: initObject
 * builds the view model and adapter before initUI wires the views and calls loadData, which
 * switches between the list and an error panel for each emitted status.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ProductUnitAdapter
import velrolia.tech.pasarind.api.payload.Resource.Status
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.fragment.DialogAddProductUnitFragment
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel

class DialogSelectProductUnit : DialogFragment() {
    private var isTablet = false
    /**
     * Handed to the adapter when it is built; loadData refills this list in place rather than
     * replacing it, then calls notifyDataSetChanged.
     */
    private var itemList = arrayListOf<ProductUnit>()
    private lateinit var adapter : ProductUnitAdapter
    /**
     * Assigned in initObject, so any use before onActivityCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var productUnitViewModel : ProductUnitViewModel


    companion object {

        @JvmStatic
        fun newInstance() : DialogSelectProductUnit {
            val fragment = DialogSelectProductUnit()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_select_product_unit, container, false)
        // Runs only while a context is attached, and the cast expects the layout root to be a
        // ViewGroup.
        context?.let { MyApplication.getInstance().getViewsByTag(it, view as ViewGroup) }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, so the window fills the screen; with
        // the transparent background from onCreateDialog, only the inflated layout shows.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is discarded and replaced by one using the fade style.
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initObject must come first, since initUI uses the adapter and loadData uses the view
        // model.
        initObject()
        initUI()
        eventUI()
    }


    private fun initObject() {
        isTablet = resources.getBoolean(R.bool.isTablet)
        // Scoping to requireActivity lets other fragments that get ProductUnitViewModel from the
        // same activity read the selectedProductUnit written here.
        productUnitViewModel = ViewModelProvider(requireActivity()).get(ProductUnitViewModel::class.java)
        // The adapter gets three callbacks, each with the row's index and item, in this order:
        // select, edit, delete.
        adapter = ProductUnitAdapter(requireContext(), itemList, { _: Int, item: ProductUnit ->
            productUnitViewModel.selectedProductUnit.value = item
            dialog?.dismiss()
        }, {
                index: Int, item: ProductUnit ->
            activity?. let {
                it.supportFragmentManager?. let {
                    val ft = it.beginTransaction()
                    // Any fragment already under the "dialog" tag is removed in the same
                    // transaction, so only one is shown, and addToBackStack lets Back undo the
                    // transaction.
                    val prev = it.findFragmentByTag(("dialog"))
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)
                    // The edit path passes 2 with the item's id, position and name, where the add
                    // path passes 1 and nulls.
                    val fragment = DialogAddProductUnitFragment.newInstance(2, item.id, index, item.name)
                    fragment.setInterface(object : DialogAddProductUnitFragment.DialogAddProductUnitInterface {
                        // Left empty, so editing a unit does not change the current selection; the
                        // list refresh comes through onLoad.
                        override fun onSave(item: ProductUnit) {

                        }

                        override fun onLoad() {
                            loadData()
                        }

                        override fun onCancel() {
                        }

                    })
                    fragment.show(ft, "dialog")
                }
            }
        }, {
            // Deleting needs a Yes on the confirmation dialog, and cancelling does nothing.
            index: Int, item: ProductUnit ->
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_unit_product))
                .setDescription(getString(R.string.dialog_content_delete_unit_product))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    override fun setOnOkListener() {
                        deleteUnitProduct(item)
                    }

                    override fun setOnCancelListener() {

                    }
                }).build().show()
        })
    }

    private fun initUI() {
        // Closing from the left menu leaves selectedProductUnit unchanged.
        requireView().findViewById<LinearLayout>(R.id.leftMenuLyt)?. let {
            it.setOnClickListener {
                dialog?.dismiss()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.rightMenuLyt)?. let {
            it.setOnClickListener {
                activity?. let {
                    it.supportFragmentManager?. let {
                        val ft = it.beginTransaction()
                        val prev = it.findFragmentByTag(("dialog"))
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        ft.addToBackStack(null)
                        // Opens the add form with the same single-"dialog"-tag handling as the
                        // edit path.
                        val fragment = DialogAddProductUnitFragment.newInstance(1, null, null, null)
                        fragment.setInterface(object : DialogAddProductUnitFragment.DialogAddProductUnitInterface {
                            override fun onSave(item: ProductUnit) {
                                // A unit saved from here becomes the selection right away, and the
                                // picker closes as after a row tap.
                                productUnitViewModel.selectedProductUnit.value = item
                                dialog?.dismiss()
                            }

                            override fun onLoad() {
                                loadData()
                            }

                            override fun onCancel() {
                            }

                        })
                        fragment.show(ft, "dialog")
                    }
                }
            }
        }

        MyApplication.getInstance().getViewsByTag(requireContext(), view as ViewGroup)

        // Adapter, layout manager and animator all go onto the same RecyclerView, a vertical,
        // non-reversed list.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?. let {
            it.adapter = adapter
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?. let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?. let {
            it.itemAnimator = DefaultItemAnimator()
        }

        // Called last, because the callback needs the adapter and all of these views in place.
        loadData()
    }

    private fun eventUI() {

    }

    /**
     * Each call observes a fresh LiveData from search() bound to viewLifecycleOwner, so calls
     * after an add, edit or delete each register another observer that lasts until the view is
     * destroyed.
     */
    fun loadData() {
        productUnitViewModel.search().observe(viewLifecycleOwner, Observer { result ->
            // Stays true when no usable result was handled, so the connection error is shown
            var onEror = true
            result?.let {
                 when (it.status) {
                    Status.SUCCESS -> {
                        // The payload is nested: the resource's data holds its own data list, and
                        // a SUCCESS with either level null leaves onEror true, so the
                        // failed-connection panel shows.
                        it.data?.let {
                            it.data?.let { list ->
                                if (list.isNotEmpty()) {
                                    itemList.clear()
                                    itemList.addAll(list)
                                    adapter.notifyDataSetChanged()
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                        View.GONE
                                    requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                                        ?.setImageResource(R.drawable.ic_error_connection)
                                    requireView().findViewById<TextView>(R.id.errorTxt)
                                        ?.setText(getString(R.string.failed_connect))
                                } else {
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                                        View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                                        ?.setImageResource(R.drawable.ic_empty_box)
                                    requireView().findViewById<TextView>(R.id.errorTxt)
                                        ?.setText(getString(R.string.empty_product_unit))
                                }
                                // Reached for both empty and non-empty lists, but only when the
                                // list itself is non-null.
                                onEror = false
                            }
                        }
                    }
                    Status.LOADING -> {
                        // LOADING leaves the views as they were, so the previous list or panel
                        // stays on screen until a result arrives.
                        onEror = false
                    }
                    Status.ERROR -> {
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                            ?.setImageResource(R.drawable.ic_error_connection)
                        // The error text comes from the resource's message, not from a fixed
                        // string.
                        requireView().findViewById<TextView>(R.id.errorTxt)?.setText(it.message)
                        onEror = false
                    }
                }
            }
            // Also covers a null result, since the let block then never runs.
            if (onEror) {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)
                    ?.setImageResource(R.drawable.ic_error_connection)
                requireView().findViewById<TextView>(R.id.errorTxt)
                    ?.setText(getString(R.string.failed_connect))
            }

        })
    }

    fun deleteUnitProduct(item: ProductUnit) {
        // The !! throws a NullPointerException if the unit has no id.
        productUnitViewModel.deleteUnitSingle(item.id!!)
            .observe(viewLifecycleOwner, { result ->
                result?.let {
                    when (it.status) {
                        Status.SUCCESS -> {
                            // The loading dialog opened on LOADING is hidden before the list
                            // reloads, so the new observer from loadData fills the screen.
                            Utils.hideLoadingDialog()
                            loadData()
                        }
                        Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }
                        Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            // context!! throws if the fragment has already been detached when the
                            // error arrives.
                            DialogCustom.Builder(context!!)
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_delete_category_product))
                                .setDescription(it.message)
                                .build().show()
                        }
                    }
                }
            })
    }
}
