/*
 * Shows a full-screen dialog that sends a captured ID card photo, with a phone number, to
 * LoginViewModel.sendOcr. It fills editable fields from the first OCR result, checks what the user
 * enters, and hands the values back through a callback. show() builds the fragment, stores the
 * bitmap, phone number and callbacks in its fields, and displays it. In onActivityCreated, init
 * prepares the encoded image, view model and gender spinner, initUI starts the request, and
 * eventUI wires the clicks. Back, the header button and both buttons of an error dialog call
 * onBackPressed and then dismiss, while tapping the photo calls onRetake instead.
 */
package velrolia.tech.pasarind.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.fragment_ktp_detail.view.*

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel

import timber.log.Timber

class KtpDetailFragment : DialogFragment() {

    companion object {
        /**
         * Used as the fragment tag when show() adds this dialog to the FragmentManager.
         */
        val TAG = "KtpDetailFragment"
        var INTENT_CODE = 213

        /**
         * This is the only place the image, phone number and callbacks are set, so a fragment made
         * any other way stops in init.
         */
        fun show(
            fm: FragmentManager,
            bitmap: Bitmap,
            phoneNumber: String,
            callback: (
                bitmap: Bitmap,
                typeCard: String,
                cardNumber: String,
                bornDate: String,
                fullname: String,
                bornPlace: String,
                gender: String
            ) -> Unit,
            onRetake: () -> Unit,
            onBackPressed: () -> Unit
        ) {
            // run makes the new fragment the receiver, so these assignments reach its private
            // fields, and they must all happen before show(fm, TAG) because init reads them once
            // the dialog is attached.
            KtpDetailFragment().run {
                this.fm = fm
                this.callback = callback
                this.onRetake = onRetake
                this.onBackPressed = onBackPressed
                this.bitmap = bitmap
                this.phoneNumber = phoneNumber
                show(fm, TAG)
            }
        }
    }

    private var phoneNumber: String = ""
    private var fm: FragmentManager? = null
    /**
     * Filled once in initObject from the bitmap and sent as the image for the OCR request.
     */
    private var base64: String = ""
    /**
     * Empty until a successful OCR result is shown; the save handler maps it to the card type
     * passed to the callback.
     */
    private var typeCard: String = ""
    private lateinit var bitmap: Bitmap
    private var callback: ((
        bitmap: Bitmap,
        typeCard: String,
        cardNumber: String,
        bornDate: String,
        fullname: String,
        bornPlace: String,
        gender: String
    ) -> Unit)? = null

    var onBackPressed: (() -> Unit)? = null
    private var onRetake: (() -> Unit)? = null

    private lateinit var genderTypeAdapter: SpinnerAdapter
    /**
     * Kept parallel to genderNameList: a spinner position indexes both lists, and the id at that
     * position is what validation reads.
     */
    private val genderIdList = arrayListOf<String>()
    private val genderNameList = arrayListOf<String>()
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen theme is set here, and onStart also stretches the window to MATCH_PARENT
        // in both directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object :
            Dialog(requireContext(), theme) {
            /**
             * Back is handled without calling super: the onBackPressed callback runs first, then
             * the dialog is dismissed.
             */
            @SuppressLint("MissingSuperCall")
            override fun onBackPressed() {
                onBackPressed?.invoke()
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart; dialog is null when the fragment is not shown as a dialog,
        // so the safe call skips it.
        dialog?.window
            ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_ktp_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init all
        init()
    }

    private fun init() {
        // A recreated instance has no image or callbacks, so it closes instead of loading.
        if (!::bitmap.isInitialized) {
            dismiss()
            return
        }
        initObject()
        initUI()
        eventUI()
    }

    private fun initObject() {
        base64 = bitmap.toBase64()
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        // Position 0 holds a hint with an empty id, so leaving the spinner on it makes genderId
        // empty, which the save check rejects.
        genderIdList.add("")
        genderNameList.add(getString(R.string.hint_gender_type))

        // For the two real entries the id and the displayed name are the same string.
        genderIdList.add(getString(R.string.label_gender_laki))
        genderNameList.add(getString(R.string.label_gender_laki))

        genderIdList.add(getString(R.string.label_gender_wanita))
        genderNameList.add(getString(R.string.label_gender_wanita))

        genderTypeAdapter = SpinnerAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_1, genderIdList as List<String>,
            genderNameList as List<String>
        )
    }

