/*
 * Lets the user pick a store and then one of that store's product variants, loads the commission
 * rows for that pair, and saves the edited rows back. loadData fills the store spinner, and
 * picking a store writes outletViewModel.selectedStore. loadVariant and loadCommission both
 * observe that value: the first fetches variants into the second spinner, and the second waits for
 * variantViewModel.selectedVariant before fetching commissions into itemList. updateData posts
 * itemList and replaces it with the rows returned. Both view models are scoped to the activity, so
 * the selections are reset whenever a selection changes and again in onDestroy.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.CommissionAdapter
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.ReqCommission
import velrolia.tech.pasarind.api.payload.response.ResCommission
import velrolia.tech.pasarind.api.payload.response.ResPagination
import velrolia.tech.pasarind.database.model.Variant2
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductVariantOutletViewModel
import timber.log.Timber

/**
 * Every request follows the same pattern: LOADING shows the shared loading dialog and SUCCESS or
 * ERROR hides it, except the commission request, whose LOADING state is ignored.
 */
class AddCommissionFragment : BaseFragment() {
    // ViewModel
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var variantViewModel: ProductVariantOutletViewModel

    // View
    private lateinit var variantAdapter: SpinnerAdapter
    private lateinit var storeAdapter: SpinnerAdapter
    /**
     * Parallel lists: index i of the id list and index i of the name list describe the same entry,
     * and a spinner position indexes both directly.
     */
    private val storeIdList: ArrayList<String> = ArrayList()
    private val storeNameList: ArrayList<String> = ArrayList()
    /**
     * Index 0 of the variant lists is always the placeholder entry with an empty id, added in
     * loadVariant.
     */
    private val variantIdList: ArrayList<String> = ArrayList()
    private val variantNameList: ArrayList<String> = ArrayList()
    private lateinit var adapter: CommissionAdapter
    /**
     * Only ever changed in place with clear and addAll, never reassigned, so it stays the same
     * object handed to CommissionAdapter in initObject.
     */
    private var itemList: ArrayList<ResCommission> = ArrayList()

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_commission, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here, after the view exists, because init and the methods it calls dereference
        // view!!.
        init()
    }

    /**
     * initObject must run first because every later step uses the view models or the adapter.
     * loadVariant and loadCommission only register observers; they do nothing until the store
     * spinner filled by loadData reports a selection.
     */
    private fun init() {
        initObject()
        initUI()
        eventUI()
        loadData()
        loadVariant()
        loadCommission()
    }

    /*
    * Init the object
    * 1. the viewModel OutletViewModel and ProductVariantOutletViewModel
    * 2. adapter CommissionAdapter
    */
    private fun initObject() {
        // Activity scope means these instances are shared with other fragments of the activity and
        // outlive this fragment.
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        variantViewModel =
            ViewModelProvider(requireActivity()).get(ProductVariantOutletViewModel::class.java)

        adapter = CommissionAdapter(requireContext(), itemList, null)
    }

    /*
    * Show and set up the layout
    */
    private fun initUI() {
        // Set the recyclerview with LinearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.rvListCommission)?.apply {
            // The recycler is looked up twice; the adapter is attached only after the layout
            // manager is set.
            layoutManager = LinearLayoutManager(requireContext())
        }

        // set the adapter of the recyclerview
        view!!.findViewById<RecyclerView>(R.id.rvListCommission)?.apply {
            adapter = this@AddCommissionFragment.adapter
        }
    }

    private fun eventUI() {
        leftMenuLyt?.setOnClickListener {
            // Tapping the left menu layout pops this fragment off the navigation back stack.
            findNavController().popBackStack()
        }

        // Save sends the current itemList. The button is made visible only after a successful
        // commission load and is hidden again when the store or variant changes.
        view!!.findViewById<Button>(R.id.btnSave)?.setOnClickListener {
            updateData()
        }
    }

    private fun loadData() {
        outletViewModel.search().observe(viewLifecycleOwner, Observer { response ->
            if (response == null) return@Observer
            when (response.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()
                    val data = response.data ?: return@Observer
                    val items = data.data

                    // An empty or null list leaves the store spinner untouched.
                    if (!items.isNullOrEmpty()) {
                        storeIdList.clear()
                        storeNameList.clear()

                        // Default add user login
                        val store = items.firstOrNull { item ->
                            item.id != null && item.id == UserFunction.getInstance().loginOutletId
                        }

                        if (store != null) {
                            storeIdList.add(store.id.toString())
                            storeNameList.add(store.name.toString())
                        }

                        // Excludes the login outlet so it is not listed twice.
                        val dataResult = items.filter { item->
                            item.id != UserFunction.getInstance().loginOutletId
                        }

                        for (data in dataResult) {
                            storeIdList.add(data.id.toString())
                            storeNameList.add(data.name.toString())
                        }

                        // A new adapter is built on each successful response, and the listener is
                        // attached after the adapter.
                        storeAdapter =
                            SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, storeIdList, storeNameList)
                        view!!.findViewById<Spinner>(R.id.storeIdSpinner)?.apply {
                            adapter = storeAdapter
                        }

                        view!!.findViewById<Spinner>(R.id.storeIdSpinner)?.onItemSelectedListener = storeSpinnerListener
                    }

                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()

                }
                Resource.Status.LOADING -> {
                    Utils.showLoadingDialog(requireContext())

                }
            }
        })
    }

    private fun loadVariant() {
        // The store listener sets this value to null before the new id, and that null emission is
        // skipped here.
        outletViewModel.selectedStore.observe(viewLifecycleOwner, Observer { outletId ->
            if (outletId != null) {
                // Each new store id starts a fresh variant request.
                variantViewModel.getListVariantByStoreId(outletId.toInt())
                    .observe(viewLifecycleOwner, Observer { response ->
                        if (response == null) return@Observer
                        when (response.status) {
                            Resource.Status.SUCCESS -> {
                                Utils.hideLoadingDialog()
                                val data = response.data

                                if (data != null) {
                                    variantIdList.clear()
                                    variantNameList.clear()
                                    // Add data static
                                    variantIdList.add("")
                                    // The placeholder uses an empty id, and the variant listener
                                    // treats position 0 as no selection, so this id is never
                                    // parsed as a number.
                                    variantNameList.add(getString(R.string.label_select_variant))

                                    for (data in data) {
                                        variantIdList.add(data.id.toString())
                                        // Builds the label from the product name and the variant
                                        // name, e.g. "Kopi" and "Large" give "Kopi Large". When
                                        // both names are equal, only the name is shown.
                                        if (data.productName != data.name) {
                                            variantNameList.add(data.productName + " " + data.name)
                                        } else {
                                            variantNameList.add(data.name.toString())
                                        }
                                    }

                                    variantAdapter = SpinnerAdapter(
                                        requireActivity(),
                                        android.R.layout.simple_list_item_1,
                                        variantIdList,
                                        variantNameList
                                    )
                                    view!!.findViewById<Spinner>(R.id.variantIdSpinner)?.apply {
                                        adapter = variantAdapter
                                    }

                                    view!!.findViewById<Spinner>(R.id.variantIdSpinner)?.onItemSelectedListener =
                                        variantSpinnerListener
                                }
                            }
                            Resource.Status.ERROR -> {
                                Utils.hideLoadingDialog()
                            }
                            Resource.Status.LOADING -> {
                                Utils.showLoadingDialog(requireContext())
                            }
                        }
                    })
            }
        })
    }

    private fun loadCommission() {
        outletViewModel.selectedStore.observe(viewLifecycleOwner, Observer { storeId->
            if (storeId!=null) {
                // Without this, each store emission would add another observer on selectedVariant,
                // and a single variant change would start one commission request per store ever
                // selected.
                variantViewModel.selectedVariant.removeObservers(viewLifecycleOwner)
                // The observer is attached to a value that already exists, so LiveData delivers
                // the current variant immediately. That is why the store listener clears
                // selectedVariant before it sets a new store.
                variantViewModel.selectedVariant.observe(viewLifecycleOwner, Observer { variantId->
                    if (variantId!=null) {
                        // LOADING falls into the else branch, so no loading dialog is shown for
                        // this request.
                        outletViewModel.getCommission(storeId.toInt(),variantId.toInt()).observe(viewLifecycleOwner, Observer { response->
                            if (response == null) return@Observer
                            when(response.status) {
                                Resource.Status.SUCCESS -> {
                                    Utils.hideLoadingDialog()
                                    val data = response.data

                                    // Clearing first means a null response leaves the list empty
                                    // rather than keeping rows from the previous pair.
                                    itemList.clear()
                                    if (data!=null) {
                                        itemList.addAll(data)
                                    }

                                    adapter.notifyDataSetChanged()

                                    // The save button appears only once rows for a store and
                                    // variant pair have loaded.
                                    view!!.findViewById<Button>(R.id.btnSave)?.visibility = View.VISIBLE
                                }
                                Resource.Status.ERROR -> {
                                    Utils.hideLoadingDialog()
                                }
                                else -> {}
                            }

                        })
                    }
                })
            }
        })
    }

    private fun updateData() {
        // Sends every row currently held in itemList as one request.
        val req = ReqCommission(itemList)

        outletViewModel.setCommission(req).observe(viewLifecycleOwner, Observer { response->
            if (response == null) return@Observer
            when(response.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()

                    val data = response.data

                    // The rows returned by the server replace the list. A null body keeps the rows
                    // that were sent.
                    if (data!=null) {
                        itemList.clear()
                        itemList.addAll(data)
                    }

                    adapter.notifyDataSetChanged()

                    // Logs the response body as JSON at error level through Timber.
                    Timber.e("RESULT DATA SUKSES ${Gson().toJson(data)}")

                    DialogCustom.Builder(requireContext())
                        .setStatus(true)
                        .setTitle(getString(R.string.label_update_commission))
                        .setDescription(getString(R.string.success_update_commission))
                        .build()
                        .show()
                }
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()

                    // The server message is passed to the dialog as it is, even when it is null.
                    val message = response.message
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.label_update_commission))
                        .setDescription(message)
                        .build()
                        .show()
                }
                Resource.Status.LOADING -> {
                    Utils.showLoadingDialog(requireContext())
                }
                else -> {}
            }

        })
    }

    // Spinner filter for select Store
    private val storeSpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, itemView: View?, position: Int, id: Long) {
            // The adapter is told the new position before any other state changes.
            storeAdapter.setCurrentSelectedPosition(position)

            // The store list has no placeholder, so position 0 is a real store and is accepted.
            if (itemView != null && position >= 0) {
                // Text view inside the spinner item layout
                val textView = itemView.findViewById<TextView>(2131363252)
                // The selected text colour depends on the isTablet boolean resource.
                if (resources.getBoolean(R.bool.isTablet)) {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                } else {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_text))
                }

                // Clearing both selections, the rows and the save button first means re-observing
                // selectedVariant in loadCommission delivers null. Without this, it would fetch
                // commissions for the new store with the old variant.
                outletViewModel.selectedStore.value = null
                variantViewModel.selectedVariant.value = null
                itemList.clear()
                adapter.notifyDataSetChanged()

                view!!.findViewById<Button>(R.id.btnSave)?.visibility = View.GONE

                // Parses the id at the selected position, e.g. position 1 with storeIdList ["7",
                // "5"] selects store 5.
                outletViewModel.selectedStore.value = storeIdList[position].toInt()
            } else {
                outletViewModel.selectedStore.value = null
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // With nothing selected, the position is reset to -1 and the text colour falls back to
            // the hint colour.
            storeAdapter.setCurrentSelectedPosition(-1)
            val textView = view!!.findViewById<Spinner>(R.id.storeIdSpinner)?.selectedView?.findViewById<TextView>(2131363252)
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
            outletViewModel.selectedStore.value = null
        }

    }

    // Spinner filter for select Variant
    private val variantSpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, itemView: View?, position: Int, id: Long) {
            variantAdapter.setCurrentSelectedPosition(position)

            // Position 0 is the placeholder, so only positions above 0 count as a variant.
            if (itemView != null && position > 0) {
                val textView = itemView.findViewById<TextView>(2131363252)
                if (resources.getBoolean(R.bool.isTablet)) {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                } else {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_text))
                }

                // Setting null first, together with emptying the rows and hiding save, keeps rows
                // from the previous variant from being saved against the new one.
                variantViewModel.selectedVariant.value = null
                itemList.clear()
                adapter.notifyDataSetChanged()

                view!!.findViewById<Button>(R.id.btnSave)?.visibility = View.GONE

                // For example, position 2 parses variantIdList[2], the second real variant.
                variantViewModel.selectedVariant.value = variantIdList[position].toInt()
            } else {
                // Choosing the placeholder clears the variant, the rows and the save button.
                variantViewModel.selectedVariant.value = null
                itemList.clear()
                adapter.notifyDataSetChanged()

                view!!.findViewById<Button>(R.id.btnSave)?.visibility = View.GONE
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // Mirrors the store listener: position -1, hint colour, and no variant.
            variantAdapter.setCurrentSelectedPosition(-1)
            val textView = view!!.findViewById<Spinner>(R.id.variantIdSpinner)?.selectedView?.findViewById<TextView>(2131363252)
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
            variantViewModel.selectedVariant.value = null
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity-scoped view models would otherwise keep these values. A new instance of
        // this fragment would then receive them as soon as it observes and start requests before
        // the user picks anything.
        outletViewModel.selectedStore.value = null
        variantViewModel.selectedVariant.value = null
    }

}
