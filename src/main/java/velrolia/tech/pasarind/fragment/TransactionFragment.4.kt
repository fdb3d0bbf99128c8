package velrolia.tech.pasarind.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import java.util.Locale
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.AssignTax
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.SelectedPromo
import velrolia.tech.pasarind.fragment.dialog.DialogPromoFragment
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.ui.closecashier.dialog.DialogOpenCashierFragment
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.CustomerViewModel
import velrolia.tech.pasarind.viewmodel.OutletViewModel
import velrolia.tech.pasarind.viewmodel.ProductOutletViewModel
import velrolia.tech.pasarind.viewmodel.TaxViewModel
import velrolia.tech.pasarind.viewmodel.TransactionViewModel

class TransactionFragment : BaseFragment() {
    companion object {
        /**
         * Argument keys shared with the order confirmation screen; the Sospay bundle also adds
         * literal keys such as "ARG_SOSPAY" and "ARG_MODE".
         */
        private const val ARG_CUSTOMER_ID = "ARG_CUSTOMER_ID"
        private const val ARG_CUSTOMER_NAME = "ARG_CUSTOMER_NAME"
        private const val ARG_STORE_TABLE_ID = "ARG_STORE_TABLE_ID"
        private const val ARG_ORDER_NAME = "orderName"
    }

    private lateinit var outletViewModel: OutletViewModel
    lateinit var transactionViewModel: TransactionViewModel
    private lateinit var taxViewModel: TaxViewModel
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var productOutletViewModel: ProductOutletViewModel

    var currentOrder: Order? = null
    var storeTableId: Int? = null
    var storeTableName: String? = null
    var customerId: Int? = null
    var customerName: String? = null
    /**
     * An empty string means the order has no name yet, so every save path asks for one through
     * dialogOrderName first.
     */
    var orderName = ""

    /**
     * Refilled by getTaxAll; holds only id, name and percentage for each tax.
     */
    private val taxItemList = ArrayList<AssignTax>()

    private fun onShowCustomerDialog(view: View) {
        // If there is no activity, this returns without showing anything. Any fragment already
        // tagged "dialog" is removed first, so only one such dialog is shown at a time.
        val ft = lifecycleActivity?.supportFragmentManager?.beginTransaction() ?: return
        val prev = lifecycleActivity?.supportFragmentManager?.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val fragment = DialogSelectCustomerFragment()
        fragment.show(ft, "dialog")
    }

    /**
     * A null name clears both the shown customer and the stored id, so a stale id is never kept
     * without a name.
     */
    private fun onCustomerNameChanged(name: String?) {
        if (name == null) {
            requireView().findViewById<TextView>(R.id.pilihPelangganTxt).text = getString(R.string.empty_answer)
            requireView().findViewById<ImageView>(R.id.checkCustomer)?.visibility = View.GONE
            customerName = null
            customerId = null
            return
        }

        customerName = name
        if (currentOrder != null) {
            requireView().findViewById<TextView>(R.id.pilihPelangganTxt)?.text = customerName
            requireView().findViewById<ImageView>(R.id.checkCustomer)?.visibility = View.VISIBLE
            // The id comes from the view model and may still be null even when a name is shown.
            customerId = customerViewModel.selectedCustomerId.value
        } else {
            // Without an open order, the customer name becomes the order name only when none is
            // set, so a name already entered is never overwritten.
            if (orderName.isEmpty()) {
                orderName = customerName!!
            }
            requireView().findViewById<TextView>(R.id.pilihPelangganTxt)?.text = customerName
            requireView().findViewById<ImageView>(R.id.checkCustomer)?.visibility = View.VISIBLE
            customerId = customerViewModel.selectedCustomerId.value
        }
    }

    /**
     * The boolean passed to dialogOrderName and saveOrder is the only difference between the
     * save-and-clear paths (true) and the plain save paths (false).
     */
    private fun onSaveAndClearClick() {
        if (orderName.isEmpty()) {
            dialogOrderName(true)
        } else {
            saveOrder(true)
        }
    }

