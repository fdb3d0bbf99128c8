/*
 * Lets the user pick a store and view and save that store's weekly schedule. init runs setup in a
 * fixed order: it creates the view model and adapter, binds the list, attaches the click handlers,
 * then starts two observations. loadData fills the store spinner from outletViewModel.search(). A
 * spinner pick writes the activity-scoped selectedStore, and loadSchedule reacts by fetching that
 * store's schedule into itemList with day 0 placed last. btnSave sends itemList together with
 * currentStoreId through updateScheduleStore, and onDestroy clears selectedStore so a later
 * observer does not receive a stale store.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_store_schedule.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ScheduleStoreAdapter
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqScheduleStore
import velrolia.tech.pasarind.api.payload.response.ResScheduleStore
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OutletViewModel

import timber.log.Timber

class StoreScheduleFragment : BaseFragment() {

    /**
     * Holds the same itemList instance, so clearing and refilling itemList followed by
     * notifyDataSetChanged is enough to redraw; the item callback ignores both of its arguments.
     */
    private lateinit var adapter: ScheduleStoreAdapter
    /**
     * Rows on screen, and also the exact list sent when saving.
     */
    private var itemList: ArrayList<ResScheduleStore> = arrayListOf()
    /**
     * Scratch list for dayNo 0 entries; it is cleared on every schedule load.
     */
    private var tempDay0: ArrayList<ResScheduleStore> = arrayListOf()
    private lateinit var storeAdapter: SpinnerAdapter
    /**
     * Parallel to storeNameList: index i in both refers to the same store, and a spinner position
     * indexes straight into this list.
     */
    private val storeIdList = arrayListOf<String>()
    private val storeNameList = arrayListOf<String>()
    /**
     * Last store picked in the spinner. While it is null, saving does nothing; when the store list
     * is reloaded it is used to restore the spinner position.
     */
    private var currentStoreId: Int? = null
    private lateinit var outletViewModel: OutletViewModel
    /**
     * Current schedule request, kept so its observers can be removed when a different store is
     * picked and an older response cannot refill the list.
     */
    private var scheduleSource: LiveData<*>? = null

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_store_schedule, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * initObject must run first, because initUI needs the lateinit adapter and the loaders need
     * outletViewModel.
     */
    private fun init() {
        initObject()
        initUI()
        eventUI()
        loadData()
        loadSchedule()
    }

    private fun initObject() {
        // Scoped to the activity, so selectedStore is shared beyond this fragment and outlives it;
        // onDestroy resets it for that reason.
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        adapter = ScheduleStoreAdapter(requireContext(), itemList) { _, _ -> }
    }

    private fun initUI() {
        requireView().rvListSchedule?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@StoreScheduleFragment.adapter
        }
    }

    private fun eventUI() {
        leftMenuLyt?.setOnClickListener{
            findNavController().popBackStack()
        }

        requireView().btnSave?.setOnClickListener {
            updateData()
        }
    }

    private fun loadData() {
        // Observes with the view lifecycle. LOADING shows the loading dialog, and both SUCCESS and
        // ERROR hide it.
        outletViewModel.search().observe(viewLifecycleOwner, Observer {
            it?.let { result ->
                when(result.status){
                    Resource.Status.SUCCESS -> {
                        Utils.Factory.hideLoadingDialog()
                        val data = result.data
                        data?.let {
                            val store = it.data
                            // A null or empty store list leaves the existing spinner unchanged.
                            if (store?.isNotEmpty() == true) {

                                // Cleared so that a repeated emission does not duplicate entries.
                                storeIdList.clear()
                                storeNameList.clear()

                                // The user's current store comes first, then the others
                                store.forEach{ storeData->
                                    if (UserFunction.instance.getCurrentStoreId() == storeData.id.toString()) {
                                        storeIdList.add(storeData.id.toString())
                                        storeNameList.add(storeData.name.toString())
                                    }
                                }

                                // Second pass appends the remaining stores in their original
                                // order. Example: current id "7" and stores 3, 7, 9 give ids [7,
                                // 3, 9].
                                store.forEach{ storeData->
                                    if (UserFunction.instance.getCurrentStoreId() != storeData.id.toString()) {
                                        storeIdList.add(storeData.id.toString())
                                        storeNameList.add(storeData.name.toString())
                                    }
                                }

                                storeAdapter =
                                        SpinnerAdapter(
                                                requireActivity(),
                                                android.R.layout.simple_list_item_1,
                                                storeIdList, storeNameList
                                        )

                                requireView().storeIdSpinner?.adapter = storeAdapter

                                // The listener is attached after the adapter, so the first
                                // selection lands on position 0, which is the user's current
                                // store.
                                requireView().storeIdSpinner?.onItemSelectedListener =
                                        getStoreSpinnerSelected()

                                // Restores the earlier pick when the list is rebuilt.
                                currentStoreId?.let { idStore ->
                                    requireView().storeIdSpinner?.setSelection(
                                            storeIdList.indexOf(idStore.toString())
                                    )
                                }
                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        Utils.Factory.hideLoadingDialog()
                    }
                    Resource.Status.LOADING -> {
                        Utils.Factory.showLoadingDialog(requireContext())
                    }
                }
            }
        })
    }

    private fun getStoreSpinnerSelected(): AdapterView.OnItemSelectedListener {

        return object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View?, pos: Int, id: Long) {

                // Tells the adapter which row is selected, independent of whether a view came
                // back.
                storeAdapter.setCurrentSelectedPosition(pos)

                if (v != null && pos >= 0) {
                    // Text view of the spinner item
                    val textView =
                            v.findViewById<TextView>(2131363252)

                    // Text colour comes from the isTablet boolean resource: black on tablets, blue
                    // otherwise.
                    if(resources.getBoolean(R.bool.isTablet)){
                        textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                    }else{
                        textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_text))
                    }

                    // Writing selectedStore triggers loadSchedule's observer, which fetches this
                    // store's schedule.
                    currentStoreId = storeIdList[pos].toInt()
                    outletViewModel.selectedStore.value = storeIdList[pos].toInt()
                }else{
                    // Clearing selectedStore does not empty the list, because loadSchedule ignores
                    // null values.
                    outletViewModel.selectedStore.value = null
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Resets the highlight, switches the text to the hint colour and clears the shared
                // selection, so no schedule is fetched.
                storeAdapter.setCurrentSelectedPosition(-1)
                val textView =
                        requireView().storeIdSpinner?.selectedView?.findViewById<TextView>(2131363252)
                textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
                outletViewModel.selectedStore.value = null
            }
        }
    }

    private fun loadSchedule() {
        // Null values, from onNothingSelected or onDestroy, are skipped, so the last schedule
        // stays visible.
        outletViewModel.selectedStore.observe(viewLifecycleOwner, Observer { storeId ->
            storeId?.let { id ->
                scheduleSource?.removeObservers(viewLifecycleOwner)
                val source = outletViewModel.getScheduleStore(id)
                scheduleSource = source
                source.observe(viewLifecycleOwner, Observer {
                    it?.let { result ->
                        when(result.status){
                            Resource.Status.SUCCESS -> {
                                // The save button becomes visible only after a schedule has loaded
                                // once.
                                requireView().btnSave?.visibility = View.VISIBLE
                                Utils.Factory.hideLoadingDialog()
                                val data = result.data
                                data?.let { scheduleDetailList ->
                                    itemList.clear()
                                    tempDay0.clear()
                                    scheduleDetailList.forEach { schedule ->

                                        if(schedule.dayNo == 0){
                                            tempDay0.add(schedule)
                                        }else{
                                            itemList.add(schedule)
                                        }
                                    }

                                    // Day 0 is listed after the other days
                                    if (tempDay0.isNotEmpty()) {
                                        itemList.add(tempDay0[0])
                                    }
                                    // A full refresh is used because the whole list was rebuilt.
                                    adapter.notifyDataSetChanged()
                                }
                                Timber.e("LOAD DATA SCHEDULE ${Gson().toJson(data)}")
                            }
                            Resource.Status.ERROR -> {
                                Utils.Factory.hideLoadingDialog()
                            }
                            Resource.Status.LOADING -> {
                                Utils.Factory.showLoadingDialog(requireContext())
                            }
                        }
                    }
                })
            }
        })

    }

    /**
     * Sends the displayed itemList, in display order, for currentStoreId. With no store picked,
     * nothing happens.
     */
    private fun updateData() {
        currentStoreId?.let {idStore ->
            val store = ReqScheduleStore(
                    idStore,
                    itemList
            )

            // Each tap starts a new request with its own observer.
            outletViewModel.updateScheduleStore(store).observe(viewLifecycleOwner,
            Observer {
                it?.let { result ->
                    when(result.status){
                        Resource.Status.SUCCESS -> {
                            Timber.e("DATA RETURN SCH ${Gson().toJson(result.data)}")
                            Utils.Factory.hideLoadingDialog()
                            // Success dialog: the cancel action pops back to the previous screen,
                            // and OK only dismisses.
                            DialogCustom.Builder(requireContext())
                                    .setStatus(true)
                                    .setTitle(getString(R.string.label_update_schedule))
                                    .setDescription(getString(R.string.success_update_schedule))
                                    .setListener(object : DialogCustom.DialogCustomListener {
                                        override fun setOnOkListener() {}
                                        override fun setOnCancelListener() {
                                            findNavController().popBackStack()
                                        }
                                    })
                                    .build()
                                    .show()
                        }
                        Resource.Status.ERROR -> {
                            Utils.Factory.hideLoadingDialog()
                            // The error dialog shows result.message as its description.
                            val errMsg = result.message
                            DialogCustom.Builder(requireContext())
                                    .setStatus(false)
                                    .setTitle(getString(R.string.label_update_schedule))
                                    .setDescription(errMsg)
                                    .build()
                                    .show()
                        }
                        Resource.Status.LOADING -> {
                            Utils.Factory.showLoadingDialog(
                                    requireContext()
                            )
                        }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // LiveData hands its latest value to new observers, so resetting to null stops the next
        // fragment instance from loading this store automatically.
        outletViewModel.selectedStore.value = null
    }
}
