/*
 * Shows a full-screen dialog that sends a captured ID card photo and a phone number to the
 * activity-scoped LoginViewModel for text recognition, then prefills a form with the recognised
 * card number, name and birth date. The user fills in birth place, address and gender, and Save
 * checks every field before handing the photo and values to the caller's callback. Tapping the
 * photo calls onRetake. The toolbar back button, or an alert raised by a failed or empty
 * recognition, calls onBackPressed. Each of these paths dismisses the dialog afterwards.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.fragment_ktp_detail2.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.viewmodel.LoginViewModel

import timber.log.Timber

class KtpDetailDialog : DialogFragment() {

    /**
     * The callback receives, in order, the photo, card type, card number, birth date, name, birth
     * place and address, as passed on Save.
     */
    private var callback: ((Bitmap, String, String, String, String, String, String) -> Unit)? = null
    private var onRetake: (() -> Unit)? = null
    private var onBackPressed: (() -> Unit)? = null
    private lateinit var fm: FragmentManager
    private lateinit var bitmap: Bitmap

    private lateinit var _vm: LoginViewModel

    private var phoneNumber = ""

    /**
     * Encoded photo, computed once in initObject before the recognition request is sent.
     */
    private var base64 = ""
    /**
     * Raw card type from a successful recognition; it stays empty otherwise, which makes Save
     * report an empty card type.
     */
    private var typeCard = ""
    /**
     * Holds ids "0" and "1" with localized labels; only the chosen label's name reaches the form.
     */
    val listGender = arrayListOf<ListUniversalDialog.Item>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_Fullscreen_)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.statusBarColor = resources.getColor(R.color.blue)
        return inflater.inflate(R.layout.fragment_ktp_detail2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A recreated dialog has no photo and no caller, so it closes itself.
        if (!::bitmap.isInitialized) {
            dismiss()
            return
        }
        init()
    }

    /**
     * initObject must run first, because initUI reads base64 and _vm, which it sets.
     */
    private fun init() {
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject() {
        base64 = toBase64(bitmap)
        // Scoped to the activity, so this dialog shares the model instance with other fragments of
        // the same activity.
        _vm = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        listGender.addAll(
            arrayListOf(
                ListUniversalDialog.Item("0", getString(R.string.label_gender_laki)),
                ListUniversalDialog.Item("1", getString(R.string.label_gender_wanita))
            )
        )
    }

    private fun initUI() {
        view!!.progressBar?.visibility = View.VISIBLE
        Timber.e("NOMOR HAPE $phoneNumber")
        // The result is observed against the view's lifecycle, so updates stop once the dialog's
        // view is destroyed.
        _vm.sendOcr(base64, phoneNumber).observe(viewLifecycleOwner, {
            when (it.status) {
                Resource.Status.LOADING -> {
                    view!!.progressBar?.visibility = View.VISIBLE
                    view!!.successLyt?.visibility = View.GONE
                }
                Resource.Status.SUCCESS -> {
                    view!!.progressBar?.visibility = View.GONE
                    // With no data the spinner is hidden and nothing else is shown: no form and no
                    // alert.
                    it.data ?: return@observe
                    // Neither card type nor card number was recognised
                    if (it.data[0].jenisKartu.toString()
                            .isNullOrEmpty() && it.data[0].nomorKartu.toString().isNullOrEmpty()
                    ) {
                        view!!.successLyt?.visibility = View.GONE
                        val title = getString(R.string.page_ktp_detail)
                        val body = getString(R.string.err_dialog_ktp_detail)
                        // Confirming the alert leaves the flow through onBackPressed, not
                        // onRetake.
                        AppAlertDialog.show(fm, title, body, true) {
                            onBackPressed?.invoke()
                            this.dismiss()
                        }
                    } else {
                        view!!.successLyt?.visibility = View.VISIBLE

                        view!!.ivFotoKTP?.setImageBitmap(bitmap)
                        view!!.etKtp?.setText(it.data[0].nomorKartu)
                        view!!.etNameKtp?.setText(it.data[0].nama)
                        view!!.etBirthDateKtp?.setText(it.data[0].tglLahir)
                        // Stored for Save, where only an "ektp" value maps to a card type.
                        typeCard = it.data[0].jenisKartu.toString()
                    }
                }
                Resource.Status.ERROR -> {
                    view!!.progressBar?.visibility = View.GONE
                    view!!.successLyt?.visibility = View.GONE

                    val title = getString(R.string.page_ktp_detail)
                    // The server or error message is shown as-is as the alert body.
                    AppAlertDialog.show(fm, title, it.message, true) {
                        onBackPressed?.invoke()
                        this.dismiss()
                    }
                }
            }
        })
    }

    private fun eventUI() {
        view!!.vToolbar?.setNavigationOnClickListener {
            onBackPressed?.invoke()
            this.dismiss()
        }

        // Retaking closes this dialog; the caller is expected to show a new one with the new
        // photo.
        view!!.ivFotoKTP?.setOnClickListener {
            onRetake?.invoke()
            this.dismiss()
        }

        view!!.genderSpinner?.setOnClickListener {
            ListUniversalDialog.show(
                childFragmentManager,
                listGender,
                getString(R.string.label_gender)
            ) {
                // Writes the label, not the id, so Save sees for example the localized male label
                // rather than "0".
                view!!.genderSpinner.text = it.name
            }
        }

        view!!.btnSave?.setOnClickListener {
            val ktp = view!!.etKtp?.text.toString()
            val name = view!!.etNameKtp?.text.toString()
            val birthPlace = view!!.etPlaceKtp?.text.toString()
            val birthDate = view!!.etBirthDateKtp?.text.toString()
            val address = view!!.etAddressKtp?.text.toString()
            val gender = view!!.genderSpinner?.text.toString()
            // "EKTP" or "eKtp" become "KTP"; any other value, including an empty one, becomes "".
            val cardType = if (typeCard.equals("ektp", true)) "KTP" else ""


            // Every check below runs without returning early, so all invalid fields show their
            // errors at once.
            var isValid = true
            // A 15-character number is rejected, while 16 or more characters pass.
            if (ktp.isNullOrEmpty() || ktp.length < 16) {
                view!!.etKtp?.error = getString(R.string.ktp_cannot_empty)
                isValid = false
            }

            if (name.isNullOrEmpty()) {
                view!!.etNameKtp?.error = getString(R.string.name_ktp_cannot_empty)
                isValid = false
            }

            if (birthPlace.isNullOrEmpty()) {
                view!!.etPlaceKtp?.error = getString(R.string.place_birth_cannot_empty)
                isValid = false
            }

            // Birth date is expected as d-m-yyyy
            if (birthDate.isNullOrEmpty()) {
                view!!.etBirthDateKtp?.error = getString(R.string.birth_date_cannot_empty)
                isValid = false
            } else if (!birthDate.matches("[0-9]{1,2}(-)[0-9]{1,2}(-)[0-9]{4}".toRegex())) {
                view!!.etBirthDateKtp?.error = getString(R.string.format_birth_date)
                isValid = false
            }

            if (gender.isNullOrEmpty()) {
                // Gender is picked through a clickable field, so its error appears as a toast
                // rather than a field error.
                Toast.makeText(
                    requireContext(),
                    getString(R.string.gender_cannot_empty),
                    Toast.LENGTH_SHORT
                )
                    .show()
                isValid = false
            }

            if (address.isNullOrEmpty()) {
                view!!.etAddressKtp?.error = getString(R.string.address_cannot_empty)
                isValid = false
            }

            if (!isValid) return@setOnClickListener

            // The dialog closes only after the callback has run with the validated values.
            callback?.invoke(bitmap, cardType, ktp, birthDate, name, birthPlace, address)
            this.dismiss()
        }
    }

    private fun toBase64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // Quality 40 out of 100 shrinks the upload. Base64.DEFAULT also inserts line breaks into
        // the encoded text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    companion object {
        /**
         * Used as the fragment tag when the dialog is added.
         */
        val TAG = "KtpDetailFragment"

        fun show(
            fm: FragmentManager,
            bitmap: Bitmap,
            phoneNumber: String,
            callback: ((Bitmap, String, String, String, String, String, String) -> Unit),
            onRetake: (() -> Unit)? = null,
            onBackPressed: (() -> Unit)? = null
        ) {
            // Only show() sets fm, bitmap and the callbacks, all before showing, so the dialog
            // must be created through it: initObject reads bitmap and the alerts use fm. One that
            // the system recreates without them closes itself.
            val dialog = KtpDetailDialog().apply {
                this.fm = fm
                this.callback = callback
                this.onRetake = onRetake
                this.onBackPressed = onBackPressed
                this.bitmap = bitmap
                this.phoneNumber = phoneNumber
            }
            // Adding the dialog triggers onCreate, onCreateView and then onActivityCreated, which
            // starts recognition.
            dialog.show(fm, TAG)
        }
    }

}
