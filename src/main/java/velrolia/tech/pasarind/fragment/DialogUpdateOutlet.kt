/*
 * Shows a fixed, centred dialog with a title, a subtitle and a list of outlets, then sends the
 * user to the outlet editing screen. The companion show() puts the data into plain fields before
 * showing the dialog, and onCreateView inflates the layout. onActivityCreated then runs init,
 * which builds the view model and adapter, fills the views and wires the submit button, in that
 * order. An empty list means the data is gone, so the dialog closes itself instead.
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
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.OutletAdapter
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.viewmodel.OutletViewModel

class DialogUpdateOutlet : DialogFragment() {
    /**
     * Scoped to the hosting activity, so other fragments of that activity get the same instance;
     * it is set only in initObject.
     */
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var adapter: OutletAdapter

    // Variable
    private var title = ""
    private var subTitle = ""
    /**
     * show() replaces this empty default, and the list is passed to the adapter by reference, not
     * copied.
     */
    private var itemList = arrayListOf<Outlet>()

    companion object {
        // The values are set straight on the new instance's fields and are not placed in an
        // arguments Bundle, so a recreated instance has none of them.
        fun show(fm: FragmentManager, title: String, subTitle: String, itemList: ArrayList<Outlet>) {
            val dialog = DialogUpdateOutlet()
            dialog.title = title
            dialog.subTitle = subTitle
            dialog.itemList = itemList
            dialog.show(fm, "DIALOG UPDATE OUTLET")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A recreated dialog has lost the outlets that show() gave it, so it closes itself.
        if (itemList.isEmpty()) {
            dismiss()
            return
        }

        init()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyle)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Back presses and taps outside do nothing, so the submit button is the only way to close
        // the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_update_outlet, container, false)
    }

    // Custom Method
    private fun init() {
        // initObject must run first, because initUI reads the lateinit adapter, which would throw
        // if it were not yet set.
        initObject()
        initUI()
        eventUI()
    }
    
    private fun initObject() {
        outletViewModel = ViewModelProvider(requireActivity())[OutletViewModel::class.java]
        adapter = OutletAdapter(requireContext(), itemList)
    }

    private fun initUI() {
        requireView().findViewById<TextView>(R.id.titleTxt)?.text = title
        requireView().findViewById<TextView>(R.id.subTitleTxt)?.text = subTitle
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(
            activity as Context?,
            RecyclerView.VERTICAL,
            false
        )

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
            DefaultItemAnimator()
    }

    private fun eventUI() {
        requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            // Closes the dialog, then uses this fragment's NavController to go to
            // editOutletFragment, passing 1 under the key "mode".
            this.dialog?.dismiss()
            val bundle = Bundle()
            bundle.putInt("mode", 1)
            findNavController().navigate(R.id.editOutletFragment, bundle)
        }
    }
}
