/*
 * Shows a barcode image: it inflates its layout, makes mToolbar the host activity's action bar
 * with an up button and the static barcode title, then has Glide load an image from the API's
 * storeBarcode endpoint into the barcodeImg view. The image URL is built from
 * BuildConfig.API_BASE_URL plus the loginStoreQr value held by the UserFunction singleton.
 */
package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import velrolia.tech.pasarind.BuildConfig
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.util.UserFunction

class StaticBarcodeFragment : BaseFragment() {
    /**
     * Inflated with attachToRoot false, so the returned view is not yet added to parent.
     */
    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_static_barcode, parent, false)
    }

    /**
     * The Target returned by Glide's into call is not used, which is the result this lint
     * suppression covers.
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The casts below throw ClassCastException if the host activity is not an
        // AppCompatActivity or mToolbar is not a Toolbar.
        super.onViewCreated(view, savedInstanceState)
        // menu
        setHasOptionsMenu(true)
        // action bar
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.page_barcode_static)

        // store QR image is always fetched fresh, never cached
        Glide.with(requireActivity())
                .load("${BuildConfig.API_BASE_URL}api/qr/storeBarcode?data=${UserFunction.Factory.getInstance().loginStoreQr}")
                .centerCrop()
                .apply(
                        RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                )
                .into(requireView().findViewById<AppCompatImageView>(R.id.barcodeImg))
    }
}
