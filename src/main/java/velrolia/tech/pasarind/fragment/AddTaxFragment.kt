/*
 * Shows a form for creating a tax, or for editing one when a tax id arrives in the arguments, with
 * a percentage field and a checklist of outlets the tax is assigned to. In edit mode the tax
 * detail loads first; it fills the fields and the list of assigned outlet ids, and then the outlet
 * list loads and ticks either those ids or the logged-in outlet. A text watcher keeps the
 * percentage field as digits followed by a percent sign and copies the digits into userInputTax.
 * Submitting collects the ticked outlet ids and sends a create or update request through
 * TaxViewModel. On success the tax and its store links are written to the local cache through the
 * same view model.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.Tax
import velrolia.tech.pasarind.database.model.TaxStore
import velrolia.tech.pasarind.extension.isNumeric
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.TaxViewModel

/**
 * Every LiveData here is observed with viewLifecycleOwner, so callbacks that touch views through
 * requireView run only while the fragment's view lifecycle is active.
 */
class AddTaxFragment : BaseFragment() {

    /**
     * Built in onActivityCreated over itemListOutlet and must not be used before that runs; its
     * click lambda flips the tapped outlet's isCheck flag.
     */
    private lateinit var adapterOutlet:SelectedOutletAdapter

    /**
     * Inflates the form layout; every field, list and label used later is looked up by id inside
     * this view.
     */
    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_tax,parent,false)

    /**
     * Read from a boolean resource; on tablets the layout's submit button is wired and the save
     * menu item gets an icon, while on other devices only the menu item triggers a save.
     */
    private var isTablet = false

    /**
     * Null means create mode; a value means edit mode, and it picks between createTax and
     * updateTax in submitData and between the two preselection rules in getListOutlet.
     */
    private var currentTaxId: String? = null
    /**
     * The adapter is handed this list by reference, so it is refilled in place with clear and
     * addAll; each Outlet's isCheck flag is the selection state.
     */
    private val itemListOutlet: ArrayList<Outlet> = ArrayList()
    /**
     * Outlet ids taken from the fetched tax's assignStore; in edit mode any outlet whose id is in
     * here starts ticked.
     */
    private val currrentOutletList:ArrayList<Int> = ArrayList()
    /**
     * Set once the detail request succeeds; fields live as long as the fragment instance, so a
     * rebuilt view skips the detail request and only reloads outlets.
     */
    private var alreadyGetDetail = false

    companion object {
        /**
         * Bundle key for the tax id, stored as a String and converted with toInt before the detail
         * request.
         */
        const val ARG_TAX_ID = "ARG_TAX_ID"
    }

    /**
     * Both view models come from the activity's ViewModelProvider, so they are shared with other
     * fragments of the same activity.
     */
    private lateinit var outletViewModel: OutletViewModel
    private lateinit var taxViewModel: TaxViewModel

    private var taxName = ""
    private var taxValue = ""
    /**
     * Digits of the percentage field without the percent sign, kept current by the text watcher;
     * this is the percentage sent in create and update requests, e.g. a field showing "12%" gives
     * "12".
     */
    private var userInputTax = ""

    /**
     * Ids of the ticked outlets, rebuilt from the isCheck flags on each submit and sent with the
     * request.
     */
    private var assignToStore = ArrayList<Int>()
    /**
     * TaxStore rows built from a successful response and handed to addAllTaxStore; cleared before
     * each rebuild.
     */
    private var itemListTaxStore = ArrayList<TaxStore>()

    /**
     * The adapter, view models and watcher are set up before loading starts, because getDetailTax
     * and getListOutlet write into them when results arrive.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Needed for onCreateOptionsMenu to be called, so the save item appears.
        setHasOptionsMenu(true)

        isTablet = resources.getBoolean(R.bool.isTablet)

        val toolbar = mToolbar as Toolbar

        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.page_add_tax)

        MyApplication.getInstance().getViewsByTag(
            requireContext(),
            requireView() as ViewGroup
        )

        // A missing bundle or a missing key leaves currentTaxId null, which keeps the fragment in
        // create mode.
        val bundle = this.arguments

        if (bundle != null) {
            if (bundle.containsKey(ARG_TAX_ID)) {
                currentTaxId = bundle.getString(ARG_TAX_ID)
            }
        }

        outletViewModel = ViewModelProvider(requireActivity())[OutletViewModel::class.java]
        taxViewModel = ViewModelProvider(requireActivity())[TaxViewModel::class.java]

        // On each tap the flag flips, all rows redraw and the ticked outlets are recounted; with
        // two ticked, tapping a third shows the counter text with "3", and unticking the last one
        // clears and hides the label.
        adapterOutlet = SelectedOutletAdapter(requireContext(),itemListOutlet) { _, item ->
            item.isCheck = !item.isCheck
            adapterOutlet.notifyDataSetChanged()

            // Same count and label update as calculateCheckStore, repeated inline here.
            var totalSelectedStore = 0
            for (i in itemListOutlet.indices) {

                if (itemListOutlet[i].isCheck){
                    totalSelectedStore++
                }
            }
            if (totalSelectedStore > 0) {
                requireView().findViewById<TextView>(R.id.selectedOutletTxt)?.text = getString(R.string.counter_selected_outlet, totalSelectedStore.toString())
                requireView().findViewById<TextView>(R.id.selectedOutletTxt)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.selectedOutletTxt)?.text = ""
                requireView().findViewById<TextView>(R.id.selectedOutletTxt)?.visibility = View.GONE
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapterOutlet
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()
        (requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Rewrites the field after every edit so the text is the digits followed by "%", with
        // values of 100 or more and leading zeros removed.
        requireView().findViewById<EditText>(R.id.taxValueEdt)?.addTextChangedListener(object: TextWatcher{

            override fun afterTextChanged(p0: Editable?) {

                // The percent sign is stripped before checking, e.g. "7%" typed as "75%" gives
                // "75".
                userInputTax = p0.toString().replace("%","")
                // detached while the text is rewritten so the change does not re-trigger this watcher
                requireView().findViewById<EditText>(R.id.taxValueEdt)?.removeTextChangedListener(this)

                // Three cases: empty input, input starting with "0", and input starting with any
                // other character.
                if (userInputTax.isNotEmpty()){
                    if (userInputTax.substring(0,1) != "0"){
                        // Values of 100 or more are refused: a toast shows and the last character
                        // is dropped, so "100" becomes "10" and the field shows "10%".
                        if (userInputTax.toFloat() >= 100){
                            Toast.makeText(
                                context,
                                getString(R.string.label_pajak_error),
                                Toast.LENGTH_SHORT
                            ).show()
                            userInputTax = userInputTax.substring(0,userInputTax.length -1)
                        }

                        // Only numeric text is written back with "%" appended; setTextKeepState
                        // keeps the cursor where it was across the rewrite.
                        if (userInputTax.isNumeric()){
                            requireView().findViewById<EditText>(R.id.taxValueEdt)?.setTextKeepState("$userInputTax%")
                        }

                    }else{
                        // A leading zero is dropped once more digits follow, so "05" becomes "5",
                        // while a lone "0" stays and shows as "0%".
                        if (userInputTax.length > 1){
                            if (userInputTax.substring(0,1) == "0") {
                                userInputTax = userInputTax.replaceFirst("0","")
                            }
                        }
                        requireView().findViewById<EditText>(R.id.taxValueEdt)?.setTextKeepState("$userInputTax%")
                    }
                }else{
                    // Empty input leaves just "%" in the field, so the sign is always present.
                    requireView().findViewById<EditText>(R.id.taxValueEdt)?.setTextKeepState("%")
                }
                // Reattached only after the rewrite, so the next user edit is handled again.
                requireView().findViewById<EditText>(R.id.taxValueEdt)?.addTextChangedListener(this)
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {}

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {}

        })

        // Only tablet layouts get this listener; the menu item covers saving everywhere.
        if (isTablet) {
            requireView().findViewById<Button>(R.id.submitBtn).setOnClickListener {
                submitData()
            }
        }

        // Edit mode fetches the detail first, and that fetch then loads the outlets; when the
        // detail is already fetched, only the outlets reload.
        if (currentTaxId != null) {
            if (!alreadyGetDetail) {
                getDetailTax(currentTaxId!!)
            } else {
                getListOutlet()
            }
        } else {
            getListOutlet()
        }
    }

    /**
     * Observes the tax detail for the numeric id; LOADING shows the loading dialog, ERROR swaps to
     * the error layout with the server message, and SUCCESS fills the form and then loads outlets
     * so preselection can see the assigned ids.
     */
    private fun getDetailTax(taxId: String) {
        taxViewModel.taxDetail(taxId.toInt()).observe(viewLifecycleOwner) {

            it?.let { resource ->

                when (resource.status) {

                    Resource.Status.SUCCESS -> {
                        alreadyGetDetail = true
                        Utils.hideLoadingDialog()

                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.VISIBLE

                        resource.data?.let { data ->
                            (activity as AppCompatActivity).supportActionBar?.title = data.name.toString()
                            requireView().findViewById<EditText>(R.id.taxNameEdt)?.setText(data.name.toString())
                            // Setting this text fires the percentage watcher, which fills
                            // userInputTax and appends "%", so saving without touching the field
                            // still sends the fetched percentage.
                            requireView().findViewById<EditText>(R.id.taxValueEdt)?.setText(data.percentage.toString())

                            // The assigned ids replace the previous list rather than being merged,
                            // and each id is read with !!.
                            data.assignStore?.let {assignStoreList->
                                currrentOutletList.clear()
                                for (i in assignStoreList.indices) {
                                    currrentOutletList.add(assignStoreList[i].id!!)
                                }
                            }

                            // Called inside the data block, so outlets load only when the detail
                            // carries data.
                            getListOutlet()
                        }
                    }

                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }

                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()

                        requireView().findViewById<LinearLayout>(R.id.successLyt)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE

                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = resource.message
                    }
                }
            }
        }
    }

    /**
     * Observes the outlet search and uses the inline progress bar rather than the dialog; a
     * missing payload or list shows a parser error, an empty list shows the empty-box message, and
     * a null resource only hides the progress bar.
     */
    private fun getListOutlet() {

        outletViewModel.search().observe(viewLifecycleOwner) {

            it?.let { resource ->

                when (resource.status) {

                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE

                        resource.data?.let { result ->

                            result.data?.let { outlets ->

                                if (outlets.isNotEmpty()) {

                                    // Replaced in place because the adapter holds this same list.
                                    itemListOutlet.clear()
                                    itemListOutlet.addAll(outlets)
                                    adapterOutlet.notifyDataSetChanged()

                                    requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE

                                    // Preselection follows the mode: the login outlet in create
                                    // mode, the tax's assigned outlets in edit mode.
                                    for (i in outlets.indices) {

                                        if (currentTaxId == null) {

                                            // Create mode ticks only the outlet whose id equals
                                            // the logged-in outlet id and stops scanning at that
                                            // first match.
                                            val loginOutletId  = UserFunction.getInstance().getLoginOutletId()
                                            if (loginOutletId == outlets[i].id){
                                                itemListOutlet[i].isCheck = true
                                                adapterOutlet.notifyDataSetChanged()
                                                calculateCheckStore()
                                                break
                                            }
                                        } else {
                                            // Edit mode ticks every outlet whose id appears in
                                            // currrentOutletList; indexOf >= 0 acts as a
                                            // membership test.
                                            if (currrentOutletList.indexOf(outlets[i].id!!) >= 0){
                                                itemListOutlet[i].isCheck = true
                                                adapterOutlet.notifyDataSetChanged()
                                            }
                                        }

                                        // Recounts after each outlet so the label matches the
                                        // ticks set so far.
                                        calculateCheckStore()
                                    }

                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                                    requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_empty_box)
                                    requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.empty_tax)
                                }
                            } ?: run {
                                // Reached when the payload exists but its outlet list is null.
                                requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                                requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_error_connection)
                                requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.json_parser_error)
                            }

                        } ?: run {
                            // Reached when the resource has no payload at all.
                            requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                            requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg)?.setImageResource(R.drawable.ic_error_connection)
                            requireView().findViewById<TextView>(R.id.errorStoreTxt)?.text = getString(R.string.json_parser_error)
                        }
                    }

                    Resource.Status.LOADING -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
                    }

                    Resource.Status.ERROR -> {
                        // A failed request hides the list and shows the connection error icon and
                        // text.
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorStoreLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
                        requireView().findViewById<AppCompatImageView>(R.id.errorStoreIconImg).setImageResource(R.drawable.ic_error_connection)
                        requireView().findViewById<TextView>(R.id.errorStoreTxt).text = getString(R.string.failed_connect)
                    }
                }
            } ?: run {
                // A null resource only hides the progress bar and leaves the rest of the layout
                // unchanged.
                requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
            }
        }
    }

    /**
     * Counts ticked outlets and shows the counter label with that number, e.g. 2 ticked gives the
     * text with "2"; with 0 the label's text is cleared and it is hidden.
     */
    private fun calculateCheckStore() {
        var totalSelectedStore = 0
        val size = itemListOutlet.size
        for (i in 0 until size){
            if (itemListOutlet[i].isCheck) totalSelectedStore++
        }

        if (totalSelectedStore > 0) {

            requireView().findViewById<TextView>(R.id.selectedOutletTxt)?.text = getString(R.string.counter_selected_outlet, totalSelectedStore.toString())
            requireView().findViewById<TextView>(R.id.selectedOutletTxt)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.selectedOutletTxt)?.text = ""
            requireView().findViewById<TextView>(R.id.selectedOutletTxt)?.visibility = View.GONE
        }
    }

    /**
     * Adds one save item with group, id and order all 1; the id 1 is what onOptionsItemSelected
     * matches, and Html.fromHtml turns the leading entity into a non-breaking space before the
     * label.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val mMenuItem = menu.add(1, 1, 1, Html.fromHtml("&nbsp; " + getString(R.string.save_toolbar_menu)))

        if (isTablet) {
            mMenuItem.setIcon(R.drawable.ic_save_white_24dp)
        }

        // Shown in the bar when there is room, with its text even when it has an icon.
        mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Item id 1, the save item added in onCreateOptionsMenu, starts submitData.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            1 -> {
                submitData()
            }
        }
        return true
    }

    /**
     * Hides the keyboard, reads the name, collects the ticked outlet ids and sends a create or
     * update request depending on currentTaxId; LOADING shows the loading dialog, ERROR shows a
     * DialogCustom with the server message, and SUCCESS shows a dialog whose OK pops the back
     * stack and then writes the local cache.
     */
    private fun submitData() {
        clearFocus()

        taxName = requireView().findViewById<EditText>(R.id.taxNameEdt).trim()
        taxValue = userInputTax.split("%").toString()
        taxValue = requireView().findViewById<EditText>(R.id.taxValueEdt).trim()

        // Rebuilt from the current flags on every submit; each outlet id is read with !!.
        assignToStore.clear()
        for (i in itemListOutlet.indices) {
            if (itemListOutlet[i].isCheck) assignToStore.add(itemListOutlet[i].id!!)
        }

        if (currentTaxId == null) {

            // The percentage argument is userInputTax, the digits kept by the watcher rather than
            // the field's text.
            taxViewModel.createTax(taxName, userInputTax, assignToStore).observe(viewLifecycleOwner) {

                it?.let { resource ->

                    when (resource.status) {

                        Resource.Status.SUCCESS -> {

                            Utils.hideLoadingDialog()

                            // The dialog is only shown here; the cache writes below run right away
                            // without waiting for OK.
                            AlertDialog.Builder(requireContext())
                                .setMessage(getString(R.string.success_add_tax))
                                .setPositiveButton(getString(R.string.btn_dialog_ok)) { _, _ ->
                                    findNavController().popBackStack()
                                }
                                .show()


                            // The cached Tax keeps only id, name and percentage from the response,
                            // with all other fields null; store links go into separate TaxStore
                            // rows.
                            taxViewModel.addTaxById(Tax().apply {
                                id = resource.data?.id
                                accountId = null
                                created = null
                                entryTime = null
                                name = resource.data?.name
                                percentage = resource.data?.percentage
                                updatedTime = null
                                version = null
                                assignStore = null
                            })

                            val resultStore = resource.data?.assignStore
                            itemListTaxStore.clear()

                            // One TaxStore row per ticked outlet, taking the store id from the
                            // i-th entry of the response's assignStore and marking it active.
                            for (i in assignToStore.indices){
                                itemListTaxStore.add(TaxStore().apply {
                                    storeId = resultStore!![i].id
                                    taxId = resource.data?.id
                                    active = true
                                })
                            }

                            taxViewModel.addAllTaxStore(itemListTaxStore)
                        }

                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()

                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.page_add_tax))
                                .setDescription(resource.message)
                                .setStatus(false)
                                .build().show()
                        }
                    }
                }
            }
        } else {

            // Update sends the id as a String along with the same name, percentage digits and
            // outlet ids as create.
            taxViewModel.updateTax(currentTaxId.toString(), taxName, userInputTax, assignToStore).observe(viewLifecycleOwner) {

                it?.let { resource ->

                    when (resource.status) {

                        Resource.Status.SUCCESS -> {

                            // Using the response id, the local store links are deleted first and
                            // then the tax row, before the tax is read back below.
                            resource.data?.id?.toInt()?.let {
                                taxViewModel.deleteTaxStoreById(it)
                                taxViewModel.deleteTaxById(it)
                            }

                            Utils.hideLoadingDialog()

                            AlertDialog.Builder(requireContext())
                                .setMessage(getString(R.string.success_saved_data))
                                .setPositiveButton(getString(R.string.btn_dialog_ok)) { _, _ ->
                                    findNavController().popBackStack()
                                }
                                .show()

                            // When the lookup yields null, as after the deletion above, the tax
                            // and its store links are rebuilt from the response the same way as
                            // the create path; an existing row leads to no write.
                            taxViewModel.getTaxById(resource.data?.id.toString()).observe(viewLifecycleOwner) { taxData ->
                                if (taxData == null){
                                    val tax = Tax()
                                    tax.id = resource.data!!.id
                                    tax.accountId = null
                                    tax.created = null
                                    tax.entryTime = null
                                    tax.name = resource.data!!.name
                                    tax.percentage = resource.data!!.percentage
                                    tax.updatedTime = null
                                    tax.version = null
                                    tax.assignStore = null

                                    taxViewModel.addTaxById(tax)

                                    val resultStore = resource.data!!.assignStore
                                    itemListTaxStore.clear()

                                    for (i in assignToStore.indices){

                                        val taxStoreObject = TaxStore()
                                        taxStoreObject.storeId = resultStore!![i].id
                                        taxStoreObject.taxId = resource.data!!.id
                                        taxStoreObject.active = true

                                        itemListTaxStore.add(taxStoreObject)
                                    }

                                    taxViewModel.addAllTaxStore(itemListTaxStore)
                                }
                            }
                        }

                        Resource.Status.LOADING -> {
                            Utils.showLoadingDialog(requireContext())
                        }

                        Resource.Status.ERROR -> {
                            Utils.hideLoadingDialog()
                            DialogCustom.Builder(requireContext())
                                .setTitle(getString(R.string.page_add_tax))
                                .setDescription(resource.message)
                                .setStatus(false)
                                .build().show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus, printing and ignoring any exception so
     * submission still goes on, then removes focus from both fields.
     */
    private fun clearFocus() {
        activity?.let {
            try {
                val view = it.currentFocus

                // With no focused view there is no window token, so the keyboard step is skipped.
                if (view != null) {
                    val imm: InputMethodManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<EditText>(R.id.taxNameEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.taxValueEdt)?.clearFocus()
    }
}
