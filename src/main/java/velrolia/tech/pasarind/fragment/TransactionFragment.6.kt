package velrolia.tech.pasarind.fragment

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TransactionTabViewPager
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.request.Items2
import velrolia.tech.pasarind.api.payload.request.ReqOrderCreate
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.CategoryOutlet
import velrolia.tech.pasarind.database.model.Discount
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class TransactionFragment : BaseFragment() {

    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var storeTableViewModel: StoreTableViewModel
    private lateinit var customerViewModel: CustomerViewModel

    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    private lateinit var viewPagerAdapter: TransactionTabViewPager

    /**
     * fragmentList, fragmentCategory and fragmentTitleList are parallel lists. Entry i of each
     * describes the same tab, so they are always filled and cleared together.
     */
    private val fragmentList = arrayListOf<Fragment>()
    private val fragmentCategory = arrayListOf<String>()
    private val fragmentTitleList = arrayListOf<String>()
    private var itemList = arrayListOf<TmpTransaction>()
    private var taxItemList = arrayListOf<AssignTax>()
    private var assignToDiscount: ArrayList<Discount>? = null

    /**
     * Empty means no name has been entered yet. saveOrder then sends a "Guest HH:mm" name but
     * leaves this field empty.
     */
    private var orderName = ""
    private var storeTableName: String? = null
    private var storeTableId: Int? = null
    private var customerId: Int? = null
    private var taxPercent: Int = 0
    private var taxName: String = ""
    private var currentOrder: Order? = null
    /**
     * Null when the order has not been created yet. saveOrder refreshes it from currentOrder on
     * every save.
     */
    private var currentOrderId: Int? = null
    private var currentTabIndex = 0

    private var isTabletSize = false

    // Builds one product tab per outlet category that has an id.
    private fun setupViewPagerItems(data: List<CategoryOutlet>?) {
        if (data != null) {
            fragmentList.clear()
            fragmentTitleList.clear()
            fragmentCategory.clear()

            for (i in data.indices) {
                // Categories without an id get no tab. Skipping them in all three lists keeps the
                // lists index-aligned.
                val catId = data[i].id ?: continue
                // The flag is a case-insensitive match of storeTableName. A null table name gives
                // false.
                val fragment = ListProductEmployee.newInstance(
                    catId,
                    (storeTableName.equals("Bayarind-Web", true))
                )
                fragmentList.add(fragment)
                fragmentTitleList.add(data[i].label ?: "")
                fragmentCategory.add(catId.toString())
            }

            viewPagerAdapter = TransactionTabViewPager(
                childFragmentManager,
                fragmentList,
                fragmentTitleList
            )
            requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter = viewPagerAdapter
            requireView().findViewById<ViewPager>(R.id.viewPager)?.pageMargin = 20
            requireView().findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 3
            // Restores the previously selected tab after the adapter is replaced. Otherwise every
            // rebuild would jump back to the first category.
            requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem = currentTabIndex
            setupTabLayout(requireView().findViewById(R.id.viewPager))
        }
    }

    private fun setupTabLayout(viewPager: ViewPager) {
        context?.let { ctx ->
            requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager, true)
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        val tabTxt = tab.customView?.findViewById<TextView>(R.id.tabTitleTxt)
                        if (isTabletSize) {
                            tabTxt?.setTextColor(ContextCompat.getColor(ctx, R.color.black))
                        } else {
                            tabTxt?.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                        val view = tab.customView as LinearLayout
                        view.findViewById<TextView>(R.id.tabTitleTxt)
                            .setTextColor(ContextCompat.getColor(ctx, R.color.tab_title_off))
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {

                    }
                })

            // Each tab gets a custom view carrying its title. The selected tab is black on tablets
            // and white otherwise; the others use tab_title_off, matching the listener colours.
            for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
                val layout = LayoutInflater.from(lifecycleActivity).inflate(
                    R.layout.tab_text_layout,
                    requireView().findViewById<LinearLayout>(R.id.parentTabLyt),
                    false
                ) as LinearLayout
                val textView = layout.findViewById<TextView>(R.id.tabTitleTxt)
                textView.text = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.text.toString()
                if (i == requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                    if (isTabletSize) {
                        textView.setTextColor(ContextCompat.getColor(ctx, R.color.black))
                    } else {
                        textView.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                    }
                } else {
                    textView.setTextColor(ContextCompat.getColor(ctx, R.color.tab_title_off))
                }
                layout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.customView = layout
            }

            // Marks the selected tab's custom view as selected so its selected-state styling
            // applies. This returns quietly when no tab or custom view exists.
            val tab: TabLayout.Tab =
                requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
                    ?: return
            val v: View = tab.customView ?: return
            v.isSelected = true
        }
    }

    private fun dialogOrderName(saveAndClear: Boolean = false) {
        context?.let { ctx ->
            val dialog = Dialog(ctx, R.style.AppTheme_dialog_style)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_order_name)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val lyt = dialog.findViewById<LinearLayout>(R.id.linDialog)
            val billNameEdt = dialog.findViewById<EditText>(R.id.billNameEdt)
            val btnOk = dialog.findViewById<TextView>(R.id.btnOk)
            val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
            val currentTime = Calendar.getInstance().time
            // Prefills a default name from the current time, e.g. 14:05 gives "Guest 14:05".
            // Locale.US keeps the digits ASCII whatever the device locale.
            billNameEdt.setText("Guest ${SimpleDateFormat("HH:mm", Locale.US).format(currentTime)}")

            btnOk.setOnClickListener({
                // Keyboard hiding is best effort. Any failure is only logged and never blocks the
                // save.
                try {
                    val view = dialog.currentFocus
                    if (view?.windowToken != null) {
                        val imm = (ctx.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                billNameEdt.clearFocus()

                val sp = billNameEdt.text.toString().trim()
                // A blank name after trimming shows an error and keeps the dialog open.
                if (sp.isEmpty()) {
                    DialogCustom.Builder(ctx)
                        .setStatus(false)
                        .setTitle(getString(R.string.dialog_title_order_name))
                        .setDescription(getString(R.string.err_dialog_empty_order_name))
                        .build()
                        .show()
                    return@setOnClickListener
                }
                // Stored before saveOrder, which reads this field for the request.
                orderName = sp

                saveOrder(saveAndClear)

                // Dismissed as soon as the save request starts. Success and failure are reported
                // by saveOrder's observer, not by this dialog.
                dialog.dismiss()
            })

            lyt.setOnClickListener {
                dialog.dismiss()
            }

            btnCancel.setOnClickListener {
                dialog.dismiss()
            }

            btnOk.text = getString(R.string.btn_saved)

            dialog.show()
        }
    }

    private fun saveOrder(saveAndClear: Boolean = false) {
        // Local copy, so the "Guest HH:mm" fallback applies to this request only and the field
        // stays empty.
        var orderName = orderName
        if (orderName.isEmpty()) {
            val currentTime = Calendar.getInstance().time
            orderName = "Guest ${SimpleDateFormat("HH:mm", Locale.US).format(currentTime)}"
        }

        val items = arrayListOf<Items2?>()
        // Each line carries its list index as its position. A variant id of null or -1 is sent as
        // null.
        itemList.forEachIndexed { index, element ->
            items.add(
                Items2(
                    if (element.productVariantId != null && element.productVariantId != -1) element.productVariantId else null,
                    element.title,
                    element.subtitle,
                    element.description,
                    element.itemPrice,
                    element.sellingPrice,
                    element.qty,
                    element.subtotalBeforeDiscount,
                    element.discount,
                    element.subtotalAfterDiscount,
                    element.subOrderId,
                    element.serverId,
                    element.promoId,
                    index,
                    element.impactId
                )
            )
        }

        // A null id sends the request as a new order. After a non-clearing save it holds the
        // server's order id, so the next save targets that order.
        currentOrderId = currentOrder?.id
        val gson = Gson()
        // The full cart is also sent as raw JSON next to the mapped items.
        val json = gson.toJson(itemList)
        // assignToDiscount must be non-null and every discount must have an id, or this line
        // throws before any request is made.
        val reqOrderCreate = ReqOrderCreate(
            currentOrderId,
            storeTableId,
            customerId,
            orderName,
            items,
            taxPercent,
            taxName,
            assignToDiscount!!.map { it.id!! },
            json,
            taxItemList
        )
        // Each save adds its own observer tied to the view lifecycle. LOADING shows the loading
        // dialog; SUCCESS and ERROR both hide it and call grabDataService.
        orderViewModel.create(reqOrderCreate).observe(viewLifecycleOwner) { result ->
            if (result != null) {
                when (result.status) {
                    Resource.Status.SUCCESS -> {
                        Utils.hideLoadingDialog()
                        Utils.grabDataService(requireContext())

                        val data = result.data
                        if (data != null) {
                            printBill(data)
                            // A clearing save drops the order, name, arguments, temporary cart and
                            // customer selection, then hides the sheet. Otherwise the returned
                            // order is kept for later saves.
                            if (saveAndClear) {
                                currentOrder = null
                                currentOrderId = null
                                this.orderName = ""
                                arguments?.clear()
                                transactionViewModel.deleteAllTemporary()
                                clearViewModel()
                                view?.let {
                                    Snackbar.make(
                                        it,
                                        getString(R.string.success_save_transaction),
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                }
                                sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                            } else {
                                currentOrder = data
                                regenerateCard()
                            }
                        }

                        // The bill list is asked to refresh on every success, even when no order
                        // data came back.
                        orderViewModel.shouldRefreshListBills.value = true
                    }
                    Resource.Status.LOADING -> {
                        Utils.showLoadingDialog(requireContext())
                    }
                    Resource.Status.ERROR -> {
                        Utils.hideLoadingDialog()
                        Utils.grabDataService(requireContext())
                        DialogCustom.Builder(requireContext())
                            .setStatus(false)
                            .setTitle(getString(R.string.dialog_title_save_transaction))
                            .setDescription(result.message)
                            .build()
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Clears only the customer selection. The store table selection stays as it is.
     */
    fun clearViewModel() {
        customerViewModel.selectedCustomerId.value = null
        customerViewModel.selectedCustomerName.value = null
    }

    /**
     * Clears both the customer and the store table selections.
     */
    fun clearViewModelValue() {
        customerViewModel.selectedCustomerId.value = null
        customerViewModel.selectedCustomerName.value = null

        storeTableViewModel.selectedStoreTableId.value = null
        storeTableViewModel.selectedStoreTableName.value = null
    }

    companion object

}
