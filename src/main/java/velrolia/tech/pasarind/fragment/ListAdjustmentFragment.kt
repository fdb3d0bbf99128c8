/*
 * Lets the user build a stock adjustment for the logged-in store's outlet. Choosing Material or
 * Variant in the spinner loads the matching catalog, and the add button opens a picker over that
 * catalog. Each picked item becomes a row whose actual stock can be edited. Two lists are kept in
 * step by id: dataTable feeds the RecyclerView rows, and dataAdjustment is the payload sent on
 * save. Row edits and cancels reach the fragment through the adapter's two lambdas, changing the
 * category clears both lists, and a successful save pops this screen and opens it again.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_list_adjustment.*
import kotlinx.android.synthetic.main.item_material_adjustment.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.DataAdjustment
import velrolia.tech.pasarind.api.payload.response.ResMaterialAdjustment
import velrolia.tech.pasarind.fragment.dialog.CustomListDialog
import velrolia.tech.pasarind.fragment.dialog.InputAdjustmentDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.IngredientViewModel
import timber.log.Timber

class ListAdjustmentFragment : BaseFragment() {
    lateinit var adjustmentMaterialAdapter: AdjustmentMaterialAdapter
    private lateinit var categoryAdapter: SpinnerAdapter
    lateinit var ingredientViewModel: IngredientViewModel
    /**
     * Parallel to categoryPO by index; index 0 is the placeholder entry, which the spinner
     * listener ignores.
     */
    private val categoryIdPO = listOf("", "1", "2")
    private val categoryPO = listOf("Choose Adjustment", "Material", "Variant")
    /**
     * Catalog items returned for the current category; refilled on every successful load and
     * handed to the picker dialog.
     */
    var listSelectedAdjustment: ArrayList<ResMaterialAdjustment> = arrayListOf()
    /**
     * One entry per row in dataTable, matched through materialId == DataTable.id; this list is
     * what saveAdjustment receives.
     */
    var dataAdjustment: ArrayList<DataAdjustment> = arrayListOf()
    /**
     * The same list instance is given to the adapter, so changing it here and calling
     * notifyDataSetChanged updates the rows.
     */
    var dataTable: ArrayList<DataTable> = arrayListOf()

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_list_adjustment,
            parent, false
        )

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        // Order matters: the adapter and view model are lateinit and must exist before initUI
        // attaches the adapter and loadData observes the view model.
        initData()
        initUI()
        initEvent()
    }

    private fun initData() {
        ingredientViewModel = ViewModelProvider(this).get(IngredientViewModel::class.java)
        adjustmentMaterialAdapter = AdjustmentMaterialAdapter(
            childFragmentManager,
            dataTable, { i ->
                val status = checkDataAdjustment(dataTable, i.id)

                if (status) {
                    // Replace the previous adjustment entry for this material
                    val removeId = dataAdjustment.indexOfFirst { s -> s.materialId == i.id }

                    dataAdjustment.removeAt(removeId)

                    dataAdjustment.add(DataAdjustment(i.id, i.adjustment.toInt()))

                    Timber.e("ADD $i")

                    Timber.e("DATA ADJUSTMENT $dataAdjustment")

                } else {

                    dataAdjustment.add(DataAdjustment(i.id, i.adjustment.toInt()))

                    Timber.e("ADD $i")

                    Timber.e("DATA ADJUSTMENT $dataAdjustment")
                }

            }, { it1 ->
                dataTable.remove(it1)

                adjustmentMaterialAdapter.notifyDataSetChanged()

                val remove = dataAdjustment.indexOfFirst { s -> s.materialId == it1.id.toString() }

                dataAdjustment.removeAt(remove)

                Timber.e("REMOVE MATERIAL ID ${it1.id}")

                Timber.e("DATA ADJUSTMENT $dataAdjustment")
            }
        )


    }

    private fun initUI() {
        // Stays hidden until a catalog load succeeds.
        lytAdjustment?.visibility = View.GONE
        storeEdt?.setText(UserFunction.getInstance().loginStoreSession?.outletName)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = adjustmentMaterialAdapter
        initPOSpinner()
        loadData()
    }

    fun initEvent() {
        btnAddMaterial?.setOnClickListener {
            CustomListDialog.show(
                childFragmentManager,
                ingredientViewModel.typePO.value.toString(),
                listSelectedAdjustment
            ) {
                Timber.e("CALLBACK $it")

                // Duplicates are refused by name, not by id.
                if (contains(dataTable, it.name)) {
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.title_error))
                        .setDescription(getString(R.string.data_exist))
                        .build().show()
                } else {
                    // A new row starts with actual stock equal to recorded stock and adjustment
                    // "0". A null unit becomes the text "null" here, which bind later shows as
                    // "-".
                    dataTable.add(DataTable(it.unit.toString(),it.stock.toString(),it.stock.toString(), "0",it.id.toString(),it.name))

                    // Matching payload entry with zero adjustment, so an untouched row is still
                    // submitted.
                    dataAdjustment.add(DataAdjustment(it.id.toString(), 0))

                    Timber.e("DATA ADJUSTMENT $dataAdjustment")
                }


                adjustmentMaterialAdapter.notifyDataSetChanged()
            }
        }

        // Not null-safe like the other views, so it requires the view to be present.
        btnSimpan.setOnClickListener {
            submitData()
        }
    }

    private fun loadData() {
        // Each category change registers a further observer on a fresh catalog LiveData for that
        // type.
        ingredientViewModel.typePO.observe(viewLifecycleOwner) {
            if (it != null) {
                when (it) {
                    // Only "Material" gets the material labels; any other non-null type gets the
                    // variant labels.
                    categoryPO[1] -> {
                        btnAddMaterial?.text = getString(R.string.add_new_material)
                        vCaution?.text = getString(R.string.lbl_note_adjustment_material)
                    }
                    else -> {
                        btnAddMaterial?.text = getString(R.string.add_new_variant)
                        vCaution?.text = getString(R.string.lbl_note_adjustment_variant)
                    }

                }

                ingredientViewModel.getAllMaterialAdjustment(it).observe(viewLifecycleOwner) {
                    when(it?.status){
                        Resource.Status.SUCCESS -> {
                            Timber.e("DATA ${it.data}")
                            progress(Status.success)
                            listSelectedAdjustment.clear()
                            it.data?.let { data ->
                                listSelectedAdjustment.addAll(data)
                            }

                        }
                        Resource.Status.LOADING -> {
                            progress(Status.loading)
                        }
                        Resource.Status.ERROR -> {
                            Timber.e("ERROR ${it.message}")
                            progress(Status.error, it.message)
                        }
                        else -> {
                        }
                    }
                }

            }

        }
    }

    fun submitData(){

        // Sends the spinner's label text, such as "Material", not the id from categoryIdPO.
        val categoryPO =
            categoryPO.get(categorySpinner.selectedItemPosition)

        val note = noteEdt.text.toString()



        ingredientViewModel.saveAdjustment(categoryPO, note, dataAdjustment).observe(viewLifecycleOwner){
            when(it?.status){
                Resource.Status.SUCCESS -> {
                    progress(Status.success)
                    DialogCustom.Builder(requireContext())
                        .setStatus(true)
                        .setTitle("Adjustment")
                        .setDescription("Success adjustment")
                        .setListener(object : DialogCustom.DialogCustomListener {
                            override fun setOnOkListener() {
                               // Popping and navigating to the same destination rebuilds this
                               // screen, with empty lists.
                               findNavController().popBackStack()
                                findNavController().navigate(R.id.listAdjustmentFragment)
                            }
                            override fun setOnCancelListener() {
                                findNavController().popBackStack()
                                findNavController().navigate(R.id.listAdjustmentFragment)
                            }
                        })
                        .build().show()
                    Utils.grabDataService(requireContext())
                }
                Resource.Status.ERROR -> {
                    progress(Status.error, it.message)
                }
                Resource.Status.LOADING -> {
                    progress(Status.loading)
                }
                else -> {
                }
            }

        }
    }

    private fun initPOSpinner() {
        categoryAdapter = SpinnerAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_1, categoryIdPO, categoryPO
        )
        categorySpinner?.adapter = categoryAdapter
        categorySpinner?.onItemSelectedListener = categorySpinnerListener
    }

    private val categorySpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Position 0 is the "Choose Adjustment" placeholder, so selecting it, including the
            // reset done by progress on error, changes nothing.
            if (view != null) {
                if(position > 0){
                    val categoryPOTxt = view.findViewById<TextView>(R.id.spinnerTextView)
                    categoryPOTxt?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.black_original
                        )
                    )
                    ingredientViewModel.typePO.value = categoryPO[position]
                    // Rows and payload of the previous category are dropped so the two types are
                    // never mixed in one save.
                    dataTable.clear()
                    dataAdjustment.clear()

                    adjustmentMaterialAdapter.notifyDataSetChanged()
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            ingredientViewModel.typePO.value = null
        }
    }

    class AdjustmentMaterialAdapter(
        val fm: FragmentManager,
        val data: ArrayList<DataTable>,
        val callback: (DataTable) -> Unit,
        val cancelCallback: (DataTable) -> Unit
    ) : RecyclerView.Adapter<AdjustmentMaterialAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_material_adjustment, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The fragment's lambdas are passed down to each bind, so each row calls back with its
            // own DataTable.
            holder.bind(data[position], fm, callback, cancelCallback)
        }

        override fun getItemCount(): Int = data.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(
                data: DataTable,
                fm: FragmentManager,
                callback: (DataTable) -> Unit,
                cancelCallback: (DataTable) -> Unit
            ) {
                Timber.e("DATA $data")

                itemView.titleMaterial?.text = data.name
                itemView.vInStock?.text = data.stock

                itemView.vActualStock?.text = data.actualStock

                // Covers a missing unit and the literal "null" text produced when the row was
                // built from a null unit.
                if(data.unit.isNullOrEmpty() || data.unit == "null"){
                    itemView.vUnit?.text = "-"
                }else{
                    itemView.vUnit?.text = data.unit
                }



                itemView.vActualStock?.setOnClickListener {

                    // The dialog opens with the current actual stock and returns the new value as
                    // text.
                    InputAdjustmentDialog.show(fm, data.actualStock) {

                        data.actualStock = it
                        itemView.vActualStock.text = data.actualStock

                        // Adjustment is the difference between the actual and the recorded stock
                        data.adjustment =
                            "${data.actualStock.toInt() - data.stock.toInt()}"
                        // With stock "10" and a new actual of "7", the row shows "-3". Both values
                        // must parse as integers, or toInt throws.
                        itemView.vAdjustment.text = data.adjustment

                        callback(data)
                    }
                }

                // Set on every bind so a recycled view shows this row's adjustment, not a previous
                // row's.
                itemView.vAdjustment?.text = "${data.adjustment}"

                itemView.btnCancel?.setOnClickListener {
                    cancelCallback(data)
                }
            }
        }
    }

    /**
     * This matches on DataTable.id.
     */
    fun checkDataAdjustment(list: ArrayList<DataTable>, id: String): Boolean {
        // Returns true at the first row whose id matches, and false for an empty list.
        var response = false

        for (i in list) {
            if (i.id == id) {
                response = true
                break
            }
        }

        return response
    }

    /**
     * Exact, case-sensitive name comparison; an empty list gives false.
     */
    fun contains(list: ArrayList<DataTable>, name: String): Boolean {
        for (i in list) {
            if (i.name == name) {
                return true
            }
        }

        return false
    }

    /**
     * Drives the three screen states from one place: loading hides content, success reveals the
     * adjustment area, and error keeps content visible but hides the adjustment area.
     */
    fun progress(status: Status, errorMsg: String = "") {
        when (status) {
            Status.success -> {
                lytContent?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                lytAdjustment?.visibility = View.VISIBLE
            }
            Status.loading -> {
                lytContent?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
                lytAdjustment?.visibility = View.GONE
            }
            Status.error -> {
                lytContent?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                lytAdjustment?.visibility = View.GONE

                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.err_dialog_title_error))
                    .setDescription(errorMsg)
                    .build().show()

                // Resetting to the placeholder lets the user pick the category again; the listener
                // does nothing for position 0, so the lists are not cleared.
                categorySpinner.setSelection(0)
            }
        }
    }

    enum class Status {
        success,
        loading,
        error
    }

    /**
     * One table row. Stock and actualStock are integer text, and adjustment holds actualStock
     * minus stock as text. Equality covers all fields, which is what dataTable.remove relies on.
     */
    data class DataTable(
        val unit: String? = "",
        val stock: String,
        var actualStock: String,
        var adjustment: String,
        val id: String,
        val name : String
    )

}
