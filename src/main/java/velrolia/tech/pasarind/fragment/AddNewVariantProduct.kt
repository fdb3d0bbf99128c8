/*
 * Form screen that creates a new product variant or edits an existing one, then hands the result
 * to the activity-scoped ProductOutletViewModel and pops back. initData reads the arguments into
 * private fields, either from a full Variant or from separate keys. initUi copies those fields
 * into the views, and fetchFormData reads the views back when the toolbar save item is tapped,
 * after which validatingData gates the save. getListOutlet loads outlets asynchronously into
 * itemListOutlet, the same list object the SelectedOutletAdapter renders, so checked state and
 * per-outlet stock live on the Outlet objects themselves. The stock-availability switch drives
 * unlimitedStock, which decides whether a product unit is required and whether minimum stock and
 * per-outlet stock are kept.
 */
package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.SelectedOutletAdapter
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.Account
import velrolia.tech.pasarind.database.model.AssignStore
import velrolia.tech.pasarind.database.model.Outlet
import velrolia.tech.pasarind.database.model.ProductUnit
import velrolia.tech.pasarind.database.model.Variant
import velrolia.tech.pasarind.extension.addIdrFormatEvent
import velrolia.tech.pasarind.extension.addThousandFormat
import velrolia.tech.pasarind.extension.intVal
import velrolia.tech.pasarind.extension.trim
import velrolia.tech.pasarind.fragment.dialog.DialogSelectProductUnit
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductUnitViewModel
import timber.log.Timber

/**
 * Works in two modes chosen by the arguments: edit mode when ARG_CURRENT_VARIANT holds a Variant,
 * add mode otherwise. currentVariant being null or not also decides whether the delete button
 * shows and whether save calls addVariant or editVariant.
 */
class AddNewVariantProduct : BaseFragment() {
    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of the same activity that
     * asks for it gets this instance; saving and deleting go through its variants data rather than
     * through a fragment result.
     */
    internal lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var productUnitViewModel: ProductUnitViewModel
    private lateinit var outletViewModel: OutletViewModel
    /**
     * Built over itemListOutlet itself, so getListOutlet must refill that list in place rather
     * than replace the field, or the adapter would keep showing the old list.
     */
    private lateinit var adapterOutlet: SelectedOutletAdapter

    private var variantName: String? = null
    private var description: String? = null
    private var capitalPrice: Int? = null
    private var sellingPrice: Int? = null
    private var sku: String? = null
    private var selectedProductUnit: ProductUnit? = null
    private var minimumStock: Int? = null
    private var totalStock: Int? = null
    /**
     * Starts true but is overwritten in initData whenever arguments exist; Bundle.getBoolean
     * yields false for a missing key, so an add-mode launch without ARG_UNLIMITED_STOCK starts
     * with stock tracking on.
     */
    private var unlimitedStock = true
    private var hasRecipe = false
    /**
     * Index into productOutletViewModel.variants; editing needs it, and a save in edit mode
     * without it shows an error dialog instead of saving.
     */
    private var currentVariantPosition: Int? = null
    private var currentVariant: Variant? = null
    private var notifMinimumStock: Boolean? = null
    /**
     * True only when at least one outlet passed in the arguments carries isAssign; when true,
     * initUi hides the stock-availability row.
     */
    private var isAssign = false
    private var isTablet = false
    private var shareSocialMediaURL: String? = null
    private var productUrl: String? = null
    private var selectedOutletArgument: List<Outlet>? = null
    /**
     * selectedOutletId and selectedOutletStock are filled in the same order, so index i of both
     * describes the same outlet.
     */
    private var selectedOutletId = ArrayList<Int>()
    private var selectedOutletStock = ArrayList<Int?>()
    private var selectedOutlet = ArrayList<Outlet>()
    /**
     * Rebuilt from the checked outlets on every save attempt and passed into the Variant as its
     * outlet-to-stock pairs.
     */
    private var assignStore = ArrayList<AssignStore>()
    private var itemListOutlet = ArrayList<Outlet>()
    /**
     * Null means no tooltip is shown; the info click creates and shows one when null and dismisses
     * and clears it otherwise.
     */
    private var tooltip: SimpleTooltip? = null

