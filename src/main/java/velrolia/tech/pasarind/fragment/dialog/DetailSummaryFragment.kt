/*
 * Shows a modal summary of the logged-in outlet's sales: totals per payment method, overall
 * income, paid and unpaid transaction counts, and the current time. onViewCreated runs init, which
 * gets the activity-scoped OutletViewModel and observes its detail summary for the outlet id from
 * UserFunction. It then wires the time label and the buttons. Each Resource status goes through
 * progress, which switches between the spinner and the content layout and raises an error dialog
 * on failure. On success, the payment list fills the matching TextViews.
 */
package velrolia.tech.pasarind.fragment.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.api.payload.Resource
import velrolia.tech.pasarind.api.payload.response.ResDetailSummary
import velrolia.tech.pasarind.database.model.PaymentEnum
import velrolia.tech.pasarind.helper.DialogCustom
import velrolia.tech.pasarind.simpleDateTimeNow
import velrolia.tech.pasarind.toCurrency
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.viewmodel.OutletViewModel

class DetailSummaryFragment : DialogFragment() {
    /**
     * Set in initData; reading it before onViewCreated has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var outletViewModel: OutletViewModel

    override fun onStart() {
        super.onStart()
        // Sets the width here rather than in onCreateView, because the dialog window applies its
        // own layout after creation. The width is 70% of the screen, truncated: 1080 px gives 756
        // px. The height follows the content.
        val width = (resources.displayMetrics.widthPixels * 0.70).toInt()
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width, height)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title must be removed before the content is attached to the window, so this sits in
        // onCreateView. The transparent background lets the layout's own shape show.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_detail_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // initData must run first, because initEvent uses outletViewModel.
        initData()
        initEvent()
        initUI()
    }

    private fun initData() {
        // Scoped to the host activity, so the same OutletViewModel instance is shared with other
        // fragments of that activity.
        outletViewModel = ViewModelProvider(requireActivity()).get(OutletViewModel::class.java)
    }

    private fun initEvent() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView() in the callback finds a view. A null resource or status falls to the empty
        // else branch.
        outletViewModel.getDetailSummary(UserFunction.getInstance().loginOutletId)
            .observe(viewLifecycleOwner) { resource ->
                when (resource?.status) {
                    Resource.Status.SUCCESS -> {
                        progress("success")
                        val resDetailSummary: ResDetailSummary? = resource.data
                        resDetailSummary?.let {
                            // Each entry's name is matched to a PaymentEnum method string. Names
                            // that match none are ignored, and their TextViews keep the layout's
                            // text. If two entries share a name, the later one wins. Each amount
                            // is converted to Double and formatted by toCurrency with the "Rp "
                            // prefix.
                            for (summary in it.paymentMethod) {
                                when (summary.name) {
                                    PaymentEnum.WALLET.method -> {
                                        requireView().findViewById<TextView>(R.id.vKasBayarind).text =
                                            summary.totalTransaction.toDouble().toCurrency("Rp ")
                                    }
                                    PaymentEnum.CASH.method -> {
                                        requireView().findViewById<TextView>(R.id.vCash).text =
                                            summary.totalTransaction.toDouble().toCurrency("Rp ")
                                    }


                                    PaymentEnum.CREDIT_CARD_BCA.method -> {
                                        requireView().findViewById<TextView>(R.id.vCredit).text =
                                            summary.totalTransaction.toDouble().toCurrency("Rp ")
                                    }
                                    PaymentEnum.DEBIT_CARD_BCA.method -> {
                                        requireView().findViewById<TextView>(R.id.vDebit).text =
                                            summary.totalTransaction.toDouble().toCurrency("Rp ")
                                    }

                                    PaymentEnum.ONE_KLIK.method -> {
                                        requireView().findViewById<TextView>(R.id.vOneKlik).text =
                                            summary.totalTransaction.toDouble().toCurrency("Rp ")
                                    }

                                    PaymentEnum.OTHER_OTHER.method -> {
                                        requireView().findViewById<TextView>(R.id.vOther).text =
                                            summary.totalTransaction.toDouble().toCurrency("Rp ")
                                    }
                                }
                            }

                            // Income is formatted as currency, while the paid and unpaid counts
                            // are shown as plain numbers.
                            requireView().findViewById<TextView>(R.id.vTotal).text =
                                it.transactionIncome.toDouble().toCurrency("Rp ")
                            requireView().findViewById<TextView>(R.id.vTransaksiSukses).text =
                                it.transactionPaid.toString()
                            requireView().findViewById<TextView>(R.id.vTransaksiPending).text =
                                it.transactionNoPaid.toString()
                            requireView().findViewById<TextView>(R.id.vTransaksiOnline).text =
                                it.transactionIncome.toString()
                        }
                    }
                    Resource.Status.LOADING -> progress("loading")
                    Resource.Status.ERROR -> progress("error")
                    else -> {}
                }
            }
    }

    private fun initUI() {
        // The timestamp is taken when the view is set up, not when the data arrives, and it is not
        // refreshed afterwards.
        requireView().findViewById<TextView>(R.id.vTime).text = simpleDateTimeNow(requireContext())
        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btnPrint).setOnClickListener {
        }
    }

    /**
     * Maps a status keyword to visibility: success shows the content, loading shows only the
     * spinner, and error hides both. INVISIBLE keeps the content's space, so the dialog keeps its
     * size. Any other keyword changes nothing.
     */
    private fun progress(s: String) {
        when (s) {
            "success" -> {
                requireView().findViewById<ProgressBar>(R.id.vProgress).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lyt).visibility = View.VISIBLE
            }

            "loading" -> {
                requireView().findViewById<ProgressBar>(R.id.vProgress).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lyt).visibility = View.INVISIBLE
            }

            "error" -> {
                requireView().findViewById<ProgressBar>(R.id.vProgress).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lyt).visibility = View.INVISIBLE
                // The error message is a separate DialogCustom, so this summary dialog stays open
                // behind it with its content hidden.
                DialogCustom.Builder(requireContext()).setStatus(false)
                    .setTitle(getString(R.string.title_error))
                    .setDescription(getString(R.string.description_error)).build().show()
            }
        }
    }

    companion object {
        fun show(fm: FragmentManager) {
            // Creates a fresh instance on each call. No arguments are passed, because the fragment
            // reads the outlet id itself.
            DetailSummaryFragment().show(fm, "")
        }
    }
}
