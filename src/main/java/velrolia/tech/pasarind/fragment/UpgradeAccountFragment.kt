/*
 * Lets a user request an account upgrade by capturing an ID card photo and a selfie, then sending
 * them with card details through LoginViewModel. Permission outcomes and activity results do not
 * arrive as callbacks here; they are read from LiveData on the activity-scoped SplashViewModel,
 * and the observers branch on request codes. Tapping the ID or selfie area records which image is
 * wanted in reqPermissionType, checks three runtime permissions, and either requests them or opens
 * a camera dialog. The ID path chains camera, photo editor and KTP detail dialogs, which fill the
 * card fields. submitData validates everything and posts only after a confirmation dialog.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.content.Intent
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.android.material.snackbar.Snackbar

import java.io.ByteArrayOutputStream
import java.io.File

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.dialog.CameraIdDialog2
import velrolia.tech.pasarind.fragment.dialog.CameraSelfieDialog2
import velrolia.tech.pasarind.fragment.dialog.KtpDetailDialog
import velrolia.tech.pasarind.fragment.dialog.PhotoEditorDialog2
import velrolia.tech.pasarind.getImageUri
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.resize
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

import timber.log.Timber

/**
 * mCoordinator, mToolbar and leftMenuLyt are used here but not declared in this class, so they
 * come from BaseFragment.
 */
class UpgradeAccountFragment : BaseFragment() {

    /**
     * Both view models come from the hosting activity's store, so their state is shared with
     * anything else in that activity that uses them, and it outlives this fragment.
     */
    private lateinit var splashViewModel : SplashViewModel
    private lateinit var loginViewModel : LoginViewModel
    private lateinit var idCardTypeAdapter: SpinnerAdapter
    private lateinit var takeCamera: TakeCamera
    private var ktpBitmap: Bitmap? = null

    /**
     * Which image a pending camera or gallery result belongs to: 1 for the ID card, 2 for the
     * selfie, 0 before any tap. A result that arrives while it holds any other value updates
     * neither image.
     */
    private var reqPermissionType = 0
    /**
     * Set just before the user is sent to a settings screen, so onResume knows to recheck
     * permissions on return. It is cleared there, so the check runs once per trip.
     */
    private var requestPermission = false
    /**
     * Base64 JPEG of the ID card image. submitData refuses to continue while it is empty.
     */
    internal var idCardBase64 = ""
    /**
     * Base64 selfie image. It is required by submitData and passed to upgrade.
     */
    private var selfieBase64 = ""
    /**
     * These card fields stay empty until the KtpDetailDialog callback in photoEditor fills them;
     * upgrade receives them as they are.
     */
    internal var idCardNo = ""
    internal var typeCard = ""
    internal var birthDate = ""
    internal var namaLengkap = ""
    internal var placeBIrth = ""
    internal var address = ""