    @SuppressLint("SetTextI18n")
    private fun initUI() {

        requireView().progressBar?.visibility = View.VISIBLE
        Timber.e("NOMOR HAPE $phoneNumber")

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // requireView() calls below run only while a view exists.
        loginViewModel.sendOcr(base64, phoneNumber).observe(
            viewLifecycleOwner, androidx.lifecycle.Observer { resource ->
                when (resource.status) {
                    Resource.Status.LOADING -> {
                        requireView().progressBar?.visibility = View.VISIBLE
                        requireView().successLyt?.visibility = View.GONE
                    }

                    Resource.Status.SUCCESS -> {
                        requireView().progressBar?.visibility = View.GONE
                        // Only the first entry of the returned list is used; the error dialog
                        // appears when both its card type and card number are empty.
                        resource.data?.let { data ->
                            if (data[0].jenisKartu.toString()
                                    .isEmpty() && data[0].nomorKartu.toString().isEmpty()
                            ) {

                                requireView().successLyt?.visibility = View.GONE

                                DialogCustom.Builder(requireContext())
                                    .setStatus(false)
                                    .setTitle(getString(R.string.page_ktp_detail))
                                    .setDescription(getString(R.string.err_dialog_ktp_detail))
                                    .setListener(object : DialogCustom.DialogCustomListener {
                                        override fun setOnOkListener() {
                                            onBackPressed?.invoke()
                                            dismiss()
                                        }

                                        override fun setOnCancelListener() {
                                            onBackPressed?.invoke()
                                            dismiss()
                                        }
                                    })
                                    .build()
                                    .show()

                            } else {
                                // Number, name and birth date come from the OCR result, but place
                                // of birth and address stay blank for the user to fill in.
                                requireView().successLyt?.visibility = View.VISIBLE
                                requireView().ivFotoKTP?.setImageBitmap(bitmap)
                                requireView().etKtp?.setText(data[0].nomorKartu)
                                requireView().etNameKtp?.setText(data[0].nama)
                                requireView().etBirthDateKtp?.setText(data[0].tglLahir)
                                // The spinner gets its adapter only here, so it stays empty until
                                // a card has been recognised.
                                requireView().genderSpinner?.adapter = genderTypeAdapter
                                typeCard = data[0].jenisKartu.toString()

                            }
                        }
                    }

                    // On error both the spinner and the result layout stay hidden, and the dialog
                    // shows the message from the Resource.
                    Resource.Status.ERROR -> {
                        requireView().progressBar?.visibility =  View.GONE
                        requireView().successLyt?.visibility = View.GONE
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.page_ktp_detail))
                            .setDescription(resource.message)
                            .setListener(object : DialogCustom.DialogCustomListener {
                                override fun setOnOkListener() {
                                    onBackPressed?.invoke()
                                    dismiss()
                                }

                                override fun setOnCancelListener() {
                                    onBackPressed?.invoke()
                                    dismiss()
                                }
                            })
                            .build()
                            .show()
                    }
                }
            })
    }

    private fun eventUI() {
        requireView().leftMenuLyt?.setOnClickListener {
            onBackPressed?.invoke()
            dismiss()
        }

        // Tapping the photo lets the caller take a new picture; this dialog closes, and any edits
        // are dropped.
        requireView().ivFotoKTP?.setOnClickListener {
            onRetake?.invoke()
            dismiss()
        }

        requireView().btnSave?.setOnClickListener {
            val noKtp = requireView().etKtp?.text.toString()
            val fullName = requireView().etNameKtp?.text.toString()
            val birthPlace = requireView().etPlaceKtp?.text.toString()
            val bornDate = requireView().etBirthDateKtp?.text.toString()
            val address = requireView().etAddressKtp?.text.toString()
            // selectedItemPosition indexes genderIdList directly, which works because the adapter
            // was built from these same lists in the same order.
            val genderId = genderIdList[requireView().genderSpinner.selectedItemPosition]
            // The comparison ignores case, so "eKTP" or "EKTP" becomes "KTP", and any other value,
            // including an empty one, becomes "".
            val typeCards = if (typeCard.equals("ektp", true)) "KTP" else ""
            // matches() must cover the whole text: "5-7-1990" and "05-07-1990" pass, while
            // "1990-07-05" or "5/7/1990" fail.
            val dateRegex = "[0-9]{1,2}(-)[0-9]{1,2}(-)[0-9]{4}"
            var isValid = true
            // Together this is just a length test: 15 characters or fewer gets the error, and 16
            // or more passes.
            if (noKtp.isEmpty() || noKtp.isNotEmpty() && noKtp.length < 16) {
                requireView().etKtp?.error = getString(R.string.ktp_cannot_empty)
                isValid = false
            }

            // Each check marks its own field and goes on, so every invalid field shows its error
            // after one tap.
            if (fullName.isEmpty()) {
                requireView().etNameKtp?.error = getString(R.string.name_ktp_cannot_empty)
                isValid = false
            }

            if (birthPlace.isEmpty()) {
                requireView().etPlaceKtp?.error = getString(R.string.place_birth_cannot_empty)
                isValid = false

            }

            when {
                bornDate.isEmpty() -> {
                    requireView().etBirthDateKtp?.error = getString(R.string.birth_date_cannot_empty)
                    isValid = false

                }
                !dateRegex.toRegex().matches(bornDate) -> {
                    requireView().etBirthDateKtp?.error =
                        getString(R.string.format_birth_date)
                    isValid = false
                }
                else -> null
            }

            if (genderId.isEmpty()) {
                Utils.showToast(context!!, getString(R.string.gender_cannot_empty))
                isValid = false

            }

            // An empty address returns at once; the fields checked above have already been marked
            // by then.
            if (address.isEmpty()) {
                requireView().etAddressKtp?.error = getString(R.string.address_cannot_empty)
               return@setOnClickListener
            }

            // Reached only with a non-empty address, and it stops the save if any earlier check
            // failed.
            if (!isValid) {
                return@setOnClickListener
            }

            // Runs only when every check has passed, then closes the dialog.
            callback?.invoke(bitmap, typeCards, noKtp, bornDate, fullName, birthPlace, address)
            dismiss()
        }

    }

    private fun Bitmap.toBase64(): String {
        val baos = ByteArrayOutputStream()
        // The image is compressed as JPEG at quality 40 before encoding, so the text sent is much
        // smaller than the raw bitmap.
        compress(Bitmap.CompressFormat.JPEG, 40, baos)
        // Base64.DEFAULT adds line breaks to the output and keeps padding.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

}
