/*
 * Shows a swipe-refreshable list of orders fetched from OrderViewModel.search, filtered by the
 * point, bill type and only-from-Bayarind flag passed in through arguments. The arguments are read
 * in onViewCreated, which then builds the adapter with item callbacks and wires the RecyclerView.
 * loadData runs once after the view is posted, on each swipe, and whenever the activity-scoped
 * shouldRefreshListBills LiveData emits true. Item taps and info requests go to an optional
 * Listener. Cancel and rename actions open dialogs, and a successful rename sets the shared
 * refresh flag so the list reloads.
 */
package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.synthetic.main.fragment_list_bill.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ListOrderDialogAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.viewmodel.OrderViewModel

/**
 * Argument keys: newInstance writes them into the fragment's Bundle and onViewCreated reads them
 * back.
 */
private const val ARG_BILL_TYPE = "ARG_BILL_TYPE"

private const val ARG_POINT_ID = "ARG_POINT_ID"

private const val ARG_ONLY_FROM_BAYARIND = "ARG_ONLY_FROM_BAYARIND"

class ListBillFragment : Fragment() {

    private lateinit var orderViewModel: OrderViewModel

    private lateinit var adapter: ListOrderDialogAdapter
    private val itemList = arrayListOf<Order>()
    /**
     * Defaults that stay in effect when the matching argument key is absent.
     */
    private var billTypeId = 1
    /**
     * Stays null when no point id was supplied and is passed to search as null.
     */
    private var pointId: Int? = null
    private var onlyFromBayarind: Int = 0
    /**
     * The layout's original empty-state text, saved so a success can restore it after an error has
     * replaced it.
     */
    private var defaultEmptyText: CharSequence? = null

    /**
     * Every call goes through ?., so item events are dropped while no listener is set.
     */
    private var mCallBack: Listener? = null

    interface Listener {
        fun onItemInfo(itemPosition: Int, item: Order)
        fun onItemClick(itemPosition: Int, item: Order)
    }

    /**
     * The listener is held only in this field, so a fragment recreated by the system has none
     * until this is called again.
     */
    fun setListener(_mCallBack: Listener) {
        mCallBack = _mCallBack
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_bill, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before loadData can overwrite emptyTxt with an error message.
        defaultEmptyText = emptyTxt?.text
        arguments?.let {
            // The containsKey checks keep the field defaults, because getInt on a missing key
            // would return 0 instead.
            if (it.containsKey(ARG_BILL_TYPE)) {
                billTypeId = it.getInt(ARG_BILL_TYPE)
            }
            if (it.containsKey(ARG_POINT_ID)) {
                pointId = it.getInt(ARG_POINT_ID)
            }
            if (it.containsKey(ARG_ONLY_FROM_BAYARIND)) {
                onlyFromBayarind = it.getInt(ARG_ONLY_FROM_BAYARIND)
            }
        }

        // labelTable is only toggled when isTablet is true; on other layouts it keeps its XML
        // visibility.
        if (resources.getBoolean(R.bool.isTablet)) {
            if (onlyFromBayarind == 1) {
                view.findViewById<TextView>(R.id.labelTable)?.visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.labelTable)?.visibility = View.GONE
            }
        }

        // Scoping to the activity shares one OrderViewModel with other fragments of the same
        // activity, so a refresh flag they set reaches this list.
        orderViewModel = ViewModelProvider(requireActivity())[OrderViewModel::class.java]

        adapter = ListOrderDialogAdapter(requireContext(),
                itemList,
                onlyFromBayarind,
                onItemInfo = {itemPosition, item ->
                    mCallBack?.onItemInfo(itemPosition,item)
                },
                onItemCancelled = {_,itemCancel ->
                    activity?.supportFragmentManager?.let { fm ->
                        val ft = fm.beginTransaction()
                        // Removing any dialog already shown under the same tag keeps two cancel
                        // dialogs from stacking, and the transaction goes on the back stack so
                        // Back pops it.
                        val prev = fm.findFragmentByTag("dialogCancelled")
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        ft.addToBackStack(null)

                        // Create and show the dialog.
                        val newFragment = DialogCancelledOpenBill.newInstance(itemCancel)
                        newFragment.show(ft, "dialogCancelled")
                    }
                },
                onItemRename = {_,itemRename ->
                    dialogOrderName(itemRename)
                },
                onItemClick = {position,toBill ->
                    if(toBill.fromBayarind == null || toBill.fromBayarind != 0){
                        // A null or nonzero fromBayarind routes to onItemInfo, and only exactly 0
                        // routes to onItemClick. For example, fromBayarind = 1 goes to info and 0
                        // goes to click.
                        mCallBack?.onItemInfo(position,toBill)
                    }else{
                        mCallBack?.onItemClick(position,toBill)
                    }
                },
                )

        val mLayoutManager = LinearLayoutManager(mRecyclerView?.context)
        mRecyclerView?.layoutManager = mLayoutManager
        (mRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The RecyclerView renders itemList through the adapter, so loadData only has to change
        // that list and notify the adapter.
        mRecyclerView?.adapter = adapter
        mSwipeRefreshLayout?.setOnRefreshListener {
            loadData()
        }
        // Posting delays the first load until the swipe layout has been laid out, so the
        // refreshing indicator can show.
        mSwipeRefreshLayout?.post {
            loadData()
        }

        // Each true emission triggers a reload, and the observer is tied to the view's lifecycle,
        // so it stops when the view is destroyed.
        orderViewModel.shouldRefreshListBills.observe(viewLifecycleOwner) {
            if (it == true) {
                loadData()
            }
        }

    }

