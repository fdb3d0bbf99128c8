/*
 * Builds a screen for creating or editing an employee account from a name, a username, a password,
 * a role picked in a spinner, a set of ticked outlets and an optional photo stored as Base64 text.
 * When the arguments carry ARG_EMPLOYEE_ID, the screen loads the employee detail first and only
 * then the outlet list, so the stored outlet ids can pre-check rows. Without that id, the outlet
 * list loads at once and the login outlet is pre-checked. Permission requests and camera launches
 * go through the activity, and this fragment reads their results back from LiveData on the
 * activity-scoped SplashViewModel, matched by request code. submitData copies the form into fields
 * and calls add or edit on EmployeeViewModel; each request's Resource status drives a loading
 * dialog, an error dialog or a pop of the back stack.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.fragment_add_employee.view.*

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.adapter.SpinnerAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.getBase64FromBitmap
import velrolia.tech.pasarind.getBase64FromUri
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.helper.TakeCamera
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.EmployeeViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel

import timber.log.Timber

class AddEmployeeFragment : BaseFragment() {

    /**
     * Read from a resource boolean in onActivityCreated; it only decides whether the save menu
     * item gets an icon.
     */
    private var isTablet = false

    /**
     * name, username and password are copied from the edit texts by submitData just before each
     * request; they hold nothing before the first submit.
     */
    private var name = ""
    private var username = ""
    private var password = ""
    /**
     * Stays 0 when the spinner is on its placeholder row, because submitData maps the
     * placeholder's empty id string to 0.
     */
    private var accountTypeId: Int? = 0
    /**
     * Rebuilt on every submit from the rows whose isCheck flag is set, so it always matches the
     * list as shown at that moment.
     */
    private var assignToStore: ArrayList<Int> = ArrayList()
    /**
     * Empty until a camera or gallery result is converted. It is passed unchanged to both add and
     * edit, so an edit without a new photo sends the empty string.
     */
    private var base64Image = ""

    /**
     * Kept on the fragment instance, so when the view is rebuilt (onActivityCreated runs again)
     * the detail request is skipped and only the outlet list is reloaded.
     */
    private var alreadyGetDetail = false

    /**
     * Used only to open the gallery with request code 28829; the camera itself is launched
     * directly with an intent.
     */
    private lateinit var takeCamera: TakeCamera
    /**
     * Set to true just before the user is sent to the system settings screen. onResume then checks
     * the permissions once on return and resets the flag.
     */
    private var requestPermission = false

    /**
     * All four view models come from the activity's ViewModelProvider, so their values are shared
     * with the activity and outlive this fragment's view.
     */
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var mViewModel: SplashViewModel
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var employeeViewModel: EmployeeViewModel

    /**
     * Parallel to accountTypeNameList: index i of one matches index i of the other. Index 0 is the
     * placeholder, whose id is the empty string.
     */
    private val accountTypeIdList = ArrayList<String>()
    private val accountTypeNameList = ArrayList<String>()
    private lateinit var accountTypeIdAdapter: SpinnerAdapter

    /**
     * Wraps itemListOutlet itself, so the list is changed in place and notifyDataSetChanged
     * refreshes the rows; swapping in a new list object would leave the adapter on the old one.
     */
    private lateinit var adapterOutlet: SelectedOutletAdapter
    /**
     * Each Outlet's isCheck flag is the selection state; submitData reads it and the row click
     * lambda toggles it.
     */
    private var itemListOutlet: ArrayList<Outlet> = ArrayList()
    /**
     * Null means add mode. It is set only when the arguments contain ARG_EMPLOYEE_ID, and it
     * selects edit over add in submitData and in the outlet pre-check.
     */
    private var currentEmployeeId: Int? = null
    /**
     * Holds the ids of the outlets assigned to the loaded employee; getListOutlet uses it only to
     * pre-check those rows in edit mode.
     */
    private var currrentOutletList: ArrayList<Int> = ArrayList()

    companion object {
        const val ARG_EMPLOYEE_ID = "ARG_EMPLOYEE_ID"
    }

    /**
     * Inflates without attaching to the parent; attaching the view is left to the caller.
     */
    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_employee, parent, false)
    }

    /**
     * Wires the toolbar, spinner, photo picker, result observers, outlet list and buttons, then
     * starts loading. The observers and adapters are set before any request is made, so the first
     * results already have somewhere to go.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without this call onCreateOptionsMenu is never invoked and the toolbar save item does
        // not appear.
        setHasOptionsMenu(true)

        isTablet = resources.getBoolean(R.bool.isTablet)

        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.page_add_employee)

        MyApplication.instance.getViewsByTag(requireContext(), requireView() as ViewGroup)

        // getInt returns 0 for a missing key, so the containsKey check is what keeps
        // currentEmployeeId null, and the screen in add mode, when no id was passed.
        val mIntent = arguments
        if (mIntent != null) {
            if (mIntent.containsKey(ARG_EMPLOYEE_ID)) {
                currentEmployeeId = mIntent.getInt(ARG_EMPLOYEE_ID)
            }
        }

        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        mViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
        employeeViewModel = ViewModelProvider(requireActivity()).get(EmployeeViewModel::class.java)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)

        // Set before any permission step runs, so a later isError = true from the permission
        // dialogs is paired with the PERMISSION error type.
        mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION

        // The lists are fields, and this method can run again on the same fragment instance;
        // clearing them first stops the roles from being added twice.
        accountTypeIdList.clear()
        accountTypeNameList.clear()

        // Placeholder row: submitData turns its empty id into 0, and getDetailEmployee never
        // selects index 0.
        accountTypeIdList.add("")
        accountTypeNameList.add(getString(R.string.label_pilih_hak_akses))

        // The supervisor role is offered only when the login is not itself a supervisor. A
        // supervisor login therefore sees 3 rows (placeholder, kitchen, cashier) and any other
        // login sees 4.
        if (UserFunction.getInstance().getAccountTypeId() != Account.AccountType.ROLE_SUPERVISOR.getAccountTypeId()) {
            accountTypeIdList.add(Account.AccountType.ROLE_SUPERVISOR.getAccountTypeId().toString())
            accountTypeNameList.add(Account.AccountType.ROLE_SUPERVISOR.getAccountTypeName())
        }

        accountTypeIdList.add(Account.AccountType.ROLE_KITCHEN.getAccountTypeId().toString())
        accountTypeNameList.add(Account.AccountType.ROLE_KITCHEN.getAccountTypeName())

        accountTypeIdList.add(Account.AccountType.ROLE_CASHIER.getAccountTypeId().toString())
        accountTypeNameList.add(Account.AccountType.ROLE_CASHIER.getAccountTypeName())

        accountTypeIdAdapter = SpinnerAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_1,
            accountTypeIdList,
            accountTypeNameList
        )

        requireView().accountTypeIdSpinner?.adapter = accountTypeIdAdapter
        // spinnerListener is a property with an initializer, so it is already built when this
        // runs, even though it is declared further down.
        requireView().accountTypeIdSpinner?.onItemSelectedListener = spinnerListener

        takeCamera = TakeCamera(requireContext())

        // Both permissions are checked on each tap. If either is missing, the request goes out and
        // the source dialog opens later from permissionResult instead.
        requireView().cameraLyt?.setOnClickListener {
            clearFocus()

            if (!checkPermission()) {
                requestPermission()
            } else {
                dialogOpenImageSource()
            }
        }

        // The code is posted through mViewModel after the activity receives the permission result.
        // onDestroy nulls it so the next observer does not replay a stale code.
        mViewModel.requestCode.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it) {
                    // camera/storage permission request code
                    64207 -> permissionResult()
                }
            }
        })

        // Camera and gallery were started on the activity, so their results come back here through
        // mViewModel as request code, result code and data intent.
        mViewModel.requestCodeActivityResult.observe(
            viewLifecycleOwner,
            Observer {
                if (it != null) {
                    when (it) {
                        // result of the camera capture
                        38829 -> if (mViewModel.resultCodeActivityResult.value == Activity.RESULT_OK) {
                            // retval records whether a photo was actually applied; false for any
                            // reason leads to the cancel message below.
                            var retval = true
                            try {
                                // Without EXTRA_OUTPUT on the capture intent, the camera app
                                // returns a small thumbnail Bitmap under the "data" extra, or
                                // nothing at all.
                                val bitmap =
                                    mViewModel.dataActivityResult.value?.extras?.get("data") as Bitmap?
                                if (bitmap != null) {
                                    // The returned Base64 text is what add or edit will send as
                                    // the photo.
                                    base64Image = requireContext().getBase64FromBitmap(
                                        bitmap,
                                        mCoordinator as ViewGroup,
                                        requireView().productImg
                                    )
                                } else {
                                    retval = false
                                }
                            } catch (e: IOException) {
                                Timber.e("error data: " + e.message)
                                retval = false
                            }

                            if (!retval) {
                                // A Snackbar needs a view to attach to; once the fragment's view
                                // is gone, a Toast on the activity carries the same message.
                                if (view != null) {
                                    Snackbar.make(
                                        requireView(),
                                        getString(R.string.err_cancel_take_camera),
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        getString(R.string.err_cancel_take_camera),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } else {
                            // Reached when the camera result code is not RESULT_OK, for example
                            // when the user backs out of the camera.
                            if (view != null) {
                                Snackbar.make(
                                    requireView(),
                                    getString(R.string.err_cancel_take_camera),
                                    Snackbar.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(
                                    activity,
                                    getString(R.string.err_cancel_take_camera),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        // result of the gallery picker
                        28829 -> {
                            Timber.e(
                                "GALLERY: " +
                                        mViewModel.resultCodeActivityResult.value
                            )
                            Timber.e("GALLERY: " + Activity.RESULT_OK)

                            var retval = true
                            // The gallery returns the picked image as a content Uri in the result
                            // intent's data; a null Uri counts as a failure.
                            if (mViewModel.resultCodeActivityResult.value == Activity.RESULT_OK) {
                                try {
                                    val contentURI =
                                        mViewModel.dataActivityResult.value?.data
                                    if (contentURI != null) {
                                        base64Image =
                                            requireContext().getBase64FromUri(
                                                contentURI,
                                                mCoordinator as ViewGroup,
                                                requireView().productImg
                                            )
                                    } else {
                                        retval = false
                                    }
                                } catch (e: IOException) {
                                    Timber.e("error data: " + e.message)
                                    retval = false
                                }
                            } else {
                                retval = false
                            }

                            if (!retval) {
                                if (view != null) {
                                    Snackbar.make(
                                        requireView(),
                                        getString(R.string.err_cancel_get_photo_from_gallery),
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        getString(R.string.err_cancel_get_photo_from_gallery),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }
                }
            }
        )

        // The toolbar save item (id 1) calls the same submitData.
        requireView().submitBtn?.setOnClickListener {
            submitData()
        }

        // Each row click flips that outlet's isCheck, then recounts the whole list to set the
        // counter text. For example, with 3 outlets of which 2 are checked, the text is filled
        // with "2". At 0 the text is cleared and hidden.
        adapterOutlet = SelectedOutletAdapter(requireContext(), itemListOutlet,
            { pos, item ->
                item.isCheck = !item.isCheck
                adapterOutlet.notifyDataSetChanged()

                var countSelectedOutlet = 0
                for (i in 0 until itemListOutlet.size) if (itemListOutlet[i].isCheck) countSelectedOutlet++

                if (countSelectedOutlet > 0) {
                    requireView().selectedOutletTxt?.text =
                        getString(R.string.counter_selected_outlet, countSelectedOutlet.toString())
                    requireView().selectedOutletTxt?.visibility = View.VISIBLE
                } else {
                    requireView().selectedOutletTxt?.text = ""
                    requireView().selectedOutletTxt?.visibility = View.GONE
                }
            })

        requireView().mRecyclerView?.adapter = adapterOutlet
        requireView().mRecyclerView?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Change animations are turned off below so notifyDataSetChanged on a toggle does not
        // cross-fade the row. The cast holds because DefaultItemAnimator extends
        // SimpleItemAnimator.
        requireView().mRecyclerView?.itemAnimator = DefaultItemAnimator()
        (requireView().mRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        // Copied into a val so Kotlin can smart-cast the mutable field to a non-null Int.
        val mCurrentEmployeeId = currentEmployeeId
        if (mCurrentEmployeeId != null) {
            // The detail is fetched once per fragment instance. getDetailEmployee itself calls
            // getListOutlet on success, so the outlet list is loaded only after the employee's
            // outlet ids are known.
            if (!alreadyGetDetail) {
                getDetailEmployee(mCurrentEmployeeId)
            } else {
                getListOutlet()
            }
        } else {
            getListOutlet()
        }

        // The button's visibility is turned on only in getDetailEmployee, so in add mode it stays
        // in whatever state the layout gives it.
        requireView().deleteBtn?.setOnClickListener {
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_employee))
                .setDescription(getString(R.string.dialog_content_delete_employee))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    override fun setOnOkListener() {
                        deleteEmployee()
                    }

                    override fun setOnCancelListener() {}
                })
                .build().show()
        }
    }

    /**
     * Relies on currentEmployeeId being set; the !! throws if it is null. The delete button is
     * shown only after a successful detail load, which happens only in edit mode.
     */
    private fun deleteEmployee() {
        employeeViewModel.deleteEmployee(currentEmployeeId!!)
            .observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    when (it.status) {
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }

                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()
                            // On success the screen closes by popping the back stack; there is no
                            // success dialog here.
                            findNavController().popBackStack()
                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()

                            val msg = it.message
                            DialogCustom.Builder(requireContext())
                                .setStatus(false)
                                .setTitle(getString(R.string.dialog_title_delete_employee))
                                .setDescription(msg)
                                .build().show()
                        }
                    }
                }
            })
    }

    /**
     * The observer runs for every status the LiveData emits. LOADING shows the shared loading
     * dialog and the other two states hide it.
     */
    private fun getDetailEmployee(employeeId: Int) {
        employeeViewModel.getDetailEmployee(employeeId).observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }

                    // On error the form area is swapped for the error layout, and the outlet list
                    // is not loaded on this path.
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        requireView().successLyt?.visibility = View.GONE
                        requireView().errorLyt?.visibility = View.VISIBLE
                        requireView().errorTxt?.text = it.message
                    }

                    Resource.Status.SUCCESS -> {
                        // Set before the null check on the account, so a success with no data
                        // still stops a refetch the next time the view is built.
                        alreadyGetDetail = true

                        Utils.hideLoadingDialog()

                        requireView().errorLyt?.visibility = View.GONE
                        requireView().successLyt?.visibility = View.VISIBLE

                        // When the data is null, nothing is filled and getListOutlet is not
                        // called.
                        val account = it.data
                        if (account != null) {
                            (activity as AppCompatActivity).supportActionBar?.title =
                                account.name.toString()

                            requireView().nameEdt?.setText(account.name.toString())

                            // The username field shows the email if present, else the msisdn, else
                            // nothing.
                            if (account.email != null) {
                                requireView().usernameEdt?.setText(account.email)
                            } else if (account.msisdn != null) {
                                requireView().usernameEdt?.setText(account.msisdn)
                            } else {
                                requireView().usernameEdt?.setText("")
                            }

                            // Ids are matched as strings. A role missing from the list (for
                            // example a supervisor account viewed by a supervisor login) gives -1,
                            // and the placeholder gives 0; in both cases the spinner is left where
                            // it is.
                            val idxSelectedAccountType = accountTypeIdList.indexOf(
                                account.accountTypeId.toString()
                            )
                            if (idxSelectedAccountType > 0) {
                                requireView().accountTypeIdSpinner?.setSelection(
                                    idxSelectedAccountType
                                )
                            }

                            // Rebuilt from the account's assigned stores; every store id is forced
                            // with !!, so a store without an id throws here.
                            if (account.assignStore != null) {
                                currrentOutletList.clear()

                                for (i in 0 until account.assignStore?.size!!) {
                                    currrentOutletList.add(account.assignStore!![i].id!!)
                                }
                            }

                            val avatar = account.avatar
                            // The avatar is a path appended to the asset base URL. The skipped
                            // disk and memory caches below mean each load fetches it again instead
                            // of showing a cached copy.
                            if (avatar != null && avatar.isNotEmpty()) {
                                requireView().productImg?.visibility = View.VISIBLE

                                Glide.with(requireActivity())
                                    .load(
                                        UserFunction.getInstance().getAssetUrl() +
                                                avatar
                                    )
                                    .apply(
                                        RequestOptions()
                                            .transforms(
                                                CenterCrop(),
                                                RoundedCorners(
                                                    requireActivity().resources.getDimensionPixelSize(
                                                        R.dimen.corner_radius
                                                    )
                                                )
                                            )
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .placeholder(R.drawable.default_image_2)
                                    )
                                    .into(requireView().productImg)
                            }

                            // Delete is offered only to owner and supervisor logins, and not on
                            // their own account.
                            if (UserFunction.getInstance()
                                    .getAccountTypeId() == Account.AccountType.ROLE_OWNER.getAccountTypeId() ||
                                UserFunction.getInstance()
                                    .getAccountTypeId() == Account.AccountType.ROLE_SUPERVISOR.getAccountTypeId()
                            ) {
                                if (account.id != UserFunction.getInstance().loginAccountId) {
                                    requireView().deleteBtn?.visibility = View.VISIBLE
                                }
                            }

                            // Called last so currrentOutletList is already filled when the outlet
                            // rows are pre-checked.
                            getListOutlet()
                        }
                    }
                }
            }
        })
    }

    /**
     * Fills itemListOutlet from the outlet search and sets the initial ticks. For a single outlet,
     * that outlet is always ticked. For more outlets, add mode ticks only the login outlet and
     * edit mode ticks every outlet already assigned.
     */
    private fun getListOutlet() {
        outletViewModel.search().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Resource.Status.LOADING -> {
                        requireView().loadingPgr?.visibility = View.VISIBLE
                    }

                    Resource.Status.ERROR -> {
                        requireView().loadingPgr?.visibility = View.GONE

                        requireView().errorStoreLyt?.visibility = View.VISIBLE
                        requireView().mRecyclerView?.visibility = View.GONE

                        // Uses the non-null view references, unlike the other branches, so a
                        // layout without these views would throw here.
                        requireView().errorStoreIconImg.setImageResource(R.drawable.ic_error_connection)
                        requireView().errorStoreTxt.text = getString(R.string.failed_connect)
                    }

                    Resource.Status.SUCCESS -> {
                        requireView().loadingPgr?.visibility = View.GONE

                        // it.data is a wrapper object; the outlet list itself is its data field.
                        val data = it.data
                        if (data != null) {
                            val outletList = data.data

                            if (outletList != null) {
                                if (outletList.isNotEmpty()) {
                                    // Replaced in place because adapterOutlet holds this same list
                                    // object.
                                    itemListOutlet.clear()
                                    itemListOutlet.addAll(outletList)
                                    adapterOutlet.notifyDataSetChanged()

                                    requireView().errorStoreLyt?.visibility = View.GONE
                                    requireView().mRecyclerView?.visibility = View.VISIBLE

                                    // A single outlet is ticked in both add and edit mode, whether
                                    // or not it was assigned before.
                                    if (outletList.size == 1) {
                                        itemListOutlet[0].isCheck = true
                                        adapterOutlet.notifyDataSetChanged()

                                        requireView().selectedOutletTxt?.text =
                                            getString(R.string.counter_selected_outlet, "1")
                                        requireView().selectedOutletTxt?.visibility = View.VISIBLE
                                    } else if (outletList.size > 1) {
                                        // Example in edit mode: outlets with ids [4, 7, 9] and
                                        // currrentOutletList [7, 9] tick rows 1 and 2, giving a
                                        // count of 2. In add mode the loop breaks at the first
                                        // outlet whose id equals the login outlet id.
                                        for (i in 0 until outletList.size) {
                                            if (currentEmployeeId == null) {
                                                if (UserFunction.getInstance()
                                                        .getLoginOutletId() == outletList.get(i).id
                                                ) {
                                                    itemListOutlet[i].isCheck = true
                                                    adapterOutlet.notifyDataSetChanged()
                                                    calculateCheckStore()
                                                    break
                                                }
                                            } else {
                                                if (currrentOutletList.indexOf(outletList.get(i).id!!) >= 0) {
                                                    itemListOutlet[i].isCheck = true
                                                    adapterOutlet.notifyDataSetChanged()
                                                }
                                            }

                                            // Runs after every row, so the counter text always
                                            // ends up matching the final ticks.
                                            calculateCheckStore()
                                        }
                                    }
                                } else {
                                    // An empty list shows the empty-box state instead of the list.
                                    requireView().errorStoreLyt?.visibility = View.VISIBLE
                                    requireView().mRecyclerView?.visibility = View.GONE

                                    requireView().errorStoreIconImg?.setImageResource(R.drawable.ic_empty_box)
                                    requireView().errorStoreTxt?.text =
                                        getString(R.string.empty_outlet)
                                }
                            } else {
                                // A success whose list field or whole body is null is shown as a
                                // parse failure.
                                requireView().errorStoreLyt?.visibility = View.VISIBLE
                                requireView().mRecyclerView?.visibility = View.GONE

                                requireView().errorStoreIconImg?.setImageResource(R.drawable.ic_error_connection)
                                requireView().errorStoreTxt?.text =
                                    getString(R.string.json_parser_error)
                            }
                        } else {
                            requireView().errorStoreLyt?.visibility = View.VISIBLE
                            requireView().mRecyclerView?.visibility = View.GONE

                            requireView().errorStoreIconImg?.setImageResource(R.drawable.ic_error_connection)
                            requireView().errorStoreTxt?.text =
                                getString(R.string.json_parser_error)
                        }
                    }

                    else -> {
                    }
                }
            } else {
                // A null Resource only hides the progress bar.
                requireView().loadingPgr?.visibility = View.GONE
            }
        })
    }

    /**
     * Copies the form into fields and calls either add (no employee id) or edit. On success a
     * dialog is shown, and its OK button closes the screen.
     */
    private fun submitData() {
        clearFocus()

        name = requireView().nameEdt.trim()
        username = requireView().usernameEdt.trim()
        password = requireView().passwordEdt.trim()

        // The spinner position indexes the id list directly. For example, on a non-supervisor
        // login position 2 holds the kitchen id string, which is turned into an Int; the
        // placeholder's "" becomes 0.
        val accountType = accountTypeIdList[requireView().accountTypeIdSpinner.selectedItemPosition]
        accountTypeId = if (accountType.isEmpty()) 0 else accountType.toInt()

        assignToStore.clear()
        // Only ticked outlets are sent; each id is forced with !!.
        for (i in 0 until itemListOutlet.size) {
            if (itemListOutlet[i].isCheck) {
                assignToStore.add(itemListOutlet[i].id!!)
            }
        }

        if (currentEmployeeId == null) {
            employeeViewModel.addEmployee(
                name,
                username,
                password,
                accountTypeId,
                assignToStore as List<Int>,
                base64Image
            ).observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    when (it.status) {
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()

                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.page_add_employee))
                                .setDescription(it.message)
                                .setStatus(false)
                                .build().show()
                        }

                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()

                            // The back stack is popped only when the user presses OK, not when the
                            // dialog opens.
                            val builder = AlertDialog.Builder(requireContext())
                            builder.setMessage(getString(R.string.success_add_employee))
                            builder.setPositiveButton(
                                getString(R.string.btn_dialog_ok)
                            ) { _, _ -> findNavController().popBackStack() }
                            builder.show()
                        }
                    }
                }
            })
        } else {
            // The edit passes currentEmployeeId along with the same fields the add uses.
            employeeViewModel.editEmployee(
                currentEmployeeId,
                name,
                username,
                password,
                accountTypeId,
                assignToStore as List<Int>,
                base64Image
            ).observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    when (it.status) {
                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()

                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.page_add_employee))
                                .setDescription(it.message)
                                .setStatus(false)
                                .build().show()
                        }

                        Resource.Status.SUCCESS -> {
                            Utils.hideLoadingDialog()

                            val builder = AlertDialog.Builder(requireContext())
                            builder.setMessage(getString(R.string.success_saved_data))
                            builder.setPositiveButton(
                                getString(R.string.btn_dialog_ok)
                            ) { _, _ -> findNavController().popBackStack() }
                            builder.show()
                        }
                    }
                }
            })
        }
    }

    /**
     * Hides the soft keyboard using the token of whichever view has focus, and swallows any
     * failure in doing so. It then drops focus from the three text fields.
     */
    private fun clearFocus() {
        val view = activity?.currentFocus
        if (view != null) {
            try {
                val token = view.windowToken
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        requireView().nameEdt?.clearFocus()
        requireView().usernameEdt?.clearFocus()
        requireView().passwordEdt?.clearFocus()
    }

    /**
     * True only when both storage write and camera are granted; either one missing triggers a new
     * request.
     */
    private fun checkPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Request code 64207 is the value the requestCode observer matches to call permissionResult.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ),
            64207
        )
    }

    /**
     * A null or empty result array is ignored; Android delivers an empty array when the request
     * was interrupted. Any single denial leads to one of the two explanation dialogs.
     */
    private fun permissionResult() {
        val grantResults = mViewModel.grantResults.value
        if (grantResults != null && grantResults.isNotEmpty()) {
            if (!grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                dialogOpenImageSource()
            } else {
                // This is true after a plain denial and false after "don't ask again" (or when the
                // permission was never asked). Only the storage permission is checked to choose
                // between asking again and opening settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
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
                                // Both cancel paths report the refusal through isError, whose type
                                // was set to PERMISSION in onActivityCreated.
                                mViewModel.isError.value = true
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
                                mViewModel.isError.value = true
                            }
                        })
                        .build().show()
                }
            }
        }
    }

    /**
     * Marks requestPermission so onResume rechecks the permissions when the user comes back. On
     * MIUI, Utils.applyMiuiPermission is used; elsewhere the app's details page in system settings
     * is opened.
     */
    private fun directToAllowedPermissionManualy() {
        val context = context
        if (context != null) {
            requestPermission = true

            if (Utils.isMIUI()) {
                Utils.applyMiuiPermission(context)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data =
                    Uri.fromParts("package", requireActivity().packageName, null)
                startActivity(intent)
            }
        }
    }

    /**
     * Shows a three-option chooser. Gallery and camera start activities whose results come back
     * through the requestCodeActivityResult observer.
     */
    private fun dialogOpenImageSource() {
        val dialog = Dialog(requireContext())
        dialog.window
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_source_photo)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val dialogContentLyt = dialog.findViewById<LinearLayout>(R.id.parentLyt)
        val galleryLyt = dialog.findViewById<LinearLayout>(R.id.galleryLyt)
        val takePhotoLyt = dialog.findViewById<LinearLayout>(R.id.takePhotoLyt)
        val fileManagerLyt = dialog.findViewById<LinearLayout>(R.id.fileManagerLyt)

        galleryLyt.setOnClickListener { v: View? ->
            dialog.dismiss()
            // 28829 matches the gallery branch of the activity result observer.
            takeCamera.OpenGallery(28829)
        }

        takePhotoLyt.setOnClickListener { v: View? ->
            dialog.dismiss()

            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            try {
                // Started on the activity rather than the fragment, so the result is delivered to
                // the activity under 38829. If no camera app exists, the error is only logged and
                // no message is shown.
                requireActivity().startActivityForResult(
                    takePictureIntent,
                    38829
                )
            } catch (e: ActivityNotFoundException) {
                Timber.e("error: " + e.message)
            }
        }

        // Fires only when the dialog is cancelled by back or an outside touch, not when an option
        // calls dismiss().
        dialog.setOnCancelListener {
            if (view != null) {
                Snackbar.make(
                    requireView(),
                    getString(R.string.err_cancel_take_camera),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.err_cancel_take_camera),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // The file manager option only closes the dialog.
        fileManagerLyt.setOnClickListener { dialog.dismiss() }

        MyApplication.instance.getViewsByTag(requireContext(), dialogContentLyt)
        dialog.show()
    }

    /**
     * Tells the adapter which position is selected, and gives the selected row the normal text
     * color for any real role; the placeholder at position 0 keeps its own look.
     */
    private val spinnerListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                pos: Int,
                l: Long
            ) {
                accountTypeIdAdapter.setCurrentSelectedPosition(pos)
                if (view != null && pos > 0) {
                    val textView = view.findViewById<TextView>(R.id.item_name_txt)
                    textView?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.edit_text_font_color
                        )
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // -1 tells the adapter that nothing is selected, and the shown text is set back to
                // the hint color.
                accountTypeIdAdapter.setCurrentSelectedPosition(-1)
                val textView =
                    requireView().findViewById<Spinner>(R.id.accountTypeIdSpinner)
                        ?.selectedView?.findViewById<TextView>(R.id.item_name_txt)
                textView?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.edit_text_hint_color
                    )
                )
            }
        }

    /**
     * Counts the ticked outlets and shows the count, or clears and hides the counter at 0; the row
     * click lambda repeats the same logic.
     */
    private fun calculateCheckStore() {
        var countSelectedOutlet = 0
        for (i in 0 until itemListOutlet.size) if (itemListOutlet[i].isCheck) countSelectedOutlet++

        if (countSelectedOutlet > 0) {
            requireView().selectedOutletTxt?.text =
                getString(R.string.counter_selected_outlet, countSelectedOutlet.toString())
            requireView().selectedOutletTxt?.visibility = View.VISIBLE
        } else {
            requireView().selectedOutletTxt?.text = ""
            requireView().selectedOutletTxt?.visibility = View.GONE
        }
    }

    /**
     * Runs on every resume, but acts only on the first resume after the user was sent to settings.
     * Missing permissions then give an error dialog and flag a PERMISSION error; granted ones open
     * the photo source chooser.
     */
    override fun onResume() {
        super.onResume()

        val context = context
        if (context != null) {
            if (requestPermission) {
                requestPermission = false

                if (!checkPermission()) {
                    DialogCustom.Builder(context)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_read_phone_state))
                        .setDescription(getString(R.string.err_permission_camera))
                        .build().show()

                    mViewModel.errType.value = SplashViewModel.ErrorType.PERMISSION
                    mViewModel.isError.value = true
                } else {
                    dialogOpenImageSource()
                }
            }
        }
    }

    /**
     * The isInitialized guard covers an instance destroyed before onActivityCreated assigned
     * mViewModel.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (::mViewModel.isInitialized) {
            // LiveData hands its last value to each new observer, so these are nulled to stop the
            // next fragment using this view model from acting on an old permission or photo
            // result.
            mViewModel.grantResults.value = null
            mViewModel.requestCode.value = null
            mViewModel.requestCodeActivityResult.value = null
        }

        activity?.let {
            try {
                val packageName = it.packageName
                // Deletes the "<package>/image" folder under external storage when it is mounted,
                // otherwise under the app's cache directory; any exception is only printed.
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    val cacheDir = File(
                        Environment.getExternalStorageDirectory(),
                        "$packageName/image"
                    )
                    if (cacheDir.exists()) {
                        Utils.deleteDirectory(cacheDir)
                    }
                } else {
                    val cacheDir =
                        File(it.cacheDir, "$packageName/image")
                    if (cacheDir.exists()) {
                        Utils.deleteDirectory(cacheDir)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id 1 is what onOptionsItemSelected matches to submit. The leading &nbsp; puts a
        // space before the label.
        val menuSave = menu.add(
            1, 1, 1,
            Html.fromHtml("&nbsp; " + getString(R.string.save_toolbar_menu))
        )
        // On tablets the item gets an icon as well as its text.
        if (isTablet) menuSave.setIcon(R.drawable.ic_save_white_24dp)
        // The item sits in the toolbar when there is room, with its text shown next to any icon.
        menuSave.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT
        )

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only id 1 triggers a submit; the method returns true for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == 1) {
            submitData()
        }
        return true
    }
}
