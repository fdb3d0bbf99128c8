package velrolia.tech.pasarind.fragment

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.adapter.VariantAdapter
import velrolia.tech.pasarind.bitmapToBase64
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.BarcodeViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel
import velrolia.tech.pasarind.viewmodel.ProductViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

class AddNewProductFragment : BaseFragment() {
    private lateinit var productUnitViewModel: ProductUnitViewModel
    private var alreadyGetDetailOrder = false

    private var productUnitId: Int? = null
    private lateinit var barcodeViewModel: BarcodeViewModel

    private lateinit var mViewModel: SplashViewModel
    private lateinit var productViewModel: ProductViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel

    private lateinit var adapter: VariantAdapter
    private lateinit var adapterOutlet: SelectedOutletAdapter
    private var selectedProductUnit: ProductUnit? = null
    private var selectedBitmap: Bitmap? = null
    private var currentProductId: Int? = null
    private val categoryIdList = ArrayList<String>()
    private val categoryNameList = ArrayList<String>()
    private lateinit var categoryAdapter: SpinnerAdapter

    /**
     * The spinner position indexes categoryIdList and categoryNameList together, so both lists
     * must stay the same length and order.
     */
    private val categorySpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            setDefaultCategoryId(categoryIdList[position].toInt())
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    private var base64Image: String? = null

    private var isTablet: Boolean = false

    private fun initUi() {
        val toolbar = getMToolbar() as Toolbar
        (lifecycleActivity as AppCompatActivity).setSupportActionBar(toolbar)
        // Tablets use the action bar's up arrow and title. Phones use the custom toolbar title and
        // a left menu that pops the back stack.
        if (isTablet) {
            (lifecycleActivity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(
                true
            )
            (lifecycleActivity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (lifecycleActivity as AppCompatActivity).supportActionBar?.title = getString(R.string.page_add_product)
        } else {
            getLeftMenuLyt()?.setOnClickListener {
                findNavController().popBackStack()
            }
            requireView().findViewById<TextView>(R.id.titleToolbar)?.text =
                getString(R.string.page_add_product)
        }

        MyApplication.getInstance().getViewsByTag(requireContext(), requireView() as ViewGroup)
        setHasOptionsMenu(true)
        // Keeps base64Image in step with the preview, so the encoded image always matches the
        // bitmap on screen.
        productViewModel.image.observe(requireActivity()) { bitmap ->
            if (bitmap != null) {
                requireView().findViewById<ImageView>(R.id.productImg)?.setImageBitmap(bitmap)
                base64Image = bitmapToBase64(bitmap)
            }
        }
        productViewModel.allCategory3.observe(viewLifecycleOwner) { customers ->
            if (customers.isNotEmpty()) {
                // Both lists are cleared and refilled in one pass so each id stays at the same
                // index as its label. An empty emission is ignored, and the spinner keeps its
                // previous categories.
                categoryIdList.clear()
                categoryNameList.clear()
                for (i in customers.indices) {
                    categoryIdList.add(customers[i].id.toString())
                    categoryNameList.add(customers[i].label.toString())
                }
                categoryAdapter = SpinnerAdapter(
                    requireActivity(),
                    android.R.layout.simple_list_item_1,
                    categoryIdList,
                    categoryNameList
                )
                requireView().findViewById<Spinner>(R.id.categorySpinner)?.adapter = categoryAdapter
                requireView().findViewById<Spinner>(R.id.categorySpinner)?.onItemSelectedListener =
                    categorySpinnerListener
                // The preselected category is applied only after the adapter is set, so indexOf
                // returns a valid spinner position. If the id is missing (-1), the default id is
                // still stored but the spinner selection is left unchanged.
                productOutletViewModel.selectedCategoryId.observe(viewLifecycleOwner) { selectedCategoryId ->
                    if (selectedCategoryId != null) {
                        setDefaultCategoryId(selectedCategoryId)
                        val selectedIndex =
                            categoryIdList.indexOf(selectedCategoryId.toString())
                        if (selectedIndex >= 0) {
                            requireView().findViewById<Spinner>(R.id.categorySpinner)
                                ?.setSelection(selectedIndex)
                        }
                    }
                }
            }
        }
        // Restores the unit text from the held value when the view is recreated.
        if (selectedProductUnit != null) {
            requireView().findViewById<TextView>(R.id.productUnitTxt)
                ?.apply { text = selectedProductUnit?.name }
        } else {
            requireView().findViewById<TextView>(R.id.productUnitTxt)?.apply { text = "" }
        }
        // A null emission clears only the label. productUnitId and selectedProductUnit keep their
        // last values.
        productUnitViewModel.selectedProductUnit.observe(viewLifecycleOwner) { selectedUnit ->
            selectedUnit?.let {
                productUnitId = null
                selectedProductUnit = null
                productUnitId = it.id
                selectedProductUnit = it
                requireView().findViewById<TextView>(R.id.productUnitTxt)
                    ?.apply { text = it.name }
            } ?: apply {
                requireView().findViewById<TextView>(R.id.productUnitTxt)?.apply { text = "" }
            }
        }
        productOutletViewModel.variants.observe(viewLifecycleOwner) { customers ->
            if (customers.isNotEmpty()) {
                // An empty variant list leaves the adapter's current rows untouched.
                adapter.addAll(customers)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            LinearLayoutManager(lifecycleActivity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator =
            DefaultItemAnimator()

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.adapter =
            adapterOutlet
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.layoutManager =
            LinearLayoutManager(lifecycleActivity, LinearLayoutManager.VERTICAL, false)
        (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        barcodeViewModel.scanResult.observe(viewLifecycleOwner) { barcode ->
            requireArguments().getString("barcode")?.let {
                if (it == "1") {
                    if (!barcode.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.productCode)
                            ?.apply { text = barcode }
                    }
                }
            } ?: apply {
                if (!barcode.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.productCode)?.apply { text = barcode }
                }
            }
        }

        // Request code 99 triggers a screenshot of this view.
        mViewModel.requestCode.observe(viewLifecycleOwner) { requestCode ->
            if(requestCode == 99){
                takeScreenShot(requireView())
            }
        }
        // Setting the value to null before the observer becomes active means a leftover 99 is not
        // delivered again when the view is recreated.
        mViewModel.requestCode.value = null
        mViewModel.requestCodeActivityResult.observe(viewLifecycleOwner) { resultCode ->
            when(resultCode){
                0 -> {}
                // Each result of 99 switches between the two background drawables, starting from
                // whichever one alternateBG points to.
                99 -> {
                    if(alternateBG) {
                        requireView().findViewById<ConstraintLayout>(R.id.parentContainer)?.background = AppCompatResources.getDrawable(requireContext(), R.drawable.bg_img_selector)
                        alternateBG = false
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.parentContainer)?.background = AppCompatResources.getDrawable(requireContext(),
                            R.drawable.bg_img_selector_alternate)
                        alternateBG = true
                    }
                }
            }
        }
        // Re-applies a previously picked bitmap after the view is recreated and re-encodes it for
        // base64Image.
        selectedBitmap?.let { selected ->
            requireView().findViewById<ImageView>(R.id.productImg)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.productImg)?.setImageBitmap(selected)
            base64Image = Utils.toBase64(selected)
        }
        // A non-null currentProductId means an existing product. Its detail is fetched only once,
        // and later recreations just hide the loader and error and show the outlet list. A null id
        // loads the outlet list for a new product.
        currentProductId?.let {
            if (!alreadyGetDetailOrder) {
                getDetailProduct(it)
            } else {
                requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility =
                    View.VISIBLE
            }
        } ?: apply {
            getListOutlet()
        }
    }

}
