/*
 * Shows a list of outlets in a full-screen dialog and reports which one the user picks.
 * newInstance packs the list into the arguments bundle, and onActivityCreated reads it back,
 * builds an OutletAdapter2 and shows either the list or an error layout. A click passes the
 * outlet's id to the listener set through setInterface, then saves it as the current store through
 * UserFunction.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.OutletAdapter2
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.util.UserFunction

class DialogSelectAssignStoreFragment : DialogFragment() {

    companion object {
        const val ARG_LIST_STORE = "ARG_LIST_STORE"
        @JvmStatic
        fun newInstance(_itemList: List<Outlet>) = DialogSelectAssignStoreFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(ARG_LIST_STORE, _itemList as ArrayList<out Parcelable>)
            }
        }
    }

    /**
     * The bundle can return null when the key holds nothing, and a null list selects the error
     * layout.
     */
    private var itemList : List<Outlet>? = ArrayList()
    private lateinit var adapter : OutletAdapter2
    /**
     * When no listener is set, a click still saves the store id but notifies nobody.
     */
    private var mCallBack : DialogAssignStoreFragmentLister? = null

    interface DialogAssignStoreFragmentLister {
        fun onItemClick(storeId: Int)
    }

    fun setInterface(
        _mCallBack:  DialogAssignStoreFragmentLister
    ){
        this.mCallBack = _mCallBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_select_assign_store, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the dialog starts, stretching its window to the full screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments, itemList stays the empty list, so the success layout shows with no
        // rows.
        arguments?.let {
            itemList = it.getParcelableArrayList(ARG_LIST_STORE)
        }

        if(itemList != null){
            adapter = OutletAdapter2(requireContext(), itemList!!, { _, item ->
                mCallBack?.onItemClick(item.id!!)
                UserFunction.getInstance().setCurrentStoreId(item.id.toString())
            })
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()
            requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
        }else{
            // Only a null list reaches this branch.
            requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
        }


    }

}
