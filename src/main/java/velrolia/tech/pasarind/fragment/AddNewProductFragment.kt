package velrolia.tech.pasarind.fragment

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.adapter.VariantAdapter
import velrolia.tech.pasarind.database.model.AssignStore
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.fragment.dialog.OpenImageSourceDialog
import velrolia.tech.pasarind.fragment.dialog.PhotoEditorDialog
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.viewmodel.BarcodeViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel
import velrolia.tech.pasarind.viewmodel.ProductViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

class AddNewProductFragment : BaseFragment() {

    companion object {
        const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"
    }
    internal lateinit var productViewModel: ProductViewModel
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var productUnitViewModel: ProductUnitViewModel
    private lateinit var mViewModel: SplashViewModel
    private lateinit var adapter: VariantAdapter
    private lateinit var adapterOutlet: SelectedOutletAdapter
    private lateinit var barcodeViewModel: BarcodeViewModel

    private var currentVariant: Variant? = null
    private var currentProductId: Int? = null
    private var selectedProductUnit: ProductUnit? = null
    private var hasRecipe = false
    /**
     * The JVM accessors are renamed to getA/setA, while Kotlin callers still use simpleTooltip.
     */
    @get:JvmName("getA")
    @set:JvmName("setA")
    var simpleTooltip: SimpleTooltip? = null
    private var isAssign = false
    private var sendMinStockNotif = false
    private var requestPermission = false
    private var alreadyGetDetailOrder = false
    internal var base64Image: String? = null

    private var capitalPrice: Int? = null
    var defaultCategoryId = 0
    private var productUnitId: Int? = null
    private var minStockNotif: Int? = null
    private var sellingPrice: Int? = null

    internal var fileImage: Bitmap? = null
    internal var selectedBitmap: Bitmap? = null
    var categoryId = ArrayList<Int>()
    private var sku = ""
    private var description = ""
    private var unlimited = true
    private var productName = ""
    private var assignCategoryId = ArrayList<Int>()
    private var assignStoreId = ArrayList<Int>()
    private var assignStore = ArrayList<AssignStore>()
    private var shareSocialMediaURL = ""
    private var productUrl = ""
    private lateinit var categoryAdapter: SpinnerAdapter
    private val categoryIdList = ArrayList<String>()
    private val categoryNameList = ArrayList<String>()
    private var itemListVariant = ArrayList<Variant>()
    private var itemListOutlet = ArrayList<Outlet>()
    private var selectedOutlet = ArrayList<Outlet>()
    private var permissionCameraType = 1
    private var currentSelectedOutlet = ArrayList<Outlet>()

    var isTablet = false

    override fun provideYourFragmentView(layoutInflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View = layoutInflater.inflate(R.layout.fragment_add_new_product, parent, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        // initObject runs first so the lateinit view models and adapters are set before the later
        // steps read them.
        initObject()
        initData()
        eventView()
        initUi()
    }

    private fun initObject() {
        // Every view model is scoped to the activity, so its state outlives this fragment and is
        // shared across navigation destinations.
        productViewModel = ViewModelProvider(requireActivity()).get(ProductViewModel::class.java)
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        productUnitViewModel = ViewModelProvider(requireActivity()).get(ProductUnitViewModel::class.java)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
        barcodeViewModel = ViewModelProvider(requireActivity()).get(BarcodeViewModel::class.java)
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)

        // The value comes from a resource bool, so resource qualifiers decide it per device
        // configuration.
        isTablet = resources.getBoolean(R.bool.isTablet)

        // The edit screen gets both the variant and its list position.
        adapter = VariantAdapter(requireContext(), itemListVariant) { position, variant ->
            val bundle = Bundle().apply {
                putParcelable("ARG_CURRENT_VARIANT",variant)
                putInt("ARG_CURRENT_VARIANT_POSITION",position)
            }
            findNavController().navigate(R.id.addNewVariantProduct, bundle)
        }
        // The tap flips the check flag in place and then redraws the whole list, so the store
        // totals are recalculated from the updated items.
        adapterOutlet = SelectedOutletAdapter(requireContext(), itemListOutlet) { _, item ->
            item.isCheck = !item.isCheck
            adapterOutlet.notifyDataSetChanged()
            calculateCheckStore()
        }
    }

    // Asks again while any permission is denied, otherwise lets the user pick an image source
    private val reqPermission: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // An empty result map skips this loop, so the image-source dialog opens without any check
        // having failed.
        for (item in it.iterator()) {
            if (!item.value) {
                reqPermission()
                return@registerForActivityResult
            }
        }
        OpenImageSourceDialog.show(childFragmentManager, OpenImageSourceCallback(this))
    }

    val perm: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**
     * Launchers are registered as property initializers because the Activity Result API requires
     * registration before the fragment reaches STARTED.
     */
    private val reqOpenCamera = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.data != null){
            // The camera returns only a small thumbnail under the "data" extra. The !! throws if
            // extras or that entry is missing even though data is non-null.
            val thumbnail = it?.data?.extras!!["data"] as Bitmap?

            val resized = Bitmap.createScaledBitmap(thumbnail!!, 300, 300, true)
            // ProductViewModel is activity-scoped, so the new image also reaches other fragments
            // observing it.
            productViewModel.image.value = resized
        }
    }

    private var takeCamera: TakeCamera? = null

    private val reqOpenGallery = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.data != null){
            it?.data?.data?.let {
                val realUri = it.toString()
                // The gallery URI goes to the editor as a string. An empty result with no URI does
                // nothing.
                PhotoEditorDialog.show(1, childFragmentManager, realUri, PhotoEditCallback(this))
            }
        }
    }

    private val categorySpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // The adapter records the position before the null check, so it stays in step even
            // when no row view is supplied.
            categoryAdapter.setCurrentSelectedPosition(position)
            if (position >= 0 && view != null) {
                //on below line we are setting color
                val selectedTv = view?.findViewById<TextView>(R.id.spinner_tv)
                selectedTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                // The position must index categoryIdList, and each entry must parse as an Int or
                // toInt throws NumberFormatException.
                productOutletViewModel.selectedCategoryId.value = categoryIdList[position].toInt()
                defaultCategoryId = categoryIdList[position].toInt()
            }else{
                outletViewModel.selectedProvinceId.value = null
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // -1 marks "no selection" for the adapter.
            categoryAdapter.setCurrentSelectedPosition(-1)
        }
    }

}