    override fun provideYourFragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_new_variant_product, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // init runs here rather than in onCreate because every step uses requireView() and the
        // activity's view models.
        init()
    }

    private fun init() {
        // Order matters: initObject creates the adapter that eventUi's select-all listener uses,
        // initData must set currentVariant before eventUi decides delete-button and switch state,
        // and initUi runs last so its switch changes fire the listeners eventUi attached.
        initObject()
        initData()
        eventUi()
        initUi()
    }

    private fun initObject() {
        productOutletViewModel = ViewModelProvider(requireActivity()).get(ProductOutletViewModel::class.java)
        productUnitViewModel = ViewModelProvider(requireActivity()).get(ProductUnitViewModel::class.java)
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)

        // The click callback flips the tapped outlet's isCheck and redraws the whole list; the
        // checked flags are read again in fetchFormData at save time.
        adapterOutlet = SelectedOutletAdapter(requireContext(), itemListOutlet) { _, item ->
            item.isCheck = !item.isCheck
            adapterOutlet.notifyDataSetChanged()
        }
    }

    private fun initData() {
        arguments?.let {
            // Every field takes the Variant's value first and falls back to the separate argument
            // key only when the Variant or that property is null.
            currentVariant = if (it.containsKey(ARG_CURRENT_VARIANT))
                it.getParcelable(ARG_CURRENT_VARIANT)
            else null
            sku = currentVariant?.sku ?: it.getString(ARG_SKU)
            unlimitedStock = currentVariant?.unlimited ?: it.getBoolean(ARG_UNLIMITED_STOCK)
            hasRecipe = currentVariant?.hasRecipe ?: it.getBoolean(ARG_HAS_RECIPE)
            notifMinimumStock = currentVariant?.sendMinStockNotif ?: it.getBoolean(ARG_NOTIF_MINIMUM_STOCK)
            selectedProductUnit = currentVariant?.productUnit ?: it.getParcelable(ARG_PRODUCT_UNIT)
            variantName = currentVariant?.name
            description = currentVariant?.description
            currentVariantPosition = if (it.containsKey(ARG_CURRENT_VARIANT_POSITION))
                it.getInt(ARG_CURRENT_VARIANT_POSITION)
            else null

            // containsKey guards these numeric reads because Bundle.getInt returns 0 for a missing
            // key; without it an absent price or minimum stock would show as 0 instead of an empty
            // field.
            capitalPrice = currentVariant?.capitalPrice
                ?: (if (it.containsKey(ARG_CAPITAL_PRICE)) it.getInt(ARG_CAPITAL_PRICE) else null)
            sellingPrice = currentVariant?.sellingPrice
                ?: (if (it.containsKey(ARG_SELLING_PRICE)) it.getInt(ARG_SELLING_PRICE) else null)
            minimumStock = currentVariant?.minStockNotif
                ?: (if (it.containsKey(ARG_MINIMUM_STOCK)) it.getInt(ARG_MINIMUM_STOCK) else null)
            shareSocialMediaURL = currentVariant?.socialPaymentUrl
                ?: (if (it.containsKey(ARG_SHARE_SOCIAL_MEDIA_URL)) it.getString(ARG_SHARE_SOCIAL_MEDIA_URL) else null)
            productUrl = currentVariant?.productUrl
                ?: (if (it.containsKey(ARG_PRODUCT_URL)) it.getString(ARG_PRODUCT_URL) else null)

            // Outlets come from the edited Variant's assignOutlet, or else from
            // ARG_SELECTED_OUTLET_ID, which holds Parcelable Outlet objects rather than bare ids.
            selectedOutletArgument = currentVariant?.assignOutlet
                ?: (if (it.containsKey(ARG_SELECTED_OUTLET_ID))
                    it.getParcelableArrayList(ARG_SELECTED_OUTLET_ID)
                else null)
            selectedOutletArgument?.forEach { outlet ->
                selectedOutletId.add(outlet.id!!)
                selectedOutletStock.add(outlet.stock)
            }
            // The let lambda ends in an assignment, so it yields Unit when the list exists and the
            // whole expression is null only when no outlet list was passed; isAssign is therefore
            // true only if some passed outlet has isAssign set, and false otherwise.
            if (selectedOutletArgument?.let { outlets ->
                    val assignedOutlets = outlets.filter { it.isAssign }
                    isAssign = assignedOutlets.isNotEmpty()
                } == null) isAssign = false
        }
    }

    private fun eventUi() {
        // Toggles the minimum-stock help tooltip; the tooltip field doubles as the shown or hidden
        // flag.
        requireView().findViewById<LinearLayout>(R.id.minimumStockInfo)?.setOnClickListener {
            if (tooltip == null) {
                createTooltip()
                tooltip?.show()
            } else {
                tooltip?.dismiss()
                tooltip = null
            }
        }
        // Tapping the row flips the switch, which fires the listener below, so row and switch
        // behave the same.
        requireView().findViewById<LinearLayout>(R.id.moreDescLyt)?.setOnClickListener {
            requireView().findViewById<SwitchCompat>(R.id.moreDescSwitch)?.let { switchView -> switchView.isChecked = !switchView.isChecked }
        }
        requireView().findViewById<SwitchCompat>(R.id.moreDescSwitch)?.setOnCheckedChangeListener { _, b ->
            if (b) {
                requireView().findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.noPrimaryFormLyt)?.visibility = View.GONE
            }
        }
        // Edit mode opens the extra-details section at once; the listener above is already
        // attached, so this also makes noPrimaryFormLyt visible.
        if (currentVariant != null) {
            requireView().findViewById<SwitchCompat>(R.id.moreDescSwitch)?.isChecked = true
        }
        // checkedFun is a property initialised at construction, so it already exists when this
        // runs.
        requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.setOnCheckedChangeListener(checkedFun)
        // Row tap mirrors a switch tap and goes through checkedFun the same way.
        requireView().findViewById<LinearLayout>(R.id.stockAvailability)?.setOnClickListener {
            requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch).isChecked = !requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch).isChecked
        }
        // Hides the keyboard and clears field focus before the unit dialog opens over the form.
        requireView().findViewById<RelativeLayout>(R.id.productUnitLyt)?.setOnClickListener {
            clearFocus()
            selectUnitDialog()
        }
        // The two price fields and the minimum-stock field get live formatting; fetchFormData
        // later reads them back through intVal.
        requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.addIdrFormatEvent()
        requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.addIdrFormatEvent()
        requireView().findViewById<EditText>(R.id.minimumStockEdt)?.addThousandFormat()
        // A tap on the trailing drawable of the SKU field opens the barcode scanner
        requireView().findViewById<EditText>(R.id.skuEdt)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP)
                // compoundDrawables[2] is the right-hand drawable, so the tap counts only when it
                // lands in the strip as wide as that icon at the field's end; returning true
                // consumes that release, and false lets any other touch edit the text normally.
                if (event.x >= (requireView().findViewById<EditText>(R.id.skuEdt).right - requireView().findViewById<EditText>(R.id.skuEdt).compoundDrawables[2].bounds.width())) {
                    findNavController().navigate(R.id.barcodeFragment)
                    return@setOnTouchListener true
                }
            return@setOnTouchListener false
        }
        // Delete is offered only in edit mode, and only owner accounts see the button; other roles
        // keep it at its layout visibility.
        currentVariant?.let { variant ->
            if (UserFunction.instance.accountTypeId == Account.AccountType.ROLE_OWNER.accountTypeId)
                requireView().findViewById<Button>(R.id.deleteBtn)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.deleteBtn)?.setOnClickListener {
                // A variant with a recipe is never deleted here; an error dialog explains why and
                // nothing changes.
                if (currentVariant?.hasRecipe == true) {
                    DialogCustom
                        .Builder(requireContext())
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_delete_variant))
                        .setDescription(getString(R.string.dialog_content_cannot_delete_variant_recipes))
                        .build().show()
                } else {
                    ConfirmationDialog
                        .Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_delete_variant))
                        .setDescription(getString(R.string.dialog_description_delete_variant))
                        .setOkText(getString(R.string.btn_dialog_default_yes))
                        .setCancelText(getString(R.string.btn_dialog_default_no))
                        .setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun setOnOkListener() {
                                // Deletes through the shared view model and leaves the screen at
                                // once, without waiting for any result.
                                productOutletViewModel.deleteVariant(variant)
                                findNavController().popBackStack()
                            }

                            override fun setOnCancelListener() {
                            }
                        })
                        .build().show()
                }
            }
        } ?: run {
            // Add mode has nothing to delete, so the button is removed from the layout.
            requireView().findViewById<Button>(R.id.deleteBtn)?.visibility = View.GONE
        }
        // Sets every outlet's checked flag to the box's state and swaps its label between
        // select-all and unselect-all.
        requireView().findViewById<CheckBox>(R.id.selectAll)?.setOnCheckedChangeListener { _, b ->
            itemListOutlet.forEach {
                it.isCheck = b
            }
            adapterOutlet.notifyDataSetChanged()
            if (b)
                requireView().findViewById<CheckBox>(R.id.selectAll)?.text = getString(R.string.unselect_all)
            else
                requireView().findViewById<CheckBox>(R.id.selectAll)?.text = getString(R.string.select_all)
        }
    }

    private fun initUi() {
        // isTablet is read here but used in onCreateOptionsMenu; because setHasOptionsMenu ran
        // before init, the menu may be built before this is set.
        isTablet = resources.getBoolean(R.bool.isTablet)
        (activity as AppCompatActivity).setSupportActionBar(mToolbar as Toolbar)
        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.page_add_variant))
        }

        // Applies the app-wide per-tag view treatment to the whole inflated form before fields are
        // filled.
        MyApplication.instance.getViewsByTag(requireContext(), requireView() as ViewGroup)
        // In edit mode the variant name also becomes the toolbar title, replacing the generic
        // add-variant title.
        variantName?.let {
            (activity as AppCompatActivity).supportActionBar?.setTitle(it)
            requireView().findViewById<EditText>(R.id.variantNameEdt)?.setText(it)
        }
        description?.let {
            requireView().findViewById<EditText>(R.id.descriptionEdt)?.setText(it)
        }
        capitalPrice?.let {
            requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.setText(it.toString())
        }
        // Recipe variants have no capital price input, so the field and its spacer are hidden; an
        // edited capital price is still set into the hidden field and read back on save.
        if(hasRecipe) {
            requireView().findViewById<View>(R.id.capitalPriceLyt).visibility = View.GONE
            requireView().findViewById<View>(R.id.capitalPriceSpacer)?.visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.capitalPriceLyt).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.capitalPriceSpacer)?.visibility = View.VISIBLE
        }
        sellingPrice?.let {
            requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.setText(it.toString())
        }
        sku?.let {
            requireView().findViewById<EditText>(R.id.skuEdt)?.setText(it)
        }
        // Checked means stock is tracked; this may fire checkedFun, which empties the
        // minimum-stock field, so minimum stock is filled only afterwards.
        requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.isChecked = !unlimitedStock
        // Recipe variants and variants with assigned outlets cannot change stock mode, so the row
        // is hidden while the switch keeps the loaded value.
        if (hasRecipe || isAssign) {
            requireView().findViewById<LinearLayout>(R.id.stockAvailability)?.visibility =
                View.GONE
            requireView().findViewById<SwitchCompat>(R.id.stockAvailabilitySwitch)?.isChecked =
                !unlimitedStock
        }
        minimumStock?.let {
            requireView().findViewById<EditText>(R.id.minimumStockEdt)?.setText(it.toString())
        }
        notifMinimumStock?.let {
            requireView().findViewById<CheckBox>(R.id.notifMinimumStockCheckbox)?.isChecked = it
        }
        // Shows the loaded unit's name, or blanks the label when there is none.
        selectedProductUnit?.let {
            requireView().findViewById<TextView>(R.id.productUnitTxt)?.text = it.name
            Timber.e("MARLOW - 1")
        } ?: run {
            requireView().findViewById<TextView>(R.id.productUnitTxt)?.text = ""
            Timber.e("MARLOW - 2")
        }
        // A unit posted to the activity-scoped ProductUnitViewModel replaces the current one and
        // its label; a null value leaves both unchanged.
        productUnitViewModel.selectedProductUnit.observe(viewLifecycleOwner, { productUnit ->
            productUnit?.let {
                selectedProductUnit = null
                selectedProductUnit = it
                requireView().findViewById<TextView>(R.id.productUnitTxt)?.text = it.name
                Timber.e("MARLOW - 3")
            } ?: run {
                Timber.e("MARLOW - 4")
            }
        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.adapter = adapterOutlet
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.itemAnimator = DefaultItemAnimator()
        (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Starts the outlet load; results arrive later through the observer and fill
        // itemListOutlet.
        getListOutlet()
        // The outlet list switch is turned on only when outlets were preselected and
        // itemListOutlet holds more than one outlet. getListOutlet repeats this check once the
        // list arrives.
        if (selectedOutletId.size > 0) {
            if(itemListOutlet.size>1)
                requireView().findViewById<SwitchCompat>(R.id.outletListSwitch)?.isChecked = true
        }
    }

    private fun clearFocus() {
        // Hides the soft keyboard for whichever view currently holds focus; a failure is only
        // printed so the caller still proceeds.
        try {
            activity?.let {
                if (it.currentFocus != null) {
                    val inputManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(it.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only the five text fields lose focus here; the minimum-stock field keeps its focus.
        requireView().findViewById<EditText>(R.id.variantNameEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.descriptionEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.capitalPriceEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.sellingPriceEdt)?.clearFocus()
        requireView().findViewById<EditText>(R.id.skuEdt)?.clearFocus()
    }

    private fun selectUnitDialog() {
        // Does nothing if the fragment is no longer attached to an activity.
        val fm: FragmentManager? = activity?.supportFragmentManager
        if (fm != null) {
            val ft: FragmentTransaction = fm.beginTransaction()
            val prev: Fragment? = fm.findFragmentByTag("DialogSelectProductUnit")
            // Removes an earlier unit dialog with the same tag so a second tap never stacks two
            // copies.
            if (prev != null) {
                ft.remove(prev)
            }
            // Back-stack entry lets the back button close the dialog instead of leaving this
            // screen.
            ft.addToBackStack(null)
            val dialogFragment: DialogFragment = DialogSelectProductUnit.newInstance()
            dialogFragment.show(ft, "DialogSelectProductUnit")
        }
    }

    private fun createTooltip() {
        // Built anew each time the info row opens it; tapping inside or outside the tooltip
        // dismisses it.
        tooltip = SimpleTooltip.Builder(context)
            .anchorView(requireView().findViewById<LinearLayout>(R.id.minimumStockInfo))
            .text("Batas minimum stock yang harus tersedia")
            .gravity(Gravity.TOP)
            .animated(false)
            .dismissOnOutsideTouch(true)
            .dismissOnInsideTouch(true)
            .showArrow(false)
            .contentView(R.layout.layout_tooltips, R.id.tooltipTxt)
            .build()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Group, item id and order are all 1; onOptionsItemSelected matches id 1 as the save
        // action, and the HTML non-breaking space pads the label off its icon.
        menu.add(1,1,1, Html.fromHtml("&nbsp; ${getString(R.string.save_toolbar_menu)}")).apply {
            // Only tablets get an icon; on phones the item shows as text.
            if(isTablet) setIcon(R.drawable.ic_save_white_24dp)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save flow: read the form, validate, build a Variant, add or edit through the view model,
        // then pop back; any validation failure leaves the user on the form.
        if(item.itemId == 1) {
            clearFocus()
            fetchFormData()
            if (validatingData()) {
                // The first argument is the id: in edit mode it is the edited variant's id,
                // otherwise list[position].id if position is in range, e.g. position 2 in a 3-item
                // list gives the third variant's id while position 3 gives null; with no position
                // it is null.
                val tempVariant = Variant(
                    currentVariantPosition?.let {
                        productOutletViewModel.variants.value?.let { list ->
                            if (currentVariant != null) currentVariant?.id
                            else if (list.isNotEmpty() && it < list.size) list[it].id else null
                        }
                    },
                    variantName,
                    sellingPrice,
                    capitalPrice,
                    sku,
                    description,
                    unlimitedStock,
                    hasRecipe,
                    selectedProductUnit?.id,
                    selectedOutlet.let {
                        // Total stock is the sum of the checked outlets' stock with null counted
                        // as 0, e.g. outlets with 5, null and 3 give 8.
                        var stock = 0
                        it.forEach { asn ->
                            stock+=asn.stock ?:0
                        }
                        stock
                    },
                    minimumStock,
                    notifMinimumStock,
                    selectedProductUnit,
                    selectedOutlet,
                    assignStore,
                    shareSocialMediaURL,
                    productUrl
                )
                // currentVariant decides add versus edit; the position is needed only for edit.
                if (currentVariant == null) {
                    productOutletViewModel.addVariant(tempVariant)
                } else {
                    currentVariantPosition?.let {
                        productOutletViewModel.editVariant(it, tempVariant)
                    } ?: run {
                        DialogCustom
                            .Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.err_dialog_title_error))
                            .setDescription(getString(R.string.err_dialog_empty_variant_info))
                            .build().show()
                        // Returning here keeps the user on the form so the missing position does
                        // not pop the screen.
                        return true
                    }

                }
                findNavController().popBackStack()
            }
        }
        // Always reports the item as handled, including menu items other than save.
        return true
    }

    /**
     * Checks run in this order and stop at the first failure, each showing its own dialog: name
     * present, selling price non-null and non-zero, a product unit when stock is tracked, then at
     * least one checked outlet.
     */
    private fun validatingData(): Boolean {
        if (variantName == null || variantName?.isEmpty() == true) {
            DialogCustom
                .Builder(requireContext())
                .setTitle(getString(R.string.page_add_variant))
                .setDescription(getString(R.string.err_dialog_empty_variant_name))
                .setStatus(false)
                .build().show()
            return false
        } else if (sellingPrice == null || sellingPrice == 0) {
            DialogCustom
                .Builder(requireContext())
                .setTitle(getString(R.string.page_add_variant))
                .setDescription(getString(R.string.err_dialog_empty_variant_selling_price))
                .setStatus(false)
                .build().show()
            return false
        } else if (!unlimitedStock && selectedProductUnit == null) {
            DialogCustom
                .Builder(requireContext())
                .setTitle(getString(R.string.page_add_variant))
                .setDescription(getString(R.string.err_dialog_empty_product_unit))
                .setStatus(false)
                .build().show()
            return false
        } else if (selectedOutlet.isEmpty()) {
            DialogCustom
                .Builder(requireContext())
                .setTitle(getString(R.string.page_add_variant))
                .setDescription(getString(R.string.err_dialog_empty_outlet_selected))
                .setStatus(false)
                .build().show()
            return false
        }

        return true
    }

    private fun fetchFormData() {
        // Both optional numbers are null when their field is blank, so an empty field is not
        // stored as 0; the selling price is read directly and validatingData rejects it if null or
        // 0.
        variantName = requireView().findViewById<EditText>(R.id.variantNameEdt).trim()
        capitalPrice = if (requireView().findViewById<EditText>(R.id.capitalPriceEdt).trim().isNotEmpty()) requireView().findViewById<EditText>(R.id.capitalPriceEdt).intVal else null
        sellingPrice = requireView().findViewById<EditText>(R.id.sellingPriceEdt).intVal
        sku = requireView().findViewById<EditText>(R.id.skuEdt).trim()
        description = requireView().findViewById<EditText>(R.id.descriptionEdt).trim()
        minimumStock = if (requireView().findViewById<EditText>(R.id.minimumStockEdt).trim().isNotEmpty()) requireView().findViewById<EditText>(R.id.minimumStockEdt).intVal else null
        notifMinimumStock = requireView().findViewById<CheckBox>(R.id.notifMinimumStockCheckbox)?.isChecked
        // Unlimited stock forces minimum stock to 0 and the low-stock notification off, whatever
        // the fields showed.
        if (unlimitedStock) {
            minimumStock = 0
            notifMinimumStock = false
        }
        // The selection lists are cleared and rebuilt from the outlets' checked flags, so a save
        // attempt reflects only what is checked now, not the launch arguments.
        selectedOutlet.clear()
        selectedOutletId.clear()
        selectedOutletStock.clear()
        assignStore.clear()
        itemListOutlet.forEach {
            if (it.isCheck) {
                it.stock?.let { itStock ->
                    if(totalStock == null) totalStock =0
                    totalStock = (totalStock ?:0)+itStock
                }
                // Throws if a checked outlet has a null id; assignStore pairs each checked
                // outlet's id with its current stock, which may be null.
                assignStore.add(AssignStore(it.id!!, it.stock))
                selectedOutlet.add(it)
                selectedOutletId.add(it.id!!)
                selectedOutletStock.add(it.stock)
            }
        }
    }

    /**
     * Runs on every change of the stock switch: it empties the minimum-stock field, sets
     * unlimitedStock to the switch's inverse, shows or hides the stock inputs and tells the
     * adapter the new mode.
     */
    private val checkedFun = CompoundButton.OnCheckedChangeListener { _, b ->
        requireView().findViewById<EditText>(R.id.minimumStockEdt)?.setText("")
        if (b) {
            requireView().findViewById<LinearLayout>(R.id.checkedStockLyt)?.visibility=View.VISIBLE
            unlimitedStock = false
        } else {
            requireView().findViewById<LinearLayout>(R.id.checkedStockLyt)?.visibility=View.GONE
            unlimitedStock = true
        }
        // Turning stock tracking off wipes every outlet's stock, so turning it on again starts
        // with empty stock values.
        if(!b) {
            itemListOutlet.forEach {
                it.stock = null
            }
        }
        // The guard skips the adapter update if the switch fires before initObject has created the
        // adapter.
        if (this::adapterOutlet.isInitialized) {
            adapterOutlet.unlimited = unlimitedStock
            adapterOutlet.notifyDataSetChanged()
        }
    }

    private fun getListOutlet() {
        // The observer is tied to the view lifecycle, so it is removed with the view; each
        // emission redraws the loading, list or error state.
        outletViewModel.search().observe(viewLifecycleOwner, { it ->
            it?.let { res ->
                when (res.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        val ls = res.data?.data
                        ls?.let { items ->
                            if (items.isNotEmpty()) {
                                // With preselected outlets, matching ones by id get checked and
                                // take the passed stock and isAssign; outlets not passed stay as
                                // loaded.
                                selectedOutletArgument?.let { oL ->
                                    items.forEach { outlet ->
                                        val oT = oL.let { find ->
                                            find.firstOrNull { f ->
                                                f.id == outlet.id
                                            }
                                        }
                                        oT?.let {
                                            outlet.isCheck = true
                                            outlet.stock = it.stock
                                            outlet.isAssign = it.isAssign
                                        }
                                    }
                                } ?: run {
                                    // Without preselected outlets only the outlet the user is
                                    // logged into starts checked.
                                    items.forEach { outlet ->
                                        val id = UserFunction.instance.loginOutletId
                                        val oT = id.let { ids ->
                                            outlet.id == ids
                                        }
                                        oT.run {
                                            if (this) {
                                                outlet.isCheck = true
                                            }
                                        }
                                    }
                                }

                                // Refilled in place because the adapter holds this same list
                                // object.
                                itemListOutlet.clear()
                                itemListOutlet.addAll(items)
                                // Turns the outlet-list switch on only when outlets were
                                // preselected and more than one outlet exists; a single outlet
                                // leaves it off.
                                if (selectedOutletId.size > 0 && itemListOutlet.size > 1)
                                    requireView().findViewById<SwitchCompat>(R.id.outletListSwitch)?.isChecked = true
                                // Passes the recipe flag to the adapter before redraw so rows
                                // render for recipe variants from the first draw.
                                adapterOutlet.hasRecipe = hasRecipe
                                adapterOutlet.notifyDataSetChanged()
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.VISIBLE
                            } else {
                                // An empty successful result shows the empty-outlet message
                                // instead of the list.
                                requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                                requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_empty_box)
                                requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.empty_outlet)
                            }
                        } ?: kotlin.run {
                            // A success whose payload has no list shows the parse-error message.
                            requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                            requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                            requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.json_parser_error)
                        }
                    }
                    // Any error status hides the spinner and shows the connection-failure message
                    // in place of the list.
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewOutlet)?.visibility = View.GONE

                        requireView().findViewById<AppCompatImageView>(R.id.errorIconImg)?.setImageResource(R.drawable.ic_error_connection)
                        requireView().findViewById<TextView>(R.id.errorTxt)?.text = getString(R.string.failed_connect)
                    }
                    Resource.Status.LOADING -> {
                        // Loading only shows the spinner; the list and error views keep their
                        // current state until a result arrives.
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
                    }
                }
            } ?: run {
                // A null emission just hides the spinner.
                requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE

            }
        })
    }

    companion object {
        /**
         * Argument keys shared by initData and newInstance; ARG_CURRENT_VARIANT and
         * ARG_CURRENT_VARIANT_POSITION together select edit mode.
         */
        const val ARG_CURRENT_VARIANT = "ARG_CURRENT_VARIANT"
        const val ARG_CURRENT_VARIANT_POSITION = "ARG_CURRENT_VARIANT_POSITION"
        const val ARG_CAPITAL_PRICE = "ARG_CAPITAL_PRICE"
        const val ARG_SELLING_PRICE = "ARG_SELLING_PRICE"
        const val ARG_SKU = "ARG_SKU"
        const val ARG_UNLIMITED_STOCK = "ARG_UNLIMITED_STOCK"
        const val ARG_HAS_RECIPE = "ARG_HAS_RECIPE"
        const val ARG_MINIMUM_STOCK = "ARG_MINIMUM_STOCK"
        const val ARG_NOTIF_MINIMUM_STOCK = "ARG_NOTIF_MINIMUM_STOCK"
        const val ARG_SELECTED_OUTLET_ID = "ARG_SELECTED_OUTLET_ID"
        const val ARG_PRODUCT_UNIT = "ARG_PRODUCT_UNIT"
        const val ARG_SHARE_SOCIAL_MEDIA_URL = "ARG_SHARE_SOCIAL_MEDIA_URL"
        const val ARG_PRODUCT_URL = "ARG_PRODUCT_URL"

        /**
         * Factory method that builds a fragment with the provided parameters as arguments.
         *
         * @param capitalPrice Total capital price.
         * @param sellingPrice Total selling price.
         * @param sku Product Code.
         * @param unlimitedStock Unlimited Stock.
         * @param minimumStock Minimum stock.
         * @param notifMinimumStock Minimum stock notification.
         * @param productUnit Product unit.
         * @param shareSocialMediaURL Social media share URL.
         * @return A new instance of AddNewVariantProduct.
         */
        @JvmStatic
        fun newInstance(
            capitalPrice: Int,
            sellingPrice: Int,
            sku: String,
            unlimitedStock: Boolean,
            minimumStock: Int,
            notifMinimumStock: Boolean,
            productUnit: ProductUnit,
            shareSocialMediaURL: String
        ) =
            AddNewVariantProduct().apply {
                // newInstance never sets ARG_CURRENT_VARIANT, ARG_HAS_RECIPE, ARG_PRODUCT_URL or
                // outlets, so a fragment built here always opens in add mode with hasRecipe false
                // and no preselected outlets; every key it writes is present, so initData reads 0
                // prices as 0, not null.
                arguments = Bundle().apply {
                    putInt(ARG_CAPITAL_PRICE, capitalPrice)
                    putInt(ARG_SELLING_PRICE, sellingPrice)
                    putString(ARG_SKU, sku)
                    putBoolean(ARG_UNLIMITED_STOCK, unlimitedStock)
                    putInt(ARG_MINIMUM_STOCK, minimumStock)
                    putBoolean(ARG_NOTIF_MINIMUM_STOCK, notifMinimumStock)
                    putParcelable(ARG_PRODUCT_UNIT, productUnit)
                    putString(ARG_SHARE_SOCIAL_MEDIA_URL, shareSocialMediaURL)
                }
            }
    }
}
