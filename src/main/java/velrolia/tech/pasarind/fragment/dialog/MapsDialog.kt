/*
 * Shows a full-screen map dialog where the user picks a place, then hands its address and
 * coordinates to the caller. The picked address and coordinates are shared state filled from three
 * sources: the device's last location once the map is ready, a Places autocomplete result, and
 * reverse geocoding of the map center each time the camera stops. Submit passes both values to the
 * callback only when both are present. The map arrives asynchronously in onMapReady, and every
 * camera move goes through gotoLocation, which needs that map to be set first.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.Manifest
import android.app.Activity
import android.content.Context.LOCATION_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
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
import velrolia.tech.pasarind.toEditable
import timber.log.Timber

class MapsDialog : DialogFragment(), OnMapReadyCallback {

    /**
     * Assigned only in onMapReady, so gotoLocation, which reads it, must not run before the map is
     * ready.
     */
    private lateinit var myMap: GoogleMap
    private var fusedLocation: FusedLocationProviderClient? = null
    private var mapFragment: SupportMapFragment? = null

    /**
     * Picked values are written by onMapReady, the autocomplete launcher and the camera idle
     * listener, and read only by the submit button.
     */
    private var pickedAddress: String? = null
    private var pickedLatLng: LatLng? = null

    /**
     * Set by show before the dialog is displayed and kept in no saved state, so submit checks
     * isInitialized before calling it.
     */
    lateinit var callback: (String, LatLng) -> Unit

    companion object {
        /**
         * Creates the dialog, attaches the callback before showing it, and shows it with an empty
         * tag.
         */
        fun show(fm: FragmentManager, callback: (String, LatLng) -> Unit) {
            val mapsDialog = MapsDialog()
            mapsDialog.callback = callback
            mapsDialog.show(fm, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_maps, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, before the dialog is built, so the full-screen theme applies to it.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Fullscreen_)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then.
        dialog?.window?.setStatusBarColor(requireActivity().resources.getColor(R.color.transparent))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, status bar icons are drawn dark and the layout extends under
            // the status bar.
            dialog?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getMapAsync reports back through onMapReady later, so map work waits for that call.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        fusedLocation = LocationServices.getFusedLocationProviderClient(requireActivity())
        init()
    }

    private fun init() {
        initData()
        eventUI()
    }

    private fun initData() {
        // Places must be initialized with the key resource before the autocomplete intent is
        // built.
        Places.initialize(requireContext(), getString(R.string.google_maps_key))
    }

    private fun eventUI() {
        val searchEdt = requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)

        // Tapping the search field opens the Places autocomplete screen, and the result launcher
        // receives the chosen place.
        searchEdt?.setOnClickListener {
            // ADDRESS and LAT_LNG feed the picked values, and NAME is written into the search
            // field.
            val fields = listOf(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )

            // Predictions are limited to the country code "ID".
            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                .setCountry("ID")
                .build(requireContext())
            result.launch(intent)
        }

        val btnSubmit = requireView().findViewById<Button>(R.id.btnSubmit)

        btnSubmit?.setOnClickListener {
            // Both parts are required; for example, if geocoding failed and left the address null,
            // an alert is shown instead of submitting.
            if (pickedLatLng != null && !pickedAddress.isNullOrEmpty()) {
                if (::callback.isInitialized) callback(pickedAddress!!, pickedLatLng!!)
                dismiss()
            } else {
                AppAlertDialog.show(
                    childFragmentManager,
                    "Oops",
                    getString(R.string.err_set_location),
                    true
                )
                // Simulates a tap on the my-location card so the map re-centers on the device.
                requireView().findViewById<CardView>(R.id.myLocation)?.performClick()
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        myMap = googleMap
        // The built-in my-location button is hidden, and the myLocation card takes that role.
        myMap.uiSettings.isMyLocationButtonEnabled = false

        // Holding neither location permission shows an alert whose action requests them.
        if (!checkPermission()) {
            AppAlertDialog.show(
                childFragmentManager,
                "Oops",
                getString(R.string.err_location_not_active),
                true
            ) {
                requestPermission()
            }
        } else {
            // With permission, the location dot is shown and the last fused location is
            // reverse-geocoded into the picked values before the camera moves there.
            myMap.isMyLocationEnabled = true
            fusedLocation?.lastLocation?.addOnSuccessListener(requireActivity()) { location ->
                try {
                    val latLng = LatLng(location.latitude, location.longitude)
                    val geocoder = Geocoder(requireContext())
                    // With one result requested, the first address line of that result becomes the
                    // picked address.
                    val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)

                    pickedAddress = addresses!![0].getAddressLine(0)
                    pickedLatLng = latLng

                    gotoLocation(latLng)
                } catch (e: Exception) {
                }
            }
        }

        // The card reads the passive provider's last known fix and only moves the camera; the
        // picked values update when the camera goes idle.
        requireView().findViewById<CardView>(R.id.myLocation)?.setOnClickListener {
            try {
                val locationManager =
                    (activity?.getSystemService(LOCATION_SERVICE)) as LocationManager?
                val location = locationManager?.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                if (location != null) {
                    gotoLocation(LatLng(location!!.latitude, location.longitude))
                } else {
                    // With no last known fix, the alert's action closes the whole dialog.
                    AppAlertDialog.show(
                        childFragmentManager,
                        "Oops",
                        getString(R.string.lbl_something_wrong),
                        true
                    ) {
                        dismiss()
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    "Coba lagi",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun gotoLocation(latlng: LatLng?) {
        if (latlng != null) {
            // Zoom level 18 frames the map at street level around the point.
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 18f)
            myMap.animateCamera(cameraUpdate)
            // Clears any map overlays; the picked spot is shown by the mapMarker image view over
            // the map center rather than by a map marker.
            myMap.clear()

            // Setting a listener replaces any earlier one, so repeated calls leave a single move
            // listener and a single idle listener.
            myMap.setOnCameraMoveListener {
                myMap.clear()

                val marker = requireView().findViewById<ImageView>(R.id.mapMarker)
                marker?.visibility = View.VISIBLE
            }

            // Once the camera stops, the map center becomes the picked location
            myMap.setOnCameraIdleListener {
                // The camera target is the map center under the fixed marker view, so every pan
                // ends with a fresh reverse geocode of the new center.
                pickedLatLng = myMap.cameraPosition.target

                val geocoder = Geocoder(requireContext())
                try {
                    val addresses = geocoder.getFromLocation(
                        pickedLatLng!!.latitude,
                        pickedLatLng!!.longitude,
                        1
                    )
                    pickedAddress = addresses!![0].getAddressLine(0)
                    Timber.e("${pickedAddress}")
                    // Shows the resolved address in the TextMap label.
                    requireView().findViewById<TextView>(R.id.TextMap).text = pickedAddress
                }catch (e: Exception) {
                    Timber.e("_ERROR_MAPS $e")
                }
            }
        }
    }

    private fun requestPermission() {
        // Asks for fine and coarse location through the activity, so the permission result is
        // delivered to the activity.
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            64205
        )
    }

    private fun checkPermission(): Boolean {
        // True if either fine or coarse location is granted.
        return (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    val result: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Timber.e("_RESULT OK")
            // The place's address and coordinates replace the picked values. The camera then moves
            // there, and when it goes idle the geocoded address overwrites the place's address.
            result.data?.let {
                val place = Autocomplete.getPlaceFromIntent(it)

                requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.text =
                    place.name?.toEditable()

                pickedAddress = place.address
                pickedLatLng = place.latLng

                gotoLocation(pickedLatLng)
            } ?: run {
                Toast.makeText(requireContext(), "Oops ${getString(R.string.lbl_something_wrong)}", Toast.LENGTH_LONG).show()
            }
        } else if (result.resultCode == AutocompleteActivity.RESULT_ERROR) {
            result.data?.let {
                val status = Autocomplete.getStatusFromIntent(it)
                Toast.makeText(requireContext(), status.statusMessage, Toast.LENGTH_LONG).show()
            } ?: run {
                Toast.makeText(requireContext(), "Oops ${getString(R.string.lbl_something_wrong)}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
