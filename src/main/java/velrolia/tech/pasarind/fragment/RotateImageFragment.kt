/*
 * Shows a full-screen dialog in which an image from a uri is loaded into a crop view, rotated in
 * 90 degree steps and cropped, then returns the result through callbacks. One of the two show
 * overloads creates the instance, stores the fragment manager, mode, uri and callbacks directly in
 * fields, and shows it under TAG; init then reads those fields. Mode 1 uses a fixed 16:9 frame and
 * hands the crop to KtpDetailFragment, whose outcome is forwarded to the caller before this dialog
 * dismisses. Mode 2 uses a free frame and returns the bitmap straight to callbackProduct.
 */
package velrolia.tech.pasarind.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.LoadCallback
import velrolia.tech.pasarind.R
import timber.log.Timber

class RotateImageFragment : DialogFragment() {

    companion object {
        val TAG = "RotateImageFragment"
        var INTENT_CODE = 213

        /**
         * The overload for mode 1. Besides the result callback, it takes optional retake and back
         * handlers, which are relayed from the detail screen, and a phone number that is passed on
         * to that screen.
         */
        fun show(
            fm: FragmentManager, mode: Int, uri: Uri?, phoneNumber: String,
            callback: (bitmap: Bitmap?, ktpImage: String, typeCard: String, birthDate: String, namaLengkap: String, birthPlace: String, docNumber: String) -> Unit,
            onRetake: (() -> Unit)? = null,
            onBackPressed: (() -> Unit)? = null,
        ) {
            val rotateImageFragment = RotateImageFragment()
            rotateImageFragment.fm = fm
            rotateImageFragment.callback = callback
            rotateImageFragment.onRetake = onRetake
            rotateImageFragment.onBackPressed = onBackPressed
            rotateImageFragment.mode = mode
            rotateImageFragment.uri = uri
            rotateImageFragment.phoneNumber = phoneNumber
            rotateImageFragment.show(fm, TAG)
        }

        /**
         * The overload for mode 2. Only callbackProduct is set, so callback, onRetake,
         * onBackPressed and phoneNumber keep their defaults.
         */
        fun show(
            fm: FragmentManager, mode: Int, uri: Uri?, callback: (bitmap: Bitmap) -> Unit,
        ) {
            val rotateImageFragment = RotateImageFragment()
            rotateImageFragment.fm = fm
            rotateImageFragment.mode = mode
            rotateImageFragment.uri = uri
            rotateImageFragment.callbackProduct = callback
            rotateImageFragment.show(fm, TAG)
        }
    }

