/*
 * Shows the transaction breakdown of one cashier log. On creation it reads a log id from the
 * arguments and asks the CashierLogViewModel for that log's detail. As the Resource status
 * changes, it switches between a scrollable result view and an error panel. On success, the
 * detailPayment and detailByQr JSON strings are parsed with Gson into row lists, and each list is
 * drawn as inflated list items under its own total. Pull-to-refresh repeats the same load, and
 * setFormData depends on the currentData field that the load's observer fills.
 */
package velrolia.tech.pasarind.ui.closecashier

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_cashier_transaction_history.*
import kotlinx.android.synthetic.main.list_item_cashier_transaction_history.view.*
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.DetailPayment
import velrolia.tech.pasarind.database.model.DetailQr
import velrolia.tech.pasarind.database.model.Payment
import velrolia.tech.pasarind.extension.rupiahThousandFormat
import velrolia.tech.pasarind.fragment.BaseFragment
import velrolia.tech.pasarind.util.Utils
import velrolia.tech.pasarind.viewmodel.CashierLogViewModel

class CashierTransactionHistoryFragment : BaseFragment() {

    private lateinit var cashierLogViewModel: CashierLogViewModel
    /**
     * Null only when there is no arguments bundle, and then loadData just hides both panels. A
     * bundle without the key yields 0 instead.
     */
    private var cashierLogId: Long? = null
    private var currentData: CashierLog? = null

    override fun provideYourFragmentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cashier_transaction_history, parent, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        leftMenuLyt?.setOnClickListener { findNavController().popBackStack() }
        // The view model is scoped to the host activity rather than to this fragment.
        cashierLogViewModel = ViewModelProvider(requireActivity()).get(CashierLogViewModel::class.java)
        cashierLogId = arguments?.getLong(ARG_CASHIER_LOG_ID)
        mSwipeRefreshLayout.setOnRefreshListener { loadData() }
        val createdView = view
        // The first load is delayed by 100 ms. The identity check skips it if the view was
        // destroyed or replaced in the meantime, so nothing is observed against a stale
        // viewLifecycleOwner.
        Handler(Looper.getMainLooper()).postDelayed({ if (view === createdView) loadData() }, 100)
    }

    private fun loadData() {
        mNestedScrollView.visibility = View.GONE
        errorLyt.visibility = View.GONE
        cashierLogId?.let {
            mSwipeRefreshLayout.isRefreshing = true
            cashierLogViewModel.detail(it).observe(viewLifecycleOwner, {
                // A null status or any status other than the three handled ones falls into the
                // empty else branch, leaving the views unchanged.
                when(it?.status) {
                    Resource.Status.LOADING -> { mSwipeRefreshLayout.isRefreshing = true }
                    Resource.Status.SUCCESS -> {
                        mSwipeRefreshLayout.isRefreshing = false
                        mNestedScrollView.visibility = View.VISIBLE
                        errorLyt.visibility = View.GONE
                        // Puts the generic connection message back into the hidden error text
                        // after a success.
                        errorTxt.text = getString(R.string.failed_connect)
                        currentData = it.data
                        setFormData()
                    }
                    Resource.Status.ERROR -> {
                        mSwipeRefreshLayout.isRefreshing = false
                        mNestedScrollView.visibility = View.GONE
                        errorLyt.visibility = View.VISIBLE
                        errorTxt.text = it.message
                    }
                    else -> {}
                }
            })
        }
    }

    private fun setFormData() {
        // Clearing both containers keeps rows from an earlier load from piling up on refresh. Both
        // are made visible again and hidden below only if their section has no rows.
        inflaterPaymentMethod.removeAllViews()
        inflaterQr.removeAllViews()
        inflaterPaymentMethod.visibility = View.VISIBLE
        inflaterQr.visibility = View.VISIBLE
        currentData?.let {
            it.detailPayment?.let {
                val type = object: TypeToken<List<DetailPayment>>() {}.type
                val data = Gson().fromJson<List<DetailPayment>>(it, type)
                // Gson can return null here, for example for blank input, so null and empty lists
                // are handled alike and the section is hidden.
                if (!data.isNullOrEmpty()) {
                    data.forEach {
                        val inflater = requireActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val view = inflater.inflate(R.layout.list_item_cashier_transaction_history, null)
                        // The enum name CASH becomes "Tunai", and every name is then title-cased
                        // word by word. For example, "BANK TRANSFER" becomes "bank transfer" and
                        // then "Bank Transfer".
                        view.paymentMethodNameTxt.text = (if (it.paymentName == Payment.PaymentOption.CASH.name) "Tunai" else it.paymentName).lowercase(Locale.US).split(' ').joinToString(" ") { s -> s.capitalize(Locale.US) }
                        // The count goes through rupiahThousandFormat and then gets an "x" suffix.
                        view.transactionTxt.text = "${it.transaction.toString().rupiahThousandFormat()}x"
                        view.amountTxt.text = Utils.rupiahFormat(it.amount)
                        inflaterPaymentMethod.addView(view)
                    }
                } else inflaterPaymentMethod.visibility = View.GONE
                // The total is summed from the parsed rows. Because of orEmpty, a null parse gives
                // a formatted zero even though the row container is hidden.
                totalTransactionPaymentMethodTxt.text = Utils.rupiahFormat(data.orEmpty().sumOf { it.amount })
            } ?: run {
                inflaterPaymentMethod.visibility = View.GONE
            }
            it.detailByQr?.let {
                val type = object: TypeToken<List<DetailQr>>() {}.type
                val data = Gson().fromJson<List<DetailQr>>(it, type)
                if (!data.isNullOrEmpty()) {
                    data.forEach {
                        val inflater = requireActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val view = inflater.inflate(R.layout.list_item_cashier_transaction_history, null)
                        // A QR row without a name is labelled "Take Away".
                        view.paymentMethodNameTxt.text = if (it.qrName != null) it.qrName else "Take Away"
                        view.transactionTxt.text = "${it.transaction.toString().rupiahThousandFormat()}x"
                        view.amountTxt.text = Utils.rupiahFormat(it.amount)
                        inflaterQr.addView(view)
                    }
                } else inflaterQr.visibility = View.GONE
                totalTransactionQrTxt.text = Utils.rupiahFormat(data.orEmpty().sumOf { it.amount })
            } ?: run {
                inflaterQr.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * The Bundle key under which the caller passes the Long log id that onActivityCreated
         * reads.
         */
        const val ARG_CASHIER_LOG_ID = "cashierLogId"
    }
}
