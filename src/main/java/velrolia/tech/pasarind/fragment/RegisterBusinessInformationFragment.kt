/*
 * Collects a new store's business details for registration: name, business type, a province, city,
 * district and zip chain of spinners, a location picked on a map, a phone number and an address
 * note. The account name, username and password come in through the fragment arguments and are
 * sent unchanged alongside the store data. Spinners are filled by observing activity-scoped view
 * models. Picking a province, city or district writes a selected-id LiveData whose observer loads
 * and rebuilds the next spinner, so each level hangs on the one above it. Submitting first calls
 * businessValidation and on success opens a terms dialog; the internal register and sendOtpRequest
 * are open to the listeners that are handed this fragment, and register finishes the account with
 * registerNew.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.extension.wasFilled
import velrolia.tech.pasarind.extension.wasChoosen
import velrolia.tech.pasarind.extension.isNumeric
import velrolia.tech.pasarind.fragment.dialog.MapsDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils.Factory
import velrolia.tech.pasarind.viewmodel.BusinessInformationViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import timber.log.Timber

/**
 * Holds form state in fields and in activity-scoped view models. A rebuilt view is refilled from
 * the LiveData's last values and from the current* ids.
 */
class RegisterBusinessInformationFragment : BaseFragment() {

    /**
     * All three view models are taken from the activity's ViewModelProvider in initObject. They
     * are shared with other fragments of that activity and outlive this fragment's view.
     */
    private lateinit var businessInformationViewModel: BusinessInformationViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var outletViewModel: OutletViewModel

    /**
     * Keys for reading the account name, username and password out of the fragment arguments.
     */
    companion object {
        const val NAME = "name"
        const val USERNAME = "username"
        const val PASSWORD = "password"
    }
    /**
     * Each spinner keeps two parallel lists: entry i of the id list belongs to entry i of the name
     * list. Index 0 is always a hint row with an empty id, so a real choice is at position 1 or
     * higher. For example, types with ids 3 and 7 give ids ["", "3", "7"] and names [hint, first
     * name, second name].
     */
    private lateinit var businessTypeAdapter: SpinnerAdapter
    private val businessTypeIdList = ArrayList<String>()
    private val businessTypeNameList = ArrayList<String>()

    private lateinit var provinceAdapter: SpinnerAdapter
    private val provinceIdList = ArrayList<String>()
    private val provinceNameList = ArrayList<String>()

    private lateinit var cityAdapter: SpinnerAdapter
    private val cityIdList = ArrayList<String>()
    private val cityNameList = ArrayList<String>()

    private lateinit var districtAdapter: SpinnerAdapter
    /**
     * Declared as mutable vars, unlike the other lists, but filled and cleared the same way.
     */
    private var districtIdList: MutableList<String> = ArrayList()
    private var districtNameList: MutableList<String> = ArrayList()

    private lateinit var zipCodeAdapter: SpinnerAdapter
    private val zipCodeIdList = ArrayList<String>()
    private val zipCodeNameList = ArrayList<String>()


    /**
     * Set from the arguments in initData and left null when there are no arguments. The calls
     * below then pass an empty string in their place; username is internal, so other classes in
     * the module can read it.
     */
    private var name: String? = null
    internal var username: String? = null
    private var password: String? = null

    /**
     * Snapshot of the form, written by submitData and register just before a request is sent.
     * latitude and longitude are written instead when a location is picked.
     */
    private var storeName: String = ""
    private var storeAddress: String? = null
    private var businessTypeId: Int? = null
    private var provinceId: Int? = null
    private var cityId: Int? = null
    private var districtId: Int? = null
    private var zip: String = ""
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var storePhone: String? = null
    private var addressNote:String? = null
    private var subDistrictId: Int? = null

    /**
     * Last id picked in each spinner. When an observer rebuilds a spinner's adapter, this id is
     * looked up with indexOf in the new id list and reselected, so a choice survives a data
     * refresh or a rebuilt view.
     */
    private var currentBisnisType: Int? = null
    private  var  currentProvinceId: Int? = null
    private  var  currentCityId: Int? = null
    private  var  currentDistrictId: Int? = null
    private  var  currentZipId: Int? = null


