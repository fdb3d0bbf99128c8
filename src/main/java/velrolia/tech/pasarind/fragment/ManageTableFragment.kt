/*
 * Shows a store's tables (QrPoint items) in a grid and lets the user search, add, rename and
 * delete them, and view, download or share each table's QR image. onActivityCreated runs
 * initObject, then eventUi, then initUi, and that order matters: the posted first load and the
 * click handlers use the adapter and view models that initObject creates. The adapter keeps a
 * reference to itemList. loadData observes storeTableViewModel.getAll(), clears and refills that
 * same list, and notifies the adapter. Search text is debounced and pushed into the
 * activity-scoped searchKeyword. Dialog actions set shouldRefreshListTable to true on a change and
 * to null on a cancel.
 */
package velrolia.tech.pasarind.fragment

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import java.io.File
import java.sql.Timestamp
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.ManageTableAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.QrPoint
import velrolia.tech.pasarind.downloadImage
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.AutofitRecyclerView
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.shareImage
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import timber.log.Timber

class ManageTableFragment : BaseFragment() {

    /**
     * Created once in initObject over itemList, so every refill of itemList must be followed by
     * notifyDataSetChanged for the grid to update.
     */
    private lateinit var adapter: ManageTableAdapter
    internal lateinit var storeTableViewModel: StoreTableViewModel
    private lateinit var splashViewModel: SplashViewModel

    /**
     * Never reassigned, only cleared and refilled, because the adapter was built with this exact
     * list instance.
     */
    private var itemList = ArrayList<QrPoint>()

    /**
     * Toggled by the debounce runnable so that two runnables firing close together do not both
     * push the same keyword.
     */
    internal var alreadyQueried : Boolean = false

    /**
     * Time of the latest non-empty edit, which each delayed runnable compares against to decide
     * whether typing has paused.
     */
    internal var lastTextEdit : Long = 0

    /**
     * Trimmed search text, read from the field when a debounce runnable fires rather than when the
     * key was typed.
     */
    internal var keyword = ""

    /**
     * Raw, untrimmed field text; the clear button only acts when this is non-empty.
     */
    private  var q = ""

    /**
     * Delay before each posted runnable fires. The runnable accepts only if at least idleMin - 500
     * (500 ms) has passed since the latest edit.
     */
    internal val idleMin = 1000L

    /**
     * Last keyword actually sent to searchKeyword; a runnable whose keyword equals this sends
     * nothing, and an empty field resets it so retyping the same word searches again.
     */
    internal var lastKeywords = ""

    private var firstResult : Boolean = true

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_manage_table,parent,false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * initObject must run first: eventUi posts loadData, which fills the adapter, and initUi
     * attaches that adapter to the RecyclerView.
     */
    private fun init(){
        initObject()
        eventUi()
        initUi()
    }

