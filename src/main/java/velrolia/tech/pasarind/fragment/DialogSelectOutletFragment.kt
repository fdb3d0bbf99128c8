/*
 * Shows a centered dialog of outlets fetched through OutletViewModel, where the user may check any
 * number of them. Outlets passed to newInstance arrive as arguments and are used only to pre-check
 * matching results by id once the search succeeds. itemList backs SelectOutletAdapter, whose rows
 * toggle isCheck. The save button collects the checked rows into itemListSelected, hands them to
 * the listener and dismisses. onActivityCreated must create the view model before loadData runs,
 * since loadData observes it.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectOutletAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.OutletViewModel

import timber.log.Timber

class DialogSelectOutletFragment : DialogFragment() {

    private lateinit var outletViewModel: OutletViewModel
    /**
     * Backs the adapter. loadData fills it, and the save and count logic read isCheck from its
     * items.
     */
    private val itemList by lazy { ArrayList<Outlet>() }
    /**
     * The same list instance is cleared and refilled on every save, so the listener receives an
     * object that a later save will change.
     */
    private val itemListSelected by lazy { ArrayList<Outlet>() }
    private var mCallBack: DialogSelectOutletFragmentListener? = null

    /**
     * Outlets to pre-check. It stays empty when the argument is absent.
     */
    private var argItemSelected = arrayListOf<Outlet>()

    interface DialogSelectOutletFragmentListener {
        fun onSave(itemOutlet: ArrayList<Outlet>)
    }

    fun setInterface(_mCallBack: DialogSelectOutletFragmentListener) {
        this.mCallBack = _mCallBack
    }

    companion object {
        private const val ARG_SELECTED_OUTLET = "ARG_SELECTED_OUTLET"

        @JvmStatic
        fun newInstance(selectedOutlet: ArrayList<Outlet>) = DialogSelectOutletFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(ARG_SELECTED_OUTLET, selectedOutlet)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_select_outlet, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.DialogFragmentStyleFade)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let {
            if (it.containsKey(ARG_SELECTED_OUTLET)) {
                argItemSelected = it.getParcelableArrayList(ARG_SELECTED_OUTLET)!!
            }
        }

        outletViewModel = ViewModelProvider(this).get(OutletViewModel::class.java)

        view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
            // A tap flips the item's isCheck and redraws only that row, so any number of outlets
            // may be checked.
            adapter = SelectOutletAdapter(requireContext(), itemList) { position, item ->
                item.isCheck = !item.isCheck
                adapter?.notifyItemChanged(position)
            }

            layoutManager =
                LinearLayoutManager(
                    activity,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            itemAnimator = DefaultItemAnimator()

            loadData()
        }

        view?.findViewById<TextView>(R.id.savedBtn)?.setOnClickListener {
            // At least one outlet must be checked. Otherwise an error dialog is shown and this
            // dialog stays open.
            if (getTotalItemCheck() == 0) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_select_outlet))
                    .setDescription(getString(R.string.err_dialog_empty_selected_outlet))
                    .build()
                    .show()
                return@setOnClickListener
            }

            // Rebuilt from scratch on each save, so outlets unchecked since an earlier save are
            // not carried over.
            itemListSelected.clear()
            itemList.forEach { if (it.isCheck) itemListSelected.add(it) }
            if (mCallBack != null) mCallBack!!.onSave(itemListSelected)
            dialog?.dismiss()
        }

        // Closes without calling the listener.
        view?.findViewById<TextView>(R.id.cancelBtn)?.setOnClickListener {
            dialog?.dismiss()
        }
    }

    private fun loadData() {
        // Empties the list first so a repeated call does not append the same outlets twice.
        itemList.clear()
        view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.notifyDataSetChanged()

        // The fragment itself is the lifecycle owner of the observer. Only SUCCESS with a
        // non-empty list changes anything, while ERROR and LOADING are ignored.
        outletViewModel.search().observe(this,
            Observer {
                it?.let { resource ->
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            val items = resource.data?.data
                            if (!items.isNullOrEmpty()) {
                                // Pre-check the outlets that were passed in as already selected
                                argItemSelected.forEach { k ->
                                    val res = items.firstOrNull { k2 ->
                                        k2.id == k.id
                                    }

                                    Timber.e("k:" + res)
                                    // Matching is by id. With preselected ids 2 and 5 and results
                                    // 1, 2 and 3, only result 2 gets checked and id 5 is dropped.
                                    if (res != null) res.isCheck = true
                                }

                                // Items are added only after pre-checking, so the first redraw
                                // already shows the checks.
                                itemList.addAll(items)
                                view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.notifyDataSetChanged()
                            }
                        }
                        Resource.Status.ERROR -> {
                        }
                        Resource.Status.LOADING -> {

                        }
                    }
                }
            })
    }

    /**
     * Counts the checked rows in itemList. Only the save button's guard uses it.
     */
    private fun getTotalItemCheck(): Int {
        var total = 0
        itemList.forEach(
            action = {
                if (it.isCheck)
                    total++
            })
        return total
    }
}
