/*
 * Shows and edits the signed-in account's profile, with its avatar and a summary of the account's
 * stores. The account LiveData from loginViewModel fills the text views, and each edit dialog
 * writes only back into those views. Saving, from btnSave or the toolbar item, reads name and
 * address from the views and sends them to profilViewModel.updateAccount. A new avatar goes from a
 * permission check through OpenImageSourceDialog and the camera or gallery launcher into
 * profilViewModel.image, and that LiveData's observer uploads it at once.
 * UserFunction.instance.updateAccount is raised before an image is picked and lowered after any
 * update result and in onDestroy.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Random

import velrolia.tech.pasarind.bitmapToBase64
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AccountBelongsToStore
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.dialog.OpenImageSourceDialog
import velrolia.tech.pasarind.fragment.dialog.PINDialog
import velrolia.tech.pasarind.fragment.dialog.PhotoEditorDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProfilViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

import timber.log.Timber

/**
 * provideYourFragmentView is an override of the base class, and mToolbar and leftMenuLyt are not
 * declared here but reached through it.
 */
class ProfileFragment : BaseFragment() {
    private lateinit var _vmOutlet: OutletViewModel
    /**
     * Read from a resource bool in initObject. Phones get the toolbar save item and the PIN dialog
     * before a password change, and they mirror the name into txvEditName. Tablets get none of
     * these.
     */
    internal var isTablet = false

    private lateinit var loginViewModel: LoginViewModel
    /**
     * Used only in onDestroy, to clear its permission and activity-result fields.
     */
    private var mViewModel: SplashViewModel? = null
    internal lateinit var profilViewModel: ProfilViewModel
    private var takeCamera: TakeCamera? = null
    /**
     * Holds the last avatar encoded by the image observer.
     */
    private var base64Image=""

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the caller decides where the view is added.
        return inflater.inflate(R.layout.fragment_profile, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here because every step in it calls requireView.
        init()
    }

    /**
     * Objects come first because initUi reads isTablet and profilViewModel. showData runs last, so
     * its observers write into views whose listeners are already set.
     */
    private fun init() {
        initObject()
        initUi()
        showData()
    }

    private fun initObject() {
        takeCamera = TakeCamera(requireContext())
        isTablet = resources.getBoolean(R.bool.isTablet)
        // All four view models are scoped to the activity, so other fragments of the same activity
        // get the same instances and the same LiveData values.
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
        profilViewModel = ViewModelProvider(requireActivity()).get(ProfilViewModel::class.java)
        _vmOutlet = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
    }


