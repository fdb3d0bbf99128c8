/*
 * Runs a form that creates a new outlet or, when the arguments hold ARG_OUTLET_ID, loads, edits or
 * deletes an existing one. Activity-scoped OutletViewModel and SplashViewModel carry the data.
 * Province and city lists arrive as LiveData that rebuild two spinners. Permission results and
 * camera or gallery results reach this fragment only through SplashViewModel fields, matched by
 * the request codes sent from here. submitData collects the text fields, spinner positions, picked
 * image and checked variants and calls addOutlet or editOutlet, and every save or delete result
 * ends in showResult. onActivityCreated must run first, since it creates the view models and wires
 * every listener the other methods use.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.android.material.snackbar.Snackbar

import java.io.File

import velrolia.tech.pasarind.fragment.dialog.MapsDialog
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.AssignProductVariant
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Variant2
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

/**
 * Works in add mode by default and in edit mode once outletId is set from the arguments; state
 * lives in fields so the observers and click handlers below can share it.
 */
class AddOutletFragment : BaseFragment() {

    /**
     * Not private, so code outside this class can reach it; it is created with the activity as
     * scope in onActivityCreated.
     */
    lateinit var outletViewModel: OutletViewModel
    private lateinit var splashViewModel: SplashViewModel
    private lateinit var takeCamera: TakeCamera
    private lateinit var provinceAdapter: SpinnerAdapter
    private lateinit var cityAdapter: SpinnerAdapter

    /**
     * Parallel lists indexed like the spinner positions: index 0 holds an empty id paired with the
     * hint text, so real provinces start at position 1. Ids are kept as strings and parsed with
     * toInt when read.
     */
    private val provinceIdList = ArrayList<String>()
    private val provinceNameList = ArrayList<String>()
    /**
     * Set by loadOutlet and by submitData; the province observer uses it to reselect the province
     * after the list refills. After a submit with the hint selected it holds 0.
     */
    private var provinceId: Int? = null

    private val cityIdList = ArrayList<String>()
    private val cityNameList = ArrayList<String>()
    private var cityId: Int? = null
    /**
     * Holds the city LiveData currently observed, so the next province change can remove its
     * observers before subscribing to another.
     */
    private var cityQuery: LiveData<*>? = null

    /**
     * Empty until a camera or gallery result succeeds; then copied from takeCamera and passed to
     * addOutlet or editOutlet.
     */
    private var base64Image = ""
    private var outletName = ""
    private var storeAddress = ""
    private var zip = ""
    /**
     * Set when the app settings screen is opened, so onResume checks the permissions again on
     * return and clears it. permissionResult declares a local of the same name that shadows this
     * field.
     */
    private var requestPermission = false
    /**
     * Public and nullable; in the shown code only loadOutlet fills them, and submitData passes
     * them on as they are, null included.
     */
    var latitude: Double? = null
    var longitude: Double? = null
    private var outletId: Int? = null
    /**
     * Variants offered in the assign dialog: filled from variantAllOutlet with every item checked
     * and replaced in place by the dialog's onSave. Only checked entries are submitted.
     */
    internal var assignToProduct = arrayListOf<Variant2>()
    private var assignToAccount = arrayListOf<Account>()
    /**
     * Built from the checked variants in submitData and cleared right after the save call, so the
     * next submit starts from an empty list.
     */
    private var assignProductVariant = arrayListOf<AssignProductVariant>()

