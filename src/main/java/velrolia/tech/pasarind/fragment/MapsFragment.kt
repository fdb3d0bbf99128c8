/*
 * Lets the user pick a map location and hands the picked point and its street address back through
 * the activity-scoped OutletViewModel. Once the view exists, the SupportMapFragment is asked for
 * its map. onMapReady either requests location permission or centers on an earlier pick, or else
 * on the device's last known location. Autocomplete search and camera drags then update
 * pickedLatLng and pickedAddress through gotoLocation, and submit copies both into
 * OutletViewModel. The permission outcome and the autocomplete result do not arrive in this
 * fragment directly. It reads them as values in SplashViewModel, and onDestroy clears those values
 * so that a later instance does not react to them again.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

import timber.log.Timber

/**
 * The map is a single SupportMapFragment child, and this class is its OnMapReadyCallback, so every
 * getMapAsync(this) call below leads back into onMapReady.
 */
class MapsFragment : BaseFragment(),OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; gotoLocation reads it, so it must run after the map is ready.
     */
    private lateinit var myMap: GoogleMap
    private var mapFragment: SupportMapFragment? = null
    /**
     * Set just before sending the user to system settings; onResume reads it and clears it, so the
     * permission re-check runs once per settings visit.
     */
    private var requestPermission: Boolean = false
    private lateinit var mViewModel: SplashViewModel
    private lateinit var outletViewModel: OutletViewModel
    private var fusedLocation: FusedLocationProviderClient? = null
    /**
     * Compared with SplashViewModel.requestCodeActivityResult to tell the autocomplete result
     * apart from other activity results.
     */
    private val autoCompleteRequestCode = 34563
    /**
     * The candidate point and address. Submit accepts them only when both are non-null.
     */
    private var pickedLatLng: LatLng? = null
    private var pickedAddress: String? = null
    /**
     * Inflates fragment_maps with attachToRoot false, leaving attachment to the caller.
     */
    public override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_maps, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists because setup uses requireView, viewLifecycleOwner and the
        // child map fragment from the inflated layout.
        init()
    }

    override fun onMapReady(googleMap: GoogleMap){
        myMap = googleMap
        // Without both location permissions the method stops after requesting them;
        // permissionResult or onResume calls getMapAsync again once they are granted.
        if (!checkPermission()) {
            requestPermission()
        } else {

            // A non-null value means a point was picked on an earlier visit, so that point is
            // restored instead of using the device position.
            outletViewModel.pickedLatLng.observe(viewLifecycleOwner) {
                if (it != null) {
                    val geocoder = Geocoder(activity as Context)
                    // runCatching turns a geocoder failure into a null address rather than a
                    // crash; only the first result's first address line is kept.
                    val fromLocation = runCatching { geocoder.getFromLocation(it.latitude, it.longitude, 1) }.getOrNull()
                    pickedAddress = fromLocation?.firstOrNull()?.getAddressLine(0)
                    pickedLatLng = it
                    gotoLocation(it)
                }else{
                    // The blue my-location layer needs location permission, which the enclosing
                    // else branch has already confirmed.
                    myMap.isMyLocationEnabled = true
                    // If lastLocation yields null, no point is set, yet the progress bar is still
                    // hidden and search is shown, so the user can search instead.
                    fusedLocation?.lastLocation?.apply {
                        addOnSuccessListener(
                            requireActivity()
                        ) { location ->
                            if (location != null) {
                                val latLng = LatLng(location.latitude, location.longitude)
                                val geocoder = Geocoder(requireContext())
                                val fromLocation = runCatching {
                                    geocoder.getFromLocation(
                                        location.latitude,
                                        location.longitude,
                                        1
                                    )
                                }.getOrNull()
                                pickedAddress = fromLocation?.firstOrNull()?.getAddressLine(0)
                                pickedLatLng = latLng
                                gotoLocation(latLng)
                            }
                            // Uses view? rather than requireView because the listener is tied to
                            // the activity and may fire after this fragment's view is gone.
                            view?.findViewById<ProgressBar>(R.id.vProgress)?.visibility =
                                View.GONE
                            view?.findViewById<LinearLayout>(R.id.lytSearch)?.visibility =
                                View.VISIBLE
                        }
                    }
                    // The lastLocation success listener is asynchronous, so pickedLatLng here may
                    // still be unset from before. When it is null, the progress bar stays up while
                    // search is hidden until the listener answers.
                    Timber.e("_"+pickedAddress+" "+pickedLatLng)
                    if (pickedLatLng == null) {
                        requireView().findViewById<ProgressBar>(R.id.vProgress)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lytSearch)?.visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.vProgress)?.visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lytSearch)?.visibility =
                            View.VISIBLE
                    }
                }
            }
        }
    }
    private fun init() {
        initObject()
        eventUI()
    }

    private fun initObject() {
        // getMapAsync returns at once; onMapReady is called later with the map.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        fusedLocation = LocationServices.getFusedLocationProviderClient(requireActivity())
        // Both ViewModels are scoped to the activity, so their values outlive this fragment, and
        // the screen that opened the map can read the pick.
        mViewModel = ViewModelProvider(requireActivity())[SplashViewModel::class.java]
        outletViewModel = ViewModelProvider(requireActivity())[OutletViewModel::class.java]

        // Set in advance so that any later isError signal from the permission dialogs counts as a
        // permission error.
        mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
        // 64205 is the request code used for the location permission request
        mViewModel.requestCode.observe(viewLifecycleOwner) {
            if (it == 64205) permissionResult()
        }
        // Places must be initialized with the API key before the autocomplete intent below is
        // built.
        Places.initialize(requireContext(), getString(R.string.google_maps_key))
    }

    private fun eventUI() {
        // Going back this way writes nothing to OutletViewModel, so the caller keeps whatever pick
        // it had before.
        leftMenuLyt?.setOnClickListener{
            findNavController().popBackStack()
            outletViewModel.pickedAddress.observe(viewLifecycleOwner){
                Timber.e("Picked Address "+it)
            }
        }

        // Opens full-screen Places autocomplete limited to country code "ID". It asks for id,
        // name, address and coordinates, which the result handler below reads.
        requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.setOnClickListener {

            val fields = listOf(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )

            // Start the autocomplete intent.
            val intent = Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN,
                fields)
                .setCountry("ID")
                .build(requireContext())
            // Started from the activity, so the result goes to the activity; this fragment only
            // sees it through the SplashViewModel observer below.
            activity?.startActivityForResult(intent, autoCompleteRequestCode)
        }

        mViewModel.requestCodeActivityResult.observe(viewLifecycleOwner) {
            if (it == autoCompleteRequestCode) {
                // A null result code counts as not OK.
                val isResultOK = mViewModel.resultCodeActivityResult.value?.equals(Activity.RESULT_OK) ?: false
                if (isResultOK) {
                    // The Places address is provisional: when the camera animation ends, the idle
                    // listener in gotoLocation replaces it with a geocoder lookup of the map
                    // center.
                    val place = Autocomplete.getPlaceFromIntent(mViewModel.dataActivityResult.value!!)
                    requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.setText(place.name)
                    pickedAddress = place.address
                    pickedLatLng = place.latLng
                    gotoLocation(place.latLng)
                } else if (mViewModel.resultCodeActivityResult.value == AutocompleteActivity.RESULT_ERROR) {
                    val status = Autocomplete.getStatusFromIntent(mViewModel.dataActivityResult.value!!)
                    Utils.showToast(requireContext(), status.statusMessage ?: "")
                }
            }
        }

        // Submit saves the pick only when both the address and the point are known. In either case
        // the fragment pops back; on failure it shows a toast and leaves OutletViewModel
        // unchanged.
        requireView().findViewById<Button>(R.id.btnSubmit)?.setOnClickListener {
            if (pickedAddress != null && pickedLatLng != null){
                outletViewModel.pickedAddress.value = pickedAddress
                outletViewModel.pickedLatLng.value = pickedLatLng
                findNavController().popBackStack()
            }
            else{
                Toast.makeText(requireContext(),"Gagal mengambil titik map, mohon ambil titik map kembali",Toast.LENGTH_LONG).show()
                findNavController().popBackStack()
            }
        }

    }
    /**
     * A null position is ignored. Otherwise the camera zooms to level 18, and the move and idle
     * listeners are reinstalled, replacing any earlier ones.
     */
    private fun gotoLocation(latLng: LatLng?) {
        latLng?.let {
            val zoom = CameraUpdateFactory.newLatLngZoom(it, 18f)
            myMap.animateCamera(zoom)
            myMap.clear()
            // During a drag the map overlays are cleared and the centered ImageView marker is
            // shown, so the picked point is the screen center, not a map marker.
            myMap.setOnCameraMoveListener {
                myMap.clear()
                requireView().findViewById<ImageView>(R.id.mapMarker)?.visibility = View.VISIBLE
            }

            // Fires after the animateCamera above finishes and after every drag. Each time, the
            // point is reset to the camera target and the address is looked up again from scratch.
            myMap.setOnCameraIdleListener {
                pickedLatLng = myMap.cameraPosition.target
                // Cleared before the lookup so that a failed or empty lookup cannot leave an
                // address that belongs to an older point.
                pickedAddress = null
                val geocoder = Geocoder(activity as Context)

                // Only the address lookup and label update are guarded. A spot without an address,
                // or a failed lookup, leaves pickedAddress null, so submit refuses the point.
                try {
                    val fromLocation = geocoder.getFromLocation(pickedLatLng!!.latitude, pickedLatLng!!.longitude, 1)
                    pickedAddress = fromLocation[0].getAddressLine(0)
                    Timber.e(pickedAddress.toString())
                    requireView().findViewById<TextView>(R.id.TextMap).setText(pickedAddress)
                } catch (e: Exception) {
                    Timber.e(e.toString())
                }
            }
        }
    }

    /**
     * Both fine and coarse location must be granted; either one alone counts as missing.
     */
    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests are made on the activity, so the outcome reaches the fragment only through
     * SplashViewModel.requestCode, matched against 64205 in initObject.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            64205
        )
    }

    /**
     * A null or empty grantResults does nothing. If all results are granted, the map is requested
     * again so onMapReady runs with permission.
     */
    private fun permissionResult() {
        val grantResults = mViewModel.grantResults.value
        if (grantResults != null) {
            if (grantResults.isNotEmpty()) {
                // Any single denial sends the flow into one of the two dialogs below.
                if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                    // A true rationale result means the user can still be asked again, so OK
                    // re-requests. Otherwise, for example after a permanent denial, OK sends the
                    // user to settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            requireActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) ) {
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
                            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                override fun setOnOkListener() {
                                    requestPermission()
                                }

                                override fun setOnCancelListener() {
                                    // Cancel in either dialog only raises isError; the error kind
                                    // PERMISSION was set in initObject.
                                    mViewModel.isError().value = true
                                }
                            })
                            .build().show()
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
                            .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                                override fun setOnOkListener() {
                                    directToAllowedPermissionManualy()
                                }

                                override fun setOnCancelListener() {
                                    mViewModel.isError().value = true
                                }
                            })
                            .build().show()
                    }
                } else {
                    mapFragment?.getMapAsync(this)
                }
            }
        }
    }

    /**
     * Does nothing if the fragment has no context. MIUI devices go through
     * Utils.applyMiuiPermission; others open this app's details page in system settings.
     */
    private fun directToAllowedPermissionManualy() {

        context?.let {
            requestPermission = true
            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(it)
            }
            else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.data = Uri.fromParts("package", requireActivity().packageName, null);
                startActivity(intent);
            }
        }
    }

    /**
     * After a settings visit with the permission now granted, the map is requested again so
     * onMapReady re-runs with permission.
     */
    override fun onResume() {
        super.onResume()
        context?.let {
            if (this.requestPermission) {
                // Cleared before checking so that later resumes without a settings visit skip this
                // block.
                this.requestPermission = false
                if(!checkPermission()) {
                    // Still missing after the visit: an error dialog is shown and the permission
                    // error is raised in SplashViewModel.
                    DialogCustom.Builder(it)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.err_permission_camera))
                        .build().show()
                    mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    mViewModel.isError().value = true
                } else {
                    mapFragment?.getMapAsync(this)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy can run without initObject having run, so the lateinit is checked first. The
        // shared values are cleared because a new observer would otherwise receive the last
        // permission or activity result again and repeat its handling.
        if (this::mViewModel.isInitialized) {
            mViewModel.grantResults.value = null
            mViewModel.requestCode.value = null
            mViewModel.requestCodeActivityResult.value = null
        }
    }
}