    private fun initUi() {
        (mToolbar as Toolbar).apply {
            (activity as AppCompatActivity).setSupportActionBar(this)
        }
        requireView().findViewById<TextView>(R.id.pageTitleTxt)?.text = getString(R.string.page_account_settings)
        requireView().findViewById<ImageView>(R.id.menuIconImg)?.setImageResource(R.drawable.back_icon)
        // Only phones add the save menu item, while tablets save through btnSave.
        if (!isTablet) setHasOptionsMenu(true)

        leftMenuLyt?.setOnClickListener {
            findNavController().popBackStack()
        }

        Timber.e("LOGIN STATUS ID ${UserFunction.instance.loginStatusId}")
        // The name is editable only while the login status is not STATUS_ACTIVE. Otherwise
        // editNameLyt is INVISIBLE, which keeps its space in the layout.
        if (UserFunction.instance.loginStatusId != Account.AccountStatus.STATUS_ACTIVE.statusId) {
            requireView().findViewById<LinearLayout>(R.id.editNameLyt)?.visibility = LinearLayout.VISIBLE
            requireView().findViewById<TextView>(R.id.txvEditName)?.setOnClickListener {
                val title = getString(R.string.account_name)
                val inputText = requireView().findViewById<TextView>(R.id.txvName).text.toString()

                // The callback changes only the text views, and nothing reaches the server until
                // updateAccount runs.
                DialogInputText.show(isNumber = false,
                    title = title,
                    defaultText = inputText,
                    fm = childFragmentManager,
                    callback = {
                        requireView().findViewById<TextView>(R.id.txvName).text = it
                        if (!isTablet) {
                            requireView().findViewById<TextView>(R.id.txvEditName)?.text = it
                        }

                    })
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.editNameLyt)?.visibility = LinearLayout.INVISIBLE
        }

        // Any non-null bitmap is shown, encoded to base64 and saved at once with the current name
        // and address. The null written in onDestroy is ignored.
        profilViewModel.image.observe(viewLifecycleOwner, {
            it?.let { bitmap ->
                requireView().findViewById<ImageView>(R.id.avatarImg).setImageBitmap(bitmap)
                base64Image=bitmapToBase64(bitmap)

                updateAccount(requireView().findViewById<TextView>(R.id.txvName)?.text.toString(),
                    requireView().findViewById<TextView>(R.id.txvAddress)?.text.toString(), base64Image)
            }
        })

        requireView().findViewById<TextView>(R.id.txvEditEmail)?.setOnClickListener {
            val title = getString(R.string.label_email)
            // "-" is the placeholder showDataProfileToUi puts in for an empty value, so the dialog
            // starts blank instead of showing it.
            val inputText = if (requireView().findViewById<TextView>(R.id.txvEmail)?.text.toString() == "-") {
                ""
            } else {
                requireView().findViewById<TextView>(R.id.txvEmail)?.text.toString()
            }

            DialogInputText.show(isNumber = false,
                title = title,
                defaultText = inputText,
                fm = childFragmentManager,
                callback = {
                    requireView().findViewById<TextView>(R.id.txvEmail)?.text = it
                })
        }

        requireView().findViewById<TextView>(R.id.txvEditPhone)?.setOnClickListener {
            val title = getString(R.string.label_mobile_phone)
            val inputText = if (requireView().findViewById<TextView>(R.id.txvPhone)?.text.toString() == "-") {
                ""
            } else {
                requireView().findViewById<TextView>(R.id.txvPhone)?.text.toString()
            }

            // isNumber is true only for the phone field.
            DialogInputText.show(isNumber = true,
                title = title,
                defaultText = inputText,
                fm = childFragmentManager,
                callback = {
                    requireView().findViewById<TextView>(R.id.txvPhone)?.text = it
                })
        }

        requireView().findViewById<TextView>(R.id.txvEditAddres)?.setOnClickListener {
            val title = getString(R.string.label_business_address)
            val inputText = if (requireView().findViewById<TextView>(R.id.txvAddress)?.text.toString() == "-") {
                ""
            } else {
                requireView().findViewById<TextView>(R.id.txvAddress)?.text.toString()
            }
            // The address gets the large input variant of the dialog.
            DialogInputText.showLarge(isNumber = false,
                title = title,
                defaultText = inputText,
                fm = childFragmentManager,
                callback = {
                    requireView().findViewById<TextView>(R.id.txvAddress)?.text = it
                })
        }

        // Without every permission, only the request is launched, and its callback opens the
        // source dialog once all are granted. With them, the flag is raised and the dialog opens
        // directly.
        requireView().findViewById<TextView>(R.id.changeAvatar)?.setOnClickListener {
            if (!checkPermission()) {
                reqPermission()
            } else {
                UserFunction.instance.updateAccount=true
                OpenImageSourceDialog.show(childFragmentManager) { openSource(it) }
            }
        }

        // Tablets navigate without a password. Phones first get the PIN dialog and forward its
        // password as ARG_PASSWORD.
        requireView().findViewById<View>(R.id.lytChangePassword)?.setOnClickListener {
            if (isTablet) {
                findNavController().navigate(R.id.changePasswordFragment)
            }else{
                PINDialog.show(childFragmentManager){
                    password->
                    val bundle = Bundle()
                    bundle.putString("ARG_PASSWORD", password)
                    findNavController().navigate(R.id.changePasswordFragment, bundle)
                }
            }
        }
        requireView().findViewById<View>(R.id.lytChangePhone)?.setOnClickListener {
            dialogPassword(1)
        }
        requireView().findViewById<View>(R.id.lytChangeEmail)?.setOnClickListener {
            dialogPassword(2)
        }
        // The avatar image itself behaves the same as the changeAvatar text.
        requireView().findViewById<ImageView>(R.id.avatarImg)?.setOnClickListener {
            if (!checkPermission()) {
                reqPermission()
            } else {
                UserFunction.instance.updateAccount=true
                OpenImageSourceDialog.show(childFragmentManager) { openSource(it) }
            }
        }

        // The avatar argument is empty, so a plain save sends only name and address, and images go
        // through the image observer.
        requireView().findViewById<TextView>(R.id.btnSave)?.setOnClickListener {
            updateAccount(requireView().findViewById<TextView>(R.id.txvName)?.text.toString(),
                requireView().findViewById<TextView>(R.id.txvAddress)?.text.toString(), "")
        }

        // Hides the success banner that updateAccount shows.
        requireView().findViewById<LinearLayout>(R.id.closeNotifLyt)?.setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.notifLyt)?.visibility=LinearLayout.GONE
        }
    }

    /**
     * Builds a DialogCustom with status true, where the error dialogs here pass false.
     */
    private fun showNotif(title:String,content:String){
        DialogCustom.Builder(requireContext())
            .setStatus(true)
            .setTitle(title)
            .setDescription(content)
            .build()
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The item id Menu.FIRST is the id onOptionsItemSelected matches.
        val item = menu.add(1, Menu.FIRST, Menu.FIRST, getString(R.string.save_toolbar_menu))
        val icon = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_save_white_24dp)
        // The drawable is tinted white before it is set on the item.
        icon?.setTint(ContextCompat.getColor(requireContext(), R.color.white))
        item.icon = icon

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu.FIRST runs the same save as btnSave, and other ids go to the superclass.
        return when (item.itemId) {
            Menu.FIRST -> {
                updateAccount(requireView().findViewById<TextView>(R.id.txvName)?.text.toString(),
                    requireView().findViewById<TextView>(R.id.txvAddress)?.text.toString(), "")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    enum class State {
        ACCOUNT, STORE
    }

    /**
     * The image LiveData lives in the activity and would hand its last bitmap to the next
     * instance's observer, which would upload it again. That is why it is cleared here, along with
     * the flag and the splash view model's permission and result fields.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.e("Destroy profil")
        UserFunction.instance.updateAccount=false
        profilViewModel.image.value=null
        mViewModel?.apply {
            grantResults.value=null
            requestCode.value=null
            requestCodeActivityResult.value=null
        }
    }

    private fun updateAccount(name: String, address: String,avatar:String) {
        // An address of "-" is sent as "", so a placeholder is never stored. Each call observes a
        // new LiveData with the view lifecycle, so repeated saves add more observers.
        profilViewModel.updateAccount(name, if (address == "-") "" else address,avatar).observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    Utils.hideLoadingDialog()

                    requireView().findViewById<LinearLayout>(R.id.notifLyt)?.visibility = View.VISIBLE

                    // The banner hides after 5000 ms. requireView throws IllegalStateException
                    // once the view is destroyed, so the try catches that case.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(Runnable {
                        try {
                            requireView().findViewById<LinearLayout>(R.id.notifLyt)?.visibility = View.GONE
                        } catch (e: Exception) {
                        }
                    }, 5000)
                }
                // The error dialog shows the message from the Resource, and the banner is hidden.
                Resource.Status.ERROR -> {
                    Utils.hideLoadingDialog()
                    DialogCustom.Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.edit_profile))
                        .setDescription(it.message)
                        .build()
                        .show()

                    requireView().findViewById<LinearLayout>(R.id.notifLyt)?.visibility = View.GONE
                }
                Resource.Status.LOADING -> {
                    // LOADING shows a blocking loading dialog, which SUCCESS and ERROR both hide.
                    Utils.showLoadingDialog(requireContext())
                }
                else -> {}
            }
            // This runs for every emission, LOADING included, so the flag drops on the first
            // status received.
            UserFunction.instance.updateAccount=false
        })
    }

    /**
     * Only the exact string "camera" opens the camera, and any other value from the source dialog
     * opens the gallery.
     */
    internal fun openSource(it: String) {
        if (it == "camera") {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            reqOpenCamera.launch(cameraIntent)
        } else {
            val galleryIntent = Intent(Intent.ACTION_PICK)
            galleryIntent.type = "image/*"
            reqOpenGallery.launch(galleryIntent)
        }
    }

    /**
     * The launchers are property initializers, so they are registered when the fragment is
     * constructed, before it is created, as registerForActivityResult requires. A cancelled pick
     * returns no data and does nothing.
     */
    private val reqOpenGallery =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            it.data?.let { data ->
                data.data?.let { uri ->
                    val path = uri.toString()
                    // The picked URI goes to PhotoEditorDialog as a string. The edited bitmap is
                    // scaled to 300 by 300 with filtering before it is posted to the shared image
                    // LiveData.
                    PhotoEditorDialog.show(1, childFragmentManager, path, callback = { bmp ->
                        var bitmap = Bitmap.createScaledBitmap(bmp,
                            300,
                            300,
                            true)
                        profilViewModel.image.value = bitmap
                    })
                }
            }
        }

    /**
     * ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail under the extra "data".
     * It is scaled to 300 by 300 and posted without the editor dialog.
     */
    private val reqOpenCamera = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        it.data?.let { data ->
            val bitmap = data.extras?.get("data")
            val newBitmap = Bitmap.createScaledBitmap(
                bitmap as Bitmap,
                300,
                300,
                true)
            profilViewModel.image.value = newBitmap
        }
    }

    private val reqPermission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // A single denied permission stops here. The source dialog opens only
            // when every permission came back granted.
            it.forEach { (_, u) ->
                if (!u) {
                    return@registerForActivityResult
                }
            }

            OpenImageSourceDialog.show(childFragmentManager) { openSource(it) }
        }

    /**
     * Every listed permission must be granted before the image source dialog is shown.
     */
    private val perm = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    ) else arrayOf(Manifest.permission.CAMERA)

    /**
     * Returns false at the first permission not granted. Before Android Q that list includes
     * WRITE_EXTERNAL_STORAGE as well as CAMERA.
     */
    private fun checkPermission(): Boolean {
        perm.forEach { p ->
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    p
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Launches the launcher property of the same name, and the result arrives in its lambda.
     */
    private fun reqPermission() {
        reqPermission.launch(perm)
    }

    // fromCode 1 opens the phone number change, 2 the e-mail change
    private fun dialogPassword(fromCode: Int) {
        // Does nothing when the fragment has no context.
        context?.let { context ->
            val dialog = Dialog(context, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_password)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            val root = dialog.findViewById<LinearLayout>(R.id.rootDialogLayout)
            val btnOK = dialog.findViewById<TextView>(R.id.btnOK)
            val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
            val vProgress = dialog.findViewById<ProgressBar>(R.id.vProgress)
            val etPassword = dialog.findViewById<EditText>(R.id.etPassword)

            // Tapping the root layout, Cancel or outside the dialog closes it without a check.
            root?.setOnClickListener { dialog.dismiss() }
            btnCancel?.setOnClickListener { dialog.dismiss() }
            btnOK?.setOnClickListener {
                val password: String = etPassword.trim()

                // An empty password shows an error and keeps the dialog open without calling the
                // server.
                if (password.isEmpty()) {
                    val title = getString(R.string.hint_password)
                    val content = getString(R.string.err_password_empty)
                    DialogCustom.Builder(context)
                        .setStatus(false)
                        .setTitle(title)
                        .setDescription(content)
                        .build()
                        .show()
                    return@setOnClickListener
                }

                // Each OK tap observes a new LiveData. While loading, the spinner replaces the
                // input field, and an error puts the field back so the user can retry.
                loginViewModel.checkPasswordNew(password).observe(viewLifecycleOwner, Observer { t ->
                    t?.let {
                        when (t.status) {
                            Resource.Status.LOADING -> {
                                vProgress.visibility = View.VISIBLE
                                etPassword.visibility = View.GONE
                            }
                            Resource.Status.ERROR -> {
                                DialogCustom.Builder(context)
                                    .setStatus(false)
                                    .setTitle(getString(R.string.hint_password))
                                    .setDescription(t.message)
                                    .build()
                                    .show()

                                vProgress.visibility = View.GONE
                                etPassword.visibility = View.VISIBLE
                            }
                            Resource.Status.SUCCESS -> {
                                vProgress.visibility = View.GONE
                                dialog.dismiss()
                                // After a successful check, the dialog closes and the password is
                                // passed on as ARG_PASSWORD. A code other than 1 or 2 only closes
                                // the dialog.
                                if (fromCode == 1) {
                                    val bundle = Bundle()
                                    bundle.putString("ARG_PASSWORD", password)
                                    findNavController().navigate(
                                        R.id.changePhoneNumberFragment,
                                        bundle
                                    )
                                } else if (fromCode == 2) {
                                    val bundle = Bundle()
                                    bundle.putString("ARG_PASSWORD", password)
                                    findNavController().navigate(R.id.changeEmailFragment, bundle)
                                }
                            }
                        }
                    }
                })
            }
            dialog.show()
        }
    }

    /**
     * Starts both observers: account fields from loginViewModel and store counts from the outlet
     * summary.
     */
    private fun showData() {
        showDataProfileToUi()
        showDataStoreToUi()
    }

    private fun showDataProfileToUi() {
        // Null email, phone or address values and empty ones are shown as "-". The edit handlers
        // and updateAccount turn that placeholder back into "".
        val observer = object : Observer<AccountBelongsToStore?> {
            override fun onChanged(account: AccountBelongsToStore?) {
                Timber.e("Observe")
                account?.let { acc ->
                    acc.account?.let {
                        Timber.e("ACCOUNT $account")
                        requireView().findViewById<TextView>(R.id.txvName)?.text = it.name
                        requireView().findViewById<TextView>(R.id.txvEmail)?.text =
                            if (it.email.isNullOrEmpty()) "-" else it.email
                        requireView().findViewById<TextView>(R.id.txvPhone)?.text =
                            if (it.msisdn.isNullOrEmpty()) "-" else it.msisdn
                        requireView().findViewById<TextView>(R.id.txvAddress)?.text =
                            if (it.address.isNullOrEmpty()) "-" else it.address

                        if (!isTablet)
                            requireView().findViewById<TextView>(R.id.txvEditName).text = it.name

                        // Only active == 1 swaps the state icon, and other values keep the
                        // layout's default image.
                        if (it.active == 1) {
                            requireView().findViewById<ImageView>(R.id.vState)
                                ?.setImageResource(R.drawable.ic_user_register)
                        }
                        if (!it.avatar.isNullOrEmpty()){
                            // random query value so a changed avatar is not served from cache
                            var randSix: Int = Random().nextInt(8999) + 1000
                            // The URL is the asset base, then the avatar path, then "?time=" and
                            // the number, for example a suffix of "?time=4521".
                            val url = UserFunction.instance.assetUrl + it.avatar + "?time=" + randSix

                            Timber.e( url)
                            // Glide loads with a circle crop and is tied to the activity's
                            // lifecycle.
                            Glide.with(requireActivity())
                                .load(url)
                                .apply(RequestOptions.circleCropTransform())
                                .into(requireView().findViewById<ImageView>(R.id.avatarImg))
                        }
                    }
                }
            }
        }
        // The account LiveData belongs to the activity but is observed only while this view lives.
        loginViewModel.currenAccount.observe(viewLifecycleOwner, observer)
    }

    private fun showDataStoreToUi() {
        // LOADING hides the content behind the spinner, and both ERROR and SUCCESS bring the
        // content back.
        _vmOutlet.getOutletSummary( true)
            .observe(viewLifecycleOwner, Observer {
                when (it?.status) {
                    Resource.Status.LOADING -> {
                        requireView().findViewById<NestedScrollView>(R.id.lytContent)?.visibility =
                            NestedScrollView.GONE
                        requireView().findViewById<ProgressBar>(R.id.vProgress)?.visibility =
                            ProgressBar.VISIBLE
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<NestedScrollView>(R.id.lytContent)?.visibility =
                            NestedScrollView.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.vProgress)?.visibility =
                            ProgressBar.GONE
                    }
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<NestedScrollView>(R.id.lytContent)?.visibility =
                            NestedScrollView.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.vProgress)?.visibility =
                            ProgressBar.GONE

                        val data = it.data

                        if (data != null) {
                            // An empty stores list leaves the store name unset. The counts
                            // below are still shown.
                            try {
                                // The first store's name is shown with the prefix "Owner ", and
                                // the list size is the store count, so three stores show "3". Any
                                // exception while filling the views is swallowed.
                                data.stores?.let { store->
                                    if (store.isNotEmpty()) requireView().findViewById<AppCompatTextView>(R.id.txvStore)?.text = "Owner ${store[0].storeName}"
                                    requireView().findViewById<AppCompatTextView>(R.id.txvTotalStore)?.text = "${store.size}"
                                }
                                requireView().findViewById<AppCompatTextView>(R.id.txvTotalEmployee)?.text = "${data.totalEmployee}"
                                requireView().findViewById<AppCompatTextView>(R.id.txvTotalProduct)?.text = "${data.totalProduct}"
                                requireView().findViewById<AppCompatTextView>(R.id.txvTotalCustomer)?.text = "${data.totalCustomer}"
                            }catch (e:Exception){}
                        }
                    }
                    else -> {}
                }
            })
    }
}