    private fun onSaveAndClearTapped() {
        if (orderName.isEmpty()) {
            dialogOrderName(true)
        } else {
            saveOrder(true)
        }
    }

    private fun onSaveAndClearLongTapped() {
        if (orderName.isEmpty()) {
            dialogOrderName(true)
        } else {
            saveOrder(true)
        }
    }

    private fun onSaveClick() {
        // With no login session nothing happens. Saving goes ahead only when the session has a
        // cashier log; otherwise the user is sent to open the cashier.
        UserFunction.getInstance().loginSession?.let {
            if (it.cashierLog == null) {
                DialogCustom.Builder(requireContext())
                    .setStatus(false)
                    .setTitle(getString(R.string.dialog_title_open_cashier).uppercase(Locale.US))
                    .setDescription(getString(R.string.err_dialog_must_open_cashier))
                    .setListener(OpenCashierListener(this))
                    .setPositiveButton(this.resources.getString(R.string.btn_dialog_ok))
                    .build()
                    .show()
            } else {
                if (orderName.isEmpty()) {
                    dialogOrderName(false)
                } else {
                    saveOrder(false)
                }
            }
        }
    }

    /**
     * Unlike onSaveClick, this goes straight to naming or saving without reading the login
     * session.
     */
    private fun onSaveClickTapped() {
        if (orderName.isEmpty()) {
            dialogOrderName(false)
        } else {
            saveOrder(false)
        }
    }

    private fun onSaveClickLongTapped() {
        if (orderName.isEmpty()) {
            dialogOrderName(false)
        } else {
            saveOrder(false)
        }
    }

    private fun onListBillClick() {
        val ft = lifecycleActivity?.supportFragmentManager?.beginTransaction() ?: return
        val prev = lifecycleActivity?.supportFragmentManager?.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val fragment = DialogListBillFragment.newInstance(
            storeTableId ?: -1,
            storeTableName
        )
        fragment.setListener(ListBillListener(this))
        fragment.show(ft, "dialog")
    }

    private fun onProductCategoryClick() {
        productOutletViewModel.setToUpdateProduct(true)
        findNavController().navigate(R.id.listCategoryProductFragment)
    }

    private fun onExtraChargesClick() {
        val ft = lifecycleActivity?.supportFragmentManager?.beginTransaction() ?: return
        val prev = lifecycleActivity?.supportFragmentManager?.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val fragment = DialogExtraChargesFragment()
        fragment.show(ft, "dialog")
    }