    /**
     * Supplies the fragment's layout to BaseFragment, without attaching it to the parent.
     */
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_register_business_information, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        init()
    }

    /**
     * initObject has to run first, because initData, eventUi and initUi all touch the lateinit
     * view models and would throw UninitializedPropertyAccessException without them.
     */
    private fun init() {
        initObject()
        initData()
        eventUi()
        initUi()
    }

    /**
     * Registered in a field initializer because activity result launchers have to be registered
     * before the fragment is created. When granted, it goes on to the provider check and then the
     * map. When denied, it shows a dialog whose OK button asks again through
     * ReqPermissionListener.
     */
    private val reqPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            if (checkLocaitonEnbale()) showMap()
        } else {
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle("Oops")
                .setDescription("Aplikasi butuh izin akses lokasi")
                .setListener(ReqPermissionListener(this))
                .build().show()
        }
    }
    /**
     * The single permission that both checkPermission and the launcher use.
     */
    private val perms = Manifest.permission.ACCESS_FINE_LOCATION

    /**
     * Runs when the user comes back from the location settings screen; the result code is ignored
     * and the providers are checked again. If a provider is now on, a loading dialog shows for
     * 1000 ms before the map opens. If not, checkLocaitonEnbale shows its dialog again.
     */
    private val reqGps = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (checkLocaitonEnbale()) {
            Factory.showLoadingDialog(requireContext())
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    Factory.hideLoadingDialog()
                    showMap()
                }, 1000
            )
        }
    }

    /**
     * Listener for the business type spinner. It records the position on the adapter, and only for
     * a real row (position above 0 with a row view) does it color the text and remember the id in
     * currentBisnisType. Choosing the hint row leaves the earlier currentBisnisType in place.
     */
    private val spinnerListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(adapterView: AdapterView<*>, v: View?, i: Int, l: Long) {
            businessTypeAdapter.currentSelectedPosition = i
            if (v != null && i > 0) {
                val textView = v.findViewById<TextView>(R.id.item)
                if (resources.getBoolean(R.bool.isTablet)) {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                } else {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_text))
                }
                // For ids ["", "3", "7"], position 2 gives currentBisnisType 7.
                currentBisnisType = businessTypeIdList[i].toInt()
            }
        }
        // Clears the adapter's recorded position and turns the shown row's text back to the hint
        // color.
        override fun onNothingSelected(adapterView: AdapterView<*>) {
            businessTypeAdapter.currentSelectedPosition = -1
            val spinner = requireView().findViewById<Spinner>(R.id.businessTypeSpinner)
            var textView: TextView? = null
            if (spinner != null) {
                val view = spinner.selectedView
                if (view != null) {
                    textView = view.findViewById(R.id.item)
                }
            }
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
        }
    }

    /**
     * Province listener. Besides coloring, it pushes the chosen id into selectedProvinceId, which
     * makes the city observer in initData load cities. The hint row, or a null row view, pushes
     * null instead, and that hides and empties the city spinner.
     */
    private val provinceSpinnerListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, v: View?, i: Int, l: Long) {
            provinceAdapter.currentSelectedPosition = i
            if (v != null && i > 0) {
                val textView = v.findViewById<TextView>(R.id.item)
                if (resources.getBoolean(R.bool.isTablet)) {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                } else {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_text))
                }
                businessInformationViewModel.selectedProvinceId.value = provinceIdList[i].toInt()
                currentProvinceId = provinceIdList[i].toInt()
            }else businessInformationViewModel.selectedProvinceId.value = null
        }
        override fun onNothingSelected(adapterView: AdapterView<*>) {
            provinceAdapter.currentSelectedPosition = -1
            val spinner = requireView().findViewById<Spinner>(R.id.provinceSpinner)
            var textView: TextView? = null
            if (spinner != null) {
                val view = spinner.selectedView
                if (view != null) {
                    textView = view.findViewById(R.id.item)
                }
            }
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
            businessInformationViewModel.selectedProvinceId.value = null

        }
    }

    /**
     * City listener, built like the province one. selectedCityId drives the district observer, and
     * null hides and empties the district spinner.
     */
    private val citySpinnerListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, v: View?, i: Int, l: Long) {
            cityAdapter.currentSelectedPosition = i
            if (v != null && i > 0) {
                val textView = v.findViewById<TextView>(R.id.item)
                if (resources.getBoolean(R.bool.isTablet)) {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                } else {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_text))
                }
                businessInformationViewModel.selectedCityId.value = cityIdList[i].toInt()
                currentCityId = cityIdList[i].toInt()
            }else businessInformationViewModel.selectedCityId.value = null
        }
        override fun onNothingSelected(adapterView: AdapterView<*>) {
            cityAdapter.currentSelectedPosition = -1
            val spinner = requireView().findViewById<Spinner>(R.id.citySpinner)
            var textView: TextView? = null
            if (spinner != null) {
                val view = spinner.selectedView
                if (view != null) {
                    textView = view.findViewById(R.id.item)
                }
            }
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
            businessInformationViewModel.selectedCityId.value = null
        }
    }

    /**
     * District listener, built like the province one. selectedDistrictId drives the zip code
     * observer in initData.
     */
    private val districtSpinnerListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(adapterView: AdapterView<*>){
            districtAdapter.currentSelectedPosition = -1
            val spinner = requireView().findViewById<Spinner>(R.id.districtSpinner)
            var textView: TextView? = null
            if (spinner != null) {
                val view = spinner.selectedView
                if (view != null) {
                    textView = view.findViewById(R.id.item)
                }
            }
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
            businessInformationViewModel.selectedDistrictId.value = null
        }
        override fun onItemSelected(adapterView: AdapterView<*>, v: View?, i: Int, l: Long){
            districtAdapter.currentSelectedPosition = i
            if (v != null && i > 0) {
                val textView = v.findViewById<TextView>(R.id.item)
                if (resources.getBoolean(R.bool.isTablet)) {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_original))
                } else {
                    textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_text))
                }
                currentDistrictId = districtIdList[i].toInt()
                businessInformationViewModel.selectedDistrictId.value = districtIdList[i].toInt()
            }else businessInformationViewModel.selectedDistrictId.value = null
        }

    }

    /**
     * Zip listener. Unlike the others it writes no view model value and always uses black text,
     * whatever the device type. It only remembers currentZipId, and it reads the color through
     * activity!!.
     */
    private val zipSpinnerListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                v: View?,
                i: Int,
                l: Long
            ) {
                zipCodeAdapter.currentSelectedPosition = i
                if (v != null && i > 0) {
                    val textView =
                        v.findViewById<TextView>(R.id.item)
                    textView?.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.black_original
                        )
                    )
                    // The zip id list holds the zip code text itself, so this parses the code into
                    // an Int for the later indexOf lookup through toString.
                    currentZipId = zipCodeIdList[i].toInt()
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                zipCodeAdapter.currentSelectedPosition = -1
                val spinner =
                    requireView().findViewById<Spinner>(R.id.zipSpinner)
                var textView: TextView? = null
                if (spinner != null) {
                    val view = spinner.selectedView
                    if (view != null) {
                        textView =
                            view.findViewById(R.id.item)
                    }
                }
                textView?.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.edit_text_hint_color
                    )
                )
            }
        }

    /**
     * Scoping the view models to requireActivity hands this fragment the same instances as other
     * fragments in the activity, which is how a picked location in outletViewModel outlives this
     * view.
     */
    private fun initObject() {
        businessInformationViewModel = ViewModelProvider(requireActivity())[BusinessInformationViewModel::class.java]
        loginViewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]
        outletViewModel = ViewModelProvider(requireActivity())[OutletViewModel::class.java]
    }

    /**
     * Reads the arguments, then sets up one observer per spinner level. Every rebuild follows the
     * same pattern: clear both lists, add the hint row, append the server rows, create a fresh
     * SpinnerAdapter, set it and the listener, then reselect the remembered id if there is one.
     */
    private fun initData() {
        arguments?.let {
            name = it.getString(NAME)
            username = it.getString(USERNAME)
            password = it.getString(PASSWORD)
        }

        // An empty list from getFromDb is ignored, so the spinner keeps whatever adapter it had
        // before.
        businessInformationViewModel.getFromDb().observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                businessTypeIdList.clear()
                businessTypeNameList.clear()
                businessTypeIdList.add("")
                businessTypeNameList.add(getString(R.string.label_business_type))
                for (i in it.indices) {
                    businessTypeIdList.add(it[i].id.toString())
                    businessTypeNameList.add(it[i].name.toString())
                }
                // businessTypeAdapter is first assigned here, and spinnerListener reads it, so the
                // listener is attached only after the adapter exists.
                businessTypeAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, businessTypeIdList, businessTypeNameList)

                requireView().findViewById<Spinner>(R.id.businessTypeSpinner)?.adapter = businessTypeAdapter
                requireView().findViewById<Spinner>(R.id.businessTypeSpinner)?.onItemSelectedListener = spinnerListener

                // Restores the earlier business type after a rebuild, for example when the view is
                // recreated and the LiveData delivers its list again.
                if (currentBisnisType != null) requireView().findViewById<Spinner>(R.id.businessTypeSpinner)?.setSelection(businessTypeIdList.indexOf(currentBisnisType.toString()))
            }
        }

        // Province list, handled like the business types. An empty list leaves the spinner as it
        // was.
        businessInformationViewModel.getListProvince().observe(viewLifecycleOwner) {
            if(it.isNotEmpty()){
                provinceIdList.clear()
                provinceNameList.clear()
                provinceIdList.add("")
                provinceNameList.add(getString(R.string.hint_business_province))

                for (i in it.indices) {
                    provinceIdList.add(it[i].id.toString())
                    provinceNameList.add(it[i].name.toString())
                }

                provinceAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, provinceIdList, provinceNameList)

                requireView().findViewById<Spinner>(R.id.provinceSpinner)?.adapter = provinceAdapter
                requireView().findViewById<Spinner>(R.id.provinceSpinner)?.onItemSelectedListener = provinceSpinnerListener

                if (currentProvinceId != null) requireView().findViewById<Spinner>(R.id.provinceSpinner)?.setSelection(provinceIdList.indexOf(currentProvinceId.toString()))
            }
        }


        // Drives the city level. With an id, it observes the LiveData returned by
        // getCityByProvinceId and rebuilds the city spinner on each emission, showing its
        // container. With null, it sets a hint-only adapter and hides the container. A newly set
        // adapter makes the spinner report position 0, so the city listener pushes null and the
        // lower levels reset too.
        businessInformationViewModel.selectedProvinceId.observe(viewLifecycleOwner) {
            if(it != null){
                businessInformationViewModel.getCityByProvinceId(it).observe(viewLifecycleOwner){ data ->
                    cityIdList.clear()
                    cityNameList.clear()
                    cityIdList.add("")
                    cityNameList.add(getString(R.string.label_business_city))
                    requireView().findViewById<RelativeLayout>(R.id.SpinerCity).visibility = View.VISIBLE
                    for (i in data.indices) {
                        cityIdList.add(data[i].id.toString())
                        cityNameList.add(data[i].name.toString())
                    }
                    cityAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, cityIdList, cityNameList)

                    requireView().findViewById<Spinner>(R.id.citySpinner)?.adapter = cityAdapter
                    requireView().findViewById<Spinner>(R.id.citySpinner)?.onItemSelectedListener = citySpinnerListener

                    if (currentCityId != null) requireView().findViewById<Spinner>(R.id.citySpinner)?.setSelection(
                        cityIdList.indexOf(currentCityId.toString()))
                }
            }else{
                cityIdList.clear()
                cityNameList.clear()
                cityIdList.add("")
                cityNameList.add(getString(R.string.label_business_city))

                cityAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, cityIdList, cityNameList)
                requireView().findViewById<RelativeLayout>(R.id.SpinerCity)?.visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.citySpinner)?.adapter = cityAdapter
                requireView().findViewById<Spinner>(R.id.citySpinner)?.onItemSelectedListener = citySpinnerListener
            }
        }

        // Drives the district level. The request reports a Resource status: SUCCESS hides the
        // loading dialog and rebuilds the spinner, ERROR hides it and shows the message as a
        // toast, and LOADING falls into the empty else branch.
        businessInformationViewModel.selectedCityId.observe(viewLifecycleOwner) {
            if(it != null){
                businessInformationViewModel.getDistrictByCity(it).observe(viewLifecycleOwner) { data ->
                    when (data.status) {
                        Resource.Status.SUCCESS -> {
                            Factory.hideLoadingDialog()
                            // A SUCCESS with null data changes nothing on screen.
                            data.data?.let { dc ->
                                districtIdList.clear()
                                districtNameList.clear()
                                districtIdList.add("")
                                districtNameList.add(getString(R.string.label_business_district))
                                requireView().findViewById<RelativeLayout>(R.id.SpinerDistrik).visibility = View.VISIBLE
                                for (i in dc.indices) {
                                    districtIdList.add(dc[i].id.toString())
                                    districtNameList.add(dc[i].name.toString())
                                }

                                districtAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1, districtIdList, districtNameList)
                                requireView().findViewById<Spinner>(R.id.districtSpinner)?.adapter = districtAdapter
                                requireView().findViewById<Spinner>(R.id.districtSpinner)?.onItemSelectedListener = districtSpinnerListener

                                if (currentDistrictId != null) requireView().findViewById<Spinner>(R.id.districtSpinner)?.setSelection(
                                    districtIdList.indexOf(currentDistrictId.toString()))
                            }
                        }
                        Resource.Status.ERROR -> {
                            Factory.hideLoadingDialog()
                            Factory.showToast(requireContext(), data.message)
                        }
                        else -> {}
                    }
                }
            }else{
                // With no city, the district spinner gets only its hint row and its container is
                // hidden, so it can't be filled from a stale list.
                districtIdList.clear()
                districtNameList.clear()
                districtIdList.add("")
                districtNameList.add(getString(R.string.label_business_district))

                districtAdapter = SpinnerAdapter(requireActivity(),android.R.layout.simple_list_item_1, districtIdList, districtNameList)
                requireView().findViewById<RelativeLayout>(R.id.SpinerDistrik)?.visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.districtSpinner)?.adapter = districtAdapter
                requireView().findViewById<Spinner>(R.id.districtSpinner)?.onItemSelectedListener = districtSpinnerListener
            }
        }


        // Drives the zip level from the chosen district through outletViewModel.getZipCode. Only a
        // non-null SUCCESS with data rebuilds the spinner; other statuses are ignored.
        businessInformationViewModel.selectedDistrictId.observe(viewLifecycleOwner) {
            if(it != null){
                outletViewModel.getZipCode(it).observe(viewLifecycleOwner) { data ->
                    if (data != null && data.status == Resource.Status.SUCCESS) {
                        data.data?.let{ zc ->
                            zipCodeIdList.clear()
                            zipCodeNameList.clear()
                            zipCodeIdList.add("")
                            zipCodeNameList.add(getString(R.string.label_business_zip))
                            requireView().findViewById<RelativeLayout>(R.id.SpinerZipcode).visibility = View.VISIBLE
                            for (i in zc.indices) {
                                // The zip code text is used as both id and label, since the rows
                                // here carry no separate id.
                                zipCodeIdList.add(zc[i].zipcode.toString())
                                zipCodeNameList.add(zc[i].zipcode.toString())
                            }
                            zipCodeAdapter = SpinnerAdapter(requireActivity(),android.R.layout.simple_list_item_1,
                                    zipCodeIdList, zipCodeNameList)

                            requireView().findViewById<Spinner>(R.id.zipSpinner)?.adapter = zipCodeAdapter
                            requireView().findViewById<Spinner>(R.id.zipSpinner)?.onItemSelectedListener = zipSpinnerListener


                            if (currentZipId != null) requireView().findViewById<Spinner>(R.id.zipSpinner)?.setSelection(
                                zipCodeIdList.indexOf(currentZipId.toString()))
                        }
                    }
                }
            }else{
                // With no district, the zip spinner is reset to its hint row only.
                zipCodeIdList.clear()
                zipCodeNameList.clear()
                zipCodeIdList.add("")
                zipCodeNameList.add(getString(R.string.label_business_zip))
                zipCodeAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1,
                    zipCodeIdList, zipCodeNameList)
                requireView().findViewById<Spinner>(R.id.zipSpinner)?.adapter = zipCodeAdapter
                requireView().findViewById<Spinner>(R.id.zipSpinner)?.onItemSelectedListener = zipSpinnerListener
            }
        }
    }


    /**
     * Clears the picked address and coordinates from the activity-scoped model so the next time
     * this screen opens it starts with no location. The isInitialized check is there because
     * initObject runs only in onViewCreated; without it, a fragment destroyed before its view was
     * made would throw on the lateinit.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::outletViewModel.isInitialized) {
            outletViewModel.pickedAddress.value = null
            outletViewModel.pickedLatLng.value = null
        }
    }

    /**
     * Map tap: with permission, it checks the location providers and opens the map. Without it,
     * the permission request starts, and its callback repeats the provider check.
     */
    private fun eventUi() {
        requireView().findViewById<RelativeLayout>(R.id.tapMaps)?.setOnClickListener {
            if (checkPermission()) {
                Timber.e("_check location")
                if (checkLocaitonEnbale()) showMap()
            } else {
                requestPermissions()
            }
        }

        // Hides the keyboard before submitting, so the dialogs that follow aren't covered by it.
        requireView().findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            clearFocus()
            submitData()
        }

        // Leaves the form for the login destination.
        requireView().findViewById<Button>(R.id.loginLyt)?.setOnClickListener {
            findNavController().navigate(R.id.loginFragment)
        }
    }

    /**
     * Restores the picked location when the view is rebuilt, because observing the activity-scoped
     * LiveData delivers its last value again. The same steps run in showMap when a fresh pick
     * arrives.
     */
    private fun initUi() {
        outletViewModel.pickedAddress.observe(viewLifecycleOwner) {
            if (it != null) requireView().findViewById<TextView>(R.id.storeAddressEdt)?.text = it
        }
        outletViewModel.pickedLatLng.observe(viewLifecycleOwner) {
            if (it != null) {
                requireView().findViewById<LinearLayout>(R.id.addressLyt)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textTapMaps)?.visibility = View.GONE

                // Loads a static map image centred on the coordinates, at zoom 17 and 700x300,
                // with a red marker; %7C is the URL-encoded pipe between the marker color and
                // position. The API key is read from a string resource.
                Glide.with(requireContext())
                    .load("https://maps.googleapis.com/maps/api/staticmap?zoom=17&size=700x300&maptype=roadmap&markers=color:red%7C${it.latitude},${it.longitude}&key=${getString(R.string.google_maps_key)}")
                    .into(requireView().findViewById<ImageView>(R.id.imgAddress))
                latitude = it.latitude
                longitude = it.longitude

                // selectedItem is null when the spinner has no adapter or no rows. The city and
                // district sections are shown only when there is something to show.
                if (requireView().findViewById<Spinner>(R.id.citySpinner).selectedItem == null) {
                    requireView().findViewById<RelativeLayout>(R.id.SpinerCity).visibility = View.GONE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.SpinerCity).visibility = View.VISIBLE
                }

                if (requireView().findViewById<Spinner>(R.id.districtSpinner).selectedItem == null) {
                    requireView().findViewById<RelativeLayout>(R.id.SpinerDistrik).visibility = View.GONE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.SpinerDistrik).visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Opens MapsDialog in the child fragment manager. The returned address is always written to
     * the address field. Only a non-null latLng updates the preview, the stored coordinates and
     * the shared LiveData, and writing pickedLatLng also makes the initUi observer run the same UI
     * steps again.
     */
    private fun showMap() {
        MapsDialog.show(childFragmentManager) { address, latLng ->
            requireView().findViewById<TextView>(R.id.storeAddressEdt)?.text = address

            latLng?.let { ll ->
                requireView().findViewById<LinearLayout>(R.id.addressLyt)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textTapMaps)?.visibility = View.GONE

                Glide.with(requireActivity())
                    .load("https://maps.googleapis.com/maps/api/staticmap?zoom=17&size=700x300&maptype=roadmap&markers=color:red%7C${ll.latitude},${ll.longitude}&key=${getString(R.string.google_maps_key)}")
                    .into(requireView().findViewById<ImageView>(R.id.imgAddress))
                latitude = ll.latitude
                longitude = ll.longitude

                outletViewModel.pickedAddress.value = address
                outletViewModel.pickedLatLng.value = ll
            }
        }
    }

    /**
     * Hides the soft keyboard for whatever view has focus. Any exception is only printed, so a
     * missing focus window doesn't stop the submit. Afterwards the store name field loses focus as
     * well.
     */
    private fun clearFocus() {
        activity?.let {
            try {
                val view: View? = it.currentFocus
                if (view != null) {
                    val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.storeNameEdt)?.clearFocus()

    }

    /**
     * Copies the form into the fields, then either calls businessValidation or shows the first
     * missing field. Spinner ids go through getOrElse, so a position of -1 (no selection) is read
     * as "" and stored as 0, like the hint row. For ids ["", "3", "7"], position 2 gives 7 and
     * positions 0 and -1 give 0.
     */
    private fun submitData() {
        // trim is this project's extension on the edit text and gives the trimmed text. An empty
        // field stores an empty string instead.
        storeName = if (requireView().findViewById<TextInputEditText>(R.id.storeNameEdt)?.text.toString().isNotEmpty()) requireView().findViewById<TextInputEditText>(R.id.storeNameEdt).trim() else ""
        storeAddress = if (requireView().findViewById<TextView>(R.id.storeAddressEdt)?.text.toString().isNotEmpty()) requireView().findViewById<TextView>(R.id.storeAddressEdt)?.text.toString() else null
        businessTypeId = if (businessTypeIdList.getOrElse(requireView().findViewById<Spinner>(R.id.businessTypeSpinner).selectedItemPosition) { "" }.isEmpty()) 0 else businessTypeIdList[requireView().findViewById<Spinner>(R.id.businessTypeSpinner).selectedItemPosition].toInt()
        provinceId = if (provinceIdList.getOrElse(requireView().findViewById<Spinner>(R.id.provinceSpinner).selectedItemPosition) { "" }.isEmpty()) 0 else provinceIdList[requireView().findViewById<Spinner>(R.id.provinceSpinner).selectedItemPosition].toInt()
        cityId = if (cityIdList.getOrElse(requireView().findViewById<Spinner>(R.id.citySpinner).selectedItemPosition) { "" }.isEmpty()) 0 else cityIdList[requireView().findViewById<Spinner>(R.id.citySpinner).selectedItemPosition].toInt()
        // selectedItemPosition is -1 when the district spinner has no adapter or no items, and
        // then districtId stays null. The other spinners treat that position as the hint row.
        districtId = if (requireView().findViewById<Spinner>(R.id.districtSpinner).selectedItemPosition >= 0) {
            if (districtIdList[requireView().findViewById<Spinner>(R.id.districtSpinner).selectedItemPosition].isEmpty()) 0 else districtIdList[requireView().findViewById<Spinner>(R.id.districtSpinner).selectedItemPosition].toInt()
        } else null
        storePhone = if (requireView().findViewById<TextInputEditText>(R.id.phoneEdt)?.text.toString().isNotEmpty()) requireView().findViewById<TextInputEditText>(R.id.phoneEdt)?.text.toString() else null

        // An empty zip list gives "". Otherwise the selected row's zip text is taken and the hint
        // row gives "". The zip stored here is also what register sends later.
        zip = if(zipCodeIdList.isNotEmpty()){
            val selectedZip = zipCodeIdList[requireView().findViewById<Spinner>(R.id.zipSpinner).selectedItemPosition]
            if(selectedZip.isEmpty()) "" else selectedZip
        }else ""
        // Optional address note; empty text becomes null so it can be left out of the request.
        addressNote = if (requireView().findViewById<TextInputEditText>(R.id.detailAddressEdt)?.text.toString().isNotEmpty()) requireView().findViewById<TextInputEditText>(R.id.detailAddressEdt)?.text.toString() else null

        // Goes ahead only when the name field passes wasFilled and every spinner passes
        // wasChoosen; the `!!` takes each nullable result as a plain Boolean.
        if (
            requireView().findViewById<TextInputEditText>(R.id.storeNameEdt)?.wasFilled()!!
            && requireView().findViewById<Spinner>(R.id.businessTypeSpinner)?.wasChoosen()!!
            && requireView().findViewById<Spinner>(R.id.provinceSpinner)?.wasChoosen()!!
            && requireView().findViewById<Spinner>(R.id.citySpinner)?.wasChoosen()!!
            && requireView().findViewById<Spinner>(R.id.districtSpinner)?.wasChoosen()!!
            && requireView().findViewById<Spinner>(R.id.zipSpinner)?.wasChoosen()!!){

            // Sends the snapshot for remote checking, with null arguments replaced by empty
            // strings. The returned LiveData reports LOADING, SUCCESS or ERROR, and the observer
            // shows and hides the loading dialog to match.
            businessInformationViewModel.businessValidation(
                name ?: "",
                username ?: "",
                password ?: "",
                storeName,
                businessTypeId,
                storeAddress,
                provinceId,
                cityId,
                districtId,
                subDistrictId,
                zip,
                latitude,
                longitude,
                storePhone,
                 addressNote,
            ).observe(viewLifecycleOwner) {
                when (it?.status) {
                    Resource.Status.SUCCESS -> {
                        Factory.hideLoadingDialog()
                        Timber.e("Success Business")
                        // Opens the terms dialog under the tag "dialog", removing any earlier one
                        // first so only one is shown. It goes on the back stack so Back closes it.
                        // Its listener gets this fragment so it can go on to the next step.
                        with(childFragmentManager) {
                            val ft = this.beginTransaction()
                            val prev = this.findFragmentByTag("dialog")
                            if (prev != null) ft.remove(prev)
                            ft.addToBackStack(null)

                            val dialogFragment = DialogTocFragment()
                            dialogFragment.setInterface(RegisterTocAgreeListener(dialogFragment, this@RegisterBusinessInformationFragment))
                            dialogFragment.show(ft, "dialog")
                        }
                    }
                    Resource.Status.ERROR -> {
                        Factory.hideLoadingDialog()
                        val msg:String? = it.message
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.page_register))
                            .setDescription(msg ?: "")
                            .build().show()
                    }
                    Resource.Status.LOADING -> {
                        Factory.showLoadingDialog(requireContext())
                    }
                    else -> {}
                }
            }
        }else{
            // The when checks the fields in form order, so the message names the topmost field
            // that fails. The else text is used only if every check passes when run again here.
            var message: String

            when {
                !requireView().findViewById<TextInputEditText>(R.id.storeNameEdt)?.wasFilled()!! -> message = getString(R.string.label_business_name_cannot_empty)
                !requireView().findViewById<Spinner>(R.id.businessTypeSpinner)?.wasChoosen()!! -> message = getString(R.string.label_business_type_cannot_empty)
                !requireView().findViewById<Spinner>(R.id.provinceSpinner)?.wasChoosen()!! -> message = getString(R.string.label_business_province_cannot_empty)
                !requireView().findViewById<Spinner>(R.id.citySpinner)?.wasChoosen()!! -> message = getString(R.string.label_business_city_cannot_empty)
                !requireView().findViewById<Spinner>(R.id.districtSpinner)?.wasChoosen()!! -> message = getString(R.string.label_business_district_cannot_empty)
                !requireView().findViewById<Spinner>(R.id.zipSpinner)?.wasChoosen()!! -> message = getString(R.string.label_business_zip_cannot_empty)
                else ->  message = getString(R.string.label_business_info_cannot_empty)
            }

            showErrorMessage(message)
        }
    }

    /**
     * Internal so ReqPermissionListener can ask again after a denial.
     */
    internal fun requestPermissions() {
        reqPermission.launch(perms)
    }

    /**
     * Only fine location is checked; the result is true only for PERMISSION_GRANTED.
     */
    private fun checkPermission(): Boolean {
        val cancelPermission = ContextCompat.checkSelfPermission(requireContext(), perms)
        return (cancelPermission == PackageManager.PERMISSION_GRANTED)

    }

    /**
     * Returns true if either the GPS or the network provider is on. An exception from
     * isProviderEnabled is swallowed and counts as off. When it returns false, it also shows a
     * dialog whose OK opens the location settings through reqGps, and that callback opens the map
     * later, so callers only open the map on true.
     */
    private fun checkLocaitonEnbale(): Boolean {
        val manager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false

        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        try {
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }

        if (gpsEnabled || networkEnabled) {
            return true
        } else {
            Timber.e("__ERROR")
            DialogCustom.Builder(requireContext())
                .setStatus(false)
                .setTitle("Oops")
                .setDescription("Mohon aktifkan akses lokasi Anda")
                .setListener(object : DialogCustom.DialogCustomListener {
                    override fun setOnOkListener() {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        reqGps.launch(intent)
                    }

                    override fun setOnCancelListener() {
                    }
                }).build().show()
            return false
        }
    }

    /**
     * Private nested listener holding the fragment. OK starts the permission request again; cancel
     * does nothing.
     */
    private class ReqPermissionListener(private val fragment: RegisterBusinessInformationFragment) : DialogCustom.DialogCustomListener {
        override fun setOnOkListener() {
            fragment.requestPermissions()
        }

        override fun setOnCancelListener() {
        }
    }

    /**
     * One-button error dialog titled with the register page name, used for validation messages.
     */
    private fun showErrorMessage(message: String) {
        DialogCustom.Builder(requireContext())
            .setStatus(false)
            .setTitle(getString(R.string.page_register))
            .setDescription(message)
            .build().show()
    }

    /**
     * Opens the OTP dialog for the given msisdn in register mode under the tag "otpDialog",
     * removing any earlier instance first. The dialog goes on the back stack, and its success
     * listener gets this fragment.
     */
    internal fun sendOtpRequest(msisdn: String) {
        with(childFragmentManager) {
            val ft = this.beginTransaction()
            val prev = this.findFragmentByTag("otpDialog")
            if (prev != null) ft.remove(prev)
            ft.addToBackStack(null)

            val dialogFragment = OtpFragment.newInstance(msisdn, OtpFragment.REGISTER_OTP)
            dialogFragment.setInterface(RegisterOtpSuccessListener(dialogFragment, this@RegisterBusinessInformationFragment))
            dialogFragment.show(ft, "otpDialog")
        }
    }

    /**
     * Reads the form again and sends the final registration. Unlike submitData, it indexes the id
     * lists directly with the selected positions, so it expects every spinner to have a selection,
     * as submitData's checks require. It doesn't reread zip, so it relies on the value from the
     * last submitData.
     */
    internal fun register() {
        storeName = if (requireView().findViewById<TextInputEditText>(R.id.storeNameEdt)?.text.toString().isNotEmpty()) requireView().findViewById<TextInputEditText>(R.id.storeNameEdt).trim() else ""
        storeAddress = if (requireView().findViewById<TextView>(R.id.storeAddressEdt)?.text.toString().isNotEmpty()) requireView().findViewById<TextView>(R.id.storeAddressEdt)?.text.toString() else null
        businessTypeId = if (businessTypeIdList[requireView().findViewById<Spinner>(R.id.businessTypeSpinner).selectedItemPosition].isEmpty()) 0 else businessTypeIdList[requireView().findViewById<Spinner>(R.id.businessTypeSpinner).selectedItemPosition].toInt()
        provinceId = if (provinceIdList[requireView().findViewById<Spinner>(R.id.provinceSpinner).selectedItemPosition].isEmpty()) 0 else provinceIdList[requireView().findViewById<Spinner>(R.id.provinceSpinner).selectedItemPosition].toInt()
        cityId = if (cityIdList[requireView().findViewById<Spinner>(R.id.citySpinner).selectedItemPosition].isEmpty()) 0 else cityIdList[requireView().findViewById<Spinner>(R.id.citySpinner).selectedItemPosition].toInt()
        districtId = if (districtIdList[requireView().findViewById<Spinner>(R.id.districtSpinner).selectedItemPosition].isEmpty()) 0 else districtIdList[requireView().findViewById<Spinner>(R.id.districtSpinner).selectedItemPosition].toInt()
        storePhone = if (requireView().findViewById<TextInputEditText>(R.id.phoneEdt)?.text.toString().isNotEmpty()) requireView().findViewById<TextInputEditText>(R.id.phoneEdt)?.text.toString() else null
        addressNote = if (requireView().findViewById<TextInputEditText>(R.id.detailAddressEdt)?.text.toString().isNotEmpty()) requireView().findViewById<TextInputEditText>(R.id.detailAddressEdt)?.text.toString() else null


        // On SUCCESS the returned account decides the next screen: with a storeId, a numeric
        // username goes straight to MainActivity and any other username goes to email validation.
        // A missing storeId or missing account shows a failure dialog, and ERROR shows the server
        // message.
        loginViewModel.registerNew(
            name ?: "",
            username ?: "",
            password ?: "",
            storeName,
            businessTypeId ?: 0,
            storeAddress,
            provinceId,
            cityId,
            districtId,
            subDistrictId,
            zip,
            latitude,
            longitude,
            storePhone,
            addressNote,
        ).observe(viewLifecycleOwner) {
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    Factory.hideLoadingDialog()
                    Timber.e("Success Register")

                    val account = it.data
                    if (account != null) {
                        if (account.storeId != null) {
                            // username must have been set from the arguments here, since !! throws
                            // when it is null.
                            if (username!!.isNumeric()) {
                                startActivity(Intent(requireContext(), MainActivity::class.java)
                                    .apply {
                                        // CLEAR_TASK together with NEW_TASK starts MainActivity as
                                        // the only activity, so Back can't return to registration.
                                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                    })
                                // Turns off the transition animation, then closes this activity
                                // and removes its task entry.
                                requireActivity().overridePendingTransition(0, 0)
                                requireActivity().finishAndRemoveTask()
                            } else {
                                val bundle = Bundle()
                                bundle.putString("ARG_EMAIL", username)

                                // Pops back to and including registerFragment before navigating,
                                // so Back from email validation doesn't return to the registration
                                // forms. The username goes along as ARG_EMAIL.
                                findNavController().popBackStack(R.id.registerFragment, true)
                                findNavController().navigate(R.id.emailValidationFragment, bundle)
                            }
                        } else {
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.register))
                                .setDescription(getString(R.string.err_dialog_failed_register_store_is_empty))
                                .build().show()
                        }
                    } else {
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.register))
                            .setDescription(getString(R.string.err_dialog_failed_register))
                            .build().show()
                    }
                }
                Resource.Status.ERROR -> {
                    Factory.hideLoadingDialog()
                    Timber.e("Error Register")
                    val msg:String? = it.message
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.page_register))
                        .setDescription(msg ?: "")
                        .build().show()
                }
                Resource.Status.LOADING -> {
                    Factory.showLoadingDialog(requireContext())
                }
                else -> {}
            }
        }
    }
}
