package velrolia.tech.pasarind.fragment

import android.content.Context
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.adapter.TransactionTabViewPager
import velrolia.tech.pasarind.database.model.BusinessGroupType
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.fragment.dialog.DialogScanner
import velrolia.tech.pasarind.helper.ConfirmationDialog
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.LoginViewModel
import velrolia.tech.pasarind.viewmodel.OrderViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.SplashViewModel
import velrolia.tech.pasarind.viewmodel.StoreTableViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class TransactionFragment : BaseFragment() {

    lateinit var transactionViewModel: TransactionViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var viewPagerAdapter: TransactionTabViewPager
    private lateinit var storeTableViewModel: StoreTableViewModel
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var customerViewModel: CustomerViewModel
    var itemList: ArrayList<TmpTransaction> = arrayListOf()
    private var businessGroup: Int = 0
    var storeTableId: Int? = null
    var storeTableName: String? = null
    var currentOrder: Order? = null
    private lateinit var mViewModel: SplashViewModel

    private fun openDialogBarcode() {
        val fm = lifecycleActivity?.supportFragmentManager
        if (fm != null) {
            val ft = fm.beginTransaction()
            val prev = fm.findFragmentByTag("DialogScanner")
            // Any scanner dialog already showing is removed first, so at most one is open. The
            // back stack entry lets Back close it.
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            val newFragment = DialogScanner.newInstance()
            newFragment.setInterface(object: DialogScanner.DialogScannerListener {
                // The scanned SKU is looked up before the dialog closes; a failed scan just closes
                // it.
                override fun onSuccess(sku: String) {
                    getDetailVariant(sku)
                    newFragment.dismiss()
                }

                override fun onFailed() {
                    newFragment.dismiss()
                }

            })
            newFragment.show(ft, "DialogScanner")
        }
    }

    fun search(keyWords: String) {
        // A non-empty keyword replaces every category tab with one "Result" tab. An empty keyword
        // clears the filter and rebuilds the normal tabs.
        if (keyWords.isNotEmpty()) {
            productOutletViewModel.searchKeyword.value = keyWords
            // Replace all category tabs with a single search result tab
            viewPagerAdapter.clearAll()
            // Id -1 asks for a single result list rather than one category; the second argument
            // repeats the "Bayarind-Web" check so results follow the same flow as the selected
            // table.
            val listProduct = ListProductEmployee.newInstance(-1,
                storeTableName.equals("Bayarind-Web", true))
            listProduct.setFirst(true)
            viewPagerAdapter.add(listProduct, "Result")
            viewPagerAdapter.notifyDataSetChanged()
        } else {
            productOutletViewModel.searchKeyword.value = ""
            setupViewPager()
        }
    }

    private fun hideKeyboard() {
        try {
            val view: View? = lifecycleActivity?.currentFocus
            var windowToken: IBinder? = null

            if (view != null) windowToken = view.windowToken
            // Without a focused view there is no window token, so nothing is hidden.
            if (windowToken != null) {
                val imm = requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }

    }



    private fun initUi() {
        loginViewModel.currenAccount.observe(viewLifecycleOwner, Observer { account ->
            account?.let {
                it.account?.let { user ->
                    val avatar = user.avatar
                    val imgAvatar = requireView().findViewById<ImageView>(R.id.avatarHeaderImg)
                    imgAvatar?.let { image ->
                        if (avatar != null && avatar.isNotEmpty()) {
                            val assetUrl = UserFunction.getInstance().assetUrl + user.avatar
                            Glide.with(requireActivity())
                                .load(assetUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(image)
                        } else {
                            Glide.with(requireActivity())
                                .load(R.drawable.avatar_grey)
                                .apply(RequestOptions.circleCropTransform())
                                .into(image)
                        }
                    }
                    val name = requireView().findViewById<TextView>(R.id.loginNameTxt)
                    name?.let { view ->
                        view.text = user.name + " (${user.accountTypeName})"
                    }
                }

                it.store?.let { outlet ->
                    val store = requireView().findViewById<TextView>(R.id.outletNameTxt)
                    store?.let { view ->
                        view.text = outlet.outletName
                    }
                }
            }
        })

        // Table selection applies only to the FNB business group.
        if (businessGroup != BusinessGroupType.FNB.id)
            requireView().findViewById<View>(R.id.tableLyt).visibility = View.GONE

        // The cart list and its cards are emptied before reloading so rows are not added twice.
        itemList.clear()
        requireView().findViewById<LinearLayout>(R.id.cardList)?.removeAllViews()
        val isServiceProductRunning = UserFunction.getInstance().isServiceProductRunning
        // While the product service is still running, only a loading dialog is shown; products and
        // the cart load only when it is not.
        if (isServiceProductRunning) {
            Utils.showLoadingDialog(requireContext())
        } else {
            Utils.hideLoadingDialog()
            getTotalProductOutlet()
            getTemporaryTransaction()
        }

        transactionViewModel.totalTransactionSubOrderIdIsNull.observe(viewLifecycleOwner, Observer { count ->
            count?.let {
                if (count > 0) {
                    requireView().findViewById<View>(R.id.hapusTransactionBtn)?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.hapusTransactionBtn)?.visibility = View.GONE
                }
            } ?: run {
                // A null count falls back to whether an order is already loaded, so the delete
                // button stays usable for an existing order.
                if (currentOrder != null) {
                    requireView().findViewById<View>(R.id.hapusTransactionBtn)?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.hapusTransactionBtn)?.visibility = View.GONE
                }
            }
        })

        val hapusTransactionBtn = requireView().findViewById<View>(R.id.hapusTransactionBtn)
        hapusTransactionBtn?.setOnClickListener {
            ConfirmationDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_delete_all_transaction))
                .setDescription(getString(R.string.dialog_description_delete_all_transaction))
                .setOkText(getString(R.string.btn_dialog_default_yes))
                .setCancelText(getString(R.string.btn_dialog_default_no))
                .setListener(DeleteAllTransactionListener(this))
                .build()

                .show()
        }

        val tableLyt = requireView().findViewById<View>(R.id.tableLyt)
        tableLyt?.setOnClickListener {
            val fm = lifecycleActivity?.supportFragmentManager
            if (fm != null) {
                val ft = fm.beginTransaction()
                val prev = fm.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                val newFragment = DialogListTableFragment()
                newFragment.show(ft, "dialog")
            }
        }

        storeTableViewModel.selectedStoreTableName.observe(viewLifecycleOwner, Observer { table ->
            table?.let {
                storeTableName = it
                storeTableId = storeTableViewModel.selectedStoreTableId.value

                // The table named "Bayarind-Web" (matched ignoring case) switches to a web-bill
                // flow: save, table and customer pickers are hidden and the pay button reads
                // "next".
                if (storeTableName.equals("Bayarind-Web", true)) {
                    requireView().findViewById<Button>(R.id.simpanBtn)?.visibility = View.GONE
                    requireView().findViewById<Button>(R.id.bayarBtn)?.text = getString(R.string.btn_next)
                    requireView().findViewById<TextView>(R.id.tambahTagihanTxt)?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.tableLyt)?.visibility = View.GONE
                    requireView().findViewById<View>(R.id.customerLyt)?.visibility = View.GONE
                } else {
                    requireView().findViewById<Button>(R.id.simpanBtn)?.visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.bayarBtn)?.text = getString(R.string.btn_pay)
                    requireView().findViewById<TextView>(R.id.tambahTagihanTxt)?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.tableLyt)?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.customerLyt)?.visibility = View.VISIBLE
                }

                // The pending-count observer is attached only while the fragment still has a view.
                view?.let { view ->
                    requireView().findViewById<TextView>(R.id.pilihMejaTxt)?.text = it
                    requireView().findViewById<ImageView>(R.id.checkTable)?.visibility = View.VISIBLE
                    // A non-null table name must always arrive together with a selected table id,
                    // or the !! throws here.
                    orderViewModel.getTotalPendingTransaction(storeTableId!!).observe(
                        viewLifecycleOwner,
                        Observer { count ->
                            if (count > 0) {
                                requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)?.visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.pendingTransactionTxt).text =
                                    count.toString()
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)?.visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.pendingTransactionTxt).text = ""
                            }
                        }
                    )
                }
            } ?: run {
                requireView().findViewById<TextView>(R.id.pilihMejaTxt)?.text = getString(R.string.empty_answer)
                requireView().findViewById<ImageView>(R.id.checkTable)?.visibility = View.GONE
                // Clearing both fields makes the pay button ask for a table again in the FNB
                // group.
                storeTableName = null
                storeTableId = null

                // With no table chosen, the pending badge counts orders that have no table.
                orderViewModel.totalNoTableTransaction.observe(viewLifecycleOwner,
                    Observer { count ->
                        if (count > 0) {
                            requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.pendingTransactionTxt).text =
                                count.toString()
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)?.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.pendingTransactionTxt).text = ""
                        }
                    }
                )
            }
        })

        val customerLyt = requireView().findViewById<View>(R.id.customerLyt)
        customerLyt?.setOnClickListener {

        }

        customerViewModel.selectedCustomerName.observe(viewLifecycleOwner, Observer{customerName->
            customerName?.let{
                requireView().findViewById<TextView>(R.id.customerNameTxt)?.text=it
            }?: run {
                requireView().findViewById<TextView>(R.id.customerNameTxt)?.text = getString(R.string.empty_answer)
            }
        })

        val btnSaveHeader = requireView().findViewById<Button>(R.id.btnSaveHeader)
        btnSaveHeader?.setOnClickListener {

            // The loading state is shown on the button that was tapped; header and footer save do
            // the same thing.
            Utils.showLoadingButton(requireContext(), it)

            createOrder(TransactionStatus.MERCHANT_WANT_PAY, BusinessGroupType.OUTLET.id, BusinessTransactionType.OUTLET_ORDER.id)
        }

        val btnSaveFooter = requireView().findViewById<Button>(R.id.btnSaveFooter)
        btnSaveFooter?.setOnClickListener {

            Utils.showLoadingButton(requireContext(), it)

            createOrder(TransactionStatus.MERCHANT_WANT_PAY, BusinessGroupType.OUTLET.id, BusinessTransactionType.OUTLET_ORDER.id)
        }

        val simpanBtn = requireView().findViewById<Button>(R.id.simpanBtn)
        simpanBtn?.setOnClickListener {

            Utils.showLoadingButton(requireContext(), it)
            // Save in the FNB layout creates a closed FNB order instead of an outlet order.
            createOrder(TransactionStatus.CLOSE, BusinessGroupType.FNB.id, BusinessTransactionType.FNB_ORDER.id)
        }

        val btnPayHeader = requireView().findViewById<Button>(R.id.btnPayHeader)
        btnPayHeader?.setOnClickListener {
            // Header and footer pay pass the tapped button along with the pay flag.
            createOrder(TransactionStatus.MERCHANT_WANT_PAY, BusinessGroupType.OUTLET.id, BusinessTransactionType.OUTLET_ORDER.id, true, it)
        }

        val btnPayFooter = requireView().findViewById<Button>(R.id.btnPayFooter)
        btnPayFooter?.setOnClickListener {
            createOrder(TransactionStatus.MERCHANT_WANT_PAY, BusinessGroupType.OUTLET.id, BusinessTransactionType.OUTLET_ORDER.id, true, it)
        }

        val bayarBtn = requireView().findViewById<Button>(R.id.bayarBtn)
        bayarBtn?.setOnClickListener {
            if (businessGroup == BusinessGroupType.FNB.id) {
                // In the FNB group an order cannot be paid without a table; the alert is shown and
                // no order is created.
                if (storeTableName == null || storeTableName?.isEmpty() == true) {
                    AlertBottomSheetDialog.Builder(requireContext())
                        .setTitle(getString(R.string.message_select_table))
                        .setDescription(getString(R.string.default_success_message))
                        .setOkText(getString(R.string.default_ok))
                        .show()
                } else {
                    createOrder(TransactionStatus.MERCHANT_WANT_PAY, BusinessGroupType.FNB.id, BusinessTransactionType.FNB_ORDER.id, true)
                }
            } else {
                createOrder(TransactionStatus.MERCHANT_WANT_PAY, BusinessGroupType.OUTLET.id, BusinessTransactionType.OUTLET_ORDER.id, true)
            }
        }

        val pending = requireView().findViewById<RelativeLayout>(R.id.pendingTransactionLyt)
        pending?.setOnClickListener {
            dialog()
        }

        val addProductBtn = requireView().findViewById<Button>(R.id.addProductBtn)
        addProductBtn?.setOnClickListener {
            openDialogBarcode()
        }

        val tambahTagihanTxt = requireView().findViewById<TextView>(R.id.tambahTagihanTxt)
        tambahTagihanTxt?.setOnClickListener {
            // Adding a bill creates an outlet order in waiting status.
            createOrder(TransactionStatus.WAITING, BusinessGroupType.OUTLET.id, BusinessTransactionType.OUTLET_ORDER.id, true)
        }

        val refreshBtn = requireView().findViewById<Button>(R.id.refreshBtn)
        refreshBtn?.setOnClickListener {
            // Refresh reloads the cart and the product count.
            getTemporaryTransaction()
            getTotalProductOutlet()
        }

        mViewModel.requestCode.observe(viewLifecycleOwner, Observer { code ->
            code?.let {
                when (it) {
                    PRINT_TMP_BILL -> {
                        mViewModel.transaction.value?.let { transaction ->
                            if (transaction.size > 0 || currentOrder?.orderDetail != null)
                                getStoreInformation()
                        }
                    }
                }
            }
        })
        // The observer above skips null, so clearing the request code here keeps an already
        // handled request, such as a print, from being acted on again.
        mViewModel.requestCode.value = null
    }

    companion object {
    }

}
