/*
 * Builds a form that saves one purchase order, for either a material or a variant, for the
 * logged-in outlet. Choosing a real category in the first spinner clears the form and seeds the
 * second spinner's lists with a placeholder. It then pushes the category name into typePO on the
 * activity-scoped view model, and an observer on typePO fetches that category's items and appends
 * their ids, names and units to the same lists. The save menu action maps both spinner positions
 * back into those lists, sends the order through savePO and reports progress and outcome in
 * dialogs. The three lists are shared by the category listener, the fetch observer and submitData,
 * so they must stay index-aligned.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.IngredientViewModel

/**
 * Everything is wired in onActivityCreated, after the view exists, because setup looks up its
 * widgets through view.
 */
class AddPurchaseOrderFragment : BaseFragment() {

    private lateinit var ingredientViewModel: IngredientViewModel

    private lateinit var categoryAdapter: SpinnerAdapter

    private lateinit var materialAdapter: SpinnerAdapter

    /**
     * Ids parallel to categoryPO for the spinner adapter; index 0 in both is the placeholder, and
     * submitData treats position 0 as no choice.
     */
    private val categoryIdPO = listOf<String>("", "1", "2")

    /**
     * The names at index 1 and 2 are sent unchanged as the order type to getAllMaterial and
     * savePO; submitData compares with "material" ignoring case, so only index 1 sends a unit
     * code.
     */
    private val categoryPO = listOf<String>("Choose Purchase Order", "Material", "Variant")

    /**
     * Index-aligned with idMaterialList: entry 0 is the placeholder added by the category
     * listener, and later entries come from getAllMaterial.
     */
    private var materialList = ArrayList<String>()

    /**
     * Holds only fetched units, with no placeholder entry.
     */
    private var unitList = ArrayList<String>()

    private var idMaterialList = ArrayList<String>()

    private var selected = "test"