    private var isTablet = false
    private var callback: ((bitmap: Bitmap?, ktpImage: String, typeCard: String, birthDate: String, namaLengkap: String, birthPlace: String, docNumber: String) -> Unit)? =
        null
    private var callbackProduct: ((bitmap: Bitmap) -> Unit)? = null
    private var onRetake: (() -> Unit)? = null
    private var onBackPressed: (() -> Unit)? = null
    private var mode: Int? = null
    private var uri: Uri? = null
    /**
     * lateinit and set only by the show overloads. It is handed to KtpDetailFragment.show so the
     * detail dialog is shown through the same manager.
     */
    private lateinit var fm: FragmentManager
    private var base64 = ""
    private var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onStart() {
        super.onStart()
        // The window is sized in onStart, when the dialog's window exists. A null dialog or window
        // just skips the resize.
        val dialog = dialog
        val window = dialog?.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val layout = R.layout.fragment_rotate_image
        return inflater.inflate(layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject() {
        // Read from a boolean resource, so the value follows the device configuration. It is used
        // only to choose the initial frame scale.
        isTablet = resources.getBoolean(R.bool.isTablet)
    }

    private fun initUI() {
        // A mode other than 1 or 2, including null, loads nothing into the crop view.
        when (mode) {
            1 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvCropTitle)?.visibility = View.VISIBLE
                // useThumbnail(true) loads a thumbnail for display. The load outcome reaches
                // mLoadCallback, which only logs it.
                requireView().findViewById<CropImageView>(R.id.cropImageView).load(uri).useThumbnail(
                    true
                ).execute(
                    mLoadCallback
                )
                requireView().findViewById<CropImageView>(R.id.cropImageView)
                    .setCropMode(CropImageView.CropMode.RATIO_16_9)
                // The initial crop frame takes 0.5 of the image on tablets and 0.7 on phones.
                if (isTablet) {
                    requireView().findViewById<CropImageView>(R.id.cropImageView)
                        .setInitialFrameScale(0.5f)
                } else {
                    requireView().findViewById<CropImageView>(R.id.cropImageView)
                        .setInitialFrameScale(0.7f)
                }
            }

            2 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvCropTitle)?.visibility = View.GONE
                requireView().findViewById<CropImageView>(R.id.cropImageView).load(uri).useThumbnail(
                    true
                ).execute(
                    mLoadCallback
                )
                requireView().findViewById<CropImageView>(R.id.cropImageView)
                    .setCropMode(CropImageView.CropMode.FREE)
            }
        }
    }

    /**
     * Created when the fragment is constructed, so it already exists by the time initUI passes it
     * to execute.
     */
    private val mLoadCallback =
        object : LoadCallback {
            override fun onSuccess() {
                Timber.e("ROTATEIMAGEFRAGMENT")
            }

            override fun onError(e: Throwable) {
                Timber.e("ROTATEIMAGEFRAGMENT ${e.message}")
            }
        }

    private fun eventUI() {
        requireView().findViewById<ImageButton>(R.id.buttonDone)?.setOnClickListener {
            // The crop uses the same uri that was loaded. On failure the error is only logged and
            // the dialog stays open.
            requireView().findViewById<CropImageView>(R.id.cropImageView)?.crop(uri)?.execute(
                object : CropCallback {
                    override fun onSuccess(cropped: Bitmap) {
                        if (mode == 1) {
                            // Each of the caller's handlers is wrapped so that the detail screen's
                            // outcome is forwarded first and this dialog is dismissed after.
                            // Because the invokes are null-safe, missing optional handlers still
                            // lead to dismissal.
                            KtpDetailFragment.show(fm, cropped, phoneNumber, { bmp, typeCard, ktp, birthDate, namaLengkap, birthPlace, address ->
                                callback?.invoke(bmp, typeCard, ktp, birthDate, namaLengkap, birthPlace, address)
                                dismiss()
                            }, onRetake = {
                                onRetake?.invoke()
                                dismiss()
                            }, onBackPressed = {
                                onBackPressed?.invoke()
                                dismiss()
                            })
                        } else if (mode == 2) {
                            // In mode 2 the cropped bitmap goes straight back to the caller, and
                            // the dialog closes.
                            callbackProduct?.invoke(cropped)
                            dismiss()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Timber.e("RESULT ${e.message}")
                    }
                }
            )
        }
        requireView().findViewById<ImageView>(R.id.buttonRotateRight)?.setOnClickListener {
            // Each tap rotates the image by one 90 degree step. The left button uses ROTATE_M90D
            // instead.
            requireView().findViewById<CropImageView>(R.id.cropImageView)
                .rotateImage(CropImageView.RotateDegrees.ROTATE_90D)
        }
        requireView().findViewById<ImageView>(R.id.buttonRotateLeft)?.setOnClickListener {
            requireView().findViewById<CropImageView>(R.id.cropImageView)
                .rotateImage(CropImageView.RotateDegrees.ROTATE_M90D)
        }
        requireView().findViewById<ImageButton>(R.id.buttonBack)?.setOnClickListener {
            // Back only dismisses this dialog. Unlike the detail screen's back action, it does not
            // invoke onBackPressed.
            dismiss()
        }
    }
}
