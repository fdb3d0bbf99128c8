/*
 * Applies a picked address and location to the outlet form. The address text is always written,
 * even when it is null. Everything else runs only when a location is present: the address block is
 * shown and the tap-on-map hint is hidden. A static map image of the point is loaded, and the
 * coordinates are stored on both the fragment and the view model.
 */
package velrolia.tech.pasarind.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import velrolia.tech.pasarind.R

class AddOutletAddressPickedHandler(private val fragment: AddOutletFragment) : (String?, LatLng?) -> Unit {
    override fun invoke(address: String?, location: LatLng?) {
        fragment.requireView().findViewById<TextView>(R.id.addressEdt)?.text = address
        if (location != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.addressLyt)?.visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.textTapMaps)?.visibility = View.GONE
            // Requests a Google Static Maps roadmap at zoom 17 and 700x300 pixels, with a red
            // marker at the picked latitude and longitude, using the google_maps_key string
            // resource as the key.
            Glide.with(fragment.requireActivity())
                .load(
                    "https://maps.googleapis.com/maps/api/staticmap?" +
                            "zoom=17" +
                            "&size=700x300" +
                            "&maptype=roadmap" +
                            "&markers=color:red%7C" +
                            "${location.latitude}," +
                            "${location.longitude}" +
                            "&key=${fragment.getString(R.string.google_maps_key)}"
                )
                .into(fragment.requireView().findViewById<ImageView>(R.id.imgAddress))
            fragment.latitude = location.latitude
            fragment.longitude = location.longitude
            fragment.outletViewModel.pickedAddress.value = address
            fragment.outletViewModel.pickedLatLng.value = location
        }
    }
}