    override
    fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_add_purchase_order,
            parent,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup needs the fragment view, which is in place by this callback.
        init()
    }

    private fun init() {
        // Must run first, because the spinners and observers set up next all use
        // ingredientViewModel.
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject() {
        // Scoped to the activity, so this is the same instance that other fragments get when they
        // request it from that activity.
        ingredientViewModel = ViewModelProvider(requireActivity()).get(IngredientViewModel::class.java)
    }

    private fun initUI() {
        initToolbar()
        initPOSpinner()
        // Shows the logged-in store's outlet name; with no store session the field is set to null
        // and shows empty.
        view?.findViewById<EditText>(R.id.storeEdt)
            ?.setText(UserFunction.instance.loginStoreSession?.outletName)
        // Registered after the category spinner; LiveData delivers its current value to a new
        // observer, so a typePO value set earlier is still picked up.
        initMaterialSpinner()
    }

    private fun initToolbar() {
        (mToolbar as Toolbar).let {
            (activity as AppCompatActivity).setSupportActionBar(it)
            // Without this, onCreateOptionsMenu is not called and the save action would not
            // appear.
            setHasOptionsMenu(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id Menu.FIRST is the id that onOptionsItemSelected checks before calling
        // submitData.
        menu?.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, getString(R.string.save_toolbar_menu))
            ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == Menu.FIRST) {
            submitData()
        }
        // Returns true for every item, so every selection is reported as handled here.
        return true
    }

    private fun submitData() {
        val positionCategory = view?.findViewById<Spinner>(R.id.categorySpinner)?.selectedItemPosition
        val positionMaterial = view?.findViewById<Spinner>(R.id.materialSpinner)?.selectedItemPosition

        // Position 0 in either spinner is a placeholder, so saving happens only once a real
        // category and a real item are chosen; otherwise the action does nothing.
        if (positionCategory!! > 0 && positionMaterial!! > 0) {
            val category = categoryPO[view?.findViewById<Spinner>(R.id.categorySpinner)?.selectedItemPosition!!]
            // The spinner position indexes idMaterialList directly, because that list starts with
            // the placeholder.
            val variantId = idMaterialList[view?.findViewById<Spinner>(R.id.materialSpinner)?.selectedItemPosition!!]
            // unitList has no placeholder entry, so it is one position behind the spinner
            val unitCode = if (category.equals("material", true)) {
                // Example: material spinner at position 2 gives idMaterialList[2] and unitList[1],
                // both belonging to the second fetched item. Variant orders send a null unit code,
                // and an empty unitList also gives null.
                if (unitList.isNotEmpty()) unitList[view?.findViewById<Spinner>(R.id.materialSpinner)?.selectedItemPosition!! - 1] else null
            } else null
            val price = view?.findViewById<EditText>(R.id.purchasePriceEdt)?.text.toString()
            val qty = view?.findViewById<EditText>(R.id.quantityPurchaseEdt)?.text.toString()
            // Outlet id from the login session, passed on as text.
            val storeId = UserFunction.instance.loginOutletId


            // Each save calls savePO again and observes the LiveData it returns for the lifetime
            // of the view.
            ingredientViewModel.savePO(category, variantId, price, qty, storeId.toString(), unitCode)
                .observe(viewLifecycleOwner) {
                    it?.let {
                        when (it.status) {
                            Resource.Status.LOADING -> {
                                // Shows the shared loading dialog; the SUCCESS and ERROR branches
                                // both hide it.
                                Utils.showLoadingDialog(requireContext())
                            }
                            Resource.Status.SUCCESS -> {
                                Utils.hideLoadingDialog()
                                DialogCustom.Builder(requireContext())
                                    .setStatus(true)
                                    .setTitle(getString(R.string.label_add_po))
                                    .setDescription(getString(R.string.success_add_po))
                                    .setListener(object : DialogCustom.DialogCustomListener {
                                        override fun setOnOkListener() {
                                            // Pops this screen and then navigates to it again,
                                            // which gives a fresh, empty form for the next order.
                                            findNavController().popBackStack()
                                            findNavController().navigate(R.id.addPurchaseOrderFragment)
                                        }

                                        override fun setOnCancelListener() {

                                        }

                                    })
                                    .build()
                                    .show()
                                // Runs as soon as the success dialog is shown, not when the user
                                // closes it.
                                Utils.grabDataService(requireContext())
                            }
                            Resource.Status.ERROR -> {
                                Utils.hideLoadingDialog()
                                // The error's message is shown unchanged, in a dialog with no
                                // listener.
                                val message = it.message
                                DialogCustom.Builder(requireContext())
                                    .setStatus(false)
                                    .setTitle(getString(R.string.label_add_po))
                                    .setDescription(message)
                                    .build()
                                    .show()
                            }
                        }
                    }
                }
        }
    }

    private fun initPOSpinner() {
        // Built from categoryIdPO and categoryPO together, so the two lists must keep the same
        // length and order.
        categoryAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, categoryIdPO, categoryPO)
        view?.findViewById<Spinner>(R.id.categorySpinner)?.adapter = categoryAdapter
        view?.findViewById<Spinner>(R.id.categorySpinner)?.onItemSelectedListener = categorySpinnerListener
    }

    private val categorySpinnerListener = object : AdapterView.OnItemSelectedListener {

        // Clears all three lists in place, keeping them aligned, and empties the quantity and
        // price fields; callers add the placeholder straight after.
        private fun resetForm() {
            idMaterialList.clear()
            materialList.clear()
            unitList.clear()
            view?.findViewById<EditText>(R.id.quantityPurchaseEdt)?.setText("")
            view?.findViewById<EditText>(R.id.purchasePriceEdt)?.setText("")
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            // Hides the form and clears typePO so that no list is fetched.
            view?.findViewById<LinearLayout>(R.id.formPOLyt)?.visibility = View.GONE
            ingredientViewModel.typePO.value = null
        }

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // A null row view or the placeholder position clears typePO, and the observer in
            // initMaterialSpinner skips null.
            if (view != null) {
                if (position > 0) {
                    // Only a real choice turns the text of the shown row black.
                    view.findViewById<TextView>(R.id.textAdapter)?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.black_original
                        )
                    )
                    // Position 1 is Material and position 2 is Variant, matching categoryPO; both
                    // branches reset the form and seed their own placeholder at index 0.
                    if (position == 1) {
                        this@AddPurchaseOrderFragment.view?.findViewById<TextView>(R.id.titleMaterial)?.text = "Material"
                        resetForm()
                        idMaterialList.add("")
                        materialList.add("Choose Material")
                    } else {
                        this@AddPurchaseOrderFragment.view?.findViewById<TextView>(R.id.titleMaterial)?.text = "Variant"
                        resetForm()
                        idMaterialList.add("")
                        materialList.add("Choose Variant")
                    }
                    this@AddPurchaseOrderFragment.view?.findViewById<RelativeLayout>(R.id.materialLyt)?.visibility = View.VISIBLE
                    this@AddPurchaseOrderFragment.view?.findViewById<LinearLayout>(R.id.formPOLyt)?.visibility = View.VISIBLE
                    // Setting typePO triggers the observer in initMaterialSpinner, which fetches
                    // items for this category name; for example, position 2 sends "Variant".
                    ingredientViewModel.typePO.value = categoryPO[position]
                } else {
                    ingredientViewModel.typePO.value = null
                }
            } else {
                ingredientViewModel.typePO.value = null
            }
        }

    }

    private fun initMaterialSpinner() {
        // Observes for the view lifecycle; a null type means no category is chosen, so nothing is
        // fetched.
        ingredientViewModel.typePO.observe(viewLifecycleOwner, {
            if (it != null) {
                ingredientViewModel.getAllMaterial(it, UserFunction.instance.loginOutletId.toString())
                    .observe(viewLifecycleOwner, {
                        if (it != null) {
                            when (it.status) {
                                Resource.Status.SUCCESS -> {

                                    // Appends after the placeholder so ids, names and units stay
                                    // index-aligned; with no data, the spinner shows only the
                                    // placeholder.
                                    it.data?.forEach {
                                        idMaterialList.add(it.id.toString())
                                        materialList.add(it.name)
                                        unitList.add(it.unit)
                                    }
                                    // A new adapter is built on every success, and the listener is
                                    // attached again.
                                    materialAdapter = SpinnerAdapter(
                                        requireActivity(),
                                        android.R.layout.simple_list_item_1,
                                        idMaterialList,
                                        materialList
                                    )
                                    view?.findViewById<Spinner>(R.id.materialSpinner)
                                        ?.adapter = materialAdapter
                                    view?.findViewById<Spinner>(R.id.materialSpinner)
                                        ?.onItemSelectedListener = materialSpinnerListener

                                }
                                else -> {}
                            }
                        }
                    })
            }
        })
    }

    private val materialSpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            if (view != null) {
                // As in the category spinner, only a real choice recolors the selected row; the
                // selection itself is read later in submitData.
                if (position > 0) {
                    view.findViewById<TextView>(R.id.textAdapter)?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.black_original
                        )
                    )
                }
            }
        }
    }

    private fun eventUI() {
    }
}