    private fun initObject(){
        // Both view models are scoped to the host activity, so searchKeyword and
        // shouldRefreshListTable outlive this fragment and are shared with anything else using the
        // same activity scope.
        storeTableViewModel = ViewModelProvider(requireActivity()).get(StoreTableViewModel::class.java)
        splashViewModel = ViewModelProvider(requireActivity()).get(SplashViewModel::class.java)
        // Each of the three callbacks ignores the position and receives the tapped QrPoint: the
        // first opens the QR zoom dialog, the second asks for delete confirmation, and the third
        // opens the rename dialog.
        adapter = ManageTableAdapter(requireContext(),itemList,{ _: Int, it: QrPoint ->
            dialogZoom(it)
        },{ _: Int, it: QrPoint ->
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_table))
                .setDescription(getString(R.string.dialog_content_delete_table))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(object : ConfirmationDialog.ConfirmationDialogListener{
                    override fun setOnOkListener() {
                        // On confirm the refresh flag is set before the update, and the same
                        // updateSpecificLabel call used for renaming runs with the current label
                        // and the flag true; the !! throws if idLocal or label is null.
                        storeTableViewModel.shouldRefreshListTable.value = true
                        storeTableViewModel.updateSpecificLabel(it.idLocal!!,it.label!!,true)
                    }

                    override fun setOnCancelListener() {
                        // Cancel stores null rather than false, which is the same value the rename
                        // dialog's cancel paths use.
                        storeTableViewModel.shouldRefreshListTable.value = null
                    }
                }).build().show()
        },{ _: Int, it: QrPoint ->
            dialogRenameTable(it)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds a single item with group, id and order all 1; onOptionsItemSelected recognises it
        // by the id 1.
        val saveItem =  menu.add(1, 1, 1, getString(R.string.add_toolbar_menu))
        context?.getDrawable(R.drawable.ic_save_white_24dp)?.apply {
            setTint(resources.getColor(R.color.white))
        }
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            // The id-1 item takes the same branch as the add button: with addTableSetting on, the
            // view model creates the table directly, and otherwise the add dialog opens.
            1 ->{
                //add table
                if (UserFunction.getInstance().addTableSetting)
                    addTableAutomatically()
                else
                    addTableDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Opens a rename dialog prefilled with the current label. OK hides the keyboard, checks the
     * trimmed name, then updates the label with the flag false and marks the list for refresh. The
     * overlay and Cancel only clear the refresh flag.
     */
    private fun dialogRenameTable(qrPoint: QrPoint) {
        context?.apply {
            val dialog = Dialog(this, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_rename_table)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            val cardOverlay = dialog.findViewById<LinearLayout>(R.id.cardOverlay)
            val tableNameEdt  = dialog.findViewById<EditText>(R.id.tableNameEdt)
            val okBtn = dialog.findViewById<TextView>(R.id.okBtn)
            val cancelBtn = dialog.findViewById<TextView>(R.id.cancelBtn)
            val progressBar = dialog.findViewById<ProgressBar>(R.id.progressBar)

            tableNameEdt.setText(qrPoint.label)

            okBtn.setOnClickListener {
                // A failure to hide the keyboard is printed and otherwise ignored, so it never
                // blocks the rename.
                try {
                    val view = dialog.currentFocus
                    view?.windowToken?.let { token ->
                        val imm = this@apply.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                }

                tableNameEdt.clearFocus()
                val newName = tableNameEdt.trim()
                // An empty result from trim shows an error dialog and returns, leaving the rename
                // dialog open and the view model untouched.
                if (newName.isEmpty()){
                    DialogCustom.Builder(this@apply)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_edit_table))
                        .setDescription(getString(R.string.err_dialog_empty_table_name))
                        .build().show()
                    return@setOnClickListener
                }

                // Throws if idLocal is null; the dialog is only dismissed after both view-model
                // writes.
                storeTableViewModel.updateSpecificLabel(qrPoint.idLocal!!,newName,false)
                storeTableViewModel.shouldRefreshListTable.value = true
                dialog.dismiss()

            }

            // Tapping the overlay or Cancel does the same thing: it sets the refresh flag to null
            // and dismisses without changing the label.
            cardOverlay.setOnClickListener {
                storeTableViewModel.shouldRefreshListTable.value = null
                dialog.dismiss()
            }
            cancelBtn.setOnClickListener {
                storeTableViewModel.shouldRefreshListTable.value = null
                dialog.dismiss()
            }
            dialog.show()
        }
    }


    /**
     * Shows the table label and its QR image in a dialog. The image URL is assetUrl + qr + "&t=" +
     * updatedTime, so a newer updatedTime gives a different URL and Glide cannot reuse a cached
     * older image for that key.
     */
    private fun dialogZoom(zoomedManageTable: QrPoint) {
        context?.apply {
            val dialog = Dialog(this, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.fragment_dialog_qr_store)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val titleTxt = dialog.findViewById<TextView>(R.id.tvTitleHeader)
            val qrImage = dialog.findViewById<ImageView>(R.id.zoomImg)
            val downloadBtn = dialog.findViewById<TextView>(R.id.downloadBtn)
            val shareQrCode = dialog.findViewById<TextView>(R.id.shareQrCode)
            titleTxt.text = zoomedManageTable.label
            Glide.with(this)
                .load(UserFunction.getInstance().assetUrl + zoomedManageTable.qr + "&t=${zoomedManageTable.updatedTime}")
                .into(qrImage)

            // Without WRITE_EXTERNAL_STORAGE granted, a tap only requests the permission, and the
            // user must tap again after granting; the share button below follows the same rule.
            downloadBtn.setOnClickListener {
                if(!checkPermission()){
                    requestPermission()
                }else{
                    downloadQrStore(zoomedManageTable)
                }

            }

            shareQrCode.setOnClickListener {
                if(!checkPermission()){
                    requestPermission()
                }else{
                    // Shares the same timestamped URL through the shareImage extension with an
                    // empty second argument; a status of 0 shows a failure dialog, and any other
                    // status shows nothing here.
                    this@ManageTableFragment.shareImage(
                        UserFunction.getInstance().assetUrl + zoomedManageTable.qr + "&t=${zoomedManageTable.updatedTime}",
                        ""){ status ->
                        if (status == 0){
                            DialogCustom.Builder(this@apply)
                                .setStatus(false)
                                .setTitle("QR Code")
                                .setDescription("Failed Share Image")
                                .build().show()
                        }
                    }
                }
            }

            dialog.show()
        }
    }


    private fun eventUi(){
        // Pull-to-refresh and the posted first load both call grabDataTable and then loadData.
        // post defers the first load until the view's message queue runs.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
            Utils.grabDataTable(requireContext())
            loadData()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.post {
            Utils.grabDataTable(requireContext())
            loadData()
        }
        // Debounce example: keys at t=0 and t=300 each post a runnable for 1000 ms later. At
        // t=1000, 1000 > 300+1000-500 = 800, so "ab" is sent and becomes lastKeywords. At t=1300
        // the keyword equals lastKeywords, so nothing is sent. With keys at 0 and 600, the t=1000
        // runnable fails the test (1000 > 1100 is false) and the t=1600 runnable sends.
        requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    this@ManageTableFragment.q = s.toString()
                    if((q.length) > 0) {
                        lastTextEdit = System.currentTimeMillis()
                        alreadyQueried = false
                        val handler = Handler()
                        val input_finish_checker = Runnable {
                            if (System.currentTimeMillis() > (lastTextEdit + idleMin - 500)) {
                                // The runnable can outlive the fragment's view, so it first checks
                                // view without throwing before calling requireView.
                                if (view?.findViewById<AutoCompleteTextView>(R.id.searchEdt) != null) {
                                    keyword = requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt).trim()
                                    if (keyword != lastKeywords && keyword.length > 0) {
                                        // If a previous runnable already sent a query, a new
                                        // keyword only clears the flag here, without sending.
                                        if (alreadyQueried) alreadyQueried = false else {
                                            alreadyQueried = true
                                            lastKeywords = keyword
                                            storeTableViewModel.searchKeyword.value = keyword
                                        }
                                    } else {
                                        alreadyQueried = false
                                    }
                                } else {
                                    alreadyQueried = false
                                }
                            }
                        }
                        handler.postDelayed(input_finish_checker, idleMin)
                        // While text is present the icon turns into a close icon, which pairs with
                        // the clear action on searchDrawableLyt.
                        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)?.setImageResource(R.drawable.ic_close_black_24dp)
                    } else {
                        // An emptied field clears the search at once, with no delay, and resets
                        // the debounce state.
                        storeTableViewModel.searchKeyword.value = ""
                        requireView().findViewById<AppCompatImageView>(R.id.searchDrawable)?.setImageResource(R.drawable.search_icon)
                        alreadyQueried = false
                        lastKeywords = ""
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // setText("") triggers afterTextChanged with empty text, which is what clears
        // searchKeyword and restores the search icon.
        requireView().findViewById<LinearLayout>(R.id.searchDrawableLyt)?.setOnClickListener {
            if (q.isNotEmpty()) {
                requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.setText("")
                requireView().findViewById<AutoCompleteTextView>(R.id.searchEdt)?.clearFocus()
                hideKeyboard()
            }
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus in the activity; any failure is only
     * printed.
     */
    private fun hideKeyboard() {
        try {
            val view = activity?.currentFocus
            view?.windowToken?.let { token ->
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On tablets setHasOptionsMenu is not called, so the toolbar add item is absent there and only
     * the add button adds tables.
     */
    private fun initUi(){
        val tablet = resources.getBoolean(R.bool.isTablet)
        val toolbar = mToolbar as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        if(!tablet)
            setHasOptionsMenu(true)

        requireView().findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.setHasFixedSize(true)
        requireView().findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()
        requireView().findViewById<FloatingActionButton>(R.id.addBtn)?.setOnClickListener {
            if (UserFunction.getInstance().addTableSetting)
                addTableAutomatically()
            else
                addTableDialog()
        }


    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so only one add
     * dialog is shown. addToBackStack lets Back pop it.
     */
    private fun addTableDialog(){
        activity?.supportFragmentManager?.let { fragmentManager ->
            val ft = fragmentManager.beginTransaction()
            val prev = fragmentManager.findFragmentByTag("dialog")
            if (prev != null)
                ft.remove(prev)
            ft.addToBackStack(null)
            // Create and show the dialog.
            val newFragment = DialogAddTableFragment()
            newFragment.show(ft, "dialog")
        }
    }

    /**
     * Only SUCCESS reacts, with a snackbar naming the new label (empty if the label is missing);
     * loading and error show nothing, and the list is not reloaded here.
     */
    private fun addTableAutomatically(){
        storeTableViewModel.addTableAutomatically().observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            when(it.status) {
                Resource.Status.LOADING -> {

                }
                Resource.Status.SUCCESS -> {
                    view?.let { v->
                        Snackbar.make(v,getString(R.string.success_add_table,(it.data?.label?: "")),Snackbar.LENGTH_LONG).show()
                    }
                }
                Resource.Status.ERROR -> {
                }
            }
        })
    }

    /**
     * Starts the refresh spinner and observes getAll() with the view lifecycle. SUCCESS rebuilds
     * itemList, ERROR swaps the grid for the error layout, and LOADING keeps the spinner on.
     */
    private fun loadData(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true
        storeTableViewModel.getAll().observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            when(it.status){
                Resource.Status.LOADING -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = true
                }
                Resource.Status.SUCCESS -> {
                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                    requireView().findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false
                    itemList.clear()
                    // Notifying right after clear means the grid is emptied even when the data
                    // turns out to be null or empty.
                    adapter.notifyDataSetChanged()
                    val data = it.data
                    if (data != null){
                        Timber.e("DATA TABLE ALL ${Gson().toJson(data)}")
                        if (data.isNotEmpty()){
                            val len = data.size
                            for(i in 0 until  len){
                                // An item is kept if its qr is non-empty or it has no idServer.
                                // For example, (qr "x", idServer 5) and (qr null, idServer null)
                                // are kept, but (qr "", idServer 7) is dropped. If every item is
                                // dropped, the grid is empty and no empty-state message is shown.
                                if(data[i].qr?.isNotEmpty() == true || data[i].idServer == null) {
                                    itemList.add(data[i])
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }else{
                            // A successful but empty list shows the empty-box message while the
                            // RecyclerView stays visible and empty.
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_empty_box)
                            requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.empty_table)
                        }
                    }else{
                        // A null payload on SUCCESS is reported with the JSON-parser error text.
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.failed_connect_icon)
                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.json_parser_error)
                    }
                }
                Resource.Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.isRefreshing = false
                    requireView().findViewById<AutofitRecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                    // Shows the resource's own error message in place of the hidden grid.
                    requireView().findViewById<TextView>(R.id.errorTxt)?.text = it.message
                }
            }
        })
    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE; download and share both depend on this result.
     */
    private fun checkPermission():Boolean{
        val permissionWriteCheck = ContextCompat.checkSelfPermission(requireContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return permissionWriteCheck == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The result is delivered to the host activity with this request code.
     */
    private fun requestPermission(){
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            64207)
    }

    /**
     * Downloads the QR through downloadImage using the same timestamped URL as the zoom dialog. On
     * a non-null URI it offers to open the image and also queues a DownloadManager copy into
     * public Downloads; on a null URI it shows a failure dialog. The file name is loginStoreName +
     * "_" + current millis + ".jpg", for example "Shop_1700000000000.jpg".
     */
    private fun downloadQrStore(item : QrPoint){
        val url = StringBuilder().apply {
            append(UserFunction.getInstance().assetUrl)
            append(item.qr)
            append("&t=")
            append(item.updatedTime)
        }.toString()

        Timber.e("URL:$url")

        val nameFile = "${UserFunction.getInstance().loginStoreName}_${Timestamp(System.currentTimeMillis()).time}.jpg"
        this@ManageTableFragment.downloadImage(url){ uri ->
            if(uri != null){
                // The callback may arrive off the main thread, so the dialog and the download
                // request are run on the UI thread.
                requireActivity().runOnUiThread {
                    ConfirmationDialog.Builder(requireContext())
                        .setTitle("Download QR Code")
                        .setDescription("Qr code successfully downloaded, do you want to direct to this file ?")
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener{
                            override fun setOnOkListener() {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = uri
                                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(uri,"image/*")
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            }

                            override fun setOnCancelListener() {

                            }
                        }).build().show()
                    // Queues a separate system download of the same URL, with a completion
                    // notification and no roaming. Failures here are only logged and do not affect
                    // the dialog already shown.
                    try {
                        val downloadUri = Uri.parse(url)
                        val request = DownloadManager.Request(downloadUri)
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setTitle("Download")
                            .setDescription("image downloading")
                            .setAllowedOverRoaming(false)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,nameFile)

                        val downloadManager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        downloadManager.enqueue(request)

                        Timber.e("sukses download dm")
                    }catch (e: Exception){
                        Timber.e("oerror dwonload dm: ${e.message}")
                    }
                }
            }else{
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle("Download QR Code")
                    .setDescription("Gagal melakukan download")
                    .build().show()
            }
        }


    }

    /**
     * Asks the media scanner to index the file so it appears in media apps; the scan callback is
     * ignored.
     */
    internal fun makeSureFile(file: File) {
        MediaScannerConnection.scanFile(
            requireContext(),
            arrayOf(file.toString()),
            null
        ) { _, _ -> }
    }

    /**
     * Clears the shared searchKeyword so a later screen does not start filtered. The isInitialized
     * guard covers a destroy that happens before initObject ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!this::storeTableViewModel.isInitialized) { return }
        this@ManageTableFragment.storeTableViewModel.searchKeyword.value = ""
    }
}