    /**
     * Parallel lists for the spinner: index i of idCardIdList is the value used, and index i of
     * idCardNameList is the label shown. Index 0 is a hint row with an empty id, which submitData
     * treats as no selection.
     */
    private val idCardIdList = ArrayList<String>()
    private val idCardNameList = ArrayList<String>()

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_upgrade_account, parent, false)

    /**
     * init calls requireView and observes with viewLifecycleOwner, so it has to run after the view
     * exists, which is the case here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * initObject must run before initUi, because it builds idCardTypeAdapter, which initUi assigns
     * to the spinner.
     */
    private fun init(){
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject(){
        takeCamera = TakeCamera(requireContext())
        splashViewModel = ViewModelProvider(requireActivity())
            .get(SplashViewModel::class.java)
        loginViewModel = ViewModelProvider(requireActivity())
            .get(LoginViewModel::class.java)
        // Reacts only to the code that requestPermission uses. LiveData replays its last value to
        // a new observer, so onDestroy nulls this field to keep a stale code from triggering
        // permissionResult again.
        splashViewModel.requestCode.observe(viewLifecycleOwner, Observer{ code ->
            // permission request code
            if (code != null && code == 64207){
                permissionResult()
            }
        })
        // Branches on the two request codes labelled camera and gallery. The result code and data
        // are read from sibling LiveData fields at this moment, so those must already hold the
        // matching values when requestCodeActivityResult changes.
        splashViewModel.requestCodeActivityResult.observe(viewLifecycleOwner, Observer {requestCode ->
            when(requestCode){
                // camera result
                38829 -> {
                    if (splashViewModel.resultCodeActivityResult.value != null &&
                        splashViewModel.resultCodeActivityResult.value == Activity.RESULT_OK) {
                        if (reqPermissionType == 1) {
                            requireView().findViewById<ImageView>(R.id.idCardImg)?.visibility = View.VISIBLE
                            // The image is rendered into the view at 800 by 800 square, and
                            // base64Image is read only after this call returns, so the two calls
                            // must keep this order.
                            takeCamera.onResultCamera(mCoordinator,
                                requireView().findViewById(R.id.idCardImg), 800,800, TakeCamera.SQUARE)
                            idCardBase64 = takeCamera.base64Image
                        }
                        else if (reqPermissionType == 2){
                            requireView().findViewById<ImageView>(R.id.selfieImg)?.visibility = View.VISIBLE
                            takeCamera.onResultCamera(mCoordinator,
                                requireView().findViewById(R.id.selfieImg), 800, 800, TakeCamera.SQUARE)
                            selfieBase64 = takeCamera.base64Image
                        }
                    } else {
                        // If the fragment has no view, the message falls back to a Toast on the
                        // activity.
                        view?.let { v ->
                            Snackbar.make(v,
                                getString(R.string.err_cancel_take_camera), Snackbar.LENGTH_SHORT).show()
                        } ?: Toast.makeText(activity, getString(R.string.err_cancel_take_camera),
                            Toast.LENGTH_SHORT).show()
                    }
                }

                // gallery result
                28829 -> {
                    if (splashViewModel.resultCodeActivityResult.value != null &&
                        splashViewModel.resultCodeActivityResult.value == Activity.RESULT_OK) {
                        if (reqPermissionType == 1) {
                            requireView().findViewById<ImageView>(R.id.idCardImg)?.visibility = View.VISIBLE
                            // The gallery branch differs from the camera branch only in passing
                            // the returned Intent from dataActivityResult.
                            takeCamera.onResultGallery(splashViewModel.dataActivityResult.value, mCoordinator,
                                requireView().findViewById(R.id.idCardImg), 800, 800, TakeCamera.SQUARE)
                            idCardBase64 = takeCamera.base64Image
                        }
                        else if (reqPermissionType == 2){
                            requireView().findViewById<ImageView>(R.id.selfieImg)?.visibility = View.VISIBLE
                            takeCamera.onResultGallery(splashViewModel.dataActivityResult.value, mCoordinator,
                                requireView().findViewById(R.id.selfieImg), 800, 800, TakeCamera.SQUARE)
                            selfieBase64 = takeCamera.base64Image
                        }
                    } else {
                        view?.let { v ->
                            Snackbar.make(v,
                                getString(R.string.err_cancel_get_photo_from_gallery), Snackbar.LENGTH_SHORT).show()
                        } ?: Toast.makeText(activity, getString(R.string.err_cancel_get_photo_from_gallery),
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        // The hint row goes first so that position 0 maps to an empty id. KTP is the only
        // selectable type.
        idCardIdList.add("")
        idCardNameList.add(getString(R.string.hint_id_card_type))

        idCardIdList.add("KTP")
        idCardNameList.add("KTP")

        idCardTypeAdapter = SpinnerAdapter(requireActivity(), android.R.layout.simple_list_item_1,
            idCardIdList, idCardNameList)

    }

    private fun eventUi(){
        requireView().findViewById<View>(R.id.idCardLyt)?.setOnClickListener {
            idCardPhoto()
        }

        requireView().findViewById<View>(R.id.selfieLyt)?.setOnClickListener {
            selfiePhoto()
        }

        requireView().findViewById<Button>(R.id.submitBtn).setOnClickListener {
            submitData()
        }
    }

    private fun initUi(){
        (mToolbar as Toolbar).let { toolbar ->
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            leftMenuLyt?.setOnClickListener { findNavController().popBackStack() }
        }
        setHasOptionsMenu(true)

        requireView().findViewById<Spinner>(R.id.idCardSpinner)?.adapter = idCardTypeAdapter
        requireView().findViewById<Spinner>(R.id.idCardSpinner)?.onItemSelectedListener = spinnerListener

        // Prefills the phone number from the logged-in account. If the trimmed value is non-empty,
        // the field is locked, so submitData uses that number.
        requireView().findViewById<EditText>(R.id.phoneNumberEdt)?.setText(
            UserFunction.getInstance().loginAccountMsisdn)

        if (requireView().findViewById<EditText>(R.id.phoneNumberEdt).trim().isNotEmpty()){
            requireView().findViewById<EditText>(R.id.phoneNumberEdt)?.isEnabled = false
            requireView().findViewById<EditText>(R.id.phoneNumberEdt)?.isFocusable = false
        }
    }

    /**
     * Tells the adapter which row is selected and darkens the label for any real choice. Position
     * 0 is the hint and keeps its colour.
     */
    private val spinnerListener = object : AdapterView.OnItemSelectedListener{
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            idCardTypeAdapter.setCurrentSelectedPosition(position)
            if (view != null && position > 0)
                view.findViewById<TextView>(R.id.textView)?.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.black_text))
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) {
            // -1 tells the adapter that nothing is selected, and the label shown goes back to the
            // hint colour.
            idCardTypeAdapter.setCurrentSelectedPosition(-1)
            requireView().findViewById<Spinner>(R.id.idCardSpinner)?.selectedView?.findViewById<TextView>(R.id.textView)?.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.edit_text_hint_color))
        }
    }

    /**
     * Checks run in this order: phone, card type, ID image, selfie. The first failure shows an
     * error dialog, and its return leaves submitData itself, because let is inline. The
     * confirmation dialog appears only after every check passes.
     */
    private fun submitData(){
        clearFocus()
        requireView().findViewById<EditText>(R.id.phoneNumberEdt).trim().let { phone ->
            if (phone.isEmpty()){
                DialogCustom.Builder(requireContext())
                    .setTitle(getString(R.string.page_upgrade_account))
                    .setDescription(getString(R.string.err_dialog_empty_phone_no))
                    .setStatus(false)
                    .build()
                    .show()
                return
            }

            // Maps the spinner position to its id. Position 0 (the hint) gives an empty string,
            // which fails the check below; position 1 gives KTP.
            idCardIdList[requireView().findViewById<Spinner>(R.id.idCardSpinner).selectedItemPosition].let { cardType ->
                if (cardType.isEmpty()){
                    DialogCustom.Builder(requireContext())
                        .setTitle(getString(R.string.page_upgrade_account))
                        .setDescription(getString(R.string.err_dialog_empty_id_card_type))
                        .setStatus(false)
                        .build()
                        .show()
                    return
                }

                if(idCardBase64.isEmpty()){
                    DialogCustom.Builder(requireContext())
                        .setTitle(getString(R.string.page_upgrade_account))
                        .setDescription(getString(R.string.err_dialog_empty_id_card_photo))
                        .setStatus(false)
                        .build()
                        .show()
                    return
                }

                if(selfieBase64.isEmpty()){
                    DialogCustom.Builder(requireContext())
                        .setTitle(getString(R.string.page_upgrade_account))
                        .setDescription(getString(R.string.err_dialog_empty_id_card_selfie))
                        .setStatus(false)
                        .build()
                        .show()
                    return
                }

                ConfirmationDialog.Builder(requireContext())
                    .setTitle(getString(R.string.page_upgrade_account))
                    .setDescription(getString(R.string.confirmation_upgrade_account))
                    .setOkText(getString(R.string.label_kirim))
                    .setCancelText(getString(R.string.btn_cancel))
                    .setListener(object : ConfirmationDialog.ConfirmationDialogListener{
                        override fun setOnCancelListener() {}

                        override fun setOnOkListener() {
                            // upgrade returns LiveData, observed with viewLifecycleOwner. LOADING
                            // shows the loading dialog, and SUCCESS or ERROR hides it before
                            // showing the outcome. It receives the fields from KtpDetailDialog,
                            // the phone validated above and the selfie.
                            loginViewModel.upgrade(typeCard,idCardNo,phone,
                                birthDate,namaLengkap,placeBIrth,address,selfieBase64)
                                .observe(viewLifecycleOwner, Observer {resource ->
                                    resource?.let {
                                        when(resource.status) {
                                            Resource.Status.LOADING ->{
                                                Utils.showLoadingDialog(requireContext())
                                            }

                                            Resource.Status.SUCCESS -> {
                                                Utils.hideLoadingDialog()
                                                // The stored login status becomes
                                                // waiting-for-validation before the dialog shows.
                                                // Both buttons of that dialog pop this screen.
                                                UserFunction.getInstance().setLoginStatusId(
                                                    Account.AccountStatus.STATUS_WAITING_VALIDATION.statusId)
                                                DialogCustom.Builder(requireContext())
                                                    .setStatus(true)
                                                    .setTitle(getString(R.string.page_upgrade_account))
                                                    .setDescription(getString(R.string.dialog_content_upgrade))
                                                    .setListener(object : DialogCustom.DialogCustomListener{
                                                        override fun setOnCancelListener() {
                                                            findNavController().popBackStack()
                                                        }

                                                        override fun setOnOkListener() {
                                                            findNavController().popBackStack()
                                                        }
                                                    })
                                                    .build()
                                                    .show()
                                            }

                                            // resource.message is used directly as the dialog
                                            // text.
                                            Resource.Status.ERROR -> {
                                                Utils.hideLoadingDialog()
                                                DialogCustom.Builder(requireContext())
                                                    .setStatus(false)
                                                    .setTitle(getString(R.string.page_upgrade_account))
                                                    .setDescription(resource.message)
                                                    .build()
                                                    .show()
                                            }

                                            else -> {}
                                        }
                                    }
                                })

                        }
                    })
                    .build()
                    .show()
            }
        }
    }

    /**
     * reqPermissionType is set first, so a camera or gallery result forwarded later is applied to
     * the ID image. If permissions are missing, only the request is made; nothing in this fragment
     * opens the camera on a grant, so the camera opens on the next tap.
     */
    private fun idCardPhoto(){
        clearFocus()
        reqPermissionType = 1
        if (!checkPermission()){
            requestPermission()
        } else {
            openCameraId()
        }
    }

    private fun selfiePhoto(){
        clearFocus()
        reqPermissionType = 2
        if (!checkPermission()){
            requestPermission()
        } else {
            openSelfieCamera()
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus. With no activity or no focused view it
     * does nothing, and any exception is only printed.
     */
    private fun clearFocus(){
        activity?.let{ activity ->
            try {
                activity.currentFocus?.let { view ->
                    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e : Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * All three permissions must be granted. If any one is missing it returns false, and the
     * caller then requests all three at once.
     */
    private fun checkPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * The request goes through the activity. This fragment reacts to the outcome only through the
     * requestCode observer, which matches this same code.
     */
    private fun requestPermission(){
        ActivityCompat.requestPermissions(requireActivity(),
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            64207)
    }

    /**
     * Acts only when some result is denied; a null, empty or fully granted array does nothing.
     * Only the storage permission's rationale chooses the dialog, even if a different permission
     * was denied. With a rationale, OK asks again. Without one, a new request would not prompt
     * after a denial, so OK opens settings. Cancel in both dialogs sets isError on the shared view
     * model.
     */
    private fun permissionResult(){
        if (splashViewModel.grantResults.value != null &&
            splashViewModel.grantResults.value!!.isNotEmpty() &&
            splashViewModel.grantResults.value!!.contains(PackageManager.PERMISSION_DENIED)){
            // permission Denied
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // please allow permission
                ConfirmationDialog.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_read_phone_state))
                    .setDescription(getString(R.string.dialog_description_camera, getString(R.string.app_name)))
                    .setOkText(getString(R.string.btn_dialog_default_yes))
                    .setCancelText(getString(R.string.btn_dialog_default_no))
                    .setListener(object : ConfirmationDialog.ConfirmationDialogListener{
                        override fun setOnCancelListener() {
                            splashViewModel.isError.value = true
                        }

                        override fun setOnOkListener() {
                            requestPermission()
                        }
                    })
                    .build()
                    .show()
            } else {
                // go to settings and enable permission
                ConfirmationDialog.Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_read_phone_state))
                    .setDescription(getString(R.string.dialog_description_camera, getString(R.string.app_name)))
                    .setOkText(getString(R.string.btn_dialog_default_yes))
                    .setCancelText(getString(R.string.btn_dialog_default_no))
                    .setListener(object : ConfirmationDialog.ConfirmationDialogListener{
                        override fun setOnCancelListener() {
                            splashViewModel.isError.value = true
                        }

                        override fun setOnOkListener() {
                            directToAllowedPermissionManualy()
                        }
                    })
                    .build()
                    .show()
            }
        }
    }

    /**
     * Sets requestPermission so that onResume rechecks when the user returns. On MIUI,
     * Utils.applyMiuiPermission is used. On other devices, the system details page for this app
     * opens, addressed by a package-scheme Uri.
     */
    private fun directToAllowedPermissionManualy(){
        context?.let { ctx ->
            requestPermission = true
            if (Utils.isMIUI()){
                Utils.applyMiuiPermission(ctx)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", requireActivity().packageName,null)
                intent.data = uri
                startActivity(intent)
            }
        }
    }

    internal fun openCameraId(){
        // The captured bitmap is turned into a Uri by getImageUri, and its string form starts the
        // photo editor step of the ID card chain.
        CameraIdDialog2.show(childFragmentManager){ bitmap ->
            photoEditor(getImageUri(requireContext(),bitmap).toString())
        }
    }

    /**
     * The edited bitmap is resized to 800 by 600 and passed, with the current phone text, to
     * KtpDetailDialog. That dialog's first callback stores the card image and fields and shows the
     * ID checkmark. Its second callback reopens the camera for a retake. The remaining callbacks
     * do nothing.
     */
    private fun photoEditor(URI: String){
        Timber.e("URI:$URI")

        PhotoEditorDialog2.show(1,childFragmentManager,URI,{ bitmap ->
            var setBitmap = bitmap.resize(800, 600)
            ktpBitmap = setBitmap
            KtpDetailDialog.show(childFragmentManager, setBitmap, requireView().findViewById<EditText>(R.id.phoneNumberEdt)?.text.toString(), {
                    bMap, typeCard, ktpMun, birthDate, name, birthPlace, maritalStatus ->
                requireView().findViewById<ImageView>(R.id.idCardImg)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.idCardImg)?.setImageBitmap(bMap)
                idCardNo = ktpMun
                // idCardBase64 is encoded from bMap, the bitmap the dialog hands back, not from
                // setBitmap.
                this.idCardBase64 = toBase64(bMap)
                this.typeCard = typeCard
                this.birthDate = birthDate
                this.namaLengkap = name
                this.placeBIrth = birthPlace
                // address receives the callback's last value, named maritalStatus in this lambda.
                this.address = maritalStatus
                requireView().findViewById<ImageView>(R.id.idChecklist)?.visibility = View.VISIBLE

                // Enables submit once both checkmarks are visible, whichever image arrives second.
                // openSelfieCamera runs the same check, and nothing here disables the button
                // again.
                if (requireView().findViewById<EditText>(R.id.phoneNumberEdt).text != null &&
                    requireView().findViewById<ImageView>(R.id.idChecklist)?.visibility == View.VISIBLE &&
                    requireView().findViewById<ImageView>(R.id.selfieChecklist)?.visibility == View.VISIBLE){
                    requireView().findViewById<Button>(R.id.submitBtn)?.let { btn ->
                        btn.alpha = 1f
                        btn.isEnabled = true
                    }
                }
                // Replaces the image just set from bMap with the resized editor output, while
                // idCardBase64 still holds bMap.
                requireView().findViewById<ImageView>(R.id.idCardImg).setImageBitmap(setBitmap)
            },{ openCameraId() },{

            })
        },{
        })

    }

    private fun openSelfieCamera(){
        CameraSelfieDialog2.show(childFragmentManager) {
            // View updates are wrapped in runOnUiThread, so they run on the main thread whatever
            // thread the dialog calls back on.
            requireActivity().runOnUiThread {
                requireView().findViewById<ImageView>(R.id.selfieImg)?.visibility = View.VISIBLE
                // Shows a copy resized to 600 by 900, while selfieBase64 below is encoded from the
                // full bitmap.
                requireView().findViewById<ImageView>(R.id.selfieImg)?.setImageBitmap(it.resize(600, 900))
                selfieBase64 = toBase64(it)
                requireView().findViewById<ImageView>(R.id.selfieChecklist)?.visibility = View.VISIBLE
                if (requireView().findViewById<EditText>(R.id.phoneNumberEdt).text != null &&
                    requireView().findViewById<ImageView>(R.id.idChecklist)?.visibility == View.VISIBLE &&
                    requireView().findViewById<ImageView>(R.id.selfieChecklist)?.visibility == View.VISIBLE){
                    requireView().findViewById<Button>(R.id.submitBtn)?.let { btn ->
                        btn.alpha = 1f
                        btn.isEnabled = true
                    }
                }
            }
        }

    }

    /**
     * JPEG quality 40 gives a smaller string at the cost of detail. Base64.DEFAULT wraps lines, so
     * the result contains newline characters.
     */
    internal fun toBase64(bitmap: Bitmap): String {
        val bAOS = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bAOS)
        return Base64.encodeToString(bAOS.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Performs the one-time recheck after a return from settings. If permissions are still
     * missing, it shows an error and flags a PERMISSION error on the shared view model.
     */
    override fun onResume() {
        super.onResume()
        context?.let { ctx ->
            if (requestPermission){
                requestPermission = false
                if (!checkPermission()){
                    DialogCustom.Builder(ctx)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.err_permission_camera))
                        .build()
                        .show()
                    splashViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    splashViewModel.isError.value = true
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulls the shared request fields so that a later fragment observing the same
        // activity-scoped LiveData does not replay them. The isInitialized guard covers
        // destruction before init ran.
        if (::splashViewModel.isInitialized){
            splashViewModel.grantResults.value = null
            splashViewModel.requestCode.value = null
            splashViewModel.requestCodeActivityResult.value = null
        }

        // Deletes a package-named image directory: under external storage when it is mounted,
        // otherwise under the cache directory. Failures are only printed.
        activity?.let { ctx ->
            try {
                val PATH = ctx.packageName
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED){
                    val directoryPath = File(Environment.getExternalStorageDirectory(), "$PATH/image")
                    if(directoryPath.exists())
                        Utils.deleteDirectory(directoryPath)
                } else {
                    val directoryPath = File(ctx.cacheDir, "$PATH/image")
                    if(directoryPath.exists())
                        Utils.deleteDirectory(directoryPath)
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    private fun initData(){}

}