    private fun onProductOutletRefresh(view: View) {
        // The service flags follow the resource status: running only while LOADING, success only
        // on SUCCESS. Product totals are recounted only after a success.
        outletViewModel.getProductElementOutlet().observe(viewLifecycleOwner, {
            it?.let { resource ->
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                        UserFunction.getInstance().setServiceProductRunning(false)
                        UserFunction.getInstance().setServiceProductSuccess(true)
                        getTotalProductOutlet()
                    }
                    Resource.Status.ERROR -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.errorTxt).text = getString(R.string.failed_connect)
                        UserFunction.getInstance().setServiceProductRunning(false)
                        UserFunction.getInstance().setServiceProductSuccess(false)
                    }
                    Resource.Status.LOADING -> {
                        requireView().findViewById<ProgressBar>(R.id.loadingPgr)?.visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.errorLyt)?.visibility = View.GONE
                        UserFunction.getInstance().setServiceProductRunning(true)
                        UserFunction.getInstance().setServiceProductSuccess(false)
                    }
                }
            }
        })
    }

    private fun onPermissionRequestResult(requestCode: Int?) {
        // A null code or any other code is ignored.
        if (requestCode != null && requestCode == 64207) {
            permissionResult()
        }
    }

    fun openDialogOpenCashier() {
        // Uses the child fragment manager and its own tag, so this does not replace dialogs tagged
        // "dialog" on the activity's manager.
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("dialogOpenCashier")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val fragment = DialogOpenCashierFragment.newInstance()
        fragment.setInterface(OpenCashierDialogListener(fragment, this))
        fragment.show(ft, "dialogOpenCashier")
    }

    private fun getTaxAll(storeId: String) {
        taxViewModel.getTaxAll(storeId).observe(viewLifecycleOwner, {
            // Cleared on every emission so the list mirrors the latest result without duplicates.
            taxItemList.clear()
            for (i in it.indices) {
                val assignTax = AssignTax()
                assignTax.id = it[i].id
                assignTax.name = it[i].name
                assignTax.percentage = it[i].percentage
                taxItemList.add(assignTax)
            }
        })
    }

    private fun checkPromo() {
        // The web table goes through the Sospay promo flow
        if (storeTableName.equals("Bayarind-Web", true)) {
            if (transactionViewModel.listAcceptablePromoSospay().size > 0) {
                lifecycleActivity?.let {
                    val ft = it.supportFragmentManager.beginTransaction()
                    val prev = it.supportFragmentManager.findFragmentByTag("dialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)
                    val fragment = DialogPromoFragment.newInstance(2, true)
                    fragment.setInterface(SospayPromoListener(fragment, this))
                    fragment.show(ft, "dialog")
                }
            } else {
                val promos = transactionViewModel.listAcceptablePromoSospay()
                if (promos.isNotEmpty()) {
                    val promo = promos[0]
                    if (promo.promoRewardOperand == 1) {
                        val id = promo.id!!
                        transactionViewModel.applyPromoSospay(
                            listOf(
                                SelectedPromo(id)
                            )
                        )
                    }
                }

                // Same arguments as the non-Sospay path plus "ARG_SOSPAY". Optional ids are put
                // only when present, so the destination sees a missing key rather than a null.
                val bundle = bundleOf(
                    ARG_ORDER_NAME to orderName,
                    ARG_CUSTOMER_NAME to customerName,
                    "tableName" to storeTableName,
                    "ARG_SOSPAY" to true
                )
                storeTableId?.let {
                    bundle.putInt(ARG_STORE_TABLE_ID, it)
                }
                customerId?.let {
                    bundle.putInt(ARG_CUSTOMER_ID, it)
                }
                currentOrder?.let {
                    bundle.putParcelable("ARG_CURRENT_ORDER", it)
                }
                bundle.putInt("ARG_MODE", 1)
                findNavController().navigate(R.id.orderConfirmationFragment, bundle)
            }
        } else {
            // A positive dialog type takes priority. Otherwise the type-1 promo dialog opens only
            // when there are acceptable promos, and with none the flow goes straight to
            // confirmation.
            val dialogType = transactionViewModel.dialogType()
            if (dialogType > 0) {
                dialogPromo(dialogType)
            } else {
                if (transactionViewModel.listAcceptablePromo().isNotEmpty()) {
                    dialogPromo(1)
                } else {
                    val bundle = bundleOf(
                        ARG_ORDER_NAME to orderName,
                        ARG_CUSTOMER_NAME to customerName,
                        "tableName" to storeTableName
                    )
                    storeTableId?.let {
                        bundle.putInt(ARG_STORE_TABLE_ID, it)
                    }
                    customerId?.let {
                        bundle.putInt(ARG_CUSTOMER_ID, it)
                    }
                    currentOrder?.let {
                        bundle.putParcelable("ARG_CURRENT_ORDER", it)
                    }
                    bundle.putInt("ARG_MODE", 1)
                    findNavController().navigate(R.id.orderConfirmationFragment, bundle)
                }
            }
        }
    }

    private fun getTemporaryTransaction() {
        requireView().findViewById<LinearLayout>(R.id.emptyLyt)?.visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView)?.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the label's space in the layout.
        requireView().findViewById<TextView>(R.id.pajakLabelTxt)?.visibility = View.INVISIBLE
        // The empty layout is hidden and the list shown before any data arrives.
        val currentListTemporaryTransaction = transactionViewModel.getTemporaryTransaction()
        currentListTemporaryTransaction.observe(viewLifecycleOwner, {
            onTemporaryTransactionLoaded(it)
        })
    }

}