    /**
     * Opens a rename dialog prefilled with the order's current name. Save checks that the trimmed
     * name is not empty, calls renameOrder and reacts to the Resource states it returns.
     */
    private fun dialogOrderName(order: Order) {
        context?.let { ctx ->
            val dialog = Dialog(ctx, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_rename_order)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val back = dialog.findViewById(R.id.backView) as LinearLayout
            val billNameEdt = dialog.findViewById(R.id.billNameEdt) as EditText
            val btnSave = dialog.findViewById(R.id.btnSave) as TextView
            val btnCancel = dialog.findViewById(R.id.btnCancel) as TextView
            val mProgressBar = dialog.findViewById(R.id.mProgressBar) as ProgressBar

            billNameEdt.setText(order.orderName)

            btnSave.setOnClickListener {

                try {
                    // The keyboard is hidden only when a view in the dialog has focus; any
                    // exception is printed and the save continues.
                    val windowToken = dialog.currentFocus?.windowToken
                    if (windowToken != null) {
                        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                billNameEdt.clearFocus()
                val billName = billNameEdt.trim()
                // An empty name shows an error dialog and returns early, leaving the rename dialog
                // open for another try.
                if (billName.isEmpty()) {
                    DialogCustom.Builder(ctx).setStatus(false)
                            .setTitle(getString(R.string.dialog_title_rename_order))
                            .setDescription(getString(R.string.err_dialog_empty_order_name))
                            .build().show()
                    return@setOnClickListener
                }


                // order.id must be non-null here, because !! throws otherwise.
                orderViewModel.renameOrder(order.id!!,billName)
                    .observe(viewLifecycleOwner, Observer { resource ->
                        if (resource != null) when (resource.status) {
                            Resource.Status.SUCCESS -> {
                                mProgressBar.visibility = View.GONE
                                billNameEdt.visibility = View.VISIBLE
                                // Setting the shared flag to true makes the observer in
                                // onViewCreated call loadData, so the list shows the new name.
                                orderViewModel.shouldRefreshListBills.value = true
                                dialog.dismiss()
                            }

                            Resource.Status.ERROR -> { //show error
                                DialogCustom.Builder(ctx)
                                        .setStatus(false)
                                        .setTitle(getString(R.string.dialog_title_rename_order))
                                        .setDescription(resource.message)
                                        .build().show()
                            }
                            Resource.Status.LOADING -> { // loading
                                mProgressBar.visibility = View.VISIBLE
                                billNameEdt.visibility = View.GONE
                            }
                        }
                    })

                // The dialog closes right after the request starts, while the observer keeps
                // running under viewLifecycleOwner and can still set the refresh flag on success.
                dialog.dismiss()
            }
            back.setOnClickListener { dialog.dismiss() }
            btnCancel.setOnClickListener { dialog.dismiss() }


            dialog.show()

        }
    }



    /**
     * Turns the refresh indicator on and observes the result of search with the current filters,
     * switching between the list and the empty or error text. Each call adds a new observer, tied
     * to the view lifecycle.
     */
    private fun loadData() {
        mSwipeRefreshLayout?.isRefreshing = true


        orderViewModel.search(pointId,billTypeId,onlyFromBayarind).observe(viewLifecycleOwner, { resources ->
            when (resources?.status) {
                Resource.Status.SUCCESS -> {

                    mSwipeRefreshLayout?.isRefreshing = false
                    val content = resources?.data
                    emptyTxt?.text = defaultEmptyText

                    content?.data?.let {
                        if (it.isNotEmpty()) {

                            // Clearing and then adding all fetched orders replaces the list
                            // instead of appending, so repeated loads do not duplicate rows.
                            itemList.clear()
                            adapter.notifyDataSetChanged()

                            itemList.addAll(it)
                            adapter.notifyDataSetChanged()
                            successLyt?.visibility = View.VISIBLE
                            emptyTxt?.visibility = View.GONE

                        }else {
                            // An empty result shows emptyTxt with the default text restored above.
                            successLyt?.visibility = View.GONE
                            emptyTxt?.visibility = View.VISIBLE
                            //show empty

                        }
                    }?: run {
                        // A missing response or a missing data list is handled the same way as an
                        // empty list.
                        successLyt?.visibility = View.GONE
                        emptyTxt?.visibility = View.VISIBLE

                    }

                }

                Resource.Status.ERROR -> { //show error
                    successLyt?.visibility = View.GONE
                    emptyTxt?.visibility = View.VISIBLE
                    // The error message overwrites emptyTxt until a later success restores the
                    // default text.
                    emptyTxt?.text = (resources?.message)
                    mSwipeRefreshLayout?.isRefreshing = false
                }
                // Some sources emit LOADING after the spinner is already on, so it is switched on
                // again here in case a swipe gesture changed it.
                Resource.Status.LOADING -> { // loading
                    mSwipeRefreshLayout?.isRefreshing = true

                }
                else -> {
                }
            }
        })


    }

    /**
     * newInstance is the only place in this code that builds the argument Bundle the fragment
     * reads.
     */
    companion object {
        @JvmStatic
        fun newInstance(
                _pointId: Int? = null,
                _billTypeId: Int,
                _onlyFromBayarind: Int = 0,
        ): ListBillFragment {
            val fragment = ListBillFragment()
            val bundle = Bundle()
            // billTypeId and onlyFromBayarind are always written, and onlyFromBayarind defaults to
            // 0. The point id is written only when non-null, so pointId stays null in the
            // fragment.
            bundle.putInt(ARG_BILL_TYPE, _billTypeId)
            if (_pointId != null) bundle.putInt(ARG_POINT_ID, _pointId)
            bundle.putInt(ARG_ONLY_FROM_BAYARIND, _onlyFromBayarind)
            fragment.arguments = bundle
            return fragment
        }
    }
}