    /**
     * Position 0 is the hint entry, so only positions above 0 publish a province id. The hint, or
     * a null view, publishes null, which makes the city observer reset the city spinner to its
     * hint.
     */
    private val provinceSpinnerListener: AdapterView.OnItemSelectedListener = object :
        AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            provinceAdapter.setCurrentSelectedPosition(position)
            if (view != null && position > 0) {
                val textview = view.findViewById<TextView>(R.id.list_item)
                textview?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_font_color))
                // With provinceIdList = ["", "11", "12"], position 2 publishes 12.
                outletViewModel.selectedProvinceId.value = provinceIdList[position].toInt()
            }
            else {
                outletViewModel.selectedProvinceId.value = null
            }
        }

        // Marks no row as current, draws the shown row in the hint colour and clears the province,
        // the same as picking the hint.
        override fun onNothingSelected(parent: AdapterView<*>) {
            provinceAdapter.setCurrentSelectedPosition(-1)
            val spinner = requireView().findViewById<Spinner>(R.id.provinceIdSpinner)
            val textview = spinner?.selectedView?.findViewById<TextView>(R.id.list_item)
            textview?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
            outletViewModel.selectedProvinceId.value = null
        }
    }

    /**
     * Unlike the province listener it publishes nothing. The chosen city is read from the spinner
     * position in submitData.
     */
    private val citySpinnerListener: AdapterView.OnItemSelectedListener = object :
        AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            cityAdapter.setCurrentSelectedPosition(position)
            if (view != null && position > 0) {
                val textview = view.findViewById<TextView>(R.id.list_item)
                textview?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_font_color))
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            cityAdapter.setCurrentSelectedPosition(-1)
            val spinner = requireView().findViewById<Spinner>(R.id.cityIdSpinner)
            val textview = spinner?.selectedView?.findViewById<TextView>(R.id.list_item)
            textview?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
        }
    }

    /**
     * attachToRoot is false, so the returned view is not yet added to parent; the caller places
     * it.
     */
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_outlet_new, parent, false)
    }

    /**
     * Order matters: the view models exist before getProvinceList and the observers use them, and
     * takeCamera exists before any image click or result observer can call it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title =
            getString(R.string.page_add_outlet)

        // Scoped to the activity, so the selected province and the permission and activity-result
        // fields are shared with anything else using the same activity scope.
        outletViewModel = ViewModelProvider(requireActivity())[OutletViewModel::class.java]
        splashViewModel =
            ViewModelProvider(requireActivity())[SplashViewModel::class.java]

        // Runs before loadOutlet, so the province and city observers are already in place when
        // loadOutlet sets selectedProvinceId.
        getProvinceList()

        requireView().findViewById<TextView>(R.id.textTapMaps)?.setOnClickListener {
            MapsDialog.show(childFragmentManager, AddOutletAddressPickedHandler(this))
        }

        takeCamera = TakeCamera(requireContext())
        requireView().findViewById<RelativeLayout>(R.id.cameraLyt)?.setOnClickListener {
            // The keyboard is hidden and the text fields unfocused before permissions are asked or
            // the chooser is shown.
            clearFocus()
            // Both storage and camera must be granted. Otherwise the request result comes back
            // through splashViewModel.requestCode and permissionResult.
            if (!checkPermission()) {
                requestPermission()
            } else {
                dialogOpenImageSource()
            }
        }

        // 64207: permission request code used by requestPermission()
        splashViewModel.requestCode.observe(viewLifecycleOwner, { requestCode ->
            if (requestCode == 64207) {
                permissionResult()
            }
        })

        // The result arrives as three separate fields: when requestCodeActivityResult changes,
        // this code reads resultCodeActivityResult and dataActivityResult, so those must already
        // hold the values for the same result.
        splashViewModel.requestCodeActivityResult.observe(viewLifecycleOwner, { request ->
            when (request) {
                // camera request
                38829 -> {
                    // A missing or non-OK result code counts as a cancel. The Snackbar needs the
                    // fragment view and falls back to a Toast when there is none.
                    if (splashViewModel.resultCodeActivityResult.value == null || splashViewModel.resultCodeActivityResult.value != Activity.RESULT_OK) {
                        if (view != null) {
                            Snackbar.make(
                                view!!,
                                getString(R.string.err_cancel_take_camera),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                activity,
                                getString(R.string.err_cancel_take_camera),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // The result is shown in productImg at a target of 800 by 800 in
                        // TakeCamera.SQUARE form.
                        takeCamera.onResultCamera(
                            mCoordinator,
                            requireView().findViewById(R.id.productImg),
                            800,
                            800,
                            TakeCamera.SQUARE
                        )
                        // Copied after the result is handled, so base64Image holds the latest
                        // picture; a cancelled attempt keeps the previous one.
                        base64Image = takeCamera.base64Image
                    }
                }

                // gallery request
                28829 -> {
                    if (splashViewModel.resultCodeActivityResult.value == null || splashViewModel.resultCodeActivityResult.value != Activity.RESULT_OK) {
                        if (view != null) {
                            Snackbar.make(
                                view!!,
                                getString(R.string.err_cancel_get_photo_from_gallery),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                activity,
                                getString(R.string.err_cancel_get_photo_from_gallery),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // Same as the camera case, except the returned data Intent is passed on as
                        // well.
                        takeCamera.onResultGallery(
                            splashViewModel.dataActivityResult.value,
                            mCoordinator,
                            requireView().findViewById(R.id.productImg),
                            800,
                            800,
                            TakeCamera.SQUARE
                        )
                        base64Image = takeCamera.base64Image
                    }
                }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.assignToProductLyt)?.setOnClickListener {
            // Any earlier fragment tagged "dialog" is removed in the same transaction, so only one
            // selector is shown, and addToBackStack lets Back undo it.
            val fragmentManager = this.fragmentManager
            if (fragmentManager != null) {
                val fragmentTransaction = fragmentManager.beginTransaction()
                val prev = fragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    fragmentTransaction.remove(prev)
                }
                fragmentTransaction.addToBackStack(null)

                // Create and show the dialog.
                val newFragment =
                    DialogSelectAssignProductFragment.newInstance(assignToProduct)
                newFragment.setInterface(object :
                    DialogSelectAssignProductFragment.DialogSelectAssignProductFragmentListener {
                    override fun onSave(products: ArrayList<Variant2>) {
                        // The list is refilled in place rather than reassigned, so anything else
                        // holding this list object sees the new selection.
                        assignToProduct.clear()
                        assignToProduct.addAll(products)
                        // Names are joined with ", " and the last two characters are cut, so "A,
                        // B, " becomes "A, B". An empty selection gives maxOf(0, -2) = 0 and an
                        // empty text.
                        var productNames = ""
                        products.forEach { product ->
                            productNames += "${product.name}, "
                        }
                        requireView().findViewById<TextView>(R.id.assignStoreNameTxt)
                            ?.apply {
                                text = productNames.substring(
                                    startIndex = 0, endIndex = maxOf(0, productNames.length - 2)
                                )
                            }
                        // Reports the count from assignToProduct, which after the refill above
                        // equals the number of products saved.
                        Toast.makeText(
                            requireContext(),
                            getString(
                                R.string.size_product_selected,
                                assignToProduct.size.toString()
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
                newFragment.show(fragmentTransaction, "dialog")
            }
        }

        // Fills assignToProduct asynchronously, so opening the dialog before the load finishes
        // shows the list as it stands at that moment.
        getListProduct()

        requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            submitData()
        }

        // An existing outlet (ARG_OUTLET_ID) is loaded into the form, saved with editOutlet and may be deleted.
        arguments?.takeIf { it.containsKey("ARG_OUTLET_ID") }?.let { args ->
            outletId = args.getInt("ARG_OUTLET_ID")
            // outletId is set first, so submitData takes the edit path and deleteOutlet has an id.
            loadOutlet(outletId!!)
            requireView().findViewById<Button>(R.id.deleteBtn)?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // Nothing is deleted at this point. The dialog's listener receives this
                    // fragment, and deleteOutlet is the public method that sends the delete.
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_delete_outlet))
                        .setDescription(getString(R.string.dialog_description_delete_outlet))
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(AddOutletDeleteListener(this@AddOutletFragment)).build().show()
                }
            }
        }
    }

    /**
     * Sets up two observers. One rebuilds the province spinner from listProvince. The other reacts
     * to selectedProvinceId by swapping the city query and rebuilding the city spinner.
     */
    private fun getProvinceList() {
        outletViewModel.listProvince.observe(viewLifecycleOwner, { provinces ->
            if (provinces.isNotEmpty()) {
                // An empty province list is ignored and the spinner keeps its current adapter. A
                // non-empty one rebuilds both lists from scratch with the hint at index 0.
                provinceIdList.clear()
                provinceNameList.clear()
                provinceIdList.add("")
                provinceNameList.add(getString(R.string.hint_business_province))
                for (i in provinces.indices) {
                    // Ids are stored as text: a province with id 11 adds "11", which
                    // indexOf("$provinceId") matches later. If provinceId is null the search
                    // string is "null", which finds nothing, so the hint is selected.
                    provinceIdList.add("${provinces[i].id}")
                    provinceNameList.add("${provinces[i].name}")
                }

                // set Province Adapter
                provinceAdapter = SpinnerAdapter(
                    requireActivity(),
                    android.R.layout.simple_list_item_1,
                    provinceIdList,
                    provinceNameList
                )

                // The adapter is set before the listener is attached, and the setSelection call
                // below then chooses the starting row.
                requireView().findViewById<Spinner>(R.id.provinceIdSpinner)?.adapter =
                    provinceAdapter

                requireView().findViewById<Spinner>(R.id.provinceIdSpinner)?.onItemSelectedListener =
                    provinceSpinnerListener
                // A loaded outlet's province is shown again when the provinces arrive after it.
                requireView().findViewById<Spinner>(R.id.provinceIdSpinner)
                    ?.setSelection(maxOf(0, provinceIdList.indexOf("$provinceId")))
            }
        })

        // Every province change drops the observer on the previous city query, and every non-null
        // id adds a fresh one. The city lists are cleared before each fill, so the spinner always
        // shows one province's cities. A null id resets the city spinner to its hint entry alone.
        outletViewModel.selectedProvinceId.observe(viewLifecycleOwner, { pId ->
            cityQuery?.removeObservers(viewLifecycleOwner)
            cityQuery = null
            if (pId != null) {
                val query = outletViewModel.getCityByProvinceId(pId)
                cityQuery = query
                query.observe(viewLifecycleOwner, { cities ->
                    cityIdList.clear()
                    cityNameList.clear()
                    cityIdList.add("")
                    cityNameList.add(getString(R.string.label_business_city))

                    for (city in cities.indices) {
                        cityIdList.add("${cities[city].id}")
                        cityNameList.add("${cities[city].name}")
                    }

                    // A new adapter is built on each emission, so the city spinner drops its old
                    // rows.
                    cityAdapter = SpinnerAdapter(
                        requireActivity(),
                        android.R.layout.simple_list_item_1,
                        cityIdList,
                        cityNameList
                    )

                    requireView().findViewById<Spinner>(R.id.cityIdSpinner)?.adapter = cityAdapter

                    requireView().findViewById<Spinner>(R.id.cityIdSpinner)?.onItemSelectedListener =
                        citySpinnerListener
                    // The city of a loaded outlet (or of the last submit) is shown again when it
                    // belongs to this province; otherwise the hint stays.
                    requireView().findViewById<Spinner>(R.id.cityIdSpinner)
                        ?.setSelection(maxOf(0, cityIdList.indexOf("$cityId")))
                })
            }
            else {
                cityIdList.clear()
                cityNameList.clear()
                cityIdList.add("")
                cityNameList.add(getString(R.string.label_business_city))

                cityAdapter = SpinnerAdapter(
                    requireActivity(),
                    android.R.layout.simple_list_item_1,
                    cityIdList,
                    cityNameList
                )

                requireView().findViewById<Spinner>(R.id.cityIdSpinner)?.adapter = cityAdapter

                requireView().findViewById<Spinner>(R.id.cityIdSpinner)?.onItemSelectedListener =
                    citySpinnerListener
            }
        })
    }

    /**
     * Hides the soft keyboard for whatever view in the activity has focus, then unfocuses the name
     * and zip fields. Any exception from the keyboard step is printed and ignored, so the fields
     * are still unfocused.
     */
    private fun clearFocus() {
        try {
            if (activity != null) {
                if (activity!!.currentFocus != null) {
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        activity!!.currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        requireView().findViewById<EditText>(R.id.storeNameEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.zipEdt)?.clearFocus()
    }

    /**
     * True only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted; if either is missing the
     * result is false.
     */
    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

    }

    /**
     * Asks for both together under code 64207, the code the requestCode observer waits for.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ),
            64207
        )
    }

    /**
     * Reads the grant array from splashViewModel. A null or empty array does nothing, the first
     * denied entry shows one dialog and stops, and when all are granted the image chooser opens.
     * Example: grants [GRANTED, DENIED] reach DENIED at the second entry, show a dialog and skip
     * the chooser.
     */
    private fun permissionResult() {
        // A local that shadows the field of the same name; it only decides whether the chooser
        // opens at the end.
        var requestPermission = true
        if (splashViewModel.grantResults.value != null && splashViewModel.grantResults.value!!.isNotEmpty()) {
            val grantResult: IntArray = splashViewModel.grantResults.value!!
            mainLoop@ for (result in grantResult) {
                when (result) {
                    PackageManager.PERMISSION_DENIED -> {
                        // Of the permissions still missing, if each one may show a rationale, the
                        // dialog offers to ask again inside the app; otherwise it offers the
                        // settings screen. If none are missing, the filtered list is empty and
                        // all() returns true.
                        if (arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                            ).filter {
                                ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
                            }.all { ActivityCompat.shouldShowRequestPermissionRationale(activity!!, it) }
                        ) {
                            ConfirmationDialog.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_read_phone_state))
                                .setDescription(
                                    getString(
                                        R.string.dialog_description_camera,
                                        getString(R.string.app_name)
                                    )
                                )
                                .setOkText(getString(R.string.btn_dialog_default_yes))
                                .setCancelText(getString(R.string.btn_dialog_default_no))
                                .setListener(object :
                                    ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        // Asks again, so the answer comes back through the same
                                        // requestCode path and this method.
                                        requestPermission()
                                    }

                                    override fun setOnCancelListener() {
                                        // Cancel only sets the error flag on splashViewModel; what
                                        // happens next is left to that flag's observers.
                                        splashViewModel.isError().value = true
                                    }
                                }).build().show()
                        } else {
                            ConfirmationDialog.Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_read_phone_state))
                                .setDescription(
                                    getString(
                                        R.string.dialog_description_camera,
                                        getString(R.string.app_name)
                                    )
                                )
                                .setOkText(getString(R.string.btn_dialog_default_yes))
                                .setCancelText(getString(R.string.btn_dialog_default_no))
                                .setListener(object :
                                    ConfirmationDialog.ConfirmationDialogListener {
                                    override fun setOnOkListener() {
                                        directToAllowedPermissionManualy()
                                    }

                                    override fun setOnCancelListener() {
                                        splashViewModel.isError().value = true
                                    }
                                }).build().show()
                        }
                        // Only the first denial is acted on. The break keeps a second denied entry
                        // from opening a second dialog, and the cleared flag keeps the chooser
                        // closed.
                        requestPermission = false
                        break@mainLoop
                    }
                }
            }

            if (requestPermission) {
                dialogOpenImageSource()
            }
        }
    }

    /**
     * Sets the field flag before leaving, so onResume checks the permissions again when the user
     * returns. MIUI devices go through Utils.applyMiuiPermission instead of the standard
     * app-details screen.
     */
    private fun directToAllowedPermissionManualy() {
        if (context != null) {
            requestPermission = true
            if (Utils.isMIUI) {
                Utils.applyMiuiPermission(context!!)
            } else {
                val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A "package" URI with this app's package name opens this app's details page.
                val uri: Uri = Uri.fromParts(
                    "package",
                    requireActivity().packageName, null
                )
                intent.data = uri
                startActivity(intent)
            }
        }
    }

    /**
     * Builds a titleless dialog with gallery, camera and cancel rows. Each pick dismisses the
     * dialog and starts a request with the code the result observer expects: 28829 for gallery,
     * 38829 for camera.
     */
    private fun dialogOpenImageSource() {
        val dialogOpenImage = Dialog(requireContext())
        dialogOpenImage.window
        // Android requires requestWindowFeature to be called before setContentView.
        dialogOpenImage.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogOpenImage.setContentView(R.layout.dialog_source_photo)
        dialogOpenImage.setCancelable(true)
        dialogOpenImage.setCanceledOnTouchOutside(true)
        val vLayout: LinearLayout = dialogOpenImage.findViewById(R.id.layoutImageUpload)
        val lGallery: LinearLayout = dialogOpenImage.findViewById(R.id.layoutGallery)
        val lCamera: LinearLayout = dialogOpenImage.findViewById(R.id.layoutCamera)
        val tvCancel: LinearLayout = dialogOpenImage.findViewById(R.id.layoutCancel)
        lGallery.setOnClickListener {
            dialogOpenImage.dismiss()
            takeCamera.OpenGallery(28829)
        }
        lCamera.setOnClickListener {
            dialogOpenImage.dismiss()
            takeCamera.OpenCamera(38829)
        }
        // Back or a touch outside cancels the dialog and reports it. The Cancel row only calls
        // dismiss, which does not fire this listener.
        dialogOpenImage.setOnCancelListener {
            if (view != null) {
                Snackbar.make(
                    view!!,
                    getString(R.string.err_cancel_take_camera),
                    Snackbar.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.err_cancel_take_camera),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        tvCancel.setOnClickListener { dialogOpenImage.dismiss() }
        MyApplication.getInstance()
            .getViewsByTag(requireContext(), vLayout as ViewGroup)
        dialogOpenImage.show()
    }

    /**
     * On SUCCESS each variant gets a stock value and is checked, then all are appended to
     * assignToProduct; LOADING and ERROR change nothing.
     */
    private fun getListProduct() {
        outletViewModel.variantAllOutlet.observe(viewLifecycleOwner, { resource ->
            if (resource != null) {
                when (resource.status) {
                    Resource.Status.LOADING -> {

                    }

                    Resource.Status.SUCCESS -> {
                        if (resource.data != null) {
                            if (resource.data.isNotEmpty()) {
                                for (product in resource.data.indices) {
                                    // unlimited == 0 gives the default stock from UserFunction;
                                    // null or any other value gives null. Example: unlimited 0
                                    // gives defaultStock, unlimited 1 gives null.
                                    resource.data[product].stock =
                                        if (resource.data[product].unlimited != null && resource.data[product].unlimited == 0) UserFunction.getInstance().defaultStock else null
                                    resource.data[product].isCheck = true
                                }
                                // Appended rather than replaced: each SUCCESS emission adds its
                                // items to what the list already holds.
                                assignToProduct.addAll(resource.data)
                            }
                        }
                    }

                    Resource.Status.ERROR -> {

                    }
                }
            }
        })
    }

    /**
     * Reads every field fresh from the views, turns spinner positions into ids, builds the variant
     * list and calls addOutlet or editOutlet depending on outletId. No field is checked for
     * content here.
     */
    private fun submitData() {
        clearFocus()
        outletName = requireView().findViewById<EditText>(R.id.storeNameEdt)?.text.toString().trim()
        storeAddress = requireView().findViewById<EditText>(R.id.addressEdt)?.text.toString().trim()
        zip = requireView().findViewById<EditText>(R.id.zipEdt)?.text.toString().trim()
        // The hint at position 0 has an empty id and a position outside the list gives null; both
        // become 0. Example: with ["", "11", "12"], position 2 gives 12 and position 0 gives 0.
        provinceId = if (provinceIdList.getOrNull(requireView().findViewById<Spinner>(R.id.provinceIdSpinner)
                .selectedItemPosition)
                .isNullOrEmpty()
        ) 0
        else provinceIdList[requireView().findViewById<Spinner>(
            R.id.provinceIdSpinner
        )
            .selectedItemPosition].toInt()
        // Same rule for the city; while the list holds only the hint, cityId becomes 0.
        cityId = if (cityIdList.getOrNull(requireView().findViewById<Spinner>(R.id.cityIdSpinner)
                .selectedItemPosition)
                .isNullOrEmpty()
        ) 0
        else cityIdList[requireView().findViewById<Spinner>(R.id.cityIdSpinner)
            .selectedItemPosition].toInt()

        // Only checked variants are sent, and each one's id must be non-null here.
        assignToProduct.filter { product ->
            product.isCheck
        }.forEach { product ->
            assignProductVariant.add(
                AssignProductVariant(
                    variantId = product.id!!,
                    stock = product.stock
                )
            )
        }

        // A null outletId creates a new outlet; otherwise the loaded outlet is edited. Both calls
        // return a LiveData of the result.
        val saved = if (outletId == null) outletViewModel.addOutlet(outletName, storeAddress, provinceId, cityId,
            zip = zip, image = base64Image, assignProductVariant = assignProductVariant, latitude = latitude,
            longitude = longitude)
        else outletViewModel.editOutlet(outletId!!, outletName, storeAddress, provinceId, cityId, zip = zip,
            image = base64Image, assignProductVariant = assignProductVariant, latitude = latitude, longitude = longitude)
        assignProductVariant.clear()
        // Each submit observes its own new LiveData; showResult pops back on success.
        saved.observe(viewLifecycleOwner, { showResult(it) })
    }

    /**
     * Fills the text fields and location from the detail response and stores provinceId and
     * cityId, so the spinner observers can select them once their lists arrive. Nothing happens
     * until a SUCCESS with data.
     */
    private fun loadOutlet(id: Int) {
        outletViewModel.getDetailOutlet(id).observe(viewLifecycleOwner, { resource ->
            val store = resource?.data
            if (resource?.status == Resource.Status.SUCCESS && store != null) {
                requireView().findViewById<EditText>(R.id.storeNameEdt)?.setText(store.outletName)
                requireView().findViewById<EditText>(R.id.addressEdt)?.setText(store.storeAddress)
                requireView().findViewById<EditText>(R.id.zipEdt)?.setText(store.zip)
                latitude = store.latitude
                longitude = store.longitude
                provinceId = store.provinceId
                cityId = store.cityId
                // cityId is stored before the province is published, so when the city list for
                // this province arrives its observer can already select the right city.
                store.provinceId?.let { outletViewModel.selectedProvinceId.value = it }
                // Selects the province now if the list has already arrived. Otherwise indexOf
                // gives -1, maxOf turns it into 0, and the province observer selects it later from
                // provinceId.
                requireView().findViewById<Spinner>(R.id.provinceIdSpinner)
                    ?.setSelection(maxOf(0, provinceIdList.indexOf("${store.provinceId}")))
            }
        })
    }

    /**
     * Public so code outside this class can call it; it needs outletId, which is set only in edit
     * mode.
     */
    fun deleteOutlet() {
        outletViewModel.deleteOutlet(outletId!!).observe(viewLifecycleOwner, { showResult(it) })
    }

    /** Success goes back to the outlet list; a refusal shows the backend's message. */
    private fun showResult(resource: Resource<*>?) {
        // A null resource or LOADING changes nothing; only SUCCESS and ERROR lead to an action.
        when (resource?.status) {
            Resource.Status.SUCCESS -> findNavController().popBackStack()
            // A null message shows an empty description.
            Resource.Status.ERROR -> DialogCustom.Builder(requireContext()).setStatus(false)
                .setTitle(getString(R.string.page_add_outlet)).setDescription(resource.message ?: "").build().show()
            else -> {
            }
        }
    }

    /**
     * Runs again when the user comes back, for example from the settings screen. The flag is
     * cleared first so the check happens once; then the image chooser opens, or an error is shown
     * and PERMISSION is set on splashViewModel.
     */
    override fun onResume() {
        super.onResume()
        if (context != null) {
            if (requestPermission) {
                requestPermission = false
                if (!checkPermission()) {
                    DialogCustom.Builder(context!!)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.err_permission_camera))
                        .build().show()
                    // errType is set before isError, so anything that reacts to isError can
                    // already read the type.
                    splashViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    splashViewModel.isError().value = true
                } else {
                    dialogOpenImageSource()
                }
            }
        }
    }

    /**
     * Deletes the packageName/image folder under external storage when it is mounted, otherwise
     * under the cache directory. Any failure is printed and ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity != null) {
            try {
                val packageName: String = activity!!.packageName
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)
                ) {
                    val directory =
                        File(
                            Environment.getExternalStorageDirectory(),
                            "$packageName/image"
                        )
                    if (directory.exists()) {
                        Utils.deleteDirectory(directory)
                    }
                } else {
                    val directory = File(activity!!.cacheDir, "$packageName/image")
                    if (directory.exists()) {
                        Utils.deleteDirectory(directory)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Clears the shared permission and result codes, because LiveData replays its last value
        // to new observers; without this a later instance of this fragment on the same activity
        // would act on stale codes.
        if (::splashViewModel.isInitialized) {
            splashViewModel.grantResults.value = null
            splashViewModel.requestCode.value = null
            splashViewModel.requestCodeActivityResult.value = null
        }
    }
}
